/*
 * Process-wide event bus: any thread posts objects into one serialized relay, and subscribers pick
 * events out by class and handle them on the Android main thread. Nothing is replayed, so a
 * subscriber sees only events posted after it subscribes. Callers can file the returned
 * disposables under an owner object and dispose them together later.
 */
package com.drarivik.toolkit.files_list.rxbus;

import android.util.Log;

import com.jakewharton.rxrelay2.Relay;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * RxBus
 */

public class RxBus {
    /**
     * Serialized, so post may be called from several threads at once without breaking the stream's
     * ordering rules.
     */
    private final Relay<Object> bus;
    private HashMap<Object, CompositeDisposable> subscriptions;

    private static class SingletonHolder {
        private final static RxBus INSTANCE = new RxBus();
    }

    private RxBus() {
        bus = PublishRelay.create().toSerialized();
    }

    public static RxBus getDefault() {
        return SingletonHolder.INSTANCE;
    }

    public void post(Object o) {
        bus.accept(o);
    }

    /**
     * ofType both filters and casts, so a subscriber to a superclass also receives subclass
     * events.
     */
    public <T> Observable<T> toObservable(Class<T> cls) {
        return bus.ofType(cls);
    }

    /**
     * Errors reaching this default handler are logged; the failing subscription then terminates.
     */
    public <T> Disposable subscribe(Class<T> cls, Consumer<T> consumer) {
        return subscribe(cls, consumer, new Consumer() {
            @Override
            public void accept(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable e) {
                Log.e("RxBus", "Subscriber failed while handling an event", e);
            }
        });
    }

    public <T> Disposable subscribe(Class<T> cls, Consumer<T> consumer, Consumer<Throwable> errorConsumer) {
        return toObservable(cls)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, errorConsumer);
    }

    public void addSubscription(Object o, Disposable subscription) {
        if (subscriptions == null) {
            subscriptions = new HashMap<>();
        }
        // Keyed by class name, not by instance, so all objects of one class share one group of
        // subscriptions.
        String key = o.getClass().getName();
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).add(subscription);
        } else {
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(subscription);
            subscriptions.put(key, compositeDisposable);
        }
    }

    public void removeSubscriptions(Object o) {
        if (subscriptions == null) {
            return;
        }
        // Disposing the group stops the subscriptions of every object whose class has this name.
        // Removing the key lets a later add start a fresh group.
        String key = o.getClass().getName();
        if (subscriptions.containsKey(key)) {
            if (subscriptions.get(key) != null) {
                subscriptions.get(key).dispose();
            }

            subscriptions.remove(key);
        }
    }
}
