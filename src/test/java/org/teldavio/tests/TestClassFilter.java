package org.teldavio.tests;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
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
		Assert.assertTrue(!filter.accept("java,lang"));
		Assert.assertTrue(!filter.accept("java.lang.String"));
		filter.addPackageRegExp("java.lang.*");
		Assert.assertTrue(filter.accept("java.lang.String"));
		Assert.assertTrue(!filter.accept("java.awt"));
		filter.clear();
		filter.addPackageRegExp("c.");
		Assert.assertTrue(filter.accept("c."));
	}
}
