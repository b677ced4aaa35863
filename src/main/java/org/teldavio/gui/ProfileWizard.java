/*
 * Modal dialog that gathers a jar launch path, program arguments, VM arguments and a
 * comma-separated list of packages to exclude. showRunDialog resets returnValue and blocks in
 * setVisible until the Run action, Cancel, Escape or the window close button hides the dialog
 * after setting the result. The caller then reads the path and argument fields through the
 * getters. The excluded packages are not returned; Run merges them as the "exclude" key into
 * profile/profile.properties, the file ProfileConfig also edits. The static jar chooser is shared
 * by every instance and reconfigured in each constructor.
 */
package org.teldavio.gui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

public class ProfileWizard extends JDialog {

	/**
	 * These codes match JFileChooser's ERROR, APPROVE and CANCEL values, so callers can compare
	 * them against the same numbers.
	 */
	public static final int ERROR_OPTION = -1;
	public static final int RUN_OPTION = JFileChooser.APPROVE_OPTION;
	public static final int CANCEL_OPTION = JFileChooser.CANCEL_OPTION;

	/**
	 * Being static, the chooser keeps its last directory across dialogs, and each new wizard
	 * resets its filter and button text.
	 */
	private static final JFileChooser jarOpener = new JFileChooser();

	private static final long serialVersionUID = 4582027144615987988L;

	/**
	 * Stays ERROR_OPTION if the dialog becomes hidden without passing through Run, Cancel or the
	 * window close handler.
	 */
	private int returnValue = ERROR_OPTION;

	private JTextField launchPath = new JTextField(30);
	private JTextField programArguments = new JTextField(30);
	private JTextField VMArguments = new JTextField(30);
	private JTextArea excludedPackages = new JTextArea(5, 30);
	

	private static final String DEFAULT_PROPERTY_FILE_NAME = "profile/profile.properties";

	private final Action cancelAction = new CancelAction();
	private final Action runAction = new RunAction();

