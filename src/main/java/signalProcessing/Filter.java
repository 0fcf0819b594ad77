package signalProcessing;

/**
 * <p>Filters a data sequence x with filter coefficients a and b:</p>
 * <pre>
 * y(n) = b(1)*x(n) + b(2)*x(n-1) + ... + b(nb+1)*x(n-nb)
 *      - a(2)*y(n-1) - ... - a(na+1)*y(n-na)
 * </pre>
 */
public class Filter {
	// Filter coefficients
	private double[] b = null;

	private double[] a = null;

	// Final conditions
	private double[] zf = null;

	// Initial conditions
	private double[] zi = null;

	// Filter input
	private double[] x = null;

	// Filter output
	private double[] y = null;

	/**
	 * Filter constructor. Uses zeros as initial conditions
	 * @param b Filter coefficients, b
	 * @param a Filter coefficients, a
	 * @param x Input data
	 */
	public Filter(double[] b, double[] a, double[] x) {
		this.a = a;
		this.b = b;
		this.x = x;
		// Both condition arrays hold max(a.length, b.length) values, so b of 3 and a of 2 gives 3
		// slots each.
		this.zi = new double[Math.max(a.length, b.length)];
		this.zf = new double[Math.max(a.length, b.length)];
		filterNoInit();
	}

	/**
	 *
	 * @param b Filter coefficients, b
	 * @param a Filter coefficients, a
	 * @param x Input data
	 * @param zi Initial conditions
	 */
	public Filter(double[] b, double[] a, double[] x, double[] zi) {
		this.a = a;
		this.b = b;
		this.x = x;
		this.zi = zi;
		this.zf = new double[Math.max(a.length, b.length)];
		filter();
	}

	/**
	 * Computes the difference equation; initial conditions are not applied
	 */
	private void filter(){
		filterNoInit();
		return ;
	}

	/**
	 * Computes difference equation with zero initial conditions
	 */
	private void  filterNoInit() {


		double nterm = 0.0;
		double dterm = 0.0;
		this.y = new double[x.length];
		// Normalize a to a(0)
		double a0 = a[0];
		// Normalisation divides a copy, so the caller's a array is left as it was. An a[0] of 0
		// turns every coefficient into infinity or NaN.
		if(a0 != 1.0) {
			a = a.clone();
			for(int k=0; k<a.length; k++)
				a[k] = a[k]/a0;

		}

		for(int n=0; n<x.length; n++) {
			nterm = 0.0;
			dterm = 0.0;
			// Terms with n-k < 0 are skipped, so samples before x[0] count as zero. For n=1 with
			// three b values, only b[0]*x[1] and b[1]*x[0] are summed.
			for(int k=0; (k<b.length) & (n-k>=0); k++) {
				nterm = nterm + b[k]*x[n-k];
			}
			// Starts at k=1 because a[0] weights y[n] itself and is 1 after normalisation.
			for(int k=1; (k<a.length) & (n-k>=0); k++) {
				dterm = dterm + a[k]*y[n-k];
			}
			// y[n] reads outputs computed earlier in this loop, so n must run upward.
			y[n]=nterm-dterm;
		}
	}

	/**
	 *
	 * @return Filter final conditions, zf
	 */
	public double[] getZf() {
		return this.zf;
	}

	/**
	 *
	 * @return Output sequence, y
	 */
	public double[] getOutput() {
		return this.y;
	}
}
