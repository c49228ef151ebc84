/*
 * Integer client error codes, grouped by area under heading comments. A few small general codes
 * sit apart from a main series starting at 10009 and a 101xxx series for the one-key login client.
 * Values are not declared in numeric order, and no two constants share a value. As static final
 * int values they are compile-time constants that Java copies into calling classes, so changing a
 * value needs those callers recompiled.
 */
package com.branelin.core.info;

import com.base.IPublic;

/**
 * @description: 错误码
 */

public class BranelinSDKClientErrorCode implements IPublic {


    /** 未知错误 */
    public static final int BranelinSDKErrorCodeUnknown = 0;

    /**
     * Declared out of numeric order (4, 3, 2, then 5), so source order says nothing about value.
     */
    public static final int BranelinSDKErrorCodeParamError = 4;                         // 参数错误
    public static final int BranelinSDKErrorCodeTaskTimeOut = 3;                        // 超时报错
    public static final int BranelinSDKErrorCodeUserCanceled = 2;                       // 用户取消
    public static final int BranelinSDKErrorCodeLinkBefore = 5;





    /** 系统相关 start */
    public static final int BranelinSDKErrorCodeCoreHasNotAppInit = 10009;              // core 没有appinit
    /**
     * The system codes run from 10009 to 10016 in order, with 10022 also listed in this group
     * although 10017 to 10021 are declared further down.
     */
    public static final int BranelinSDKErrorCodeCoreHasNotInit = 10010;                 // core 没有 initSDK
    public static final int BranelinSDKErrorCodeSDKAlreadyInit = 10011;                 // SDK 已经初始化了
    public static final int BranelinSDKErrorCodeNetWorkError = 10012;                   // 网络异常
    public static final int BranelinSDKErrorCodeServerRequestError = 10013;             // 向服务器发送请求失败
    public static final int BranelinSDKErrorCodeServerResponseError = 10014;            // 服务器响应异常
    public static final int BranelinSDKErrorCodeServerResponseDataError = 10015;        // 服务器返回的数据异常
    public static final int BranelinSDKErrorCodeTokenDataError = 10016;                  // 缓存的Token数据出现异常
    public static final int BranelinSDKErrorCodeSDKInitFailed = 10022;                  // SDK 初始化失败
    /** 系统相关 end */


    /** 登陆相关 start */
    public static final int BranelinSDKErrorCodeGooglePlayLoginError = 10017;            // google play服务登陆登陆失败
    /**
     * The login codes continue from 10017 here; 10020 and 10021 sit under the payment heading
     * below.
     */
    public static final int BranelinSDKErrorCodeGooglePlayGenerateSignatureError = 10018;// Google Play 生成getSignature失败
    public static final int BranelinSDKErrorCodeLoginMechanismNoAssociatedAccount = 10019; // 该登录方式没有关联账号

