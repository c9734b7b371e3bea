// Stand-in for the ABC bank's payment caller SDK. The bank app is a billing service that is not
// here: it is available only when its package is installed, and nothing here reports a payment.
package com.example.caller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BankABCCaller {
    public static final String BANK_PACKAGE = "com.android.bankabc";

    public static boolean isBankABCAvaiable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BANK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the bank app, which returns to callerPackage/callerClass with from_bankabc_param. */
    public static void startBankABC(Context context, String callerPackage, String callerClass, String function, String token) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(BANK_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(BANK_PACKAGE);
        }
        intent.putExtra("package", callerPackage);
        intent.putExtra("class", callerClass);
        intent.putExtra("functionID", function);
        intent.putExtra("param_value", token);
        context.startActivity(intent);
    }
}
