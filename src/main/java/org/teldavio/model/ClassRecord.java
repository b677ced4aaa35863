package org.teldavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A profiled class: its names, the number of its objects allocated, its
 * constructors and methods.
 */
public class ClassRecord {
	/**
	 * Full name of the class, dotted
	 */
	private final String myName;
	/**
	 * Name of the class without its package
	 */
	private final String myShortName;
	/**
	 * Number of objects of the class allocated
	 */
	private final int myAllocationCount;
	/**
	 * Constructors of the class
	 */
	private final List<MethodRecord> myConstructors = new ArrayList<MethodRecord>();
	/**
	 * Methods of the class, constructors aside
	 */
	private final List<MethodRecord> myMethods = new ArrayList<MethodRecord>();

	/**
	 * @param name
	 *            Full name of the class, dotted
	 * @param shortName
	 *            Name of the class without its package
	 * @param allocationCount
	 *            Number of objects of the class allocated
	 */
	public ClassRecord(String name, String shortName, int allocationCount) {
		myName = name;
		myShortName = shortName;
		myAllocationCount = allocationCount;
	}

	public String getName() {
		return myName;
	}

	public String getShortName() {
		return myShortName;
	}

	/**
	 * @return The package of the class, empty for the default package
	 */
	public String getPackage() {
		int dot = myName.lastIndexOf('.');
		return dot < 0 ? "" : myName.substring(0, dot);
	}

	public int getAllocationCount() {
		return myAllocationCount;
	}

	public List<MethodRecord> getConstructors() {
		return myConstructors;
	}

	public List<MethodRecord> getMethods() {
		return myMethods;
	}

	public void addConstructor(MethodRecord constructor) {
		myConstructors.add(constructor);
	}

	public void addMethod(MethodRecord method) {
		myMethods.add(method);
	}
}
