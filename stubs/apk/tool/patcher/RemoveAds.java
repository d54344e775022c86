// Stand-in for apk.tool.patcher.RemoveAds (served by no registry): the call that stands where an ad load was; it loads nothing.
package apk.tool.patcher;

public final class RemoveAds {

    private RemoveAds() {
    }

    public static void Zero() {
        // no ad is loaded, so no listener is ever called from here
    }
}
