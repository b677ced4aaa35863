/*
 * Checks that a GlobalState turns every action it holds on or off together, and that a
 * GlobalStateManager keeps the actions of the state it is set to enabled and those of its other
 * registered states disabled. The actions are do-nothing AbstractAction subclasses, so only their
 * enabled flags are read back.
 */
package org.teldavio.tests;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import junit.framework.Assert;

import org.junit.Test;
import org.teldavio.gui.util.GlobalState;
import org.teldavio.gui.util.GlobalStateManager;

public class GlobalStateTest {

	@Test
	public void testState() {
		GlobalState state = new GlobalState();
		Action[] actions = new Action[10];
		for (int i = 0; i < actions.length; ++i) {
			actions[i] = new TestAction();
			state.addAction(actions[i]);
		}
		state.enable();
		Assert.assertTrue(isAllSame(actions, true));
		state.disable();
		Assert.assertTrue(isAllSame(actions, false));
		state.enable();
		Assert.assertTrue(isAllSame(actions, true));
		state.disable();
		Assert.assertTrue(isAllSame(actions, false));
	}

	@Test
	public void testManager() {
		GlobalStateManager manager = new GlobalStateManager();
		GlobalState stateOne = new GlobalState();
		GlobalState stateTwo = new GlobalState();
		Action[] actionsOne = new Action[10];
		for (int i = 0; i < actionsOne.length; ++i) {
			actionsOne[i] = new TestAction();
			stateOne.addAction(actionsOne[i]);
		}
		Action[] actionsTwo = new Action[10];
		for (int i = 0; i < actionsTwo.length; ++i) {
			actionsTwo[i] = new TestAction();
			stateTwo.addAction(actionsTwo[i]);
		}
		manager.addState(stateOne);
		manager.addState(stateTwo);
		manager.setState(stateOne);
		Assert.assertTrue(isAllSame(actionsOne, true));
		// Setting one state must also disable the other state's actions, not just enable its own.
		Assert.assertTrue(isAllSame(actionsTwo, false));
		manager.setState(stateTwo);
		Assert.assertTrue(isAllSame(actionsOne, false));
		Assert.assertTrue(isAllSame(actionsTwo, true));
		manager.setState(stateOne);
		Assert.assertTrue(isAllSame(actionsOne, true));
		Assert.assertTrue(isAllSame(actionsTwo, false));
		// The actions of stateOne are now also held by the inactive stateTwo; adding stateOne to
		// the manager again must leave them enabled.
		for (int i = 0; i < actionsOne.length; ++i) {
			stateTwo.addAction(actionsOne[i]);
		}
		manager.addState(stateOne);
		Assert.assertTrue(isAllSame(actionsOne, true));
	}

	/**
	 * Stops at the first action whose enabled flag differs from the expected value; an empty array
	 * gives true.
	 */
	private boolean isAllSame(Action[] actions, boolean test) {
		for (int i = 0; i < actions.length; ++i) {
			if (actions[i].isEnabled() != test) {
				return false;
			}
		}
		return true;
	}

	private class TestAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {

		}

	}
}
