/*
 * Shows a one-button message whose text and button label the caller chooses. PaymentListManager
 * uses it for its retry and configuration-error prompts and acts in the dismiss listener it passes
 * in.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.HashMap;

public class PaymentCommonHintPopup extends BasePopup {

    public PaymentCommonHintPopup(Activity activity, String mainContent, String btnText, OnDismissListener listener) {
        // The two strings reach initView through BasePopup's extraText map, so these keys must
        // match the ones read there; a mismatched key yields null text.
        super(activity, new HashMap<String, String>() {{
            put("mainContent", mainContent);
            put("btnText", btnText);
        }}, listener);
    }

    @Override
    public void initView(View view) {
        String mainContent = extraText.get("mainContent");
        String btnText = extraText.get("btnText");
        TextView contentTv = view.findViewById(R.id.textView4);
        contentTv.setText(mainContent);

        TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setText(btnText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The close image ends the popup through dismissNoFallback, while the confirm button uses
        // dismiss, so the two controls take different BasePopup exit paths.
        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissNoFallback();
            }
        });
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_reminder;
    }
}
