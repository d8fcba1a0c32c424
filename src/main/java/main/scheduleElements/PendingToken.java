/*
 * Records one release on an edge: the sending node, the end time of its firing, and the batches of
 * scheduled sources the receiver will consume.
 */
package main.scheduleElements;

import java.util.LinkedList;
import java.util.List;

import main.SchedulableNode;
import main.ScheduledNode;

public class PendingToken {
	private SchedulableNode node;
	private int time = 0;
	private LinkedList<List<ScheduledNode>> srcNodes;

	public PendingToken(SchedulableNode node, int time, LinkedList<List<ScheduledNode>> srcNodes) {
		this.node = node;
		this.time = time;
		this.srcNodes = srcNodes;
	}

	public LinkedList<List<ScheduledNode>> getSources() {
		return srcNodes;
	}

	public SchedulableNode getNode() {
		return node;
	}

	public int getTime() {
		return time;
	}

}
