package signalProcessing;

/**
 * Class to find the autoregresive coefficients of a speech signal.
 */
public class LPC2 {

	private int order = 0;

	private double[] lpcoeffs = null;

	private double[] rc = null;

	/**
	 * Sets the order and computes the lp coeffs of the data
	 * @param data Time domain speech segment
	 * @param order lp order
	 */
	public LPC2 (double[] data, int order){
		lpcoeffs = new double[order+1];
		rc = new double[order+1];

		// order counts coefficients: lp order 10 gives 11.
		this.order = order+1;

		compute(data);
	}

	/**
	 * Can be used to set order at start up. Should call
	 * compute() to get lp coeffs
	 * @param order
	 */
	public LPC2(int order) {
		this.order = order+1;
		lpcoeffs = new double[order+1];
		rc = new double[order+1];
	}

	/**
	 * Uses the default lp order, 10.
	 */
	public LPC2() {
		this(10);
	}

	/**
	 * Same recursion as LPC.compute, but it also prints every coefficient to standard output.
	 */
	public double[] compute(double[] data) {
		double J[] = new double[order];
		double a[] = new double[order];
		double a_prev[] = new double[order];
		a[0]=1;
		double R[] = xcorr(data);
		J[0]= R[0];
		for(int l=1;l<order;l++) {
			rc[l] = R[l];
			for (int i=1;i<l;i++) {
				rc[l] = rc[l] + a_prev[i] * R[l-i];
			}
			rc[l] = J[l-1] == 0 ? 0 : rc[l]/J[l-1];
			a[l] = -rc[l];
			for(int i=1;i<l;i++) {
				a[i] = a_prev[i] - rc[l] * a_prev[l-i];
			}
			J[l] = J[l-1] * (1 - rc[l] * rc[l]);
			// The copy keeps the update above reading last step's values.
			a_prev = a.clone();
		}
		System.out.println("ak's start");
		for(int l=0;l<order;l++) {
			lpcoeffs[l] = a[l];
			System.out.println(a[l]);
		}

		return lpcoeffs;
	}

	public double[] computeinv(double[] data) {
		// Has order+1 slots, one more than the loop fills, so the last stays 0. A zero coefficient
		// gives an infinite inverse.
		double[] invlpcoeffs = new double[order+1];
		lpcoeffs=compute(data);
		for(int i=0;i<order;i++) {
			invlpcoeffs[i]=1/lpcoeffs[i];
		}
		return invlpcoeffs;
	}

	private double[] xcorr(double[] data)
	{
		int N = data.length;

		double[] R = new double[order];
		for (int i = 0; i < order; i++)
		{
			R[i] = 0.0;
			for (int j = 0; j < N - i; j++)
			{
				R[i] += data[j] * data[j+i];
			}
		}
		return R;
	}
}
