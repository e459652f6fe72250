package stubs.dong;

/**
 * Stand-in media of the Dong devices and of libCodec (not the real codecs). A device's "H.264"
 * frame is an Annex-B start code, an IDR NAL type byte, the picture's width and height (big-endian
 * shorts) and one RGB colour for the whole picture, which changes from frame to frame; the video
 * decoder stand-in turns it back into the picture's pixels. Sound is G.711 mu-law, 160 samples (20
 * ms at 8000 Hz) a frame, in place of the GSM codec.
 */
public final class DongMedia {
	public static final int WIDTH = 64;
	public static final int HEIGHT = 48;

	private DongMedia() {
	}

	public static byte[] videoFrame(int deviceId, int frame) {
		int rgb = ((deviceId * 37) & 0xff) << 16 | ((frame * 8) & 0xff) << 8 | 0x80;
		return new byte[] {0, 0, 0, 1, 0x65, (byte) (WIDTH >> 8), (byte) WIDTH, (byte) (HEIGHT >> 8), (byte) HEIGHT,
				(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb};
	}

	/** The picture of a frame as ARGB pixels, or null when the bytes are not such a frame. */
	public static int[] decode(byte[] in, int size, int[] sizeOut) {
		if (in == null || size < 12 || in[0] != 0 || in[1] != 0 || in[2] != 0 || in[3] != 1 || (in[4] & 0x1f) != 5) {
			return null;
		}
		int w = (in[5] & 0xff) << 8 | (in[6] & 0xff);
		int h = (in[7] & 0xff) << 8 | (in[8] & 0xff);
		if (w <= 0 || h <= 0) {
			return null;
		}
		int argb = 0xff000000 | (in[9] & 0xff) << 16 | (in[10] & 0xff) << 8 | (in[11] & 0xff);
		int[] pixels = new int[w * h];
		java.util.Arrays.fill(pixels, argb);
		sizeOut[0] = w;
		sizeOut[1] = h;
		return pixels;
	}

	/** 20 ms of a 400 Hz tone, mu-law coded. */
	public static byte[] audioFrame(int frame) {
		byte[] out = new byte[160];
		for (int i = 0; i < out.length; i++) {
			double t = (frame * 160 + i) / 8000.0;
			out[i] = linearToUlaw((short) (8000 * Math.sin(2 * Math.PI * 400 * t)));
		}
		return out;
	}

	public static byte linearToUlaw(short sample) {
		int sign = (sample >> 8) & 0x80;
		int magnitude = sign != 0 ? -sample : sample;
		if (magnitude > 32635) {
			magnitude = 32635;
		}
		magnitude += 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	public static short ulawToLinear(byte b) {
		int u = ~b & 0xff;
		int sign = u & 0x80;
		int exponent = (u >> 4) & 0x07;
		int mantissa = u & 0x0f;
		int magnitude = (((mantissa << 3) + 0x84) << exponent) - 0x84;
		return (short) (sign != 0 ? -magnitude : magnitude);
	}
}
