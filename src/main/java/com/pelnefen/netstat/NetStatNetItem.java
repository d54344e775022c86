/*
 * Holds the receive and transmit counters for one network interface, parsed from a single text
 * line in the /proc/net/dev layout. The parse method fills the interface name and both counter
 * groups in place, overwriting earlier values. todebug then reports the byte totals.
 */
package com.pelnefen.netstat;

/**
 *  实质解析/proc/net/dev进程
 *
 */
public class NetStatNetItem implements ItemDebugable {
	public String mInterface;
	public Receive mReceive = new Receive();
	public Transmit mTransmit = new Transmit();
	
    @Override
    public String todebug() {
    	// Transmit comes before receive, for example "wlan0:tx567,rx1234".
    	return String.format("%s:tx%d,rx%d",mInterface, this.mTransmit.bytes, this.mReceive.bytes );
    }

    public class Receive{
    	long bytes;
        long packets;
        long errs;
        long drop;
        long fifo;
        long frame;
        long compressed;
        long multicast;
    }
    public class Transmit{
    	long bytes;
        long packets;
        long errs;
        long drop;
        long fifo;
        long colls;
        long carrier;
        long compressed; 
    }
    
    /**
     * 注意：解析前已经trim，所以不会有头部\n
     * @param line
     */
    public void parse(String line){
    	// Splitting on runs of whitespace or colons turns "wlan0: 1234 10 0 0 0 0 0 0 567 8 0 0 0
    	// 0 0 0" into the name, then eight receive and eight transmit counters. The trim stops
    	// leading spaces from producing an empty first token.
    	String[] tokens = line.trim().split("[\\s:]+");
        mInterface = tokens[0];
        // Needs at least 17 tokens. Counters outgrow an int after about 2 GB, so they are long.
        mReceive.bytes = Long.parseLong(tokens[1]);
        mReceive.packets = Long.parseLong(tokens[2]);
        mReceive.errs = Long.parseLong(tokens[3]);
        mReceive.drop = Long.parseLong(tokens[4]);
        mReceive.fifo = Long.parseLong(tokens[5]);
        mReceive.frame = Long.parseLong(tokens[6]);
        mReceive.compressed = Long.parseLong(tokens[7]);
        mReceive.multicast = Long.parseLong(tokens[8]);

        // Tokens 9 to 16 are the transmit group, so 567 above becomes the transmit byte count.
        mTransmit.bytes = Long.parseLong(tokens[9]);
        mTransmit.packets = Long.parseLong(tokens[10]);
        mTransmit.errs = Long.parseLong(tokens[11]);
        mTransmit.drop = Long.parseLong(tokens[12]);
        mTransmit.fifo = Long.parseLong(tokens[13]);
        mTransmit.colls = Long.parseLong(tokens[14]);
        mTransmit.carrier = Long.parseLong(tokens[15]);
        mTransmit.compressed = Long.parseLong(tokens[16]);
    }
}
