/*
 * Robolectric tests run MainActivity, whose events list loads from the server AppTests.server()
 * starts, and drive it with real touch gestures on the refresh layout. The screen is configured
 * 480dp wide and 4000dp tall, and waitForRows lays the list out at that size so every row has a
 * view holder to read. pull() sends a down, four moves and an up, then idles the main looper so
 * the next gesture starts from rest. The picked community is shared state in CommunityInfo;
 * pickCommunity3001 sets it, and EventsAdapterTest calls it too.
 */
package com.lorrazo.sq_events;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.scwang.smartrefresh.layout.a.h;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.selritro.aisq.main.AppTests;
import cn.selritro.aisq.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The community events list as the main screen shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class SqEventsHomeFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.server();
    }

    /** community 3001 (district 110105 of city 1101, province 11): 7 events of the seed data, 3 a page */
    static void pickCommunity3001() {
        Map<String, Object> org = new HashMap<String, Object>();
        org.put("SQID", "3001");
        org.put("QID", "110105");
        org.put("CITYID", "1101");
        org.put("PROVINCEID", "11");
        // Stores the community through UserApp, so it holds for every screen the test opens
        // afterwards.
        CommunityInfo.setSelectedOrg(UserApp.getInstance(), org);
    }

    @Test
    public void listPagesToTheEndAndRefreshes() throws Exception {
        pickCommunity3001();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        h refresh = (h) activity.findViewById(R.id.refreshLayout);
        // Page one holds 3 rows, and view types 1, 2 and 3 follow the row kinds in their order.
        waitForRows(list, 3);
        // each kind has its row: one picture, pictures, coupon 14
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(2, list.getAdapter().getItemViewType(1));
        assertEquals(3, list.getAdapter().getItemViewType(2));
        // findViewHolderForAdapterPosition returns a holder only because waitForRows laid the list
        // out; without a layout pass it returns null.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("社区亲子运动会", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("2027-01-10 09:00 至 12:00", ((TextView) first.findViewById(R.id.time)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_signup).getVisibility());
        assertEquals(3, ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.img_group)).getChildCount());

        // A negative dy drags up, which brings the next page: 6 rows.
        pull((View) refresh, -400);
        waitForRows(list, 6);
        // product 30, notice 99, a link 98 without picture
        assertEquals(4, list.getAdapter().getItemViewType(3));
        assertEquals(5, list.getAdapter().getItemViewType(4));
        assertEquals(1, list.getAdapter().getItemViewType(5));
        TextView tag = (TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.type);
        assertEquals("新品", tag.getText().toString());

        // The third page adds the last row, 7 in all, and a further drag up leaves the count at 7.
        pull((View) refresh, -400);
        waitForRows(list, 7);
        assertFalse(refresh.s());
        // at the end: pulling up loads nothing more
        pull((View) refresh, -400);
        assertFalse(refresh.s());
        assertEquals(7, list.getAdapter().getItemCount());

        // A drag down of 400 reloads from page one, so the count goes back to 3.
        pull((View) refresh, 400);
        waitForRows(list, 3);
        assertFalse(refresh.r());
    }

    /** Back on the main screen after a community pick elsewhere, the list is that community's, without a pull. */
    @Test
    public void theListFollowsACommunityPickedWhileAway() throws Exception {
        pickCommunity3001();
        // Built through a controller so the test can step the lifecycle: pause and stop, change
        // the picked community, then restart, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = (RecyclerView) main.get().findViewById(R.id.recyclerview);
        waitForRows(list, 3);
        assertEquals("社区亲子运动会", title(list, 0));
        main.pause().stop();
        Map<String, Object> org = new HashMap<String, Object>();
        org.put("SQID", "3002");
        org.put("QID", "110108");
        CommunityInfo.setSelectedOrg(UserApp.getInstance(), org);
        main.restart().start().resume();
        // Community 3002's list starts with the coupon item, so the wait passes only once the list
        // has reloaded on return.
        AppTests.waitUntil(() -> title(list, 0).equals("超市满100减20优惠券"));
        assertEquals("超市满100减20优惠券", title(list, 0));
    }

    static String title(RecyclerView list, int i) {
        // Creates a holder for the row's own view type and binds it, so the title is read as
        // bound, even for rows outside the laid-out area.
        RecyclerView.ViewHolder vh = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(vh, i);
        return ((TextView) vh.itemView.findViewById(R.id.title)).getText().toString();
    }

    static void waitForRows(final RecyclerView list, final int n) throws InterruptedException {
        // Waits until the adapter is set and holds exactly n rows; measure and layout at 480 by
        // 4000 pixels then give every row a holder.
        AppTests.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        assertEquals(n, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** a finger drag of dy pixels over the view (down: refresh, up: load more) */
    static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // A drag down starts at y 100; a drag up starts at 100 - dy so the finger ends at 100: dy
        // -400 starts at 500 and moves to 400, 300, 200 and 100.
        float y = dy > 0 ? 100 : 100 - dy;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Moves are 10 ms apart and the up comes 50 ms after the down.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // the list settles before the next gesture
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
