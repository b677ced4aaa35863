/*
 * Declares three shared GlobalState constants for before, during and after profiling, and hands
 * each one to the inherited addState when a manager is constructed.
 */
package org.teldavio.gui;

import org.teldavio.gui.util.GlobalState;
import org.teldavio.gui.util.GlobalStateManager;

public class MainStateManager extends GlobalStateManager {
	public static final GlobalState STATE_BEFORE_PROFILING = new GlobalState();
	public static final GlobalState STATE_AFTER_PROFILING = new GlobalState();
	public static final GlobalState STATE_PROFILING = new GlobalState();
	
	public MainStateManager() {
		addState(STATE_AFTER_PROFILING);
		addState(STATE_BEFORE_PROFILING);
		addState(STATE_PROFILING);
	}

}