    public static final int BranelinSDKErrorCodeGameCenterLoginError = 10023;            // gamecenter登陆失败
    public static final int BranelinSDKErrorCodeGameCenterGenerateSignatureError = 10024;            // gamecenter 生成Signature失败
    public static final int BranelinSDKErrorCodeAccountTypeError = 10025;            // 游戏账号类型错误
    public static final int BranelinSDKErrorCodeAdditonAccountError = 10026;            // 关联账号错误
    public static final int BranelinSDKErrorCodeApkUpdateInfoParseError = 10027;        // 检测更新 apkUpdateInfo 解析错误
    /**
     * This one-key series counts up from 101001 to 101017 in steps of one, while its unknown-error
     * code uses 100000, outside that run.
     */
    public static final int BranelinSDKErrorMobileClientOneKeyAtAuthError = 101001;
    public static final int BranelinSDKErrorMobileClientOneKeyCallAuthPageFail = 101002; // 调起授权页失败
    public static final int BranelinSDKErrorMobileClientOneKeyConfigFail = 101003;        // 初始化授权页面配置失败
    public static final int BranelinSDKErrorMobileClientOneKeySIMError = 101004;         // SIM卡异常
    public static final int BranelinSDKErrorMobileClientOneKeyNetworkError = 101005;        // 网络错误
    public static final int BranelinSDKErrorMobileClientOneKeyCarrierUnknown = 101006;        // 获取运营商失败
    public static final int BranelinSDKErrorMobileClientOneKeyTokenFail = 101007;         // 获取 token 失败。
    public static final int BranelinSDKErrorMobileClientOneKeyPreGetPhoneFail = 101008; // 预取号失败
    public static final int BranelinSDKErrorMobileClientOneKeyCarrierUpdate = 101009;     // 运营商更新
    public static final int BranelinSDKErrorMobileClientOneKeyMaxCount = 101010; //连续调起次数限制
    public static final int BranelinSDKErrorMobileClientOneKeyTimeout = 101011; // 超时
    public static final int BranelinSDKErrorMobileClientOneKeyAppError = 101012; // 应用 appId appKey 错误
    public static final int BranelinSDKErrorMobileClientOneKeyCarrierChange = 101013; //运营商切换
    public static final int BranelinSDKErrorMobileClientOneKeyEnvironmentError = 101014; //不支持当前环境
    /**
     * Declared between 101014 and 101015 but valued 100000, below the rest of its series.
     */
    public static final int BranelinSDKErrorMobileClientOneKeyUnKnown = 100000; // 未知错误
    public static final int BranelinSDKErrorMobileClientOneKeyAuthPagePreGetNumberError = 101015; // 授权页预取号失败
    public static final int BranelinSDKErrorMobileClientOneKeyCancel = 101016; //	取消
    public static final int BranelinSDKErrorMobileClientOneKeySDKError = 101017; //	SDK 错误
    /** 登陆相关 end */



    /** 支付相关 start */
    public static final int BranelinSDKErrorCodeSessionTokenError = 10020;              // session token 错误
    public static final int BranelinSDKErrorCodeUserNotLoggedIn = 10021;                // 用户未登陆
    /**
     * 10032 is declared here, while 10033 and 10046 follow outside the payment markers.
     */
    public static final int BranelinSDKErrorCodeConsumePurchasedParamsError = 10032;            // 消耗商品参数错误

    /** 支付相关 end */


    public static final int BranelinSDKErrorCodeValidateAliPayReceiptParamsError = 10046;// 验证支付宝发票参数错误
    /**
     * The receipt-validation codes are spread over 10033, 10045 and 10046 rather than kept
     * together.
     */
    public static final int BranelinSDKErrorCodeValidateGooglePlayReceiptParamsError = 10033;// 验证GooglePlay发票参数错误


    /** Google play payment */
    public static final int BranelinSDKErrorCodeGooglePayInitError = 10035;             // GooglePlay支付初始化错误
    public static final int BranelinSDKErrorCodeGooglePayConsumeFail = 10036;            // GooglePlay消耗失败
    /**
     * 10034 is declared after 10035 and 10036.
     */
    public static final int BranelinSDKErrorCodeGetInventoryInfoError = 10034;            // GooglePlay 获取未消耗的商品信息

    /** Oppo Client */
    public static final int BranelinSDKErrorCodeOppoClientLoginFail = 10037;            // oppo client登陆失败
    public static final int BranelinSDKErrorCodeOppoClientGetTokenFail = 10038;         // oppo client 获取token失败
    public static final int BranelinSDKErrorCodeOppoClientParseJsonFail = 10039;        // oppo client 解析json数据失败

    /** Vivo Client */
    public static final int BranelinSDKErrorCodeVivoClientLoginFail = 10040;            // vivo client登陆失败

    /** WeChat Pay */
    public static final int BranelinSDKErrorCodeWeChatPayInitError = 10043;             // 微信支付初始化失败
    public static final int BranelinSDKErrorCodeWeChatPayClientLaunchError = 10044;    // 微信支付客户端启动失败
    public static final int BranelinSDKErrorCodeValidateWeChatPayReceiptParamsError = 10045;// 验证微信支付发票参数错误

