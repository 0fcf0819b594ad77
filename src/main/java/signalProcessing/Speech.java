package signalProcessing;

import java.util.Arrays;
import java.util.Random;

/**
 * <p>
 * Note: Checks for various errors are not implemented.
 * </p>
 * Class to manipulate speech frames. By default the time domain signal
 * is broken down into frames of 25 ms each,non-overlapping. Frame size
 * and frame shift can be set through the constructors.
 */
public class Speech {

	// speech data
	private double[] samples;

	// sampling frequency
	private int fs = 8000;

	// LP ANALYSIS RELATED VARIABLES
	// default lp order is 10
	private int lpOrder = 10;

	// for lp analysis
	private LPC lpc = new LPC(lpOrder);

	// lp coefficients of each frame
	private double[][] lpCoeffs = null;

	// lp residual
	private double[] lpResidual = null;

	// energy for each sample
	private double[] energy = null;

	// frame size and frame shift in number of samples
	private int frameSize = 25 * fs / 1000;

	/**
	 * 25 ms at the default 8000 Hz is 200 samples.
	 */
	private int frameShift = 25 * fs / 1000;

	// DSP functions
	private SignalProc dsp = new SignalProc();

	//used for filtering residual
	private double[] ak = { 1 };

	// noise excitation for the entire signal
	private double[] noiseExcite = null;

	// f0 and v/uv arrays
	private double[] f0 = null;

	private double[] f0VUV = null;

	// 40% of the correlation peak will be used as the v/uv threshold
	private double f0PeakRatio = 0.4;

	// Maximum and minimum speech f0
	private double minF0 = 70;

	private double maxF0 = 400;

	// frame and frame shift for performing correlation
	private int xcorrFrameSize = (int) Math.round(fs / (minF0 - 20));

	private int xcorrFrameShift = xcorrFrameSize / 2;

	// coefficients of lowpass filter
	private static double[] filtLowPass = { -0.001545, -0.001273, -0.000696,
			0.001150, 0.005350, 0.012802, 0.023912, 0.038379, 0.055123,
			0.072393, 0.088052, 0.099959, 0.106393, 0.106393, 0.099959,
			0.088052, 0.072393, 0.055123, 0.038379, 0.023912, 0.012802,
			0.005350, 0.001150, -0.000696, -0.001273, -0.001545 };

	/**
	 * Note: Checks are not complete: no error is shown if
	 * frameshift > framesize
	 *
	 * @param data
	 *            Speech samples
	 * @param fs
	 *            sampling frequency
	 * @param frameSize
	 *            frame size in ms
	 * @param frameShift
	 *            frame shift in ms
	 */
	public Speech(int[] data, int fs, double frameSize, double frameShift) {
		// Milliseconds to samples: 16000 Hz and 20 ms give 320.
		this.frameSize = (int) Math.round(fs * frameSize / 1000);
		this.frameShift = (int) Math.round(fs * frameShift / 1000);
		this.fs = fs;
		initSpeech(intToDouble(data));
	}

	/**
	 * Note: Checks are not complete: no error is shown if
	 * frameshift > framesize
	 *
	 * @param data
	 *            Speech samples
	 * @param fs
	 *            sampling frequency
	 * @param frameSize
	 *            frame size in ms
	 * @param frameShift
	 *            frame shift in ms
	 */
	public Speech(double[] data, int fs, double frameSize, double frameShift) {
		this.frameSize = (int) Math.round(fs * frameSize / 1000);
		this.frameShift = (int) Math.round(fs * frameShift / 1000);
		this.fs = fs;

		initSpeech(data);
	}

	/**
	 * Defaultly sets the frame size and frame shift to 25ms
	 *
	 * @param data
	 *            Speech samples
	 * @param fs
	 *            sampling frequency
	 */
	public Speech(int[] data, int fs) {
		this.fs = fs;
		setWindowParms(25, 25);
		initSpeech(intToDouble(data));
	}

	/**
	 * Defaultly sets the frame size and frame shift to 25ms
	 *
	 * @param data
	 *            Speech samples
	 * @param fs
	 *            sampling frequency
	 */
	public Speech(double[] data, int fs) {
		// fs is set first so initSpeech derives lpOrder from it: 16000 Hz gives 18.
		this.fs = fs;
		setWindowParms(25, 25);
		initSpeech(data);
	}