	public ProfileWizard() {
		getContentPane().add(createGUI());
		pack();
		// Modality is what makes setVisible(true) in showRunDialog block until the dialog is
		// hidden.
		setModal(true);

		FileFilter jarFilter = new FileFilter() {
			public boolean accept(File f) {
				// Directories are accepted so the user can navigate; the ".jar" match is
				// case-sensitive, so "APP.JAR" is not listed.
				if (f.isDirectory() || f.getAbsolutePath().endsWith(".jar")) {
					return true;
				} else {
					return false;
				}
			}
			public String getDescription() {
				return "Упакованная java программа [*.jar]";
			}
		};
		jarOpener.setApproveButtonText("Открыть");
		jarOpener.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jarOpener.setFileFilter(jarFilter);

		// The default close operation for a JDialog hides it, so this only needs to record the
		// cancel result.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				returnValue = CANCEL_OPTION;
			}
		});

		setLocation();
	}

	/**
	 * Shows the modal dialog and waits for the user's choice.
	 * 
	 * @return One of ERROR_OPTION, RUN_OPTION, CANCEL_OPTION.
	 */
	public int showRunDialog() {
		// The reset keeps a result from an earlier showing of this dialog from leaking into this
		// call.
		returnValue = ERROR_OPTION;
		setVisible(true);
		return returnValue;
	}

	/**
	 * Returns the field text as it stands, either typed or chosen; it is empty if nothing was
	 * entered.
	 */
	public String getSelectedFile() {
		return launchPath.getText();
	}
	
	public String getVMArguments() {
		return VMArguments.getText();
	}
	
	public String getProgramArguments() {
		return programArguments.getText();
	}
	
	private void setLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Same centering as ProfileConfig: (screen size - dialog size) / 2 on each axis, using the
		// packed size.
		int x = (int) ((screenSize.getWidth() - getWidth()) / 2.0);
		int y = (screenSize.height - getHeight()) / 2;
		setLocation(new Point(x, y));
	} 

	/**
	 * Creates the gui to be used on the dialog.
	 * 
	 * @return The gui panel.
	 */
	private JComponent createGUI() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		JPanel options = new JPanel();
		options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
		options.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Options"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel path = new JPanel();
		path.setLayout(new BoxLayout(path, BoxLayout.X_AXIS));
		path.add(new JLabel("Launch path:"));
		path.add(Box.createHorizontalStrut(12));
		path.add(launchPath);
		// The anonymous subclass uses an instance initializer to fix the icon button at 20x20.
		path.add(new JButton(new ChangePathAction() ) {
			private static final long serialVersionUID = -4606475281651081999L;

			{
				setPreferredSize(new Dimension(20, 20));
			}  
		}); 

		JPanel progArgs = new JPanel();
		progArgs.setLayout(new BoxLayout(progArgs, BoxLayout.X_AXIS));
		progArgs.add(new JLabel("Program arguments:"));
		progArgs.add(Box.createHorizontalStrut(12));
		progArgs.add(programArguments);
		
		JPanel VMArgs = new JPanel();
		VMArgs.setLayout(new BoxLayout(VMArgs, BoxLayout.X_AXIS));
		VMArgs.add(new JLabel("VM arguments:"));
		VMArgs.add(Box.createHorizontalStrut(12));
		VMArgs.add(VMArguments);
		
		options.add(path);
		options.add(Box.createVerticalStrut(12));
		options.add(progArgs);
		options.add(Box.createVerticalStrut(12));
		options.add(VMArgs);
		
		JPanel packages = new JPanel();
		packages.setBorder(BorderFactory.createTitledBorder("Exclude packages(comma separated list):"));
		packages.setLayout(new BoxLayout(packages, BoxLayout.X_AXIS));
		packages.add(new JScrollPane(excludedPackages));
		
		JPanel controls = new JPanel();
		controls.setLayout(new FlowLayout());
		controls.add(new JButton(runAction));

		JButton cancel = new JButton(cancelAction);

		controls.add(cancel);

		// As in ProfileConfig, the no-argument input map is WHEN_FOCUSED, so Escape is bound on
		// the root pane and again on every text component that can take focus.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.getRootPane().getInputMap().put(ks, "cancel");
		this.getRootPane().getActionMap().put("cancel", cancelAction);

		launchPath.getInputMap().put(ks, "cancel");
		launchPath.getActionMap().put("cancel", cancelAction);
		programArguments.getInputMap().put(ks, "cancel");
		programArguments.getActionMap().put("cancel", cancelAction);
		excludedPackages.getInputMap().put(ks, "cancel");
		excludedPackages.getActionMap().put("cancel", cancelAction);
		VMArguments.getInputMap().put(ks, "cancel");
		VMArguments.getActionMap().put("cancel", cancelAction);
		
		mainPanel.add(options);
		mainPanel.add(packages);
		mainPanel.add(controls);
		return mainPanel;
	}

	/**
	 * Nested class for implementing the 'Run' action.
	 */
	private class RunAction extends AbstractAction {

		private static final long serialVersionUID = -3127947817709670183L;

		public RunAction() {
			putValue(Action.NAME, "Run");
		}

		/**
		 * Saves the excluded packages to the properties file and hides the dialog.
		 */
		public void actionPerformed(ActionEvent e) {
			// Set before the file work, so the caller gets RUN_OPTION even if saving fails.
			returnValue = RUN_OPTION;

			Properties props = new Properties();

			String propsFile = DEFAULT_PROPERTY_FILE_NAME;
			FileInputStream is = null;
			try {
				// Creates the file when absent; if the "profile" directory is missing, the
				// IOException is printed and the write below is still attempted.
				File f = new File(propsFile);
				if(!f.exists()) { 
					f.createNewFile();
				}
				is = new FileInputStream(propsFile);
				props.load(is);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				System.err.print("Unable to open ");
				System.err.print(propsFile);
				e2.printStackTrace();
			} finally {
				if (is != null) { 
					try {
						is.close();
					} catch (IOException e1) { }
				}
			}
			// The text is stored exactly as typed, for example "java.,javax."; Properties escapes
			// any newlines. Keys already loaded, such as the eight from ProfileConfig, are kept.
			props.setProperty("exclude", excludedPackages.getText());
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(propsFile);
				props.store(os, "no comments");
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (os != null) { 
					try {
						os.close();
					} catch (IOException e1) { }
				}
			}
			// Hiding the dialog releases the blocked setVisible call in showRunDialog.
			setVisible(false);
		}
	}

	/**
	 * Nested class for implementing the 'Cancel' action.
	 */
	private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = -8929664901232147856L;

		public CancelAction() {

			putValue(Action.NAME, "Cancel");
		}
		public void actionPerformed(ActionEvent e) {
			returnValue = CANCEL_OPTION;
			setVisible(false);
		}
	}

	/**
	 * Nested class for implementing the 'Change path' action. 
	 */
	private class ChangePathAction extends AbstractAction {  

		private static final long serialVersionUID = -3704017633047304255L;

		public ChangePathAction() {
			ClassLoader cl = getClass().getClassLoader(); 
			// The icon is loaded from the classpath entry images/document-open.png.
			ImageIcon openIcon = new ImageIcon(cl.getResource("images/document-open.png"));
			putValue(Action.SMALL_ICON, openIcon);
			putValue(Action.SHORT_DESCRIPTION, "Search");
		}

		public void actionPerformed(ActionEvent e) {
			// The path field changes only on approve; cancelling the chooser leaves the existing
			// text.
			if (jarOpener.showOpenDialog(ProfileWizard.this) == JFileChooser.APPROVE_OPTION) {
				launchPath.setText(jarOpener.getSelectedFile().getAbsolutePath());
			}	
		}
	}
}
