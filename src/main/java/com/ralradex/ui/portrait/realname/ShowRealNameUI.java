/*
 * A portrait real-name page driven by callbacks: start verifies the token, queryRealName asks the
 * server, and each InternalError the base class reports picks what to show through handleResult.
 * Two layouts are inflated once in initView and then added or removed as whole views: the form and
 * the minor-limit hint, whose texts are set for each case. Submitting the form requires the
 * agreement to be ticked, and it may start a countdown on the button when the server asks the user
 * to wait. initView must run before any result arrives, since handleResult uses the views it
 * builds.
 */
package com.ralradex.ui.portrait.realname;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.ui.ToastUtil;
import com.ui.core.CommonListener;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.realname.CommonRealNameView;
import com.ui.core.utils.ClassUtils;

/**
 * Portrait real-name view that ClassUtils builds for UI_Module "portrait". start() checks the
 * login token, then queries the real-name status: an unverified account gets the form, a limited
 * minor gets the hint page, and entry is reported through addictionCallBack.
 */
public class ShowRealNameUI extends CommonRealNameView implements View.OnClickListener {

    /**
     * The form layout; also the view handed to realnameAuthentication and allowEntryGame.
     */
    private View realname;
    /**
     * The minor-limit hint layout, shared by LIMIT_NOT_LOGIN and LIMIT_LOGIN with different texts.
     */
    private View height_hint;

    private EditText et_name;
    private EditText et_idnum;

    private Button btn_confirm_realName;
    private Button btn_confirm_height;

    private ImageView iv_read;

    private TextView tv_height_hint_title;
    private TextView tv_height_hint_content;

    // true until the user ticks the agreement box (BaseView.readProtocol returns the next value)
    private boolean notRead = true;

    // 提交按钮的等待倒计时
    private CountDownTimer timer;

    public ShowRealNameUI(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // Inflated with no parent, so nothing shows until handleResult adds it.
        realname = View.inflate(getContext(), R.layout.view_realname_portrait, null);
        et_name = realname.findViewById(R.id.et_name);
        et_idnum = realname.findViewById(R.id.et_idnum);

        btn_confirm_realName = realname.findViewById(R.id.btn_confirm_realName);
        btn_confirm_realName.setOnClickListener(this);

        iv_read = realname.findViewById(R.id.iv_read);
        iv_read.setOnClickListener(this);

        realname.findViewById(R.id.tv_user).setOnClickListener(this);
        realname.findViewById(R.id.tv_privacy).setOnClickListener(this);
        realname.findViewById(R.id.tv_join_qq).setOnClickListener(this);
        // Taps on ll_root go to clickBlankDiss, the same call made before a submit.
        realname.findViewById(R.id.ll_root).setOnClickListener(this);

        height_hint = View.inflate(getContext(), R.layout.view_height_hint_portrait, null);
        tv_height_hint_title = height_hint.findViewById(R.id.tv_height_hint_title);
        tv_height_hint_content = height_hint.findViewById(R.id.tv_height_hint_content);

        btn_confirm_height = height_hint.findViewById(R.id.btn_confirm_height);
        btn_confirm_height.setOnClickListener(this);
    }

    @Override
    public void start() {
        // The whole flow starts from the token check; queryRealName runs only after it succeeds.
        methodVerifyToken();
    }

    /**
     * The real-name requests need a logged-in account, so a missing or expired token ends the
     * flow with addictionCallBack.failed.
     */
    @Override
    public void methodVerifyToken() {
        verifyTokenOut(new InnerListener<String, String>() {
            @Override
            public void onSuccessful(String s) {
                queryRealName();
            }

            @Override
            public void onFailed(String s) {
                // addictionCallBack may be unset, and then a token failure ends with no report.
                if (addictionCallBack != null) {
                    addictionCallBack.failed(s);
                }
            }

            @Override
            public void onFailed(InternalError error) {
                if (addictionCallBack != null) {
                    addictionCallBack.failed(error);
                }
            }
        });
    }

