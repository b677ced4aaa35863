/*
 * Draws a horizontal bar chart from a BarChartModel. Each paint measures the widest label and
 * splits the remaining width into six ruler divisions. It then rounds the value per division up to
 * a round step and draws tick marks, dashed rulers with their values, labels and gradient-filled
 * bars. Rows sit 32 pixels apart, and only rows that fit above the bottom axis are drawn. The
 * BoundedRangeModel's value is the index of the first bar shown. A listener on the current model
 * resets the range bounds and repaints whenever the model fires a change.
 */
package org.teldavio.gui.barchart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;

public class BarChart extends JComponent {

	private static final long serialVersionUID = 6062677098610626789L;

	private final int BORDER_WIDTH = 7;
	private final int RULER_COUNT = 6;
	private final int BAR_WIDTH = 18;
	private final int STICK_SIZE = 4;
	private BarChartModel myModel = new DefaultBarChartModel();
	private BarChartModel.ModelChangeListener myListener;
	/**
	 * Pixels per ruler division, recomputed from the component width on every paint; the initial
	 * 80 only matters before the first paint.
	 */
	private int scaleSize = 80;
	/**
	 * Length of the value axis, kept equal to scaleSize times RULER_COUNT.
	 */
	private int barFieldSize = scaleSize * RULER_COUNT;
	/**
	 * Its value is the index of the first visible bar; the model listener keeps its maximum at bar
	 * count minus one.
	 */
	private BoundedRangeModel rangeModel = new DefaultBoundedRangeModel();

	public BarChart(BarChartModel chartModel) {
		super();
		// Модель по умолчанию тоже подключается, чтобы её столбики задавали прокрутку
		setBarChartModel(chartModel != null ? chartModel : myModel);
		// This listener revalidates as well as repaints. The field now holds it, so it is the one
		// the next setBarChartModel detaches.
		myModel.addModelChangeListener(myListener = new BarChartModel.ModelChangeListener() {
			@Override
			public void modelChanged() {
				BarChart.this.revalidate();
				BarChart.this.repaint();
			}
		});
	}

