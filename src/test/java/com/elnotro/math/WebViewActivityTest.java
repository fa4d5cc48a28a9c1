package com.elnotro.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen, by page type. */
public class WebViewActivityTest extends AppTestBase {
    /**
     * The browser test relies on this host's paths staying in the view while a different host is
     * handed to the browser.
     */
    private static final String URL = "https://server.example/page";
    private static final CommonUtil.ENUM_CUSTOMWEBVIEWTPYE NORMAL = CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.normal;
    private static final CommonUtil.ENUM_CUSTOMWEBVIEWTPYE LOGIN = CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin;
    private static final CommonUtil.ENUM_CUSTOMWEBVIEWTPYE BUY = CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy;

    /**
     * Replaced by each open call, so a test that opens twice only checks the later page
     * afterwards.
     */
    private WebViewActivity page;

    /**
     * Runs before every test, so each page is opened with the game already started by the base
     * class.
     */
    @Before
    public void gameRuns() {
        startGame();
    }

    private ActivityController<WebViewActivity> open(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE type, String title) {
        // The page type is sent as its ordinal int, not as the enum value itself.
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra(CommonUtil.ENUM_WEBVIEWPARAM.Url.toString(), URL)
                .putExtra(CommonUtil.ENUM_WEBVIEWPARAM.Title.toString(), title)
                .putExtra(CommonUtil.ENUM_WEBVIEWPARAM.Type.toString(), type.ordinal());
        // setup runs create, start, postCreate, resume and visible, so the page has already loaded
        // URL when open returns.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        page = controller.get();
        return controller;
    }

    private WebView webView() {
        return page.findViewById(R.id.web_view);
    }

    private WebViewClient client() {
        // Looked up through the current page's WebView on each call, so it follows whichever page
        // open made last.
        return shadowOf(webView()).getWebViewClient();
    }

    private void loaded(String url) {
        // Robolectric reports no loads on its own, so the history tests feed each finished URL
        // through this call in order.
        client().onPageFinished(webView(), url);
    }

    /** Opens a page of the type, follows the link, and gives the result code and extras. */
    private String link(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE type, String url) {
        open(type, "T");
        // True means the activity handled the link itself instead of letting the WebView load it.
        assertTrue(client().shouldOverrideUrlLoading(webView(), url));
        return result();
    }

    private String result() {
        assertTrue(page.isFinishing());
        Intent data = shadowOf(page).getResultIntent();
        // A missing result intent, or one without extras, counts as an empty bundle, which gives
        // strings like "0 {}".
        Bundle bundle = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        // TreeMap sorts the keys so the expected strings have a fixed order, for example iscancel,
        // isovertime, logintype.
        Map<String, Object> extras = new TreeMap<>();
        for (String key : bundle.keySet()) {
            extras.put(key, bundle.get(key));
        }
        return shadowOf(page).getResultCode() + " " + extras;
    }

    private String back(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE type) {
        open(type, "T");
        page.onBackPressed();
        return result();
    }

