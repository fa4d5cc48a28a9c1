/*
 * Tests the object that WebViewActivity registers as the JavaScript interface "Android", calling
 * its methods directly as the page's script would. The game screen is started first and the page
 * second, and the bridge is fetched from the WebView shadow by name. Each call is checked against
 * what DeviceUtil, NetworkUtils, PermissionUtils, the clipboard, toasts or the game screen's
 * started activities report.
 */
package com.elnotro.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The page's JavaScript bridge, named "Android". */
public class JavaScriptBridgeTest extends AppTestBase {
    private MainActivity game;
    private WebViewActivity.AndroidAndJSInterface bridge;

    @Before
    public void pageOpen() {
        // The bridge's device, permission and navigation calls reach MainActivity's static
        // context, so the game must exist before the page.
        game = startGame();
        // An empty Intent opens the page without a type extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        bridge = (WebViewActivity.AndroidAndJSInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void customMessagesAnswerForEachNameTheyKnow() {
        // Each name is matched exactly; an unknown one such as GetSomethingElse yields an empty
        // string, not null.
        assertEquals("YOUR_UMENG_CHANNEL", bridge.GetCustomMsg("GetChannel"));
        assertEquals("1.0", bridge.GetCustomMsg("GetAppVersion"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), bridge.GetCustomMsg("GetSystemVersion"));
        // The Udid is the same persisted ID that DeviceUtil returns.
        assertEquals(DeviceUtil.GetDeviceUuid(), bridge.GetCustomMsg("GetUdid"));
        assertEquals(Build.SERIAL, bridge.GetCustomMsg("GetDeviceid"));
        assertEquals(Build.MODEL, bridge.GetCustomMsg("GetSystemModel"));
        assertEquals("", bridge.GetCustomMsg("GetSomethingElse"));
    }

    @Test
    public void permissionsAndNetworkTypeAreReported() {
        // Robolectric grants no runtime permission by default, so CAMERA starts out refused.
        assertFalse(bridge.CheckPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        assertTrue(bridge.CheckPermission(Manifest.permission.CAMERA));
        // The device id stays Build.SERIAL whether phone state is readable or refused.
        assertEquals(Build.SERIAL, bridge.GetDeviceid());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals(Build.SERIAL, bridge.GetDeviceid()); // Android 10 refuses the IMEI

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected, available mobile network with subtype 0; each later
        // setActiveNetworkInfo replaces it, and null leads to code 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, bridge.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, bridge.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, bridge.GetNetworkType());
    }

    @Test
    public void callsReachTheDeviceAndTheGameScreen() {
        assertTrue(bridge.IsInstalledPackage(app.getPackageName()));
        assertTrue(bridge.CopyTextToClipboard("A1B2"));
        // Runs the posted clipboard work before reading the clip back.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A1B2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.MakeToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        bridge.DownloadClicked("https://server.example/app.apk");
        // The download intent is started from the game screen, not from the page, so it is read
        // from the game's shadow.
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://server.example/app.apk", download.getDataString());

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Main");
        // Registers a launcher activity for the package so that getLaunchIntentForPackage finds
        // it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, launcher);
        assertTrue(bridge.JumpToOtherPackage("com.tencent.mobileqq"));
        assertEquals(qq, shadowOf(game).getNextStartedActivity().getComponent());
        // An uninstalled package still answers true but starts nothing; only the empty name
        // answers false, and neither of these two calls starts an activity.
        assertTrue(bridge.JumpToOtherPackage("com.not.installed"));
        assertFalse(bridge.JumpToOtherPackage(""));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void sharingFromThePageSavesThePictureAndShares() {
        // Share's install check needs the package, and the share folder must exist for the picture
        // to be written.
        install("com.tencent.mm");
        shareFolder();
        // Empty params fail JSON parsing, so nothing is shared.
        bridge.Share("WeChat", "");
        assertNull(shadowOf(game).getNextStartedActivity());
        // Index 0 shares to "WeChat" (ShareImgUI) and index 1 to "WeChatMoments"
        // (ShareToTimeLineUI), each after the Base64 picture is saved.
        bridge.ShareOnH5(0, PicUtilsTest.PNG_BASE64);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        bridge.SaveImage(1, PicUtilsTest.PNG_BASE64);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
