/*
 * An empty IPublic type with no fields or methods of its own.
 */
package com.branelin.authcore.info;

import com.IPublic;

public class LinkResult implements IPublic {
}
