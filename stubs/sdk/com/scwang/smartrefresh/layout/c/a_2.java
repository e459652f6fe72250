package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

/** Stand-in for the pull-to-refresh SDK's load-more listener: run when the user pulls the list's end up. */
public interface a_2 {
    void b(h refreshLayout);
}
