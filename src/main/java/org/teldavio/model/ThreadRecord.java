package org.teldavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A profiled thread and the top frames of its call stack tree.
 */
public class ThreadRecord {
	/**
	 * Thread ID
	 */
	private final String myID;
	/**
	 * Top frames of the thread
	 */
	private final List<FrameRecord> myFrames = new ArrayList<FrameRecord>();

	/**
	 * @param id
	 *            Thread ID
	 */
	public ThreadRecord(String id) {
		myID = id;
	}

	public String getID() {
		return myID;
	}

	public List<FrameRecord> getFrames() {
		return myFrames;
	}

	public void addFrame(FrameRecord frame) {
		myFrames.add(frame);
	}
}
