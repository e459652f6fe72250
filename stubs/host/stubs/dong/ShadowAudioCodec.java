/*
 * Handles come from one static counter; destroy releases nothing, and encode and decode ignore the
 * handle, keeping no state.
 */
package stubs.dong;

import com.code.ffmpeglib.AudioCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for libCodec's audio codec (AudioCodec's natives): G.711 mu-law in place of GSM, one
 * coded byte a 16-bit sample.
 */
@Implements(value = AudioCodec.class, isInAndroidSdk = false)
public class ShadowAudioCodec {
	private static final AtomicLong sHandles = new AtomicLong(1);

	@Implementation
	protected int nativeCreateGsm() {
		return (int) sHandles.getAndIncrement();
	}

	@Implementation
	protected void nativeDestroyGsm(long handle) {
	}

	@Implementation
	protected void nativeGsmEncode(long handle, byte[] inbuf, byte[] outbuf, int inlength) {
		int samples = Math.min(inlength / 2, outbuf.length);
		for (int i = 0; i < samples; i++) {
			short s = (short) ((inbuf[2 * i] & 0xff) | (inbuf[2 * i + 1] << 8));
			outbuf[i] = DongMedia.linearToUlaw(s);
		}
	}

	@Implementation
	protected void nativeGsmDecode(long handle, byte[] inbuf, byte[] outbuf, int outlength) {
		int samples = Math.min(inbuf.length, outbuf.length / 2);
		for (int i = 0; i < samples; i++) {
			short s = DongMedia.ulawToLinear(inbuf[i]);
			outbuf[2 * i] = (byte) s;
			outbuf[2 * i + 1] = (byte) (s >> 8);
		}
	}
}
