/*
 * Moves from INITIALIZING through READY and RECORDING to STOPPED, and any failing step switches to
 * ERROR. Calls must come in the order setOutputFile, prepare, start, stop, then release. In
 * uncompressed mode a background thread copies AudioRecord buffers into the file after a 44-byte
 * header. stop waits for that thread, then fills in the two size fields the header left at zero.
 * state is volatile because the thread polls it to know when to end.
 */
package com.quatetix.grow.android.activity.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records from the microphone: uncompressed, into a 16-bit mono WAV file written from AudioRecord;
 * compressed, through MediaRecorder as AMR. Calls in the wrong state are logged and ignored, so
 * stop() and release() are safe at any time.
 */
public class ExtAudioRecorder {
	private static final String TAG = "ExtAudioRecorder";
	private static final int SAMPLE_RATE = 44100;

	private enum State { INITIALIZING, READY, RECORDING, STOPPED, ERROR }

	private final boolean compressed;
	private volatile State state = State.INITIALIZING;
	private String filePath;
	private MediaRecorder mediaRecorder;
	private AudioRecord audioRecord;
	private int bufferSize;
	private RandomAccessFile file;
	/**
	 * Bytes of PCM written so far; only the read thread writes it, and stop reads it after join.
	 */
	private int payloadSize;
	private Thread readThread;

	/**
	 * Each call builds a new recorder; instances share nothing.
	 */
	public static ExtAudioRecorder getInstanse(boolean recordingCompressed) {
		return new ExtAudioRecorder(recordingCompressed);
	}

	private ExtAudioRecorder(boolean compressed) {
		this.compressed = compressed;
	}

	public void setOutputFile(String path) {
		// Ignored once prepare has run, so the path cannot change under an open file.
		if (state == State.INITIALIZING) {
			filePath = path;
		}
	}

	public void prepare() {
		// Unlike start and stop, a call in the wrong state here also moves to ERROR, after which
		// start never proceeds.
		if (state != State.INITIALIZING || filePath == null) {
			Log.e(TAG, "prepare() called in state " + state);
			state = State.ERROR;
			return;
		}
		try {
			if (compressed) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(filePath);
				mediaRecorder.prepare();
			} else {
				// At least 4096 bytes; getMinBufferSize returns a negative error code for
				// unsupported settings, which max also lifts to 4096.
				bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), 4096);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				file = new RandomAccessFile(filePath, "rw");
				// Truncates an existing file so no leftover bytes remain past the new data.
				file.setLength(0);
				writeHeader();
			}
			state = State.READY;
		} catch (Exception e) {
			Log.e(TAG, "prepare failed", e);
			state = State.ERROR;
		}
	}

	public void start() {
		if (state != State.READY) {
			Log.e(TAG, "start() called in state " + state);
			return;
		}
		// Set before the thread starts, because its loop runs only while the state is RECORDING.
		state = State.RECORDING;
		if (compressed) {
			mediaRecorder.start();
			return;
		}
		payloadSize = 0;
		audioRecord.startRecording();
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (state == State.RECORDING) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					// Zero or a negative error code writes nothing, and the loop simply reads
					// again.
					if (read > 0) {
						try {
							file.write(buffer, 0, read);
							payloadSize += read;
						} catch (IOException e) {
							Log.e(TAG, "write failed", e);
						}
					}
				}
			}
		});
		readThread.start();
	}

	public void stop() {
		if (state != State.RECORDING) {
			Log.e(TAG, "stop() called in state " + state);
			return;
		}
		// Changing state first ends the read loop; join then waits for the thread's last write
		// before the header is patched.
		state = State.STOPPED;
		if (compressed) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "stop failed", e);
				state = State.ERROR;
			}
			return;
		}
		try {
			readThread.join();
			audioRecord.stop();
			// Offset 4 holds the RIFF chunk size, which is the 36 header bytes after it plus the
			// data. For example, one second of audio is 88200 bytes, which gives 88236.
			file.seek(4);
			file.writeInt(Integer.reverseBytes(36 + payloadSize));
			// Offset 40 holds the data chunk size, which is the PCM byte count alone.
			file.seek(40);
			file.writeInt(Integer.reverseBytes(payloadSize));
			file.close();
		} catch (Exception e) {
			Log.e(TAG, "stop failed", e);
			state = State.ERROR;
		}
	}

	public void release() {
		// Stops first so the read thread ends and the header is completed before the recorder and
		// the file are freed.
		if (state == State.RECORDING) {
			stop();
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		// After a normal stop the file is already closed, and closing it again has no effect.
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
			file = null;
		}
	}

	/**
	 * RandomAccessFile writes numbers big-endian, so each value is byte-reversed into the
	 * little-endian order that WAV uses.
	 */
	private void writeHeader() throws IOException {
		file.writeBytes("RIFF");
		file.writeInt(0);
		file.writeBytes("WAVE");
		file.writeBytes("fmt ");
		file.writeInt(Integer.reverseBytes(16));
		// Format code 1 (PCM), then 1 channel.
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		// Byte rate: 44100 samples times 2 bytes per mono 16-bit sample gives 88200.
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		// Block align of 2 bytes, then 16 bits per sample.
		file.writeShort(Short.reverseBytes((short) 2));
		file.writeShort(Short.reverseBytes((short) 16));
		file.writeBytes("data");
		file.writeInt(0);
	}
}
