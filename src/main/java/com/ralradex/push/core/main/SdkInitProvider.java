/*
 * Runs the SDK's automatic setup from a content provider, whose onCreate Android calls during app
 * start before Application.onCreate. It stores the context, builds the Authorization header from
 * manifest meta-data and registers push listeners. The query, insert, update, delete and getType
 * methods serve no data.
 */
package com.ralradex.push.core.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.base.log.config.ApplicationContextHolder;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.api.CommonHeaders;
import com.ralradex.push.core.dispatch.PushManager;
import com.ralradex.push.core.utils.ManifestUtils;

public class SdkInitProvider extends ContentProvider{

    @Override
    public boolean onCreate() {
        ApplicationContextHolder.holdContext(getContext());
        JodoPushHandler.getInstance().getLogger().logInfo("init","start inner init");
        String appid = ManifestUtils.getMetaData(getContext(),"JODO_APPID","");
        String secret = ManifestUtils.getMetaData(getContext(),"JODO_APPSECRET","");
        // With both meta-data keys absent, the empty defaults give the header value ":";
        // ManifestUtils also removes the text JODOPUSH- from each value.
        CommonHeaders.getInstance().putHeader("Authorization",appid+":"+secret);
        PushManager.getInstance().registerListeners();

        return false;
    }

    @Override
    public Cursor query( Uri uri,  String[] projection,  String selection,  String[] selectionArgs,  String sortOrder) {
        return null;
    }

    @Override
    public String getType( Uri uri) {
        return null;
    }

    @Override
    public Uri insert( Uri uri,  ContentValues values) {
        return null;
    }

    @Override
    public int delete( Uri uri,  String selection,  String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update( Uri uri,  ContentValues values,  String selection,  String[] selectionArgs) {
        return 0;
    }
}
