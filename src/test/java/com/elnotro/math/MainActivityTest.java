/*
 * Tests MainActivity's hand-off to Unity and its sharing. Messages to Unity arrive as
 * "object.function: text", so lastUnityJson strips the default "DeviceEventHandle.DeviceCallback:
 * " prefix and parses the rest. The tests cover a purchase page result forwarded through
 * onActivityResult and Share for each platform string. They also cover the WeChat login answers
 * that WXEntryActivity.onResp passes to WinxinLoginCallback.
 */
package com.elnotro.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.elnotro.math.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Results handed back to Unity, sharing and the WeChat login answer. */
public class MainActivityTest extends AppTestBase {
    private MainActivity game;

    @Before
    public void gameRuns() {
        game = startGame();
    }

    private JSONObject lastUnityJson() throws Exception {
        String message = lastUnityMessage();
        // The message doubles as the failure text; when there is no message at all, startsWith
        // throws NullPointerException instead.
        assertTrue(message, message.startsWith("DeviceEventHandle.DeviceCallback: "));
        return new JSONObject(message.substring("DeviceEventHandle.DeviceCallback: ".length()));
    }

    @Test
    public void webViewResultReachesUnityAsJson() throws Exception {
        // Asks the page to open as the Buy type by passing that enum's ordinal under the Type
        // name.
        Intent request = new Intent(game, WebViewActivity.class)
                .putExtra(CommonUtil.ENUM_WEBVIEWPARAM.Type.toString(), CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy.ordinal());
        game.startActivityForResult(request, CommonUtil.Buy_RequestCode);
        // Builds the page from the intent the game recorded, so the page sees the same extras.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        android.webkit.WebView webView = page.findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://buy_7");

        // Hands the page's result code and intent to the game's onActivityResult, as the system
        // would.
        shadowOf(game).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JSONObject json = lastUnityJson();
        assertEquals(CommonUtil.Buy_RequestCode, json.getInt("requestCode"));
        assertEquals("Buy", json.getString("buyresult"));
        assertEquals("7", json.getString("productid"));
    }

    @Test
    public void shareSendsThePictureToTheChosenApp() throws Exception {
        install("com.tencent.mm");
        // The picture is never written; FileProvider builds the URI from the path alone, which
        // must lie under one of its roots.
        java.io.File picture = new java.io.File(shareFolder(), "ShareImg.jpg");
        String params = new JSONObject().put("share_type", "image").put("image_path", picture.getPath())
                .put("title", "猫小帅数学").put("des", "来看看").toString();

        game.Share("WeChatMoments", params);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The test SDK is at least API 24, so FileProvider7 gives a content URI whose authority is
        // the package name plus ".android7.fileprovider".
        assertEquals("content", stream.getScheme());
        assertEquals("com.elnotro.math.android7.fileprovider", stream.getAuthority());
        assertEquals("猫小帅数学", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("来看看", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        game.Share("WeChat", params);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // "" and "Weibo" are unknown and return silently, and QQ is not installed, so it only
        // toasts; none of the three starts an activity.
        game.Share("", params);
        game.Share("Weibo", params);
        game.Share("QQ", params);
        assertNull(shadowOf(game).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals("未安装该应用，无法分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginAnswerReachesUnityForEachOutcome() throws Exception {
        // Pairs of errCode and the resultCode Unity must get: 0 gives "1", -2 gives "2", and -4
        // and -5 give "0"; the auth code is passed through each time.
        String[][] outcomes = {{"0", "1"}, {"-2", "2"}, {"-4", "0"}, {"-5", "0"}};
        for (String[] outcome : outcomes) {
            // A fresh entry screen per outcome, since each one finishes after onResp.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = Integer.parseInt(outcome[0]);
            resp.code = "auth-code";
            entry.onResp(resp);
            JSONObject json = lastUnityJson();
            assertEquals("WeChat", json.getString("logintype"));
            assertEquals(outcome[1], json.getString("resultCode"));
            assertEquals("auth-code", json.getString("code"));
            assertTrue(entry.isFinishing());
        }
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onReq(new SendAuth.Req()); // a request from WeChat only closes the screen
        assertTrue(entry.isFinishing());
    }
}
