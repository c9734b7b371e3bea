// Stand-in for the EasyRTMPPlayer client (org.easydarwin.video.EasyRTMPPlayerClient): decodes
// nothing; start connects over TCP to the URL's host and port (1935 when none) and reports through
// the ResultReceiver, see PlayerClientBase. The key is never licensed: every start is a trial.
package org.easydarwin.video;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.Surface;

public class EasyRTMPPlayerClient extends PlayerClientBase {

    public EasyRTMPPlayerClient(Context context, String key, Surface surface, ResultReceiver receiver) {
        super(receiver, 1935);
    }

    public void start(String url, int type, int mediaType, String user, String pwd, String recordPath) {
        open(url);
    }
}
