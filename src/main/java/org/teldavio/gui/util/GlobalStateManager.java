/*
 * Switches between registered GlobalState groups so that only one group's actions stay enabled.
 */
package org.teldavio.gui.util;

import java.util.LinkedList;

public class GlobalStateManager {

  private LinkedList<GlobalState> myStates = new LinkedList<GlobalState>();

  public void addState(GlobalState state) {
    myStates.add(state);
  }

  public void removeState(GlobalState state) {
    myStates.remove(state);
  }

  public void clear() {
    myStates.clear();
  }

  public void setState(GlobalState state) {
    // Every group is disabled before the chosen one is enabled, so actions it shares end up
    // enabled; an unregistered state changes nothing.
    if (myStates.contains(state)) {
      for (GlobalState s : myStates) {
        s.disable();
      }
      state.enable();
    }
  }

}
