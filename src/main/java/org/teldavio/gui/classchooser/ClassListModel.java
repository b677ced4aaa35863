/*
 * Shared model of Option rules, created once and handed out by getInstance; the list handlers cast
 * its entries to Option.
 */
package org.teldavio.gui.classchooser;

import javax.swing.DefaultListModel;

public class ClassListModel extends DefaultListModel {

  private static final long serialVersionUID = 3212507201071487256L;

  private static final ClassListModel model = new ClassListModel();

  private ClassListModel() {
    super();
  }

  public static ClassListModel getInstance() {
    return model;
  }

}
