// Stand-in for the support library's ResourcesCompat, under the short names that the app's code
// calls: a(...) is getDrawableForDensity, handed on to the framework.
package android.support.v4.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class b {
    public static Drawable a(Resources res, int id, int density, Resources.Theme theme) {
        return res.getDrawableForDensity(id, density, theme);
    }
}
