/*
 * Profile page for the user named by the "darenId" extra. onCreate builds the header UI, wires the
 * fan and follow counters, a collapsing app bar and a one-page pager with the user's works. It
 * then starts two async loads: the profile data, which rebuilds the header, and the follow status.
 * showAttention and showNotAttention put one of two command URLs into the follow button's tag.
 * handleUrl recognizes those URLs and either sends the user to login or calls updateAttention,
 * whose success switches the button to the opposite command.
 */
package com.lorrazo.sq_daren;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.common.helpers.ActivityStatHelper;
import com.lorrazo.fragment.BaseFragment;
import com.lorrazo.fragment.CtFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DarenUserPageActivity extends CtFragmentActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DarenPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments = new ArrayList<>();
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView smallUserName;
    /**
     * Read once from the intent in onCreate and reused in every request URL and in the list-page
     * links.
     */
    private String darenId;
    private Button attentButton;   //关注按钮

    CtActEnvHelper.OnCtViewUrlExecEvent urlExecListener = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity act, View ctView, String url) {
            return handleUrl(ctView, url);
        }
    };

    /**
     * Returns true for the two follow commands, meaning they are consumed, and false for any other
     * URL. A logged-out user is sent to the login command with checkLogin=4 in both cases, and no
     * request is made.
     */
    private boolean handleUrl(View ctView, String url) {
        boolean ret = true;
        if (url.startsWith("cmd://wx_hit_attent/")) {
            if(!UserApp.getInstance().isLoggedIn()) {
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            }else{
                //说明为注册用户
                if(UserApp.getInstance().getUserId() == DataConvertUtil.toInt(darenId)){
                    UserApp.showMessageDialog(this,"自己不可以关注自己哦");
                    return ret;
                }
                // 1 asks the server to follow and 2 to unfollow, matching the state values that
                // updateAttention's callback checks.
                updateAttention(1);
            }

        }else if(url.startsWith("cmd://wx_hit_unattent/")){
            if(!UserApp.getInstance().isLoggedIn()) {
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            }else{
                //说明为注册用户
                updateAttention(2);
            }
        }else{
            ret = false;
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is applied only from API 19 (KitKat) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.act_daren_userpage);

        Map<String, Object> env = new HashMap<>();
        // This first pass builds the header from an empty map; loadDarenInfo calls createCtTagUI
        // again with the server data once it arrives.
        CtActEnvHelper.createCtTagUI(this, env, urlExecListener);

        // darenId must be read before initViews, which captures it in the works fragment and in
        // both list links.
        darenId = getIntent().getStringExtra("darenId");

        // initViews must precede checkAttention because the status callback writes to
        // attentButton, which initViews looks up.
        initViews();
        loadDarenInfo();
        checkAttention();
    }

    private void initViews() {
        findViewById(R.id.tv_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageType=2 opens the followers list of this user; the next link uses 1 for the
                // users they follow.
                UserApp.openUrl(DarenUserPageActivity.this,"act://" + DarenAttentListActivity.class.getName() + "/?pageType=2&darenId=" + darenId);
            }
        });
        findViewById(R.id.tv_attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApp.openUrl(DarenUserPageActivity.this,"act://" + DarenAttentListActivity.class.getName() + "/?pageType=1&darenId=" + darenId);
            }
        });
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        smallUserName = (TextView) findViewById(R.id.tv_smallusername);
        attentButton = (Button) findViewById(R.id.btn_attent);
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The pager holds a single page: this user's works.
        fragments.add(DarenWorksFragment.newInstance(darenId));
        pagerAdapter = new DarenPagerAdapter(this.getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // The small name in the toolbar shows only when the bar is fully collapsed; expanded and
        // in-between states hide it.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Log.d("STATE", state.name());
                if (state == State.EXPANDED) {
                    smallUserName.setVisibility(View.GONE);
                } else if (state == State.COLLAPSED) {
                    smallUserName.setVisibility(View.VISIBLE);
                } else {
                    smallUserName.setVisibility(View.GONE);
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserApp.openUrl(DarenUserPageActivity.this,"cmd://return/");
            }
        });
    }

    // 获取人员数据
    private void loadDarenInfo(){
        // Rebuilds the header UI from the response's dataMap only when resultCode is "0"; load
        // errors and other codes leave the header as it is.
        CtUrlDataLoader dataLoader = new CtUrlDataLoader();
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if(loader.resultCode.equals("0")) {
                    // 初始化
                    CtActEnvHelper.createCtTagUI(DarenUserPageActivity.this,loader.dataMap,urlExecListener);
                }
            }
            @Override
            public void onDataError(String errMsg) {
            }
            @Override
            public void onDataCanceled() {
            }
            @Override
            public void afterFetchData() {
            }
        });
        dataLoader.custDataUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?dataType=json&cvId=711167&itemId=1&addparam_darenid=" + darenId;
        dataLoader.init(this,1);
        dataLoader.showProgress = true;
        dataLoader.cacheExpireTm = 0L;
        dataLoader.loadData();
    }

    /**
     * 更新关注状态
     * state:1表示关注，2表示取消关注
     * */
    private void updateAttention(int state){
        CtUrlDataLoader dataLoader = new CtUrlDataLoader();
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                // Bumps the data version under a key built from the viewer's id, e.g.
                // "ATTENTION_42" for user 42, before updating the button.
                UserApp.getInstance().updateDataVersion("ATTENTION_"+UserApp.getInstance().getUserId());
                if(state == 1){
                    //关注人员
                    UserApp.showToast("关注成功");
                    showAttention();
                }else if(state == 2){
                    //取消关注
                    UserApp.showToast("取消关注");
                    showNotAttention();
                }
            }
            @Override
            public void onDataError(String errMsg) {
                // On failure the button keeps its previous label and command, so the user can
                // retry the same action.
                UserApp.showMessageDialog(DarenUserPageActivity.this,"提示", errMsg);
            }
            @Override
            public void onDataCanceled() {
            }
            @Override
            public void afterFetchData() {
            }
        });
        dataLoader.custDataUrl = UserApp.getServerBaseUrl()+"ct/utf8cv.nx?dataType=json&cvId=711168&itemId=1&addparam_darenid=" + darenId + "&addparam_state=" + state;
        dataLoader.init(this,1);
        dataLoader.cacheExpireTm = 0L; //不用缓存
        dataLoader.showProgress = true;
        dataLoader.loadData();
    }

    /**
     * 检查是否已关注
     * */
    private void checkAttention(){
        CtUrlDataLoader dataLoader = new CtUrlDataLoader();
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                // "1".equals tolerates a missing RES: null, any other string, or a non-string
                // value all show the not-followed state.
                if("1".equals(loader.dataMap.get("RES"))){
                    showAttention();
                }else{
                    showNotAttention();
                }
            }
            @Override
            public void onDataError(String errMsg) {
                UserApp.showMessageDialog(DarenUserPageActivity.this,"提示", errMsg);
            }
            @Override
            public void onDataCanceled() {
            }
            @Override
            public void afterFetchData() {
            }
        });
        dataLoader.custDataUrl = UserApp.getServerBaseUrl()+"ct/utf8cv.nx?dataType=json&cvId=711169&itemId=1&addparam_darenid=" + darenId;
        dataLoader.init(this,1);
        dataLoader.cacheExpireTm = 0L; //不用缓存
        dataLoader.showProgress = true;
        dataLoader.loadData();
    }

    /**
     * 未关注
     * */
    private void showNotAttention(){
        // With this tag the next tap yields the follow command; showAttention below stores the
        // unfollow command instead.
        attentButton.setTag("cmd://wx_hit_attent/");
        attentButton.setText("+关注");
    }

    /**
     * 已关注
     * */
    private void showAttention(){
        attentButton.setTag("cmd://wx_hit_unattent/");
        attentButton.setText("已关注");
    }

    @Override
    protected void onResume() {
        // Both lifecycle hooks report to the stat helper before calling the superclass.
        ActivityStatHelper.onActivityResume(this);
        super.onResume();
    }
    @Override
    protected void onPause() {
        ActivityStatHelper.onActivityPause(this);
        super.onPause();
    }
}
