/*
 * Tests the ClassFilter from getInstance under the ACCEPT policy against package patterns, and the
 * click and Enter listeners of the class chooser list on the model from
 * ClassListModel.getInstance. Logging is set up for JUnit once before the tests. The filter's
 * rules are cleared between pattern groups and the model before and after its test, since both are
 * fetched through getInstance rather than created.
 */
package org.teldavio.tests;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.teldavio.gui.classchooser.ClassList;
import org.teldavio.gui.classchooser.ClassListCellRenderer;
import org.teldavio.gui.classchooser.ClassListModel;
import org.teldavio.gui.classchooser.Option;
import org.teldavio.gui.util.ClassFilter;
import org.teldavio.log.LogConfigurator;

public class TestClassFilter {

	@BeforeClass
	public static void setUpBeforeClass() {
		LogConfigurator.configure(LogConfigurator.LoggerConfiguration.JUNIT);
	}

	@Test
	public void testPackageFilter() {
		ClassFilter filter = ClassFilter.getInstance();
		filter.setPolitic(ClassFilter.Politic.ACCEPT);
		filter.addPackageRegExp("java.*");
		Assert.assertTrue(filter.accept("java.lang.op.OOml"));
		filter.clear();
		filter.addPackageRegExp("java.lang");
		Assert.assertTrue(filter.accept("java.lang"));
		// The dot in this rule only matches a literal dot, and a rule for a package doesn't accept
		// the classes inside it.
		Assert.assertTrue(!filter.accept("java,lang"));
		Assert.assertTrue(!filter.accept("java.lang.String"));
		// Rules add up: the new pattern accepts String, while java.awt matches neither rule.
		filter.addPackageRegExp("java.lang.*");
		Assert.assertTrue(filter.accept("java.lang.String"));
		Assert.assertTrue(!filter.accept("java.awt"));
		filter.clear();
		filter.addPackageRegExp("c.");
		Assert.assertTrue(filter.accept("c."));
	}

	@Test
	public void testRuleList() {
		ClassList list = ClassList.getInstance();
		ClassListModel model = ClassListModel.getInstance();
		model.clear();
		list.setModel(model);
		MouseEvent click = new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
		// A click or Enter in the list without rules has no rule to act on
		new ClassListCellRenderer.PackageListElementListener().mouseClicked(click);
		new ClassListCellRenderer.ClassListKeyListener().keyPressed(
				new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		// A click on a rule toggles it
		model.addElement(new Option("java.*", true));
		new ClassListCellRenderer.PackageListElementListener().mouseClicked(click);
		Assert.assertFalse(((Option) model.get(0)).isAllowed());
		model.clear();
	}
}
