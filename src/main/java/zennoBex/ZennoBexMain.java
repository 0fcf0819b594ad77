package zennoBex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the part a browser played for ZennoBexApplet: creates it, calls init() and start(), shows
 * it in a window of the applet's size, and calls stop() and destroy() when the window closes.
 */
public class ZennoBexMain {
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final ZennoBexApplet applet = new ZennoBexApplet();
				applet.init();
				applet.start();
				JFrame frame = new JFrame("ZennoBex");
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						applet.stop();
						applet.destroy();
					}
				});
				frame.getContentPane().setPreferredSize(applet.getSize());
				frame.getContentPane().add(applet);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
