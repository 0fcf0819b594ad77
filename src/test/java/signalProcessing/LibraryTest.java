/*
 * Checks the signal-processing library against known answers: linear prediction on a synthetic
 * autoregressive process, five windows on all-ones data, a filter on an impulse, and SignalProc
 * conversions, normalisation and autocorrelation on small inputs.
 */
package signalProcessing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** LPC, LPC2, Window, Filter and SignalProc, by their rules. */
class LibraryTest {

	@Test
	void lpcRecoversAnAutoregressiveProcessAndLpc2AgreesAndInverts() {
		// x(n) = 1.3 x(n-1) - 0.6 x(n-2) + e(n), so A(z) = 1 - 1.3 z^-1 + 0.6 z^-2
		double[] x = new double[20000];
		// A fixed seed keeps the noise, and so the fitted coefficients, the same on every run.
		Random rnd = new Random(2);
		for (int n = 2; n < x.length; n++) {
			x[n] = 1.3 * x[n - 1] - 0.6 * x[n - 2] + rnd.nextGaussian();
		}
		double[] a = new LPC(x, 2).compute(x);
		assertArrayEquals(new double[] { 1, -1.3, 0.6 }, a, 0.02);
		assertArrayEquals(a, new LPC2(2).compute(x), 1e-12);
		assertArrayEquals(new double[] { 1, 1 / a[1], 1 / a[2], 0 }, new LPC2(2).computeinv(x), 1e-12);
		assertArrayEquals(new LPC(10).compute(x), new LPC2().compute(x), 1e-12);
		// All-zero input is expected to give exactly 1 and zeros rather than a failure.
		assertArrayEquals(new double[] { 1, 0, 0 }, new LPC(2).compute(new double[50]), 0);
	}

	@Test
	void windowsWeightInPlaceAndAnUnknownTypeThrows() {
		Window window = new Window();
		double[] hamming = { 1, 1, 1, 1, 1 }, hann = hamming.clone(), cosine = hamming.clone();
		double[] rectangular = hamming.clone(), triangle = { 1, 1, 1, 1 };
		window.window(hamming, Window.HAMMING);
		window.window(hann, Window.HANN);
		window.window(cosine, Window.COSINE);
		window.window(rectangular, Window.RECTANGULAR);
		window.window(triangle, Window.TRIANGLE);
		// For five points the middle weight is 1 and each Hamming end is 0.54 - 0.46 = 0.08, while
		// Hann and cosine reach 0 at the ends.
		assertArrayEquals(new double[] { 0.08, 0.54, 1, 0.54, 0.08 }, hamming, 1e-12);
		assertArrayEquals(new double[] { 0, 0.5, 1, 0.5, 0 }, hann, 1e-12);
		assertArrayEquals(new double[] { 0, Math.sqrt(0.5), 1, Math.sqrt(0.5), 0 }, cosine, 1e-12);
		assertArrayEquals(new double[] { 1, 1, 1, 1, 1 }, rectangular);
		assertArrayEquals(new double[] { 0, 2 / 3.0, 2 / 3.0, 0 }, triangle, 1e-12);
		double[] data = { 1, 2 };
		assertThrows(IllegalArgumentException.class, () -> window.window(data, 9));
		// Type 9 must leave the data untouched as well as throw.
		assertArrayEquals(new double[] { 1, 2 }, data);
		assertArrayEquals(new String[] { "Rectangular", "Hamming", "Hann", "Cosine", "Triangle" }, window.getWindowList());
	}

	@Test
	void filterComputesTheDifferenceEquationThroughEitherConstructor() {
		// y(n) = x(n) + 0.5 x(n-1) + 0.5 y(n-1), a given as {2, -1}, normalised to a(0) = 1
		double[] x = { 1, 0, 0, 0 }, y = { 1, 1, 0.5, 0.25 };
		assertArrayEquals(y, new Filter(new double[] { 1, 0.5 }, new double[] { 2, -1 }, x).getOutput());
		// Tracing the impulse: y(0) = 1, y(1) = 0.5 + 0.5 × 1 = 1, y(2) = 0.5 × 1 = 0.5 and y(3) =
		// 0.25, and a zero initial state gives the same as the three-argument constructor.
		assertArrayEquals(y, new Filter(new double[] { 1, 0.5 }, new double[] { 1, -0.5 }, x, new double[2]).getOutput());
	}

	@Test
	void signalProcConvertsPcmAndNormalizesOverFiniteValues() {
		SignalProc sigProc = new SignalProc();
		byte[] pcm = { 0x01, 0x00, (byte) 0xff, 0x7f, 0x00, (byte) 0x80, (byte) 0xfe, (byte) 0xff };
		double[] samples = sigProc.toDouble(pcm);
		assertArrayEquals(new double[] { 1, 32767, -32768, -2 }, new double[] { samples[0] * 32767,
				samples[1] * 32767, samples[2] * 32767, samples[3] * 32767 }, 1e-9);
		assertArrayEquals(pcm, sigProc.toByte(sigProc.toInt(samples)));

		double[] normalized = sigProc.normalize(new double[] { Double.NEGATIVE_INFINITY, -2, 1, Double.NaN }, 1);
		// The largest finite magnitude is 2, so the scale is 0.5; -∞ and NaN pass through
		// unchanged.
		assertArrayEquals(new double[] { Double.NEGATIVE_INFINITY, -1, 0.5, Double.NaN }, normalized);
		// Non-finite values become 0, and 0.5 × 32767 = 16383.5 rounds to 16384.
		assertArrayEquals(new int[] { 0, -32767, 16384, 0 }, sigProc.toInt(normalized));
		// R[0] = 1 + 4 + 9 = 14, R[1] = 1×2 + 2×3 = 8 and R[2] = 1×3 = 3.
		assertArrayEquals(new double[] { 14, 8, 3 }, sigProc.xcorr(new double[] { 1, 2, 3 }, 2));
	}
}
