/*
 * Reuses the event detail screen of SqEventInfoActivity, changing only the request path built from
 * itemId and the screen title.
 */
package com.lorrazo.sq_coupon;

import com.lorrazo.sq_events.SqEventInfoActivity;

/**
 * 优惠券活动 - 消息类别 14 的详情页，按 itemId 从服务器取出该优惠券活动并显示。
 */
public class CouponEventsActivity extends SqEventInfoActivity {

    @Override
    protected String itemUrl(String itemId) {
        return "sq/sqCouponEventInfo.nx?itemId=" + itemId;
    }

    @Override
    protected String screenTitle() {
        return "优惠券活动";
    }
}
