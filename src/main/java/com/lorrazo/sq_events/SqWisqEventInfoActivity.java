package com.lorrazo.sq_events;

/**
 * 活动详情 - 非社区版（智慧社区）打开的活动详情页，与 SqEventInfoActivity 显示相同。
 */
public class SqWisqEventInfoActivity extends SqEventInfoActivity {
}
