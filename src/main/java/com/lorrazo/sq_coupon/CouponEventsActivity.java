package com.lorrazo.sq_coupon;

import com.lorrazo.sq_events.SqEventInfoActivity;

/**
 * 优惠券活动 - 消息类别 14 的详情页，按 itemId 从服务器取出该优惠券活动并显示。
 */
public class CouponEventsActivity extends SqEventInfoActivity {

    {
        infoPath = "sq/sqCouponEventInfo.nx";
        infoKeys = new String[]{"优惠券面值", "代金券面值", "团购券面值", "活动时间", "活动结束时间", "内容"};
    }
}
