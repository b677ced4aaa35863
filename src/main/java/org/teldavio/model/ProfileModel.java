package org.teldavio.model;

import java.util.List;

/**
 * Results of a profiling: the threads with their call stack trees and the
 * classes of its allocation section.
 */
public class ProfileModel {
	/**
	 * Profiled threads
	 */
	private final List<ThreadRecord> myThreads;
	/**
	 * Classes of the allocation section, in its order
	 */
	private final List<ClassRecord> myClasses;

	/**
	 * @param threads
	 *            Profiled threads
	 * @param classes
	 *            Classes of the allocation section, in its order
	 */
	public ProfileModel(List<ThreadRecord> threads, List<ClassRecord> classes) {
		// The lists are kept as given, not copied, so later changes to them show through the
		// getters.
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
