/*
 * Installs a callback on the main-thread message handler of the current ActivityThread so that
 * some exceptions raised while it handles messages are swallowed instead of crashing the process.
 * install() uses reflection to reach ActivityThread.mH and sets Handler.mCallback to a
 * HandlerCallback that wraps that handler. Handler.dispatchMessage consults mCallback first and
 * skips its own handleMessage when the callback returns true. HandlerCallback therefore calls the
 * original handler itself and returns true. The static block resolves the message codes from
 * ActivityThread$H's constants when the class initialises, falling back to built-in defaults.
 */
package com.cmcm.hack;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.bumptech.glide.util.Util;
import com.drarivik.logging.DebugLog;

import java.lang.reflect.Field;
import java.util.NoSuchElementException;

public class ActivityThreadHook {

    public static void install() {
        try {
            // the Hack helpers throw HackException unchecked; this keeps its catch clause legal
            if (false) {
                throw (Hack.ReflectionErrors.HackException) null;
            }
            // Any lookup or access failure in these steps lands in one of the catch clauses below
            // and is printed, so install() does not throw and the handler simply stays unhooked.
            Hack.ClassReflector<Object> ActivityThread = Hack.forName("android.app.ActivityThread");
            Hack.MethodInvoker getActivityThread = ActivityThread.getMethod("currentActivityThread");
            Object activityThread = getActivityThread.invoke(null);
            // hook old callback
            Hack.FieldAccessor<Object, Object> mH = ActivityThread.getField("mH");

            Hack.ClassReflector<Handler> HCls = Hack.forName("android.app.ActivityThread$H");
            // castTo checks that mH's declared type can be assigned to ActivityThread$H before the
            // handler is read from the current ActivityThread instance.
            Handler original = (Handler)mH.castTo(HCls.getTargetClass()).get(activityThread);

            Field mCallback = Handler.class.getDeclaredField("mCallback");
            mCallback.setAccessible(true);
            // From now on every message goes through HandlerCallback first, and the original
            // handler's handleMessage runs only through the explicit calls made inside that
            // callback.
            mCallback.set(original, new HandlerCallback(original));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Hack.ReflectionErrors.HackException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Every normal exit returns true, so dispatchMessage never runs the original handler a second
     * time after this callback has already passed the message on.
     */
    private static class HandlerCallback implements Handler.Callback {

        Handler original;

        HandlerCallback(Handler original) {
            this.original = original;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // check crash
                if (msg.what == scheduleCrash) {
                    // A crash request whose obj is null or not a String is neither passed on nor
                    // logged; it falls through to the final return true and is dropped.
                    if (msg.obj != null && msg.obj instanceof String) {
                        String crashMessage = (String)msg.obj;
                        // Only this crash text reaches the original handler, and anything it
                        // throws is swallowed; any other crash message is logged when debug
                        // logging is on and then dropped.
                        if (crashMessage.contains("Bad notification posted from package")) {
                            try {
                                original.handleMessage(msg);
                            } catch (Throwable e) {
                                return true;
                            }
                        } else {
                            if (DebugLog.debugEnabled){
                                DebugLog.log("CmsHack", crashMessage);
                            }
                            return true;
                        }
                    }
                } else {
                    try {
                        // Every message other than a crash request is handled normally; only the
                        // exception types and message texts matched below are swallowed, and
                        // everything else is rethrown to the looper.
                        original.handleMessage(msg);
                    } catch (IllegalStateException e) {
                        String message = e.getMessage();
                        // The message text is checked for null first, so an IllegalStateException
                        // without a message is always rethrown.
                        if (message != null && message.contains("Transaction failed on small parcel")) {
                            e.printStackTrace();
                            return true;
                        } else {
                            throw e;
                        }
                    } catch (IllegalArgumentException e) {
                        String message = e.getMessage();
                        if (message != null && message.contains("reportSizeConfigurations")) {
                            e.printStackTrace();
                            return true;
                        } else if (message != null && message.contains("not attached to window manager")) {
                            e.printStackTrace();
                            return true;
                        } else {
                            throw e;
                        }
                    } catch (NoSuchElementException ex) {
                        StackTraceElement[] stackTrace = ex.getStackTrace();
                        boolean isLeakCanary = false;
                        for (StackTraceElement element : stackTrace) {
                            // isLeakCanary becomes true when any stack frame's class name equals
                            // the name of Glide's Util.
                            String name = Util.class.getName();
                            if (element.getClassName().equals(name)) {
                                isLeakCanary = true;
                                break;
                            }
                        }
                        // With no Glide Util frame anywhere in the stack, the
                        // NoSuchElementException propagates as it would without the hook.
                        if (!isLeakCanary) {
                            throw ex;
                        } else {
                            return true;
                        }
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            } catch (NoSuchMethodError e) {
            }
            // A NoSuchMethodError raised in any branch above is swallowed and also ends here.
            return true;
        }
    }

    /**
     * Reads a static int constant by name from the given class by reflection; returns -1 when the
     * class is null or the field is missing or unreadable, and the static block treats -1 as "use
     * the default".
     */
    private static int getMessageCode(Class<?> H, String name) {
        int code = -1;
        if (H != null) {
            try {
                Field declaredField = H.getDeclaredField(name);
                declaredField.setAccessible(true);
                code = declaredField.getInt(null);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Message codes resolved when the class initialises; in this file HandlerCallback compares
     * only against scheduleCrash.
     */
    public static final int receiver;
    public static final int createService;
    public static final int gcWhenIdle;
    public static final int launchActivity;
    public static final int destroyActivity;
    public static final int scheduleCrash;
    public static final int enterAnimationComplete;
    public static final int stopActivityShow;
    public static final int stopActivityHide;

    static {
        // read the message codes from ActivityThread$H, falling back to defaults
        Class<?> hClass = null;
        // If ActivityThread$H cannot be loaded, hClass stays null, getMessageCode returns -1 for
        // every name, and every code takes its default.
        try {
            hClass = Class.forName("android.app.ActivityThread$H");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        int code = getMessageCode(hClass, "STOP_ACTIVITY_SHOW");
        // A negative code means the lookup failed: for example, if STOP_ACTIVITY_SHOW is absent,
        // getMessageCode gives -1 and stopActivityShow becomes 103.
        stopActivityShow = code >= 0 ? code : 103;
        code = getMessageCode(hClass, "STOP_ACTIVITY_HIDE");
        stopActivityHide = code >= 0 ? code : 104;
        code = getMessageCode(hClass, "RECEIVER");
        receiver = code >= 0 ? code : 113;
        code = getMessageCode(hClass, "CREATE_SERVICE");
        createService = code >= 0 ? code : 114;
        code = getMessageCode(hClass, "GC_WHEN_IDLE");
        gcWhenIdle = code >= 0 ? code : 120;
        code = getMessageCode(hClass, "LAUNCH_ACTIVITY");
        launchActivity = code >= 0 ? code : 100;
        code = getMessageCode(hClass, "DESTROY_ACTIVITY");
        destroyActivity = code >= 0 ? code : 109;
        code = getMessageCode(hClass, "SCHEDULE_CRASH");
        scheduleCrash = code >= 0 ? code : 134;
        code = getMessageCode(hClass, "ENTER_ANIMATION_COMPLETE");
        enterAnimationComplete = code >= 0 ? code : 149;
    }
}
