package org.teldavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A profiled method and the frames in which it was called.
 */
public class MethodRecord {
	/**
	 * Name of the method, as 'full.class.Name:method'
	 */
	private final String myName;
	/**
	 * Class that declares the method
	 */
	private final ClassRecord myDeclaringClass;
	/**
	 * Frames of the calls of the method
	 */
	private final List<FrameRecord> myFrames = new ArrayList<FrameRecord>();

	/**
	 * @param name
	 *            Name of the method, as 'full.class.Name:method'
	 * @param declaringClass
	 *            Class that declares the method
	 */
	public MethodRecord(String name, ClassRecord declaringClass) {
		myName = name;
		myDeclaringClass = declaringClass;
	}

	public String getName() {
		return myName;
	}

	/**
	 * @return The name of the method without its class
	 */
	public String getShortName() {
		return myName.substring(myName.indexOf(':') + 1);
	}

	public ClassRecord getDeclaringClass() {
		return myDeclaringClass;
	}

	public List<FrameRecord> getFrames() {
		return myFrames;
	}

	public void addFrame(FrameRecord frame) {
		myFrames.add(frame);
	}

	/**
	 * @return The time spent in all the frames of the method, ns
	 */
	public long getTotalTime() {
		long time = 0;
		for (FrameRecord frame : myFrames)
			time += frame.getTime();
		return time;
	}
}
