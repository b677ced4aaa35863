/*
 * Builds the filter controls beside the rule list. Three radio buttons switch the policy of the
 * shared ClassFilter, and an "Add new" button asks for rule text and appends it to the list given
 * through setList. The radio listeners talk only to the ClassFilter singleton, while the add
 * button works only through the list's model, so setList must be called before the button is
 * pressed.
 */
package org.teldavio.gui.classchooser;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.teldavio.gui.util.ClassFilter;
import org.teldavio.gui.util.ClassFilter.Politic;

public class ClassControlBox extends JPanel {

  private static final long serialVersionUID = 5272555504372969097L;

  /**
   * List whose model receives new rules; that model must be a ClassListModel because AddAction
   * casts it.
   */
  private JList myControl;

  public ClassControlBox() {
    this.setLayout(new FlowLayout());
    this.add(getRadioButtons());
    this.add(new JButton(new AddAction()));
  }

  public void setList(JList control) {
    myControl = control;
  }

  private JPanel getRadioButtons() {
    JPanel contentPanel = new JPanel();
    contentPanel.setOpaque(false);
    ButtonGroup filteringCase = new ButtonGroup();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    // Starts selected to match ClassFilter's initial NO_ACTION policy; each anonymous subclass
    // registers its listener in an instance initializer.
    JRadioButton without = new JRadioButton("Without filtering", true) {
      {
        addActionListener(new PoliticChangeListener(Politic.NO_ACTION));
      }

    };
    JRadioButton include = new JRadioButton("Accept") {
      {
        addActionListener(new PoliticChangeListener(Politic.ACCEPT));
      }
    };
    JRadioButton exclude = new JRadioButton("Reject") {
      {
        addActionListener(new PoliticChangeListener(Politic.DECLINE));
      }
    };
    without.setOpaque(false);
    include.setOpaque(false);
    exclude.setOpaque(false);
    // The group keeps one choice on at a time; the panel shows Accept first, Reject second and no
    // filtering last.
    filteringCase.add(include);
    filteringCase.add(exclude);
    filteringCase.add(without);
    contentPanel.add(include);
    contentPanel.add(exclude);
    contentPanel.add(without);
    return contentPanel;
  }

  private class PoliticChangeListener implements ActionListener {
    private Politic myPolitic;

    public PoliticChangeListener(Politic politic) {
      myPolitic = politic;
    }

    public void actionPerformed(ActionEvent e) {
      ClassFilter.getInstance().setPolitic(myPolitic);
    }
  }

  private class AddAction extends AbstractAction {

    private static final long serialVersionUID = -6807223029418189286L;

    public AddAction() {
      ClassLoader cl = this.getClass().getClassLoader();
      ImageIcon addIcon = new ImageIcon(cl.getResource("images/list-add.png"));
      putValue(SMALL_ICON, addIcon);
      putValue(NAME, "Add new");
    }

    public void actionPerformed(ActionEvent e) {
      // A cancelled dialog returns null and adds nothing; any entered text, even empty, becomes a
      // new rule that starts allowed.
      String newRule = JOptionPane.showInputDialog("Enter new rule", "");
      if (newRule != null) {
        ClassListModel model = (ClassListModel) myControl.getModel();
        model.addElement(new Option(newRule, true));
      }
    }

  }

}
