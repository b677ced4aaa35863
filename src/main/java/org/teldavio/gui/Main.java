/*
 * Runs a desktop shell for a bytecode profiler: it launches a Java program with the profiling
 * agent, waits for results over a socket, and shows them. ExecuteAction starts the process and a
 * Waiter thread. Waiter connects on the chosen port and reads one line; on "finish" it calls
 * loadModelFromFile on the event thread, which parses the XML result into myProfileModel and
 * rebuilds the call tree, method table and allocation chart. All three views consult the shared
 * ClassFilter, whose regexps come from ClassListModel and are saved to filters.properties.
 * MainStateManager states decide which actions are enabled, so each step switches state after its
 * work.
 */
package org.teldavio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.teldavio.gui.barchart.BarChart;
import org.teldavio.gui.barchart.BarChartModel;
import org.teldavio.gui.barchart.DefaultBarChartModel;
import org.teldavio.gui.classchooser.ClassControlBox;
import org.teldavio.gui.classchooser.ClassList;
import org.teldavio.gui.classchooser.ClassListCellRenderer;
import org.teldavio.gui.classchooser.ClassListModel;
import org.teldavio.gui.classchooser.Option;
import org.teldavio.gui.util.ClassFilter;
import org.teldavio.log.LogConfigurator;
import org.teldavio.model.ClassRecord;
import org.teldavio.model.FrameRecord;
import org.teldavio.model.MethodRecord;
import org.teldavio.model.ProfileModel;
import org.teldavio.model.ThreadRecord;
import org.teldavio.model.xml.DomXMLParser;
import org.teldavio.net.ConnectionController;

/**
 * Основной класс оболочки профайлера.
 * Предоставляет окно, в котором производится
 * запуск тестируемых приложений и просмотр результатов
 * выполнения. Основан на пакете javax.swing
 */
public class Main extends JFrame {
	private static final long serialVersionUID = 8760253928179097082L;
	/**
	 * Модель для данных о выделении объектов
	 */
	private DefaultBarChartModel myAllocChartModel = new DefaultBarChartModel();
	/**
	 * Файловый менеджер для выбора файлов профайла
	 */
	private final JFileChooser myProfileOpener = new JFileChooser();
	/**
	 * Файловый менеджер для выбора места записи файла профайла
	 */
	private final JFileChooser mySaver = new JFileChooser();
	/**
	 * Модель отображаемого профайла
	 */
	private ProfileModel myProfileModel;
	/**
	 * Файл отображаемого профайла
	 */
	private File myProfileFile;
	/**
	 * Дерево для отображения стека вызовов
	 */
	private final JTree myTree = new JTree();
	/**
	 * Вкладки
	 */
	private final JPanel myTabs = new JPanel();
	/**
	 * Строка состояния
	 */
	private final JPanel myStatusBar = new JPanel();
	/**
	 * Текст, выводимый в статус бар
	 */
	private final JLabel myStatusText = new JLabel();
	/**
	 * Панель фильтров классов
	 */
	private final JPanel myFilters = new JPanel();
	/**
	 * Столбчатая диаграмма
	 */
	private BarChart myBarChart;
	/**
	 * Таблица методов
	 */
	private final JTable myMethodTable = new JTable();
	/**
	 * Модель для данных в таблице
	 */
	private MethodsTableModel myTableModel;
	/**
	 * Список пакетов
	 */
	private ClassList myClassList;
	/**
	 * Модель пакетов + параметры фильтра
	 */
	private final ClassListModel myClassListModel = ClassListModel.getInstance();
	/**
	 * Дополнительные настройки фильтров
	 */
	private ClassControlBox myFilterControlBox;
	/**
	 * Экземпляр фильтра
	 */
	private final ClassFilter myClassFilter = ClassFilter.getInstance();
	/**
	 * Лог
	 */
	private static final Logger LOG = Logger.getLogger(Main.class);
	/**
	 * Действие, осуществляющее загрузку результатов профилирования из
	 * файла.
	 */
	private final Action myOpenAction = new OpenAction();
	/**
	 * Действие, осуществляющее сохранение текущего профайла по произвольному пути
	 */
	private final Action mySaveAction = new SaveAsAction();
	/**
	 * Действие, осуществляющее запуск внешней программы с профилировщиком
	 */
	private final Action myExecuteAction = new ExecuteAction();
	/**
	 * Действие, отображающее справку о программе
	 */
	private final Action myHelpAboutAction = new HelpAboutAction();
	/**
	 * Действие, для изменения настроек профилирования
	 */
	private final Action myConfigureAction = new ConfigureAction();
	/**
	 * Действие, для остановки профилирования
	 */
	private final Action myStopAction = new StopProfileAction();
	/**
	 * Действие, для отображения/скрытия фильтров
	 */
	private final Action myShowFiltersAction = new ShowFiltersAction();
	/**
	 * Действие, для выхода из приложения
	 */
	private final Action myExitAction = new ExitAction();
	/**
	 * Сокет для соединения с профайлером
	 */
	private Socket mySocket;
	/**
	 * Применяемый автомат состояний
	 */
	private final MainStateManager myStateManager = new MainStateManager();
	/**
	 * Номер порта, выбранный пользователем
	 */
	private int myUserSelectedPort;
	/**
	 * Номер порта, реально использующийся для соединений
	 */
	private int myFreePort;

	/**
	 * Действие - открыть результаты профилирования
	 */
	private class OpenAction extends AbstractAction {
		private static final long serialVersionUID = 1077762990750165623L;

		public OpenAction() {
			ClassLoader cl = getClass().getClassLoader();
			// Resources are looked up by the class loader from the classpath root, so the images/
			// folder must be packaged alongside the classes.
			ImageIcon openIcon = new ImageIcon(
					cl.getResource("images/document-open.png"));
			putValue(Action.SMALL_ICON, openIcon);
			putValue(Action.NAME, "Open...");
			putValue(Action.SHORT_DESCRIPTION, "Open saved profiling");
			putValue(
					Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_O,
							InputEvent.CTRL_MASK));
		}

		/**
		 * Загрузка сохранённых результатов профилирования
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			// Cancelling the dialog returns before anything is loaded, so the current profile and
			// state stay as they were.
			if (myProfileOpener.showOpenDialog(Main.this) != JFileChooser.APPROVE_OPTION)
				return;
			// loadModelFromFile makes the tabs visible and rebuilds all three views, so the state
			// switch below happens only once the views hold data.
			loadModelFromFile(myProfileOpener.getSelectedFile());
			// После 'открытия' профайла согласовываем действие
			// с новым состоянием
			myStateManager.setState(MainStateManager.STATE_AFTER_PROFILING);
		}
	}

	/**
	 * Действие - сохранить результаты профилирования
	 */
	private class SaveAsAction extends AbstractAction {
		private static final long serialVersionUID = 1077762990750165623L;

