/*
 * Adapts Play Asset Delivery's AssetPackManager to Unity's player interface. It turns Play Core
 * task results and state updates into callbacks posted to the Looper of the thread that asked.
 * getInstance creates one shared instance. fetchPack keeps one StateUpdateListener registered
 * while any pack in pendingPacks still downloads, and unregisters it once all reach a final
 * status. Status queries use one-shot OnCompleteListeners that turn AssetPackStates into arrays or
 * per-pack updates. pendingPacks and downloadListener are shared with listener callbacks and
 * changed only while holding the instance's monitor.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements com.unity3d.player.e {
    /**
     * Set once by getInstance, and also the monitor that guards pendingPacks and downloadListener.
     */
    private static AssetPackManagerWrapper instance;
    /**
     * The StateUpdateListener registered for fetches, or null when no fetch is pending. It is held
     * as Object, the type a(callback) returns and a(Object) accepts.
     */
    private Object downloadListener;
    private AssetPackManager manager;
    /**
     * Names of packs requested through fetchPack that have not yet reported COMPLETED, FAILED or
     * UNKNOWN.
     */
    private HashSet pendingPacks;

    private static final class MobileDataConfirmationListener implements OnSuccessListener {

        private static final class ConfirmationResultRunnable implements Runnable {
            private IAssetPackManagerMobileDataConfirmationCallback callback;
            private boolean confirmed;

            ConfirmationResultRunnable(IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback, boolean confirmed) {
                this.callback = iAssetPackManagerMobileDataConfirmationCallback;
                this.confirmed = confirmed;
            }

            public void run() {
                this.callback.onMobileDataConfirmationResult(this.confirmed);
            }
        }

        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private Looper looper;

        public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback) {
            this.callback = iAssetPackManagerMobileDataConfirmationCallback;
            // Captures the constructing thread's Looper so the result is posted back to that
            // thread; construction must therefore happen on a thread with a Looper.
            this.looper = Looper.myLooper();
        }

        /**
         * -1 is Activity.RESULT_OK, and any other result is delivered as false.
         */
        private void handleResult(Integer num) {
            if (this.callback != null) {
                // 结果为-1表示用户同意使用移动数据
                new Handler(this.looper).post(new ConfirmationResultRunnable(this.callback, num.intValue() == -1));
            }
        }

        public void onSuccess(Object obj) {
            handleResult((Integer) obj);
        }
    }

    private final class StateUpdateListener implements AssetPackStateUpdateListener {
        /**
         * Callbacks from every fetch sharing this listener, guarded by the listener's own monitor.
         */
        private HashSet callbacks;
        private Looper looper;

        private static final class StatusUpdateRunnable implements Runnable {
            private Set callbacks;
            private int errorCode;
            private String packName;
            private int progressPercent;
            private int status;
            private long totalBytes;
            private long bytesDownloaded;

            StatusUpdateRunnable(Set callbacks, String packName, int status, long totalBytes, long bytesDownloaded, int progressPercent, int errorCode) {
                this.callbacks = callbacks;
                this.packName = packName;
                this.status = status;
                this.totalBytes = totalBytes;
                this.bytesDownloaded = bytesDownloaded;
                this.progressPercent = progressPercent;
                this.errorCode = errorCode;
            }

            public void run() {
                // Iterates a copy made when the update was posted, so callbacks added later do not
                // receive this update.
                for (IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback : (Set<IAssetPackManagerDownloadStatusCallback>) this.callbacks) {
                    iAssetPackManagerDownloadStatusCallback.onStatusUpdate(this.packName, this.status, this.totalBytes, this.bytesDownloaded, this.progressPercent, this.errorCode);
                }
            }
        }

        public StateUpdateListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
            // Uses the calling thread's Looper for delivery.
            this(iAssetPackManagerDownloadStatusCallback, Looper.myLooper());
        }

        public StateUpdateListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, Looper looper) {
            this.callbacks = new HashSet();
            this.callbacks.add(iAssetPackManagerDownloadStatusCallback);
            this.looper = looper;
        }

        /**
         * The clone lets the posted runnable iterate a fixed set while addCallback may still add
         * to the original.
         */
        private static Set snapshot(HashSet hashSet) {
            return (Set) hashSet.clone();
        }

        /**
         * Runs for every pack update the manager reports, not only for packs in pendingPacks;
         * removing an absent name changes nothing. Example: with packs "maps" and "sfx" pending, a
         * COMPLETED update for "maps" leaves {"sfx"}. A FAILED update for "sfx" then empties the
         * set, unregisters this listener and clears downloadListener, so the next fetchPack
         * registers a new one.
         */
        private synchronized void handleState(AssetPackState assetPackState) {
            // 已完成、失败或未知状态时，该包不再等待下载
            if (assetPackState.status() == 4 || assetPackState.status() == 5 || assetPackState.status() == 0) {
                // Takes the same monitor as fetchPack, so pendingPacks and downloadListener change
                // together.
                synchronized (AssetPackManagerWrapper.instance) {
                    AssetPackManagerWrapper.this.pendingPacks.remove(assetPackState.name());
                    if (AssetPackManagerWrapper.this.pendingPacks.isEmpty()) {
                        // Unregisters through a(Object), the same path external callers use.
                        AssetPackManagerWrapper.this.a(AssetPackManagerWrapper.this.downloadListener);
                        AssetPackManagerWrapper.this.downloadListener = null;
                    }
                }
            }
            if (this.callbacks.size() == 0) {
                return;
            }
            // Posting moves delivery to the captured Looper instead of the thread that delivered
            // the update.
            new Handler(this.looper).post(new StatusUpdateRunnable(snapshot(this.callbacks), assetPackState.name(), assetPackState.status(), assetPackState.totalBytesToDownload(), assetPackState.bytesDownloaded(), assetPackState.transferProgressPercentage(), assetPackState.errorCode()));
        }

        public synchronized void addCallback(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
            this.callbacks.add(iAssetPackManagerDownloadStatusCallback);
        }

        public void onStateUpdate(Object obj) {
            handleState((AssetPackState) obj);
        }
    }

    /**
     * One-shot handler for a multi-pack status query. It reports all states at once as parallel
     * arrays of names, statuses and error codes.
     */
    private static final class PackStatesQueryListener implements OnCompleteListener {

        private static final class StatusResultRunnable implements Runnable {
            private IAssetPackManagerStatusQueryCallback callback;
            private String[] packNames;
            private int[] statuses;
            private long totalBytes;
            private int[] errorCodes;

            StatusResultRunnable(IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback, long totalBytes, String[] packNames, int[] statuses, int[] errorCodes) {
                this.callback = iAssetPackManagerStatusQueryCallback;
                this.totalBytes = totalBytes;
                this.packNames = packNames;
                this.statuses = statuses;
                this.errorCodes = errorCodes;
            }

            public void run() {
                this.callback.onStatusResult(this.totalBytes, this.packNames, this.statuses, this.errorCodes);
            }
        }

        private IAssetPackManagerStatusQueryCallback callback;
        private String[] packNames;
        private Looper looper;

        public PackStatesQueryListener(IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback, String[] packNames) {
            this.callback = iAssetPackManagerStatusQueryCallback;
            this.looper = Looper.myLooper();
            this.packNames = packNames;
        }

        public void onComplete(Task task) {
            if (this.callback != null) {
                AssetPackStates assetPackStates = null;
                try {
                    // getResult throws RuntimeExecutionException when the task failed, which leads
                    // to the error reporting below.
                    assetPackStates = (AssetPackStates) task.getResult();
                } catch (RuntimeExecutionException e) {
                    String message = e.getMessage();
                    String[] names = this.packNames;
                    int length = names.length;
                    int i = 0;
                    // Looks for the first requested name that appears in the error message.
                    // Example: requesting {"maps", "sfx"} with a message that names "sfx" reports
                    // only "sfx", with status 0 and the error code.
                    while (true) {
                        if (i >= length) {
                            // 错误信息未指明具体的包，则对所有包报告该错误
                            String[] allNames = this.packNames;
                            int[] failedStatuses = new int[allNames.length];
                            int[] failedErrorCodes = new int[allNames.length];
                            for (int i2 = 0; i2 < this.packNames.length; i2++) {
                                failedStatuses[i2] = 0;
                                failedErrorCodes[i2] = e.getErrorCode();
                            }
                            // A failed query reports zero total bytes.
                            long totalBytes = 0;
                            new Handler(this.looper).post(new StatusResultRunnable(this.callback, totalBytes, this.packNames, failedStatuses, failedErrorCodes));
                            break;
                        } else if (message.contains(names[i])) {
                            new Handler(this.looper).post(new StatusResultRunnable(this.callback, 0, new String[]{names[i]}, new int[]{0}, new int[]{e.getErrorCode()}));
                            return;
                        } else {
                            i++;
                        }
                    }
                    return;
                }
                // Entries follow the map's iteration order, which can differ from the requested
                // order. The three arrays stay aligned by index.
                Map packStates = assetPackStates.packStates();
                int size = packStates.size();
                String[] resultNames = new String[size];
                int[] resultStatuses = new int[size];
                int[] resultErrorCodes = new int[size];
                int index = 0;
                for (AssetPackState assetPackState : (Collection<AssetPackState>) packStates.values()) {
                    resultNames[index] = assetPackState.name();
                    resultStatuses[index] = assetPackState.status();
                    resultErrorCodes[index] = assetPackState.errorCode();
                    index++;
                }
                new Handler(this.looper).post(new StatusResultRunnable(this.callback, assetPackStates.totalBytes(), resultNames, resultStatuses, resultErrorCodes));
            }
        }
    }

    /**
     * One-shot check for a single pack, started by a(String[], callback). Packs still in progress
     * are handed to fetchPack, and the rest are reported at once through the download-status
     * callback.
     */
    private static final class PackStatusListener implements OnCompleteListener {
        private IAssetPackManagerDownloadStatusCallback callback;
        private Looper looper;
        private String packName;

        public PackStatusListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, String packName) {
            this.callback = iAssetPackManagerDownloadStatusCallback;
            this.looper = Looper.myLooper();
            this.packName = packName;
        }

        private void dispatchStatus(String name, int status, int errorCode, long totalBytes) {
            long bytesDownloaded = 0;
            // A COMPLETED pack reports all bytes as downloaded, and progress percent is always 0
            // here. Example: totalBytes 1000 with status 4 gives 1000 downloaded, while status 5
            // gives 0.
            if (status == 4) {
                bytesDownloaded = totalBytes;
            }
            new Handler(this.looper).post(new StateUpdateListener.StatusUpdateRunnable(Collections.singleton(this.callback), name, status, totalBytes, bytesDownloaded, 0, errorCode));
        }

        public void onComplete(Task task) {
            try {
                AssetPackStates assetPackStates = (AssetPackStates) task.getResult();
                Map packStates = assetPackStates.packStates();
                // An empty result produces no callback at all.
                if (packStates.size() != 0) {
                    for (AssetPackState assetPackState : (Collection<AssetPackState>) packStates.values()) {
                        // 未结束且无错误的包需要继续下载
                        if (assetPackState.errorCode() == 0 && assetPackState.status() != 4 && assetPackState.status() != 5 && assetPackState.status() != 0) {
                            // Passes the Looper captured here, so later download updates reach the
                            // same thread.
                            AssetPackManagerWrapper.instance.fetchPack(assetPackState.name(), this.callback, this.looper);
                        } else {
                            // The query held one name, so the result's total is that pack's size.
                            dispatchStatus(assetPackState.name(), assetPackState.status(), assetPackState.errorCode(), assetPackStates.totalBytes());
                        }
                    }
                }
            } catch (RuntimeExecutionException e) {
                // A failed query reports the requested name with status 0 and the task's error
                // code.
                dispatchStatus(this.packName, 0, e.getErrorCode(), 0);
            }
        }
    }

    private AssetPackManagerWrapper(Context context) {
        // getInstance constructs only while instance is null, so this throws only on a direct
        // second construction.
        if (instance != null) {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        }
        this.manager = AssetPackManagerFactory.getInstance(context);
        this.pendingPacks = new HashSet();
    }

    public static com.unity3d.player.e getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManagerWrapper(context);
        }
        return instance;
    }

    /**
     * The first pending fetch registers a listener on the first caller's Looper, and later fetches
     * only add their callbacks to it. So every callback gets updates for all packs fetched while
     * that listener lives, all delivered on that first Looper.
     */
    private void fetchPack(String str, IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, Looper looper) {
        synchronized (instance) {
            if (this.downloadListener == null) {
                StateUpdateListener stateUpdateListener = new StateUpdateListener(iAssetPackManagerDownloadStatusCallback, looper);
                this.manager.registerListener(stateUpdateListener);
                this.downloadListener = stateUpdateListener;
            } else {
                ((StateUpdateListener) this.downloadListener).addCallback(iAssetPackManagerDownloadStatusCallback);
            }
            // A name requested twice stays once in the set, and one final update removes it.
            this.pendingPacks.add(str);
            this.manager.fetch(Collections.singletonList(str));
        }
    }

    @Override
    public Object a(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
        StateUpdateListener stateUpdateListener = new StateUpdateListener(iAssetPackManagerDownloadStatusCallback);
        this.manager.registerListener(stateUpdateListener);
        return stateUpdateListener;
    }

    @Override
    public String a(String str) {
        AssetPackLocation packLocation = this.manager.getPackLocation(str);
        // Returns an empty string instead of null when Play reports no location for the pack.
        return packLocation == null ? "" : packLocation.assetsPath();
    }

    @Override
    public void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback) {
        this.manager.showCellularDataConfirmation(activity).addOnSuccessListener(new MobileDataConfirmationListener(iAssetPackManagerMobileDataConfirmationCallback));
    }

    @Override
    public void a(Object obj) {
        // Objects of any other type, including null, are ignored.
        if (obj instanceof StateUpdateListener) {
            this.manager.unregisterListener((StateUpdateListener) obj);
        }
    }

    @Override
    public void a(String[] strArr) {
        this.manager.cancel(Arrays.asList(strArr));
    }

    @Override
    public void a(String[] strArr, IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
        // Starts one getPackStates task per name, so each pack is checked and reported on its own.
        for (String str : strArr) {
            this.manager.getPackStates(Collections.singletonList(str)).addOnCompleteListener(new PackStatusListener(iAssetPackManagerDownloadStatusCallback, str));
        }
    }

    @Override
    public void a(String[] strArr, IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback) {
        // Starts one task for all names. The listener keeps the requested names so errors can be
        // tied back to them.
        this.manager.getPackStates(Arrays.asList(strArr)).addOnCompleteListener(new PackStatesQueryListener(iAssetPackManagerStatusQueryCallback, strArr));
    }

    @Override
    public void b(String str) {
        this.manager.removePack(str);
    }
}
