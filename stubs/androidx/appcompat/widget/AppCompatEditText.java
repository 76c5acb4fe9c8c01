// Stand-in for androidx.appcompat:appcompat (AppCompatEditText): an EditText.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Unlike appcompat's AppCompatEditText, this stub adds no background tint handling.
 */
public class AppCompatEditText extends EditText {

    public AppCompatEditText(Context context) {
        super(context);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
