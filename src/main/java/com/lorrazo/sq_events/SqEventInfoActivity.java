/*
 * Fills the two hooks of ItemDetailActivity, the request path built from itemId and the title;
 * CouponEventsActivity overrides both, SqWisqEventInfoActivity neither.
 */
package com.lorrazo.sq_events;

import cn.selritro.aisq.main.ItemDetailActivity;

/**
 * 活动详情 - 社区活动的详情页。打开时带着列表放入的 itemId、title、typeId、type、jurisdiction，
 * 按 itemId 从服务器取出该活动并显示。
 */
public class SqEventInfoActivity extends ItemDetailActivity {

    @Override
    protected String itemUrl(String itemId) {
        return "sq/sqActivityInfo.nx?itemId=" + itemId;
    }

    @Override
    protected String screenTitle() {
        return "活动详情";
    }
}
