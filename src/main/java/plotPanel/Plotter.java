package plotPanel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import javax.swing.JPanel;

/**
 * Plots one data series y against x in a view given in data coordinates, with a title, axis
 * labels, tick values and an optional grid. Non-finite values are left out of drawing and of
 * fitting. Pixel arguments are in the plotter's own coordinates; the plot area has fixed margins,
 * so plotters of the same width map a pixel to the same x.
 */
public class Plotter extends JPanel {

	private static final long serialVersionUID = 1L;
	// Margins of the plot area: tick values and the y label on the left, the title on top, tick
	// values and the x label below.
	private static final int LEFT = 64, RIGHT = 12, TOP = 18, BOTTOM = 32;
	private double[] x = null;
	private double[] y = null;
	private double xMin, xMax, yMin, yMax;
	private String title, xLabel, yLabel;
	private boolean xyGridOn;
	// Pixel x where a drag started and where it is now; null when not set
	private Integer startCursorX, cursorX;

	public Plotter() {
		super();
		initialize();
	}

	/**
	 * Puts the plotter in the empty state of a new one: no data, labels or grid, view x 0 to 1
	 * and y -1 to 1
	 */
	public void initialize() {
		x = null;
		y = null;
		xMin = 0;
		xMax = 1;
		yMin = -1;
		yMax = 1;
		title = "";
		xLabel = "";
		yLabel = "";
		xyGridOn = false;
		startCursorX = null;
		cursorX = null;
		setBackground(Color.WHITE);
		repaint();
	}

	/**
	 * Plots y against 0..n-1 and fits the view to it
	 */
	public void plot(double[] y) {
		double[] x = new double[y.length];
		for (int i = 0; i < x.length; i++) {
			x[i] = i;
		}
		plot(x, y);
	}

	/**
	 * Plots y against x and fits the view to it
	 */
	public void plot(double[] x, double[] y) {
		this.x = x;
		this.y = y;
		xyZoomFit();
	}

	public void clear() {
		x = null;
		y = null;
		repaint();
	}

	public void setTitle(String title) {
		this.title = title;
		repaint();
	}

	public void setXlabel(String xLabel) {
		this.xLabel = xLabel;
		repaint();
	}

	public void setYlabel(String yLabel) {
		this.yLabel = yLabel;
		repaint();
	}

	/**
	 * Draws a grid on the ticks of both axes
	 */
	public void setXYGridOn(boolean xyGridOn) {
		this.xyGridOn = xyGridOn;
		repaint();
	}

	public void setXView(double min, double max) {
		xMin = min;
		xMax = max;
		repaint();
	}

	/**
	 * @param view {min, max}, as getXView returns it
	 */
	public void setXView(double[] view) {
		setXView(view[0], view[1]);
	}

	/**
	 * @return {min, max} of the x view
	 */
	public double[] getXView() {
		return new double[] { xMin, xMax };
	}

	public void xLim(double min, double max) {
		setXView(min, max);
	}

	public void setYView(double min, double max) {
		yMin = min;
		yMax = max;
		repaint();
	}

	/**
	 * Fits the view to all finite data, with a margin of 5% of the range in y. A single x or y
	 * value is given a range of one either side.
	 */
	public void xyZoomFit() {
		double x0 = Double.POSITIVE_INFINITY, x1 = Double.NEGATIVE_INFINITY;
		double y0 = Double.POSITIVE_INFINITY, y1 = Double.NEGATIVE_INFINITY;
		for (int i = 0; y != null && i < y.length; i++) {
			if (Double.isFinite(x[i]) && Double.isFinite(y[i])) {
				x0 = Math.min(x0, x[i]);
				x1 = Math.max(x1, x[i]);
				y0 = Math.min(y0, y[i]);
				y1 = Math.max(y1, y[i]);
			}
		}
		// Nothing finite to fit
		if (x0 > x1) {
			return;
		}
		double xPad = x1 > x0 ? 0 : 1;
		double yPad = y1 > y0 ? (y1 - y0) * 0.05 : 1;
		setXView(x0 - xPad, x1 + xPad);
		setYView(y0 - yPad, y1 + yPad);
	}

	/**
	 * Repaints in the current view
	 */
	public void updateView() {
		repaint();
	}

	/**
	 * Halves the x range about its middle
	 */
	public void xZoomIn() {
		xZoom((xMin + xMax) / 2, 0.5);
	}

	/**
	 * Doubles the x range about its middle
	 */
	public void xZoomOut() {
		xZoom((xMin + xMax) / 2, 2);
	}

	/**
	 * Halves the x range about the data x at pixel px
	 */
	public void xZoomIn(int px) {
		xZoom(toDataX(px), 0.5);
	}

	/**
	 * Doubles the x range about the data x at pixel px
	 */
	public void xZoomOut(int px) {
		xZoom(toDataX(px), 2);
	}

	private void xZoom(double centre, double factor) {
		double half = (xMax - xMin) * factor / 2;
		setXView(centre - half, centre + half);
	}

	/**
	 * Sets the x range to the data between two pixels
	 */
	public void xZoomTo(int px1, int px2) {
		setXView(getXSelectionCoordinates(px1, px2));
	}

