// Stand-in for androidx.vectordrawable:vectordrawable-animated (Animatable2Compat), which Glide's
// GifDrawable implements.
package androidx.vectordrawable.graphics.drawable;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public interface Animatable2Compat extends Animatable {
    void registerAnimationCallback(AnimationCallback callback);

    boolean unregisterAnimationCallback(AnimationCallback callback);

    void clearAnimationCallbacks();

    /**
     * Only onAnimationEnd here; the library's callback also has onAnimationStart.
     */
    abstract class AnimationCallback {
        public void onAnimationEnd(Drawable drawable) {
        }
    }
}
