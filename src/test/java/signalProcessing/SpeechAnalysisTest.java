/*
 * Checks Speech analysis on signals from voicedThenNoise, which is a pulse train through a
 * resonance in the first half and Gaussian noise in the second. The tests compare residual
 * resynthesis, frame energy, per-frame pitch, the settings chosen at 16000 Hz and the three
 * excitations against values computed here or against a second Speech.
 */
package signalProcessing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

public class SpeechAnalysisTest {

	/**
	 * Pulses every 80 samples (100 Hz at 8000 Hz) through a resonance for the first half, white
	 * noise after it; peak below 2.
	 */
	public static double[] voicedThenNoise(int length) {
		double[] x = new double[length];
		Random rnd = new Random(1);
		for (int n = 0; n < length; n++) {
			// For n below 2 the resonance term is left out, as there are no two earlier samples to
			// use.
			x[n] = n >= length / 2 ? 0.3 * rnd.nextGaussian()
					: (n % 80 == 0 ? 1 : 0) + (n > 1 ? 1.6 * x[n - 1] - 0.8 * x[n - 2] : 0);
		}
		return x;
	}

	/** As ZennoBex uses it: the residual of one Speech through the synthesis of another. */
	@Test
	void residualSynthesizedBackGivesThePreEmphasizedSignal() {
		// One sample past a frame boundary: the frames cover samples 0 to 7999.
		double[] x = voicedThenNoise(8001);
		Speech speechLPC = new Speech(x, 8000);
		speechLPC.setLPOrder(10);
		double[] synthesis = speechLPC.lpSynthesis(new Speech(x, 8000).getResidual());
		double[] preemphasized = new double[8000];
		for (int i = 0; i < preemphasized.length; i++) {
			preemphasized[i] = x[i + 1] - 0.97 * x[i];
		}
		assertArrayEquals(new SignalProc().normalize(preemphasized, 1), Arrays.copyOf(synthesis, 8000), 1e-9);
	}

	@Test
	void energyIsTheMeanSquareOverAFrameAndLogEnergyItsDecibels() {
		double[] x = voicedThenNoise(3000);
		Speech speech = new Speech(x);
		double[] energy = speech.getEnergy(), logEnergy = speech.getLogEnergy();
		for (int i : new int[] { 150, 500, 2500 }) {
			double sum = 0;
			// The 200 samples from i - 99 to i + 100, pre-emphasised as x[j+1] - 0.97 x[j], make
			// up the frame whose mean square energy[i] is expected to equal.
			for (int j = i - 99; j <= i + 100; j++) {
				sum += Math.pow(x[j + 1] - 0.97 * x[j], 2);
			}
			assertEquals(sum / 200, energy[i], 1e-9);
			assertEquals(10 * Math.log10(energy[i]), logEnergy[i], 1e-9);
		}
	}

	@Test
	void pitchIsThePulsePeriodWhereVoicedAndZeroInSilence() {
		// Digital silence after 7000 must read as unvoiced.
		double[] x = Arrays.copyOf(voicedThenNoise(7000), 8000);
		Speech speech = new Speech(x, 8000);
		double[] f0 = speech.getF0VUV();
		// These are frames 1 to 40, those with k × 80 + 300 at most 3500, where the signal is
		// still voiced, and each is expected to read a lag of 80 samples.
		for (int k = 1; k * 80 + 300 <= 3500; k++) {
			assertEquals(80, f0[k], "frame " + k);
		}
		// From frame 88, just past sample 7000, the signal is all zeros and each frame is expected
		// to read 0.
		for (int k = 7000 / 80 + 1; k < f0.length; k++) {
			assertEquals(0, f0[k], "frame " + k);
		}
		speech.setLPOrder(1);
		Speech order1 = new Speech(x, 8000);
		order1.setLPOrder(1);
		// Setting the order after getF0VUV has already run must give what a fresh Speech with that
		// order gives.
		assertArrayEquals(order1.getF0VUV(), speech.getF0VUV());
	}

	@Test
	void at16000HzEachConstructorAnalysesWith25msFramesAndOrder18() {
		double[] x = voicedThenNoise(16000);
		Speech speech = new Speech(x, 16000), order18 = new Speech(x, 16000);
		order18.setLPOrder(18);
		// At 16000 Hz the defaults are expected to equal order 18 and the frame settings 25 and 25
		// passed explicitly.
		assertArrayEquals(order18.getResidual(), speech.getResidual());
		assertArrayEquals(new Speech(x, 16000, 25, 25).getResidual(), speech.getResidual());
	}

	@Test
	void excitationsFollowThePitchAndTheResidualEnergy() {
		Speech speech = new Speech(voicedThenNoise(8000), 8000);
		double[] impulse = speech.getImpulseExcitation(), mixed = speech.getMixedExcitation();
		double[] noise = speech.getNoiseExcitation(), residual = speech.getResidual();
		int previous = -1;
		for (int i = 80; i < 3200; i++) {
			if (impulse[i] != 0) {
				assertTrue(previous < 0 || Math.abs(i - previous - 80) <= 1, "impulse at " + i);
				previous = i;
			}
		}
		assertArrayEquals(Arrays.copyOfRange(impulse, 80, 3200), Arrays.copyOfRange(mixed, 80, 3200));
		int noiseOnly = 0;
		for (int i = 4000; i < 7000; i++) {
			noiseOnly += impulse[i] == 0 && mixed[i] != 0 ? 1 : 0;
		}
		assertTrue(noiseOnly > 1000, "mixed has noise where unvoiced: " + noiseOnly);
		for (int i = 0; i < 7600; i += 200) {
			double noiseEnergy = 0, residualEnergy = 0;
			for (int j = i; j < i + 200; j++) {
				noiseEnergy += noise[j] * noise[j];
				residualEnergy += residual[j] * residual[j];
			}
			// Over each 200-sample block, the noise excitation is expected to carry the residual's
			// energy to within a relative 1e-9.
			assertEquals(residualEnergy, noiseEnergy, 1e-9 * residualEnergy, "frame at " + i);
		}
	}
}