	/**
	 * Starts with the empty default model and pins the range to 0..0 with value 0.
	 */
	public BarChart() {
		this(null);
		rangeModel.setMinimum(0);
		rangeModel.setMaximum(0);
		rangeModel.setValue(0);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Dimension screen = getSize();

		if (myModel.getBarCount() == 0) { // Если нет данных, писать что нет
			g.drawString("Нет информации для отображения", 15, 15);
			return;
		}

		// Максимальная длина текста в пикселях
		String[] strings = new String[myModel.getBarCount()];
		for (int i = 0; i < myModel.getBarCount(); i++) {
			strings[i] = myModel.getBarText(i);
		}
		// The widest label fixes the left margin: the vertical axis sits at 2*BORDER_WIDTH plus
		// this width.
		int textFieldSize = getMaxTextWidth(g.getFontMetrics(), strings);

		// Ширину деления на оси зависит от текста
		scaleSize = (screen.width - textFieldSize - BORDER_WIDTH * 4) / RULER_COUNT;
		// Four border widths are reserved. For example, width 600 with a 100-pixel label column
		// gives (600-100-28)/6 = 78 per division and a 468-pixel axis.
		barFieldSize = scaleSize * RULER_COUNT;

		// Коротышки вдоль вертикальной оси
		for (int i = 1; i <= myModel.getBarCount(); i++) {
			// One tick per bar at y = 7 + 32*i, stopping before the bottom axis at height - 14;
			// ticks are not shifted by the scroll value.
			int currentBarVerticalLocation = BORDER_WIDTH + 32 * i;
			int rulerVerticalLocation = screen.height - BORDER_WIDTH * 2;
			if (currentBarVerticalLocation < rulerVerticalLocation) {
				int stickX1 = BORDER_WIDTH * 2 + textFieldSize - STICK_SIZE;
				int stickY1 = BORDER_WIDTH + 32 * i;
				int stickX2 = BORDER_WIDTH * 2 + textFieldSize;
				int stickY2 = stickY1;
				int stickWidth = 1;
				Color stickColor = Color.GRAY;
				drawBoldLine(g, stickX1, stickY1, stickX2, stickY2, stickWidth, stickColor);
			}
		}

		// поиск максимальной массы
		int maxWeight = 0;
		// Only positive weights raise the maximum, so all-zero or negative weights leave it at 0.
		for (int i = 0; i < myModel.getBarCount(); i++) {
			if (myModel.getBarWeight(i) > maxWeight) {
				maxWeight = myModel.getBarWeight(i);
			}
		}

		// Масштабирование холста (сколько пикселей приходится на одну единицу
		// массы); если все массы нулевые, шкала строится как для единицы
		double zoomFactor = (double) barFieldSize / Math.max(maxWeight, 1);

		// Именные деления
		double pixCost = 1 / zoomFactor; // деление на графике (цена условного
											// деления)
		double cost = scaleSize * pixCost; // Делаем шажок круглым
		// Rounds the value per division up to a multiple of 2, 5, 10, 100, 1000 or 10000, chosen
		// by its size. Continuing the example with a largest weight of 1000: 78 * 1000/468 is
		// about 166.7, ceil gives 167, and the >100 branch makes it 200.
		cost = Math.ceil(cost);
		if (cost > 10000) {
			cost = 10000 * Math.ceil(cost / 10000);
		} else if (cost > 1000) {
			cost = 1000 * Math.ceil(cost / 1000);
		} else if (cost > 100) {
			cost = 100 * Math.ceil(cost / 100);
		} else if (cost > 10) {
			cost = 10 * Math.ceil(cost / 10);
		} else if (cost > 5) {
			cost = 5 * Math.ceil(cost / 5);
		} else if (cost > 2) {
			cost = 2 * Math.ceil(cost / 2);
		}

		// Пересчитываем коэфициент масштабирования
		pixCost = cost / scaleSize;
		// Bars are scaled by the rounded step, so the longest bar may stop short of the axis end.
		// With step 200 over 78 pixels, weight 1000 maps to 390 of 468 pixels.
		zoomFactor = 1 / pixCost;

		// Деления и масштаб по горизонтали
		for (int i = 1; i <= RULER_COUNT; i++) {
			// Пунктирная линия
			int scaleHorisLocation = BORDER_WIDTH * 2 + textFieldSize + i * scaleSize;
			int scaleY1 = BORDER_WIDTH;
			int scaleY2 = screen.height - BORDER_WIDTH * 2;
			int scaleWidth = 3;
			Color scaleColor = Color.GRAY;
			// Dashed ruler at each division boundary, from the top border down to the bottom axis.
			drawMarkerLine(g, scaleHorisLocation, scaleY1, scaleHorisLocation, scaleY2, scaleWidth, scaleColor);

			// Нормируемые цены
			int textWidth = g.getFontMetrics().stringWidth(Integer.toString((int) Math.round(i * scaleSize * pixCost)));
			String text = Integer.toString((int) Math.round(i * scaleSize * pixCost));
			// Label i*step is centred under its ruler on the last pixel row, e.g. 200, 400 ...
			// 1200 for step 200.
			int textHorizLocation = BORDER_WIDTH * 2 + textFieldSize + i * scaleSize - textWidth / 2;
			g.drawString(text, textHorizLocation, screen.height - 1);
		}

		// Надписи вдоль вертикальной оси
		for (int i = 0; i < strings.length; i++) {
			// Only rows above the bottom axis are drawn, so a short component shows just the first
			// few bars from the scroll value on.
			int barVertLocation = 32 * (i + 1);
			int canvasVertSize = screen.height - BORDER_WIDTH * 2;
			if (barVertLocation < canvasVertSize) {
				// Row i shows bar value+i and skips rows past the end of the list. Labels are
				// right-aligned against the label column.
				if ((rangeModel.getValue() + i) < strings.length) {
					String text = strings[rangeModel.getValue() + i];
					int textHorizLocation = BORDER_WIDTH + textFieldSize - g.getFontMetrics().stringWidth(strings[rangeModel.getValue() + i]);
					int textVertLocation = 32 * (i + 1);
					g.drawString(text, textHorizLocation, textVertLocation);
				}
			}
		}

		// Столбики гистограммы
		for (int i = 1; i <= myModel.getBarCount(); i++) {
			int barVertLocation = 32 * i;
			int canvasVertSize = screen.height - BORDER_WIDTH * 2;
			if (barVertLocation < canvasVertSize) {
				// Bar index is offset by the scroll value, as the labels are. Bar length is weight
				// times the rescaled zoom, measured from the vertical axis.
				if ((rangeModel.getValue() + i - 1) < myModel.getBarCount()) {
					int barX1 = BORDER_WIDTH * 2 + textFieldSize;
					// Centre line at 32*i - 9. drawBar widens it by 9 each way, so the bar spans
					// 32*i-18 to 32*i and ends on the label's text baseline.
					int barY1 = 32 * i - BAR_WIDTH / 2;
					int barX2 = (int) Math.round(BORDER_WIDTH * 2 + textFieldSize + myModel.getBarWeight(rangeModel.getValue() + i - 1) * zoomFactor);
					int barY2 = 32 * i - BAR_WIDTH / 2;
					Color barColor = myModel.getColor(rangeModel.getValue() + i - 1);
					drawBar(g, barX1, barY1, barX2, barY2, BAR_WIDTH, barColor);
				}
			}
		}

		// Границы зоны
		drawBoldLine(g, BORDER_WIDTH * 2 + textFieldSize, BORDER_WIDTH, BORDER_WIDTH * 2 + textFieldSize, screen.height - BORDER_WIDTH * 2, 2,
				Color.GRAY);
		// The bottom axis spans only barFieldSize, so any remainder left by the integer division
		// of the width stays blank.
		drawBoldLine(g, BORDER_WIDTH * 2 + textFieldSize, screen.height - BORDER_WIDTH * 2, BORDER_WIDTH * 2 + textFieldSize + barFieldSize,
				screen.height - BORDER_WIDTH * 2, 2, Color.GRAY);
	}

