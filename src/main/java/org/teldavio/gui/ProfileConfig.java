/*
 * Dialog that edits eight profiler settings, all held as strings in one array: three on/off flags
 * followed by five integers. readProperties fills the array from profile/profile.properties, using
 * defaults for missing keys. Two table models each view and edit their own slice of that same
 * array, indexes 0-2 and 3-7. Save passes the array to storeProperties, which reloads the file
 * first so that other keys survive, then rewrites it. Close, Escape and the window close button
 * dispose the dialog without writing anything.
 */
package org.teldavio.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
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
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;

public class ProfileConfig  extends JDialog {

	private static final long serialVersionUID = 2747742193645738005L;

	/**
	 * Defaults are kept as strings because the settings live in a String array; the integer ones
	 * must still parse with Integer.parseInt when IntProps shows them.
	 */
	static final String DEFAULT_PROFILE = "on";
	static final String DEFAULT_REMOTE = "off";
	static final String DEFAULT_PORT = "15599";
	static final String DEFAULT_MAX_THREAD_DEPTH = "-1";
	static final String DEFAULT_THREAD_COMPACT_THRESHOLD = "10";
	static final String DEFAULT_MAX_METHOD_COUNT = "-1";
	static final String DEFAULT_METHOD_COMPACT_THRESHOLD = "10";
	static final String DEFAULT_OBJECT_ALLOC = "off";

	static final String DEFAULT_PROPERTY_FILE_NAME = "profile/profile.properties";

	/**
	 * Working copy of the settings, indexed as in readProperties. The constructor replaces this
	 * empty array, so every edit changes this instance only until Save writes it out.
	 */
	private String[] myProperties = new String[8];
	/**
	 * Display labels, parallel to myProperties by index; they differ from the keys used in the
	 * properties file.
	 */
	private String[] myPropNames = {"profile", "remote", "track object allocation", "port", 
			"thread depth", "thread compact treshold", "max method count", "method compact treshold"};

	/**
	 * Shows indexes 0-2 as label/checkbox rows and writes the checkbox state back as "on" or
	 * "off".
	 */
	private class BooleanProps extends AbstractTableModel {

		private static final long serialVersionUID = -80666769904567976L;

		/**
		 * Returning null gives no column titles; createGUI also removes the header.
		 */
		public String getColumnName(int col) {
			return null;
		}

		public int getRowCount() {
			return 3;
		}

