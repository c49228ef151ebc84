package com.branelin.market;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0f0021;
        private string() {
        }
    }
    public static final class color {
        public static final int black = 0x7f060021;
        public static final int colorAccent = 0x7f06002b;
        public static final int white = 0x7f0600d7;
        private color() {
        }
    }
}
