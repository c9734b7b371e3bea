/*
 * Hands a payment token to the Agricultural Bank of China app and turns the reply into a (token,
 * status, message) report for the listener held in RTSPPlayer.mEPayReslutListener. onCreate
 * launches the bank app, naming this activity as the one to return to. The bank app comes back
 * through onNewIntent, and the following onResume parses its " & "-separated key=value string.
 * isFirstResume makes that onResume skip the call that follows onCreate, and every report closes
 * the activity.
 */
package com.selritro.xabapp.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.caller.BankABCCaller;

public class EPayABCActivity extends Activity {

    public final String TAG = "EPayABCActivity";

    private OnReslutListener mOnReslutListener;

    /**
     * Taken from the "TokenID" extra, and replaced by the bank's TokenID value when its reply
     * carries one.
     */
    private String tokenID = "";
    private boolean isFirstResume = true;

    /**
     * Every outcome ends here, and each one closes the activity.
     */
    private void onReslut(String tokenID, String code, String msg){

        Log.i(TAG, "onReslut: " + tokenID +"," + code + ","+ msg);

        if (mOnReslutListener != null) {
            mOnReslutListener.onReslut(tokenID, code, msg);
        }

        finish();
    }

    public interface OnReslutListener {
        public void onReslut(String tokenID, String code, String msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tokenID = getIntent().getStringExtra("TokenID");
        String scheme = "pay";
        String packageName = "com.selritro.xabapp";
        String callerName = "com.selritro.xabapp.uniplugin.EPayABCActivity";

        // Read once at creation, so the static field must be set before this activity starts.
        mOnReslutListener = RTSPPlayer.mEPayReslutListener;
        isFirstResume = true;

        // If the bank app is absent or too old, E0001 is reported at once and the activity closes.
        if (BankABCCaller.isBankABCAvaiable(this)) {
            BankABCCaller.startBankABC(this, packageName, callerName, scheme, tokenID);
        } else {
            onReslut(tokenID, "E0001", "未安装中国农业银行客户端，或已安装客户端版本不支持");
        }
    }

    /** The bank app returns to this activity (singleTask) with its result in a new intent. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");

        // The first resume comes straight after onCreate, before the bank app returns, so nothing
        // is parsed then.
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }

        String param = getIntent().getStringExtra("from_bankabc_param");
        Log.e(TAG, "param: " + param);

        if (param == null || param.isEmpty()) {
            // Back from the bank app without its result, e.g. after cancelling.
            onReslut(tokenID, "E0003", "支付返回参数格式错[" + param +"]");
            return;
        }

        // The separator includes the spaces, so "TokenID=t1 & STT=s1 & Msg=m1" gives token t1,
        // code s1 and message m1.
        String [] results = param.split(" & ");
        if (results == null) {
            finish();
            return;
        }

        String code = "";
        String msg = "";
        for (String s : results) {
            // The limit of 2 keeps a value that contains '=' whole; any piece without '=' aborts
            // the parse with E0003.
            String[] kv = s.split("=", 2);
            if (kv == null || kv.length < 2) {
                onReslut(tokenID, "E0003", "支付返回参数格式错[" + param +"]");
                return;
            }

            Log.i(TAG, "onResume: " + kv[0]+":"+kv[1]);
            // Unknown keys are ignored, and a missing STT or Msg is reported as an empty string.
            switch (kv[0]){
                case "TokenID":
                    tokenID = kv[1];
                    break;
                case "Msg":
                    msg = kv[1];
                    break;
                case "STT":
                    code = kv[1];
                    break;
            }
        }

        onReslut(tokenID, code, msg);
        finish();
    }
}
