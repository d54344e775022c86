/*
 * Routes notifications from subjects to the observers registered against them through one
 * process-wide instance. notifyObservers walks a subject's observer list, either calling each
 * observer on the caller's thread or packing observer and message into a main-looper Handler
 * message that handleMessage unpacks later.
 */
package com.drarivik.browser.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class ObserverRegistry {
	private HashMap<ISubject, ArrayList<IObserver> > observers;
	
	private class ObserverHandler extends Handler {
		public ObserverHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be the two-element array built in notifyObservers: the observer at
			// index 0, the original Message at index 1.
			Object[] objs = (Object[]) msg.obj;
			IObserver observer = (IObserver)objs[0];
			observer.onNotify((Message) objs[1]);
		}
	}
	
	private ObserverHandler handler;
		
	private static ObserverRegistry sInstance = new ObserverRegistry();
	
	private ObserverRegistry() {
		handler = new ObserverHandler(Looper.getMainLooper());
		observers = new HashMap<ISubject, ArrayList<IObserver> >();
	}
	
	public static ObserverRegistry getInstance() {
		if(null == sInstance) {
			sInstance = new ObserverRegistry();
		}
		
		return sInstance;
	}
	
	/**
	 * Adds observer to the list of subject that notifyObservers calls.
	 */
	public void registerObserver(ISubject subject, IObserver observer) {
		// Creates the list on a subject's first registration; registering the same observer twice
		// makes it notified twice per call.
		ArrayList<IObserver> obs = observers.get(subject);
		if(null == obs) {
			obs = new ArrayList<IObserver>();
			observers.put(subject, obs);
		}
		obs.add(observer);
	}
	
	public void notifyObservers(ISubject subject, Message msg, int flags) {
		ArrayList<IObserver> obs = observers.get(subject);
		
		if(null != obs) {
			// The size is read once, so observers added during a synchronous callback wait for the
			// next notification.
			int count = obs.size();
			
			for (int i = 0; i < count; ++i) {
				IObserver observer = obs.get(i);
				
				if(null != observer) {
					// 0 notifies synchronously, anything else posts to the main thread
					if(0 == flags) {
						observer.onNotify(msg);
					} else {
						Object[] objs = {observer,msg};
						handler.sendMessage(handler.obtainMessage(0, objs));
					}
				}
					
			}
			
		}
		
	}
}