		public int getColumnCount() {
			return 2;
		}
		/**
		 * Reporting Boolean for column 1 makes JTable render and edit it as a checkbox, so
		 * setValueAt receives a Boolean.
		 */
		public Class getColumnClass(int c) {
			return c == 1 ? Boolean.class : String.class;
		}
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				return myPropNames[row];
			} else {
				// Only the exact text "on" is checked; any other stored text, such as "true",
				// shows unchecked.
				return myProperties[row].equals("on");
			}
		}
		public boolean isCellEditable(int row, int col) {
			if (col == 1)
				return true;
			else
				return false;
		}
		public void setValueAt(Object value, int row, int col) {
			// Unboxes the Boolean coming from the checkbox editor; a ticked box stores "on".
			if ((Boolean)value) {
				myProperties[row] = "on";
			} else {
				myProperties[row] = "off";
			}		
			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Table model for the numeric properties, which start at index 3.
	 */
	private class IntProps extends AbstractTableModel {

		private static final long serialVersionUID = -6932306398396417235L;

		public String getColumnName(int col) {
			return null;
		}

		public int getRowCount() {
			return 5;
		}

		public int getColumnCount() {
			return 2;
		}
		public Class getColumnClass(int c) {
			return c == 1 ? Integer.class : String.class;
		}
		/**
		 * Row r maps to array index r+3, so row 0 is "port" and row 4 is "method compact
		 * treshold".
		 */
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				return myPropNames[row+3];
			} else {
				// The stored text must parse as an int; the default "-1" shows as -1.
				return Integer.parseInt(myProperties[row+3]);
			}
		}
		public boolean isCellEditable(int row, int col) {
			if (col == 1)
				return true;
			else
				return false;
		}
		public void setValueAt(Object value, int row, int col) {
			// The Integer editor passes an Integer, so entering 20 stores the string "20".
			myProperties[row + 3] = value.toString();
			
			fireTableCellUpdated(row, col);
		}
	}


	/**
	 * Shows the profiling configuration dialog.
	 */
	public ProfileConfig(Frame owner, String title, boolean modal) {
		// setSize is superseded by the later pack call, which sizes the dialog to its contents.
		super(owner, title, modal);
		setResizable(false);
		setSize(new Dimension(200, 200));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		// Must run before createGUI, because the table models read myProperties as soon as the
		// tables are built.
		myProperties = readProperties();
		createGUI();
		// pack comes before setLocation because centering uses the packed width and height.
		pack();
		setLocation();
	}

	/**
	 * Loads the file into Properties and copies eight keys into a fixed order, falling back to the
	 * defaults. Example: a file without "port" gives properties[3] = "15599". If loading fails,
	 * the error is printed and every slot gets its default.
	 */
	public static String[] readProperties() {
		Properties props = new Properties();

		String propsFile = DEFAULT_PROPERTY_FILE_NAME;
		FileInputStream is = null;
		try {
			File f = new File(propsFile);
			// createNewFile throws IOException when the "profile" directory does not exist; the
			// catch below prints it, and all defaults are used.
			if(!f.exists()) { 
				f.createNewFile();
			}
			is = new FileInputStream(propsFile);
			props.load(is);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			System.err.print("Unable to open ");
			System.err.print(propsFile);
			e.printStackTrace();
		} finally {
			if (is != null) { 
				try {
					is.close();
				} catch (IOException e) { }
			}
		}
		// The index order here is the contract shared with storeProperties, the table models and
		// myPropNames.
		String[] properties = new String[8];
		properties[0] = props.getProperty("profiler", DEFAULT_PROFILE);
		properties[1] = props.getProperty("remote", DEFAULT_REMOTE);
		properties[2] = props.getProperty("track.object.alloc", DEFAULT_OBJECT_ALLOC);
		properties[3] = props.getProperty("port", DEFAULT_PORT);
		properties[4] = props.getProperty("thread-depth", DEFAULT_MAX_THREAD_DEPTH);
		properties[5] = props.getProperty("thread.compact.threshold.ms", DEFAULT_THREAD_COMPACT_THRESHOLD);
		properties[6] = props.getProperty("max-method-count", DEFAULT_MAX_METHOD_COUNT);
		properties[7] = props.getProperty("method.compact.threshold.ms", DEFAULT_METHOD_COMPACT_THRESHOLD);
		return properties;
	}
	/**
	 * Expects an array of at least eight entries, in readProperties order, and writes each one
	 * under its file key.
	 */
	public static void storeProperties(String[] properties) {
		Properties props = new Properties();

		String propsFile = DEFAULT_PROPERTY_FILE_NAME;
		FileInputStream is = null;
		// Loading the current contents first keeps keys outside these eight, such as the "exclude"
		// key written by ProfileWizard. If the file is missing, the exception is printed and the
		// write below creates it from the eight values alone.
		try {
			is = new FileInputStream(propsFile);
			props.load(is);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			System.err.print("Unable to open ");
			System.err.print(propsFile);
			e.printStackTrace();
		} finally {
			if (is != null) { 
				try {
					is.close();
				} catch (IOException e) { }
			}
		}
		// Properties.setProperty rejects null, so every slot must be filled, as readProperties
		// always does.
		props.setProperty("profiler", properties[0]); 
		props.setProperty("remote", properties[1]);
		props.setProperty("track.object.alloc", properties[2]);
		props.setProperty("port", properties[3]);
		props.setProperty("thread-depth", properties[4]);
		props.setProperty("thread.compact.threshold.ms", properties[5]);
		props.setProperty("max-method-count", properties[6]);
		props.setProperty("method.compact.threshold.ms", properties[7]);
		
		FileOutputStream os = null;
		try {
			// Opening the stream truncates the file, so a failure after this point can leave it
			// partly written.
			os = new FileOutputStream(propsFile);
			props.store(os, "no comments");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) { 
				try {
					os.close();
				} catch (IOException e) { }
			}
		}
	}
	/**
	 * Each action is one shared instance, used both by its button and by the Escape binding.
	 */
	private final Action cancelAction = new CancelAction();
	private final Action saveAction = new SaveAction();
	/**
	 * Closes the dialog (doesn't save modified configurations)
	 */
	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = -982281892948390334L;

		public CancelAction() {
			putValue(Action.NAME, "Close");
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
	private class SaveAction extends AbstractAction {
		private static final long serialVersionUID = -982281892948390334L;

		public SaveAction() {
			putValue(Action.NAME, "Save");
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Writes this dialog's working copy and then closes; nothing is saved unless Save is
			// pressed.
			storeProperties(myProperties);
			dispose();
		}
	}
	private void setLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog on the screen: a 1920-pixel-wide screen and a 300-pixel dialog give x
		// = (1920 - 300) / 2 = 810.
		int x = (int) ((screenSize.getWidth() - getWidth()) / 2.0);
		int y = (screenSize.height - getHeight()) / 2;
		setLocation(new Point(x, y));
	}

	private void createGUI() {
		Container c = this.getContentPane();

		JPanel panel = new JPanel();

		JTable booleanTable = new JTable();
		// With no header and unselectable rows, each table reads as a plain label/value list; both
		// tables are added without scroll panes.
		booleanTable.setTableHeader(null);
		booleanTable.setRowSelectionAllowed(false);
		booleanTable.setModel(new BooleanProps());
		// A wide label column and a value column capped at 50 pixels keep the checkboxes and
		// numbers narrow.
		booleanTable.getColumnModel().getColumn(0).setMinWidth(200);
		booleanTable.getColumnModel().getColumn(1).setMaxWidth(50);

		JTable intTable = new JTable();
		intTable.setTableHeader(null);
		intTable.setRowSelectionAllowed(false);
		intTable.setModel(new IntProps());
		intTable.getColumnModel().getColumn(0).setMinWidth(200);
		intTable.getColumnModel().getColumn(1).setMaxWidth(50);

		// The two tables stack vertically; the panel goes to the content pane's default
		// BorderLayout center.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(booleanTable);
		panel.add(intTable);

		panel.setBorder(new BevelBorder(BevelBorder.RAISED));
		c.add(panel);
		
		JPanel tools = new JPanel();
		tools.add(new JButton(saveAction));
		tools.add(new JButton(cancelAction));

		tools.setLayout(new FlowLayout());
		tools.setBorder(new BevelBorder(BevelBorder.RAISED));
		c.add(tools, BorderLayout.SOUTH);

		JPanel header = new JPanel();
		header.add(new JLabel("Profiling configuration"));
		header.setBorder(new BevelBorder(BevelBorder.RAISED));
		c.add(header, BorderLayout.NORTH);

		// getInputMap() with no argument is the WHEN_FOCUSED map, so Escape is bound on the root
		// pane and again on each table below, since a table can hold focus.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.getRootPane().getInputMap().put(ks, "cancel");
		this.getRootPane().getActionMap().put("cancel", cancelAction);

		booleanTable.getInputMap().put(ks, "cancel");
		booleanTable.getActionMap().put("cancel", cancelAction);
		intTable.getInputMap().put(ks, "cancel");
		intTable.getActionMap().put("cancel", cancelAction);
	} 

}