    /** SDK 配置项 */
    public static final int BranelinSDKErrorCodeSDKConfigError = 10028;
    /**
     * 10028 to 10031 follow in order under the configuration heading; the numbering then jumps to
     * 10056 and 10057.
     */
    public static final int BranelinSDKErrorCodeGetPaymentMethodParamsError = 10029;
    public static final int BranelinSDKErrorCodeGetPaymentParamsParamsError = 10030;
    public static final int BranelinSDKErrorCodeGetPurchasedItemsParamsError = 10031;
    public static final int BranelinSDKErrorCodeGetWeChatOpenidParamsError = 10056;
    public static final int BranelinSDKErrorCodeWeChatAuthError = 10057;


    /**
     * 10058 and 10059 continue directly after the WeChat auth code at 10057.
     */
    public static final int BranelinSDKErrorCodeFacebookLoginError = 10058;// FB登录失败
    public static final int BranelinSDKErrorCodeMobileAuthCodeParamsError = 10059;// 发送验证码参数错误

    /**
     * 10047 falls between the receipt code 10046 and the Vivo exit code 10048.
     */
    public static final int BranelinSDKErrorCodeReportRoleInfoError = 10047;


    /**
     * 10048 to 10051 run in order, and the codes from 10052 to 10055 just below continue the same
     * sequence.
     */
    public static final int BranelinSDKErrorCodeVivoGameExitCancel = 10048;            // Vivo 退出游戏界面，用户取消
    public static final int BranelinSDKErrorCodeSDKNotLoggedIn = 10049;                // 尚未登陆
    public static final int BranelinSDKErrorCodeNotAllowedLogin = 10050;                // 当前渠道SDK不允许登陆
    public static final int BranelinSDKErrorCodeNotAllowedPayment = 10051;              // 当前渠道SDK不允许支付

    //H5加载错误
    public static final int BranelinSDKErrorCodeH5LoadError = 10052;

    //微信登录初始化错误
    public static final int BranelinSDKErrorCodeWeChatLoginInitError = 10053;

    //微信登录 客户端未安装
    public static final int BranelinSDKErrorCodeWeChatLoginClientNotInstall = 10054;

    //微信登录客户端启动失败
    public static final int BranelinSDKErrorCodeWechatLoginClientLaunchError = 10055;

    /**
     * From 10060 to 10073, each value is used once, in declaration order.
     */
    public static final int BranelinSDKErrorCodeMobileClientLoginFail = 10060; //账号登录客户端，登录失败

    public static final int BranelinSDKErrorCodeUploadInviteCodeParamsError = 10061;

    public static final int BranelinSDKErrorCodeVerifyIdCardParamsError = 10062;

    public static final int BranelinSDKErrorCodeParseIdCardInfoError = 10063;

    public static final int BranelinSDKErrorCodeHeartBeatParamsError = 10064;

    public static final int BranelinSDKErrorCodeRealnameAuthenticationParamsError = 10065;

    public static final int BranelinSDKErrorCodeParseRealnameInfoError = 10066;

    public static final int BranelinSDKErrorCodeParseRealnameAuthenticationInfoError = 10067;

    /**
     * The link-failure counterpart of 10060, the login failure of the same client.
     */
    public static final int BranelinSDKErrorCodeMobileClientLinkFail = 10068; //账号登录客户端，关联失败

    public static final int BranelinSDKErrorCodePaymentMethodBack = 10069;//支付方式返回


    public static final int BranelinSDKErrorCodePushInitError = 10070;
    public static final int BranelinSDKErrorCodePushBindAccountsError = 10071;
    public static final int BranelinSDKErrorCodeFetchPaidAmount = 10072;//获取支付总额

    /**
     * The highest value in the 100xx series.
     */
    public static final int BranelinSDKErrorCodeTwitterLoginError = 10073;


}
