/*
 * Volley request queue with four network dispatcher threads whose stop() may be called repeatedly
 * from any thread.
 */
package com.drarivik.browser.utils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThrottledRequestQueue extends RequestQueue
{
	private AtomicBoolean stopped = new AtomicBoolean(false);
	
	public ThrottledRequestQueue(Cache cache, Network network)
	{
		super(cache, network, 4);
	}
	/**
	 * Runs the parent stop() at most once; later calls do nothing.
	 */
	@Override
	public void stop() {

		synchronized (this)
		{
			if(stopped.get() == false)
			{
				super.stop();
				// The flag is set only after super.stop() returns, so a stop that throws can be
				// tried again.
				stopped.set(true);
			}
		}
	}

	
}
