/*
 * Holds packets that are queued and sent together; compareTo puts smaller priority values first
 * when ProtocolHelper sorts the write queue.
 */
package unnamed;

import java.util.ArrayList;

public final class PacketBatch implements Comparable {
    public ArrayList packets = new ArrayList();
    private int priority;
    
	public PacketBatch(int priority) {
		super();
		this.priority = priority;
	}

	/**
     * 0:相等
     * 1:大于
     * -1:小于
     */
    @Override
    public final int compareTo(Object o) {
        PacketBatch other = (PacketBatch)o;
        return (this.priority == other.priority) ? 0 : ((this.priority > other.priority) ? 1 : -1);
    }
}
