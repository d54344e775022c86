/*
 * Ties an object to the first thread that uses it when needsThreadCheck is true. checkThread
 * claims the current thread if none is held and throws RuntimeException on any other thread;
 * releaseThread clears the claim for the next thread.
 */
package com.drarivik.browser.tabswitch.gl_draw.gl_base;

public abstract class GLThreadGuard {

	private Thread ownerThread= null;
	
	public GLThreadGuard(){
		captureThread();
	}
	
	public abstract boolean needsThreadCheck();
	
	private void captureThread(){
		if(needsThreadCheck()){
			if(ownerThread==null){
				ownerThread= Thread.currentThread();		
			}
		}
	}
	
	public void releaseThread(){
		ownerThread= null;
	}
	
	public void checkThread(){
		if(needsThreadCheck()){
			captureThread();
			// Identity comparison, so only the exact Thread object recorded earlier passes.
			if(ownerThread!=Thread.currentThread()){
				throw new RuntimeException("Call on invalided thread!");
			}
		}
	}
}
