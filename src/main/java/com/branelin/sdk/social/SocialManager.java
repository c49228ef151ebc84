/*
 * Stores two chat links and opens them with view intents. The first link is bound to one app
 * package, and each attempt is reported as a custom event, with a reason when it fails. The second
 * link may open in any app that handles it and just returns whether an activity started.
 */
package com.branelin.sdk.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.core.BranelinSDKEvents;

import java.util.HashMap;

public class SocialManager {

    private static SocialManager instance;

    private String whatsAppChatUrl;
    private String addChatGroupUrl;

    public static SocialManager getInstance(){
        if(instance == null){
            instance = new SocialManager();
        }
        return instance;
    }

    public void setWhatsAppChatUrl(String chatUrl){
        LogUtil.i("SocialManager---setWhatsAppChatUrl:"+chatUrl);
        this.whatsAppChatUrl = chatUrl;
    }


    public boolean openWhatsApp(final Context ctx){
        boolean success = false;
        String reason = null;
        if(!StringUtil.isBlank(whatsAppChatUrl)) {
            Uri uri = Uri.parse(whatsAppChatUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With the package fixed, startActivity throws when that app is absent, and the catch
            // below turns this into a failure reason.
            intent.setPackage("com.whatsapp");

            try {
                ctx.startActivity(intent);
                success = true;
            } catch (Exception e) {
                reason = "未安装whats app";
            }
        }else{
            reason = "后台未配置whats app信息";
        }
        if(success){
            BranelinSDKEvents.logCustomEvent("OpenWhatsappSuccess",null);
        }else{
            // The anonymous map below can capture only effectively final locals, and reason is
            // assigned more than once.
            final String rs = reason;
           // Double-brace initialization: an anonymous HashMap subclass whose initializer adds the
           // reason entry.
           BranelinSDKEvents.logCustomEvent("OpenWhatsappFailed",new HashMap<String,String>(){
               {
                   this.put("reason",rs);
               }
           });
        }

        return success;
    }

    public void setAddChatGroupUrl(String url){
        LogUtil.i("SocialManager---setAddChatGroupUrl:"+url);
        this.addChatGroupUrl = url;
    }

    public boolean openAddChatGroup(final Context ctx){

        if(!StringUtil.isBlank(addChatGroupUrl)) {
            Uri uri = Uri.parse(addChatGroupUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Failures here return false without logging an event.
            try {
                ctx.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
