/*
 * Abstract bar storage that views read by index; subclasses keep the bars and call
 * fireModelChanged after edits. Each notification first calls resorting, so listeners read bars in
 * sorter order. It then calls every registered listener in the order they were added.
 */
package org.teldavio.gui.barchart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public abstract class BarChartModel {
	
	public abstract int getBarCount();
	
	public abstract String getBarText(int index);
    public abstract int getBarWeight(int index);
    public abstract Color getColor(int index);
    public abstract void addBar(String text, int weight, Color color);
	public abstract void removeBar(String text);
	public abstract void clear();

	abstract Bar getBar(int index);
	public abstract Comparator<Bar> getSorter();
	public abstract void setSorter(Comparator<Bar> sorter);
	
	private ArrayList<ModelChangeListener> myListeners = new ArrayList<ModelChangeListener>();
	
	public static interface ModelChangeListener {
		public void modelChanged();
	}
	
	public void addModelChangeListener(ModelChangeListener listener) {
		myListeners.add(listener);
	}
	
	/**
	 * Removes only the first listener equal to the argument; a listener that is not registered is
	 * ignored.
	 */
	public void removeModelChangeListener(ModelChangeListener listener) {
		for (int i = 0; i < myListeners.size(); i++) {
			if (listener.equals(myListeners.get(i))) {
				myListeners.remove(i);
				return;
			}
		}
	}
	
	protected void fireModelChanged() {
		// Sorting happens before listeners run, so any repaint they trigger sees the new order.
		resorting();
		Iterator<ModelChangeListener> it = myListeners.iterator();
		while (it.hasNext())
			it.next().modelChanged();
	}
	
	protected abstract void resorting();
	
	/**
	 * One bar's label, weight and colour, set only in the constructor.
	 */
	public static class Bar {
	    private String text;
	    private int weight;
	    private Color color;

	    public Bar(String text, int weight, Color color) {
	        this.color = color;
	        this.text = text;
	        this.weight = weight;
	    }
	    
	    public Color getColor() {
	    	return color;
	    }
	    
	    public String getText() {
	    	return text;
	    }
	    
	    public int getWeight() {
	    	return weight;
	    }
	}

}
