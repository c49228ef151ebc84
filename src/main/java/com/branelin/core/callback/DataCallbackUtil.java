/*
 * Passes a DataResult's JSON and parameter map to a DataCallback, and does nothing when either
 * argument is null.
 */
package com.branelin.core.callback;

public class DataCallbackUtil {
    public static void dispatchData(DataCallback callback, DataResult result){
        if ( result == null || callback == null ) {
            return;
        }
        
        callback.onGetData(result.getJson(), result.getParams());
    }
}
