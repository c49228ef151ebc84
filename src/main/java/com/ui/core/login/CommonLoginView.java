/*
 * Base class for login screens that turns form input into SDK login, link, password-reset and
 * account-deletion requests and routes the results back to the UI. Each request method validates
 * its input and returns early with a centered toast on the first failed check, then shows the
 * loading view and issues the SDK call. Successful logins converge on loginSuccessful, which
 * builds a BranelinSDKUILoginAccessToken and notifies loginCallBack and innerLoginListener once
 * per view, guarded by hasLogin. Many failures converge on loginFailed, which removes the loading
 * view and hands the error to parseBranelinSDKError. Subclasses supply getLoginType and may
 * override the show* hooks, which do nothing here.
 */
package com.ui.core.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.util.StringUtil;
import com.base.util.ui.ToastUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithTwitterRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.BaseView;
import com.ui.core.CommonListener;
import com.ui.core.R;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ClassUtils;

import java.util.HashMap;

public abstract class CommonLoginView extends BaseView {

    /**
     * Outer callback for the final login outcome; it may be null, and every use here is guarded.
     * It receives success only from the first successful login, and failed from every path that
     * goes through loginFailed, including mobile auth-code fetches and account deletion.
     */
    public CommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> loginCallBack;

    /**
     * Implemented by each concrete login view; nothing in this class calls it.
     */
    public abstract String getLoginType();

    public CommonLoginView(Context context) {
        super(context);
    }

    /**
     * Hooks with empty bodies, so subclasses override only the views they offer; callers get no
     * callback from this base version.
     */
    public void showSwitchAccountView(CommonListener<BranelinSDKAccessToken, Object> commonListener) {

        //do noting
    }

    public void showDeleteAccountView(CommonListener<Object, Object> commonListener) {
        //do noting
    }

    public void showLinkAccountView(CommonListener<Object, Object> commonListener) {
        //do noting
    }