	/**
	 * Defaultly sets the sampling frequency to 8000 and frame size and frame
	 * shift to 25ms
	 *
	 * @param data
	 *            Speech samples
	 */
	public Speech(int[] data) {

		initSpeech(intToDouble(data));
	}

	/**
	 * Defaultly uses 8000Hz as the sampling frequency and frame size and frame
	 * shift to 25ms
	 *
	 * @param data
	 *            Speech samples
	 */
	public Speech(double[] data) {

		initSpeech(data);
	}

	/**
	 * Initialize: sets samples, does pre-emphasis and sets Lp order
	 *
	 * @param data
	 */
	private void initSpeech(double[] data) {
		samples = Arrays.copyOf(data, data.length);

		// default pre-ephasis ratio is .97
		preemphasis(0.97);
		// 8000 Hz gives 8 + 2 = 10.
		lpOrder = (int) (fs / 1000.0) + 2;
		lpc = new LPC(lpOrder);

	}

	/**
	 * Convert integer array to double array
	 *
	 * @param data
	 * @return
	 */
	private double[] intToDouble(int[] data) {
		double[] dData = new double[data.length];
		for (int i = 0; i < dData.length; i++) {
			dData[i] = data[i];
		}

		return dData;
	}

	/**
	 * Sets lp order
	 *
	 * @param lpOrder
	 */
	public void setLPOrder(int lpOrder) {
		// clean up all analysis dependent data and reset the default lp order
		noiseExcite = null;
		lpCoeffs = null;
		lpResidual = null;
		f0 = null;
		f0VUV = null;

		this.lpOrder = lpOrder;
		// A new analyser matches the new order; cleared arrays make getResidual recompute with it.
		lpc = new LPC(lpOrder);

	}

	public int getLPOrder() {
		return lpOrder;
	}

	/**
	 * Reset function: sets frame size and frame shift and also resets all
	 * analysis dependent data
	 *
	 * @param frameSize
	 * @param frameShift
	 */
	private void setWindowParms(double frameSize, double frameShift) {
		this.frameSize = (int) Math.round(fs * frameSize / 1000);
		this.frameShift = (int) Math.round(fs * frameShift / 1000);

		noiseExcite = null;
		energy = null;
		lpCoeffs = null;
		lpResidual = null;

		f0 = null;
	}

	/**
	 *
	 * <p>
	 * Computes instantaneous energy of the speech sample. The time domain
	 * waveform is squared to give the instantaneous energy of the speech
	 * segment. Further applying a low pass filter gives short term energy Here
	 * a sliding window of frame size is used to get the frame energies. The
	 * energy is initially computed for the first frame. In subesquent shifts a
	 * new (the last) energy is added and the first one from the previous frame
	 * is subtracted.
	 * </p>
	 *
	 * @return Short term energy
	 */
	public double[] getEnergy() {
		computeEnergy();
		return energy;
	}

	/**
	 * Compute log of energy and return
	 *
	 * @return 10log10(E)
	 */
	public double[] getLogEnergy() {
		computeEnergy();

		double[] logE = new double[energy.length];

		for (int i = 0; i < logE.length; i++) {
			// Zero energy gives -Infinity.
			logE[i] = 10 * Math.log10(energy[i]);
		}

		return logE;
	}

	/**
	 * Returns the starting sample of each f0 frame, i*xcorrFrameShift
	 * @return
	 */
	public double[] getFrameCoordinates() {
		double[] frameCoordinates = new double[getF0().length];

		for(int i=0;i<frameCoordinates.length;i++) {
			// At 8000 Hz frame 3 starts at sample 240.
			frameCoordinates[i] = i*xcorrFrameShift;
		}
		return frameCoordinates;
	}

