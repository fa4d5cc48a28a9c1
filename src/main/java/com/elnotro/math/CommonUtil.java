/*
 * Shares request codes, the names of the Unity object and method to call back, enums for results,
 * parameters and web view types, and one helper that hides the system bars. Everything is static,
 * so callers read these values directly without creating an instance.
 */
package com.elnotro.math;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class CommonUtil {

    /**
     * The six request codes run from 20000 to 20005, one for each non-normal web view purpose, so
     * they stay distinct from one another; because they are mutable statics, any reassignment must
     * keep them distinct.
     */
    public static int Login_RequestCode = 20000;//请求登录代码
    public static int Buy_RequestCode = 20001;//请求购买代码
    public static int Yizhe_RequestCode = 20002;//请求以旧换新
    public static int ShareSale_RequestCode = 20003;//请求邀请
    public static int Activity_RequestCode = 20004; //请求浏览页面
    public static int TeachingVideo_RequestCode = 20005; //请求浏览教学视频页面

    /**
     * The Unity-side object and method are looked up by these exact strings, so they must match
     * the names used in the Unity scene and script.
     */
    public static String U3DObjName = "DeviceEventHandle"; //Unity脚本对象名称
    public static String U3DFuncName = "DeviceCallback";//Unity脚本方法名称

    public enum ENUM_RESULT
    {
        eResult_Failed,
        eResult_Camera,
        eResult_Picture,
        eResult_Cancel,
        eResult_Success,
        eResult_Finish,
    }

    public enum ENUM_PARAM
    {
        eParam_ObjectName,
        eParam_FuncName,
        eParam_FileName,
        eParam_OpenType,
        eParam_WebviewUrl,
        eParma_Title,
        eParma_WebviewType,
    }

    public enum ENUM_VIDEOACTION
    {
        aciton_logo, //播放特定的logo

    }

    public enum ENUM_WEBVIEWPARAM
    {
        Url,
        Title,
        Type,
        IsLandscape,//是否横屏
        ShowTitleBar,//是否显示标题栏
        ShowBtnBack,//是否显示返回按钮
        ShowBtnClose,//是否显示关闭按钮
    }

    public enum ENUM_CUSTOMWEBVIEWTPYE
    {
        normal,//普通类型
        UserLogin,//用户登录
        Buy,//购买
        LandSpace,//无标题栏
        YiZhe,//以旧换新
        ShareSale,//邀请有礼
        Activity,//活动界面
        TeachingVideo,//教学视频
    }

    /**
     * Which flags are applied depends on the API level: 17 and below change nothing, 18 alone
     * hides only the navigation bar, and 19 and up (KITKAT) also hide the status bar in sticky
     * immersive mode. For example, on API 18 the first branch runs, because 18 is greater than 17
     * (JELLY_BEAN_MR1) and less than 19.
     */
    public static void HideBottomUIMenu(Activity activity) {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            // With IMMERSIVE_STICKY, a swipe shows the bars only for a short time and they hide
            // again on their own, so a single call stays in effect.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}
