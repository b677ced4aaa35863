/*
 * Keeps bars in a list and re-sorts it on every add, remove or clear before listeners are
 * notified. The default order puts the heaviest bar first.
 */
package org.teldavio.gui.barchart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DefaultBarChartModel extends BarChartModel {
	private ArrayList<Bar> myBars = new ArrayList<Bar>();
	private Comparator<Bar> comparator = new Comparator<Bar>() {
		@Override
		public int compare(Bar o1, Bar o2) {
			// Compares o2 with o1, which reverses the natural order and gives descending weight.
			return Integer.valueOf(o2.getWeight()).compareTo(o1.getWeight());
		}
	};

	public DefaultBarChartModel() {

	}

	@Override
	public int getBarCount() {
		return myBars.size();
	}

	@Override
	public String getBarText(int index) {
		return myBars.get(index).getText();
	}

	@Override
	public int getBarWeight(int index) {
		return myBars.get(index).getWeight();
	}

	@Override
	public Color getColor(int index) {
		return myBars.get(index).getColor();
	}

	@Override
	public void addBar(String text, int weight, Color color) {
		myBars.add(new Bar(text, weight, color));
        fireModelChanged();
	}
	
	@Override
	public void removeBar(String text) {
		// Removes only the first bar with this text and notifies even when none matched. A stored
		// bar with null text throws here.
		for (int i = 0; i < myBars.size(); i++) {
			if (myBars.get(i).getText().equals(text)) {
				myBars.remove(i);
				break;
			}
		}
		fireModelChanged();
	}
	
	@Override
	public Comparator<Bar> getSorter() {
		return comparator;
	}
	
	@Override
	Bar getBar(int index) {
		return myBars.get(index);
	}
	
	@Override
	public void clear() {
		myBars.clear();
		fireModelChanged();
	}
	
	@Override
	public void setSorter(Comparator<Bar> sorter) {
		// A new sorter takes effect only on the next add, remove or clear, since nothing resorts
		// here.
		comparator = sorter;
	}	
	
	protected void resorting() {
		Collections.sort(myBars, getSorter());
	}
}
