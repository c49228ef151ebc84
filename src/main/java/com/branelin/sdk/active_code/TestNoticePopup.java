/*
 * Asks the user for an activation code, verifies it with the server and shows a success or failure
 * popup with the result. The confirm button trims the input, shows a toast if it is empty, and
 * otherwise calls verify. verify covers the screen with a MaskedPopup and enqueues a retried
 * request whose JSON body holds the code, the distributor and a timestamp in seconds. On any
 * response this popup closes and click_code_confirm is logged with a result and code. Dismissing
 * the failure popup reopens this one; dismissing the success popup calls the OnConfirmListener
 * with the code.
 */
package com.branelin.sdk.active_code;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.network.UrlManager;
import com.branelin.sdk.network.retrofit2.Call;
import com.branelin.sdk.network.retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.ActiveCodeVerifyRequest;
import com.branelin.sdk.purchase.func.MaskedPopup;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TestNoticePopup extends BasePopup {

    /**
     * Receives the verified code only after the success popup is dismissed; may be null.
     */
    private TestNoticePopup.OnConfirmListener mListener ;
    /**
     * Created on first failure and reused, so its reopen listener is attached once.
     */
    private ActiveCodeVerifyFailedPopup mFailedPopup ;
    private ActiveCodeVerifySuccessPopup mSuccessPopup ;
    private Activity mActivity ;
    /**
     * A new mask is created for each verify call and dismissed by onResponse or onFailure.
     */
    private MaskedPopup maskedPopup;
    /**
     * Kept in a field because the success popup's listener is created once and must read the
     * latest verified code, not the code from the first success.
     */
    private String mVerifiedCode ;

    public interface OnConfirmListener {

        /**
         * 验证成功回调
         * @param code activeCode
         */
        void onConfirm(String code);

    }

    public TestNoticePopup(Activity mActivity, TestNoticePopup.OnConfirmListener listener) {
        // No dismiss listener for this popup itself; the failure flow brings it back by calling
        // show.
        super(mActivity,null);
        mListener = listener ;
        this.mActivity = mActivity;
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_test_notice;
    }

    @Override
    public void initView(View contentView) {
        final EditText editActiveCode = (EditText) contentView.findViewById(R.id.edit_active_code);
        final Button buttonConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed, so input made only of spaces counts as empty.
                final String activeCode = editActiveCode.getText().toString().trim() ;
                if(TextUtils.isEmpty(activeCode)) {
                    ToastUtil.center("请输入激活码" , mActivity);
                    return ;
                }
                verify(activeCode);
            }
        });


    }

    private void verify(final String activeCode) {
        // Shown before the request and stays up until a response or failure callback dismisses it.
        maskedPopup = new MaskedPopup(mActivity, null);
        maskedPopup.show();
        ActiveCodeVerifyRequest verifyRequest =
                UrlManager.getOriginRetrofit().create(ActiveCodeVerifyRequest.class);
        // Retries use the fixed 5000 ms delay from onRetryDelay; onRetryFailure does nothing.
        SDKRetrofitHelper.getInstance().retryEnqueue(verifyRequest.verifyActiveCode(HeaderManager.getInstance().getHeadersMap() , getRequestBodyContent(activeCode)), new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, final Response<SDKServerRespone> response) {
                // The mask and this popup both close before the result is checked, so the result
                // popups appear with this one already gone.
                maskedPopup.dismiss();
                dismiss();
                Map<String,Object> logMap = new HashMap<>();
                if(response.isSuccessful()){
                    // A successful HTTP status is not enough: the body's state must also pass
                    // SDKRetrofitHelper.isSucceedState.
                    if(SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        logMap.put("result" , "success");
                        logMap.put("code" , 0);
                        BranelinSDKEvents.logCustomEvent("click_code_confirm", logMap);
                        // Popup work is posted to the main thread through ThreadUtil.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showVerifySuccessPopup(activeCode);
                            }
                        });
                    } else {
                        logMap.put("result" , "fail");
                        if(response.body() != null && response.body().getState() != null) {
                            logMap.put("code",response.body().getState().getCode());
                        }
                        BranelinSDKEvents.logCustomEvent("click_code_confirm" , logMap);
                        if(response.body() != null && response.body().getState() != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server's state code chooses the message in
                                    // showVerifyFailedPopup.
                                    showVerifyFailedPopup(response.body().getState().getCode());
                                }
                            });
                        } else {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showVerifyFailedPopup(-1);
                                }
                            });
                        }
                    }
                } else {
                    // An HTTP error status is logged with code -1 and shows the same network
                    // message as a body without a state.
                    logMap.put("code",-1);
                    logMap.put("result" , "fail");
                    BranelinSDKEvents.logCustomEvent("click_code_confirm" , logMap);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showVerifyFailedPopup(-1);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // Only the mask is dismissed here; this popup stays open and nothing is logged.
                maskedPopup.dismiss();
                t.printStackTrace();
            }

            @Override
            public void onRetryFailure(Call<SDKServerRespone> call, Throwable t, int times) {

            }

            @Override
            public long onRetryDelay(int times) {
                // Fixed delay between retries, in milliseconds, whatever the retry count.
                return 5000;
            }
        },1);
    }

    /**
     * Returns an empty string if building the JSON throws.
     */
    private String getRequestBodyContent(String activeCode){
        try {
            JSONObject json = new JSONObject();
            json.put("activeCode", activeCode);
            json.put("distributor", SDKConfigManager.getInstance().getFinalDistributor(this.mActivity));
            // The timestamp is in seconds, e.g. 12345678 ms becomes 12345.
            json.put("timestamp", System.currentTimeMillis() / 1000);
            // Called on the object before toString, so anything it adds to json goes into the sent
            // body.
            WebUtil.encryptSHA256(json);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }


    private void showVerifyFailedPopup(int state) {
        if(mFailedPopup == null) {
            // Dismissing the failure popup calls show on this popup, which returns the user to
            // code entry.
            mFailedPopup = new ActiveCodeVerifyFailedPopup(mActivity, new OnDismissListener() {
                @Override
                public void onDismiss() {
                    show();
                }
            });
        }
        String errMsg;
        // Four server codes get their own message. -1 stands for an HTTP error or a missing state
        // and gets the network message. Any other code gets a generic check-your-input message.
        switch (state) {
            case 5211:
                errMsg = "激活码未生效";
                break;
            case 5212:
                errMsg = "激活码不可使用";
                break;
            case 5213:
                errMsg = "激活码已被使用";
                break;
            case 5214:
                errMsg = "激活码已过期失效";
                break;
            default:
                if (state == -1)
                    errMsg = "请检查网络";
                else
                    errMsg = "验证失败！\n请确认激活码输入是否有误";
                break;
        }
        mFailedPopup.setFailedTip(errMsg);
        mFailedPopup.show();
    }

    public void showVerifySuccessPopup(final String activeCode) {
        // Stored before the popup is built or shown so its listener reads this call's code.
        mVerifiedCode = activeCode;
        if(mSuccessPopup == null) {
            mSuccessPopup = new ActiveCodeVerifySuccessPopup(mActivity, new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The listener runs when the success popup is dismissed, not when it is shown.
                    if(mListener != null) {
                        mListener.onConfirm(mVerifiedCode);
                    }
                }
            });
        }
        mSuccessPopup.show();
    }

    @Override
    public void show() {
        // Logged on every show, including each time the failure popup reopens this one.
        super.show();
        BranelinSDKEvents.logCustomEvent("show_activationcode",null);
    }

}
