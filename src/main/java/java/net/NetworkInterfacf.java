/*
 * Mirrors the java.net.NetworkInterface API through a wrapper that can only be created by its
 * static lookups, getParent and getSubInterfaces. Every query forwards to the wrapped platform
 * interface except getHardwareAddress, which returns a fixed six-byte array without reading the
 * device. Equality and hashing follow the wrapped object, so two wrappers around equal interfaces
 * compare equal.
 */
package java.net;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Enumeration;
import java.util.List;

/**
 * 对NetworkInterface的包装类，除硬件地址外，所有方法都委托给被包装的NetworkInterface。
 */
public final class NetworkInterfacf {

    /**
     * The platform interface that every delegating method forwards to; it is set once and never
     * replaced.
     */
    private final NetworkInterface mNetworkInterface;

    // 构造方法设置为私有的，实例只能通过本类的静态方法和访问方法获得。
    private NetworkInterfacf(NetworkInterface networkInterface) {
        mNetworkInterface = networkInterface;
    }

    /**
     * The annotation marks the platform call as needing API level 19, so callers on older devices
     * must guard the call themselves.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static NetworkInterfacf getByIndex(int index)throws SocketException {
        NetworkInterface networkInterface = NetworkInterface.getByIndex(index);
        // When no interface matches, the platform lookup's null is passed through unwrapped, so
        // callers check for null just as they would with the platform API.
        return networkInterface != null ? new NetworkInterfacf(networkInterface) : null;
    }

    public static NetworkInterfacf getByInetAddress(InetAddress addr) throws SocketException {
        NetworkInterface networkInterface = NetworkInterface.getByInetAddress(addr);
        return networkInterface != null ? new NetworkInterfacf(networkInterface) : null;
    }

    public static NetworkInterfacf getByName(String interfaceName) throws SocketException {
        NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
        return networkInterface != null ? new NetworkInterfacf(networkInterface) : null;
    }

    public static Enumeration<NetworkInterfacf> getNetworkInterfaces() throws SocketException
    {
        // The anonymous enumeration wraps lazily and builds a new wrapper on each nextElement, so
        // two passes yield distinct wrapper objects that still compare equal through equals.
        final Enumeration< NetworkInterface > enumeration = NetworkInterface.getNetworkInterfaces();
        return new Enumeration< NetworkInterfacf >() {
            @Override
            public boolean hasMoreElements() {
                return enumeration.hasMoreElements();
            }

            @Override
            public NetworkInterfacf nextElement() {
                return new NetworkInterfacf( enumeration.nextElement() );
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (!(obj instanceof NetworkInterfacf)) {
            return false;
        }
        else {
            // Compares the wrapped objects rather than the wrappers' identity, which keeps equals
            // consistent with hashCode, since hashCode also forwards.
            return mNetworkInterface.equals(((NetworkInterfacf)obj).mNetworkInterface);
        }
    }

    public String getDisplayName(){
        return mNetworkInterface.getDisplayName();
    }

    public byte[] getHardwareAddress() throws SocketException {
        // A new array holding the same six bytes is built on every call and for every interface,
        // so callers cannot tell interfaces apart by hardware address.
        return new byte[] {2,0,0,0,0,0}; // 获取mac返回一个假的，避免读取设备信息
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public int getIndex() {
        return mNetworkInterface.getIndex();
    }

    public Enumeration<InetAddress> getInetAddresses() {
        return mNetworkInterface.getInetAddresses();
    }

    public List< InterfaceAddress > getInterfaceAddresses() {
        return mNetworkInterface.getInterfaceAddresses();
    }

    public int getMTU() throws SocketException {
        return mNetworkInterface.getMTU();
    }

    public String getName() {
        return mNetworkInterface.getName();
    }

    public NetworkInterfacf getParent() {
        NetworkInterface networkInterface = mNetworkInterface.getParent();
        // A top-level interface has no parent, so null stays null instead of being wrapped.
        return (null == networkInterface) ? null : new NetworkInterfacf( networkInterface );
    }

    public Enumeration<NetworkInterfacf> getSubInterfaces() {
        // Uses the same lazy, per-element wrapping as getNetworkInterfaces, but over this
        // interface's sub-interfaces.
        final Enumeration< NetworkInterface > enumeration = mNetworkInterface.getSubInterfaces();
        return new Enumeration< NetworkInterfacf >() {
            @Override
            public boolean hasMoreElements() {
                return enumeration.hasMoreElements();
            }

            @Override
            public NetworkInterfacf nextElement() {
                return new NetworkInterfacf( enumeration.nextElement() );
            }
        };
    }

    @Override
    public int hashCode() {
        return mNetworkInterface.hashCode();
    }

    public boolean isLoopback() throws SocketException {
        return mNetworkInterface.isLoopback();
    }

    public boolean isPointToPoint() throws SocketException {
        return mNetworkInterface.isPointToPoint();
    }

    public boolean isUp() throws SocketException {
        return mNetworkInterface.isUp();
    }

    public boolean isVirtual()
    {
        return mNetworkInterface.isVirtual();
    }

    public boolean supportsMulticast() throws SocketException
    {
        return mNetworkInterface.supportsMulticast();
    }

    @Override
    public String toString() {
        return mNetworkInterface.toString();
    }

}
