package stubs.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Stands in for a recorded video and the device's video decoder: under Robolectric (the app's host here) the media
 * shadow supplies a video's frames and metadata. make writes a small video file for the run and registers its first
 * frame (a solid colour) and its metadata for that file, as the tests and the start do before opening the upload
 * screen with the extra videoPath.
 */
public class RunVideo {
	public static final int WIDTH = 320;
	public static final int HEIGHT = 180;

	/** Writes dir/name (an MP4 header and sizeBytes of data) and registers its first frame; answers its path. */
	public static String make(File dir, String name, int sizeBytes, int colour) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		byte[] data = new byte[sizeBytes];
		new Random(sizeBytes).nextBytes(data);
		byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
		System.arraycopy(ftyp, 0, data, 0, Math.min(ftyp.length, data.length));
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		register(f.getAbsolutePath(), colour);
		return f.getAbsolutePath();
	}

	/** Registers the first frame (WIDTH x HEIGHT of colour) and the metadata of the video file at path. */
	public static void register(String path, int colour) {
		Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		frame.eraseColor(colour);
		// the first frame, at 0 us; the shadow's getFrameAtTime() (no time given) looks it up at 1 us
		ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
		ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(WIDTH));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(HEIGHT));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
	}

	/** A frame colour that is not the default one. */
	public static final int COLOUR = Color.rgb(0x33, 0x99, 0xcc);
}
