/*
 * Robolectric tests open the event and coupon detail screens with an itemId extra and check the
 * texts they load from the server that AppTests.server() starts once per class. open() builds the
 * activity with the same extras a list row passes, waits until the title view has text, then reads
 * three views by their tags.
 */
package com.lorrazo.sq_events;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.sq_coupon.CouponEventsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.selritro.aisq.main.AppTests;

import static org.junit.Assert.assertEquals;

/** The detail screens a row opens show the item loaded from the server by itemId. */
@RunWith(RobolectricTestRunner.class)
public class SqEventInfoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.server();
    }

    /** the screen's title, the item's title and its text, once loaded */
    static String[] open(Class<? extends Activity> screen, String itemId) throws Exception {
        // The "title" extra is a list title distinct from the item's, so index 1 matching the
        // item's title shows the text came from the server.
        Intent it = new Intent().putExtra("itemId", itemId).putExtra("title", "列表标题").putExtra("jurisdiction", "area");
        // setup() runs create, start and resume, so loading has begun by the time the views are
        // looked up.
        final View content = Robolectric.buildActivity(screen, it).setup().get().findViewById(android.R.id.content);
        final TextView title = (TextView) content.findViewWithTag("标题");
        AppTests.waitUntil(() -> title.length() > 0);
        return new String[]{((TextView) content.findViewWithTag("middle_title")).getText().toString(),
                title.getText().toString(), ((TextView) content.findViewWithTag("内容")).getText().toString()};
    }

    @Test
    public void eventAndCouponScreensShowTheirItem() throws Exception {
        String[] event = open(SqWisqEventInfoActivity.class, "101");
        assertEquals("活动详情", event[0]);
        assertEquals("社区亲子运动会", event[1]);
        assertEquals("全家一起来参加运动会，报名截止前可在线报名。", event[2]);

        String[] coupon = open(CouponEventsActivity.class, "103");
        assertEquals("优惠券活动", coupon[0]);
        assertEquals("超市满100减20优惠券", coupon[1]);
        assertEquals("凭券在社区超市消费满100元减20元。", coupon[2]);
    }
}
