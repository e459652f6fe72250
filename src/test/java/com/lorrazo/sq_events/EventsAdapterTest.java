/*
 * Robolectric tests bind a single-row EventsAdapter over a plain activity, tap the row and read
 * the started Intent from the activity's shadow. row() builds a row map whose kind decides the
 * view type and the screen opened, and whose QID decides the jurisdiction extra relative to the
 * community chosen with pickCommunity3001. Review mode is a config value in UserApp; one test sets
 * it to "1" and the @After method puts it back to "0" so that later tests run in standard mode.
 * One test rebinds one holder to two rows to check that price and sign-up state do not carry over.
 */
package com.lorrazo.sq_events;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_account.WisqLoginActivity;
import com.lorrazo.sq_common.util.ReviewModeChecker;
import com.lorrazo.sq_coupon.CouponEventsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.selritro.aisq.main.AppTests;
import cn.selritro.aisq.main.ProductInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** What a tap on a row of the events list opens, by the row's kind. */
@RunWith(RobolectricTestRunner.class)
public class EventsAdapterTest {
    /**
     * One activity per test instance, shared by every tap in that test; each tap takes the next
     * started Intent from its shadow, so taps are read in order.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @After
    public void standardMode() {
        UserApp.getInstance().setConfigValue(ReviewModeChecker.REVIEW_MODE, "0");
    }

    /**
     * ID is "7" + kind, so kind "30" gives itemId "730" and kind "14" gives "714" in the extras
     * checked below; 内容 holds a URL ending in the kind, which a link row opens.
     */
    static Map<String, Object> row(String kind, String qid) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("ID", "7" + kind);
        row.put("QID", qid);
        row.put("消息类别", kind);
        row.put("类别ID", "2");
        row.put("标题", "标题" + kind);
        row.put("内容", "http://127.0.0.1:1/notice?id=" + kind);
        return row;
    }

    /** binds the row as the list does and taps it; the screen it started */
    private Intent tap(Map<String, Object> row) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(Collections.singletonList(row));
        EventsAdapter adapter = new EventsAdapter(activity, items);
        // The holder is created for the row's own view type, as RecyclerView would do, since
        // different kinds bind different view types.
        EventsAdapter.EventViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachKindOpensItsScreen() {
        SqEventsHomeFragmentTest.pickCommunity3001();
        Intent product = tap(row("30", "3001"));
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("730", product.getStringExtra("itemId"));

        // Kind 99 opens with ACTION_VIEW; kind 98 opens its 内容 URL as the Intent data, so the
        // expected string ends in 98.
        assertEquals(Intent.ACTION_VIEW, tap(row("99", "3001")).getAction());
        assertEquals("http://127.0.0.1:1/notice?id=98", tap(row("98", "3001")).getDataString());

        Intent coupon = tap(row("14", "1101"));
        assertEquals(CouponEventsActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("714", coupon.getStringExtra("itemId"));
        assertEquals("标题14", coupon.getStringExtra("title"));
        assertEquals("2", coupon.getStringExtra("typeId"));
        assertEquals("14", coupon.getStringExtra("type"));
        assertEquals("city", coupon.getStringExtra("jurisdiction"));

        // With community 3001 picked (district 110105, city 1101, province 11), QID 11 gives
        // "province", 1101 "city", 110105 "area", 3001 itself "org" and the unrelated 3002
        // "unknown".
        Intent event = tap(row("1", "11"));
        assertEquals(SqEventInfoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("province", event.getStringExtra("jurisdiction"));
        assertEquals("area", tap(row("1", "110105")).getStringExtra("jurisdiction"));
        assertEquals("org", tap(row("1", "3001")).getStringExtra("jurisdiction"));
        assertEquals("unknown", tap(row("1", "3002")).getStringExtra("jurisdiction"));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPriceAndSignUp() {
        Map<String, Object> paid = row("1", "3001");
        // The paid row's end time is in the past and the free row's a minute ahead, so the sign-up
        // label is invisible after the paid bind and visible after the free bind; the free price
        // 免费 shows as empty text.
        paid.put("活动金额", "30");
        paid.put("活动结束时间", "2000-01-01");
        Map<String, Object> free = row("1", "3001");
        free.put("活动金额", "免费");
        // ends a minute from now, later today
        free.put("活动结束时间", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000)));
        EventsAdapter adapter = new EventsAdapter(activity, new ArrayList<Map<String, Object>>(Arrays.asList(paid, free)));
        EventsAdapter.EventViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("￥30", holder.moneyText.getText().toString());
        assertEquals(View.INVISIBLE, holder.signupText.getVisibility());

        // Binding row 1 into the same holder shows that nothing from row 0 stays.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.moneyText.getText().toString());
        assertEquals(View.VISIBLE, holder.signupText.getVisibility());
    }

    @Test
    public void reviewModeAsksASignedOutUserToSignInFirst() {
        // With review mode on and no user data, a tap opens the login screen and nothing else is
        // started.
        UserApp.getInstance().setConfigValue(ReviewModeChecker.REVIEW_MODE, "1");
        Intent login = tap(row("1", "3001"));
        assertEquals(WisqLoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Map<String, Object> user = new HashMap<String, Object>();
        user.put("USERID", 20001);
        user.put("SQID", "3001");
        user.put("QID", "110105");
        // Setting user data in UserApp is what counts as signed in for the next tap.
        UserApp.getInstance().setUserData(user);
        Intent event = tap(row("1", "3001"));
        // signed in, review mode: the plain event screen, in the user's community
        assertEquals(SqWisqEventInfoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("org", event.getStringExtra("jurisdiction"));
    }
}
