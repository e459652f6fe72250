package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.a_2;
import com.scwang.smartrefresh.layout.c.c;

/**
 * Stand-in for the pull-to-refresh SDK's layout (used in layouts as com.scwang.smartrefresh.layout.SmartRefreshLayout
 * around one scrolling list). Pulling the list down past the trigger distance while it is at its top starts a
 * refresh and runs the refresh listener; pulling it up while it is at its end starts a load more (when enabled and
 * there is more data) and runs the load-more listener. Each stays running until the caller finishes it.
 */
public class SmartRefreshLayout extends FrameLayout implements h {

    private static final float DRAG_RATE = 0.5f;

    private c refreshListener;
    private a_2 loadMoreListener;
    private boolean enableLoadMore;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;

    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise */
    private int drag;
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public h b(c refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    @Override
    public h b(a_2 loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }

    @Override
    public h l(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean r() {
        return refreshing;
    }

    @Override
    public boolean s() {
        return loading;
    }

    @Override
    public h z() {
        return k(true);
    }

    @Override
    public h y() {
        return j(true);
    }

    @Override
    public h x() {
        loading = false;
        noMoreData = true;
        return this;
    }

    @Override
    public h w() {
        noMoreData = false;
        return this;
    }

    /**
     * The success flag is ignored here, and in j below, while the library passes it on to its
     * header or footer to show a finished state.
     */
    @Override
    public h k(boolean success) {
        refreshing = false;
        return this;
    }

    @Override
    public h j(boolean success) {
        loading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY() - downY);
            default:
                return drag != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (startDrag(dy)) {
                    offset = drag > 0 ? Math.max(0, dy * DRAG_RATE) : Math.min(0, dy * DRAG_RATE);
                    View content = content();
                    if (content != null) content.setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    /** Decides, once the finger has moved past the slop, whether this pull refreshes or loads more. */
    private boolean startDrag(float dy) {
        if (drag == 0 && !refreshing && !loading) {
            View content = content();
            if (dy > touchSlop && refreshListener != null
                    && (content == null || !content.canScrollVertically(-1))) {
                drag = 1;
            } else if (dy < -touchSlop && enableLoadMore && !noMoreData && loadMoreListener != null
                    && (content == null || !content.canScrollVertically(1))) {
                drag = -1;
            }
        }
        return drag != 0;
    }

    /**
     * Unlike the library, which keeps its header or footer in view while a refresh or load more
     * runs and animates the list back, this stub draws no header or footer and snaps the list
     * straight back to zero offset on release, whether or not anything starts.
     */
    private void release(boolean up) {
        boolean trigger = up && Math.abs(offset) >= triggerDistance;
        int pulled = drag;
        drag = 0;
        offset = 0;
        View content = content();
        if (content != null) content.setTranslationY(0);
        if (trigger && pulled > 0) {
            refreshing = true;
            refreshListener.a(this);
        } else if (trigger && pulled < 0) {
            loading = true;
            loadMoreListener.b(this);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
