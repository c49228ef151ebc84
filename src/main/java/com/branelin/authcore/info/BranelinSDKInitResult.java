package com.branelin.authcore.info;

/**
 * Handed to the init callback when SDK init succeeds; it carries nothing.
 */
public class BranelinSDKInitResult {
}
