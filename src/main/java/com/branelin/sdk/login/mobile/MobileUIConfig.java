/*
 * Process-wide static settings that MobileLoginManager reads while building the one-click auth
 * page during login, so they must be set before login is called. customUI gates all of them. A
 * non-zero AuthRegisterXmlConfig also adds a custom layout, and listener is notified after its
 * clickable view is pressed.
 */
package com.branelin.sdk.login.mobile;

import com.base.IPublic;

public class MobileUIConfig implements IPublic {
    /**
     * 是否自定义登录UI True 自定义false为默认UI
     */
    public static boolean customUI = false;

    /**
     * 自定义协议1、2的内容，协议文字颜色，以及协议前的文字
     */
    public static String AppPrivacyOneFir;
    /**
     * Each Fir and Sec pair is passed together to one builder call: the texts to setAppPrivacyOne
     * and setAppPrivacyTwo, the colors to setAppPrivacyColor.
     */
    public static String AppPrivacyOneSec;
    public static String AppPrivacyTwoFir;
    public static String AppPrivacyTwoSec;
    public static int AppPrivacyColorFir;
    public static int AppPrivacyColorSec;
    public static String PrivacyBefore ;

    /**
     * 协议字体的size
     */
    public static int PrivacyTextSize;

    /**
     * PrivacyOffset
     */
    public static int PrivacyOffsetY;

    /**
     * PrivacyOffset Left Padding
     */
    public static int PrivacyMargin;

    /**
     * 导航栏文本内容
     */
    public static String NavText;

    /**
     * 导航栏图片（返回）
     */
    public static String NavReturnImgPath;

    /**
     * 导航栏返回图片的高度
     */
    public static int NavReturnImgHeight;


    /**
     * 导航栏返回图片的宽度
     */
    public static int NavReturnImgWidth;


    /**
     * 导航栏文本颜色
     */
    public static int NavTextColor;

    /**
     * dialog的宽(dp)
     */
    public static int DialogWidth;

    /**
     * dialog的高(dp)
     */
    public static int DialogHeight;

    /**
     * 自定义view的root view id，以及对应的group的点击 id
     */
    public static int AuthRegisterXmlConfig;
    /**
     * A value of 0 for AuthRegisterXmlConfig means no custom layout is added; when one is added,
     * this id must name a view inside it.
     */
    public static int AuthRegisterXmlConfigViewId;

    /**
     * 号码栏字体大小
     */
    public static int NumberSizeDp;

    /**
     * 号码栏字体颜色
     */
    public static int NumberColor;

    /**
     * 号码栏Offset (dp)
     */
    public static int NumFieldOffsetY;

    /**
     * 登录按钮文本LogBtnText,字体大小，字体颜色，背景，高度，宽度，offset
     */
    public static String LogBtnText;
    /**
     * Passed straight to the login button settings of AuthUIConfig.Builder, alongside the
     * horizontal centering fixed in the manager.
     */
    public static int LogBtnTextColor;
    public static int LogBtnTextSizeDp;
    public static String LogBtnBackgroundPath;
    public static int LogBtnHeight;
    public static int LogBtnWidth;
    public static int LogBtnOffsetY;

    /**
     * 按钮上方的slogan字段的颜色以及offset
     */
    public static int SloganTextColor;
    /**
     * Used only when customUI is true, like the other fields.
     */
    public static int SloganOffsetY;

    /**
     * 勾选框点击与未点击背景
     */
    public static String UncheckedImgPath;
    public static String CheckedImgPath;

    /**
     * web的导航栏字体大小
     */
    public static int WebNavTextSizeDp;

    /**
     * 自定义弹窗回调
     */
    public static XmlConfigListener listener;

    public boolean test = false;

    /**
     * Called after the custom view's click has failed the login and requested the page close.
     */
    public interface XmlConfigListener extends IPublic {
        void onSuccess();
    }
}
