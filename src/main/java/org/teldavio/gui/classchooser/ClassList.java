/*
 * Holds the one shared rule list, built eagerly and reached only through getInstance because the
 * constructor is private.
 */
package org.teldavio.gui.classchooser;

import javax.swing.JList;

public class ClassList extends JList {

  private static final long serialVersionUID = -3136216199618793267L;

  private static final ClassList ourList = new ClassList();

  private ClassList() {
    super();
  }

  public static ClassList getInstance() {
    return ourList;
  }

}
