/*
 * Handles WeChat SDK callbacks for the app. On creation it registers with the SDK and hands the
 * launching intent to it, which calls back onReq or onResp on this activity. Requests close the
 * activity at once. A login (SendAuth) response is mapped to a result code and message, then
 * passed with the authorization code to MainActivity's static callback before the activity
 * finishes.
 */
package com.elnotro.math.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnotro.math.CommonUtil;
import com.elnotro.math.Constants;
import com.elnotro.math.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private String code;
    String objName;
    String func;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The final true asks the SDK to check the app's signature; the api must exist before the
        // intent is handled on the next line.
        api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, true);
        // Passing this activity as the handler is what routes the SDK's reply into onReq or onResp
        // below.
        api.handleIntent(getIntent(), this);


        Intent intent = getIntent();
        objName = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString());
        // func is read only when a non-empty object name came with the intent; otherwise both may
        // stay null.
        if (objName != null && objName.length() > 0) {

            func = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString());

        }


    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String result = null;
        String result_code = null;
        switch (resp.getType()) {
            // Only the login response calls back; other types only reach the final finish().
            case ConstantsAPI.COMMAND_SENDAUTH:
                // The cast holds because the outer case already matched the login command type.
                code = ((SendAuth.Resp) resp).code;
                Intent resultIntent = new Intent();
                switch (resp.errCode) {
                    // A cancel reports "2" and sets no activity result, unlike the denied and
                    // other-error paths, which both report "0" with the login request code.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = "发送取消";
                        result_code = "2";            //--取消
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = "发送被拒绝";
                        result_code = "0";
                        resultIntent.putExtra("logintype", "WeChat");          //--fail
                        resultIntent.putExtra("iscancel", 1);              //--取消
                        setResult(CommonUtil.Login_RequestCode, resultIntent);
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        result = "发送成功";
                        result_code = "1";            //--success
                        finish();
                        break;
                    default:
                        result = "发送返回";                            //--exception
                        resultIntent.putExtra("logintype", "WeChat");
                        resultIntent.putExtra("iscancel", 1);
                        setResult(CommonUtil.Login_RequestCode, resultIntent);

                        result_code = "0";
                        finish();
                        break;
                }

                // The call runs for every error code, since the finish() calls above only end the
                // activity after this method returns. For example, ERR_OK arrives here with
                // result_code "1".
                MainActivity.WinxinLoginCallback(result_code, result, code);
                break;
        }
        // This runs for every response type, including ones the switch does not match.
        finish();
    }

}