		public SaveAsAction() {
			ClassLoader cl = getClass().getClassLoader();
			ImageIcon saveIcon = new ImageIcon(
					cl.getResource("images/document-save-as.png"));
			putValue(Action.SMALL_ICON, saveIcon);
			putValue(Action.NAME, "Save as...");
			putValue(Action.SHORT_DESCRIPTION, "Save profiling results");
			putValue(
					Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_S,
							InputEvent.CTRL_MASK));
		}

		/**
		 * Сохранение результатов профилирования
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			// The profile file that is on display, not a fresh export, is what gets written to the
			// chosen path.
			if (mySaver.showSaveDialog(Main.this) == JFileChooser.APPROVE_OPTION) {
				String path = mySaver.getSelectedFile().getAbsolutePath();
				// The extension check is case-sensitive, so "run" becomes "run.profile",
				// "a.profile" is kept, and "a.PROFILE" becomes "a.PROFILE.profile".
				if (!path.endsWith(".profile"))
					path += ".profile";
				// Сохраняется отображаемый профайл; в самого себя он не копируется,
				// так как запись стёрла бы его
				if (!new File(path).equals(myProfileFile.getAbsoluteFile()))
					copyFile(myProfileFile.getPath(), path);
			}
		}
	}

	/**
	 * Действие - запуск внешней программы со сбором результатов профилирования
	 */
	private class ExecuteAction extends AbstractAction {
		private ProfileWizard w = new ProfileWizard();
		private static final long serialVersionUID = -6328429456739897691L;

		/**
		 * F6 with no modifier triggers the launch.
		 */
		public ExecuteAction() {
			ClassLoader cl = getClass().getClassLoader();
			ImageIcon execIcon = new ImageIcon(
					cl.getResource("images/utilities-system-monitor.png"));
			putValue(Action.SMALL_ICON, execIcon);
			putValue(Action.NAME, "Execute...");
			putValue(Action.SHORT_DESCRIPTION, "Start profiling");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
		}

		/**
		 * Запуск внешней программы со сбором результатов профилирования
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			// The launch only goes ahead on the approve result; any other result returns and
			// leaves the state unchanged.
			if (w.showRunDialog() == JFileChooser.APPROVE_OPTION) {
				try {
					// Element 3 of the stored configuration holds the port; a value that is not a
					// number throws NumberFormatException, which the IOException handler here does
					// not catch.
					String[] properties = ProfileConfig.readProperties();
					myUserSelectedPort = Integer.parseInt(properties[3]);
					// When the requested port is taken, the substitute is written into the
					// configuration before the process starts; Waiter's finally block later writes
					// myUserSelectedPort back, so the user's choice is restored after the run.
					myFreePort = ConnectionController.getFreePort(myUserSelectedPort);
					if (myFreePort != myUserSelectedPort) {
						JOptionPane
								.showMessageDialog(
										Main.this,
										"Port " + myUserSelectedPort
												+ " is busy. " + myFreePort + " was selected!",
										"Warning!", JOptionPane.WARNING_MESSAGE);
						properties[3] = "" + myFreePort;
						ProfileConfig.storeProperties(properties);
					}				
					// The fixed prefix and the VM arguments are trimmed and split on runs of
					// whitespace, so doubled spaces and empty VM arguments add no empty tokens;
					// with "-Xmx512m -ea" the list becomes java, -jar,
					// -javaagent:profile/profile.jar,
					// -Dprofile.properties=profile/profile.properties, -Xmx512m, -ea.
					ArrayList<String> command = new ArrayList<String>(Arrays.asList((
									"java"
											+ " -jar -javaagent:profile/profile.jar "
											+ "-Dprofile.properties=profile/profile.properties "
											+ " " + w.getVMArguments()).trim().split("\\s+")));
					// Путь к jar передаётся одним аргументом, без кавычек
					command.add(w.getSelectedFile());
					// Program arguments are added only when non-blank, because splitting an empty
					// string would pass one empty argument to the program.
					if (w.getProgramArguments().trim().length() > 0)
						command.addAll(Arrays.asList(w.getProgramArguments().trim().split("\\s+")));
					// Вывод программы идёт в консоль оболочки: непрочитанный канал остановил бы её
					new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT)
							.redirectError(ProcessBuilder.Redirect.INHERIT).start();
					// Waiting for the profiler connection and reading its reply happen on this
					// separate thread, not on the event thread that runs this action.
					Waiter waiterThread = new Waiter();
					waiterThread.start();
					// The result tabs stay hidden during the run; Waiter shows them again once new
					// results are loaded.
					myTabs.setVisible(false);
					myStateManager.setState(MainStateManager.STATE_PROFILING);
				} catch (IOException e1) {
					// A failure to start the process is only printed; the state is not changed, so
					// the launch actions stay as they were.
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Действие - выбор настроек профилирования
	 * 
	 */
	private class ConfigureAction extends AbstractAction {
		private static final long serialVersionUID = 824778789646240123L;

		/**
		 * F9 with no modifier opens the configuration.
		 */
		public ConfigureAction() {
			ClassLoader cl = getClass().getClassLoader();
			ImageIcon cfgIcon = new ImageIcon(
					cl.getResource("images/preferences-system.png"));
			putValue(Action.SMALL_ICON, cfgIcon);
			putValue(Action.NAME, "Configure...");
			putValue(Action.SHORT_DESCRIPTION, "Configure profiler");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		}

		/**
		 * отображение настроек профилирования
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			new ProfileConfig(Main.this, "Profiling configuration", true)
					.setVisible(true);
		}
	}

	/**
	 * Действие - показ панели "О программе"
	 * 
	 */
	private class HelpAboutAction extends AbstractAction {
		private static final long serialVersionUID = 6505888737724819323L;
		private ImageIcon myAboutIconSmall;
		private ImageIcon myAboutIconBig;

		/**
		 * The small icon appears in the menu, and the large one is passed to the information
		 * dialog in actionPerformed.
		 */
		public HelpAboutAction() {
			ClassLoader cl = getClass().getClassLoader();
			myAboutIconSmall = new ImageIcon(cl
					.getResource("images/help-browser-small.png"));
			myAboutIconBig = new ImageIcon(cl
					.getResource("images/dialog-information.png"));
			putValue(Action.SMALL_ICON, myAboutIconSmall);
			putValue(Action.NAME, "About...");
			putValue(Action.SHORT_DESCRIPTION, "About program");
		}

		/**
		 * отображение панели "О программе"
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			JOptionPane.showMessageDialog(Main.this, aboutMessage(), "About",
					JOptionPane.INFORMATION_MESSAGE, myAboutIconBig);
		}

		/**
		 * Генерация сообщения отображаемой в панели
		 * 
		 * @return сгенерированное сообщение
		 */
		private String aboutMessage() {
			return "<html> <H1>Visual-JIP</H1>\n"
					+ "Simple profiling tool using bytecode instrumentation for java applications\n"
					+ "Based on 'The Java Interactive Profiler'\n\n"
					+ "<html>This product includes software and data developed by:\n"
					+ "<html>Tango Desktop Project<html>&nbsp;-&nbsp;<a href=0>http://tango.freedesktop.org/\n"
					+ "<html>JIP — The Java Interactive Profiler<html>&nbsp;-&nbsp;<a href=0>jiprof.sourceforge.net</a>\n"
					+ "<html>ASM - Java bytecode manipulation framework<html>&nbsp;-&nbsp;<a href=0>http://asm.objectweb.org/\n"
					+ "<html>Log4j Project<html>&nbsp;-&nbsp;<a href=0>http://logging.apache.org/log4j/\n"
					+ "<html>JUnit testing framework<html>&nbsp;-&nbsp;<a href=0>http://www.junit.org/";
		}
	}

