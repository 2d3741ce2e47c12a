// Stand-in for the toast library's UniversalToast: a plain Toast with a chosen gravity.
package xyz.bboylin.universialtoast;

import android.content.Context;
import android.widget.Toast;

public class UniversalToast {

    private final Toast mToast;

    private UniversalToast(Toast toast) {
        mToast = toast;
    }

    public static UniversalToast makeText(Context context, String text, int duration) {
        return new UniversalToast(Toast.makeText(context, text, duration));
    }

    public UniversalToast setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public void show() {
        mToast.show();
    }
}
