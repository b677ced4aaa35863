/*
 * Draws each rule of the shared list as a bordered row, with a checkbox for its allowed flag and a
 * label for its text. It also supplies the key and mouse handlers that change those rules. The
 * handlers read the selection from the ClassList singleton and the rules from the ClassListModel
 * singleton, so both rely on that list showing that model. After changing an Option in place, they
 * store it back with setElementAt so the model fires a change event, then repaint the list.
 */
package org.teldavio.gui.classchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ClassListCellRenderer implements ListCellRenderer {

  private final int WIDTH = 250;

  private final int HEIGHT = 40;

  JPanel renderer;

  JPanel textPanel;

  JCheckBox optionFlag;

  JLabel optionText;

  /**
   * One panel is built here and reused for every row; the checkbox is only painted, so flipping a
   * flag is left to the mouse listener below.
   */
  public ClassListCellRenderer() {
    renderer = new JPanel();
    optionFlag = new JCheckBox();
    optionText = new JLabel();

    renderer.setLayout(new BorderLayout());
    renderer.setPreferredSize(new Dimension(WIDTH, HEIGHT));
    renderer.setBorder(new LineBorder(Color.BLACK, 1, true));

    renderer.add(optionFlag, BorderLayout.WEST);

    textPanel = new JPanel();
    textPanel.setBackground(Color.WHITE);
    textPanel.setLayout(new BorderLayout());
    textPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    textPanel.add(optionText);

    renderer.add(textPanel);
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
    boolean cellHasFocus) {

    // A selected row gives its text area the outer panel's background instead of white, which is
    // the only selection highlight this renderer draws.
    if (isSelected) {
      textPanel.setBackground(renderer.getBackground());
    } else {
      textPanel.setBackground(Color.white);
    }

    if (value instanceof Option) {
      optionFlag.setSelected(((Option) value).isAllowed());
      optionText.setText(((Option) value).getText());
    } else {
      optionFlag.setSelected(false);
      optionText.setText("<empty>");
    }

    return renderer;
  }

  public static class ClassListKeyListener extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
      // Without a selected rule there is nothing to remove or edit
      if (ClassList.getInstance().getSelectedIndex() < 0) {
        return;
      }
      // Delete removes the selected rule only after the user confirms with OK.
      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        if (JOptionPane.showConfirmDialog(null, "Remove this rule?", "", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
          ClassList packageList = ClassList.getInstance();
          ClassListModel listModel = ClassListModel.getInstance();
          listModel.remove(packageList.getSelectedIndex());
        }
      }
      // Enter opens the selected rule's text for editing; cancelling keeps the old text.
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        ClassList packageList = ClassList.getInstance();
        ClassListModel listModel = ClassListModel.getInstance();
        int selectedIndex = packageList.getSelectedIndex();
        Option selectedOption = (Option) listModel.elementAt(selectedIndex);
        String newRule = JOptionPane.showInputDialog("Edit rule", selectedOption.getText());
        if (newRule != null) {
          selectedOption.setText(newRule);
          // The Option was changed in place, so storing the same object back serves to fire the
          // model's change notice.
          listModel.setElementAt(selectedOption, selectedIndex);
          packageList.repaint();
        }
      }
    }
  }

  public static class PackageListElementListener extends MouseAdapter {

    public void mouseClicked(MouseEvent e) {
      maybePerformClick(e);
    }

    // Single click toggles the rule, double click edits its text; a click in
    // the list without rules has no rule to act on
    private void maybePerformClick(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1 && ClassList.getInstance().locationToIndex(e.getPoint()) >= 0) {
        if (e.getClickCount() == 1) {
          ClassList packageList = ClassList.getInstance();
          ClassListModel listModel = ClassListModel.getInstance();
          // The row under the pointer, not the current selection, is the one acted on.
          int selectedIndex = packageList.locationToIndex(e.getPoint());
          Option selectedOption = (Option) listModel.elementAt(selectedIndex);
          selectedOption.setAllowed(!selectedOption.isAllowed());
          listModel.setElementAt(selectedOption, selectedIndex);
          packageList.repaint();
        }
        if (e.getClickCount() == 2) {
          ClassList packageList = ClassList.getInstance();
          ClassListModel listModel = ClassListModel.getInstance();
          int selectedIndex = packageList.locationToIndex(e.getPoint());
          Option selectedOption = (Option) listModel.elementAt(selectedIndex);
          String newRule = JOptionPane.showInputDialog("Edit rule", selectedOption.getText());
          if (newRule != null) {
            selectedOption.setText(newRule);
            listModel.setElementAt(selectedOption, selectedIndex);
            packageList.repaint();
          }
        }
      } 
    }
  }
}
