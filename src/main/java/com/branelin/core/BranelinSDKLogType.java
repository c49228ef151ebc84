/*
 * Three log levels, each holding a lowercase string equal to its constant name, returned by
 * getName.
 */
package com.branelin.core;

import com.IPublic;

public enum BranelinSDKLogType implements IPublic  {
    info("info"),
    error("error"),
    warning("warning");

    String name = null;
    BranelinSDKLogType(String t_name) {
        this.name = t_name;
    }
    public String getName() {
        return this.name;
    }
}
