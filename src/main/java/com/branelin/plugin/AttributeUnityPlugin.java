/*
 * Bridges Unity to the attribution SDK through static methods that forward lifecycle events,
 * register and purchase calls to the SEAttributeSDK singleton. attribute() sets the IMEI and MAC
 * flags, then starts attribution. Results go back to Unity with UnitySendMessage, aimed at the
 * GameObject named in UNITY_CLASS.
 */
package com.branelin.plugin;

import android.app.Activity;
import android.content.Context;

import com.branelin.IPublic;
import com.branelin.attribute.RequestCallBack;
import com.branelin.attribute.SEAttributeSDK;
import com.branelin.attribute.BranelinAttributeError;
import com.branelin.util.SdkLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class AttributeUnityPlugin implements IPublic{
    
    

    /**
     * Name of the Unity GameObject that receives both attribution callbacks; the method names sent
     * are attributeDataFailure and attributeDataSuccess.
     */
    public final static String UNITY_CLASS = "MopubManager";

    public static void init(Context activity, String appId, String appKey,String channelname,String appversion,String username,boolean needCallPurcahse,boolean needCallCheckWait){
        SEAttributeSDK.getInstance().onActivityCreated(activity,appId,appKey,channelname,appversion,username,needCallPurcahse,needCallCheckWait);
        SdkLog.logError("AttributeUnityPlugin call init");
    }

    public static void onResume(Context activity){
        // The cast means the caller must pass an Activity, even though the parameter is typed as
        // Context.
        SEAttributeSDK.getInstance().onActivityResumed((Activity)activity);
        SdkLog.logError("AttributeUnityPlugin call onResume");
    }

    public static void onPause(Context activity){
        SEAttributeSDK.getInstance().onActivityPaused((Activity)activity);
        SdkLog.logError("AttributeUnityPlugin call onPause");
    }

    public static void register() {
        SEAttributeSDK.getInstance().register();
    }

    public static void purchase() {
        SEAttributeSDK.getInstance().purchase();
    }
    
    public static void attribute(Context context) {
        // Short form that turns both the MAC and the IMEI flags on.
        attribute(context,true,true);
    }

    public static void attribute(Context context,boolean mac,boolean imei) {
        SdkLog.logError("AttributeUnityPlugin begin");
        // The flags are set before start() so that the run begun below sees them.
        SEAttributeSDK.getInstance().setImei(imei);
        SEAttributeSDK.getInstance().setMac(mac);
        SEAttributeSDK.getInstance().start(context, new RequestCallBack() {
            @Override
            public void attributeDataFailure(BranelinAttributeError branelinAttributeError) {
                SdkLog.logError("AttributeUnityPlugin attributeDataFailure error:"+branelinAttributeError.toString());
                // Failures reach Unity as the JSON text built by BranelinAttributeErrorToJson, not
                // as the error's own string.
                callBackToUnity(UNITY_CLASS, "attributeDataFailure", BranelinAttributeErrorToJson(branelinAttributeError));
            }

            @Override
            public void attributeDataSuccess(String s) {
                SdkLog.logError("AttributeUnityPlugin attributeDataSuccess");
                // The success payload is forwarded to Unity unchanged.
                callBackToUnity(UNITY_CLASS, "attributeDataSuccess", s);
            }
        });
    }

    public static void callBackToUnity(String gameobject,String fun,String value) {
        UnityPlayer.UnitySendMessage(gameobject, fun, value);
    }

    /**
     * Writes the five error fields and an exception entry into JSON. That entry holds the error's
     * whole toString() when an exception is attached, and the text "Null" when none is. If a put
     * fails, the exception is printed and the fields written so far are still returned.
     */
    public static String BranelinAttributeErrorToJson(BranelinAttributeError branelinAttributeError){
        JSONObject json = new JSONObject();
        try {
            json.put("errorDomain", branelinAttributeError.getErrorDomain());
            json.put("domainCode", branelinAttributeError.getDomainCode());
            json.put("domainMessage", branelinAttributeError.getDomainMessage());
            json.put("clientCode", branelinAttributeError.getClientCode());
            json.put("clientMessage", branelinAttributeError.getClientMessage());
            json.put("exception", branelinAttributeError.getException() != null ? branelinAttributeError.toString() : "Null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


}
