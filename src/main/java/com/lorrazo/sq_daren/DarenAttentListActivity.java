/*
 * Shows either the followers of a user or the users they follow, chosen by the "pageType" and
 * "darenId" intent extras. initTitle sets the header title and writes a "CVID" extra back onto the
 * intent. initList then installs a DarenFansAdapter as the item binder of the paged list fragment
 * and loads the first page. URL events from the header and the list both pass through
 * handleUrlExec, which handles none of them.
 */
package com.lorrazo.sq_daren;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.ActivityStatHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.sq_common.activity.CommCtPgListFragment;
import com.lorrazo.sq_common.activity.CtPgListAdapter;

import java.util.HashMap;
import java.util.Map;

public class DarenAttentListActivity extends CtFragmentActivity {

    CommCtPgListFragment listFragment;
    /**
     * "2" selects the followers list; any other value, including this default "1", selects the
     * followed list.
     */
    private String pageType = "1";
    private String darenId;


    /**
     * Whatever handleUrlExec returns is passed back to the caller unchanged.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlExecListener = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity act, View ctView, String url) {
            return handleUrlExec(ctView, url);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daren_attentlist);

        Map<String, Object> env = new HashMap<>();
        // The header UI is built from an empty environment map, so its values come only from later
        // setViewValue calls.
        CtActEnvHelper.createCtTagUI(this, env, urlExecListener);

        // initTitle must run first because it settles pageType, which initList hands to the
        // adapter.
        initTitle();
        initList();
    }

    private void initTitle() {
        if(getIntent().hasExtra("pageType")){
            pageType = getIntent().getStringExtra("pageType");
        }
        if(getIntent().hasExtra("darenId")){
            darenId = getIntent().getStringExtra("darenId");
            getIntent().putExtra("darenId",darenId);
        }
        // Comparison uses equals on pageType, so a null "pageType" extra would throw here rather
        // than fall back to the default.
        if(pageType.equals("2")){
            //是粉丝列表
            getIntent().putExtra("CVID","17664");
            // darenId converts to 0 when missing or not numeric, so the "my" title appears only
            // when it matches the logged-in user's id.
            if(DataConvertUtil.toInt(darenId,0) == UserApp.getInstance().getUserId()){
                CtActEnvHelper.setViewValue(this,"middle_title","我的粉丝");
            }else{
                CtActEnvHelper.setViewValue(this,"middle_title","TA的粉丝");
            }
        }else{
            getIntent().putExtra("CVID","17663");
            if(DataConvertUtil.toInt(darenId,0) == UserApp.getInstance().getUserId()){
                CtActEnvHelper.setViewValue(this,"middle_title","我关注的");
            }else{
                CtActEnvHelper.setViewValue(this,"middle_title","TA关注的");
            }
        }

    }

    private void initList() {
        listFragment = (CommCtPgListFragment) findCtFragment(R.id.frg_wxlist);
        DarenFansAdapter adapter = new DarenFansAdapter();
        adapter.setPageType(pageType);
        ((CtPgListAdapter) listFragment.listAdapter).itemBinder = adapter;
        ((CtPgListAdapter) listFragment.listAdapter).itemBinder.setup(this, listFragment.listView);
        // The extra parameter is "type=1" for both page types; the two lists differ only through
        // the "CVID" extra set above.
        listFragment.setExtraParams("type=1");
        listFragment.urlExecEvent = urlExecListener;
        listFragment.loadData(true);
    }

    private boolean handleUrlExec(View ctView, String url) {

        // Every URL is reported as not handled.
        return  false;
    }

    @Override
    protected void onResume() {
        ActivityStatHelper.onActivityResume(this);
        super.onResume();
    }
    @Override
    protected void onPause() {
        ActivityStatHelper.onActivityPause(this);
        super.onPause();
    }
}
