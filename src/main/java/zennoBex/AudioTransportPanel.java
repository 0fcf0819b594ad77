package zennoBex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Transport controls: Open reads an audio file and holds its bytes and format, Play plays what is
 * held on the default audio output, and Stop stops it.
 */
public class AudioTransportPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private byte[] audioData = null;
	private AudioFormat audioFormat = null;
	// The line that plays, so that Stop, on the event thread, can reach it
	private volatile SourceDataLine line = null;

	public AudioTransportPanel() {
		super();
		this.setLayout(new FlowLayout());
		JButton jButtonOpen = new JButton("Open");
		jButtonOpen.setToolTipText("Open an audio file");
		jButtonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(AudioTransportPanel.this) == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					loadAudioFile(file.getName(), file.getParent());
				}
			}
		});
		JButton jButtonPlay = new JButton("Play");
		jButtonPlay.setToolTipText("Play the audio");
		jButtonPlay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				play();
			}
		});
		JButton jButtonStop = new JButton("Stop");
		jButtonStop.setToolTipText("Stop playback");
		jButtonStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stop();
			}
		});
		this.add(jButtonOpen);
		this.add(jButtonPlay);
		this.add(jButtonStop);
	}

	/**
	 * Reads the audio file and holds its bytes and format; on a failed read the audio held before
	 * stays.
	 *
	 * @param filename Name of the file
	 * @param path Folder of the file
	 */
	public void loadAudioFile(String filename, String path) {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(path, filename))) {
			byte[] data = in.readAllBytes();
			audioFormat = in.getFormat();
			audioData = data;
		} catch (UnsupportedAudioFileException | IOException e) {
			System.out.println("File IO error");
			e.printStackTrace();
		}
	}

	public byte[] getAudioData() {
		return audioData;
	}

	public AudioFormat getAudioFormat() {
		return audioFormat;
	}

	/**
	 * Replaces the bytes held and keeps the format, so Play then plays them
	 */
	public void setAudioData(byte[] audioData) {
		this.audioData = audioData;
	}

	/**
	 * Plays the audio held, after stopping what plays, on a thread of its own
	 */
	private void play() {
		stop();
		final byte[] data = audioData;
		final AudioFormat format = audioFormat;
		if (data == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					SourceDataLine playing = AudioSystem.getSourceDataLine(format);
					line = playing;
					playing.open(format);
					playing.start();
					// Returns early when Stop stops and flushes the line
					playing.write(data, 0, data.length);
					playing.drain();
					playing.close();
				} catch (LineUnavailableException | IllegalArgumentException e) {
					System.out.println("Audio output unavailable");
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void stop() {
		SourceDataLine playing = line;
		if (playing != null) {
			playing.stop();
			playing.flush();
		}
	}
}
