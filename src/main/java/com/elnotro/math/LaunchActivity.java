/*
 * Decides where the app goes at startup. On a fresh launch it reads the stored privacy-consent
 * flag and opens either the privacy screen or the main activity, then registers itself in
 * MainActivity.LaunchAct. If MainActivity reports that Unity has already been entered, it just
 * closes.
 */
package com.elnotro.math;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 启动时检查用户是否同意隐私权政策
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!MainActivity.EnterUnityDone){
            // Both the preferences file name and the boolean key are the same constant; a missing
            // value counts as not agreed.
            SharedPreferences readInfo = getSharedPreferences(Constants.PRIVACY_SAVE_KEY,MODE_PRIVATE);
            boolean agreedPrivacy = readInfo.getBoolean(Constants.PRIVACY_SAVE_KEY,false);
            if(!agreedPrivacy){
                //未同意使用协议
                Intent intent = new Intent(this,PrivacyActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            }
            // This activity is not finished on this path, and its reference is kept on
            // MainActivity.
            MainActivity.LaunchAct = this;
        }else{
            //游戏已经进入游戏了，那不需要后续步骤了，直接关闭
            finish();
        }
    }
}
