/*
 * Groups Swing actions so they can be enabled or disabled together; addAction skips an action
 * already in the group by equals, so each is stored once.
 */
package org.teldavio.gui.util;

import java.util.LinkedList;

import javax.swing.Action;

public class GlobalState {

  private LinkedList<Action> myActionList = new LinkedList<Action>();

  public void addAction(Action action) {
    if (!myActionList.contains(action))
      myActionList.add(action);
  }

  public void removeAction(Action action) {
    myActionList.remove(action);
  }

  public void enable() {
    for (Action act : myActionList) {
      act.setEnabled(true);
    }
  }

  public void disable() {
    for (Action act : myActionList) {
      act.setEnabled(false);
    }
  }

  public void clear() {
    myActionList.clear();
  }

}
