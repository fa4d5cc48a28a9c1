/*
 * Game screen activity: onCreate makes a UnityPlayer its whole content, stores itself in the
 * static mainActivity that GetContext and PermissionUtils read, and finishes the launch screen
 * held in LaunchAct. Its public methods show toasts and open other apps, URLs and share targets.
 * onActivityResult turns each finished screen's extras into JSON for Unity. When that result asks
 * for a WeChat login, it also starts the auth request whose answer comes back through
 * WinxinLoginCallback.
 */
package com.elnotro.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Game screen: hosts the Unity player and hands the results of the screens that Unity opens back
 * to it.
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate and never cleared here, so it is null until the first game screen is created
     * and afterwards points at the latest one.
     */
    public static MainActivity mainActivity;
    public static boolean EnterUnityDone = false;
    /**
     * Launch screen waiting to be closed; onCreate finishes it and nulls the field so it is not
     * finished twice.
     */
    public static Activity LaunchAct;

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        mainActivity = this;
        EnterUnityDone = true;
        // 关闭启动界面
        if (LaunchAct != null) {
            LaunchAct.finish();
            LaunchAct = null;
        }
    }

    public static Context GetContext() {
        return mainActivity;
    }

    public void MakeToast(final String str) {
        // Posting to the UI thread lets callers on other threads show a toast, which needs a
        // looper thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 跳转其他应用
    public void JumpToOtherPackage(String packageName) {
        // Null when the package is missing or has no launcher activity; the call then does nothing
        // and shows no message.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    // 下载
    public void DownloadClicked(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        startActivity(intent);
    }

    // 分享图片到 WeChat、WeChatMoments、QQ、QQZone
    public void Share(String platformType, String params) {
        String packageName;
        String className;
        // Targets are picked by exact, case-sensitive platform strings; any other value, ""
        // included, returns without a toast.
        if ("WeChat".equals(platformType)) {
            packageName = "com.tencent.mm";
            className = "com.tencent.mm.ui.tools.ShareImgUI";
        } else if ("WeChatMoments".equals(platformType)) {
            packageName = "com.tencent.mm";
            className = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        } else if ("QQ".equals(platformType)) {
            packageName = "com.tencent.mobileqq";
            className = "com.tencent.mobileqq.activity.JumpActivity";
        } else if ("QQZone".equals(platformType)) {
            packageName = "com.qzone";
            className = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
        } else {
            return;
        }
        if (!DeviceUtil.IsInstalledPackage(packageName)) {
            MakeToast("未安装该应用，无法分享");
            return;
        }
        try {
            // params must hold image_path or getString throws; the JSONException is only printed
            // and nothing is sent, while title and des fall back to "" through optString.
            JSONObject json = new JSONObject(params);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName(packageName, className);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(this, new File(json.getString("image_path"))));
            intent.putExtra(Intent.EXTRA_SUBJECT, json.optString("title"));
            intent.putExtra(Intent.EXTRA_TEXT, json.optString("des"));
            // Lets the target app read the content URI that FileProvider7 returns from API 24 on.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // WebViewActivity 等界面的结果转交给 Unity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONObject json = new JSONObject();
        try {
            json.put("requestCode", resultCode);
            // A null data or one without extras still sends JSON holding only the code; otherwise
            // each extra lands under its own key, wrapped so that bundles and arrays become JSON
            // values.
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new U3DCallback(CommonUtil.U3DObjName, CommonUtil.U3DFuncName).SendMessage(json.toString());

        // A missing iscancel reads as 0, so only an explicit 1 stops the login; the result has
        // already been forwarded to Unity by this point.
        if (data != null && "WeChat".equals(data.getStringExtra("logintype")) && data.getIntExtra("iscancel", 0) != 1) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, true);
            api.registerApp(Constants.WECHAT_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            api.sendReq(req);
        }
    }

    // 微信登录结果（WXEntryActivity.onResp）转交给 Unity
    public static void WinxinLoginCallback(String resultCode, String result, String code) {
        // Static so the login screen can call it without an instance; resultCode arrives as a
        // string and is copied unchanged.
        JSONObject json = new JSONObject();
        try {
            json.put("logintype", "WeChat");
            json.put("resultCode", resultCode);
            json.put("result", result);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new U3DCallback(CommonUtil.U3DObjName, CommonUtil.U3DFuncName).SendMessage(json.toString());
    }
}
