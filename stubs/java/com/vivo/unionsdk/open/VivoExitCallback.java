// Stand-in for the vivo union SDK (com.vivo.unionsdk.open): only the members this SDK calls.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
