/*
 * Feeds a list of fragments to a view pager, one page per entry, and takes each tab title from the
 * matching row of pageData when that list was given. Without pageData the titles come from the
 * base class; without fragments the pager has no pages.
 */
package com.lorrazo.sq_daren;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.fragment.BaseFragment;

import java.util.List;
import java.util.Map;

public class DarenPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> fragments;
    private List<Map<String,Object>> pageData;
    public DarenPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public DarenPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<Map<String,Object>> pageData) {
        super(fm);
        this.fragments = fragments;
        this.pageData = pageData;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments!=null?fragments.get(position):null;
    }

    @Override
    public int getCount() {
        return fragments==null?0:fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (pageData!=null){
            // pageData is read at the same position as fragments, so it needs at least getCount()
            // rows; a row with a "名称" key uses it, otherwise its "NAME" value is read.
            return pageData.get(position).containsKey("名称")?DataConvertUtil.toNonNullString(pageData.get(position).get("名称")):DataConvertUtil.toNonNullString(pageData.get(position).get("NAME"));
        }
        return super.getPageTitle(position);
    }
}
