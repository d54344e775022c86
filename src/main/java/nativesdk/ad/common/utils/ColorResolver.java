package nativesdk.ad.common.utils;

import android.content.Context;

/**
 * Looks up the app's colours by resource name, so the sdk's views need no R class of their own.
 */
public class ColorResolver {

    /**
     * The colour named so in the app's resources; a name that is not there throws
     * Resources.NotFoundException.
     */
    public static int resolve(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return context.getResources().getColor(id);
    }
}
