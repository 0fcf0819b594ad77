package signalProcessing;

/**
 * DSP functions used by Speech and ZennoBex: sample conversions for 16-bit signed little-endian
 * PCM, normalisation, filtering through Filter, and autocorrelation.
 */
public class SignalProc {

	/**
	 * Audio bytes to samples, two bytes a sample, scaled so that the 16-bit peak is 1.
	 *
	 * @param data 16-bit signed little-endian PCM
	 * @return Samples
	 */
	public double[] toDouble(byte[] data) {
		double[] samples = new double[data.length / 2];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8)) / (double) Short.MAX_VALUE;
		}
		return samples;
	}

	/**
	 * Samples of peak 1 to 16-bit sample values; a non-finite sample gives 0, silence.
	 *
	 * @param x Samples
	 * @return 16-bit sample values
	 */
	public int[] toInt(double[] x) {
		int[] values = new int[x.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = Double.isFinite(x[i]) ? (int) Math.round(x[i] * Short.MAX_VALUE) : 0;
		}
		return values;
	}

	/**
	 * 16-bit sample values to audio bytes, the reverse of toDouble.
	 *
	 * @param x 16-bit sample values
	 * @return 16-bit signed little-endian PCM
	 */
	public byte[] toByte(int[] x) {
		byte[] data = new byte[2 * x.length];
		for (int i = 0; i < x.length; i++) {
			data[2 * i] = (byte) x[i];
			data[2 * i + 1] = (byte) (x[i] >> 8);
		}
		return data;
	}

	/**
	 * Scales x so that its largest finite magnitude is peak; non-finite values stay as they are,
	 * and a signal with no non-zero finite value is returned unscaled.
	 *
	 * @param x Data
	 * @param peak Largest magnitude of the result
	 * @return Scaled copy of x
	 */
	public double[] normalize(double[] x, double peak) {
		double max = 0.0;
		for (int i = 0; i < x.length; i++) {
			if (Double.isFinite(x[i])) {
				max = Math.max(max, Math.abs(x[i]));
			}
		}
		double scale = max == 0.0 ? 1.0 : peak / max;
		double[] y = new double[x.length];
		for (int i = 0; i < y.length; i++) {
			y[i] = x[i] * scale;
		}
		return y;
	}

	/**
	 * Filters x by the difference equation of Filter, from zero initial conditions
	 *
	 * @param b Filter coefficients, b
	 * @param a Filter coefficients, a
	 * @param x Input data
	 * @return Filter output
	 */
	public double[] filterNoInit(double[] b, double[] a, double[] x) {
		return new Filter(b, a, x).getOutput();
	}

	/**
	 * All-pole filter 1/A(z), from zero initial conditions
	 *
	 * @param a Filter coefficients, a
	 * @param x Input data
	 * @return Filter output
	 */
	public double[] filter(double[] a, double[] x) {
		return filterNoInit(new double[] { 1 }, a, x);
	}

	/**
	 * Autocorrelation R[k] = sum over n of x(n)*x(n+k)
	 *
	 * @param x Data
	 * @param maxLag Largest lag
	 * @return R[0..maxLag]
	 */
	public double[] xcorr(double[] x, int maxLag) {
		double[] r = new double[maxLag + 1];
		for (int k = 0; k <= maxLag; k++) {
			for (int n = 0; n < x.length - k; n++) {
				r[k] += x[n] * x[n + k];
			}
		}
		return r;
	}
}