	/**
	 * Действие - остановка профилирования
	 */
	private class StopProfileAction extends AbstractAction {
		private static final long serialVersionUID = 3092049787212594355L;
		private final ImageIcon myStopImage;

		public StopProfileAction() {
			ClassLoader cl = getClass().getClassLoader();
			myStopImage = new ImageIcon(cl
					.getResource("images/process-stop.png"));
			putValue(Action.SMALL_ICON, myStopImage);
			putValue(Action.NAME, "Stop");
			putValue(Action.SHORT_DESCRIPTION, "Stop profiling");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
		}

		/**
		 * Отправка сигнала остановки профилирования
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			// Before Waiter has connected mySocket is null and the click sends nothing.
			if (mySocket != null)
				try {
					OutputStream os = mySocket.getOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(os);
					// The command is the ASCII text "stop" followed by a carriage return, with no
					// newline.
					out.write("stop".getBytes());
					// Символ возврата каретки - признак конца команды
					out.write('\r');
					// The stream is flushed but not closed, because closing a socket's output
					// stream closes the socket that Waiter is still reading.
					out.flush();
				} catch (IOException e1) {
					LOG.error(e1.getMessage());
					JOptionPane
							.showMessageDialog(
									Main.this,
									"Unable to perform action\nPlease, see manual or contact support.",
									"Error", JOptionPane.ERROR_MESSAGE);
					// A failed send returns the window to the pre-profiling state, so the launch
					// actions become available again.
					myStateManager
							.setState(MainStateManager.STATE_BEFORE_PROFILING);
				}
		}
	}

	/**
	 * Действие - отобразить/скрыть фильтры
	 */
	private class ShowFiltersAction extends AbstractAction {
		private static final long serialVersionUID = -1029224346334854579L;
		private final ImageIcon myFilterImage;

		public ShowFiltersAction() {
			ClassLoader cl = getClass().getClassLoader();
			myFilterImage = new ImageIcon(cl
					.getResource("images/edit-find.png"));
			putValue(Action.SMALL_ICON, myFilterImage);
			putValue(Action.NAME, "Show/Hide filters");
			putValue(Action.SHORT_DESCRIPTION, "Show/Hide class filters");
			// F3 is also bound to the root pane in createGUI, because this action has no menu item
			// to carry the shortcut.
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		}

		/**
		 * Отображение или сокрытие фильтров
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			// Hiding the panel only changes layout; the filter rules in ClassFilter stay as they
			// are.
			myFilters.setVisible(!myFilters.isVisible());
			// Кнопка на панели инструментов следует за видимостью фильтров
			putValue(Action.SELECTED_KEY, myFilters.isVisible());
		}
	}

	/**
	 * Действие - выход
	 * 
	 */
	private class ExitAction extends AbstractAction {
		private static final long serialVersionUID = -3267354861368260870L;
		private final ImageIcon myExitImage;

		public ExitAction() {
			ClassLoader cl = getClass().getClassLoader();
			myExitImage = new ImageIcon(cl
					.getResource("images/system-log-out.png"));
			putValue(Action.SMALL_ICON, myExitImage);
			putValue(Action.NAME, "Exit");
			// Alt+Q exits; the close button reaches the same filter save through the window
			// listener set up in the constructor.
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
		}

		/**
		 * Выход
		 * 
		 */
		public void actionPerformed(ActionEvent e) {
			// Правила фильтров сохраняются, как и при закрытии окна
			saveClassFilters();
			System.exit(0);
		}
	}

	/**
	 * Обработчик, реализующий изменения внешнего
	 * вида нодов в дереве вызовов.
	 * 
	 * Для всех узлов используется один и тот же компонент
	 */
	private class StackTreeCellRenderer extends DefaultTreeCellRenderer {
		/**
		 * Each call reconfigures this one label and returns it, so no state may carry over from
		 * the previous node; that is why the icon and tooltip are reset on every branch.
		 */
		private static final long serialVersionUID = -519050882153926264L;

		/**
		 * Настройка компонента для отображения узла.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			// Для корня
			if (value instanceof List) {
				// The root object is the thread list given to StackTreeModel, so a List value
				// always means the root node.
				super.getTreeCellRendererComponent(tree, "Application ", sel,
						expanded, leaf, row, hasFocus);
				setToolTipText(null);
				setIcon(null);
				// Status text is written while the selected node is painted, so the status bar
				// follows whichever node is selected and repainted.
				if (sel)
					myStatusText.setText("");
				return this;
			}
			// Для потока
			else if (value instanceof ThreadRecord) {
				super.getTreeCellRendererComponent(tree, "Thread id "
						+ ((ThreadRecord) value).getID(), sel, expanded, leaf,
						row, hasFocus);
				setToolTipText(null);
				setIcon(null);
				if (sel)
					myStatusText.setText("");
				return this;
			} else if (sel) {
				// The frame time is divided by 1,000,000 and shown as milliseconds, e.g. 2500000
				// becomes 2.5 ms.
				double time = ((double) ((FrameRecord) value).getTime()) / 1000000;
				myStatusText.setText("Total time: " + time + " ms");
			}

			// Для метода
			String fullName = ((FrameRecord) value).getMethod().getName();
			// The text after the first colon is the method name, e.g. "pkg.Cls:run" gives "run";
			// with no colon indexOf is -1 and the whole name is kept.
			String shortName = fullName.substring(fullName.indexOf(":") + 1);
			int calls = ((FrameRecord) value).getCallCount();
			// Convert '<' and '>' to html representation
			fullName = fullName.replace("<", "&lt;");
			fullName = fullName.replace(">", "&gt;");

			// Для конструктора показываем вместо <init> имя класса
			if ("<init>".equals(shortName)) {
				shortName = ((FrameRecord) value).getMethod()
						.getDeclaringClass().getShortName()
						+ " constructor";
			}

			// Создаем html-описание узла
			String info = "<html><b>" + shortName + "</b><br>"
					+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + fullName + "<br>"
					+ "<i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;call count:</i> "
					+ calls;

			// The HTML text makes the node three lines: bold short name, indented full name, and
			// call count.
			super.getTreeCellRendererComponent(tree, info, sel, expanded, leaf,
					row, hasFocus);
			setIcon(null);
			return this;
		}
	}

	/**
	 * Модель для дерева вызовов
	 * 
	 */
	private class StackTreeModel implements TreeModel {
		/**
		 * Список слушателей
		 */
		private ArrayList<TreeModelListener> myModelListeners = new ArrayList<TreeModelListener>();
		/**
		 * Корень дерева (список потоков)
		 */
		private List<ThreadRecord> myRoot;