	/**
	 * Detaches the listener held in myListener from the previous model and bounds the range to
	 * 0..count-1. It then attaches a fresh listener that refreshes those bounds and repaints on
	 * each change. A null argument fails at the first call on it.
	 */
	public void setBarChartModel(BarChartModel chartModel) {
		myModel.removeModelChangeListener(myListener);
		myModel = chartModel;
		rangeModel.setMinimum(0);
		rangeModel.setMaximum(myModel.getBarCount() - 1);
		chartModel.addModelChangeListener(myListener = new BarChartModel.ModelChangeListener() {
			@Override
			public void modelChanged() {
				rangeModel.setMinimum(0);
				rangeModel.setMaximum(myModel.getBarCount() - 1);
				BarChart.this.repaint();
			}
		});
	}

	public BarChartModel getBarChartModel() {
		return myModel;
	}

	/**
	 * Callers can read or set its value to see or change the first visible bar.
	 */
	public BoundedRangeModel getBoundedRangeModel() {
		return rangeModel;
	}
	
	// *********************************************
	// СЛУЖЕБНЫЕ МЕТОДЫ ДЛЯ ГРАФИЧЕСКИХ ПРИМИТИВОВ
	// *********************************************

	// Функция рисует толстые линии
	private void drawBoldLine(Graphics g, int x1, int y1, int x2, int y2, int width, Color c) {

		// The cast expects a Graphics2D. Stroke and paint are saved and restored so later drawing
		// is unaffected.
		Graphics2D g2 = (Graphics2D) g;

		Stroke stroke = g2.getStroke();
		Paint paint = g2.getPaint();

		g2.setPaint(c);
		g2.setStroke(new BasicStroke(width));
		g2.draw(new Line2D.Double(x1, y1, x2, y2));

		g2.setStroke(stroke);
		g2.setPaint(paint);
	}

	// Функция рисования столбиков
	private void drawBar(Graphics g, int x1, int y1, int x2, int y2, int width, Color c) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke stroke = g2.getStroke();
		Paint paint = g2.getPaint();
		try {
			// Gradient runs from dark gray at the axis to the bar's colour at its tip.
			GradientPaint grad = new GradientPaint(x1, y1, Color.DARK_GRAY, x2, y2, c);
			g2.setPaint(grad);
			if (width <= 1) {
				g.drawLine(x1, y1, x2, y2);
			} else {
				// Offsets are perpendicular to the line by half the width; width/2 is integer
				// division, so 18 gives 9. A horizontal bar gets dx 0 and dy 9. A zero-length bar
				// makes r zero, 0/0.0 is NaN and casts to 0, giving a flat polygon.
				double r = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
				int dx = (int) Math.floor(width / 2 * Math.abs(y1 - y2) / r);
				int dy = (int) Math.floor(width / 2 * Math.abs(x1 - x2) / r);
				g.fillPolygon(new Polygon(new int[] { x1 - dx, x2 - dx, x2 + dx, x1 + dx }, new int[] { y1 + dy, y2 + dy, y2 - dy, y1 - dy }, 4));
			}
		} finally {
			g2.setStroke(stroke);
			g2.setPaint(paint);
		}
	}

	// Функция рисования пунктирных линий
	private void drawMarkerLine(Graphics g, int x1, int y1, int x2, int y2, int miterlimit, Color c) {
		Graphics2D g2 = (Graphics2D) g;

		Stroke stroke = g2.getStroke();
		Paint paint = g2.getPaint();

		g2.setPaint(c);
		// The same value serves as dash length, gap and miter limit, so 3 gives 3-pixel dashes
		// with 3-pixel gaps.
		float[] dash = { miterlimit };
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, miterlimit, dash, 0));
		g2.draw(new Line2D.Double(x1, y1, x2, y2));

		g2.setStroke(stroke);
		g2.setPaint(paint);
	}

	// Процедура для вычисления максимальной ширины текста
	private int getMaxTextWidth(FontMetrics metrics, String[] strings) {
		// Returns 0 for an empty array.
		int max = 0;
		for (int i = 0; i < strings.length; i++) {
			if (metrics.stringWidth(strings[i]) > max) {
				max = metrics.stringWidth(strings[i]);
			}
		}
		return max;
	}

}
