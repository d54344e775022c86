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
    	return String.format("%s:tx%d,rx%d",mInterface, this.mTransmit.bytes, this.mReceive.bytes );
    }

    public class Receive{
    	int bytes;
        int packets;
        int errs;
        int drop;
        int fifo;
        int frame;
        int compressed;
        int multicast;
    }
    public class Transmit{
    	int bytes;
        int packets;
        int errs;
        int drop;
        int fifo;
        int colls;
        int carrier;
        int compressed; 
    }
    
    /**
     * 注意：解析前已经trim，所以不会有头部\n
     * @param line
     */
    public void parse(String line){
    	// Trim first, because a leading space would make split yield an empty first token and
    	// shift every index. The colon in the pattern splits off the name, e.g. "eth0: 100 2 0 0 0
    	// 0 0 0 300 4 ..." gives tokens[0]="eth0", tokens[1]=100 received bytes, tokens[9]=300
    	// sent bytes.
    	String[] tokens = line.trim().split("[\\s:]+");
        mInterface = tokens[0];
        // Needs at least 17 tokens. parseInt throws on any counter above 2147483647.
        mReceive.bytes = Integer.parseInt(tokens[1]);
        mReceive.packets = Integer.parseInt(tokens[2]);
        mReceive.errs = Integer.parseInt(tokens[3]);
        mReceive.drop = Integer.parseInt(tokens[4]);
        mReceive.fifo = Integer.parseInt(tokens[5]);
        mReceive.frame = Integer.parseInt(tokens[6]);
        mReceive.compressed = Integer.parseInt(tokens[7]);
        mReceive.multicast = Integer.parseInt(tokens[8]);

        mTransmit.bytes = Integer.parseInt(tokens[9]);
        mTransmit.packets = Integer.parseInt(tokens[10]);
        mTransmit.errs = Integer.parseInt(tokens[11]);
        mTransmit.drop = Integer.parseInt(tokens[12]);
        mTransmit.fifo = Integer.parseInt(tokens[13]);
        mTransmit.colls = Integer.parseInt(tokens[14]);
        mTransmit.carrier = Integer.parseInt(tokens[15]);
        mTransmit.compressed = Integer.parseInt(tokens[16]);
    }
}
