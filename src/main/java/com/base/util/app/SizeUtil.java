package com.base.util.app;

public class SizeUtil {

    public static long bytes2kb(long bytes) {
        // Integer division truncates; for example, 1500 bytes gives 1.
        return bytes / 1024;
    }
}
