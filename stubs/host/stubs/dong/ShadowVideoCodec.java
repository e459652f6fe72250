/*
 * Decodes each frame through DongMedia and hands the picture to onRGBColorsH264, ignoring the
 * codec handle and the Surface.
 */
package stubs.dong;

import android.view.Surface;

import com.code.ffmpeglib.VideoCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for libCodec's video decoder (VideoCodec's natives): decodes the device stand-ins'
 * frames (DongMedia) and hands each picture to onRGBColorsH264.
 */
@Implements(value = VideoCodec.class, isInAndroidSdk = false)
public class ShadowVideoCodec {
	@RealObject
	private VideoCodec real;

	@Implementation
	protected int initDecoder() {
		return 0;
	}

	@Implementation
	protected int uninitDecoder() {
		return 0;
	}

	@Implementation
	protected int decoderNal(byte[] in, int insize) {
		int[] size = new int[2];
		int[] pixels = DongMedia.decode(in, insize, size);
		if (pixels == null) {
			return -1;
		}
		real.onRGBColorsH264(pixels, size[0], size[1]);
		return 0;
	}

	@Implementation
	protected long nativeInitVideoCodec() {
		return 1;
	}

	@Implementation
	protected void nativeDecodeStream(byte[] in, int insize, long handle, Surface sf) {
		decoderNal(in, insize);
	}

	@Implementation
	protected void nativeReleaseVideoCodec(long handle) {
	}
}
