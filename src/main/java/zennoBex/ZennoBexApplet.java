/*
 * Applet entry point that sizes itself to 640 by 480 and shows one ZennoBex panel as its content.
 */
package zennoBex;

import java.awt.Dimension;

import javax.swing.JApplet;

public class ZennoBexApplet extends JApplet {
	
	/* (non-Java-doc)
	 * @see java.applet.Applet#init()
	 */
	@Override
	public void init() {
		super.init();
		this.setSize(new Dimension(640,480));
		ZennoBex zennoBexPanel = new ZennoBex(); 

	   	this.getContentPane().add(zennoBexPanel);
	}
}
