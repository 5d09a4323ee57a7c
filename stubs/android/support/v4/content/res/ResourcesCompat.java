// Stand-in for the support library's ResourcesCompat (served only as an AAR, which Maven puts on no
// class path): getDrawableForDensity, handed on to the framework.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {
    public static Drawable getDrawableForDensity(Resources res, int id, int density, Resources.Theme theme) {
        // This always makes the theme-taking framework call, while the support library chooses the
        // call by API level.
        return res.getDrawableForDensity(id, density, theme);
    }
}
