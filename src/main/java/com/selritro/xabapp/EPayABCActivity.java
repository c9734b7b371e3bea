/*
 * Runs one payment through an external bank app for the token passed in the "TokenID" extra, then
 * reports the outcome when that app returns. onCreate reads the token, binds the listener and
 * either starts the bank app or reports E0001 at once. The bank app's reply comes in through
 * onNewIntent, and the next onResume parses it. Every path ends by handing a token, result code
 * and description to the listener.
 */
package com.selritro.xabapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.caller.BankABCCaller;

public class EPayABCActivity extends Activity
{
    public interface OnReslutListener
    {
        void onReslut(String tokenId, String reslut, String describe);
    }

    public final String TAG = "EPayABCActivity";

    private String tokenID = "";
    private OnReslutListener mOnReslutListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        tokenID = intent.getStringExtra("TokenID");
        // The method reference captures RTSPPlayer.mEPayReslutListener as it is now, so a later
        // reassignment is not seen, and a null field throws a NullPointerException here.
        mOnReslutListener = com.selritro.xabapp.uniplugin.RTSPPlayer.mEPayReslutListener::onReslut;
        // The first onResume follows onCreate directly, before the bank app has answered, so it
        // must be skipped.
        isFirstResume = true;
        if (BankABCCaller.isBankABCAvaiable(this))
        {
            //package:包名，class：类名，functionID固定传入pay，param_value为支付参数中的tokenID
            BankABCCaller.startBankABC(this, "com.selritro.xabapp", "com.selritro.xabapp.EPayABCActivity", "pay",
                                       tokenID);
        }
        else
        {
            onReslut(tokenID, "E0001", "未安装中国农业银行客户端，或已安装客户端版本不支持");
        }
    }

    private boolean isFirstResume = true;

    /** The bank app returns to this activity (singleTask) with its result in a new intent. */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume read the bank app's extras
        // instead of the launching intent.
        setIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.e(TAG, "onResume: ");
        if (isFirstResume)
        {
            isFirstResume = false;
        }
        else
        {
            Intent intent = getIntent();
            String param = intent.getStringExtra("from_bankabc_param");
            Log.e(TAG, "param: " + param);
            if (param != null && !param.isEmpty())
            {
                // Pairs are split on " & " with the spaces, so "TokenID=a & STT=b & Msg=c" gives
                // tokenID "a", result "b" and describe "c".
                String[] values = param.split(" & ");
                if (values != null)
                {
                    String reslut = "";
                    String describe = "";
                    for (String value : values)
                    {
                        // A limit of 2 keeps any '=' inside the value; a pair with no '=' stops
                        // parsing and reports E0003.
                        String[] temps = value.split("=", 2);
                        if (temps.length > 1)
                        {
                            Log.i(TAG, "onResume: " + temps[0] + ":" + temps[1]);

                            switch (temps[0])
                            {
                                case "TokenID":
                                    tokenID = temps[1];
                                    break;
                                case "STT":
                                    // STT also fills describe so a description exists when Msg is
                                    // absent; a Msg before STT is overwritten.
                                    reslut = temps[1];
                                    describe = temps[1];
                                    break;
                                case "Msg":
                                    describe = temps[1];
                                    break;
                            }
                        }
                        else
                        {
                            onReslut(tokenID, "E0003", "支付返回参数格式错[" + param + "]");
                            return;
                        }
                    }
                    onReslut(tokenID, reslut, describe);
                }
            }
            else
            {
                // Back from the bank app without its result, e.g. after cancelling.
                onReslut(tokenID, "E0003", "支付返回参数格式错[" + param + "]");
            }
            finish();
        }
    }

    /**
     * Every report also finishes the activity; with no listener the result is only logged.
     */
    private void onReslut(String tokenId, String reslut, String describe)
    {
        Log.i(TAG, "onReslut: " + tokenId + "," + reslut + "," + describe);
        if (mOnReslutListener != null)
        {
            mOnReslutListener.onReslut(tokenId, reslut, describe);
        }
        finish();
    }
}
