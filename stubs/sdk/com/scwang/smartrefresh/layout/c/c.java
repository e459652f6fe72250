package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

/** Stand-in for the pull-to-refresh SDK's refresh listener: run when the user pulls the list down. */
public interface c {
    void a(h refreshLayout);
}
