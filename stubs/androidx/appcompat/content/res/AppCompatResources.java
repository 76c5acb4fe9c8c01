// Stand-in for androidx appcompat (androidx.appcompat.content.res.AppCompatResources), as Glide
// calls it: the context's own drawable.
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {

    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
