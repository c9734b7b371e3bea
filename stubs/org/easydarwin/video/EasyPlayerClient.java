// Stand-in for the EasyPlayer RTSP client (org.easydarwin.video.EasyPlayerClient): decodes nothing;
// start connects over TCP to the URL's host and port (554 when none) and reports through the
// ResultReceiver, see PlayerClientBase. The key is never licensed: every start is a trial.
package org.easydarwin.video;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.Surface;

public class EasyPlayerClient extends PlayerClientBase {

    public EasyPlayerClient(Context context, String key, Surface surface, ResultReceiver receiver) {
        super(receiver, 554);
    }

    public void start(String url, int type, int sendOption, int mediaType, String user, String pwd, String recordPath) {
        open(url);
    }
}
