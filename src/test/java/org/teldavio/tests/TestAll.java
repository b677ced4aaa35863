/*
 * Runs the chart, model, class filter, connection, global state, XML parser and profile config
 * tests as one JUnit suite.
 */
package org.teldavio.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@SuiteClasses({TestBarChart.class, TestModel.class, TestClassFilter.class, TestConnectionController.class, GlobalStateTest.class,
		TestDomXMLParser.class, TestProfileConfig.class})
@RunWith(Suite.class)
public class TestAll {

}