		/**
		 * Конструктор
		 * 
		 * @param root
		 *            Корень дерева (список потоков)
		 */
		public StackTreeModel(List<ThreadRecord> root) {
			// The thread list is kept by reference; the tree is refreshed by creating a new model
			// in createStackTree, not by firing events.
			myRoot = root;
		}

		/**
		 * Добавление слушателей модели
		 */
		public void addTreeModelListener(TreeModelListener l) {
			// Listeners are only stored here; nothing in this class fires events to them.
			myModelListeners.add(l);
		}

		/**
		 * Получение дочернего элемента для <code>parent</code>, имеющего i-й
		 * индекс.
		 * 
		 * @param parent
		 *            Родитель, чей элемент нужно вернуть
		 * @param index
		 *            Индекс элемента в иерархии
		 * @return Возвращает элемент, соответствующий параметрам
		 */
		public Object getChild(Object parent, int index) {
			// Under a thread or frame, index counts only children whose declaring class passes the
			// filter; with frames A (accepted), B (rejected), C (accepted), index 1 returns C.
			if (parent instanceof List) {
				List<ThreadRecord> list = (List<ThreadRecord>) parent;
				return list.get(index);
			} else if (parent instanceof ThreadRecord) {
				List<FrameRecord> frames = ((ThreadRecord) parent).getFrames();
				int current = -1;
				for (FrameRecord frame : frames)
					if(Main.this.myClassFilter.accept(frame.getMethod().getDeclaringClass().getName())) {
						current++;
						if(current == index) {
							return frame;
						}
					}
				return ((ThreadRecord) parent).getFrames().get(index);
			} else if (parent instanceof FrameRecord) {
				List<FrameRecord> frames = ((FrameRecord) parent).getCalledFrames();
				int current = -1;
				for (FrameRecord frame : frames)
					if(Main.this.myClassFilter.accept(frame.getMethod().getDeclaringClass().getName())) {
						current++;
						if(current == index) {
							return frame;
						}
					}
				return ((FrameRecord) parent).getCalledFrames().get(index);
			}
			return null;
		}

		/**
		 * Получить число дочерних элементов для <code>parent</code>-родителя.
		 */
		public int getChildCount(Object parent) {
			// The count uses the same filter test as getChild, so the tree asks only for indices
			// that getChild resolves among accepted frames; with A, B, C as above the count is 2.
			if (parent instanceof List) {
				List<ThreadRecord> list = (List<ThreadRecord>) parent;
				return list.size();
			} else if (parent instanceof ThreadRecord) {
				List<FrameRecord> frames = ((ThreadRecord) parent).getFrames();
				int count = 0;
				for (FrameRecord frame : frames)
					if(Main.this.myClassFilter.accept(frame.getMethod().getDeclaringClass().getName())) {
						count++;
					}
				return count;
			} else if (parent instanceof FrameRecord) {
				List<FrameRecord> frames = ((FrameRecord) parent).getCalledFrames();
				int count = 0;
				for (FrameRecord frame : frames)
					if(Main.this.myClassFilter.accept(frame.getMethod().getDeclaringClass().getName())) {
						count++;
					}
				return count;
			}
			return 0;
		}

		/**
		 * Получить номер элемента для связи parent-element
		 */
		public int getIndexOfChild(Object parent, Object child) {
			if (parent instanceof List) {
				List<ThreadRecord> list = (List<ThreadRecord>) parent;
				return list.indexOf(child);
			} else if (parent instanceof ThreadRecord) {
				return ((ThreadRecord) parent).getFrames().indexOf(child);
			} else if (parent instanceof FrameRecord) {
				return ((FrameRecord) parent).getCalledFrames().indexOf(child);
			}
			return 0;
		}

		/**
		 * Возвращает корень дерева
		 */
		public Object getRoot() {
			return myRoot;
		}

		/**
		 * Возвращение true, если node - лист дерева
		 */
		public boolean isLeaf(Object node) {
			// Only frames can be leaves, so the root and every thread node show an expander; a
			// frame counts as a leaf by hasChildren, before any filtering.
			if ((node instanceof FrameRecord)
					&& (!((FrameRecord) node).hasChildren())) {
				return true;
			}
			return false;
		}

		/**
		 * Удаление слушателя
		 */
		public void removeTreeModelListener(TreeModelListener l) {
			// Listeners are matched by identity, and only the first identical entry is removed.
			for (int i = 0; i < myModelListeners.size(); i++)
				if (myModelListeners.get(i) == l) {
					myModelListeners.remove(i);
					return;
				}
		}

		/**
		 * Изменение значения узла
		 * 
		 * Вызов не должен происходить при корректном отображении, 
		 * поэтому в случае срабатывания записывается отладочное сообщение
		 */
		public void valueForPathChanged(TreePath path, Object newValue) {
			// Nodes are not editable, so a call here is only logged at debug level.
			LOG.debug("*** valueForPathChanged : " + path + " --> " + newValue);
		}
	}

	/**
	 * Класс, реализующий модель таблицы методов
	 * 
	 */
	private class MethodsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -2153607699151984975L;
		/**
		 * Rows are kept in display order; sort reorders this list in place, so row indices always
		 * match what the table shows.
		 */
		private final ArrayList<TableRow> myData = new ArrayList<TableRow>();
		private final String[] myCols = { "Method name", "Class name",
				"Package", "Time (nanos)", "Call count" };

		/**
		 * Добавление данных в таблицу
		 */
		public void addRow(final TableRow t) {
			// No table event is fired; createTableModel fills the model before handing it to the
			// table, which then reads it fresh.
			myData.add(t);
		}

		/**
		 * Очистка данных таблицы
		 */
		public void clear() {
			myData.clear();
		}

		/**
		 * Число колонок в таблице
		 */
		public int getColumnCount() {
			return myCols.length;
		}

		/**
		 * Число строк
		 */
		public int getRowCount() {
			return myData.size();
		}

		/**
		 * Значение, хранящееся в ячейке [rowIndex, columnIndex]
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0: {
				// Constructors are stored under the name "<init>" and shown as the class short
				// name plus " constructor"; the method comparator uses the same rule so sorting
				// matches the text.
				String method = myData.get(rowIndex).myMethod.getShortName();
				// Для конструктора показываем вместо <init> имя класса
				if ("<init>".equals(method)) {
					method = myData.get(rowIndex).myMethod.getDeclaringClass()
							.getShortName()
							+ " constructor";
				}
				return method;
			}
			case 1:
				return myData.get(rowIndex).myMethod.getDeclaringClass()
						.getShortName();
			case 2:
				return myData.get(rowIndex).myMethod.getDeclaringClass()
						.getPackage();
			case 3:
				// Time comes from the method record's own total, whereas the call count comes from
				// the row, which createTableModel summed over all frames.
				return myData.get(rowIndex).myMethod.getTotalTime();
			case 4:
				return myData.get(rowIndex).myCount;
			}
			return null;
		}

		/**
		 * Название столбца i
		 */
		public String getColumnName(int column) {
			return myCols[column];
		}

