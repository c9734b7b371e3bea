// Stand-in for appcompat's android.support.v7.app.AlertDialog (appcompat is not served): the
// Builder hands every call on to android.app.AlertDialog.Builder. Only the calls the player
// views make: new Builder(context).setMessage(..).setTitle(..).setPositiveButton(int, ..).show().
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        /**
         * Returns the platform android.app.AlertDialog, whereas appcompat's Builder.show returns
         * its own android.support.v7.app.AlertDialog.
         */
        public android.app.AlertDialog show() {
            return mBuilder.show();
        }
    }
}