	private void computeEnergy() {

		if (energy == null) {

			// The window is centred on each sample, half on each side: frameSize 200 gives 100.
			// Edge values cover only part of a window but are still divided by the full frameSize.
			int frameSizeBy2 = frameSize / 2;

			// initialize energy array to length of samples
			energy = new double[samples.length];

			// STEP1: Compute for the first frame, samples 0 to frameSizeBy2
			for (int i = 0; i <= frameSizeBy2; i++) {
				energy[0] += samples[i] * samples[i] / frameSize;
			}

			// STEPS:2 and 3
			for (int i = 1; i < frameSizeBy2; i++) {
				// STEP 2: Add one new element (at the top)
				energy[i] = energy[i - 1] + samples[i + frameSizeBy2]
						* samples[i + frameSizeBy2] / frameSize;
			}
			// Running sum: add the sample entering at i+half, drop the one leaving at i-half.
			// Needs at least 2*frameSizeBy2 samples.
			for (int i = frameSizeBy2; i < samples.length - frameSizeBy2; i++) {
				// STEP 3: Add one new element (at the top) and subtract the
				// corresponding one at the bottom of the previous frame
				energy[i] = energy[i - 1] + samples[i + frameSizeBy2]
						* samples[i + frameSizeBy2] / frameSize
				- samples[i - frameSizeBy2] * samples[i - frameSizeBy2] / frameSize;
			}
			for (int i = samples.length - frameSizeBy2; i < samples.length; i++) {
				// STEP 4: Subtract some components from the bottom
				energy[i] = energy[i - 1] - samples[i - frameSizeBy2]
						* samples[i - frameSizeBy2] / frameSize;
			}
		}
	}

	/**
	 * If lpc where not computed then compute, else return the arrays
	 *
	 * @return lp residual
	 */
	public double[] getResidual() {
		if (lpResidual == null)
			lpAnalysis();

		return lpResidual;
	}

	/**
	 * Does LP analysis. Steps:
	 * <ol>
	 * <li>Cut one segment of speech</li>
	 * <li>Compute its lp coefficients and inverse filter it to get the residual</li>
	 * <li>Do this for each frame, keeping frame shift samples of the residual</li>
	 * </ol>
	 */
	private void lpAnalysis() {

		double[] frameLPC = null;
		double[] frameSeg = null;
		double[] frameRes = null;

		int frameNo = 0;
		// Integer division, so Math.round changes nothing: 1000 samples with frame and shift of
		// 200 give 5 rows.
		int maxFrames = Math.round((samples.length - frameSize) / frameShift) + 1;

		lpCoeffs = new double[maxFrames][lpOrder + 1];
		lpResidual = new double[samples.length];

		for (int i = 0; i < samples.length - frameSize; i += frameShift) {
			frameSeg = Arrays.copyOfRange(samples, i, i + frameSize);
			frameLPC = lpc.compute(frameSeg);

			for (int j = 0; j < frameLPC.length; j++) {
				lpCoeffs[frameNo][j] = frameLPC[j];
			}
			frameNo++;

			frameRes = dsp.filterNoInit(frameLPC, ak, frameSeg);

			// Only the first frameShift residual samples of each frame are kept, so frames tile
			// lpResidual without overlap.
			for (int j = 0; j < Math.min(frameShift, frameRes.length); j++) {
				lpResidual[i + j] = frameRes[j];
			}

		}

	}

	/**
	 * Returns lp synthesized speech using the default residual
	 *
	 * @return
	 */
	public double[] lpSynthesis() {
		return lpSynthesis(getResidual());
	}

	/**
	 * Returns lp synthesized speech
	 *
	 * @return
	 */
	public double[] lpSynthesis(double[] excitation) {
		// check whether lpAnalysis has already been done
		if (lpResidual == null)
			lpAnalysis();

		double[] synth = new double[samples.length];
		double[] frameSeg = null;
		double[] frameLPC = new double[lpOrder + 1];

		int frameNo = 0;

		// check whether lpAnalysis has already been done
		if (lpResidual == null)
			lpAnalysis();

		// frameNo must step in the same order as in lpAnalysis, since row frameNo of lpCoeffs
		// belongs to that frame.
		for (int i = 0; i < samples.length - frameSize; i += frameShift) {
			// get the lp coeffiecients
			for (int j = 0; j <= lpOrder; j++) {
				frameLPC[j] = lpCoeffs[frameNo][j];
			}
			frameNo++;

			// Arrays.copyOfRange pads with zeros past the end of excitation.
			frameSeg = dsp.filter(frameLPC, Arrays.copyOfRange(excitation, i, i
					+ frameSize));

			// copy only frame shift
			for (int j = 0; j < frameShift; j++) {
				synth[i + j] = frameSeg[j];
			}
		}

		return dsp.normalize(synth, 1);
	}

