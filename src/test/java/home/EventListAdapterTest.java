/*
 * Tests EventListAdapter under Robolectric by building its rows as maps, creating and binding a
 * view holder for each, and checking what the bound views show. Tapping a row's rootView should
 * start an activity, which the test reads back from the activity's shadow. The activity, the rows
 * list and the adapter are shared fields, so each row is appended with add before it is bound or
 * tapped. The review-mode setting and the selected community, both set through app-wide calls,
 * change where a coupon tap leads.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_account.WisqLoginActivity;
import com.lorrazo.sq_common.util.ReviewModeChecker;
import com.lorrazo.sq_coupon.CouponEventsActivity;
import com.lorrazo.sq_events.SqEventInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.selritro.aisq.main.AppTests;
import cn.selritro.aisq.main.ProductInfoActivity;
import cn.selritro.wygl.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The events feed through home.EventListAdapter, for a caller that hands it rows. */
@RunWith(RobolectricTestRunner.class)
public class EventListAdapterTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    /**
     * The adapter gets this same list, and add appends to it later, then asks the adapter about
     * the new last position.
     */
    private final EventListAdapter adapter = new EventListAdapter(activity, rows);

    /**
     * Builds a row, binds it at its index and returns the holder. Example: the third row gets ID
     * "82" and title "行2". Only kind "14" gets a coupon face value.
     */
    private RecyclerView.ViewHolder add(String kind, String qid, String picUrl, String content) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("ID", "8" + rows.size());
        row.put("QID", qid);
        row.put("消息类别", kind);
        row.put("标题", "行" + rows.size());
        row.put("PICURL", picUrl);
        row.put("内容", content);
        row.put("优惠券面值", "14".equals(kind) ? "20" : "");
        rows.add(row);
        int pos = rows.size() - 1;
        // A fresh FrameLayout serves as the parent, and the view type comes from the adapter for
        // the new position.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(pos));
        adapter.onBindViewHolder(holder, pos);
        return holder;
    }

    /**
     * Returns the intent of the activity the click started, or null when none was started.
     */
    private Intent tap(RecyclerView.ViewHolder holder) {
        holder.itemView.findViewById(R.id.rootView).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsShowTheirKindAndOpenTheirScreen() {
        String pic = "http://127.0.0.1:1/p?n=";
        // Four semicolon-separated picture URLs of kind "1"; the asserts below expect view type 2
        // and three image children.
        RecyclerView.ViewHolder pictures = add("1", "0", pic + "a;" + pic + "b;" + pic + "c;" + pic + "d", "");
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(3, ((LinearLayout) pictures.itemView.findViewById(R.id.img_group)).getChildCount());
        assertEquals("行0", ((TextView) pictures.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(SqEventInfoActivity.class.getName(), tap(pictures).getComponent().getClassName());

        // A link in the content opens its screen, and its query parameter becomes an extra.
        Intent link = tap(add("50", "0", "", "act://sq_productinfo/?itemId=104"));
        assertEquals(ProductInfoActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("104", link.getStringExtra("itemId"));

        RecyclerView.ViewHolder coupon = add("14", "110105", "", "");
        assertEquals(3, adapter.getItemViewType(2));
        assertEquals("领券", ((TextView) coupon.itemView.findViewById(R.id.type)).getText().toString());
        Map<String, Object> org = new HashMap<String, Object>();
        org.put("SQID", "3001");
        org.put("QID", "110105");
        // The selected org's QID matches the coupon row's QID, 110105; with it the coupon screen
        // is expected to get the "area" jurisdiction.
        com.lorrazo.sq_common.core.CommunityInfo.setSelectedOrg(activity, org);
        Intent couponScreen = tap(coupon);
        assertEquals(CouponEventsActivity.class.getName(), couponScreen.getComponent().getClassName());
        assertEquals("area", couponScreen.getStringExtra("jurisdiction"));

        // With review mode on, the same coupon tap leads to the login screen instead.
        UserApp.getInstance().setConfigValue(ReviewModeChecker.REVIEW_MODE, "1");
        assertEquals(WisqLoginActivity.class.getName(), tap(coupon).getComponent().getClassName());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPriceAndSignUp() {
        // Turns review mode off explicitly, so the expected sign-up visibility does not depend on
        // what another test left set.
        UserApp.getInstance().setConfigValue(ReviewModeChecker.REVIEW_MODE, "0");
        RecyclerView.ViewHolder holder = add("1", "0", "", "");
        rows.get(0).put("活动金额", "30");
        rows.get(0).put("活动结束时间", "2000-01-01");
        // Rebinds after changing the map, so the new price and end date are read.
        adapter.onBindViewHolder(holder, 0);
        assertEquals("￥30", ((TextView) holder.itemView.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.tv_signup).getVisibility());

        add("1", "0", "", "");
        rows.get(1).put("活动金额", "免费");
        // ends a minute from now, later today
        rows.get(1).put("活动结束时间", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000)));
        // Binds row 1 into the holder that showed row 0, so the "免费" price must clear the earlier
        // "￥30".
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_signup).getVisibility());
    }
}
