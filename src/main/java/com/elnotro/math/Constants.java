/*
 * Holds the privacy-consent preference key and the WeChat and QQ app IDs.
 */
package com.elnotro.math;

public class Constants {

    public static final String PRIVACY_SAVE_KEY = "agreedPrivacy";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
