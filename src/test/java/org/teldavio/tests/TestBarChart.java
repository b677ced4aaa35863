/*
 * Exercises how DefaultBarChartModel orders bars, removes them, re-sorts with a custom comparator
 * and notifies listeners. Then checks that a BarChart's default model drives its scroll range and
 * that zero-weight bars leave a sampled pixel unpainted.
 */
package org.teldavio.tests;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Comparator;

import org.junit.Assert;
import org.junit.Test;
import org.teldavio.gui.barchart.BarChart;
import org.teldavio.gui.barchart.BarChartModel;
import org.teldavio.gui.barchart.DefaultBarChartModel;

public class TestBarChart {

	@Test
	public void testModel() {
		DefaultBarChartModel model = new DefaultBarChartModel();
		// A one-element array lets the anonymous listener increment the count, since a captured
		// local variable can't be reassigned.
		final int[] changes = { 0 };
		model.addModelChangeListener(new BarChartModel.ModelChangeListener() {
			public void modelChanged() {
				changes[0]++;
			}
		});
		model.addBar("Cart", 2, Color.BLUE);
		model.addBar("Price", 60, Color.PINK);
		model.addBar("String", 25, Color.ORANGE);
		Assert.assertEquals(3, changes[0]);
		// The longest bar first
		Assert.assertEquals(3, model.getBarCount());
		Assert.assertEquals("Price", model.getBarText(0));
		Assert.assertEquals(60, model.getBarWeight(0));
		Assert.assertEquals(Color.PINK, model.getColor(0));
		Assert.assertEquals("String", model.getBarText(1));
		Assert.assertEquals("Cart", model.getBarText(2));

		model.removeBar("String");
		Assert.assertEquals(2, model.getBarCount());
		Assert.assertEquals("Cart", model.getBarText(1));

		model.setSorter(new Comparator<BarChartModel.Bar>() {
			public int compare(BarChartModel.Bar o1, BarChartModel.Bar o2) {
				return o1.getText().compareTo(o2.getText());
			}
		});
		// Once the text comparator is set, the new bar is placed by name, giving Apple, Cart,
		// Price.
		model.addBar("Apple", 1, Color.BLUE);
		Assert.assertEquals("Apple", model.getBarText(0));
		Assert.assertEquals("Cart", model.getBarText(1));
		Assert.assertEquals("Price", model.getBarText(2));

		model.clear();
		Assert.assertEquals(0, model.getBarCount());
		// Three adds, one remove, one add and one clear make six notifications, so setting the
		// sorter fires none.
		Assert.assertEquals(6, changes[0]);
	}

	@Test
	public void testChart() {
		BarChart chart = new BarChart();
		// The bars of the default model set the scrolling range
		chart.getBarChartModel().addBar("Cart", 0, Color.RED);
		chart.getBarChartModel().addBar("Price", 0, Color.RED);
		Assert.assertEquals(1, chart.getBoundedRangeModel().getMaximum());
		// Bars of no weight draw nothing over the labels left of the axis
		chart.setSize(400, 200);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
		chart.paint(image.getGraphics());
		// A new ARGB image is all zero (transparent), so zero here means nothing was drawn at (1,
		// 28).
		Assert.assertEquals(0, image.getRGB(1, 28));
	}
}
