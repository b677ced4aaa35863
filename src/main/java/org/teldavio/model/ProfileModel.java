package org.teldavio.model;

import java.util.List;

/**
 * Results of a profiling: the threads with their call stack trees and the
 * classes met.
 */
public class ProfileModel {
	/**
	 * Profiled threads
	 */
	private final List<ThreadRecord> myThreads;
	/**
	 * Classes met in the frames and allocations
	 */
	private final List<ClassRecord> myClasses;

	/**
	 * @param threads
	 *            Profiled threads
	 * @param classes
	 *            Classes met in the frames and allocations
	 */
	public ProfileModel(List<ThreadRecord> threads, List<ClassRecord> classes) {
		myThreads = threads;
		myClasses = classes;
	}

	public List<ThreadRecord> getThreads() {
		return myThreads;
	}

	public List<ClassRecord> getClasses() {
		return myClasses;
	}
}
