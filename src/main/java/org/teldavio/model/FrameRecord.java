package org.teldavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the call stack tree: calls of a method from one place, and the
 * frames called from them.
 */
public class FrameRecord {
	/**
	 * The method called
	 */
	private final MethodRecord myMethod;
	/**
	 * Number of the calls
	 */
	private final int myCallCount;
	/**
	 * Time spent in the calls, ns
	 */
	private final long myTime;
	/**
	 * Frames called from this one
	 */
	private final List<FrameRecord> myCalledFrames = new ArrayList<FrameRecord>();

	/**
	 * @param method
	 *            The method called
	 * @param callCount
	 *            Number of the calls
	 * @param time
	 *            Time spent in the calls, ns
	 */
	public FrameRecord(MethodRecord method, int callCount, long time) {
		myMethod = method;
		myCallCount = callCount;
		myTime = time;
	}

	public MethodRecord getMethod() {
		return myMethod;
	}

	public int getCallCount() {
		return myCallCount;
	}

	public long getTime() {
		return myTime;
	}

	public List<FrameRecord> getCalledFrames() {
		return myCalledFrames;
	}

	public void addFrame(FrameRecord frame) {
		myCalledFrames.add(frame);
	}

	public boolean hasChildren() {
		return !myCalledFrames.isEmpty();
	}
}
