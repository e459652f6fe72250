package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.c.a_2;
import com.scwang.smartrefresh.layout.c.c;

/**
 * Stand-in for the pull-to-refresh SDK's layout interface (the app calls it by its shrunk names); implemented by
 * {@link com.scwang.smartrefresh.layout.SmartRefreshLayout}. Only the members the fragments call.
 */
public interface h {

    /** sets the listener run when the user pulls down to refresh */
    h b(c refreshListener);

    /** sets the listener run when the user pulls up to load more */
    h b(a_2 loadMoreListener);

    /** enables or disables load more */
    h l(boolean enabled);

    /** true while a refresh runs */
    boolean r();

    /** true while a load more runs */
    boolean s();

    /** finishes the running refresh */
    h z();

    /** finishes the running load more */
    h y();

    /** marks that there is no more data: pulling up loads nothing more */
    h x();

    /** clears the no-more-data mark */
    h w();

    /** finishes the running refresh, successful or not */
    h k(boolean success);

    /** finishes the running load more, successful or not */
    h j(boolean success);
}
