/*
 * Lets code outside an activity start another activity and get its result through a listener, by
 * routing the request through a headless fragment kept on the host under a fixed tag.
 * startForResult reuses that fragment or adds and commits it at once. The fragment then assigns a
 * request code, stores the listener under it and starts the activity. onActivityResult looks the
 * listener up by code, forgets it and calls it.
 */
package com.branelin.sdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts an activity for a result through a headless fragment added to the given activity, so the
 * result reaches the listener without the host activity forwarding onActivityResult.
 */
public class ActivityResultHelper {

    private static final String FRAGMENT_TAG = "branelin_activity_result";

    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    private final Activity activity;

    private ActivityResultHelper(Activity activity) {
        this.activity = activity;
    }

    public static ActivityResultHelper forActivity(Activity activity) {
        return new ActivityResultHelper(activity);
    }

    /**
     * Must run on the main thread.
     */
    public void startForResult(Intent intent, ResultListener listener) {
        FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Makes the add happen now, so the fragment is attached before startActivityForResult
            // runs and a later call finds it by tag.
            manager.executePendingTransactions();
        }
        fragment.start(intent, listener);
    }

    public static class ResultFragment extends Fragment {
        private final SparseArray<ResultListener> listeners = new SparseArray<>();
        private int nextRequestCode = 1;

        void start(Intent intent, ResultListener listener) {
            // fragment request codes must fit in 16 bits
            int requestCode = nextRequestCode;
            // Cycles through 1 to 65535: at 65535, 65535 % 65535 + 1 gives 1 again, so a code is
            // never 0.
            nextRequestCode = nextRequestCode % 0xffff + 1;
            listeners.put(requestCode, listener);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultListener listener = listeners.get(requestCode);
            // Removed before the call, so a listener fires at most once per request; an unknown
            // code, as after the fragment is recreated with an empty map, is ignored.
            listeners.remove(requestCode);
            if (listener != null) {
                listener.onResult(resultCode, data);
            }
        }
    }
}
