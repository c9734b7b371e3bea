/*
 * Checks the ePayABC payment flow through both payment activities. An empty or absent token gives
 * E0002, and a missing bank app gives E0001 while the activity is still started. The bank app's
 * reply, text of the form "TokenID=.. & STT=.. & Msg=..", reaches the page as a uni ePayABC JSON
 * reply, or as E0003 when it can't be parsed.
 */
package com.selritro.xabapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.example.caller.BankABCCaller;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EPayTest extends PluginTestBase {
    private void installBankApp() {
        PackageInfo bank = new PackageInfo();
        bank.packageName = BankABCCaller.BANK_PACKAGE;
        // Robolectric's package manager now reports the bank package as installed.
        shadowOf(host.app.getPackageManager()).installPackage(bank);
    }

    /** The bank app pays, then returns to the activity that started it with its result. */
    private Activity payAndReturn(Class<? extends Activity> activityClass, String returned) {
        // Starts the activity directly with a token rather than through ePayABC. Its first started
        // intent must go to the bank package, with the token in "param_value" and the activity's
        // own class name in "class".
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass,
                new Intent(host.app, activityClass).putExtra("TokenID", "T-1")).setup();
        // Taking the intent here removes it from the queue, so the host's launchStarted won't see
        // it.
        Intent bankApp = shadowOf(host.app).getNextStartedActivity();
        assertEquals(BankABCCaller.BANK_PACKAGE, bankApp.getPackage());
        assertEquals("T-1", bankApp.getStringExtra("param_value"));
        assertEquals(activityClass.getName(), bankApp.getStringExtra("class"));
        // The return arrives as a new intent while the activity is paused, as when the bank app
        // brings it back; resume then lets it handle the result.
        controller.pause().newIntent(new Intent(host.app, activityClass).putExtra("from_bankabc_param", returned)).resume();
        return controller.get();
    }

    @Test
    public void ePayABCAnswersE0002ForNoTokenAndE0001WithoutTheBankApp() {
        // An empty token and an absent token both give E0002, and the reply's TokenID is "" in
        // both cases.
        assertPrinted(run("uni ePayABC {\"TokenID\":\"\"}", "uni ePayABC {}"),
                "uni ePayABC -> {\"Msg\":\"Token ID为空\",\"STT\":\"E0002\",\"TokenID\":\"\"}",
                "uni ePayABC -> {\"Msg\":\"Token ID为空\",\"STT\":\"E0002\",\"TokenID\":\"\"}");
        // Without the bank app the page gets E0001, yet the uni payment activity is still started,
        // as the "started" line shows.
        assertPrinted(run("uni ePayABC {\"TokenID\":\"T-9\"}"),
                "uni ePayABC -> {\"Msg\":\"未安装中国农业银行客户端，或已安装客户端版本不支持\",\"STT\":\"E0001\",\"TokenID\":\"T-9\"}",
                "started com.selritro.xabapp.uniplugin.EPayABCActivity");
    }

    @Test
    public void theBankAppsReturnReachesThePageThroughEachActivity() {
        // This first call gives the uni module a callback: from then on both activities' results
        // print as uni ePayABC lines, even the plus one.
        run("uni ePayABC {\"TokenID\":\"\"}");
        installBankApp();
        // Only lines printed after this point are checked.
        int from = host.out.size();
        Activity uniActivity = payAndReturn(com.selritro.xabapp.uniplugin.EPayABCActivity.class, "TokenID=T-1 & STT=0000 & Msg=paid");
        Activity plusActivity = payAndReturn(EPayABCActivity.class, "TokenID=T-1 & STT=0000 & Msg=paid");
        assertTrue(uniActivity.isFinishing());
        assertTrue(plusActivity.isFinishing());
        assertPrinted(host.out.subList(from, host.out.size()),
                "uni ePayABC -> {\"Msg\":\"paid\",\"STT\":\"0000\",\"TokenID\":\"T-1\"}",
                "uni ePayABC -> {\"Msg\":\"paid\",\"STT\":\"0000\",\"TokenID\":\"T-1\"}");
    }

    @Test
    public void aMalformedOrMissingReturnIsOneE0003AndAnEmptyValueIsKept() {
        run("uni ePayABC {\"TokenID\":\"\"}");
        installBankApp();
        for (Class<? extends Activity> activity : Arrays.asList(com.selritro.xabapp.uniplugin.EPayABCActivity.class, EPayABCActivity.class)) {
            int from = host.out.size();
            // "STT" without "=" is malformed and gives E0003 with the raw text in brackets; "Msg="
            // keeps an empty message; a null return gives E0003 with "[null]".
            payAndReturn(activity, "TokenID=T-1 & STT");
            payAndReturn(activity, "TokenID=T-1 & STT=0000 & Msg=");
            payAndReturn(activity, null); // back from the bank app with no result, e.g. cancelled
            assertPrinted(host.out.subList(from, host.out.size()),
                    "uni ePayABC -> {\"Msg\":\"支付返回参数格式错[TokenID=T-1 & STT]\",\"STT\":\"E0003\",\"TokenID\":\"T-1\"}",
                    "uni ePayABC -> {\"Msg\":\"\",\"STT\":\"0000\",\"TokenID\":\"T-1\"}",
                    "uni ePayABC -> {\"Msg\":\"支付返回参数格式错[null]\",\"STT\":\"E0003\",\"TokenID\":\"T-1\"}");
        }
    }
}
