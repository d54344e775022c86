// Stand-in for the hidden android.webkit.WebBackForwardListClient of Android 4.1-4.3, where the platform's own class is loaded instead.
package android.webkit;

public abstract class WebBackForwardListClient {

    public abstract void onNewHistoryItem(WebHistoryItem item);

    public abstract void onIndexChanged(WebHistoryItem item, int index);
}
