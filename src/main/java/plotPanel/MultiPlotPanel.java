/*
 * Builds a Swing panel with a toolbar of six toggle buttons, of which only one can be selected at
 * a time, above four stacked Plotter components. Mouse events on the first plotter either zoom it
 * or record a selected x range, depending on which toggle is selected. After a zoom, the other
 * three plotters copy its x view so that all four stay aligned. The press and release handlers
 * share pixel fields to pass the drag start to the drag end. The toolbar must be built before any
 * mouse listener runs, because the listeners read the button fields directly.
 */
package plotPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class MultiPlotPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JToolBar jToolBarZoom = null;
	private JToggleButton jButtonZoomIn = null;
	private JToggleButton jButtonZoomOut = null;
	private JToggleButton jButtonZoomFit = null;
	private ButtonGroup buttonGroupZoom = null;
	/**
	 * This cursor is changed by the toolbar actions but is only applied in mouseEntered, so a new
	 * mode's cursor appears the next time the mouse enters the plot.
	 */
	private Cursor plotMouseCursor = Cursor.getDefaultCursor();
	private Toolkit tkMouseCursor = Toolkit.getDefaultToolkit();
	private JToggleButton jButtonCursor = null;
	/**
	 * These are the pixel positions of the last press (Min) and release (Max) in drag modes. The
	 * names do not imply order: dragging leftwards leaves plotMinX greater than plotMaxX.
	 */
	private int plotMinX, plotMinY, plotMaxX, plotMaxY;
	public Plotter plotter, excitationPlotter, energyPlotter, f0Plotter;
	private JToggleButton jButtonZoomSelect = null;
	private JToggleButton jButtonSelect = null;
	private JPanel plotsPanel = null;
	private double[] xCoordinates = null; // For zoom and selection of plot:
											// x-coordinates
	private double[] yCoordinates = null;

	/**
	 * This is the default constructor
	 */
	public MultiPlotPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(640, 480);
		this.setLayout(new BorderLayout());
		// This call builds the toolbar and every toggle button, so the button fields are non-null
		// before the listeners below dereference them.
		this.add(getJToolBarZoom(), BorderLayout.NORTH); // The zoom and select
															// buttons
		plotsPanel = new JPanel(); // The plot Panel
		plotsPanel.setLayout(new BoxLayout(plotsPanel, BoxLayout.Y_AXIS));
		plotsPanel.setSize(new Dimension(640, 480));
		plotter = new Plotter();
		excitationPlotter = new Plotter();
		energyPlotter = new Plotter();
		f0Plotter = new Plotter();
		// plotsPanel was given an explicit size above, so getWidth and getHeight are not zero
		// yet: each plotter prefers 640*2/3 = 426 by 480/4 = 120 pixels.
		plotter.setPreferredSize(new Dimension(plotsPanel.getWidth() * 2 / 3,
				plotsPanel.getHeight() * 1 / 4));
		excitationPlotter.setPreferredSize(new Dimension(plotsPanel.getWidth() * 2 / 3,
				plotsPanel.getHeight() * 1 / 4));
		energyPlotter.setPreferredSize(new Dimension(plotsPanel.getWidth() * 2 / 3,
				plotsPanel.getHeight() * 1 / 4));
		f0Plotter.setPreferredSize(new Dimension(plotsPanel.getWidth() * 2 / 3,
				plotsPanel.getHeight() * 1 / 4));
		plotsPanel.add(plotter);
		plotsPanel.add(excitationPlotter);
		plotsPanel.add(energyPlotter);
		plotsPanel.add(f0Plotter);
		this.add(plotsPanel, BorderLayout.CENTER);
		plotter.initialize();
		plotter.setXYGridOn(true);
		excitationPlotter.initialize();
		excitationPlotter.setXYGridOn(true);
		// Add mouse listeners to the plotPanel:
		plotter.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// In zoom-to-selection mode a click is left to the press and release handlers. In
				// any other mode zoomAction runs, and in cursor mode this only re-syncs the other
				// plotters to plotter's x view.
				if (!jButtonZoomSelect.isSelected()) {
					// Zoom according to selected button
					zoomAction(e);
				}
			}

			public void mousePressed(MouseEvent e) {
				if (jButtonZoomSelect.isSelected() ||
						jButtonSelect.isSelected()) {
					// This saves the drag start point for mouseReleased and marks it on the plot.
					plotMinX = e.getX();
					plotMinY = e.getY();
					plotter.startCursor(plotMinX, plotMinY);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (jButtonZoomSelect.isSelected() ||
						jButtonSelect.isSelected()) {
					// This saves the drag end point, repaints once with it marked, and then clears
					// both marks so no drag rectangle stays drawn.
					plotMaxX = e.getX();
					plotMaxY = e.getY();
					plotter.startCursor(plotMaxX, plotMaxY);
					plotter.updateView();
					plotter.clearStartCursor();
					plotter.clearCursor();
					// Zoom mode:
					if (jButtonZoomSelect.isSelected()) {
						// The drag must span more than one pixel to zoom: a press at x=100
						// released at x=101 gives |100-101| = 1 and is ignored. The selection is
						// still recorded in xCoordinates, in plot units from plotter, whenever the
						// zoom happens.
						if (Math.abs(plotMinX - plotMaxX) > 1) {
							xCoordinates = plotter.getXSelectionCoordinates(plotMinX,
									plotMaxX);
							// The other three copy plotter's zoomed x view, as after a click zoom,
							// so all four show the dragged span even when their views differed.
							plotter.xZoomTo(plotMinX, plotMaxX);
							excitationPlotter.setXView(plotter.getXView());
							energyPlotter.setXView(plotter.getXView());
							f0Plotter.setXView(plotter.getXView());
							updatePlotsView(); 
						}
					} else { // Selection mode:
						// In plain selection mode only the range is stored; no plotter view
						// changes.
						xCoordinates = plotter.getXSelectionCoordinates(plotMinX,
								plotMaxX);
					}
				}
			}

			public void mouseEntered(MouseEvent e) {
				setCursor(plotMouseCursor);
			}

			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
				// This repaints so cursor marks drawn during a drag are refreshed when the mouse
				// leaves.
				plotter.updateView();
			}
		});
		plotter.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (jButtonZoomSelect.isSelected() ||
						jButtonSelect.isSelected()) {
					// Selecting a section of the plot: move the cursor
					plotter.locateCursor(e.getX(), e.getY());
					plotter.updateView();
				}
			}
		});
	}

	/**
	 * This plots 10000 samples of a 10 Hz sine, sets the view to x from -100 to 400 and y from -1
	 * to 1, zooms in twice and out four times, and titles the plot.
	 */
	private void plotTest() {
		// Display sine wave (test)
		plotter.plot(sinewave(10f, 1000f, 10f));
		plotter.setXView(-100.0, 400.0);
		plotter.setYView(-1.0, 1.0);
		plotter.updateView();
		plotter.xZoomIn();
		plotter.xZoomIn();
		plotter.updateView();
		plotter.xZoomOut();
		plotter.xZoomOut();
		plotter.xZoomOut();
		plotter.xZoomOut();
		plotter.setTitle("Sine Wave");
		// End test
	}
	
	/**
	 * This repaints all four plotters after their views change.
	 */
	public void updatePlotsView() {
		plotter.updateView();
		excitationPlotter.updateView();
		energyPlotter.updateView();
		f0Plotter.updateView();		
	}
	
	public void clear() {
		plotter.clear();
		excitationPlotter.clear();
		energyPlotter.clear();
		f0Plotter.clear();		
	}

	// Utility to generate data for visualization test:
	private double[] sinewave(float frequency, float fs, float duration) {
		// The sample count is fs times duration, rounded. For example 1000 × 10 gives 10000
		// samples, and a 10 Hz wave then repeats every 1000/10 = 100 samples.
		int noSamples = Math.round(fs * duration);
		double[] sine = new double[noSamples];

		for (int i = 0; i < noSamples; i++) {
			sine[i] = Math.sin(2 * Math.PI * frequency * i / fs);
		}
		return sine;
	}

	/**
	 * This method initializes jToolBarZoom
	 * 
	 * @return javax.swing.JToolBar
	 */
	public JToolBar getJToolBarZoom() {
		// The toolbar is built lazily once. The group is set up after all six buttons exist, so
		// later calls return the same toolbar and buttons.
		if (jToolBarZoom == null) {
			jToolBarZoom = new JToolBar();
			jToolBarZoom.setPreferredSize(new Dimension(66, 34));
			jToolBarZoom.add(getJButtonCursor());
			jToolBarZoom.add(getJButtonZoomIn());
			jToolBarZoom.add(getJButtonZoomOut());
			jToolBarZoom.add(getJButtonZoomSelect());
			jToolBarZoom.add(getJButtonSelect());
			jToolBarZoom.add(getJButtonZoomFit());
			initButtonGroupZoom();
		}
		return jToolBarZoom;
	}

	/**
	 * This replaces only the field. The toolbar already added to the panel stays in place.
	 */
	public void setJToolBarZoom(JToolBar jToolBarZoom) {
		this.jToolBarZoom = jToolBarZoom;
	}

	private void initButtonGroupZoom() {
		// A ButtonGroup makes the toggles mutually exclusive, so the mouse handlers can test one
		// isSelected at a time to pick the mode.
		if (buttonGroupZoom == null) {
			buttonGroupZoom = new ButtonGroup();
			buttonGroupZoom.add(getJButtonCursor());
			buttonGroupZoom.add(getJButtonZoomIn());
			buttonGroupZoom.add(getJButtonZoomOut());
			buttonGroupZoom.add(getJButtonZoomSelect());
			buttonGroupZoom.add(getJButtonSelect());
			buttonGroupZoom.add(getJButtonZoomFit());
		}
	}

	/**
	 * This method initializes jButtonZoomIn
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJButtonZoomIn() {
		if (jButtonZoomIn == null) {
			jButtonZoomIn = new JToggleButton();
			jButtonZoomIn.setMaximumSize(new Dimension(22, 22));
			jButtonZoomIn.setToolTipText("Zoom In");
			jButtonZoomIn.setIcon(new ImageIcon(getClass().getResource(
					"/plotPanel/icons/zoom-in-3.png")));
			jButtonZoomIn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
					// The custom cursor's hotspot is 8 pixels right of and below the image's
					// top-left corner.
					plotMouseCursor = tkMouseCursor.createCustomCursor(
							tkMouseCursor.getImage(getClass().getResource(
									"/plotPanel/cursors/zoom-in-3.png")),
							new Point(8, 8), "name");
				}
			});
		}
		return jButtonZoomIn;
	}

	/**
	 * This method initializes jButtonZoomOut
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJButtonZoomOut() {
		if (jButtonZoomOut == null) {
			jButtonZoomOut = new JToggleButton();
			jButtonZoomOut.setMaximumSize(new Dimension(22, 22));
			jButtonZoomOut.setToolTipText("Zoom Out");
			jButtonZoomOut.setIcon(new ImageIcon(getClass().getResource(
					"/plotPanel/icons/zoom-out-3.png")));
			jButtonZoomOut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
					plotMouseCursor = tkMouseCursor.createCustomCursor(
							tkMouseCursor.getImage(getClass().getResource(
									"/plotPanel/cursors/zoom-out-3.png")),
							new Point(8, 8), "name");
				}
			});
		}
		return jButtonZoomOut;
	}

	/**
	 * This method initializes jButtonZoomFit
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJButtonZoomFit() {
		if (jButtonZoomFit == null) {
			jButtonZoomFit = new JToggleButton();
			jButtonZoomFit.setMaximumSize(new Dimension(22, 22));
			jButtonZoomFit.setToolTipText("Zoom to fit");
			jButtonZoomFit.setIcon(new ImageIcon(getClass().getResource(
					"/plotPanel/icons/zoom-fit-best-2.png")));
			jButtonZoomFit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
					plotter.xyZoomFit();
					excitationPlotter.xyZoomFit();
					energyPlotter.xyZoomFit();
					f0Plotter.xyZoomFit();
					updatePlotsView();
					// Selecting the cursor button deselects the fit button through the group, so
					// after fitting the toolbar returns to cursor mode, and the plot cursor resets
					// to default.
					jButtonCursor.setSelected(true);
					plotMouseCursor = Cursor.getDefaultCursor();
				}
			});
		}
		return jButtonZoomFit;
	}

	/**
	 * This method initializes jButtonCursor
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJButtonCursor() {
		if (jButtonCursor == null) {
			jButtonCursor = new JToggleButton();
			jButtonCursor.setMaximumSize(new Dimension(22, 22));
			// The cursor button starts selected, so the panel opens in cursor mode.
			jButtonCursor.setSelected(true);
			jButtonCursor.setToolTipText("");
			jButtonCursor.setIcon(new ImageIcon(getClass().getResource(
					"/plotPanel/icons/select-2.png")));
			jButtonCursor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
					plotMouseCursor = Cursor.getDefaultCursor();
				}
			});
		}
		return jButtonCursor;
	}

	/**
	 * 
	 * Zooms according to mode selected by the user on the toolbar
	 * 
	 * @param e
	 */

	public void zoomAction(MouseEvent e) {
		// The zoom is centred on the clicked pixel x. Only plotter is zoomed directly; the others
		// follow through setXView below.
		if (jButtonZoomIn.isSelected()) { // Zoom in
			plotter.xZoomIn(e.getX());
		} else if (jButtonZoomOut.isSelected()) { // Zoom out
			plotter.xZoomOut(e.getX());
		} else if (jButtonZoomFit.isSelected()) { // XY zoom to fit
			plotter.xyZoomFit();
		}
		// In selection mode views are not synced, since no zoom branch ran.
		if (!jButtonSelect.isSelected()) {
			excitationPlotter.setXView(plotter.getXView());
			energyPlotter.setXView(plotter.getXView());
			f0Plotter.setXView(plotter.getXView());
			updatePlotsView();			
		}
	}

	/**
	 * This method initializes jButtonZoomSelect
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJButtonZoomSelect() {
		if (jButtonZoomSelect == null) {
			jButtonZoomSelect = new JToggleButton();
			jButtonZoomSelect.setSize(new Dimension(22, 22));
			jButtonZoomSelect.setMinimumSize(new Dimension(22, 22));
			jButtonZoomSelect.setMaximumSize(new Dimension(22, 22));
			jButtonZoomSelect.setIcon(new ImageIcon(getClass().getResource(
					"/plotPanel/icons/zoom-select.png")));
			jButtonZoomSelect.setToolTipText("Zoom to selection");
			jButtonZoomSelect.setPreferredSize(new Dimension(22, 22));
			jButtonZoomSelect.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							System.out.println("actionPerformed()");
							plotMouseCursor = tkMouseCursor.createCustomCursor(
								tkMouseCursor.getImage(getClass().getResource(
										"/plotPanel/cursors/zoom-in-3.png")),
										new Point(8, 8), "name");
						}
					});
		}
		return jButtonZoomSelect;
	}

	/**
	 * This method initializes jButtonSelect
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJButtonSelect() {
		if (jButtonSelect == null) {
			jButtonSelect = new JToggleButton();
			jButtonSelect.setMaximumSize(new Dimension(22, 22));
			jButtonSelect.setPreferredSize(new Dimension(22, 22));
			jButtonSelect.setIcon(new ImageIcon(getClass().getResource(
					"/plotPanel/icons/select-rectangular.png")));
			jButtonSelect
					.setToolTipText("Select a portion of the audio file for playback");
			jButtonSelect.setMinimumSize(new Dimension(22, 22));
			jButtonSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
					plotMouseCursor = Cursor
							.getPredefinedCursor(Cursor.TEXT_CURSOR);
				}
			});
		}
		return jButtonSelect;
	}

	/**
	 * This returns the stored array itself, or null before any drag selection or
	 * setXSelectionCoordinates call.
	 */
	public double[] getXSelectionCoordinates() {
		return xCoordinates;
	}

	public double[] getYSelectionCoordinates() {
		return yCoordinates;
	}
	
	/**
	 * This replaces any previous selection with a new two-element array. The values are stored as
	 * given, with no conversion through plotter as in mouseReleased.
	 */
	public void setXSelectionCoordinates(int begin, int end) {
		xCoordinates = new double[2];
		xCoordinates[0] = begin;
		xCoordinates[1] = end;
	}


}
