/*
 * Checks that an explicit intent naming <package>.wxapi.WXEntryActivity resolves to an exported
 * activity, and that this activity is already finishing right after setup.
 */
package com.selritro.xabapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.selritro.xabapp.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WXEntryTest extends PluginTestBase {
    @Test
    public void weChatReturnsToWXEntryActivityByName() {
        Intent fromWeChat = new Intent().setClassName(host.app.getPackageName(), host.app.getPackageName() + ".wxapi.WXEntryActivity");
        ResolveInfo target = host.app.getPackageManager().resolveActivity(fromWeChat, 0);
        assertNotNull(target);
        // The activity must be exported because the intent that reaches it comes from another app.
        assertTrue(target.activityInfo.exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get().isFinishing());
    }
}