		/**
		 * Сортировка таблицы
		 * 
		 * @param cmp
		 *            Компаратор
		 */
		public void sort(Comparator<TableRow> cmp) {
			// Sorting fires no model event, so the header listener repaints the table afterwards.
			Collections.sort(myData, cmp);
		}
	}

	/**
	 * Слушатель выбора ячеек таблицы
	 */
	private class TableSelectionListener implements ListSelectionListener {
		/**
		 * Holds the summed time of the selected rows in nanoseconds.
		 */
		long myCounter = 0;
		private ListSelectionModel mySelectionModel;

		/**
		 * При изменении выбора суммируем время выполнения для
		 * выбранных ячеек
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Rows are summed only once the user has finished changing the selection, not on each
			// intermediate event.
			if (!e.getValueIsAdjusting()) {
				mySelectionModel = (ListSelectionModel) e.getSource();
				myCounter = 0;
				int[] selection = getSelectedIndices(mySelectionModel
						.getMinSelectionIndex(), mySelectionModel
						.getMaxSelectionIndex());
				if (selection.length != 0) {
					// Column 3 is read back as text and parsed, so the sum uses exactly the values
					// shown in the table.
					for (int i = 0; i < selection.length - 1; i++)
						myCounter += Long.parseLong(myTableModel.getValueAt(
								selection[i], 3).toString());
					myCounter += Long.parseLong(myTableModel.getValueAt(
							selection[selection.length - 1], 3).toString());
				} else
					myStatusText.setText("");
			}
			// The nanosecond sum is shown in milliseconds, e.g. rows of 1000000 and 500000 give
			// 1.5 ms.
			myStatusText.setText("Total time: " + (double) myCounter / 1000000
					+ " ms");
		}

		/**
		 * @see javax.swing.JTable.getSelectedRows()
		 */
		protected int[] getSelectedIndices(int start, int stop) {
			// The selection model reports -1 for both bounds when nothing is selected.
			if (start == -1 || stop == -1) {
				return new int[0];
			}
			// The array is sized for the whole span and then trimmed: with selection {2, 5} the
			// span is 4, the loop fills [2, 5, 0, 0] and the copy returns [2, 5].
			int guesses[] = new int[stop - start + 1];

			int index = 0;
			for (int i = start; i <= stop; i++) {
				if (mySelectionModel.isSelectedIndex(i)) {
					guesses[index++] = i;
				}
			}
			int realthing[] = new int[index];
			System.arraycopy(guesses, 0, realthing, 0, index);
			return realthing;
		}
	}

	/**
	 * Класс, реализующий сортировку таблицы, по нажатию на названии столбца
	 * 
	 */
	private class MyTableHeaderListener extends MouseAdapter {
		/**
		 * Model index of the column last sorted ascending; -1 means the next click on any column
		 * sorts ascending.
		 */
		private int myLastColumn = -1;

		public void mouseClicked(MouseEvent e) {
			if (e.getSource() instanceof JTableHeader) {
				JTableHeader header = (JTableHeader) e.getSource();
				// The clicked view column is converted to its model index, so sorting still picks
				// the right data after the user drags columns into another order.
				int column = header.columnAtPoint(e.getPoint());
				column = header.getColumnModel().getColumn(column)
						.getModelIndex();
				// Clicking a new column sorts ascending (sign 1); clicking it again sorts
				// descending (sign -1) and resets the memory, so a third click sorts ascending
				// again.
				int sign = 0;
				if (myLastColumn == column) {
					sign = -1;
					myLastColumn = -1;
				} else {
					sign = 1;
					myLastColumn = column;
				}
				switch (column) {
				case 0:
					myTableModel.sort(getMethodComparator(sign));
					break;
				case 1:
					myTableModel.sort(getClassComparator(sign));
					break;
				case 2:
					myTableModel.sort(getPackageComparator(sign));
					break;
				case 3:
					myTableModel.sort(getTimeComparator(sign));
					break;
				case 4:
					myTableModel.sort(getCallCountComparator(sign));
					break;
				}
				// Repainting is needed because the model's in-place sort does not notify the
				// table.
				header.getTable().repaint();
			}
		}

		/**
		 * Each comparator multiplies the natural comparison by sign, which reverses the order when
		 * sign is -1.
		 */
		public Comparator<TableRow> getMethodComparator(final int sign) {
			return new Comparator<TableRow>() {
				public int compare(TableRow o1, TableRow o2) {
					String method1 = o1.getMyMethod().getShortName();
					// Для конструктора показываем вместо <init> имя класса
					if ("<init>".equals(method1)) {
						method1 = o1.getMyMethod().getDeclaringClass()
								.getShortName()
								+ " constructor";
					}
					String method2 = o2.getMyMethod().getShortName();
					// Для конструктора показываем вместо <init> имя класса
					if ("<init>".equals(method2)) {
						method2 = o2.getMyMethod().getDeclaringClass()
								.getShortName()
								+ " constructor";
					}
					return sign * (method1.compareTo(method2));
				}
			};
		}

		public Comparator<TableRow> getClassComparator(final int sign) {
			return new Comparator<TableRow>() {
				public int compare(TableRow o1, TableRow o2) {
					return sign
							* (o1.getMyMethod().getDeclaringClass()
									.getShortName().compareTo(o2.getMyMethod()
									.getDeclaringClass().getShortName()));
				}
			};
		}

		public Comparator<TableRow> getPackageComparator(final int sign) {
			return new Comparator<TableRow>() {
				public int compare(TableRow o1, TableRow o2) {
					return sign
							* (o1.getMyMethod().getDeclaringClass()
									.getPackage().compareTo(o2.getMyMethod()
									.getDeclaringClass().getPackage()));
				}
			};
		}

		/**
		 * Totals are compared as Long objects rather than by subtraction, so large differences
		 * cannot overflow the int result.
		 */
		public Comparator<TableRow> getTimeComparator(final int sign) {
			return new Comparator<TableRow>() {
				public int compare(TableRow o1, TableRow o2) {
					return sign
							* (Long.valueOf(o1.getMyMethod().getTotalTime())
									.compareTo(Long.valueOf(o2.getMyMethod()
											.getTotalTime())));
				}
			};
		}

		/**
		 * Counts are boxed to Long only for comparison; the stored value is an int.
		 */
		public Comparator<TableRow> getCallCountComparator(final int sign) {
			return new Comparator<TableRow>() {
				public int compare(TableRow o1, TableRow o2) {
					return sign
							* (Long.valueOf(o1.getMyCount()).compareTo(Long
									.valueOf(o2.getMyCount())));
				}
			};
		}
	}

	/**
	 * Строка для таблицы методов
	 * 
	 */
	private class TableRow {
		/**
		 * Total calls of the method, summed over every frame in every thread by createTableModel.
		 */
		private int myCount;
		private MethodRecord myMethod;

