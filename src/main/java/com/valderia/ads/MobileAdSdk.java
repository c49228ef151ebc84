/*
 * Static entry point that holds the shared AdLoader singleton, returns it and a fixed version
 * string, and passes a Context to AdLoader.init.
 */
package com.valderia.ads;

import android.content.Context;

import com.IPublic;
import com.valderia.ads.adserver.loader.AdLoader;

public class MobileAdSdk implements IPublic {
    private static final AdLoader loader = AdLoader.getInstance();

    public static String getVersion() {
        return "1.0.27";
    }

    public static AdLoader getLoader() {
        return loader;
    }

    public static void init(Context mContext){
        AdLoader.init(mContext);
    }
}
