/*
 * Drives a MultiPlotPanel with no window: it is sized and laid out by hand, four series are
 * plotted, mouse events go straight to the waveform plotter, toolbar buttons are picked by index,
 * and every plotter's x view is read back. Each test starts from views fitted to the data: 0 to
 * 999 for the 1000-point series, 100 to 999 for energy, whose first 100 values are not finite, and
 * 0 to 160 for f0.
 */
package plotPanel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plot tools, through MultiPlotPanel's own buttons and mouse events on its plotter. */
class MultiPlotPanelTest {
	private MultiPlotPanel panel;
	private Plotter[] plotters;

	@BeforeEach
	void plotFourSeries() {
		panel = new MultiPlotPanel();
		panel.setSize(640, 480);
		// Nothing lays out a panel that is never shown, so this gives the plotters the width they
		// need to map pixels to data x.
		layout(panel);
		double[] y = new double[1000];
		for (int i = 0; i < y.length; i++) {
			y[i] = Math.sin(i / 50.0);
		}
		// Log energy of silence and LPC of a silent frame give values that are left out.
		double[] energy = y.clone();
		Arrays.fill(energy, 0, 100, Double.NEGATIVE_INFINITY);
		energy[500] = Double.NaN;
		panel.plotter.plot(y);
		panel.excitationPlotter.plot(y);
		panel.energyPlotter.plot(energy);
		panel.f0Plotter.plot(new double[] { 0, 80, 160 }, new double[] { 0, 80, 0 });
		plotters = new Plotter[] { panel.plotter, panel.excitationPlotter, panel.energyPlotter, panel.f0Plotter };
	}

	@Test
	void clickZoomsInAndOutAboutThePointAndTheOtherPlotsFollow() {
		double at = panel.plotter.getXSelectionCoordinates(200, 200)[0];
		// Selected as a click does; their actions only set the mouse cursor, which needs a screen.
		tool(1).setSelected(true);
		mouse(MouseEvent.MOUSE_CLICKED, 200);
		// Halving the 999-wide view leaves 999/4 on either side of the clicked x, and the energy
		// and f0 plots, though fitted differently, are expected to share that view.
		assertViews(at - 999 / 4.0, at + 999 / 4.0);
		at = panel.plotter.getXSelectionCoordinates(300, 300)[0];
		tool(2).setSelected(true);
		mouse(MouseEvent.MOUSE_CLICKED, 300);
		// Zooming out doubles the 499.5-wide view back to 999, so 999/2 lies on either side of the
		// x at pixel 300.
		assertViews(at - 999 / 2.0, at + 999 / 2.0);
	}

	@Test
	void dragWithZoomToSelectionZoomsAllFourToTheSpan() {
		double[] span = panel.plotter.getXSelectionCoordinates(150, 300);
		tool(3).setSelected(true);
		// The drag runs right to left, yet the span is expected to match a left to right drag,
		// with the smaller x first.
		drag(300, 150);
		assertViews(span[0], span[1]);
		drag(200, 201);
		assertViews(span[0], span[1]);
	}

	@Test
	void dragWithSelectStoresTheSpanAndZoomsNothing() {
		double[] span = panel.plotter.getXSelectionCoordinates(120, 260);
		tool(4).doClick();
		drag(120, 260);
		assertArrayEquals(span, panel.getXSelectionCoordinates());
		assertArrayEquals(new double[] { 0, 999 }, panel.excitationPlotter.getXView());
	}

	@Test
	void zoomFitRefitsEachPlotToItsFiniteData() {
		tool(1).setSelected(true);
		mouse(MouseEvent.MOUSE_CLICKED, 200);
		tool(5).doClick();
		assertArrayEquals(new double[] { 0, 999 }, panel.plotter.getXView());
		assertArrayEquals(new double[] { 100, 999 }, panel.energyPlotter.getXView());
		assertArrayEquals(new double[] { 0, 160 }, panel.f0Plotter.getXView());
		assertTrue(tool(0).isSelected());
	}

	private JToggleButton tool(int index) {
		return (JToggleButton) panel.getJToolBarZoom().getComponent(index);
	}

	private void mouse(int id, int x) {
		// dispatchEvent runs the plotter's listeners at once; y 40 lies inside the plot area,
		// below the 18-pixel top margin.
		panel.plotter.dispatchEvent(new MouseEvent(panel.plotter, id, 0, 0, x, 40, 1, false, MouseEvent.BUTTON1));
	}

	private void drag(int from, int to) {
		mouse(MouseEvent.MOUSE_PRESSED, from);
		mouse(MouseEvent.MOUSE_DRAGGED, to);
		mouse(MouseEvent.MOUSE_RELEASED, to);
	}

	private void assertViews(double min, double max) {
		for (Plotter plotter : plotters) {
			assertArrayEquals(new double[] { min, max }, plotter.getXView(), 1e-9);
		}
	}

	private static void layout(Container container) {
		container.doLayout();
		for (Component c : container.getComponents()) {
			if (c instanceof Container) {
				layout((Container) c);
			}
		}
	}
}
