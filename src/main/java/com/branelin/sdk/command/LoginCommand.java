/*
 * Picks the account type to log in with and starts LoginManager2.loginAdditionAccount. The choice
 * draws on the configured distributor channel, Google Play services availability, the requested
 * target, stored WeChat credentials and the last login type. LoginFlowCallback receives the
 * result: it completes the task or falls back to device login. The bind type it carries decides
 * what DeviceLoginCallback binds after a fallback. Checks made before any login fail the task with
 * code 4 or 10050.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.Info.TargetInfo;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.task.BaseTask;

public class LoginCommand extends SdkInitDependentTask<TargetInfo, CommonAccount> {

    @Override
    protected boolean checkError(final TargetInfo info, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(final TargetInfo info, final BaseTask<TargetInfo, CommonAccount>.TaskCompleter c) {
        LogUtil.e("testLog CmdLogin start");
        // The context is later cast to Activity and handed to LoginManager2, so a null or
        // non-Activity context fails at once with code 4 "contextError".
        if (info.getContext() == null || !(info.getContext() instanceof Activity)) {
            c.fail(BranelinSDKError.newBuilder(4).reason("contextError").domain("SDKErrorDomainSDKClient").build());
        } else {
            // The disable-login flag defaults to false. When it is set, the task fails with 10050
            // before any provider is touched.
            if (SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_DISABLE_LOGIN, false, info.getContext())) {
                LogUtil.d("testLog CmdLogin---disable login");
                c.fail(BranelinSDKError.newBuilder(10050).reason("SDKNotAllowLogin").domain("SDKErrorDomainSDKClient").build());
                return;
            }

            final String distributor = SdkInfo.getValue(SdkInfo.SdkKey.KEY_DISTRIBUTOR, info.getContext());
            if (distributor != null) {
                AuthAccount.AccountType loginType = AuthAccount.AccountType.DEVICE;
                String header = "";
                // header is the text before the first "__", and only when "__" is not at the
                // start. For example, "DUAOS__x" gives "DUAOS", while "__x" or "DUAOS" gives "".
                int index = distributor.indexOf("__");
                if (index > 0) {
                    String[] token = distributor.split("__");
                    header = token[0];
                }

                // Google服务是否可用，仅在GOOGLE_PLAY或DUAOS渠道下检查
                boolean flg = false;
                // flg becomes true only on the GOOGLE_PLAY channel or a DUAOS header, and only
                // when Play services report SUCCESS. Every other channel keeps it false, so
                // GOOGLE_PLAY_GAME is downgraded to DEVICE there.
                if (distributor.equals("GOOGLE_PLAY") || header.equals("DUAOS")) {
                    int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(info.getContext());
                    flg = (state == ConnectionResult.SUCCESS);
                    LogUtil.e("Check whether Google services are normal:" + flg);
                }

                Activity activity = (Activity) info.getContext();
                AuthAccount.AccountType lastLoginType = LoginManager2.getInstance().getLastLoginType(activity);
                AuthAccount.AccountType startLoginType = info.getTarget();
                LogUtil.e("startLoginType:" + startLoginType);

                // A non-null client id is what enables GOOGLE_PLAY_GAME in the Google-channel
                // branch below.
                final String clientId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_GOOGLE_PLAY_GAMES_CLIENT_ID, info.getContext());

                // This branch covers non-empty, non-Google channels. OPPO maps to OPPO_NET and
                // VIVO to VIVO_NET. CHN_ANDROID or a DUA header maps to WECHAT, but only when a
                // stored openid and token are both non-blank or the target is WECHAT. Every other
                // case stays DEVICE.
                if (distributor.length() != 0
                        && !distributor.equals("GOOGLE_PLAY")
                        && !header.equals("DUAOS")) {
                    if (distributor.equals("OPPO")) {
                        loginType = AuthAccount.AccountType.OPPO_NET;
                    } else if (distributor.equals("VIVO")) {
                        loginType = AuthAccount.AccountType.VIVO_NET;
                    } else {
                        if (distributor.equals("CHN_ANDROID")
                                || header.equals("DUA")) {
                            // 判断是否有wechat登录信息
                            String openId = PreferencesUtil.getString(info.getContext(), "wx_openid");
                            String loginToken = PreferencesUtil.getString(info.getContext(), "wx_login_token");

                            if ((!StringUtil.isBlank(openId) && !StringUtil.isBlank(loginToken))
                                    || startLoginType == AuthAccount.AccountType.WECHAT) {
                                loginType = AuthAccount.AccountType.WECHAT;
                            }
                        }
                    }

                } else {
                    // An empty distributor also lands in this branch. With a client id the type is
                    // GOOGLE_PLAY_GAME, or FACEBOOK when that is the requested target. Without a
                    // client id it stays DEVICE.
                    if (clientId != null) {
                        loginType = AuthAccount.AccountType.GOOGLE_PLAY_GAME;
                        if (startLoginType == AuthAccount.AccountType.FACEBOOK) {
                            loginType = AuthAccount.AccountType.FACEBOOK;
                        }
                    }
                }

                // Google服务不可用时不使用GPG登录
                AuthAccount.AccountType availableLoginType = loginType;
                // Only availableLoginType is downgraded. loginType keeps GOOGLE_PLAY_GAME, and the
                // bind choice below compares the two.
                if (!flg && loginType == AuthAccount.AccountType.GOOGLE_PLAY_GAME) {
                    availableLoginType = AuthAccount.AccountType.DEVICE;
                }

                // 此后lastLoginType为本次实际使用的登录类型
                if (AuthAccount.AccountType.isValid(availableLoginType)) {
                    // This takes loginType, not availableLoginType, so GOOGLE_PLAY_GAME can get
                    // through here. If isValid rejects availableLoginType, the stored last type is
                    // kept when isValid accepts it. Otherwise it falls back to availableLoginType
                    // or DEVICE.
                    lastLoginType = loginType;
                } else if (!AuthAccount.AccountType.isValid(lastLoginType)) {
                    if (AuthAccount.AccountType.isValid(loginType)) {
                        lastLoginType = availableLoginType;
                    } else {
                        lastLoginType = AuthAccount.AccountType.DEVICE;
                    }
                }
                // A last guard that replaces GOOGLE_PLAY_GAME with DEVICE whenever flg is false.
                // This covers GOOGLE_PLAY_GAME coming from either loginType or the stored last
                // type.
                if (!flg && lastLoginType == AuthAccount.AccountType.GOOGLE_PLAY_GAME) {
                    lastLoginType = AuthAccount.AccountType.DEVICE;
                }

                AuthAccount.AccountType finalBindLoginType = loginType;
                // If the login type is DEVICE and isValid accepts loginType, the bind type stays
                // loginType. Otherwise, when the login type is UNKNOWN, or when it is DEVICE and
                // isValid accepts availableLoginType, the bind type is availableLoginType; in
                // every other case it is the login type. For example, on the OPPO channel with
                // OPPO_NET accepted, both the login type and the bind type are OPPO_NET.
                if (lastLoginType != AuthAccount.AccountType.DEVICE || !AuthAccount.AccountType.isValid(loginType)) {
                    finalBindLoginType = (lastLoginType == AuthAccount.AccountType.DEVICE && AuthAccount.AccountType.isValid(availableLoginType)) || lastLoginType == AuthAccount.AccountType.UNKNOWN
                            ? availableLoginType : lastLoginType;
                }
                LogUtil.e("finalBindLoginType:" + finalBindLoginType);
                // The login runs with lastLoginType. finalBindLoginType only matters if this login
                // fails and DeviceLoginCallback takes over.
                LoginManager2.getInstance().loginAdditionAccount(activity, lastLoginType, false, null, new LoginFlowCallback(this, c, info, activity, flg, finalBindLoginType));
            } else {
                // A missing distributor setting fails the task with code 4.
                c.fail(BranelinSDKError.newBuilder(4).reason("distributor is null").domain("SDKErrorDomainSDKClient").build());
            }
        }
    }

    @Override
    public String getTaskName() {
        return "CmdLogin";
    }

}
