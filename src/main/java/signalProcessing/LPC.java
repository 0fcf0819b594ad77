package signalProcessing;

/**
 * Class to find the autoregresive coefficients of a speech signal.
 */
public class LPC {

	private int order = 0;

	private double[] lpcoeffs = null;

	private double[] rc = null;

	/**
	 * Sets the order and computes the lp coeffs of the data
	 * @param data Time domain speech segment
	 * @param order lp order
	 */
	public LPC (double[] data, int order){
		lpcoeffs = new double[order+1];
		rc = new double[order+1];

		// order counts coefficients, not the lp order: 10 gives 11 values with a[0]=1.
		this.order = order+1;

		compute(data);
	}

	/**
	 * Can be used to set order at start up. Should call
	 * compute() to get lp coeffs
	 * @param order
	 */
	public LPC(int order) {
		this.order = order+1;
		lpcoeffs = new double[order+1];
		rc = new double[order+1];
	}

	/**
	 * Levinson-Durbin recursion over the autocorrelation. The returned array is the shared
	 * lpcoeffs field, overwritten on every call. Silent data gives J[0]=0 and the coefficients
	 * {1, 0, ..., 0}.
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
			// Copying keeps the update above reading the previous step's values, not ones written
			// in this pass.
			a_prev = a.clone();
		}
		for(int l=0;l<order;l++) {
			lpcoeffs[l] = a[l];
		}

		return lpcoeffs;
	}

	private double[] xcorr(double[] data)
	{
		int N = data.length;

		double[] R = new double[order];
		for (int i = 0; i < order; i++)
		{
			R[i] = 0.0;
			// j < N-i keeps data[j+i] in range; lags of N or more sum to zero.
			for (int j = 0; j < N - i; j++)
			{
				R[i] += data[j] * data[j+i];
			}
		}
		return R;
	}
}
