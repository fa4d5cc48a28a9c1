/*
 * Shows a web page in a WebView and reports the user's choice back to the launching activity
 * through setResult, using a request code and extras that depend on the page type passed in the
 * intent. The WebViewClient turns "app" scheme links into results and finishes the activity; for
 * login and buy pages it also arms a timer whose message reaches mHandler, which ends the activity
 * when loading looks stalled. onPageFinished keeps historyUrl as a back stack, and onBackPressed
 * pops it by reloading the last entry. The WebChromeClient moves full-screen video views into
 * videoContainer, and JavaScript reads app and device information through the interface registered
 * as "Android".
 */
package com.elnotro.math;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.commonsdk.utils.UMUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SourceLockedOrientationActivity")
public class WebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    /**
     * Chosen in onCreate from an ordinal in the intent; it decides which result code and extras
     * each exit path sends.
     */
    private CommonUtil.ENUM_CUSTOMWEBVIEWTPYE webViewType;
    /**
     * Delay in milliseconds before the timer task posts message 1 to mHandler, so a login or buy
     * page gets 6 seconds per page start.
     */
    private long timeout = 6000;
    /**
     * Non-null only between onPageStarted for login or buy pages and the next stopTimer call; each
     * new page start replaces it.
     */
    private Timer timer;
    /**
     * Hosts the full-screen video view; its GONE or VISIBLE state is what onShowCustomView and
     * onHideCustomView test before acting.
     */
    private FrameLayout videoContainer = null;
    private FrameLayout toolBarView = null;
    private WebChromeClient chromeClient = null;
    /**
     * Callback handed over by onShowCustomView; onHideCustomView calls it to tell the page the
     * custom view is gone.
     */
    private android.webkit.WebChromeClient.CustomViewCallback myCallBack = null;
    /**
     * Orientation recorded on entering full-screen video, so onHideCustomView can request it again
     * on exit.
     */
    int _orientation;
    /**
     * Whether the toolbar was visible before full-screen video, so the same state can be restored
     * afterwards.
     */
    boolean _titleNeedShow;
    /**
     * True between onShowCustomView and onHideCustomView; onBackPressed uses it to leave full
     * screen before anything else.
     */
    private boolean fullScreenPlaying = false;
    /**
     * Set by the first onPageFinished and never cleared; until then back presses skip the history
     * logic.
     */
    private boolean isFinishWebLoading = false;
    /**
     * Back stack of finished page URLs with the most recent at the end; the last entry is the page
     * a back press reloads.
     */
    private ArrayList<String> historyUrl = new ArrayList<>();
    /**
     * Starting URL; its host decides which links stay inside the WebView, and reaching it again
     * makes back leave the screen.
     */
    private String initUrl;
    /**
     * URL of the last finished page, null until onPageFinished first runs; it is pushed onto
     * historyUrl when the next new page finishes.
     */
    private String currentUrl;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);

        HideBottomUIMenu();

        // 添加全屏ToolBar
        toolBarView = findViewById(R.id.webview_toolbar);

        // 视频播放、全屏
        videoContainer = findViewById(R.id.videoContainer);
        // Hidden until a video goes full screen; onShowCustomView only acts while the container is
        // GONE.
        videoContainer.setVisibility(View.GONE);

        // 返回按钮
        final Button backButton = findViewById(R.id.webview_toolbar_backBtn);
        backButton.setOnClickListener(this);

        // 设置返回按钮扩大缓冲，即增加了按钮点击区域。
        final View parentView = (View) backButton.getParent();
        // The hit rectangle is only valid after layout, so the enlargement is posted to run once
        // the parent has been measured.
        parentView.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                backButton.getHitRect(rect);
                // Grows the touch area by 50 px up, down and left and 100 px right; a button at
                // (20,10)-(120,60) gets (-30,-40)-(220,110).
                rect.top -= 50;
                rect.bottom += 50;
                rect.left -= 50;
                rect.right += 100;
                parentView.setTouchDelegate(new TouchDelegate(rect, backButton));
            }
        });

        Intent intent = getIntent();

        // A missing extra gives ordinal 0, the first enum constant; an ordinal beyond the enum's
        // size throws ArrayIndexOutOfBoundsException.
        webViewType = CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.values()[intent.getIntExtra(CommonUtil.ENUM_WEBVIEWPARAM.Type.toString(), 0)];

        boolean isLandscape = intent.getBooleanExtra(CommonUtil.ENUM_WEBVIEWPARAM.IsLandscape.toString(), false);

        // Orientation is requested only when the current one differs from the one asked for in the
        // intent.
        if(isLandscape){
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        String titleStr = intent.getStringExtra(CommonUtil.ENUM_WEBVIEWPARAM.Title.toString());
        // With no title the toolbar stays hidden, and onShowCustomView later reads this visibility
        // to decide what to restore.
        if (titleStr == null || titleStr.isEmpty()) {
            toolBarView.setVisibility(View.GONE);
        }

        TextView toolBarTitle = findViewById(R.id.webview_toolbar_title);
        toolBarTitle.getPaint().setFakeBoldText(true);
        if (titleStr != null && titleStr.length() > 0) {
            toolBarTitle.setText(titleStr);
        } else {
            toolBarTitle.setText("");
        }

        String url = intent.getStringExtra(CommonUtil.ENUM_WEBVIEWPARAM.Url.toString());

        webView = findViewById(R.id.web_view);

        // A blank page is loaded first; onPageFinished never pushes about:blank onto historyUrl,
        // so it can't become a back target.
        webView.loadUrl("about:blank");

        /* --------WebSetting相关--------*/
        // 获得设置属性
        WebSettings webSettings = webView.getSettings();
        // 使用javascript
        webSettings.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        // 设置Web视图WebViewClient
        webView.setWebViewClient(new WebViewClient());
        // 视频全屏播放需要自定义的WebChromeClient
        chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);
        // Pages are always fetched from the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置布局算法，则为一列
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 参数1: JS调用的对象.
        // 参数2: 添加JS的桥梁，给这个类起一个标识.
        webView.addJavascriptInterface(new AndroidAndJSInterface(), "Android");
        // Appends an app marker and the app name to the default user agent so the server can tell
        // requests from this app apart.
        String userAgentString = webSettings.getUserAgentString() + " Rong/2.0 app/" + DeviceUtil.GetAppName();
        webSettings.setUserAgentString(userAgentString);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);

        // These two file-URL settings exist from API 17 only, so they are set behind a version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content control exists from API 21 only.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 设置view图片长按保存事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long click is consumed only when the save dialog is shown; otherwise it
                // returns false and the WebView's own handling runs.
                boolean isSavePic = false;
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存选卡
                    if (hitTestResult.getExtra().startsWith("data")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("保存图片到本地");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String picUrl = hitTestResult.getExtra();
                                // Saves the image string read from the hit test; the false and -1
                                // arguments differ from the JavaScript save calls, which pass true
                                // and a type.
                                PicUtils.saveImage(WebViewActivity.this, picUrl, false, -1);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        isSavePic = true;
                    }
                }
                return isSavePic;
            }
        });

        // Stored before loading so that shouldOverrideUrlLoading can compare link hosts against it
        // from the first navigation on.
        initUrl = url;
        webView.loadUrl(url);
    }

    /**
     * 点击返回按钮时，相当于点了网页的返回按钮
     */
    @Override
    public void onBackPressed() {
        // Login and ShareSale pages step back through historyUrl when there is one; reloading the
        // last entry lets onPageFinished find it and cut the stack from that index, so each press
        // pops one page.
        if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin) {
            if (isFinishWebLoading && !historyUrl.isEmpty()) {
                if (!NetworkUtils.isNetworkConnected(MainActivity.GetContext())) {
                    SetToast("您的网络不太顺畅，请检查网络");
                } else {
                    // Example: with history [A, B] and page C showing, B is loaded;
                    // onPageFinished(B) finds index 1, clears from there to give [A], and sets
                    // currentUrl to B.
                    String url = historyUrl.get(historyUrl.size() - 1);
                    webView.loadUrl(url);
                }
            } else {
                // With nothing to go back to, the login caller receives a cancelled phone login.
                Intent intent = new Intent();
                intent.putExtra("logintype", "Phone");
                intent.putExtra("iscancel", 1);
                setResult(CommonUtil.Login_RequestCode, intent);
                finish();
            }
        } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
            Intent intent = new Intent();
            intent.putExtra("buyresult", "Cancel");
            setResult(CommonUtil.Buy_RequestCode, intent);
            finish();
        } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.YiZhe) {
            Intent intent = new Intent();
            intent.putExtra("yizheresult", "Cancel");
            setResult(CommonUtil.Yizhe_RequestCode, intent);
            finish();
        } else {
            if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale) {
                if (isFinishWebLoading && !historyUrl.isEmpty()) {
                    if (!NetworkUtils.isNetworkConnected(MainActivity.GetContext())) {
                        SetToast("您的网络不太顺畅，请检查网络");
                    } else {
                        String url = historyUrl.get(historyUrl.size() - 1);
                        webView.loadUrl(url);
                    }
                    return;
                }
                try {
                    Intent intent = new Intent();
                    intent.putExtra("bind", "Cancel");
                    setResult(CommonUtil.ShareSale_RequestCode, intent);
                    finish();
                    return;
                } catch(Exception e){
                    e.printStackTrace();
                }
            } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity) {
                Intent intent = new Intent();
                intent.putExtra("actiResult", "Cancel");
                setResult(CommonUtil.Activity_RequestCode, intent);
                finish();
                return;
            } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo) {
                Intent intent = new Intent();
                intent.putExtra("msgResult", "Cancel");
                setResult(CommonUtil.TeachingVideo_RequestCode, intent);
                finish();
                return;
            }

            // Remaining types leave full-screen video first, then walk back through history, and
            // only leave the screen at the start page or with an empty stack.
            if (fullScreenPlaying) {
                chromeClient.onHideCustomView();
            } else if (isFinishWebLoading) {
                // currentUrl is non-null here because isFinishWebLoading is only set after
                // onPageFinished has assigned it.
                if (currentUrl.equals(initUrl)) {
                    PushBackBtn();
                } else if (!historyUrl.isEmpty()) {
                    if (!NetworkUtils.isNetworkConnected(MainActivity.GetContext())) {
                        SetToast("您的网络不太顺畅，请检查网络");
                    } else {
                        String url = historyUrl.get(historyUrl.size() - 1);
                        webView.loadUrl(url);
                    }
                } else {
                    PushBackBtn();
                }
            } else {
                PushBackBtn();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the first video on the page whenever the activity leaves the foreground.
        PauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Portrait is switched to landscape as the activity goes away, whatever orientation was in
        // use before it opened.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Tells the Unity object named in CommonUtil that the web view has closed.
        UnityPlayer.UnitySendMessage(CommonUtil.U3DObjName, "DeviceWebViewClosed", "");
        historyUrl.clear();
        // The timer is cancelled before the WebView is destroyed so that a pending task can't post
        // a message that reads the destroyed view.
        stopTimer();
        PauseVideo();
        webView.destroy();
    }

    private void PauseVideo() {
        // Runs script in the page that acts on the first video element only.
        String js = "javascript: var v=document.getElementsByTagName('video')[0]; v.pause();";
        webView.loadUrl(js);
    }

    private void PlayVideo() {
        String js = "javascript: var v=document.getElementsByTagName('video')[0]; v.play();";
        webView.loadUrl(js);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The toolbar back button leaves the screen directly, skipping the history and result
        // handling in onBackPressed.
        if (i == R.id.webview_toolbar_backBtn) {
            PushBackBtn();
        }
    }

    /**
     * Clears the back stack and runs the default back action, which finishes the activity without
     * setting a result here.
     */
    private void PushBackBtn() {
        historyUrl.clear();
        super.onBackPressed();
    }

    // 设置全屏点击选项,隐藏/显示 toolbar
    private void SwitchVideoFullScreen(boolean hideToolBar) {
        // True hides the toolbar and false shows it.
        if (hideToolBar) {
            toolBarView.setVisibility(View.GONE);
        } else {
            toolBarView.setVisibility(View.VISIBLE);
        }
    }

    private void stopTimer() {
        // Cancelling drops the scheduled task and purge removes it from the queue; nulling the
        // field lets the next onPageStarted create a fresh Timer.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Intercepts page events: starts and stops the load timer, maps "app" links to results, and
     * keeps the URL history.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only login and buy pages are timed; each page start resets the 6 second deadline by
            // replacing the previous timer.
            if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin || webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                stopTimer();
                timer = new Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's own thread, so it posts message 1 to
                        // mHandler to do the check on the main thread.
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                };
                timer.schedule(tt, timeout);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the URL itself; it stays true for every
            // link handled here or opened outside.
            boolean result = true;
            Uri uri = Uri.parse(url);

            // go_back and open_discount are handled for every page type before any type-specific
            // check.
            if (uri.getScheme().equals("app")) {
                if (uri.getAuthority().equals("go_back")) {
                    if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin) {
                        stopTimer();
                        Intent intent = new Intent();
                        intent.putExtra("logintype", "Phone");
                        intent.putExtra("iscancel", 1);
                        intent.putExtra("isovertime", 0);
                        setResult(CommonUtil.Login_RequestCode, intent);
                        finish();
                    } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                        stopTimer();
                        Intent intent = new Intent();
                        intent.putExtra("buyresult", "Cancel");
                        setResult(CommonUtil.Buy_RequestCode, intent);
                        finish();
                    } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity) {
                        Intent intent = new Intent();
                        intent.putExtra("actiResult", "Cancel");
                        setResult(CommonUtil.Activity_RequestCode, intent);
                        finish();
                    } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale) {
                        Intent intent = new Intent();
                        intent.putExtra("bind", "Cancel");
                        setResult(CommonUtil.ShareSale_RequestCode, intent);
                        finish();
                    } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo) {
                        Intent intent = new Intent();
                        intent.putExtra("msgResult", "Cancel");
                        setResult(CommonUtil.TeachingVideo_RequestCode, intent);
                        finish();
                    } else {
                        finish();
                    }
                    return result;
                } else if (uri.getAuthority().equals("open_discount")) {
                    Intent intent = new Intent();
                    intent.putExtra("yizheresult", "Success");
                    setResult(CommonUtil.Yizhe_RequestCode, intent);
                    finish();
                    return result;
                } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity) {
                    if (uri.getAuthority().equals("hd_video")) {
                        PlayVideo();
                        return result;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("actiResult", uri.getAuthority());
                    setResult(CommonUtil.Activity_RequestCode, intent);
                    finish();
                    return result;
                } else if (uri.getAuthority().equals("bind_weixin") && webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale) {
                    Intent intent = new Intent();
                    intent.putExtra("bind", "weixin");
                    setResult(CommonUtil.ShareSale_RequestCode, intent);
                    finish();
                    return result;
                }
            }

            if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin) {
                if (uri.getScheme().equals("app")) {
                    stopTimer();

                    Intent intent = new Intent();

                    // Each of the three login authorities stops the timer and finishes with its
                    // own extras; any other "app" link on a login page ends up at the host check
                    // below.
                    if (uri.getAuthority().equals("weixin_login")) {
                        intent.putExtra("logintype", "WeChat");
                        setResult(CommonUtil.Login_RequestCode, intent);
                        finish();
                        return result;
                    } else if (uri.getAuthority().equals("qq_login")) {
                        intent.putExtra("logintype", "QQ");
                        setResult(CommonUtil.Login_RequestCode, intent);
                        finish();
                        return result;
                    } else if (uri.getAuthority().equals("phone_login")) {
                        HashMap<String, String> params = new HashMap<>();
                        Set<String> collection = uri.getQueryParameterNames();
                        Iterator<String> iterator = collection.iterator();
                        while (iterator.hasNext()) {
                            String name = iterator.next();
                            String value = uri.getQueryParameter(name);
                            params.put(name, value);
                        }

                        intent.putExtra("logintype", "Phone");
                        intent.putExtra("iscancel", 0);
                        intent.putExtra("isovertime", 0);
                        intent.putExtra("userinfo", params.toString());
                        setResult(CommonUtil.Login_RequestCode, intent);
                        finish();
                        return result;
                    }

                }
            } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                if (uri.getScheme().equals("app")) {
                    if (uri.getAuthority().contains("buy_")) {
                        stopTimer();

                        String proId = uri.getAuthority().replace("buy_", "");

                        Intent intent = new Intent();
                        intent.putExtra("buyresult", "Buy");
                        intent.putExtra("productid", proId);
                        setResult(CommonUtil.Buy_RequestCode, intent);
                        finish();
                        return result;
                    } else if (uri.getAuthority().contains("restore_records")) {
                        stopTimer();
                        Intent intent = new Intent();
                        intent.putExtra("buyresult", "Restore");
                        setResult(CommonUtil.Buy_RequestCode, intent);
                        finish();
                        return result;
                    }
                }
            } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo) {
                if (uri.getScheme().equals("app")) {
                    Intent intent = new Intent();
                    intent.putExtra("msgResult", uri.getAuthority());
                    setResult(CommonUtil.TeachingVideo_RequestCode, intent);
                    finish();
                    return result;
                }
            }

            // 其他站点的网页交给浏览器打开，不让其使用JS桥
            if (url.endsWith(".apk") || (url.startsWith("http") && !TextUtils.equals(uri.getHost(), Uri.parse(initUrl).getHost()))) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时停止加载
            stopTimer();
            // Cancelling stops the load; no result is set, so the activity stays open with the
            // page unfinished.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errCode, String des, String failingUrl) {
            stopTimer();
            // Message 2 carries the error description, and mHandler treats it as a failure
            // whatever the progress is.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = des;
            mHandler.sendMessage(msg);
            super.onReceivedError(view, errCode, des, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("onPageFinished", "加载完毕，进度：" + webView.getProgress());

            stopTimer();
            // Returning to a URL already in the stack removes it and everything after it; a new
            // URL pushes the previous page instead, except about:blank and the first page, when
            // currentUrl is still null.
            if (historyUrl.contains(url)) {
                // 回到历史页面时，移除该页面及其之后的记录
                int tIndex = historyUrl.indexOf(url);
                historyUrl.subList(tIndex, historyUrl.size()).clear();
            } else {
                if (currentUrl != null && !currentUrl.equals("about:blank")) {
                    historyUrl.add(currentUrl);
                }
            }

            currentUrl = url;

            isFinishWebLoading = true;

            // After every finished page except on buy pages, the first video on the page is
            // started.
            if (webViewType != CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                PlayVideo();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopTimer();
            Log.d("mHandler handleMessage", "加载进度：" + webView.getProgress());
            // 如果小于 30 表示加载失败
            if (webView.getProgress() < 30 || msg.what == 2) {
                Intent intent = new Intent();
                int requestCode = 0;
                if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin) {
                    intent.putExtra("logintype", "Phone");
                    intent.putExtra("isovertime", 1);
                    intent.putExtra("iscancel", 0);
                    requestCode = CommonUtil.Login_RequestCode;
                } else if (webViewType == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                    intent.putExtra("buyresult", "OverTime");
                    requestCode = CommonUtil.Buy_RequestCode;
                } else {
                    if (webView.getProgress() < 30) {
                        MainActivity.mainActivity.MakeToast("网络连接失败，请重试");
                    } else if (msg.what == 2) {
                        String des = "网络连接失败，请重试";
                        if (msg.obj != null) {
                            des = msg.obj.toString();
                        }
                        MainActivity.mainActivity.MakeToast(des);
                    }
                }
                setResult(requestCode, intent);
                finish();
            }
        }
    };

    // JS和Android交互
    public class AndroidAndJSInterface extends Activity {

        // JS调用此方法获取值
        @JavascriptInterface
        public String GetCustomMsg(String _msg) {
            String result = "";

            // Dispatches a query name to the matching getter; any other name returns an empty
            // string.
            switch (_msg) {
                case "GetChannel":
                    result = GetChannel();
                    break;
                case "GetAppVersion":
                    result = GetAppVersion();
                    break;
                case "GetSystemVersion":
                    result = String.valueOf(GetSystemVersion());
                    break;
                case "GetUdid":
                    result = GetUdid();
                    break;
                case "GetDeviceid":
                    result = GetDeviceid();
                    break;
                case "GetSystemModel":
                    result = GetSystemModel();
                    break;
                default:
                    break;
            }

            return result;
        }

        // JS调用此方法获取渠道
        @JavascriptInterface
        public String GetChannel() {
            // Falls back to "default" when reading the channel throws.
            String _channel = "default";
            try {
                _channel = UMUtils.getChannel(MainActivity.GetContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("GetChannel", "渠道: " + _channel);

            return _channel;
        }

        // JS调用此方法获取App版本
        @JavascriptInterface
        public String GetAppVersion() {
            // Falls back to "1.0.0" when the package lookup throws; it reads the package from
            // Unity's current activity, not from this one.
            String result = "1.0.0";

            try {
                PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
                result = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        // JS调用此方法获取System的SDK版本，适用于android
        @JavascriptInterface
        public int GetSystemVersion() {
            return Build.VERSION.SDK_INT;
        }

        // JS调用此方法获取设备UUID
        @JavascriptInterface
        public String GetUdid() {
            return DeviceUtil.GetDeviceUuid();
        }

        // JS调用此方法检查权限
        @JavascriptInterface
        public boolean CheckPermission(String _msg) {
            return PermissionUtils.checkPermission(_msg);
        }

        // JS调用此方法获取手机设备型号
        @JavascriptInterface
        public String GetSystemModel() {
            return Build.MODEL;
        }

        // JS调用此方法获取设备Id
        @JavascriptInterface
        public String GetDeviceid() {

            String deviceId = null;
            String serial = null;
            //获得设备信息管理者
            Context context = MainActivity.GetContext();
            //设备id
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionUtils.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }

            if (deviceId == null || "".equals(deviceId)) {
                serial = Build.SERIAL;
                if ("".equals(serial) || serial == null) {
                    serial = "";
                }
                return serial;
            }
            return deviceId;
        }

        @JavascriptInterface
        public boolean IsInstalledPackage(String packageName) {

            return DeviceUtil.IsInstalledPackage(packageName);
        }

        @JavascriptInterface
        public boolean CopyTextToClipboard(String _str) {

            return DeviceUtil.CopyTextToClipboard(this, _str);
        }

        @JavascriptInterface
        public void MakeToast(String str) {
            Toast.makeText(MainActivity.GetContext(), str, Toast.LENGTH_SHORT).show();
        }

        // 跳转其他应用
        @JavascriptInterface
        public boolean JumpToOtherPackage(String _packageName) {

            boolean jumpResult = false;
            // 验证包名
            if (_packageName != null && _packageName.length() != 0) {
                jumpResult = true;
                MainActivity.mainActivity.JumpToOtherPackage(_packageName);
            }

            return jumpResult;
        }

        @JavascriptInterface
        public void ShareOnH5(int type,String _base64Str){

            // Same call as SaveImage: the string is passed on as image data with the share flag
            // set and the caller's type.
            PicUtils.saveImage(WebViewActivity.this,_base64Str,true,type);

        }

        // H5分享方法
        @JavascriptInterface
        public void Share(String platformType,String content){
            Log.d("Share", "Share: 前端调用分享,platformType=" + platformType + " content=" + content);
            // Share is forwarded only when both the platform type and the content are non-empty;
            // otherwise the call does nothing.
            if (platformType != null && platformType.length() > 0 && content != null && content.length() > 0) {
                MainActivity.mainActivity.Share(platformType,content);
            }
        }

        @JavascriptInterface
        public void SaveImage(int type, String _base64Str) {
            PicUtils.saveImage(WebViewActivity.this, _base64Str, true, type);
        }


        // 下载
        @JavascriptInterface
        public void DownloadClicked(String _data){
            MainActivity.mainActivity.DownloadClicked(_data);
        }

        @JavascriptInterface
        public int GetNetworkType(){
            return NetworkUtils.GetNetWorkType(WebViewActivity.this);
        }

        @Override
        public void onPointerCaptureChanged(boolean hasCapture) {
        }
    }

    /**
     * 自定义的WebChrome
     * 视频全屏播放需要
     */
    private class WebChromeClient extends android.webkit.WebChromeClient {
        /**
         * Moves the full-screen video view into videoContainer, hides the WebView and toolbar, and
         * turns the screen to landscape.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Acts only while the container is hidden, so a second call during full screen changes
            // nothing.
            if (videoContainer.getVisibility() == View.GONE) {
                fullScreenPlaying = true;
                // 将webView隐藏，View加到videoContainer中
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                webView.setVisibility(View.GONE);
                myCallBack = callback;

                // 是否隐藏ToolBar
                if (toolBarView.getVisibility() == View.GONE) {
                    _titleNeedShow = false;
                } else if (toolBarView.getVisibility() == View.VISIBLE) {
                    _titleNeedShow = true;
                    // 隐藏ToolBar
                    SwitchVideoFullScreen(true);
                }
                // Records the orientation before the switch so onHideCustomView can request it
                // again.
                if (WebViewActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    _orientation = Configuration.ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    _orientation = Configuration.ORIENTATION_LANDSCAPE;
                }
                super.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView: pauses the video, notifies the callback, restores
            // orientation and toolbar, then brings back the WebView.
            if (videoContainer.getVisibility() == View.VISIBLE) {
                fullScreenPlaying = false;
                // 暂停video
                PauseVideo();

                if (null != myCallBack) {
                    myCallBack.onCustomViewHidden();
                }
                // 恢复全屏前的方向
                if (_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // 按全屏前的状态显示/隐藏ToolBar
                SwitchVideoFullScreen(!_titleNeedShow);

                // 将webView显示，View从videoContainer移除
                webView.setVisibility(View.VISIBLE);
                // The custom view is removed so the next onShowCustomView starts with an empty
                // container.
                videoContainer.removeAllViews();
                videoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }
        }

        // 对alert的处理
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    @SuppressWarnings("deprecation")
    protected void HideBottomUIMenu() {
        // API 12 to 18 can only hide the navigation bar; from API 19 the sticky immersive flag
        // also keeps the bars hidden after the user swipes them in.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void AdjustTvTextSize(TextView tv, int maxWidth, String text) {
        // Available width is the given width minus both paddings and a 10 px margin; 300 with 10
        // px padding on each side leaves 270.
        int avaiWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - 10;
        // With no positive width left the text size is left as it is.
        if (avaiWidth > 0) {
            // Measures on a copy of the paint and lowers the size 1 px at a time until the text
            // fits; the TextView changes only once at the end.
            TextPaint textPaintClone = new TextPaint(tv.getPaint());
            float trySize = textPaintClone.getTextSize();
            while (textPaintClone.measureText(text) > avaiWidth) {
                trySize -= 1;
                textPaintClone.setTextSize(trySize);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    private void fullScreen() {
        // Switches to whichever orientation is not the current one.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void SetToast(String str){
        // Short toast on this activity's context, used when a back press can't reload a history
        // page offline.
        Toast.makeText(this,str,Toast.LENGTH_SHORT).show();
    }
}
