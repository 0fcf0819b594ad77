/*
 * Swing panel that analyses loaded audio with linear prediction and resynthesizes it with a chosen
 * excitation and prediction order. loadAudio pulls raw bytes from the transport panel, converts
 * them to double samples, and builds the Speech analyses. It then plots the waveform, excitation,
 * log energy and pitch contours. The excitation combo box and the Synthesize button read the
 * shared fields set by loadAudio (speech, speechLPC, excitation), so a file must be loaded first.
 * Synthesis replaces the waveform plot and hands the synthesized samples back to the transport
 * panel as its new audio data. All subcomponents are built lazily, once, by their getters.
 */
package zennoBex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import plotPanel.MultiPlotPanel;

import signalProcessing.SignalProc;
import signalProcessing.Speech;

public class ZennoBex extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel jPanelTransport = null;
	private JPanel jPanelWaveform = null;
	private MultiPlotPanel wavePlotPanel = null;
	private AudioTransportPanel transportPanel = null;
	/**
	 * Raw bytes from the transport panel; half its length is used as the x range of the waveform
	 * plot.
	 */
	private byte[] audioData;
	private double[] audiosamples;
	/**
	 * Converts between byte, int and double sample arrays and normalizes signals for plotting.
	 */
	private SignalProc sigProc = new SignalProc();


	// FOR LP Analysis-synthesis
	private JPanel jPanelLoad = null;
	private JButton jButtonLoad = null;
	private JToolBar jToolBarZoom = null;
	/**
	 * Source of the residual, alternative excitations, log energy and pitch contours.
	 */
	private Speech speech = null;
	/**
	 * Separate analysis of the same samples whose LP order is changed on each synthesis, leaving
	 * speech untouched.
	 */
	private Speech speechLPC = null;
	private JButton jButtonSynthesize;
	private JComboBox jComboBoxExcitation;
	/**
	 * Stays null until the first load; the excitation listener ignores selections while it is
	 * null.
	 */
	private double[] excitation = null;
	private JComboBox jComboBoxLPOrder;
	private JLabel lblLPOrder;
	
    public ZennoBex() {
		super();
		initialize();
	}

	private void initialize() {
		// The size is set before the children are built, so getJPanelWaveform reads a width of 800
		// from getWidth().
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		this.add(getJPanelTransport(), BorderLayout.NORTH);
		this.add(getJPanelWaveform(), BorderLayout.CENTER);
	}

	private JPanel getJPanelTransport() {
		if (jPanelTransport == null) {
			jPanelTransport = new JPanel();
			jPanelTransport.setSize(new Dimension(600, 80));
			jPanelTransport.setLayout(new FlowLayout());
			transportPanel = new AudioTransportPanel();
			transportPanel.setSize(new Dimension(522, 60));
			jPanelTransport.add(transportPanel);
		}
		return jPanelTransport;
	}

	private JPanel getJPanelWaveform() {
		if (jPanelWaveform == null) {
			jPanelWaveform = new JPanel();
			jPanelWaveform.setLayout(new BorderLayout());
			// With the width of 800 set in initialize, the plot panel below gets 800*2/3 = 533 by
			// 300 as its minimum and preferred size.
			jPanelWaveform.setSize(new Dimension(getWidth(), 300));
			jPanelWaveform.setPreferredSize(new Dimension(getWidth(), 300));
			
			wavePlotPanel = new MultiPlotPanel();
			wavePlotPanel.setMinimumSize(new Dimension(jPanelWaveform.getWidth()*2/3, jPanelWaveform.getHeight()));
			wavePlotPanel.setPreferredSize(new Dimension(jPanelWaveform.getWidth()*2/3, jPanelWaveform.getHeight()));
			wavePlotPanel.setName("wavePlotPanel");
			wavePlotPanel.plotter.setTitle("Waveform");
			
			// The load and synthesis controls live inside the plot panel's zoom toolbar rather
			// than in their own panel.
			wavePlotPanel.getJToolBarZoom().add(getJPanelLoad());
			jPanelWaveform.add(wavePlotPanel, BorderLayout.CENTER);

			wavePlotPanel.excitationPlotter.setXlabel("Time (samples)");
			wavePlotPanel.excitationPlotter.setTitle("Excitation");
			wavePlotPanel.energyPlotter.setXlabel("Time (samples)");
			wavePlotPanel.excitationPlotter.setYlabel("dB");
			wavePlotPanel.energyPlotter.setTitle("Log energy contour");
			wavePlotPanel.f0Plotter.setXlabel("Time (samples)");
			wavePlotPanel.f0Plotter.setYlabel("T0");
			wavePlotPanel.f0Plotter.setTitle("Pitch period (samples) contour");
			
		}
		return jPanelWaveform;
	}
	
	private JPanel getJPanelLoad() {
		if (jPanelLoad == null) {
			// These constraints are built first but used last, placing Load in the rightmost
			// column 11.
			GridBagConstraints gbc_jButtonLoad = new GridBagConstraints();
			gbc_jButtonLoad.gridy = 0;
			gbc_jButtonLoad.gridx = 11;
			jPanelLoad = new JPanel();
			GridBagLayout gbl_jPanelLoad = new GridBagLayout();
			// Columns 0 and 6 hold no components but take all spare width, so the controls in
			// columns 7 to 11 sit in a group away from the left edge.
			gbl_jPanelLoad.columnWeights = new double[]{1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0};
			jPanelLoad.setLayout(gbl_jPanelLoad);
			
			GridBagConstraints gbc_lblLPOrder = new GridBagConstraints();
			gbc_lblLPOrder.insets = new Insets(0, 0, 0, 5);
			gbc_lblLPOrder.anchor = GridBagConstraints.EAST;
			gbc_lblLPOrder.gridx = 7;
			gbc_lblLPOrder.gridy = 0;
			jPanelLoad.add(getLblLPOrder(), gbc_lblLPOrder);
			GridBagConstraints gbc_jComboBoxLPOrder = new GridBagConstraints();
			gbc_jComboBoxLPOrder.anchor = GridBagConstraints.WEST;
			gbc_jComboBoxLPOrder.insets = new Insets(0, 0, 0, 5);
			gbc_jComboBoxLPOrder.gridx = 8;
			gbc_jComboBoxLPOrder.gridy = 0;
			jPanelLoad.add(getJComboBoxLPOrder(), gbc_jComboBoxLPOrder);
			GridBagConstraints gbc_jComboBoxExcitation = new GridBagConstraints();
			gbc_jComboBoxExcitation.anchor = GridBagConstraints.EAST;
			gbc_jComboBoxExcitation.insets = new Insets(0, 0, 0, 5);
			gbc_jComboBoxExcitation.gridx = 9;
			gbc_jComboBoxExcitation.gridy = 0;
			jPanelLoad.add(getJComboBoxExcitation(), gbc_jComboBoxExcitation);
			GridBagConstraints gbc_jButtonSynthesize = new GridBagConstraints();
			gbc_jButtonSynthesize.insets = new Insets(0, 0, 0, 5);
			gbc_jButtonSynthesize.gridx = 10;
			gbc_jButtonSynthesize.gridy = 0;
			jPanelLoad.add(getJButtonSynthesize(), gbc_jButtonSynthesize);
			jPanelLoad.add(getJButtonLoad(), gbc_jButtonLoad);
		}
		return jPanelLoad;
	}
	
	private JButton getJButtonLoad() {
		if (jButtonLoad == null) {
			jButtonLoad = new JButton();
			jButtonLoad.setToolTipText("Load the audio file");
			jButtonLoad.setPreferredSize(new Dimension(70, 25));
			jButtonLoad.setText("Load");
			jButtonLoad.addActionListener(new java.awt.event.ActionListener () {   
				public void actionPerformed(java.awt.event.ActionEvent e)    {
				    System.out.println("Load Audio File()");
				    loadAudio();
				}
			});
		}
		return jButtonLoad;
	}
	
	public void loadAudio() {
		System.out.println("Load Audio File()");
		audioData = transportPanel.getAudioData();
	    System.out.println(audioData.length);
	    audiosamples = sigProc.toDouble(audioData);
	    
	    // The format's sample rate is truncated to int, e.g. 16000.0 becomes 16000.
	    int Fs = (int)transportPanel.getAudioFormat().getSampleRate();	    
	    speech = new Speech(audiosamples, Fs);
	    speechLPC = new Speech(audiosamples, Fs);
	    excitation = speech.getResidual();
	    
	    // set default values for jComboBox
	    getJComboBoxExcitation().setSelectedIndex(0);
	    // Index 4 of the order list is LP order 10.
	    getJComboBoxLPOrder().setSelectedIndex(4);
	    
	    // Clears every plot so traces from a previously loaded file do not remain.
	    wavePlotPanel.clear();
	    wavePlotPanel.plotter.setXlabel("Time (samples)");
	    wavePlotPanel.plotter.plot(sigProc.normalize(audiosamples, 1.0));
	    wavePlotPanel.excitationPlotter.plot(sigProc.normalize(excitation, 1.0)); 
	    wavePlotPanel.energyPlotter.plot(sigProc.normalize(speech.getLogEnergy(), 1.0));
	    // Pitch is plotted against frame positions rather than per-sample indices.
	    wavePlotPanel.f0Plotter.plot(speech.getFrameCoordinates(), speech.getF0VUV());
	    
	    // Update view
	    wavePlotPanel.plotter.xLim(0, audioData.length/2);
	    wavePlotPanel.updatePlotsView();
	}
 
	// Log base 2
	private double log2(double x) {
		// Change of base, e.g. log2(8) = 2.079 / 0.693 = 3.
		return (Math.log(x) / Math.log(2));
	}
	
	public void setAudioFile(String filename, String path) {
		transportPanel.loadAudioFile(filename, path);
	}

	/**
	 * Needs audiosamples from a prior load; bounds are clamped, e.g. begin -50, end 20000 with
	 * 16000 samples gives 0 to 16000.
	 */
	public void setAudioSelection(int begin, int end) {
		System.out.println("Showing preselected utterances");
		begin = Math.max(begin, 0);
		end= Math.min(end, audiosamples.length);
		wavePlotPanel.plotter.setXView(begin, end);
		wavePlotPanel.setXSelectionCoordinates(begin, end);
		wavePlotPanel.updateUI();
	}
	
	private JButton getJButtonSynthesize() {
		if (jButtonSynthesize == null) {
			jButtonSynthesize = new JButton("Synthesize");
			jButtonSynthesize.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					/*
					 * clear previous plots and signals 
					 * */
					wavePlotPanel.plotter.clear();
					/*
					 * Set the selected LP ORDER from combo box
					 */
					speechLPC.setLPOrder(Integer.valueOf(jComboBoxLPOrder.getSelectedItem().toString()));
					/*
					 * Show the LP synthesized signal in the waveform display
					 */
					wavePlotPanel.plotter.plot(speechLPC.lpSynthesis(excitation));					
					
					/*
					 * Zoom to fit the plotter window to show whole waveform
					 */
					wavePlotPanel.plotter.xyZoomFit();
					
					// The other plots are refit too, so all views agree after the waveform
					// changes.
					wavePlotPanel.excitationPlotter.xyZoomFit();
					wavePlotPanel.energyPlotter.xyZoomFit();
					wavePlotPanel.f0Plotter.xyZoomFit();
					/*
					 * Update plots
					 */
					wavePlotPanel.updatePlotsView();
					// lpSynthesis runs again with the same excitation; its output is converted to
					// int, then to bytes, and replaces the transport panel's audio data.
					transportPanel.setAudioData(sigProc.toByte(sigProc.toInt(speechLPC.lpSynthesis(excitation))));
				}
			});
		}
		return jButtonSynthesize;
	}
	
	private JComboBox getJComboBoxExcitation() {
		if (jComboBoxExcitation == null) {
			jComboBoxExcitation = new JComboBox();
			jComboBoxExcitation.addItemListener(new ItemListener () {
				public void itemStateChanged(ItemEvent evt) {
					
					// A change fires both DESELECTED and SELECTED events; acting only on SELECTED
					// handles each change once.
					if(evt.getStateChange() == ItemEvent.SELECTED){
						// Also skips the events fired while items are first added, before any
						// audio is loaded.
						if(excitation != null) {
							// Indices follow the order the items are added below.
							switch(jComboBoxExcitation.getSelectedIndex()) {
							case 0:
								System.out.println("LP Residual");
								excitation = speech.getResidual();
								break;
							case 1:
								System.out.println("Impulse");
								excitation = speech.getImpulseExcitation();
								break;
							case 2:
								System.out.println("Noise");
								excitation = speech.getNoiseExcitation();
								break;
							case 3:
								System.out.println("Mixed");
								excitation = speech.getMixedExcitation();
								break;
							default:
								break;
							}
							wavePlotPanel.excitationPlotter.clear();
							// Plotted unnormalized, unlike loadAudio, which scales the residual to
							// 1.0.
							wavePlotPanel.excitationPlotter.plot(excitation);
							   
							// zoom to fit
							wavePlotPanel.plotter.xyZoomFit();
							wavePlotPanel.excitationPlotter.xyZoomFit();
							wavePlotPanel.energyPlotter.xyZoomFit();
							wavePlotPanel.f0Plotter.xyZoomFit();
							// Update view
							wavePlotPanel.updatePlotsView();
						}
					}
				}
			});
			jComboBoxExcitation.setToolTipText("Select excitation type");
			jComboBoxExcitation.addItem("LP Residual");
			jComboBoxExcitation.addItem("Impulse");
			jComboBoxExcitation.addItem("Noise");
			jComboBoxExcitation.addItem("Mixed");
		}
		return jComboBoxExcitation;
	}

	private JComboBox getJComboBoxLPOrder() {
		if(jComboBoxLPOrder == null) {
			jComboBoxLPOrder = new JComboBox();
			jComboBoxLPOrder.setToolTipText("Select LP Order");	
			int[] lpOrders = {1, 3, 5, 8, 10, 12, 14, 16, 18};
			for(int i=0; i< lpOrders.length; i++)
				jComboBoxLPOrder.addItem(lpOrders[i]);
			// Selecting index 4 makes 10 the order used if Synthesize runs before the user picks
			// one.
			jComboBoxLPOrder.setSelectedIndex(4); // Default LP order is 10
		}
		return jComboBoxLPOrder;
	}
	
	private JLabel getLblLPOrder() {
		if (lblLPOrder == null) {
			lblLPOrder = new JLabel("LP Order");
		}
		return lblLPOrder;
	}
	
}
