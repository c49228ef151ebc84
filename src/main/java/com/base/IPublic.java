/*
 * Empty marker interface, implemented by the SDK's account type enum, linked accounts and request
 * classes.
 */
package com.base;

public interface IPublic {
}
