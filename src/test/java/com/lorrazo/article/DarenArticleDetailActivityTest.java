package com.lorrazo.article;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.account.LoginActivity;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_daren.DarenUserPageActivity;
import com.lorrazo.sq_daren.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.selritro.aisq.main.AppTests;

import static com.lorrazo.sq_daren.DarenTestSupport.server;
import static com.lorrazo.sq_daren.DarenTestSupport.signIn;
import static com.lorrazo.sq_daren.DarenTestSupport.start;
import static com.lorrazo.sq_daren.DarenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DarenArticleDetailActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	private static DarenArticleDetailActivity open(String id, String... more) throws Exception {
		// Builds the extras as alternating keys and values with Id first; for example open("307",
		// "noshow", "true") gives Id, 307, noshow, true.
		String[] extras = new String[more.length + 2];
		extras[0] = "Id";
		extras[1] = id;
		System.arraycopy(more, 0, extras, 2, more.length);
		final DarenArticleDetailActivity act = start(DarenArticleDetailActivity.class, extras);
		// A non-empty title is taken as the sign the article has loaded, so every test starts with
		// the data in place.
		waitFor(() -> ((TextView) act.findViewById(R.id.tv_title)).getText().length() > 0);
		return act;
	}

	private static void tap(DarenArticleDetailActivity act, String tag) {
		act.findViewById(R.id.contentlist).findViewWithTag(tag).performClick();
	}

	@Test
	public void showsTheArticleWithItsFollowStateAndActsOnIt() throws Exception {
		signIn("lisi", "abcdef"); // follows the author 20001, ROLETYPE 150
		final DarenArticleDetailActivity act = open("301");
		final Button follow = (Button) act.findViewById(R.id.btn_attent);
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertEquals("社区菜园种植记", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1 + 2, ((ListView) act.findViewById(R.id.contentlist)).getAdapter().getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_delete).getVisibility());

		tap(act, "cmd://wx_hit_fav/");
		// The like count is checked through server(...) for cvId 711151 and this item: 6 after the
		// like, back to 5 after the unlike.
		waitFor(() -> "6".equals(server("cvId=711151&itemId=301", "点赞数")));
		tap(act, "cmd://wx_hit_unfav/");
		waitFor(() -> "5".equals(server("cvId=711151&itemId=301", "点赞数")));

		final ImageView hit = (ImageView) act.findViewById(R.id.iv_hit);
		hit.performClick();
		waitFor(() -> "cmd://wx_hit_uncollect/".equals(hit.getTag()));
		final ImageView hitAgain = (ImageView) open("301").findViewById(R.id.iv_hit);
		waitFor(() -> "cmd://wx_hit_uncollect/".equals(hitAgain.getTag())); // read back from the server
		// The first screen is still live, so a second click on its icon removes the favorite
		// again.
		hit.performClick();
		waitFor(() -> "cmd://wx_hit_collect/".equals(hit.getTag()));

		act.findViewById(R.id.iv_vote).performClick();
		waitFor(() -> "13票".equals(((TextView) act.findViewById(R.id.tv_vote)).getText().toString()));

		follow.performClick();
		waitFor(() -> "+关注".equals(follow.getText().toString()));
		// Unfollowing is expected to set RES to 0 for this user and author 20001, and following
		// again to set it back to 1.
		assertEquals("0", server("cvId=711169&addparam_darenid=20001", "RES"));
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertEquals("1", server("cvId=711169&addparam_darenid=20001", "RES"));
	}

	@Test
	public void courseType3ShowsItsHtmlAndSignedOutActionsAskForSignIn() throws Exception {
		DarenArticleDetailActivity act = open("302");
		assertEquals(View.VISIBLE, act.findViewById(R.id.layout_html_content).getVisibility());
		// For course type 3 the list keeps a single row, while the content shows in
		// layout_html_content.
		assertEquals(1, ((ListView) act.findViewById(R.id.contentlist)).getAdapter().getCount());
		tap(act, "cmd://wx_hit_fav/");
		// Signed out, a like opens the login class and the count stays at 2, so no like was sent.
		assertEquals(LoginActivity.loginClass.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", server("cvId=711151&itemId=302", "点赞数"));
	}

	@Test
	public void sharesCopiesTheLinkAndOpensTheAuthor() throws Exception {
		DarenArticleDetailActivity act = open("303");
		act.findViewById(android.R.id.content).findViewWithTag("cmd://share/").performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag("复制链接").performClick();
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is the server root plus aManImageAndText.nx, with the article id as
		// videoId.
		assertEquals(UserApp.getInstance().getServerRoot() + "/aManImageAndText.nx?videoId=303",
				cm.getPrimaryClip().getItemAt(0).getText().toString());
		tap(act, "cmd://daren_pager/");
		android.content.Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(DarenUserPageActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("20002", it.getStringExtra("darenId"));
	}

	@Test
	public void onlyTheCreatorAnAdminOrRoleType150MayDelete() throws Exception {
		signIn("zhangsan", "123456"); // author of 307, ROLETYPE 100
		// As ROLETYPE 100 and not the author of 303, zhangsan gets no delete button.
		assertEquals(View.GONE, open("303").findViewById(R.id.btn_delete).getVisibility());
		// The noshow extra hides delete even on his own article.
		assertEquals(View.GONE, open("307", "noshow", "true").findViewById(R.id.btn_delete).getVisibility());
		final DarenArticleDetailActivity act = open("307");
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_delete).getVisibility());
		act.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(act::isFinishing);
		// After deletion, the server query for 307 gives the errMsg saying the article does not
		// exist.
		assertEquals("该文章不存在", server("cvId=711151&itemId=307", "errMsg"));
	}
}
