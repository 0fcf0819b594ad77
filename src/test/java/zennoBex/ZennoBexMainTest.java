/*
 * Runs ZennoBexMain.main, finds the frame it shows, checks the applet's size and that its buttons,
 * combo boxes and four plotters are showing, then closes the window and checks that it was
 * disposed.
 */
package zennoBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import plotPanel.MultiPlotPanel;
import plotPanel.Plotter;

/** Opens a window, so it runs with a screen (xvfb-run on a machine without one). */
@Tag("screen")
class ZennoBexMainTest {

	@Test
	void mainShowsTheAppletWithItsPanelAndClosesIt() throws Exception {
		ZennoBexMain.main(new String[0]);
		// main only queues its work, and this empty task returns after that work has run, because
		// the event queue runs tasks in order.
		SwingUtilities.invokeAndWait(() -> { });
		Frame frame = Frame.getFrames()[0];
		ZennoBexApplet applet = ZennoBexTest.find(frame, ZennoBexApplet.class, a -> true);
		assertEquals(new Dimension(640, 480), applet.getSize());
		for (String text : new String[] { "Open", "Play", "Stop", "Synthesize", "Load" }) {
			assertTrue(ZennoBexTest.find(applet, AbstractButton.class, b -> text.equals(b.getText())).isShowing(), text);
		}
		for (String tip : new String[] { "Select LP Order", "Select excitation type" }) {
			assertTrue(ZennoBexTest.find(applet, JComboBox.class, c -> tip.equals(c.getToolTipText())).isShowing(), tip);
		}
		MultiPlotPanel plots = ZennoBexTest.find(applet, MultiPlotPanel.class, p -> true);
		for (Plotter plotter : new Plotter[] { plots.plotter, plots.excitationPlotter, plots.energyPlotter, plots.f0Plotter }) {
			assertTrue(plotter.isShowing());
		}

		// This runs the window listener, and DISPOSE_ON_CLOSE disposes the frame; the next empty
		// task waits for that.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(frame.isDisplayable());
	}
}
