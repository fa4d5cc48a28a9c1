/*
 * Shows a consent screen: agreeing stores true under Constants.PRIVACY_SAVE_KEY in shared
 * preferences of the same name and opens MainActivity, while quitting closes the task's activities
 * and ends the process. Both text links open pages through ACTION_VIEW. Before the layout is
 * inflated, setCustomDensity rescales the activity's display metrics so 360 dp spans the screen
 * height, and ShowAgeLimitTxt adds an age label near the bottom-right corner, sized from window
 * width and the density change.
 */
package com.elnotro.math;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrivacyActivity extends Activity implements View.OnClickListener{
    /**
     * Set on the first setCustomDensity call in the process; the two floats keep the density
     * values read before any rescale.
     */
    private static boolean inited = false;
    private static float sComponentDensity;
    private static float sComponentScaleDensity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must precede setContentView so the layout inflates with the changed density.
        setCustomDensity(this, 360);
        CommonUtil.HideBottomUIMenu(this);
        setContentView(R.layout.privacy_layout);

        TextView txt_use = findViewById(R.id.txt_use);
        txt_use.setOnClickListener(this);

        TextView txt_privacy = findViewById(R.id.txt_privacy);
        txt_privacy.setOnClickListener(this);

        Button btn_quit = findViewById(R.id.btn_quit);
        btn_quit.setOnClickListener(this);

        Button btn_agree = findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(this);

        ShowAgeLimitTxt();
    }

    /**
     * With back ignored, the screen closes only through agree or quit.
     */
    @Override
    public void onBackPressed() {
        // 忽略返回键
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_agree:
                SharedPreferences userInfo = getSharedPreferences(Constants.PRIVACY_SAVE_KEY, MODE_PRIVATE);
                // commit writes synchronously, so the flag is stored before MainActivity starts.
                userInfo.edit().putBoolean(Constants.PRIVACY_SAVE_KEY, true).commit();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.btn_quit:
                finishAffinity();
                System.exit(0);
                break;
            case R.id.txt_use:
                StartActionView("https://server.example/udc/app/agreement/");
                break;
            case R.id.txt_privacy:
                StartActionView("https://server.example/udc/app/privacy/");
                break;
        }
    }

    public void StartActionView(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public static void setCustomDensity(@NonNull Activity activity, final int defaultDP) {
        final DisplayMetrics m = activity.getResources().getDisplayMetrics();

        // Only the first call saves the original values and registers the listener; a font scale
        // change then reloads sComponentScaleDensity from the activity's current metrics.
        if (!inited) {
            inited = true;

            sComponentDensity = m.density;
            sComponentScaleDensity = m.scaledDensity;
            activity.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(@NonNull Configuration config) {
                    if (config != null && config.fontScale > 0) {
                        sComponentScaleDensity = activity.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }

        // 1080/360 gives 3.0 (dpi 480), and 1200/360 gives about 3.33 (dpi 533).
        final float targetDensity = m.heightPixels / (float) defaultDP;
        // Keeps the user's font-scale ratio: density 3.0 and scaledDensity 3.3 give 1.1, so a
        // target of 3.0 yields 3.3.
        final float targetScaledDensity = targetDensity * (sComponentScaleDensity / sComponentDensity);
        final int targetDensityDpi = (int)(160 * targetDensity);

        /**
         * 最后在这里将修改过后的值赋给系统参数
         * 只修改Activity的density值
         */
        if(targetDensity < 4.7f){
            m.density = targetDensity;
            m.scaledDensity = targetScaledDensity;
            m.densityDpi = targetDensityDpi;
        }
    }

    private void ShowAgeLimitTxt() {
        final FrameLayout parentLayout = this.findViewById(R.id.privacyLayout);
        final Point windowSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(windowSize);

        // Width against a 1920-pixel reference, clamped to 1 through 1.5: 2400 gives 1.25, 3840 is
        // capped at 1.5.
        float sizeWidthScale = windowSize.x/1920f;
        if(sizeWidthScale < 1)
            sizeWidthScale = 1;
        else if(sizeWidthScale > 1.5f) {
            sizeWidthScale = 1.5f;
        }

        DisplayMetrics m = getResources().getDisplayMetrics();
        // Multiplies by original over current density: 3.0 over 2.5 gives 1.2, so a width scale of
        // 1.25 yields 15 sp.
        float sizeFromDensityScale = sComponentDensity/m.density;
        sizeWidthScale *= sizeFromDensityScale;

        final TextView ageLimitTextView = new TextView(this);
        ageLimitTextView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ageLimitTextView.setText("建议年龄：6+");
        ageLimitTextView.setTextColor(Color.WHITE);
        ageLimitTextView.getPaint().setFakeBoldText(true);
        ageLimitTextView.setTextSize(COMPLEX_UNIT_SP, 12 * sizeWidthScale);
        // post runs on a later main-loop pass, after the addView at the end of this method, so the
        // label is attached when measured.
        ageLimitTextView.post(new Runnable() {
            @Override
            public void run() {
                int widthMeasureMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                //①先对TextView进行重新测量
                ageLimitTextView.measure(widthMeasureMode, heightMeasureMode);

                //②接着就可以得到TextView对应的measuredWidth和MeasuredHeight
                int mWidth = ageLimitTextView.getMeasuredWidth();
                int mHeight = ageLimitTextView.getMeasuredHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth,mHeight);
                // Places the label 40 pixels in from the right and bottom edges: a 1920-pixel
                // window and a 100-pixel label give a left margin of 1780.
                params.setMargins(windowSize.x-mWidth-40, windowSize.y-mHeight-40, 40, 40);
                ageLimitTextView.setLayoutParams(params);

                // Removing and re-adding makes the parent lay out the label again with the new
                // params.
                parentLayout.removeView(ageLimitTextView);
                parentLayout.addView(ageLimitTextView);
            }
        });

        parentLayout.addView(ageLimitTextView);
    }
}
