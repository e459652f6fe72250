package com.melsatra.viewsdk;

import android.media.audiofx.AcousticEchoCanceler;

/**
 * The phone's own acoustic echo canceler on the mic's audio session, where the phone has one.
 */
public class DealWithAudio {
	private AcousticEchoCanceler mCanceler;

	public static boolean isDeviceSupportAEC() {
		return AcousticEchoCanceler.isAvailable();
	}

	public void initAEC(int audioSession) {
		mCanceler = AcousticEchoCanceler.create(audioSession);
		if (mCanceler != null) {
			mCanceler.setEnabled(true);
		}
	}

	public void release() {
		if (mCanceler != null) {
			mCanceler.setEnabled(false);
			mCanceler.release();
			mCanceler = null;
		}
	}
}
