/*
 * Two screen identifiers, each carrying a fixed int id: SWITCH is 0 and SETTING is 1.
 */
package com.ui.core;

public enum ViewId {
    SWITCH(0), SETTING(1);

    private final int id;

    ViewId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