    @Test
    public void showsTheUrlWithTitleBarAndOrientation() {
        open(NORMAL, "帮助");
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) page.findViewById(R.id.webview_toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_toolbar).getVisibility());
        // Only the suffix the activity appends is checked, because the part before it comes from
        // the WebView defaults.
        assertTrue(webView().getSettings().getUserAgentString().endsWith(" Rong/2.0 app/com.elnotro.math"));

        open(NORMAL, null);
        assertEquals(View.GONE, page.findViewById(R.id.webview_toolbar).getVisibility());

        // This intent carries no URL, title or type, because only the landscape flag is under
        // test.
        Intent landscape = new Intent().putExtra(CommonUtil.ENUM_WEBVIEWPARAM.IsLandscape.toString(), true);
        page = Robolectric.buildActivity(WebViewActivity.class, landscape).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
    }

    @Test
    public void appLinksEndWithTheirResults() {
        // Each login case here carries logintype, and a phone login also returns the link's query
        // as a nested userinfo bundle, here name=amy.
        assertEquals("20000 {iscancel=0, isovertime=0, logintype=Phone, userinfo={name=amy}}",
                link(LOGIN, "app://phone_login?name=amy"));
        assertEquals("20000 {logintype=WeChat}", link(LOGIN, "app://weixin_login"));
        assertEquals("20000 {logintype=QQ}", link(LOGIN, "app://qq_login"));
        assertEquals("20000 {iscancel=1, isovertime=0, logintype=Phone}", link(LOGIN, "app://go_back"));
        assertEquals("20001 {buyresult=Buy, productid=42}", link(BUY, "app://buy_42"));
        assertEquals("20001 {buyresult=Restore}", link(BUY, "app://restore_records"));
        assertEquals("20001 {buyresult=Cancel}", link(BUY, "app://go_back"));
        assertEquals("20002 {yizheresult=Success}", link(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.YiZhe, "app://open_discount"));
        assertEquals("20003 {bind=weixin}", link(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale, "app://bind_weixin"));
        assertEquals("20003 {bind=Cancel}", link(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale, "app://go_back"));
        assertEquals("20004 {actiResult=lesson_3}", link(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity, "app://lesson_3"));
        assertEquals("20004 {actiResult=Cancel}", link(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity, "app://go_back"));
        assertEquals("20005 {msgResult=next}", link(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo, "app://next"));
        assertEquals("20005 {msgResult=Cancel}", link(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo, "app://go_back"));
        // A normal page finishes with code 0 and no extras.
        assertEquals("0 {}", link(NORMAL, "app://go_back"));

        open(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity, "T");
        assertTrue(client().shouldOverrideUrlLoading(webView(), "app://hd_video"));
        assertFalse(page.isFinishing());
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("v.play()"));
    }

    @Test
    public void otherSitesOpenInTheBrowserAndFilePagesReadNoOtherFiles() {
        open(NORMAL, "T");
        // False lets the WebView load the same-host link itself, and no browser intent is started.
        assertFalse(client().shouldOverrideUrlLoading(webView(), URL + "/next"));
        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://other.example/"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/", browser.getDataString());
        assertFalse(webView().getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView().getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void backKeyAndBackButtonEndWithTheirResults() {
        assertEquals("20000 {iscancel=1, logintype=Phone}", back(LOGIN));
        assertEquals("20001 {buyresult=Cancel}", back(BUY));
        assertEquals("20002 {yizheresult=Cancel}", back(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.YiZhe));
        assertEquals("20003 {bind=Cancel}", back(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale));
        assertEquals("20004 {actiResult=Cancel}", back(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity));
        assertEquals("20005 {msgResult=Cancel}", back(CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo));
        assertEquals("0 {}", back(NORMAL));

        open(LOGIN, "T");
        // Unlike the back key, the toolbar back button finishes a login page with 0 and no extras.
        page.findViewById(R.id.webview_toolbar_backBtn).performClick();
        assertEquals("0 {}", result());
    }

    @Test
    public void backKeyOnALoginPageReturnsToThePreviousPageOnlyWithANetwork() {
        open(LOGIN, "T");
        // Two loads make a two-entry history, so back reloads the first page instead of finishing.
        loaded(URL);
        loaded(URL + "/code");
        page.onBackPressed();
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());

        loaded(URL + "/code");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the back key on a login page shows this toast and leaves the
        // page open.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.onBackPressed();
        assertEquals("您的网络不太顺畅，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void pageHistoryLeadsBackToTheFirstPageThenCloses() {
        open(NORMAL, "T");
        // With three loads, each back goes one step, and each target must be reported as loaded
        // before the next back; back on the first page finishes.
        loaded(URL);
        loaded(URL + "/a");
        loaded(URL + "/b");
        page.onBackPressed();
        assertEquals(URL + "/a", shadowOf(webView()).getLastLoadedUrl());
        loaded(URL + "/a");
        page.onBackPressed();
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        loaded(URL);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadErrorsEndWithTheirResults() {
        open(LOGIN, "T");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; on a login page it finishes with isovertime=1 and
        // iscancel=0.
        client().onReceivedError(webView(), -2, "host lookup", URL);
        // Running the main looper lets any work posted by the error handler finish before the
        // result is read.
        ShadowLooper.idleMainLooper();
        assertEquals("20000 {iscancel=0, isovertime=1, logintype=Phone}", result());

        open(NORMAL, "T");
        client().onReceivedError(webView(), -2, "host lookup", URL);
        ShadowLooper.idleMainLooper();
        assertEquals("0 {}", result());
        // the progress of a failed page stays under 30, so the toast names no cause
        assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoGoesFullScreenAndBackReturnsToThePage() {
        open(NORMAL, "T");
        View video = new View(page);
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        // An empty callback is enough here, because only the visibility changes are checked.
        chrome.onShowCustomView(video, () -> { });
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoContainer).getVisibility());
        assertEquals(View.GONE, webView().getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview_toolbar).getVisibility());
        // Back first leaves full screen, bringing the page and toolbar back instead of finishing.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(View.GONE, page.findViewById(R.id.videoContainer).getVisibility());
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_toolbar).getVisibility());
    }

    @Test
    public void longPressOnAnImageSavesIt() {
        open(NORMAL, "T");
        // The hit test reports an image given as a base64 PNG data URL from PicUtilsTest, so
        // saving it needs no network.
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/png;base64," + PicUtilsTest.PNG_BASE64));
        assertTrue(shadowOf(webView()).getOnLongClickListener().onLongClick(webView()));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming the dialog saves the image, and the looper is run before the toast text is
        // read.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTellsUnity() {
        // Teardown must go all the way to destroy; the base class then reports the message sent to
        // Unity, whose payload after the colon is empty.
        open(NORMAL, "T").pause().stop().destroy();
        assertEquals("DeviceEventHandle.DeviceWebViewClosed: ", lastUnityMessage());
    }
}
