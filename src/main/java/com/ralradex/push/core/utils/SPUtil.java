/*
 * Static helpers over one SharedPreferences file named sp_push, opened in private mode and cached
 * in a static field on first use by any method. Writes go through apply, which updates memory at
 * once and saves to disk in the background; removeCommit alone writes synchronously. Getters
 * return the caller's default when a key is absent.
 */
package com.ralradex.push.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    /**
     * Public and mutable; whichever context first reaches a method opens the file. Threads racing
     * on the null check all get the same object, since the platform caches preferences per file
     * name within a process.
     */
    public static SharedPreferences sp;
    public static final String CONFIG = "sp_push";


    public static void saveLongData(Context context, String key, long value){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putLong(key,value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key,value).apply();
    }

    public static void saveIntData(Context context, String key, int value){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key,value).apply();
    }

    public static void saveStringData(Context context, String key, String value){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key,value).apply();
    }

    public static boolean contains(Context context, String key){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return sp.contains(key);
    }
    /**
     * Reading a key that was stored with a different type, such as an int, throws
     * ClassCastException from SharedPreferences.
     */
    public static long getLongData(Context context, String key, long value){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return sp.getLong(key,value);
    }

    public static boolean getBoolean(Context context, String key, boolean value){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key,value);
    }

    public static int getIntData(Context context, String key, int value){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return sp.getInt(key,value);
    }

    public static String getStringData(Context context, String key, String value){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return sp.getString(key,value);
    }

    public static void remove(Context context, String key){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().remove(key).apply();
    }
    /**
     * commit blocks until the removal is on disk and returns a success flag, which this method
     * discards.
     */
    public static void removeCommit(Context context, String key){
        if(sp == null){
            sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().remove(key).commit();
    }


}
