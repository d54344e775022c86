/*
 * Defines a Binder callback with a single call that reports a name and a success flag across
 * processes. Stub is the receiving side: a subclass implements onCacheCleared, and onTransact
 * unpacks incoming calls into it. Proxy is the sending side and packs the same arguments into a
 * Parcel. asInterface chooses between them, so an in-process caller gets the object itself and any
 * other caller gets a Proxy. Both sides must agree on the descriptor string and on the order of
 * the arguments.
 */
package com.cmcm.rtstub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICacheClearCallback extends IInterface {
	void onCacheCleared(String name, boolean success) throws RemoteException;
	
    public static abstract class Stub extends Binder implements ICacheClearCallback {

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it when caller and callee share a process.
            attachInterface(this, "com.cmcm.rtstub.ICacheClearCallback");
        }

        public static ICacheClearCallback asInterface(IBinder binder) {
        	if(binder == null)
        		return null;
        	
        	IInterface localInterface = binder.queryLocalInterface("com.cmcm.rtstub.ICacheClearCallback");
            // A local match needs no marshalling; a binder from another process yields null here,
            // so its calls go through a Proxy.
            if (localInterface != null && (localInterface instanceof ICacheClearCallback ))
            	return (ICacheClearCallback) localInterface;
            
            return new ICacheClearCallback.Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        	switch(code) {
        	case IBinder.INTERFACE_TRANSACTION:
        		reply.writeString("com.cmcm.rtstub.ICacheClearCallback");
        		return true;
        	case IBinder.FIRST_CALL_TRANSACTION:
        		data.enforceInterface("com.cmcm.rtstub.ICacheClearCallback");
        		String name = data.readString();
        		// The flag travels as an int, so any nonzero value reads as true; the reads must
        		// follow the order Proxy.onCacheCleared writes, string first and then int.
        		boolean success = data.readInt() != 0;
        		
        		onCacheCleared(name, success);
        		// Marks the reply as exception-free so that reply.readException in the proxy
        		// returns normally.
        		reply.writeNoException();
        		
        		return true;
        	default:
                return super.onTransact(code, data, reply, flags);
        	}
        }
        
        private static class Proxy implements ICacheClearCallback {
            private IBinder remote;
            
            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public void onCacheCleared(String name, boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cmcm.rtstub.ICacheClearCallback");
                    data.writeString(name);
                    data.writeInt(success ? 1 : 0);
                    // Flags 0 makes this a blocking two-way call, so the reply is filled when
                    // transact returns, and readException rethrows an exception the callee wrote
                    // into it.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }        	
        }        
    }
}
