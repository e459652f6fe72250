package com.lorrazo.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments (the pager pages and list fragments).
 */
public class BaseFragment extends Fragment {
}