		public TableRow(final MethodRecord method, int count) {
			myCount = count;
			myMethod = method;
		}

		public int getMyCount() {
			return myCount;
		}

		public MethodRecord getMyMethod() {
			return myMethod;
		}
	}

	/**
	 * Класс для ожидания окончания работы внешней
	 * программы
	 */
	class Waiter extends Thread {
		/**
		 * The title gets a " - profiling" suffix for the whole run; the finally block puts the
		 * saved title back on every exit path.
		 */
		public void run() {
			String title = getTitle();
			setTitle(title + " - profiling");
			try {
				// Clearing the socket first makes the Stop action send nothing until this run's
				// connection exists.
				mySocket = null;
				try {
					// The connection uses myFreePort, the port that ExecuteAction actually chose,
					// which may differ from the one the user asked for.
					mySocket = ConnectionController
							.getSocket(myFreePort);
				} catch (IOException e1) {
					LOG.error(
							"Не удалось установить соединение с профайлером",
							e1);
					JOptionPane
							.showMessageDialog(
									Main.this,
									"Unable to perform action: connect to profiler\nPlease, see manual or contact support.",
									"Error", JOptionPane.ERROR_MESSAGE);
					myStateManager
							.setState(MainStateManager.STATE_BEFORE_PROFILING);
					// Returning here still runs the finally block, so the title and the user's
					// port are restored even when no connection was made.
					return;
				}
				try {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(mySocket.getInputStream()));
					// A single line is read; only the exact text "finish" counts as success, and
					// any other line, or end of stream giving null, is reported as a failed run.
					String cmd = in.readLine();
					if ("finish".equals(cmd)) {
						// Модели и компоненты перестраиваются в потоке обработки событий
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Results are always read from this fixed relative path, so the
								// shell must run from the directory where the profiled program
								// writes its output.
								loadModelFromFile(new File("output/profile.profile.xml"));
								myStateManager
										.setState(MainStateManager.STATE_AFTER_PROFILING);
								myTabs.setVisible(true);
							}
						});
					} else {
						JOptionPane
								.showMessageDialog(
										Main.this,
										"Profiling has failed. Results unavailable\nPlease, see manual or contact support",
										"Ошибка", JOptionPane.ERROR_MESSAGE);
						LOG
								.error("Profiling has failed. Results unavailable\n"
										+ "Please, see manual or contact support");
						myStateManager
								.setState(MainStateManager.STATE_BEFORE_PROFILING);
					}
				} catch (IOException e) {
					JOptionPane
							.showMessageDialog(
									Main.this,
									"Profiling has failed. Results unavailable\nPlease, see manual or contact support",
									"Ошибка", JOptionPane.ERROR_MESSAGE);
					LOG.error("Connection error", e);
					myStateManager
							.setState(MainStateManager.STATE_BEFORE_PROFILING);
				}
			} finally {
				// Restoring the user's port here undoes the substitution ExecuteAction may have
				// stored, whatever the outcome of the run.
				setTitle(title);
				String[] properties = ProfileConfig.readProperties();
				properties[3] = "" + myUserSelectedPort;
				ProfileConfig.storeProperties(properties);				
			}
		}
	}

	/**
	 * Слушатель обновления состояния фильтров классов
	 * 
	 */
	private class PackageFilterListener implements
			ClassFilter.FilterChangeListener {
		public void filterChanged(ClassFilter source) {
			// Every filter change rebuilds all three views from myProfileModel; the listener is
			// registered only in loadModelFromFile, so it never runs before a model exists.
			createBarChartModel();
			createTableModel();
			createStackTree();
		}
	}

	/**
	 * Отслеживание изменения списка пакетов
	 * 
	 */
	private class PackageListDataListener implements ListDataListener {
		public void contentsChanged(ListDataEvent e) {
			// Any add, remove or edit in the package list rebuilds the whole filter from scratch
			// rather than patching it.
			createPackageFilter();
		}

		public void intervalAdded(ListDataEvent e) {
			createPackageFilter();
		}

		public void intervalRemoved(ListDataEvent e) {
			createPackageFilter();
		}
	}

	public static void main(String[] args) {
		// Logging is configured before the window is built, so messages from construction reach
		// the configured output.
		LogConfigurator.configure(LogConfigurator.LoggerConfiguration.DEFAULT);
		new Main();
	}

