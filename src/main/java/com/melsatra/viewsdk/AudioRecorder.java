/*
 * A single shared recorder: addCallback registers a listener and starts the capture thread when it
 * is idle, deleteCallback stops capture once the list is empty, and releaseAudioRecord also frees
 * the AudioRecord so the next use builds a new one. The calling thread and the capture thread
 * share mRunning, mWebRtc and the callback list. The list is changed only under the instance lock,
 * and the worker reads a copy of it for each frame.
 */
package com.melsatra.viewsdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.app.WebRtcApm_App;
import com.code.ffmpeglib.AudioCodec;
import com.gViewerX.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's mic for the intercom: records 8000 Hz mono 16-bit frames of 20 ms (320 bytes), lets
 * the WebRTC module clean them when one is set, encodes them with libCodec and hands each encoded
 * frame to every registered callback. It records while at least one callback is registered.
 */
public class AudioRecorder {

	public interface GsmCoderCallback {
		void audioRecord(byte[] coderData);
	}

	private static final int SAMPLE_RATE = 8000;
	/**
	 * 8000 samples/s × 0.02 s × 2 bytes per 16-bit sample = 320 bytes, the size of every read and
	 * of the PCM buffer.
	 */
	private static final int FRAME_BYTES = 320;

	private static AudioRecorder mInstance;

	private final List<GsmCoderCallback> mCallbacks = new ArrayList<>();
	private AudioRecord mAudioRecord;
	private WebRtcApm_App mWebRtc;
	private Thread mThread;
	private volatile boolean mRunning;

	private AudioRecorder() {
	}

	public static synchronized AudioRecorder getInstance() {
		if (mInstance == null) {
			mInstance = new AudioRecorder();
		}
		return mInstance;
	}

	public void setWebRtc(WebRtcApm_App webRtc) {
		mWebRtc = webRtc;
	}

	public synchronized int getSessionID() {
		return getAudioRecord().getAudioSessionId();
	}

	private AudioRecord getAudioRecord() {
		if (mAudioRecord == null) {
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is the larger of the platform minimum and four frames (1280 bytes), so a
			// reported minimum of 640 still gives 1280.
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES * 4));
		}
		return mAudioRecord;
	}

	public synchronized void addCallback(GsmCoderCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
		if (!mRunning) {
			start();
		}
	}

	public synchronized void deleteCallback(GsmCoderCallback callback) {
		mCallbacks.remove(callback);
		if (mCallbacks.isEmpty()) {
			stop();
		}
	}

	public synchronized void releaseAudioRecord() {
		mCallbacks.clear();
		stop();
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	private void start() {
		final AudioRecord record = getAudioRecord();
		record.startRecording();
		mRunning = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				AudioCodec codec = new AudioCodec();
				codec.open();
				byte[] pcm = new byte[FRAME_BYTES];
				while (mRunning) {
					int read = record.read(pcm, 0, pcm.length);
					if (read <= 0) {
						continue;
					}
					// Read into a local once so that a setWebRtc(null) from another thread,
					// between the check and the call, can't lead to a call on null.
					WebRtcApm_App webRtc = mWebRtc;
					if (webRtc != null) {
						webRtc.ProcessCaptureStream(pcm, 0);
					}
					// The encoded buffer is half a PCM frame, 160 bytes, and is new for each
					// frame. gsmEncode gets the count actually read, which may be under 320.
					byte[] coded = new byte[FRAME_BYTES / 2];
					codec.gsmEncode(pcm, coded, read);
					for (GsmCoderCallback callback : snapshot()) {
						callback.audioRecord(coded);
					}
				}
				codec.close();
			}
		}, "AudioRecorder");
		mThread.start();
		LogUtils.i("AudioRecorder.clazz--->>>start recording");
	}

	private synchronized List<GsmCoderCallback> snapshot() {
		return new ArrayList<>(mCallbacks);
	}

	private void stop() {
		if (!mRunning) {
			return;
		}
		mRunning = false;
		// There is no join when stop runs on the capture thread itself, such as a callback
		// deleting itself, since a thread can't wait for its own end. Otherwise it waits up to one
		// second for the loop to exit before the recorder is stopped.
		if (mThread != null && mThread != Thread.currentThread()) {
			try {
				mThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mThread = null;
		// Stops the AudioRecord only while it is recording, so a repeated stop or a recorder that
		// never started skips this call.
		if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			mAudioRecord.stop();
		}
		LogUtils.i("AudioRecorder.clazz--->>>stop recording");
	}
}
