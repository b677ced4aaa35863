package org.teldavio.tests;

import org.junit.Test;

public class TestBarChart {

	@Test
	public void testModel() {
	}
}
