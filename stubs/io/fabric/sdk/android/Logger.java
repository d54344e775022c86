// Stand-in for Fabric's io.fabric.sdk.android.Logger (crash reporting, served by no registry): the logging interface its default logger b implements.
package io.fabric.sdk.android;

public interface Logger {
    boolean a(String tag, int level);

    void a(String tag, String msg, Throwable throwable);

    void d(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable);

    void a(String tag, String msg);

    void b(String tag, String msg);

    void c(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);

    void a(int priority, String tag, String msg);
}