    /**
     * A verified account with play time left is let in by the callbacks (allowEntryGame); this
     * listener only hears the cases that need a page.
     */
    @Override
    public void queryRealName() {
        queryRealnameInfo(new InnerListener<Object, Object>() {
            @Override
            public void onSuccessful(Object object) {

            }

            // A plain failure value is ignored, so the page stays as it is.
            @Override
            public void onFailed(Object object) {

            }

            @Override
            public void onFailed(InternalError error) {
                // Every status that needs a page arrives here as an InternalError.
                handleResult(error);
            }
        });
    }

    private void handleResult(InternalError error) {
        ClassUtils.RealNameLogUtil.d("portrait realname result:" + error);
        switch (error) {
            case NOT_REALNAME:
                addView(realname);
                break;
            case REALNAME_SUCC:
                // REALNAME_SUCC comes from both the status query and a form submit, so the form
                // may or may not be on screen when it is removed here.
                ToastUtil.center(getContext().getString(R.string.validate), getContext());
                removeView(realname);
                allowEntryGame(realname);
                break;
            case REALNAME_NAMENOT_MATCH_ID:
                // A mismatch leaves the form and its typed inputs in place so the user can correct
                // them.
                ToastUtil.center(getContext().getString(R.string.idInfo_invalidate), getContext());
                break;
            case LIMIT_NOT_LOGIN:
                // Both limit cases reuse one hint layout; only the texts differ, and its confirm
                // button leads to limitTime either way.
                tv_height_hint_title.setText(R.string.minor_limit_login);
                tv_height_hint_content.setText(R.string.minor_limit_header);
                addView(height_hint);
                break;
            case LIMIT_LOGIN:
                tv_height_hint_title.setText(R.string.realname_hint_title);
                tv_height_hint_content.setText(R.string.minor_limit_timeout);
                addView(height_hint);
                break;
            // TOKEN_NULL and any other reason show nothing here.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm_realName) {
            // Submitting requires the agreement box to be ticked; the toast asks the user to read
            // and accept the user agreement and privacy policy first.
            if (notRead) {
                ToastUtil.center("请先阅读并同意《用户协议》和《隐私政策》", getContext());
                return;
            }
            clickBlankDiss(v);
            // The typed name and ID number are sent as entered, with no trimming or format check
            // here.
            realnameAuthentication(realname, et_name.getText().toString(), et_idnum.getText().toString(), new InnerListener<String, Integer>() {
                @Override
                public void onSuccessful(String s) {

                }

                @Override
                public void onFailed(Integer waitSec) {
                    // The server asks to wait before the next try: the button counts down.
                    if (waitSec != null && waitSec > 0) {
                        // A running countdown is cancelled first so that two timers never drive
                        // the button at once.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Built with the button's normal label and waitSec; the new timer replaces
                        // the field so that a later failure can cancel it.
                        timer = countTimer(btn_confirm_realName, getContext().getString(R.string.realname_confirm), waitSec);
                        timer.start();
                    }
                }

                @Override
                public void onFailed(InternalError error) {
                    // A submit result shares handleResult with the status query, so a success or
                    // mismatch here behaves the same way as it does there.
                    handleResult(error);
                }
            });
        } else if (v.getId() == R.id.iv_read) {
            // readProtocol returns the new state, which replaces notRead; the first drawable is
            // for ticked and the second for unticked.
            notRead = readProtocol(notRead, iv_read, R.drawable.xuanzhong, R.drawable.weixuanzhong);
        } else if (v.getId() == R.id.tv_user) {
            openUserProtocol();
        } else if (v.getId() == R.id.tv_privacy) {
            openPrivacyProtocol();
        } else if (v.getId() == R.id.tv_join_qq) {
            openQQ();
        } else if (v.getId() == R.id.ll_root) {
            clickBlankDiss(v);
        } else if (v.getId() == R.id.btn_confirm_height) {
            // The hint's confirm button hands height_hint to limitTime in both limit cases.
            limitTime(height_hint);
        }
    }

    @Override
    public void openView(int viewId, CommonListener<Object, Object> listener) {
        // this view has no page opened by id
    }

    @Override
    public void dismissView() {
        // Removes whichever view the base class tracks as current, not a fixed layout.
        removeView(currView);
    }

    @Override
    public String realNameType() {
        return "portrait";
    }
}
