/*
 * Runs the SpeechTest and TestLPC main methods with System.out sent to a buffer, then checks the
 * printed text against values computed directly.
 */
package signalProcessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two command-line mains, run as a user runs them, their standard output read back. */
class MainsTest {

	private static String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Auto-flush is on so that every print reaches the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			// The stream is put back in finally, so a main that throws does not leave later tests
			// printing into the buffer.
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void speechTestPrintsThePitchLagOfEveryFrameOfTheFileNamed(@TempDir Path dir) throws Exception {
		// 280 samples make two frames, 279 only one: the last sample read counts.
		double[] x = Arrays.copyOf(SpeechAnalysisTest.voicedThenNoise(560), 280);
		Path file = dir.resolve("samples.txt");
		Files.write(file, Arrays.stream(x).mapToObj(Double::toString).collect(Collectors.toList()));
		String printed = run(() -> SpeechTest.main(new String[] { file.toString() }));

		double[] f0 = new Speech(x).getF0();
		assertEquals(2, f0.length);
		// Each F0 value is printed with %f and followed by a comma and a space, with nothing else.
		assertEquals(String.format("%f, %f, ", f0[0], f0[1]), printed);
	}

	@Test
	void testLPCPrintsItsElevenCoefficientsStartingWithOne() {
		// \R splits on any line break, so the check holds whatever line separator the platform
		// uses.
		String[] lines = run(() -> TestLPC.main(new String[0])).split("\\R");
		assertEquals("ak's start", lines[0]);
		// The output is one header line plus eleven coefficient lines.
		assertEquals(12, lines.length);
		assertEquals(1.0, Double.parseDouble(lines[1]));
		assertEquals(true, Math.abs(Double.parseDouble(lines[2])) > 0.1);
	}
}
