/*
 * Holds a module and sub-module string pair, set by the constructor and read through getters. The
 * nested class holds three module name constants: sdk, sdk_core and game.
 */
package com.branelin.core;

import com.IPublic;

public class BranelinSDKModuleInfo implements IPublic {

    String module = null;
    String subModule = null;
    public BranelinSDKModuleInfo(String module, String subModule) {
        this.module = module;
        this.subModule = subModule;
    }
    public String getModule() {
        return module;
    }
    public String getSubModule() {
        return subModule;
    }

    public static class BranelinSDKModuleName {
        public final static String BranelinSDKModuleSDK = "sdk";
        public final static String BranelinSDKModuleSDKCore = "sdk_core";
        public final static String BranelinSDKModuleGame = "game";
    }

}
