/*
 * Hand-written Binder contract for the cloud config service. The interface lists the calls, and
 * Stub is the receiving side. Stub registers itself under the descriptor string; onTransact then
 * decodes each transaction code, reads the arguments from the request parcel in a fixed order,
 * calls the matching method on the subclass, and writes an exception-free header followed by the
 * result. Any sending side must use the same descriptor, codes and argument order, because a
 * parcel carries no field names.
 */
package com.drarivik.cloudconfig.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.List;

/**
 * 云控数据跨进程服务
 */
public interface ICloudConfigService extends IInterface {
    String getString(int funcType, String section);
    /**
     * ConfigInfo travels as a typed list, so it must be Parcelable, and the reading side needs its
     * CREATOR to rebuild the list.
     */
    List<ConfigInfo> getConfigInfos(int funcType, String section);
    void refresh();
    void fetchByTag(String tag);
    List<String> getConfigNames(int funcType, String section);
    String getStringWithDefault(int funcType, String section, String key, String defaultValue);
    int getInt(int funcType, String section, String key, int defaultValue);
    long getLong(int funcType, String section, String key, long defaultValue);
    boolean getBoolean(int funcType, String section, String key, boolean defaultValue);
    double getDouble(int funcType, String section, String key, double defaultValue);

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends Binder implements ICloudConfigService {
        /**
         * attachInterface makes queryLocalInterface on this binder return the object itself for
         * this descriptor, so an in-process caller can skip parceling.
         */
        public Stub() {
            this.attachInterface(this, "com.drarivik.cloudconfig.ipc.ICloudConfigService");
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so a Service can return it directly from onBind.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each call case first runs enforceInterface, which checks the descriptor token at the
            // head of the request parcel and throws on a mismatch. A parcel built for another
            // interface is therefore rejected before any argument is read.
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; it reads no arguments
                // and replies with the descriptor alone, with no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    return true;
                case TRANSACTION_GET_STRING: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    String result = this.getString(data.readInt(), data.readString());
                    // writeNoException goes before the result so the reader can call readException
                    // first and then read the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_GET_CONFIG_INFOS: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    List<ConfigInfo> result = this.getConfigInfos(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // Calls that return nothing still write the exception header, so the sender always
                // has a status to read.
                case TRANSACTION_REFRESH: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    this.refresh();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_FETCH_BY_TAG: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    this.fetchByTag(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_GET_CONFIG_NAMES: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    List<String> result = this.getConfigNames(data.readInt(), data.readString());
                    reply.writeNoException();
                    // A null list from getConfigNames is written as a null marker and comes back
                    // as null, not as an empty list.
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_GET_STRING_WITH_DEFAULT: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    // Java evaluates arguments left to right, so the reads run funcType, section,
                    // key, default; a different write order on the caller's side would misread the
                    // parcel.
                    String result = this.getStringWithDefault(data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_GET_INT: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    // The default sits in the fourth slot and is read as an int, so the sender
                    // must write it with writeInt at that position.
                    int result = this.getInt(data.readInt(), data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_GET_LONG: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    long result = this.getLong(data.readInt(), data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_GET_BOOLEAN: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    // Booleans cross as ints: any nonzero value reads as a true default, and the
                    // result is sent back as 1 or 0.
                    boolean result = this.getBoolean(data.readInt(), data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_GET_DOUBLE: {
                    data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                    double result = this.getDouble(data.readInt(), data.readString(), data.readString(), data.readDouble());
                    reply.writeNoException();
                    reply.writeDouble(result);
                    return true;
                }
                default:
                    // Unknown codes fall to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }


        /**
         * Codes run from FIRST_CALL_TRANSACTION + 1 to + 10. With FIRST_CALL_TRANSACTION equal to
         * 1, that is 2 for getString through 11 for getDouble, and the sending side must use these
         * exact values.
         */
        static final int TRANSACTION_GET_STRING = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_CONFIG_INFOS = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_REFRESH = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_FETCH_BY_TAG = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_GET_CONFIG_NAMES = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_GET_STRING_WITH_DEFAULT = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_GET_INT = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_GET_LONG = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_GET_BOOLEAN = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_GET_DOUBLE = IBinder.FIRST_CALL_TRANSACTION + 10;
    }
}
