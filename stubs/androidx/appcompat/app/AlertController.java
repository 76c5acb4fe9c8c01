// Stand-in for androidx.appcompat:appcompat (AlertController): only its AlertParams, the values an
// AlertDialog.Builder collects and puts on the dialog it creates.
package androidx.appcompat.app;

import android.content.Context;
import android.view.View;

public class AlertController {

    public static class AlertParams {
        public final Context mContext;
        public View mCustomTitleView;
        public View mView;
        public int mViewLayoutResId;
        public boolean mViewSpacingSpecified;

        public AlertParams(Context context) {
            mContext = context;
        }

        public void apply(android.app.AlertDialog dialog) {
            if (mCustomTitleView != null) dialog.setCustomTitle(mCustomTitleView);
            if (mView != null) dialog.setView(mView);
        }
    }
}