	/**
	 * @return The data x at two pixels, smaller first
	 */
	public double[] getXSelectionCoordinates(int px1, int px2) {
		double x1 = toDataX(px1), x2 = toDataX(px2);
		return new double[] { Math.min(x1, x2), Math.max(x1, x2) };
	}

	/**
	 * Marks where a drag starts
	 */
	public void startCursor(int x, int y) {
		startCursorX = x;
	}

	/**
	 * Marks where a drag is now; with the start set, the span between them is shown
	 */
	public void locateCursor(int x, int y) {
		cursorX = x;
	}

	public void clearStartCursor() {
		startCursorX = null;
	}

	public void clearCursor() {
		cursorX = null;
	}

	private double toDataX(int px) {
		return xMin + (px - LEFT) * (xMax - xMin) / (getWidth() - LEFT - RIGHT);
	}

	private double toPixelX(double x) {
		return LEFT + (x - xMin) * (getWidth() - LEFT - RIGHT) / (xMax - xMin);
	}

	private double toPixelY(double y) {
		return TOP + (yMax - y) * (getHeight() - TOP - BOTTOM) / (yMax - yMin);
	}

	/**
	 * Tick spacing of 1, 2 or 5 times a power of ten, giving at most n + 1 ticks (n at least one)
	 * over the range
	 */
	private static double tickStep(double range, int n) {
		n = Math.max(n, 1);
		double step = Math.pow(10, Math.floor(Math.log10(range / n)));
		for (double m : new double[] { 1, 2, 5 }) {
			if (range / (step * m) <= n) {
				return step * m;
			}
		}
		return step * 10;
	}

	/**
	 * The multiples of step from min to max; none for a view of no or non-finite width
	 */
	private static double[] ticks(double min, double max, double step) {
		double first = Math.ceil(min / step);
		int count = step > 0 && Double.isFinite(step) ? (int) Math.floor(max / step - first) + 1 : 0;
		double[] ticks = new double[Math.max(count, 0)];
		for (int i = 0; i < ticks.length; i++) {
			ticks[i] = (first + i) * step;
		}
		return ticks;
	}

	private static String tickValue(double value, double step) {
		return String.format("%." + (int) Math.max(0, -Math.floor(Math.log10(step))) + "f", value);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		FontMetrics fm = g2.getFontMetrics();
		int w = getWidth() - LEFT - RIGHT, h = getHeight() - TOP - BOTTOM;
		g2.setColor(Color.BLACK);
		g2.drawString(title, LEFT + (w - fm.stringWidth(title)) / 2, TOP - 5);
		g2.drawString(xLabel, LEFT + (w - fm.stringWidth(xLabel)) / 2, getHeight() - 4);
		Graphics2D rotated = (Graphics2D) g2.create();
		rotated.rotate(-Math.PI / 2);
		rotated.drawString(yLabel, -(TOP + (h + fm.stringWidth(yLabel)) / 2), fm.getAscent());
		rotated.dispose();

		// Ticks with their values, and the grid on them
		double xStep = tickStep(xMax - xMin, w / 80), yStep = tickStep(yMax - yMin, h / 25);
		for (double tick : ticks(xMin, xMax, xStep)) {
			int px = (int) Math.round(toPixelX(tick));
			String value = tickValue(tick, xStep);
			g2.setColor(xyGridOn ? Color.LIGHT_GRAY : Color.BLACK);
			g2.drawLine(px, xyGridOn ? TOP : TOP + h - 4, px, TOP + h);
			g2.setColor(Color.BLACK);
			g2.drawString(value, px - fm.stringWidth(value) / 2, TOP + h + fm.getAscent() + 2);
		}
		for (double tick : ticks(yMin, yMax, yStep)) {
			int py = (int) Math.round(toPixelY(tick));
			String value = tickValue(tick, yStep);
			g2.setColor(xyGridOn ? Color.LIGHT_GRAY : Color.BLACK);
			g2.drawLine(LEFT, py, xyGridOn ? LEFT + w : LEFT + 4, py);
			g2.setColor(Color.BLACK);
			g2.drawString(value, LEFT - fm.stringWidth(value) - 3, py + fm.getAscent() / 2);
		}
		g2.drawRect(LEFT, TOP, w, h);

		// The data and the dragged span, inside the plot area
		g2.clipRect(LEFT, TOP, w + 1, h + 1);
		if (y != null) {
			Path2D.Double path = new Path2D.Double();
			boolean penDown = false;
			for (int i = 0; i < y.length; i++) {
				boolean finite = Double.isFinite(x[i]) && Double.isFinite(y[i]);
				if (finite && penDown) {
					path.lineTo(toPixelX(x[i]), toPixelY(y[i]));
				} else if (finite) {
					path.moveTo(toPixelX(x[i]), toPixelY(y[i]));
				}
				penDown = finite;
			}
			g2.setColor(Color.BLUE);
			g2.draw(path);
		}
		if (startCursorX != null && cursorX != null) {
			g2.setColor(new Color(255, 128, 0, 64));
			g2.fillRect(Math.min(startCursorX, cursorX), TOP, Math.abs(cursorX - startCursorX), h);
		}
		g2.dispose();
	}
}