	/**
	 *
	 * @param factor
	 */
	public void preemphasis(double factor) {

		// Since the array is initially zero the last element will automatically
		// be set to zero
		double[] pdata = new double[samples.length];

		for (int i = 0; i < pdata.length - 1; i++) {

			// Each output sample is the next input minus factor times the current one, so the
			// signal moves one sample earlier. With factor 0.97, {1, 2} gives pdata[0] = 1.03.
			pdata[i] = samples[i + 1] - factor * samples[i];
		}

		samples = pdata;

	}

	/**
	 * Returns f0 and v/uv values for all frames If 0 then unvoiced else voiced
	 *
	 * @return
	 */
	public double[] getF0VUV() {
		if (f0VUV == null) {

			// filter the lp residual
			double[] lpData = dsp.filterNoInit(filtLowPass, ak, getResidual());

			// range for the period
			double[] xcorrdata = null;
			double[] framePeak = null;

			int frameNo = 0;

			// array for the entire f0 and v/uv analysis
			f0VUV = new double[Math.round((lpData.length - frameSize) / xcorrFrameShift) + 1];

			// At 8000 Hz order = floor(8000/70) = 114 lags, the period of the lowest f0. skip =
			// 20/2 = 10 keeps lags near zero from being picked.
			int order = (int) Math.floor(fs / minF0);
			int skip = (int) Math.floor(fs / maxF0) / 2;

			// for the entire signal get the autocorrelation and find the
			// the first peak and the corresponding ratio
			for (int i = 0; i < lpData.length - frameSize; i += xcorrFrameShift) {
				xcorrdata = dsp.xcorr(Arrays.copyOfRange(lpData, i, i
						+ frameSize), order);

				framePeak = findPeak(xcorrdata, skip);

				// Voiced only if the peak tops 40% of max(R[0], R[1]) and its lag exceeds 2*skip,
				// 20 samples at 8000 Hz. The stored value is a lag in samples: lag 80 at 8000 Hz
				// is 100 Hz.
				if ((framePeak[1] > f0PeakRatio * Math.max(xcorrdata[0], xcorrdata[1]))
						&& framePeak[0] > 2 * skip) {
					f0VUV[frameNo++] = framePeak[0];
				} else {
					f0VUV[frameNo++] = 0;
				}

			}

		}
		return f0VUV;
	}

	/**
	 * Returns f0 (the lag of the correlation peak) for all frames
	 *
	 * @return
	 */
	public double[] getF0() {
		if (f0 == null) {

			// filter the lp residual
			double[] lpData = dsp.filterNoInit(filtLowPass, ak, getResidual());

			// range for the period
			double[] xcorrdata = null;
			double[] framePeak = null;

			int frameNo = 0;

			// array for the entire f0 analysis
			f0 = new double[Math.round((lpData.length - frameSize) / xcorrFrameShift) + 1];

			int order = (int) Math.floor(fs / minF0);
			int skip = (int) Math.floor(fs / maxF0) / 2;

			// for the entire signal get the autocorrelation and find the
			// the first peak and the corresponding ratio
			for (int i = 0; i < lpData.length - frameSize; i += xcorrFrameShift) {
				xcorrdata = dsp.xcorr(Arrays.copyOfRange(lpData, i, i
						+ frameSize), order);

				framePeak = findPeak(xcorrdata, skip);

				if ((framePeak[1] > f0PeakRatio * Math.max(xcorrdata[0], xcorrdata[1]))
						&& framePeak[0] > 2 * skip) {
					f0[frameNo++] = framePeak[0];
				} else {
					f0[frameNo++] = framePeak[0];
				}
			}

		}
		return f0;
	}

	/**
	 *
	 * Finds the maximum peak after skip
	 *
	 * @param data
	 * @return Array of size 2 {location, peak}
	 */
	private double[] findPeak(double[] data, int skip) {

		// Lags below skip are never chosen; the strict > keeps the earliest of equal peaks. data
		// needs more than skip entries.
		double[] peak = { skip, data[skip] };

		for (int i = skip + 1; i < data.length; i++) {
			if (data[i] > peak[1]) {
				peak[0] = i;
				peak[1] = data[i];
			}
		}

		return peak;
	}

