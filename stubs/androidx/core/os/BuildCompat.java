// Stand-in for androidx.core:core (BuildCompat), as Glide calls it.
package androidx.core.os;

import android.os.Build;

public final class BuildCompat {
    private BuildCompat() {
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
