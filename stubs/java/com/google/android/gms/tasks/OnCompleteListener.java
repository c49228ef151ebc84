// Stand-in for Google Sign-In / Play Games services (com.google.android.gms): only the members this SDK calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
