/*
 * Robolectric tests drive the review screen, whose tab 0 holds waiting items and tab 1 failed
 * ones, with pageType "0" for videos and "1" for articles. Each test signs in, starts the activity
 * and reads rows by creating and binding a fresh view holder through list, label and title, so
 * content is checked as the adapter binds it rather than from laid-out views. A review is a click
 * on a row's label followed by an item of the latest alert dialog; a fail also goes through a
 * reason picker whose result is fed back with receiveResult. Outcomes are checked both in the list
 * counts and in what the server returns.
 */
package com.lorrazo.sq_daren;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.sq_common.activity.SelectModelActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import cn.selritro.aisq.main.AppTests;

import static com.lorrazo.sq_daren.DarenTestSupport.ask;
import static com.lorrazo.sq_daren.DarenTestSupport.server;
import static com.lorrazo.sq_daren.DarenTestSupport.signIn;
import static com.lorrazo.sq_daren.DarenTestSupport.start;
import static com.lorrazo.sq_daren.DarenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DarenVideoExamActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	/** The list of the tab (0 waiting, 1 failed), once loaded. */
	private static RecyclerView list(DarenVideoExamActivity act, int tab) throws Exception {
		// Waits until the adapter exists and has at least one row, so it is only used on tabs
		// expected to hold rows.
		Fragment f = act.getSupportFragmentManager().getFragments().get(tab);
		final RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recyclerview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		return list;
	}

	/** The review label of row i as the list binds it. */
	private static TextView label(RecyclerView list, int i) {
		// A holder of view type 0 is created for every row, which assumes the list binds all rows
		// with one layout.
		RecyclerView.ViewHolder vh = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(vh, i);
		return (TextView) vh.itemView.findViewById(R.id.tv_shenghe);
	}

	private static String title(RecyclerView list, int i) {
		RecyclerView.ViewHolder vh = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(vh, i);
		return ((TextView) vh.itemView.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void aReviewerPassesAVideoAndFailsOneWithAReason() throws Exception {
		signIn("wangwu", "wangwu1"); // ROLENAMES holds 达人视频审核员
		DarenVideoExamActivity act = start(DarenVideoExamActivity.class, "pageType", "0");
		TabLayout tabs = (TabLayout) act.findViewById(R.id.tablayout);
		assertEquals("待审核", tabs.getTabAt(0).getText().toString());
		assertEquals("未通过", tabs.getTabAt(1).getText().toString());
		final RecyclerView waiting = list(act, 0);
		// n is the waiting count before any review; each review removes one row, so the waits
		// compare with n - 1 and then n - 2.
		final int n = waiting.getAdapter().getItemCount();
		assertEquals("楼顶花园", title(waiting, 0));

		label(waiting, 0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 审核通过
		waitFor(() -> waiting.getAdapter().getItemCount() == n - 1);
		assertEquals("跳蚤市场", title(waiting, 0));
		// The passed video must appear in the works list the server returns for darenId 20010.
		assertTrue(server("cvtId=17763&addparam_darenid=20010&pageNo=1&pageSize=10", "itemList").contains("楼顶花园"));

		label(waiting, 0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 审核不通过: pick the reason
		// Failing starts SelectModelActivity for a result; the test answers it with reason id "1"
		// and its name, as that screen would.
		ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(SelectModelActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("sbId", "1").putExtra("sbName", "画面模糊&有水印"));
		waitFor(() -> waiting.getAdapter().getItemCount() == n - 2);
		// The reason is checked on the server: among the state-2 rows of that list, the row with
		// ID 412 must carry the chosen name in 审核结果.
		for (Map<String, Object> row : DataConvertUtil.toRowList(ask("cvtId=17647&addparam_state=2&pageNo=1&pageSize=10"), null, "itemList", "colNameList"))
			if ("412".equals(row.get("ID")))
				assertEquals("画面模糊&有水印", row.get("审核结果"));
	}

	@Test
	public void aReviewerPassesAnArticleAndTheFailedTabShowsOneFailedSince() throws Exception {
		signIn("wangwu", "wangwu1");
		DarenVideoExamActivity act = start(DarenVideoExamActivity.class, "pageType", "1");
		// With pageType "1" the title bar, found by its middle_title tag, shows the article list
		// title.
		assertEquals("文章审核列表", ((TextView) act.findViewById(android.R.id.content).findViewWithTag("middle_title")).getText().toString());
		final RecyclerView waiting = list(act, 0);
		final int n = waiting.getAdapter().getItemCount();
		assertEquals("老街小吃地图", title(waiting, 0));
		label(waiting, 0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> waiting.getAdapter().getItemCount() == n - 1);
		// The passed article 304 now has state "1" on the server.
		assertEquals("1", server("cvId=711151&itemId=304", "状态"));

		// The failed list is fetched before the second review; the later wait on its first title
		// shows that it holds the new fail once its tab is selected.
		final RecyclerView failed = list(act, 1);
		label(waiting, 0).performClick(); // 楼道绿植养护
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("sbId", "3").putExtra("sbName", "含有广告"));
		waitFor(() -> waiting.getAdapter().getItemCount() == n - 2);
		((TabLayout) act.findViewById(R.id.tablayout)).getTabAt(1).select();
		waitFor(() -> title(failed, 0).equals("楼道绿植养护"));
		assertEquals("含有广告", label(failed, 0).getText().toString());
	}

	@Test
	public void othersSeeNoReviewButtonAndTheFailedTabShowsTheReason() throws Exception {
		signIn("zhangsan", "123456");
		DarenVideoExamActivity act = start(DarenVideoExamActivity.class, "pageType", "0");
		// Signed in without the reviewer role, a waiting row's label is gone, so no review can be
		// started; on the failed tab the label instead shows the reason text.
		assertEquals(View.GONE, label(list(act, 0), 0).getVisibility());
		RecyclerView failedList = list(act, 1);
		TextView failed = label(failedList, failedList.getAdapter().getItemCount() - 1); // 推销广告
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertEquals("含有广告", failed.getText().toString());
	}
}
