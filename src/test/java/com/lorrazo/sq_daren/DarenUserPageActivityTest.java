/*
 * Robolectric tests drive the user page for a given darenId against the server that
 * AppTests.server() starts once per class. Each test signs in (or not) through DarenTestSupport,
 * opens the page with open(), and then acts on its views while checking the server's side through
 * server() queries. Follow taps are checked both by the follow button's text and by the RES value
 * the server reports for that darenId. The works tests page the grid, open detail and list screens
 * from it, and collapse the app bar.
 */
package com.lorrazo.sq_daren;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.article.DarenArticleDetailActivity;
import com.scwang.smartrefresh.layout.a.h;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.selritro.aisq.main.AppTests;

import static com.lorrazo.sq_daren.DarenTestSupport.server;
import static com.lorrazo.sq_daren.DarenTestSupport.signIn;
import static com.lorrazo.sq_daren.DarenTestSupport.start;
import static com.lorrazo.sq_daren.DarenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DarenUserPageActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	/**
	 * Starts the activity with the darenId extra and blocks until the fans TextView has any text,
	 * which is taken as the profile having loaded; every test that reads other views relies on
	 * this wait first.
	 */
	private static DarenUserPageActivity open(String darenId) throws Exception {
		final DarenUserPageActivity act = start(DarenUserPageActivity.class, "darenId", darenId);
		waitFor(() -> ((TextView) act.findViewById(R.id.tv_fans)).getText().length() > 0);
		return act;
	}

	@Test
	public void showsTheProfileAndFollowsAndUnfollows() throws Exception {
		signIn("zhangsan", "123456"); // follows 20010
		DarenUserPageActivity act = open("20010");
		assertEquals("赵六", ((TextView) act.findViewById(R.id.appbarLayout).findViewWithTag("姓名")).getText().toString());
		final Button follow = (Button) act.findViewById(R.id.btn_attent);
		// The button's first state comes from the server, so it is awaited before the first click;
		// a click before it settles would toggle from the wrong state.
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		follow.performClick();
		waitFor(() -> "+关注".equals(follow.getText().toString()));
		// After the unfollow the server's RES for this darenId is "0", and after the second click
		// it is "1" again, so the test leaves the follow relation as it found it.
		assertEquals("0", server("cvId=711169&addparam_darenid=20010", "RES"));
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertEquals("1", server("cvId=711169&addparam_darenid=20010", "RES"));
	}

	@Test
	public void aRecycledWorksCellShowsNoCoverForAWorkWithoutOne() throws Exception {
		Map<String, Object> withCover = new HashMap<String, Object>();
		withCover.put("封面链接", AppTests.server().baseUrl() + "ct/utf8cv.nx?cvId=710516&sizeType=2&itemId=9301");
		// Two rows: one with a cover link on the server, one with no cover key at all.
		DarenWorksAdapter adapter = new DarenWorksAdapter(open("20001"), Arrays.asList(withCover, new HashMap<String, Object>()));
		// One cell is created with a detached FrameLayout as parent and bound twice, the way a
		// recycled RecyclerView cell is reused for another row.
		DarenWorksAdapter.WorksViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
		final ImageView pic = (ImageView) cell.itemView.findViewById(R.id.iv_pic);
		adapter.onBindViewHolder(cell, 0);
		// The cover loads asynchronously, so the first bind is awaited until a drawable appears;
		// only then does binding row 1 into the same cell show whether the old picture is cleared.
		waitFor(() -> pic.getDrawable() != null);
		adapter.onBindViewHolder(cell, 1);
		assertNull(pic.getDrawable());
	}

	@Test
	public void followingOneselfIsRefused() throws Exception {
		signIn("zhangsan", "123456");
		DarenUserPageActivity act = open("20001");
		final Button follow = (Button) act.findViewById(R.id.btn_attent);
		// Page 20001 shows the not-followed text here, and the click must raise an alert, leave
		// the server's RES at "0" and keep the button text unchanged.
		waitFor(() -> "+关注".equals(follow.getText().toString()));
		follow.performClick();
		assertEquals("自己不可以关注自己哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("0", server("cvId=711169&addparam_darenid=20001", "RES"));
		assertEquals("+关注", follow.getText().toString());
	}

	@Test
	public void worksPageToTheEndAndOpenTheirDetailsCountsOpenTheLists() throws Exception {
		DarenUserPageActivity act = open("20001");
		assertEquals("3", ((TextView) act.findViewById(R.id.tv_fans)).getText().toString());
		// The works fragment is taken as the first fragment of the activity's fragment manager.
		final DarenWorksFragment works = (DarenWorksFragment) act.getSupportFragmentManager().getFragments().get(0);
		final RecyclerView grid = (RecyclerView) works.getView().findViewById(R.id.recyclerview);
		// The first page holds 10 works and one more page brings 12, after which hasMoreData is
		// false and a further call adds nothing.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
		h refresh = (h) works.getView().findViewById(R.id.refreshLayout);
		works.b(refresh); // load more
		waitFor(() -> grid.getAdapter().getItemCount() == 12);
		assertFalse(works.dataLoader.hasMoreData());
		works.b(refresh); // nothing more
		works.a(refresh); // pull to refresh: page one again
		// The count back at 10 shows that page one was reloaded rather than appended to.
		waitFor(() -> grid.getAdapter().getItemCount() == 10);

		// Row 0 is a video; its click is checked by the started activity's class name given as a
		// string.
		RecyclerView.ViewHolder video = grid.getAdapter().createViewHolder(grid, 0);
		grid.getAdapter().bindViewHolder(video, 0);
		video.itemView.performClick();
		assertEquals("cn.selritro.aisq.main.VideoDetailsActivity", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Page two is loaded again so that row 10, an article with ID 301, can be bound; its click
		// opens the article detail screen with that ID in the "Id" extra.
		works.b(refresh);
		waitFor(() -> grid.getAdapter().getItemCount() == 12);
		RecyclerView.ViewHolder article = grid.getAdapter().createViewHolder(grid, 0);
		grid.getAdapter().bindViewHolder(article, 10);
		article.itemView.performClick();
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(DarenArticleDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("301", it.getStringExtra("Id"));

		// Tapping the fans count opens the attention list with pageType "2" and this page's
		// darenId.
		act.findViewById(R.id.tv_fans).performClick();
		it = shadowOf(act).getNextStartedActivity();
		assertEquals(DarenAttentListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("pageType"));
		assertEquals("20001", it.getStringExtra("darenId"));

		// The small user name stays gone while the app bar is expanded and turns visible once it
		// is collapsed without animation; the wait allows for the change not being immediate.
		View small = act.findViewById(R.id.tv_smallusername);
		assertEquals(View.GONE, small.getVisibility());
		((AppBarLayout) act.findViewById(R.id.appbarLayout)).setExpanded(false, false);
		waitFor(() -> small.getVisibility() == View.VISIBLE);
	}
}
