package signalProcessing;

/**
 * <p>
 * Class to generate the various windows
 * </p>
 */
public class Window {

	/*
	 * Different window types
	 */
	public static final int HAMMING = 1;

	public static final int HANN = 2;

	// alias
	public static final int HANNING = HANN;

	public static final int COSINE = 3;

	public static final int TRIANGLE = 4;

	public static final int RECTANGULAR = 0;

	// Remember to update this
	private static final int NO_WINDOWS_IMPLEMENTED = 5;

	private String[] windowList;


	public Window() {
		initialize();
	}

	/**
	 * Window intializing routine. Can be used to reset the number of
	 * windows and window names
	 */
	private void initialize(){
		windowList = new String[NO_WINDOWS_IMPLEMENTED];

		int i=0;
		// rectangular to be index 0
		windowList[i++]="Rectangular";
		windowList[i++]="Hamming";
		windowList[i++]="Hann";
		windowList[i++]="Cosine";
		windowList[i++]="Triangle";
	}

	/**
	 * Windows the data in place: y(n) = x(n)*w(n, windowType)
	 * @param data Data to be windowed
	 * @param windowType Window type
	 */
	public void window(double[] data, int windowType)
	{
		double scale = 0.0;

		switch (windowType) {
			case RECTANGULAR:
			// No changes...
			break;

			case HAMMING:
				for(int n=0; n< data.length; n++) {
					data[n] = data[n]*fnHamming(n, data.length);
				}
			break;

			case HANN:
				for(int n=0; n< data.length; n++) {
					data[n] = data[n]*fnHann(n, data.length);
					scale = scale + fnHann(n, data.length);
				}
				break;

			case COSINE:
				for(int n=0; n< data.length; n++) {
					data[n] = data[n]*fnCosine(n, data.length);
					scale = scale + fnCosine(n, data.length);
				}
				break;

			case TRIANGLE:
				for(int n=0; n< data.length; n++) {
					data[n] = data[n]*fnTriangle(n, data.length);
					scale = scale + fnTriangle(n, data.length);
				}
				break;

			default:
				// An unknown type throws before any sample is changed.
				throw new IllegalArgumentException("Invalid Window Type");
		}
	}

	/**
	 * Returns the list of window names
	 * @return Window names:
	 * /n getWindowList()[RECTANGULAR] = "Rectangular"
	 * /n getWindowList()[HAMMING]     = "Hamming"
	 * /n getWindowList()[HANN]        = "Hann"
	 * /n getWindowList()[COSINE]      = "Cosine"
	 * /n getWindowList()[TRIANGLE]    = "Triangle"
	 */
	public String[] getWindowList() {
		return this.windowList;
	}

	private double fnHamming(int n, int length) {
		// Length 5 gives 0.08 at both ends and 1.0 at n=2.
		return (0.54 - 0.46*Math.cos(2*Math.PI*n/(length-1)));
	}

	private double fnHann(int n, int length) {
		// Zero at both ends, 1 in the middle for odd lengths.
		return (0.5 * (1 - Math.cos(2*Math.PI*n/(length-1))));
	}

	private double fnCosine(int n, int length) {
		// Zero at both ends, 1 in the middle for odd lengths.
		return Math.sin(Math.PI * n/(length-1));
	}

	private double fnTriangle(int n, int length) {
		// Halved as a double, so the whole expression is computed in doubles.
		return (2*(((length-1)/2.0) - Math.abs(n - ((length-1)/2.0)) ) / (length-1));
	}


}
