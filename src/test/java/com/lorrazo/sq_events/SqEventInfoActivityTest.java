package com.lorrazo.sq_events;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorrazo.sq_coupon.CouponEventsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.selritro.aisq.main.AppTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The detail screens a row opens show the item loaded from the server by itemId. */
@RunWith(RobolectricTestRunner.class)
public class SqEventInfoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.server();
    }

    static String[] open(Class<? extends Activity> screen, String itemId) throws Exception {
        Intent it = new Intent().putExtra("itemId", itemId).putExtra("title", "列表标题").putExtra("jurisdiction", "area");
        final Activity a = Robolectric.buildActivity(screen, it).setup().get();
        final TextView text = (TextView) a.findViewById(R.id.sq_event_info_text);
        AppTests.waitUntil(() -> text.length() > 0);
        return new String[]{((TextView) a.findViewById(R.id.sq_event_info_title)).getText().toString(), text.getText().toString()};
    }

    @Test
    public void eventAndCouponScreensShowTheirItem() throws Exception {
        String[] event = open(SqWisqEventInfoActivity.class, "101");
        assertEquals("社区亲子运动会", event[0]);
        assertTrue(event[1], event[1].contains("活动地点：社区广场") && event[1].endsWith("发布范围：区"));

        String[] coupon = open(CouponEventsActivity.class, "103");
        assertEquals("超市满100减20优惠券", coupon[0]);
        assertTrue(coupon[1], coupon[1].startsWith("优惠券面值：20"));
    }
}
