/*
 * Tests DarenAttentListActivity, opened through DarenTestSupport.start with pageType and darenId
 * extras. pageType 2 shows the expert's fans under the title 我的粉丝, and pageType 1 the accounts the
 * expert follows, under TA关注的. Rows are read from the CommCtPgListFragment in frg_wxlist once its
 * adapter reaches the expected count. Each row's button switches between 关注 and 已关注, and the
 * server's answer for cv 711169 confirms the follow state.
 */
package com.lorrazo.sq_daren;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.sq_common.activity.CommCtPgListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.selritro.aisq.main.AppTests;

import static com.lorrazo.sq_daren.DarenTestSupport.server;
import static com.lorrazo.sq_daren.DarenTestSupport.signIn;
import static com.lorrazo.sq_daren.DarenTestSupport.start;
import static com.lorrazo.sq_daren.DarenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DarenAttentListActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	/** The list of pageType for darenId, loaded; its rows as the list shows them. */
	private static View[] rows(DarenAttentListActivity act, int count) throws Exception {
		// getView with a null convertView makes a separate view for each row, so the rows in the
		// array do not share views.
		final ListView list = ((CommCtPgListFragment) act.findCtFragment(R.id.frg_wxlist)).listView;
		waitFor(() -> list.getAdapter().getCount() == count);
		View[] rows = new View[count];
		for (int i = 0; i < count; i++)
			rows[i] = list.getAdapter().getView(i, null, list);
		return rows;
	}

	private static String text(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	@Test
	public void showsTheFansOfTheExpertAndFollowsFromARow() throws Exception {
		signIn("zhangsan", "123456"); // follows 20010, not 20011
		DarenAttentListActivity act = start(DarenAttentListActivity.class, "pageType", "2", "darenId", "20001");
		assertEquals("我的粉丝", text(act.findViewById(android.R.id.content), "middle_title"));
		View[] rows = rows(act, 3);
		assertEquals("李四", text(rows[0], "名称"));
		// zhangsan already follows the expert in row 1, so its button starts as 已关注.
		assertEquals("已关注", ((Button) rows[1].findViewById(R.id.btn)).getText().toString());
		final Button btn = (Button) rows[2].findViewById(R.id.btn);
		assertEquals("关注", btn.getText().toString());
		// The click sends a follow request, and the button text changes only once the answer
		// arrives; the server then reports RES "1".
		btn.performClick();
		waitFor(() -> "已关注".equals(btn.getText().toString()));
		assertEquals("1", server("cvId=711169&addparam_darenid=20011", "RES"));
		// A second click on the same button unfollows, and RES goes back to "0".
		btn.performClick();
		waitFor(() -> "关注".equals(btn.getText().toString()));
		assertEquals("0", server("cvId=711169&addparam_darenid=20011", "RES"));
	}

	@Test
	public void followsOfAnotherExpertAndNoFollowOfOneself() throws Exception {
		signIn("zhangsan", "123456");
		DarenAttentListActivity act = start(DarenAttentListActivity.class, "pageType", "1", "darenId", "20002");
		assertEquals("TA关注的", text(act.findViewById(android.R.id.content), "middle_title"));
		assertEquals("张三", text(rows(act, 1)[0], "名称"));
		// The one fan of 20010 is the signed-in user, so the button in that row is his own.
		act = start(DarenAttentListActivity.class, "pageType", "2", "darenId", "20010");
		Button self = (Button) rows(act, 1)[0].findViewById(R.id.btn);
		self.performClick();
		// Following oneself only shows the toast and leaves the button at 关注.
		assertEquals("自己不可以关注自己", ShadowToast.getTextOfLatestToast());
		assertEquals("关注", self.getText().toString());
	}
}
