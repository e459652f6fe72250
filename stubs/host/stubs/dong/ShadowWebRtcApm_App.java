/*
 * Keeps only the stream delay offset; the other settings are dropped, and both stream calls leave
 * the audio unchanged.
 */
package stubs.dong;

import com.app.WebRtcApm_App;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the WebRTC audio processing module (WebRtcApm_App's natives): keeps its settings
 * and passes the sound through unchanged.
 */
@Implements(value = WebRtcApm_App.class, isInAndroidSdk = false)
public class ShadowWebRtcApm_App {
	private int delayOffset;

	@Implementation
	protected int Init(int farSampleRate, int farChannels, int farBits, int nearSampleRate, int nearChannels,
			int nearBits) {
		return 0;
	}

	@Implementation
	protected void SetAdaptiveCtrlEnable(boolean enable) {
	}

	@Implementation
	protected void SetModuleConfig(int config) {
	}

	@Implementation
	protected void SetStreamDelayOffset(int offset) {
		delayOffset = offset;
	}

	@Implementation
	protected int GetStreamDelayOffset() {
		return delayOffset;
	}

	@Implementation
	protected void SetDataDumpPath(String path) {
	}

	@Implementation
	protected int ProcessFarStream(byte[] data, int offset) {
		return 0;
	}

	@Implementation
	protected int ProcessCaptureStream(byte[] data, int offset) {
		return 0;
	}

	@Implementation
	protected void UpdateRenderedTick() {
	}

	@Implementation
	protected void release() {
	}
}
