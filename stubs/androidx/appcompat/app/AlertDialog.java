// Stand-in for androidx.appcompat:appcompat (AlertDialog): an android.app.AlertDialog, made by its
// Builder from the view and custom title set on it.
package androidx.appcompat.app;

import android.content.Context;
import android.view.View;

/**
 * Unlike appcompat, whose AlertDialog extends AppCompatDialog, this stub extends the platform
 * android.app.AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertController.AlertParams P;

        public Builder(Context context) {
            P = new AlertController.AlertParams(context);
        }

        public Builder setCustomTitle(View customTitleView) {
            P.mCustomTitleView = customTitleView;
            return this;
        }

        public Builder setView(View view) {
            P.mView = view;
            P.mViewLayoutResId = 0;
            P.mViewSpacingSpecified = false;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(P.mContext);
            P.apply(dialog);
            return dialog;
        }
    }
}
