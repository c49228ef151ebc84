/*
 * Shows and updates an app-update prompt whose view work is all posted to the main thread. show
 * returns at once and records the new prompt as current, build runs later on the main thread, and
 * every later setter goes through onMain, which skips work until the dialog exists. The static
 * current field ties the prompt to the Activity lifecycle: onResume shows it again for the same
 * context, and closing clears it. Download methods swap the Update button for a progress bar, and
 * refreshState restores the buttons.
 */
package com.branelin.sdk.apkupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.util.ThreadUtil;
import com.branelin.sdk.R;

/**
 * The update prompt: the message, "Update" (ok) and, when it may be skipped, "Later" (cancel,
 * which closes it). Callable from any thread: the dialog is built and changed on the main thread,
 * in call order.
 */
public class UpdateDialog {

    public interface CloseListener {
        void onClose();
    }

    /** The prompt now open, shown again by onResume if it got hidden. */
    private static UpdateDialog current;

    private final Context context;
    private Dialog dialog;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button okButton;
    private Button cancelButton;
    private CloseListener closeListener;
    /** Whether the prompt may be skipped, as shown: refreshState gives "Later" back. */
    private boolean skippable;

    private UpdateDialog(Context context) {
        this.context = context;
    }

    public static UpdateDialog show(Context context, final boolean cancelable, final String message,
                                    final View.OnClickListener ok, final View.OnClickListener cancel) {
        final UpdateDialog updateDialog = new UpdateDialog(context);
        // Set before build runs, so a newer show replaces the older prompt as current at once; the
        // older prompt's ensureShowing then refuses to show it.
        current = updateDialog;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateDialog.build(cancelable, message, ok, cancel);
            }
        });
        return updateDialog;
    }

    public static void onResume(Context context) {
        // Matches the context by identity, so only the Activity that opened the prompt shows it
        // again. current is checked again on the main thread because a close may have cleared it
        // in between.
        if (current != null && current.context == context) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (current != null) {
                        current.ensureShowing();
                    }
                }
            });
        }
    }

    private void build(boolean cancelable, String message, View.OnClickListener ok, final View.OnClickListener cancel) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with the caller's context, so a click's v.getContext() is that Activity.
        View content = View.inflate(context, R.layout.branelin_dialog_apk_update, null);
        dialog.setContentView(content);
        TextView messageView = (TextView) content.findViewById(R.id.branelin_update_message);
        progressBar = (ProgressBar) content.findViewById(R.id.branelin_update_progress_bar);
        progressText = (TextView) content.findViewById(R.id.branelin_update_progress_text);
        okButton = (Button) content.findViewById(R.id.branelin_update_ok);
        cancelButton = (Button) content.findViewById(R.id.branelin_update_cancel);
        messageView.setText(message);
        okButton.setOnClickListener(ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Later button and a dialog cancel both go through close, so the listeners run
                // in the same order either way.
                close(cancel, v);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // A dialog cancel passes cancelButton as the view, so the cancel listener always
                // gets a view from this layout.
                close(cancel, cancelButton);
            }
        });
        // skippable keeps the requested value, which setCancelable never changes, so refreshState
        // restores the original choice.
        skippable = cancelable;
        applyCancelable(cancelable);
        ensureShowing();
    }

    /**
     * Dismisses first, then clears current only if it still points here so that a newer prompt is
     * untouched, then calls closeListener, then the caller's cancel.
     */
    private void close(View.OnClickListener cancel, View v) {
        dialog.dismiss();
        if (current == this) {
            current = null;
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
        if (cancel != null) {
            cancel.onClick(v);
        }
    }

    private void applyCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    private void ensureShowing() {
        // Returns when the dialog is not built yet, is already showing, or has been replaced by a
        // newer prompt.
        if (dialog == null || dialog.isShowing() || current != this) {
            return;
        }
        // The dialog is not shown on an Activity that is finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    private void onMain(final Runnable runnable) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // show posts build first and the posts run in call order, so calls after show find
                // the dialog built; this check only covers a prompt whose build has not run.
                if (dialog != null) {
                    runnable.run();
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setCancelable(final boolean cancelable) {
        onMain(new Runnable() {
            @Override
            public void run() {
                applyCancelable(cancelable);
            }
        });
    }

    /** Download state: the bar and its text instead of the "Update" button. */
    public void showProgress(Context context) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Resets the bar to 0 and the text to empty, so no state from an earlier download
                // remains.
                okButton.setVisibility(View.GONE);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setText("");
                progressText.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setProgress(final int progress, final String text) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Also hides Update, so it works without showProgress; the bar and text then stay
                // hidden, because only showProgress makes them visible.
                okButton.setVisibility(View.GONE);
                progressBar.setProgress(progress);
                progressText.setText(text);
            }
        });
    }

    public void showDownloadComplete() {
        onMain(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(100);
                progressText.setText(R.string.branelin_apkupdate_download_complete);
            }
        });
    }

    /**
     * After a download has started or ended: the prompt's own buttons are back ("Update" until
     * the next progress, "Later" when skippable, which closes and so cancels a download).
     */
    public void refreshState() {
        onMain(new Runnable() {
            @Override
            public void run() {
                okButton.setVisibility(View.VISIBLE);
                // Uses skippable rather than the last setCancelable value, so a
                // setCancelable(false) made during a download is undone here.
                applyCancelable(skippable);
                // Shows the prompt again if something dismissed it, subject to the checks in
                // ensureShowing.
                ensureShowing();
            }
        });
    }
}
