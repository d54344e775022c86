package nativesdk.ad.common.modules.activityad.loader;

/**
 * Loads the offers of an app wall page.
 */
public interface BaseLoaderInterface {
    void start();
}
