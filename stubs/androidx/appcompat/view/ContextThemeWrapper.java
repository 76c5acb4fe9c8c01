// Stand-in for androidx appcompat (androidx.appcompat.view.ContextThemeWrapper), as Glide calls it:
// a context that resolves with the given theme.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
