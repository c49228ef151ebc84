// Stand-in for the MSA device-identifier SDK (OAID): only the member this SDK calls.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    // The real library loads its native part here; there is nothing to load.
    public static void InitEntry(Context context) {
    }
}
