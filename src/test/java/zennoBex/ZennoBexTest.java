/*
 * Exercises the ZennoBex panel end to end with no window. A WAV file written once for the class is
 * opened through setAudioFile and the Load button, then combo boxes and buttons are driven.
 * Results are read from the transport panel's bytes, from the plotters' views and from images
 * drawn off screen. Components are found by type and by text or tooltip, so the tests touch no
 * ZennoBex fields.
 */
package zennoBex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plotPanel.MultiPlotPanel;
import plotPanel.Plotter;
import signalProcessing.SignalProc;
import signalProcessing.Speech;
import signalProcessing.SpeechAnalysisTest;

/** The program's jobs, through the ZennoBex panel and its own buttons. */
class ZennoBexTest {
	private static final String NAME = "speech.wav";
	/**
	 * The field is static so that the BeforeAll method can write into it and every test reads the
	 * same file.
	 */
	@TempDir
	static Path dir;
	private static byte[] wavData;

	@BeforeAll
	static void writeWav() throws Exception {
		// 7000 samples of voiced signal and noise are padded with 1000 zeros to 8000 samples,
		// which is one second at 8000 Hz.
		double[] x = Arrays.copyOf(SpeechAnalysisTest.voicedThenNoise(7000), 8000);
		ByteBuffer bytes = ByteBuffer.allocate(2 * x.length).order(ByteOrder.LITTLE_ENDIAN);
		for (double v : x) {
			// A peak below 2 times 10000 stays inside the 16-bit range, so the cast to short does
			// not wrap.
			bytes.putShort((short) Math.round(v * 10000));
		}
		wavData = bytes.array();
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(wavData), format, x.length),
				AudioFileFormat.Type.WAVE, dir.resolve(NAME).toFile());
	}

	@Test
	void setAudioFileHoldsTheFileAndKeepsItWhenAReadFails() {
		ZennoBex zennoBex = new ZennoBex();
		zennoBex.setAudioFile(NAME, dir.toString());
		AudioTransportPanel transport = find(zennoBex, AudioTransportPanel.class, t -> true);
		byte[] held = transport.getAudioData();
		assertArrayEquals(wavData, held);
		assertEquals(8000, transport.getAudioFormat().getSampleRate());
		zennoBex.setAudioFile("missing.wav", dir.toString());
		// The failed read of a missing file must leave the very same array held, not a copy or
		// null.
		assertSame(held, transport.getAudioData());
	}

	@Test
	void loadPlotsAllFourAndSetsTheWaveformRangeToTheSamples() {
		MultiPlotPanel plots = find(loaded(), MultiPlotPanel.class, p -> true);
		for (Plotter plotter : new Plotter[] { plots.plotter, plots.excitationPlotter, plots.energyPlotter, plots.f0Plotter }) {
			// More than 100 pixels of pure blue, the colour Plotter draws data in, show that each
			// plotter drew its series.
			assertTrue(Arrays.stream(pixels(plotter)).filter(rgb -> rgb == Color.BLUE.getRGB()).count() > 100);
		}
		// The view is expected to end at 8000, the sample count, rather than at 7999, where a fit
		// to indices 0 to 7999 would end.
		assertArrayEquals(new double[] { 0, 8000 }, plots.plotter.getXView());
	}

	@Test
	void choosingMixedReplotsTheExcitation() {
		ZennoBex zennoBex = loaded();
		Plotter excitationPlotter = find(zennoBex, MultiPlotPanel.class, p -> true).excitationPlotter;
		int[] residual = pixels(excitationPlotter);
		JComboBox<?> excitation = find(zennoBex, JComboBox.class, c -> "Select excitation type".equals(c.getToolTipText()));
		excitation.setSelectedItem("Mixed");
		assertEquals(3, excitation.getSelectedIndex());
		assertFalse(Arrays.equals(residual, pixels(excitationPlotter)));
	}

	@Test
	void synthesizeShowsAndHoldsTheSynthesisAtTheChosenOrder() {
		ZennoBex zennoBex = loaded();
		Plotter waveform = find(zennoBex, MultiPlotPanel.class, p -> true).plotter;
		int[] loadedWaveform = pixels(waveform);
		find(zennoBex, JComboBox.class, c -> "Select LP Order".equals(c.getToolTipText())).setSelectedItem(12);
		click(zennoBex, "Synthesize");

		SignalProc sigProc = new SignalProc();
		double[] samples = sigProc.toDouble(wavData);
		Speech speechLPC = new Speech(samples, 8000);
		speechLPC.setLPOrder(12);
		double[] synthesis = speechLPC.lpSynthesis(new Speech(samples, 8000).getResidual());
		// The held audio is expected to be the synthesis as 16-bit PCM, from the residual of a
		// default-order Speech filtered through an order-12 one.
		assertArrayEquals(sigProc.toByte(sigProc.toInt(synthesis)),
				find(zennoBex, AudioTransportPanel.class, t -> true).getAudioData());
		assertFalse(Arrays.equals(loadedWaveform, pixels(waveform)));
	}

	/** Plays into the sound card's stand-in, stubs/asound.conf, set up by the build. */
	@Test
	void playAfterSynthesizeWritesTheSynthesisToTheOutput() throws Exception {
		ZennoBex zennoBex = loaded();
		click(zennoBex, "Synthesize");
		byte[] held = find(zennoBex, AudioTransportPanel.class, t -> true).getAudioData();
		// The environment variable names the file the audio output writes to, and the file is
		// deleted first so that only this playback's bytes are read.
		Path out = Path.of(System.getenv("ZENNOBEX_SOUND_OUT"));
		Files.deleteIfExists(out);
		click(zennoBex, "Play");
		// Playback runs on its own thread, so the test polls every 50 ms, for up to 10 seconds,
		// until the file holds at least all the bytes.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !(Files.exists(out) && Files.size(out) >= held.length);) {
			Thread.sleep(50);
		}
		assertArrayEquals(held, Files.readAllBytes(out));
	}

	@Test
	void setAudioSelectionShowsTheSpanClampedToTheSamples() {
		ZennoBex zennoBex = loaded();
		zennoBex.setAudioSelection(1000, 9000);
		MultiPlotPanel plots = find(zennoBex, MultiPlotPanel.class, p -> true);
		// The requested end of 9000 lies past the 8000 samples and is expected to be clamped to
		// 8000, both in the view and in the stored selection.
		assertArrayEquals(new double[] { 1000, 8000 }, plots.plotter.getXView());
		assertArrayEquals(new double[] { 1000, 8000 }, plots.getXSelectionCoordinates());
	}

	private static ZennoBex loaded() {
		ZennoBex zennoBex = new ZennoBex();
		zennoBex.setAudioFile(NAME, dir.toString());
		click(zennoBex, "Load");
		return zennoBex;
	}

	static void click(Container root, String text) {
		find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick();
	}

	/** The first component of the type below root that matches, depth first */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && match.test((T) c)) {
				return (T) c;
			}
			// The search goes down inside a component before moving on to its next sibling, and it
			// returns null only when nothing in the whole tree matches.
			T found = c instanceof Container ? find((Container) c, type, match) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The plotter as drawn at 400 by 100 pixels */
	static int[] pixels(Plotter plotter) {
		// The plotter is sized here because no window lays it out, so every call draws the same
		// 400 by 100 view.
		plotter.setSize(400, 100);
		BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		plotter.paint(g);
		g.dispose();
		// The pixels are returned row by row, 400 to a row, so two images can be compared index by
		// index.
		return image.getRGB(0, 0, 400, 100, null, 0, 400);
	}
}