	/**
	 * Основной конструктор
	 */
	public Main() {
		super("Visual-JIP");
		// Saved filters are loaded before the GUI exists; at that point PackageListDataListener is
		// not attached yet, which is why loadClassFilters builds the filter itself.
		loadClassFilters();
		// Directories are accepted so the user can move through folders; files are shown only if
		// their absolute path ends in ".profile".
		FileFilter profileFilter = new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()
						|| f.getAbsolutePath().endsWith(".profile"))
					return true;
				else
					return false;
			}

			public String getDescription() {
				return "Program profile [*.profile]";
			}
		};
		mySaver.setFileFilter(profileFilter);
		mySaver.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Filters are saved on window close; EXIT_ON_CLOSE set below then ends the process.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				saveClassFilters();
			}
		});

		myProfileOpener.setApproveButtonText("Open");
		myProfileOpener.setFileSelectionMode(JFileChooser.FILES_ONLY);
		myProfileOpener.setFileFilter(profileFilter);

		createGUI();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(900, 700);
		// Centering comes after setSize because it uses the window's current width and height.
		setLocation();
		setVisible(true);
	}

	/**
	 * Создание GUI.
	 * 
	 * Создает менюбар, тулбар, вкладки, строку состояния.
	 */
	private void createGUI() {
		Container c = getContentPane();
		// Tabs sit at the bottom and scroll instead of wrapping when they do not fit.
		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM,
				JTabbedPane.SCROLL_TAB_LAYOUT);
		myTabs.setLayout(new BorderLayout());
		myTabs.add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.addTab("Call stack", getStackFrameTab());
		tabbedPane.addTab("Methods", getMethodListTab());
		tabbedPane.addTab("Object allocations", getObjAllocTab());

		JToolBar tools = new JToolBar();
		tools.add(myExecuteAction);
		tools.add(myStopAction);
		tools.add(Box.createHorizontalStrut(5));
		tools.add(myConfigureAction);
		tools.add(Box.createHorizontalStrut(5));
		tools.add(myOpenAction);
		tools.add(mySaveAction);
		tools.add(Box.createHorizontalGlue());
		// A toggle button bound to the action shows the selected state that ShowFiltersAction
		// keeps in SELECTED_KEY.
		tools.add(new JToggleButton(myShowFiltersAction));
		// Действие не входит в меню, поэтому его клавиша F3 назначается окну
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				(KeyStroke) myShowFiltersAction.getValue(Action.ACCELERATOR_KEY), "filters");
		getRootPane().getActionMap().put("filters", myShowFiltersAction);

		// ClassList and ClassListModel are shared single instances, so the list shown here and the
		// one in the filters panel below are the same component.
		myClassList = ClassList.getInstance();
		myClassList.setModel(myClassListModel);
		myClassList.setCellRenderer(new ClassListCellRenderer());
		myClassList.addMouseListener(new ClassListCellRenderer.PackageListElementListener());
		myClassList.addKeyListener(new ClassListCellRenderer.ClassListKeyListener());
		myClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		myFilterControlBox = new ClassControlBox();
		myFilterControlBox.setList(myClassList);
		myFilterControlBox.setPreferredSize(new Dimension(250, 80));

		// From here on any edit to the package list rebuilds ClassFilter through
		// PackageListDataListener.
		myClassListModel.addListDataListener(new PackageListDataListener());
		// The result tabs stay hidden until a profile is loaded.
		myTabs.setVisible(false);
		setJMenuBar(createMenu());
		myFilters.setPreferredSize(new Dimension(300, 78));
		myFilters.setLayout(new BorderLayout());
		JList classes = ClassList.getInstance();
		classes.setCellRenderer(new ClassListCellRenderer());
		JScrollPane pane;
		myFilters.add(pane = new JScrollPane(classes));
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		myFilters.add(myFilterControlBox, BorderLayout.SOUTH);
		myFilters.setVisible(false);
		JLabel header = new JLabel("Please, select filters");
		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		myFilters.add(header, BorderLayout.NORTH);
		myTabs.add(myFilters, BorderLayout.EAST);
		myStatusBar.setPreferredSize(new Dimension(200, 24));
		myStatusBar.setLayout(new BorderLayout());
		myStatusText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		myStatusBar.add(myStatusText, BorderLayout.WEST);
		myStatusBar.setBorder(BorderFactory.createBevelBorder(1));
		c.add(myStatusBar, BorderLayout.SOUTH);
		c.add(myTabs);
		c.add(tools, BorderLayout.NORTH);

		// Each state is given the actions it enables; an action left out of a state, such as Stop
		// outside STATE_PROFILING, is managed by MainStateManager.
		MainStateManager.STATE_BEFORE_PROFILING.addAction(myOpenAction);
		MainStateManager.STATE_BEFORE_PROFILING.addAction(myExecuteAction);
		MainStateManager.STATE_BEFORE_PROFILING.addAction(myConfigureAction);
		MainStateManager.STATE_BEFORE_PROFILING.addAction(myHelpAboutAction);

		MainStateManager.STATE_PROFILING.addAction(myStopAction);
		MainStateManager.STATE_PROFILING.addAction(myHelpAboutAction);

		MainStateManager.STATE_AFTER_PROFILING.addAction(myOpenAction);
		MainStateManager.STATE_AFTER_PROFILING.addAction(mySaveAction);
		MainStateManager.STATE_AFTER_PROFILING.addAction(myExecuteAction);
		MainStateManager.STATE_AFTER_PROFILING.addAction(myConfigureAction);
		MainStateManager.STATE_AFTER_PROFILING.addAction(myHelpAboutAction);
		MainStateManager.STATE_AFTER_PROFILING.addAction(myShowFiltersAction);

		// The window starts in the pre-profiling state, so only opening, launching, configuring
		// and the about box are listed as enabled.
		myStateManager.setState(MainStateManager.STATE_BEFORE_PROFILING);
	}

	/**
	 * Создание менюбара
	 * 
	 * @return Сгенерированный менюбар
	 */
	private JMenuBar createMenu() {
		// The menus reuse the same Action objects as the toolbar, so a state change enables or
		// disables the menu item and the button together.
		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenu profile = new JMenu("Profile");
		JMenu help = new JMenu("Help");
		file.add(myOpenAction);
		file.add(mySaveAction);
		file.addSeparator();
		file.add(myExitAction);

		profile.add(myExecuteAction);
		profile.add(myStopAction);
		profile.addSeparator();
		profile.add(myConfigureAction);

		help.add(myHelpAboutAction);

		menuBar.add(file);
		menuBar.add(profile);
		menuBar.add(help);
		return menuBar;
	}

	/**
	 * @return Панель, на которой находится дерево вызовов
	 */
	private JPanel getStackFrameTab() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JScrollPane(myTree));
		// An empty DefaultTreeModel keeps the tree blank until createStackTree installs a
		// StackTreeModel.
		myTree.setModel(new DefaultTreeModel(null));
		myTree.setCellRenderer(new StackTreeCellRenderer());
		// Для работы toolTip-ов
		ToolTipManager.sharedInstance().registerComponent(myTree);
		return panel;
	}

	/**
	 * @return Панель для распредления объектов
	 */
	private JPanel getObjAllocTab() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(myBarChart = new BarChart(myAllocChartModel));
		JScrollBar scrollBar = new JScrollBar();
		// The scroll bar shares the chart's range model, so dragging it and turning the wheel move
		// the same value.
		scrollBar.setModel(myBarChart.getBoundedRangeModel());
		panel.add(scrollBar, BorderLayout.EAST);
		// The chart is repainted on each change of the range model, because the chart reads the
		// new position only when it paints.
		scrollBar.getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				myBarChart.repaint();
			}
		});
		myBarChart.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Each wheel notch moves the value by one, clamped to 0 and the model maximum;
				// value 0 with rotation -3 stays 0, and value 4 with rotation 2 becomes 6.
				int rotation = e.getWheelRotation();
				BoundedRangeModel rangeModel = myBarChart
						.getBoundedRangeModel();
				if (rotation + rangeModel.getValue() < 0) {
					rangeModel.setValue(0);
				} else if ((rotation + rangeModel.getValue()) > rangeModel
						.getMaximum()) {
					rangeModel.setValue(rangeModel.getMaximum());
				} else {
					rangeModel.setValue(rotation + rangeModel.getValue());
				}
			}
		});
		return panel;
	}

	/**
	 * @return Панель для отображения времени для каждого метода
	 */
	private JPanel getMethodListTab() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JScrollPane(myMethodTable));
		// Header clicks sort the rows, and selection changes show the summed time of the selected
		// rows.
		myMethodTable.getTableHeader().addMouseListener(
				new MyTableHeaderListener());
		myMethodTable.getSelectionModel().addListSelectionListener(
				new TableSelectionListener());
		return panel;
	}

	/**
	 * Загрузка моделей фильтров классов
	 */
	private void loadClassFilters() {
		Properties props = new Properties();
		String propsFile = "filters.properties";
		FileInputStream is = null;
		try {
			is = new FileInputStream(propsFile);
			// A missing filters.properties is ignored and leaves the properties empty, so count
			// defaults to "0" and no packages are added.
			props.load(is);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			System.err.print("Unable to open ");
			System.err.print(propsFile);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					;
				}
			}
		}

		// The file holds "count" plus keys package1 to packageN, numbered from 1; a missing entry
		// is added as the text "null", and a non-numeric count throws NumberFormatException from
		// the constructor.
		String packages = props.getProperty("count", "0");
		int count = Integer.parseInt(packages);
		for (int i = 0; i < count; i++) {
			String pkg = props.getProperty("package"
					+ String.valueOf(i + 1), "null");
			myClassListModel.addElement(new Option(pkg, false));
		}
		// Called directly because the list listener that would normally rebuild the filter is
		// attached only later, in createGUI.
		createPackageFilter();
	}

	/**
	 * Сохранение моделей фильтров классов
	 */
	private void saveClassFilters() {
		Properties props = new Properties();
		String propsFile = "filters.properties";
		// Only each option's text is saved, in the same 1-based key format that loadClassFilters
		// reads; on load every entry is recreated with false as its second argument.
		props.setProperty("count", String.valueOf(myClassListModel.size()));
		for (int i = 0; i < myClassListModel.size(); i++)
			props.setProperty("package" + String.valueOf(i + 1),
					((Option) myClassListModel.get(i)).getText());
		FileOutputStream os = null;
		try {
			// The file is written to the working directory, the same relative path that
			// loadClassFilters reads.
			os = new FileOutputStream(propsFile);
			props.store(os, "no comments");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Копирование файла
	 * 
	 * @param from
	 *            Файл, откуда копировать
	 * @param to
	 *            Куда копировать
	 */
	private void copyFile(String from, String to) {
		try {
			FileInputStream fileFrom = new FileInputStream(from);
			FileOutputStream fileTo = new FileOutputStream(to);
			BufferedInputStream bufferFrom = new BufferedInputStream(fileFrom);
			BufferedOutputStream bufferTo = new BufferedOutputStream(fileTo);
			// Bytes are copied one at a time through buffered streams.
			while (bufferFrom.available() > 0) {
				bufferTo.write(bufferFrom.read());
			}
			bufferFrom.close();
			bufferTo.close();
		} catch (FileNotFoundException e) {
			System.err.println(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Создание модели для всего профайла
	 * 
	 * @param file
	 *            Файл, в котором хранятся результаты профилирования
	 * @see org.teldavio.model.ProfileModel для подробной информации
	 */
	private void loadModelFromFile(final File file) {
		myTabs.setVisible(true);
		myProfileFile = file;
		// The parsed model must be stored before the three builders below run, since each of them
		// reads myProfileModel.
		myProfileModel = DomXMLParser.parseFile(file);
		createStackTree();
		createTableModel();
		createBarChartModel();
		// From now on any filter change rebuilds the views of the model that is loaded.
		myClassFilter.addFilterChangeListener(new PackageFilterListener());
	}

	/**
	 * Создание модели для дерева вызовов
	 */
	private void createStackTree() {
		// A new model object is installed on each call, which makes the tree drop its old nodes
		// and ask the filtered model again.
		myTree.setModel(new StackTreeModel(myProfileModel.getThreads()));
	}

	/**
	 * Создание фильтра для классов
	 * 
	 */
	private void createPackageFilter() {
		// The filter is cleared and then only options marked allowed add their text as a package
		// regexp; with options "java\..*" (allowed) and "org\..*" (not allowed) only the first is
		// added.
		this.myClassFilter.clear();
		Enumeration<Option> en = myClassListModel.elements();
		while (en.hasMoreElements()) {
			Option currentOption = en.nextElement();
			if (currentOption.isAllowed())
				this.myClassFilter.addPackageRegExp(currentOption.getText());
		}
	}

	/**
	 * Создание модели для информации о выделении объектов
	 */
	private void createBarChartModel() {
		this.myAllocChartModel.clear();
		List<ClassRecord> classes = myProfileModel.getClasses();
		// The maximum is taken over all classes, including ones the filter hides, so bar colours
		// do not change when filters change.
		long maxWeight = 0;
		for (ClassRecord rec : classes) {
			if (maxWeight < rec.getAllocationCount())
				maxWeight = rec.getAllocationCount();
		}
		for (ClassRecord rec : classes) {
			if (!(myClassFilter.accept(rec.getName())))
				continue;
			// Colour bands are relative to the largest allocation count: with a maximum of 1000,
			// 200 is blue (below 300), 450 is orange (below 600) and 800 is pink.
			if (rec.getAllocationCount() < 0.3F * maxWeight) {
				myAllocChartModel.addBar(rec.getShortName(), rec
						.getAllocationCount(), Color.BLUE);
			} else if (rec.getAllocationCount() < 0.6F * maxWeight) {
				myAllocChartModel.addBar(rec.getShortName(), rec
						.getAllocationCount(), Color.ORANGE);
			} else
				myAllocChartModel.addBar(rec.getShortName(), rec
						.getAllocationCount(), Color.PINK);
		}
		// The sorter puts bars with larger weights first.
		myAllocChartModel.setSorter(new Comparator<BarChartModel.Bar>() {
			public int compare(BarChartModel.Bar o1, BarChartModel.Bar o2) {
				return Integer.valueOf(o2.getWeight()).compareTo(
						o1.getWeight());
			}
		});
	}

	/**
	 * Создание модели для таблицы
	 */
	private void createTableModel() {
		// Call counts are summed per method over every frame of every thread; the filter is
		// applied only afterwards, when rows are added.
		HashMap<MethodRecord, Integer> methods = new HashMap<MethodRecord, Integer>();
		for (ThreadRecord tr : myProfileModel.getThreads())
			for (FrameRecord fr : tr.getFrames()) {
				traverseFrame(fr, methods);
			}
		Set<MethodRecord> methodSet = methods.keySet();
		// A new table model is built each time, and myTableModel is reassigned so the header and
		// selection listeners work on the rows that are displayed.
		myTableModel = new MethodsTableModel();
		Iterator<MethodRecord> it = methodSet.iterator();
		while (it.hasNext()) {
			MethodRecord rec = it.next();
			if (myClassFilter.accept(rec.getDeclaringClass().getName()))
				myTableModel.addRow(new TableRow(rec, methods.get(rec)
						.intValue()));
		}
		// Setting the model makes the table read the row count and columns again.
		myMethodTable.setModel(myTableModel);
	}

	/**
	 * Рекурсивный подсчёт числа вызовов каждого метода в поддереве кадра
	 */
	private void traverseFrame(FrameRecord frame,
			Map<MethodRecord, Integer> map) {
		// Counts add up across all occurrences of a method: frames of method m with counts 3 and 2
		// give m a total of 5.
		if (map.containsKey(frame.getMethod()))
			map.put(frame.getMethod(), map.get(frame.getMethod()).intValue()
					+ frame.getCallCount());
		else
			map.put(frame.getMethod(), frame.getCallCount());
		// Recursion descends into every called frame, so a very deep call tree uses a matching
		// depth of Java stack.
		for (FrameRecord f : frame.getCalledFrames())
			traverseFrame(f, map);
	}

	/**
	 * Вычисление геометрии окна
	 */
	private void setLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is centered: a 900×700 window on a 1920×1080 screen is placed at (510, 190).
		int x = (int) ((screenSize.getWidth() - this.getWidth()) / 2);
		int y = (int) ((screenSize.height - this.getHeight()) / 2);
		this.setLocation(new Point(x, y));
	}
}
