// Stand-in for the lib_screen DLNA casting library (not served by any registry): its start-up hook.
// The real one prepares the cling UPnP stack; this one keeps the application context, which the
// in-process stand-in network does not need for anything else.
package com.yanbo.lib_screen;

import android.content.Context;

public class VApplication {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
