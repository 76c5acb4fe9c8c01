// Stand-in for androidx.core:core (ViewCompat): calls the View methods of the host SDK.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
