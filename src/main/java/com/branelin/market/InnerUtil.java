/*
 * Works out the distribution channel name and keeps it in a static field for later calls. It first
 * asks HumeSDK for the channel through reflection, so this code compiles and runs without that
 * library. When the lookup throws, it reads the "distributor" value from a JSON config among the
 * app's assets. Reading the asset is serialized on the class lock and yields an empty JSON object
 * instead of failing.
 */
package com.branelin.market;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class InnerUtil {
    private static final String FILE_PRE_NAME_CONFIGRATION = "sdkinfo.res";
    /**
     * Cache shared by all callers. It stays null, and the lookup repeats, until an attempt gives a
     * non-null value; an empty string from the config fallback counts as non-null and is kept.
     */
    private static String channelName=null;
    public static String getChannel(Context mContext){
        if(channelName!=null){
            return channelName;
        }
        try {
            // Any exception here, such as the class being absent or the result not being a String,
            // leads to the config fallback. A null result from HumeSDK does not, and is simply
            // returned.
            Class<?> clz = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            Method mMethod = clz.getMethod("getChannel", Context.class);
            Object result =  mMethod.invoke(null, mContext);
            channelName = (String)result;
            Log.e("BranelinMarketSDK","HumeSDK return channelName:" + channelName);
        } catch (Exception e) {
            Log.e("BranelinMarketSDK",e.toString());
            e.printStackTrace();
            channelName = getStringConfig("distributor",mContext);
        }

        return channelName;
    }
    private static String getStringConfig(String key, Context mContext){

        JSONObject obj = getPropertyContent(mContext);
        if(obj == null){
            return null;
        }
        // getPropertyContent gives an empty object rather than null after a failure, so a missing
        // file or missing key ends as "" from optString.
        return obj.optString(key);
    }

    private static JSONObject getPropertyContent(Context mContext) {
        synchronized (InnerUtil.class) {
            Log.i("BranelinMarketSDK", "testLoggetPropertyContent");
            StringBuilder buf = new StringBuilder();
            InputStream json = null;
            try {
                //先尝试从 sdkinfo.res中读取信息
                json = mContext.getAssets().open(FILE_PRE_NAME_CONFIGRATION);
            } catch (Throwable e) {
            }
            try {
                if (json == null) {
                    // When the exact name cannot be opened, the first root asset whose name begins
                    // with it is used, in the order list returns them.
                    String[] mConfigrationNames = mContext.getAssets().list("");
                    String configFileName = null;
                    for (String name : mConfigrationNames) {
                        if (name.startsWith(FILE_PRE_NAME_CONFIGRATION)) {
                            configFileName = name;
                            break;
                        }
                    }
                    if (configFileName == null) {
                        Log.e("BranelinMarketSDK", "not found configFile");
                        throw new Exception("not found configFile");
                    }
                    json = mContext.getAssets().open(configFileName);
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(json));
                String str;
                while ((str = bufferedReader.readLine()) != null) {
                    buf.append(str);
                }

                String jsonStr = buf.toString();
                JSONObject obj = new JSONObject(jsonStr);
                Log.e("BranelinMarketSDK", "testLoggetPropertyContent finish:" + jsonStr);
                return obj;
            } catch (Exception e) {
                Log.e("BranelinMarketSDK", "testLoggetPropertyContent error");
                e.printStackTrace();

            } finally {
                if (json != null) {
                    try {
                        json.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Reached only after an exception, so the caller sees an object with no keys.
            return new JSONObject();
        }
    }
}
