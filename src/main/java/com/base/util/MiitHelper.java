package com.base.util;

import android.content.Context;

// OAID lookup through the MSA SDK. No OAID provider is part of this build, so the listener is
// never called and the caller keeps its oaid unset.
public class MiitHelper {
    private final AppIdsUpdater listener;

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    public MiitHelper(AppIdsUpdater listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
    }
}