    /**
     * Adapts verifyToken to a string listener. On success the listener hears first, then
     * loginSuccessful runs with no dialog to remove and no account type, so the profile fields
     * come from the first linked account. SDK failures report "failed", and an internal failure
     * reports InternalError.TOKEN_NULL.
     */
    public void verifyTokenOut(final InnerListener<String, String> listener) {
        super.verifyToken(new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken branelinSDKAccessToken) {
                listener.onSuccessful("success");
                loginSuccessful(null, branelinSDKAccessToken, null);
            }

            @Override
            public void onFailed(BranelinSDKError branelinSDKError) {
                listener.onFailed("failed");
            }

            @Override
            public void onFailed(InternalError internalError) {
                listener.onFailed(InternalError.TOKEN_NULL);
            }
        });
    }


    /**
     * Checks run in a fixed order and stop at the first failure: blank email, blank password,
     * email format, password format, then a blank code only when registering. The loading view is
     * shown only after all of them pass, so a rejected form never leaves it on screen.
     */
    public void loginWithEmail(final View view, String email, String password, String authCode, final boolean isRegister) {
        if (StringUtil.isBlank(email)) {
            ToastUtil.center(getContext().getString(R.string.email_isblank), getContext());
            return;
        }
        if (StringUtil.isBlank(password)) {
            ToastUtil.center(getContext().getString(R.string.pwd_isblank), getContext());
            return;
        }
        if (!email.matches("^[A-Z0-9a-z._%+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
            ToastUtil.center(getContext().getString(R.string.email_regex), getContext());
            return;
        }
        // Length must be 6 to 16, and the lookaheads reject strings made only of digits, only
        // lowercase, only uppercase, or only other symbols. abc123 and abcDEF pass; 123456 and
        // abcdef fail on a single class, and abcde fails on length.
        if (!password.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
            ToastUtil.center(getContext().getString(R.string.pwd_regex), getContext());
            return;
        }

        if (isRegister && StringUtil.isBlank(authCode)) {
            ToastUtil.center(getContext().getString(R.string.authcode_isblank), getContext());
            return;
        }
        addLoadingView();
        LoginWithEmailRequest request = new LoginWithEmailRequest(email, password);
        String loginDebugMsg;
        if (isRegister) {
            request.setCode(authCode);
            loginDebugMsg = "邮箱注册";
        } else {
            loginDebugMsg = "邮箱登录";
        }
        ClassUtils.LoginLogUtil.e(loginDebugMsg);
        // Account creation is requested for both registration and plain login; the register case
        // is told apart afterwards by the new-account flag in the result.
        request.setCreateAccount(true);
        request.setActiveCode(mActiveCode);
        BranelinSDKLoginManager.getInstance().loginWithEmail(getContext(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                boolean newAccount = result.getAccessToken().isNew_account();
                // A registration that comes back with an existing account is treated as a user
                // error: the loading view is removed and a toast shown, and neither loginCallBack
                // nor loginSuccessful is called.
                if (isRegister && !newAccount) {
                    removeLoadingView();
                    ToastUtil.center("this account has registered,please login", getContext());
                } else {
                    loginSuccessful(view, result.getAccessToken(), BranelinSDKAccountType.Email);
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                loginFailed(error);
            }
        });
    }


    /**
     * Sends an email code after the same blank and format checks as loginWithEmail; an invalid
     * address returns without notifying the listener. On failure the error is parsed before the
     * listener gets an empty string.
     */
    public void fetchEmailAuthCode(String email, final InnerListener<String, String> listener) {
        if (StringUtil.isBlank(email)) {
            ToastUtil.center(getContext().getString(R.string.email_isblank), getContext());
            return;
        }
        if (!email.matches("^[A-Z0-9a-z._%+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
            ToastUtil.center(getContext().getString(R.string.email_regex), getContext());
            return;
        }
        addLoadingView();
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                removeLoadingView();
                ToastUtil.center(getContext().getString(R.string.authcode_send_succ), getContext());
                listener.onSuccessful(s);
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView();
                parseBranelinSDKError(error);
                listener.onFailed("");
            }
        });
    }

    /**
     * Blank checks for email, password and code come before both format checks, and the
     * confirmation is compared last. A blank confirmation is caught only by the equality check,
     * since password is already non-blank: password abc123 with an empty confirmation shows the
     * mismatch toast.
     */
    public void resetPasswordWithEmail(View view, String email, String password, String passwordC, String authCode, final InnerListener<String, String> listener) {
        if (StringUtil.isBlank(email)) {
            ToastUtil.center(getContext().getString(R.string.email_isblank), getContext());
            return;
        }
        if (StringUtil.isBlank(password)) {
            ToastUtil.center(getContext().getString(R.string.pwd_isblank), getContext());
            return;
        }
        if (StringUtil.isBlank(authCode)) {
            ToastUtil.center(getContext().getString(R.string.authcode_isblank), getContext());
            return;
        }
        if (!email.matches("^[A-Z0-9a-z._%+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
            ToastUtil.center(getContext().getString(R.string.email_regex), getContext());
            return;
        }
        if (!password.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$).{6,16}$")) {
            ToastUtil.center(getContext().getString(R.string.pwd_regex), getContext());
            return;
        }

        if (!password.equals(passwordC)) {
            ToastUtil.center(getContext().getString(R.string.pwd_different), getContext());
            return;
        }

        addLoadingView();
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(getContext(), email, password, authCode,
                new BranelinSDKCallback<String>() {
                    @Override
                    public void success(String s) {
                        ClassUtils.LoginLogUtil.e("resetPasswordWithEmail success:" + s);
                        removeLoadingView();

                        listener.onSuccessful(s);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {

                        ClassUtils.LoginLogUtil.e("resetPasswordWithEmail error:" + error);
                        removeLoadingView();
                        // Unlike the email code fetch, the listener is told here before the error
                        // is parsed.
                        listener.onFailed("");
                        parseBranelinSDKError(error);
                    }
                });
    }

    /**
     * The third-party logins share one shape: show loading, request account creation with
     * mActiveCode, then pass the result either to loginSuccessful with the matching account type
     * or to loginFailed. The type given decides which linked account fills the profile fields.
     */
    public void loginWithFacebook(final View view) {
        addLoadingView();
        LoginWithFacebookRequest request = new LoginWithFacebookRequest();
        request.setCreateAccount(true);
        request.setActiveCode(mActiveCode);
        BranelinSDKLoginManager.getInstance().loginWithFacebook(getContext(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                loginSuccessful(view, result.getAccessToken(), BranelinSDKAccountType.Facebook);
            }

            @Override
            public void failure(BranelinSDKError error) {
                loginFailed(error);
            }
        });
    }

    public void loginWithTwitter(final View view) {
        addLoadingView();
        LoginWithTwitterRequest request = new LoginWithTwitterRequest();
        request.setCreateAccount(true);
        request.setActiveCode(mActiveCode);
        BranelinSDKLoginManager.getInstance().loginWithTwitter(getContext(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                loginSuccessful(view, result.getAccessToken(), BranelinSDKAccountType.Twitter);
            }

            @Override
            public void failure(BranelinSDKError error) {
                loginFailed(error);
            }
        });
    }

    public void loginWithGoogle(final View view) {
        addLoadingView();
        ClassUtils.LoginLogUtil.e("click loginWithGoogle");
        LoginWithGooglePlayGameRequest request = new LoginWithGooglePlayGameRequest();
        request.setCreateAccount(true);
        request.setActiveCode(mActiveCode);
        BranelinSDKLoginManager.getInstance().loginWithGooglePlayGame(getContext(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                loginSuccessful(view, result.getAccessToken(), BranelinSDKAccountType.Google);
            }

            @Override
            public void failure(BranelinSDKError error) {
                loginFailed(error);
            }
        });


    }

    /**
     * Visitor login follows the same path as the social logins, tagging the result as Visitor.
     */
    public void loginWithVisitor(final View view) {
        addLoadingView();
        ClassUtils.LoginLogUtil.e("click loginWithVisitor");
        LoginWithVisitorRequest request = new LoginWithVisitorRequest();
        request.setCreateAccount(true);
        request.setActiveCode(mActiveCode);
        BranelinSDKLoginManager.getInstance().loginWithVisitor(getContext(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                loginSuccessful(view, result.getAccessToken(), BranelinSDKAccountType.Visitor);
            }

            @Override
            public void failure(BranelinSDKError error) {
                loginFailed(error);
            }
        });
    }

    /**
     * Shared failure path for the login flows: the loading view goes first, then loginCallBack,
     * then parseBranelinSDKError. A request listener is not notified here, so callers that need it
     * notify it themselves, as fetchMobileAuthCode does for code 5022.
     */
    public void loginFailed(BranelinSDKError error) {
        ClassUtils.LoginLogUtil.e("login error:" + error);
        removeLoadingView();
        if (loginCallBack != null) {
            loginCallBack.failed(error);
        }
        parseBranelinSDKError(error);
    }


    /**
     * accessToken is refreshed from the SDK's current token on every call, before the guard, while
     * the result is built from the token passed in. The first success removes loading and the
     * dialog, notifies loginCallBack and then innerLoginListener, logs the login event and sets
     * hasLogin. Later calls only pass null to innerLoginListener, so a null result there means a
     * login already finished in this view.
     */
    public void loginSuccessful(View dialog, BranelinSDKAccessToken sdkAccessToken, BranelinSDKAccountType branelinSDKAccountType) {
        accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (!hasLogin) {
            ClassUtils.LoginLogUtil.e("UISDK login successful");
            removeLoadingView();
            removeView(dialog);
            final BranelinSDKUILoginAccessToken uiaccessToken =
                    BranelinSDKUILoginAccessToken.sdkInfo2AccessToke(sdkAccessToken, branelinSDKAccountType);
            // Captured in a final local because the anonymous HashMap initializer below reads it.
            final String accountId = uiaccessToken.getAccountId();
            if (loginCallBack != null) {
                loginCallBack.success(uiaccessToken);
            }

            if (null != innerLoginListener) {
                innerLoginListener.onSuccessful(uiaccessToken);
            }
            BranelinSDKEvents.logCustomEvent("game_account_login_client", new HashMap<String, Object>() {
                {
                    put("game_account_id", accountId);
                }
            });
            // Set only after both callbacks and the event, so the flag marks a completed first
            // success.
            hasLogin = true;
        } else {
            if (innerLoginListener != null) {
                innerLoginListener.onSuccessful(null);
            }
        }


    }

    /**
     * Defaults createAccount to true.
     */
    public void loginWithMobileAuth(final View view, String account, String authCode,
                                    boolean isMobile, final boolean skipCheck,
                                    final InnerListener<Object, Object> listener) {
        loginWithMobileAuth(view, account, authCode, isMobile, skipCheck, listener, true);
    }

    /**
     * With skipCheck, all local validation is skipped and the flag is passed on in the request.
     * Otherwise the mobile mode needs a well-formed phone number and a code, while the other mode
     * only needs non-blank account and authCode. On success the listener hears null before
     * loginSuccessful runs; on failure only loginFailed is used, so the listener is not told.
     */
    public void loginWithMobileAuth(final View view, String account, String authCode,
                                    boolean isMobile, final boolean skipCheck,
                                    final InnerListener<Object, Object> listener, boolean createAccount) {

        if (!skipCheck) {
            boolean accountEmpty = StringUtil.isBlank(account);
            if (isMobile) {
                if (accountEmpty) {
                    ToastUtil.center("手机号不能为空", getContext());
                    return;
                }
                // Eleven digits: a leading 1, a second and third digit limited to the listed
                // ranges, then eight digits. 13812345678 passes via 3[0-9], while 12012345678
                // fails because no branch starts with 2.
                if (!account.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$")) {
                    ToastUtil.center("手机格式不正确", getContext());
                    return;
                }
                if (StringUtil.isBlank(authCode)) {
                    ToastUtil.center("验证码不能为空", getContext());
                    return;
                }
            } else {
                if (accountEmpty) {
                    ToastUtil.center("账号不能为空", getContext());
                    return;
                }
                if (StringUtil.isBlank(authCode)) {
                    ToastUtil.center("密码不能为空", getContext());
                    return;
                }
            }
        }
        addLoadingView();
        final LoginWithMobileRequest request = new LoginWithMobileRequest(account, authCode, isMobile, skipCheck);
        request.setCreateAccount(createAccount);
        request.setActiveCode(mActiveCode);
        BranelinSDKLoginManager.getInstance().loginWithMobile(getContext(), request,
                new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult result) {

                        listener.onSuccessful(null);
                        loginSuccessful(view, result.getAccessToken(), BranelinSDKAccountType.Mobile);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {

                        loginFailed(error);

                    }
                });
    }

    /**
     * Only blankness is checked here, not the number format.
     */
    public void fetchMobileAuthCode(String account, final InnerListener innerListener) {
        if (StringUtil.isBlank(account)) {
            ToastUtil.center("手机号不能为空", getContext());
            return;
        }
        addLoadingView();
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getContext(), account, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {

                // The listener hears the result before the loading view is removed.
                innerListener.onSuccessful(s);
                removeLoadingView();
            }

            @Override
            public void failure(final BranelinSDKError error) {
                // The failure is recorded as a custom event with the domain code and message
                // before the shared failure handling runs.
                BranelinSDKEvents.logCustomEvent("fetch_auth_code", new HashMap<String, Object>() {
                    {
                        put("errorCode", error.getDomainCode());
                        put("message", error.getDomainMessage());
                    }
                });
                loginFailed(error);
                // Only domain code 5022 reaches the listener, as AUTH_FETCH_ERROR. For any other
                // code the listener gets no callback, and the failure shows only through
                // loginCallBack and the parsed error.
                if (error.getDomainCode() == 5022) {
                    innerListener.onFailed(InternalError.AUTH_FETCH_ERROR);
                }
            }
        });
    }

    /**
     * Checks run in this order: blank number, blank code, either password blank, mismatch, then
     * number format. Unlike the email reset, the password has no format rule here. Failures remove
     * loading, give the listener an empty string, then parse the error.
     */
    public void resetPasswordWithMobile(View view, String account, String authCode, String password, String passwordC, final InnerListener listener) {
        if (StringUtil.isBlank(account)) {
            ToastUtil.center("手机号不能为空", getContext());
            return;
        }
        if (StringUtil.isBlank(authCode)) {
            ToastUtil.center("验证码不能为空", getContext());
            return;
        }
        if (StringUtil.isBlank(password) || StringUtil.isBlank(passwordC)) {
            ToastUtil.center("密码不能为空", getContext());
            return;
        }
        if (!password.equals(passwordC)) {
            ToastUtil.center("前后密码不一致", getContext());
            return;
        }
        if (!account.matches("^1(3[0-9]|4[0,1,4-9]|5[0-3,5-9]|6[2,5,6,7]|7[0-8]|8[0-9]|9[0-3,5-9])\\d{8}$")) {
            ToastUtil.center("手机格式不正确", getContext());
            return;
        }
        addLoadingView();
        BranelinSDKLoginManager.getInstance().resetPasswordWithMobile(getContext(), account, authCode, password, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                removeLoadingView();
                listener.onSuccessful(s);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                removeLoadingView();
                listener.onFailed("");
                parseBranelinSDKError(branelinSDKError);
            }
        });
    }


    /**
     * When a token is held and already has a Mobile account linked, the listener gets
     * HAS_LINK_BEFORE and no request is sent. With no token the check is skipped and the SDK
     * decides. createAccount is passed as the request's one-click flag.
     */
    public void linkWithMobile(final View view, String account, String authCode, boolean createAccount, final InnerListener listener) {
        ClassUtils.LoginLogUtil.d("linkWithMobile");
        if (accessToken != null) {
            BranelinSDKThirdPartyAccount branelinSDKThirdPartyAccount = accessToken.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Mobile);
            if (null != branelinSDKThirdPartyAccount) {
                ClassUtils.LoginLogUtil.d("linkWithMobile has link");
                if (null != listener) {
                    listener.onFailed(InternalError.HAS_LINK_BEFORE);
                }
                return;
            }
        }
        addLoadingView();
        LinkWithMobileRequest linkWithMobileRequest = new LinkWithMobileRequest(account, authCode);
        linkWithMobileRequest.setOneClick(createAccount);
        BranelinSDKLoginManager.getInstance().linkMobile(getContext(), linkWithMobileRequest, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                ClassUtils.LoginLogUtil.d("linkWithMobile success");
                removeLoadingView();
                // updateAccessToken runs before the listener is told, so anything it updates is in
                // place when the listener runs.
                updateAccessToken(view);
                if (null != listener) {
                    listener.onSuccessful(null);
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                ClassUtils.LoginLogUtil.e("linkWithMobile failure:" + error);
                int clientCode = error.getClientCode();
                // Domain code 700000 under client code 100000 returns at once, so neither
                // removeLoadingView nor parseBranelinSDKError runs for it. 600007 notifies the
                // listener and then falls through to the common handling.
                if (clientCode == 100000) {
                    if (error.getDomainCode() == 600007) {
                        if (null != listener) {
                            listener.onFailed(InternalError.SIMERROR);
                        }
                    } else if (error.getDomainCode() == 700000) {
                        return;
                    }
                }
                removeLoadingView();
                parseBranelinSDKError(error);
            }
        });
    }

    /**
     * 切换输入框为明文or暗文
     */
    public void transformPwdEye(EditText editText, ImageView imageView, int showPic, int hidePic) {
        // showPic and hidePic are drawable resource ids: showPic is shown after switching to
        // visible text, and hidePic after switching back to hidden.
        Drawable drawable;
        // The visible-password variation, with or without the text class, counts as shown. Any
        // other input type is switched to visible on the first call.
        int inputType = editText.getInputType();
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == inputType
                || (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == inputType) {
            //如果当前为明文显示，则改为密码类型
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            //设置隐藏输入框内容
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            //更改imageview图片
            drawable = getContext().getResources().getDrawable(hidePic);

        } else {
            //切换为文本显示类型
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            //显示文本内容
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            //更改imageview图片
            drawable = getContext().getResources().getDrawable(showPic);
        }
        imageView.setImageDrawable(drawable);
        // Puts the cursor after the last character once the input type has changed.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Success removes loading and the given view before telling the listener. Failure goes through
     * loginFailed, so loginCallBack.failed fires and the listener is never notified.
     */
    public void deleteAccount(final View view, final InnerListener<Object, Object> listener) {
        addLoadingView();
        BranelinSDKLoginManager.getInstance().deleteAccount(getContext(), new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                removeLoadingView();
                removeView(view);
                listener.onSuccessful(null);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {

                loginFailed(branelinSDKError);
            }
        });
    }


}
