/*
 * Fetches the advertising ID and limit-ad-tracking flag on a background thread by binding to the
 * Google Play services identifier service and calling it through raw Binder transactions. prefetch
 * starts a worker thread. On that worker, fetchInfo binds, blocks on AdServiceConnection until the
 * binder arrives, queries it through AdServiceProxy and then unbinds. deliverResult posts the
 * result to the Handler of the thread that called prefetch, where it sets the static initialized
 * and adInfo fields and drains any pending listeners once. Any failure on the worker is swallowed,
 * so no result is posted and initialized stays false.
 */
package com.drarivik.browser.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.browser.utils.ListenerList;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdClient {
	
	public static String TAG = AdvertisingIdClient.class.getSimpleName();
	
	/**
	 * Listeners waiting for the first result; read and cleared only inside the runnable posted by
	 * deliverResult.
	 */
	private static ListenerList<Listener> pendingListeners;
    /**
     * Together with adInfo, written only in the posted runnable, so these change on the prefetch
     * caller's thread, never on the worker.
     */
    private static boolean initialized;
    private static AdInfo adInfo;

    public static void prefetch(final Context context) {
        // Bound to the calling thread's Looper, which results are posted back to; a thread without
        // a Looper makes this constructor throw.
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception, including the main-thread check and a missing Play Store, ends
                // here with nothing delivered.
                try {
                    final AdInfo info = fetchInfo(context);
                    deliverResult(info, handler);
                } catch (Throwable t) {
                }
            }
        }, "AdIDInit");
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
    }

    private static void deliverResult(final AdInfo info, final Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                adInfo = info;

                // pendingListeners is set to null in the finally block, so queued listeners are
                // notified at most once, and each receives null as its argument.
                if (pendingListeners != null) {
                    pendingListeners.beginIteration();
                    try {
                        Iterator<Listener> iterator = pendingListeners.iterator();
                        while (iterator.hasNext()) {
                            Listener listener = iterator.next();
                            if (listener != null)
                                listener.onComplete(null);
                        }
                    } finally {
                        pendingListeners.endIteration();
                        pendingListeners = null;
                    }
                }
            }
        });
    }

    private static AdInfo fetchInfo(final Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread, so blocking there in takeBinder
        // would wait forever; this check refuses that case up front.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot be called from the main thread");

        try {
            // getPackageInfo throws NameNotFoundException when the Play Store package is not
            // installed, which aborts the fetch before any bind.
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdServiceConnection connection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        // Setting the package makes the intent explicit, so only Play services can answer it.
        intent.setPackage("com.google.android.gms");
        try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // takeBinder blocks this worker until onServiceConnected queues the binder.
                    AdServiceProxy proxy = new AdServiceProxy(connection.takeBinder());
                    return new AdInfo(proxy.getAdvertisingId(), proxy.isAdTrackingLimited(true));
                } catch (Exception exception) {
                    throw exception;
                } finally {
                	// Runs whether the two calls return or throw, so a successful bind is always
                	// released.
                	context.unbindService(connection);
                }
            }
            // Reached only when bindService returns false.
            throw new IOException("Google Play connection failed");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Hands the binder from the callback thread to the blocked worker through a one-slot queue;
     * takeBinder may be called only once per connection.
     */
    private static final class AdServiceConnection implements ServiceConnection {
        boolean connected = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks while the slot is full; an interrupt here drops the binder silently,
                // leaving takeBinder waiting.
                binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            // A second call throws IllegalStateException instead of waiting on a queue that will
            // not be refilled.
            if (connected) {
                throw new IllegalStateException();
            }
            connected = true;
            return binderQueue.take();
        }
    }

    /**
     * Calls the identifier service with hand-built Parcels: each call writes the interface token,
     * transacts with a fixed code, rethrows any remote exception through readException, reads the
     * reply, and recycles both Parcels in finally.
     */
    private static final class AdServiceProxy implements IInterface {
        private IBinder binder;

        public AdServiceProxy(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * defaultLimited is sent as 1 or 0, and any nonzero reply int is read as true.
         */
        public boolean isAdTrackingLimited(boolean defaultLimited) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(defaultLimited ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    public interface Listener {
        public void onComplete(AdvertisingIdClient client);
    }

    /**
     * Immutable holder for one fetch result, kept in adInfo.
     */
    private final static class AdInfo {
        private final String adId;
        private final boolean limitAdTracking;

        AdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }
    }
}
