/*
 * Review screen with two tabs, pending (status "0") and rejected (status "2"). It shows video or
 * article review fragments depending on the "pageType" extra. The tab listener and the page-change
 * listener keep the tabs and the pager in step both ways. onActivityResult passes successful
 * results with request code 1 to the fragment of the current tab. refreshIfChanged builds a key
 * from the user id and refresh marks but only stores it.
 */
package com.lorrazo.sq_daren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.lorrazo.article.ArticleExamFragment;
import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.ActivityStatHelper;
import com.lorrazo.fragment.BaseFragment;
import com.lorrazo.sq_common.util.RefreshMarkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DarenVideoExamActivity extends AppCompatActivity {

    private  ViewPager viewPager;
    private TabLayout tabLayout;
    private DarenPagerAdapter pagerAdapter;

    private List<BaseFragment> fragments = new ArrayList<>();
    private List<Map<String, Object>> tabNames = new ArrayList<>();

    /**
     * Starts empty, so the first refreshIfChanged always stores a new key.
     */
    private String lastRequestKey = "";

    private int pageType = 0;//(默认0为视频  1为文章)
    CtActEnvHelper.OnCtViewUrlExecEvent urlExecListener = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity act, View ctView, String url) {
            return handleUrlExec(ctView, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daren_video_exam);
        //对标题进行控制
        CtActEnvHelper.createCtTagUI(this,null,urlExecListener);
        //界面显示控制
        initPageType();
        //数据加载
        initTabs();
    }

    private void initPageType() {
        if(getIntent().hasExtra("pageType")){
            // Any value other than 0 selects article mode, e.g. "1" or "5"; a missing or
            // non-numeric extra keeps video mode.
            pageType = DataConvertUtil.toInt(getIntent().getStringExtra("pageType"),0);
        }
        if(pageType == 0){
            CtActEnvHelper.setViewValue(this,"middle_title","视频审核列表");
        }else{
            CtActEnvHelper.setViewValue(this,"middle_title","文章审核列表");
        }
    }

    @Override
    protected void onResume() {
        ActivityStatHelper.onActivityResume(this);
        super.onResume();
        Log.i("DarenHomepageActivity", "onResume: ");
        refreshIfChanged();
    }
    public void refreshIfChanged(){
        // The key joins the user id with the marks for "REFRESH_CUR_ORG", e.g. "UID=42&" followed
        // by the marks string. A change in user or mark yields a different key.
        String key = "UID="+ UserApp.getInstance().getUserIdStr()+"&"+ RefreshMarkUtil.buildMarks(new String[]{"REFRESH_CUR_ORG"});
        // A changed key is only recorded; nothing is reloaded here.
        if (!lastRequestKey.equals(key)){
            lastRequestKey = key;
        }
    }
    @Override
    protected void onPause() {
        ActivityStatHelper.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("DarenHomepageActivity", "onRestart: ");
    }
    private void initTabs(){
        tabLayout = (TabLayout) this.findViewById(R.id.tablayout);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tapping a tab moves the pager; the page-change listener added next moves the tab when
        // the user swipes.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Both branches add the pending fragment first and the rejected one second, matching the
        // order of the two tab names below.
        if(pageType == 0) {
            // 待审核
            DarenVideoExamFragment pendingFragment = DarenVideoExamFragment.newInstance("0");
            fragments.add(pendingFragment);
            // 未通过
            DarenVideoExamFragment rejectedFragment = DarenVideoExamFragment.newInstance("2");
            fragments.add(rejectedFragment);
        }else{
            // 待审核
            ArticleExamFragment pendingFragment = ArticleExamFragment.newInstance("0");
            fragments.add(pendingFragment);
            // 未通过
            ArticleExamFragment rejectedFragment = ArticleExamFragment.newInstance("2");
            fragments.add(rejectedFragment);
        }
        Map<String,Object> defaultTab1 = new HashMap<>();
        defaultTab1.put("名称","待审核");
        tabNames.add(defaultTab1);
        Map<String,Object> defaultTab2 = new HashMap<>();
        defaultTab2.put("名称","未通过");
        tabNames.add(defaultTab2);

        // On the first call the adapter is created with the fragments and the tab names in
        // matching order, and setupWithViewPager rebuilds the tabs from it.
        if(pagerAdapter==null) {
            pagerAdapter = new DarenPagerAdapter(this.getSupportFragmentManager(), fragments, tabNames);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }else{
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private boolean handleUrlExec(View ctView, String url) {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("DarenHomepageActivity", "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("DarenHomepageActivity", "onDestroy: ");
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 1 are forwarded, and only to the fragment at
        // the pager's current index; all others stop after the superclass call.
        if(resultCode==RESULT_OK){
            if(requestCode == 1){
                fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode,resultCode,data);
            }
        }
    }
}
