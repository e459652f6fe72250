/*
 * Robolectric tests drive the video upload screen against the server from AppTests.server(), whose
 * VideoModule keeps uploaded files and saved video records and can expire credentials. setUp
 * writes a small generated video into the cache directory before each test. open() starts the
 * screen with a video path and waits until the credential expiration is set, except for a path
 * ending in none.mp4, which the tests use for a video with no frame. An upload needs a category
 * picked from the item dialog, a title and a cover; the tests check the toast or alert each
 * failure shows, that the progress text is hidden afterwards, and what the server's record and
 * stored file hold.
 */
package com.lorrazo.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_common.activity.ItemSelectDialog;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_daren.DarenUserPageActivity;
import com.lorrazo.sq_daren.DarenWorksFragment;
import com.lorrazo.sq_daren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.selritro.aisq.main.AppTests;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.media.RunVideo;
import stubs.server.AppModule;
import stubs.server.StandInServer;
import stubs.server.VideoModule;

import static com.lorrazo.sq_daren.DarenTestSupport.signIn;
import static com.lorrazo.sq_daren.DarenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadActivityTest {
	private StandInServer server;
	/**
	 * Set fresh in setUp; store reads and alters the video state of the same server the app talks
	 * to.
	 */
	private VideoModule store;
	private String videoPath;

	@Before
	public void setUp() throws Exception {
		server = AppTests.server();
		store = VideoModule.of(server);
		// A 100 KiB video made with RunVideo.COLOUR, so the cover's pixel can be compared with
		// that colour.
		videoPath = RunVideo.make(RuntimeEnvironment.getApplication().getCacheDir(), "run.mp4", 100 * 1024, RunVideo.COLOUR);
	}

	/** The upload screen as the launcher starts it, its STS credentials fetched. */
	private VideoUploadActivity open(String path) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class).putExtra("videoPath", path);
		final VideoUploadActivity act = Robolectric.buildActivity(VideoUploadActivity.class, it).setup().get();
		// expiration is filled once the credentials arrive; for a path ending in none.mp4 the
		// condition is true at once, so the wait does not block on credentials there.
		waitFor(() -> act.expiration != null || path.endsWith("none.mp4"));
		return act;
	}

	private static void pickType(VideoUploadActivity act, int pos) throws Exception {
		// The latest dialog is recorded first so the wait can tell the new ItemSelectDialog from
		// any earlier one.
		final Dialog before = ShadowDialog.getLatestDialog();
		act.findViewById(R.id.publish_type).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ItemSelectDialog);
		// The list is the first child of the dialog's content; performItemClick with pos as both
		// position and id picks that category.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) content.getChildAt(0)).performItemClick(null, pos, pos);
	}

	private static void fill(VideoUploadActivity act, String title, String desc) {
		((EditText) act.findViewById(R.id.publish_title)).setText(title);
		((EditText) act.findViewById(R.id.publish_desc)).setText(desc);
	}

	private static void tapUpload(VideoUploadActivity act) {
		act.getWindow().getDecorView().findViewWithTag("cmd://upload/").performClick();
	}

	private static byte[] get(String url) throws Exception {
		// Reads a URL with its own OkHttpClient; try-with-resources closes the response.
		try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
			return r.body().bytes();
		}
	}

	@Test
	public void opensWithTheFirstFrameAsJpegCoverAndFetchesCredentials() throws Exception {
		VideoUploadActivity act = open(videoPath);
		// The cover bitmap is the first frame: as wide as RunVideo.WIDTH and of the video's colour
		// at pixel (5, 5).
		Bitmap cover = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.iv_cover)).getDrawable()).getBitmap();
		assertEquals(RunVideo.WIDTH, cover.getWidth());
		assertEquals(RunVideo.COLOUR, cover.getPixel(5, 5));
		// Exactly one file is saved under the app's external pictures folder, and it begins with
		// 0xFF 0xD8, the JPEG start-of-image marker.
		File[] saved = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// Credentials count as fetched when the key id has the STS. prefix and the token is
		// non-empty.
		assertTrue(act.accessKeyId.startsWith("STS.") && act.securityToken.length() > 0);
		assertEquals(View.GONE, act.findViewById(R.id.progress_text).getVisibility());
	}

	@Test
	public void picksACategoryFromTheServersList() throws Exception {
		VideoUploadActivity act = open(videoPath);
		// Position 1 of the category dialog is 文体活动, which the upload test later finds stored as
		// 分类 "2".
		pickType(act, 1);
		assertEquals("文体活动", ((TextView) act.findViewById(R.id.publish_type)).getText().toString());
	}

	@Test
	public void uploadsSavesTheRecordAndTheWorksListShowsItOnResume() throws Exception {
		signIn("lisi", "abcdef");
		// The works page of darenId 20002 is opened and paused first, starting with one work, so
		// resuming it later shows whether it reloads the new record.
		ActivityController<DarenUserPageActivity> page = Robolectric.buildActivity(DarenUserPageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DarenUserPageActivity.class).putExtra("darenId", "20002")).setup();
		DarenWorksFragment works = (DarenWorksFragment) page.get().getSupportFragmentManager().getFragments().get(0);
		final RecyclerView grid = (RecyclerView) works.getView().findViewById(R.id.recyclerview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
		page.pause();

		final VideoUploadActivity act = open(videoPath);
		pickType(act, 1);
		fill(act, "楼下的樱花", "春天小区里的樱花开了");
		tapUpload(act);
		// The progress text is visible as soon as the tap starts the upload.
		assertEquals(View.VISIBLE, act.findViewById(R.id.progress_text).getVisibility());
		waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After success the text last read 100.0% and is hidden again, and the screen has started
		// MainActivity.
		assertEquals("正在上传100.0%", ((TextView) act.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(View.GONE, act.findViewById(R.id.progress_text).getVisibility());
		assertEquals("cn.selritro.aisq.main.MainActivity", shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		List<JsonObject> records = store.records();
		JsonObject rec = records.get(records.size() - 1);
		// The SQID check keeps the record comparison from passing on unset community values.
		assertFalse(CommunityInfo.getSqid().isEmpty());
		// The record holds the title, description, category "2" from position 1, creator 20002 and
		// the current community's QID and SQID.
		assertEquals(Arrays.asList("楼下的樱花", "春天小区里的樱花开了", "2", "20002", CommunityInfo.getQid(), CommunityInfo.getSqid()),
				Arrays.asList(rec.get("视频名称").getAsString(), rec.get("视频内容介绍").getAsString(), rec.get("分类").getAsString(),
						rec.get("创建人").getAsString(), rec.get("QID").getAsString(), rec.get("SQID").getAsString()));
		// The stored file must equal the local video byte for byte, and the cover link must serve
		// the same bytes as the saved JPEG.
		assertArrayEquals(Files.readAllBytes(new File(videoPath).toPath()), store.file(rec.get("阿里云视频编号").getAsString()));
		byte[] cover = get(rec.get("视频封面链接").getAsString());
		assertArrayEquals(Files.readAllBytes(act.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0].toPath()), cover);

		page.resume();
		waitFor(() -> grid.getAdapter().getItemCount() == 2);
	}

	@Test
	public void eachMissingFieldStopsTheUploadWithItsMessage() throws Exception {
		// The record count is taken first; none of the failing paths may add a record.
		int saved = store.records().size();
		VideoUploadActivity act = open(videoPath);
		fill(act, "", "");
		// Checks run in order: with no category the category message shows first; once a category
		// is picked, the empty title gives the title message.
		tapUpload(act);
		assertEquals("请选择视频分类", ShadowToast.getTextOfLatestToast());
		pickType(act, 0);
		tapUpload(act);
		assertEquals("请输入视频标题", ShadowToast.getTextOfLatestToast());

		// A none.mp4 path in the same folder, which setUp never writes, gives a screen without a
		// cover, so a category and title still fail on the missing cover.
		VideoUploadActivity noFrame = open(new File(videoPath).getParent() + "/none.mp4");
		pickType(noFrame, 0);
		fill(noFrame, "标题", "");
		tapUpload(noFrame);
		assertEquals("视频封面为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, act.findViewById(R.id.progress_text).getVisibility());
		assertEquals(saved, store.records().size());
	}

	@Test
	public void expiredCredentialsAreRenewedAndTheUploadGoesOn() throws Exception {
		signIn("zhangsan", "123456");
		VideoUploadActivity act = open(videoPath);
		String first = act.accessKeyId;
		// store.expire marks the first key as expired on the server, so the upload must fetch new
		// credentials; the key id differs afterwards and the record is still saved.
		store.expire(first);
		pickType(act, 0);
		fill(act, "过期后续传", "");
		tapUpload(act);
		waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(first, act.accessKeyId);
		List<JsonObject> records = store.records();
		assertEquals("过期后续传", records.get(records.size() - 1).get("视频名称").getAsString());
	}

	@Test
	public void unknownCredentialsAndARefusedSaveAreNotSaved() throws Exception {
		int saved = store.records().size();
		final VideoUploadActivity act = open(videoPath);
		String token = act.securityToken;
		// A forged token makes the upload fail; the wait ends when the progress text is hidden
		// again, and no record is added.
		act.securityToken = "forged";
		pickType(act, 0);
		fill(act, "无效凭证", "");
		tapUpload(act);
		waitFor(() -> act.findViewById(R.id.progress_text).getVisibility() == View.GONE);
		assertEquals(saved, store.records().size());

		act.securityToken = token; // the upload can be tried again: signed out, the server refuses the record
		tapUpload(act);
		// The second try reaches the save, which the server refuses; String.valueOf keeps a null
		// message from throwing while the wait polls.
		waitFor(() -> "请先登录".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(saved, store.records().size());
	}

	/**
	 * Returns the latest alert's message, or null when no alert has been shown, so waits can poll
	 * before any dialog exists.
	 */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void credentialsThatCannotBeFetchedAndASaveAnsweredWithAFailureCodeAreShown() throws Exception {
		// The system property redirects the app's server URL for the activity built below; finally
		// puts it back so later steps and tests reach the test server.
		System.setProperty(UserApp.SERVER_URL_PROPERTY, "http://127.0.0.1:1/"); // nothing listens there
		try {
			Robolectric.buildActivity(VideoUploadActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class)
					.putExtra("videoPath", videoPath)).setup();
			waitFor(() -> "获取上传凭证失败".equals(alert()));
		} finally {
			System.setProperty(UserApp.SERVER_URL_PROPERTY, server.baseUrl());
		}

		signIn("zhangsan", "123456");
		// Save requests to cvId 711126 are answered with resultCode "1", which the screen shows as
		// a failure alert; finally restores the store's own save handler.
		AppModule.cv(server, "711126", r -> StandInServer.Reply.json(Collections.singletonMap("resultCode", "1")));
		try {
			final VideoUploadActivity act = open(videoPath);
			pickType(act, 0);
			fill(act, "保存失败", "");
			tapUpload(act);
			waitFor(() -> "上传失败！".equals(alert()));
			assertEquals(View.GONE, act.findViewById(R.id.progress_text).getVisibility());
		} finally {
			AppModule.cv(server, "711126", store::save);
		}
	}

	@Test
	public void backAndReturnAskBeforeLeaving() throws Exception {
		VideoUploadActivity act = open(videoPath);
		// Back and the return command both ask before leaving: the negative button keeps the
		// activity, and the positive one finishes it once the main looper has run.
		act.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出当前页面", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(act.isFinishing());
		act.getWindow().getDecorView().findViewWithTag("cmd://return/").performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出当前页面", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}
}