	/**
	 * Generates white noise with energy equal to the energy of the residual frame
	 *
	 * @return
	 */
	public double[] getNoiseExcitation() {
		if (noiseExcite == null) {

			// Calling getResidual first fills lpResidual before the scaling loop reads it.
			noiseExcite = new double[getResidual().length];

			getEnergy();

			// to keep the result same for all
			Random rnd = new Random(noiseExcite.length);

			// generated white noise sequence
			for (int i = 0; i < noiseExcite.length - frameSize; i++) {
				noiseExcite[i] = rnd.nextGaussian();
			}

			System.out.println("Generating noise excitation");

			double currNoiseEnergy = 0.0;

			double currResidualEnergy = 0.0;

			double scaleFact = 0.0;

			// scale the segment to the corresponding frame energy
			for (int i = 0; i < noiseExcite.length - frameSize - 1; i += frameShift) {

				currNoiseEnergy = 0.0;
				currResidualEnergy = 0.0;

				for (int j = 0; j < frameShift; j++) {
					currResidualEnergy += (lpResidual[i + j] * lpResidual[i + j]);
					currNoiseEnergy += (noiseExcite[i + j] * noiseExcite[i + j]);
				}

				// Scales the noise so its sum of squares matches the residual's: residual energy 4
				// and noise energy 1 give factor 2. Zero noise energy gives infinity or NaN.
				scaleFact = Math.sqrt(currResidualEnergy)/ Math.sqrt(currNoiseEnergy);

				for (int j = 0; j < frameShift; j++) {
					noiseExcite[i + j] = noiseExcite[i + j] * scaleFact;
				}
			}
		}

		return noiseExcite;
	}

	/**
	 * Generate a sequence of impulses weighted by the energy
	 *
	 * Spaces between impulses are based on f0 The impulse train generation is
	 * based on the xcorrFrameShift
	 *
	 * @return Impulse train
	 */
	public double[] getImpulseExcitation() {

		double[] impulseExcitation = new double[getResidual().length];

		int framePitch = 0;
		int prevImpLoc = 0;

		for (int i = 0; i < impulseExcitation.length - 2 * frameSize; i += xcorrFrameShift) {
			// f0VUV holds one value per correlation frame, 0 where unvoiced
			framePitch = (int) getF0VUV()[i / xcorrFrameShift];

			// for those samples with f0=0 skip entire frame
			if (framePitch != 0) {
				int j = 0;
				// Impulses are framePitch samples apart and start where the last voiced frame
				// stopped, so spacing carries across frames. With pitch 60, start 0 and frame end
				// 80, impulses land at 0 and 60, and 120 becomes the next start.
				for (j = prevImpLoc; j < i + xcorrFrameShift; j += framePitch) {
					impulseExcitation[j] = (getEnergy()[j]);
				}
				// used to set the starting point of next frame
				prevImpLoc = j;
			} else {
				// for unvoiced segments need to increment the impulse location
				prevImpLoc += xcorrFrameShift;
			}
		}

		return impulseExcitation;
	}

	/**
	 * Generate a sequence of impulses for voiced frames; for frames with
	 * f0=0 noise scaled by the energy is added instead
	 *
	 * @return Impulse train
	 *
	 */
	public double[] getMixedExcitation() {

		double[] mixedExcitation = new double[getResidual().length];

		int framePitch = 0;
		int prevImpLoc = 0;

		for (int i = 0; i < mixedExcitation.length - 2 * frameSize; i += xcorrFrameShift) {
			// f0VUV holds one value per correlation frame, 0 where unvoiced
			framePitch = (int) getF0VUV()[i / xcorrFrameShift];

			// for those samples with f0=0 skip entire frame
			if (framePitch != 0) {
				int j = 0;
				for (j = prevImpLoc; j < i + xcorrFrameShift; j += framePitch) {
					mixedExcitation[j] = getEnergy()[j];
				}

				// used to set the starting point of next frame
				prevImpLoc = j;

			} else {
				for (int j = prevImpLoc; j < i + xcorrFrameShift; j++) {
					// Unvoiced spans get noise weighted by energy/100 instead of impulses.
					mixedExcitation[j] += (getNoiseExcitation()[j]
							* getEnergy()[j] / 100);
				}

				// for unvoiced segments need to increment the impulse location
				prevImpLoc += xcorrFrameShift;
			}
		}

		return mixedExcitation;
	}

}
