package signalProcessing;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class SpeechTest {
	public static void main(String[] args) {

		// The file named as the first argument, else the default below.
		String iFile = args.length > 0 ? args[0] : "/home/someuser/workspace.vlab/ZennoBex/bin/test.txt";
		BufferedReader inFile = null;
		Speech speech = null;

		double[] data = new double[32768];

		try {
			inFile = new BufferedReader(new FileReader(iFile));
		} catch (FileNotFoundException e) {
			System.out.println("File does not exist");
			e.printStackTrace();
		}

		if (inFile != null) {
			try {
				String line;
				int i = 0;

				// Reading stops after 32768 lines.
				while (((line = inFile.readLine()) != null) && (i < data.length)) {
					data[i++] = Double.valueOf(line);
					// Speech is rebuilt after each line; only the last, of all i values, survives.
					speech = new Speech(Arrays.copyOfRange(data, 0, i));

				}
				inFile.close();

			} catch (IOException e) {
				System.out.println("File IO error");
				e.printStackTrace();
			}
		}

		if (speech != null) {
			// Prints peak lags in samples, comma separated.
			double[] f0 = speech.getF0();

			for (int i = 0; i < f0.length; i++) {
				System.out.format("%f, ", f0[i]);
			}
		}
	}
}
