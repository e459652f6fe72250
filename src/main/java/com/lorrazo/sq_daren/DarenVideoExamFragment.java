/*
 * Lists videos of one audit state, passed as typeId, in a two-column staggered grid and lets the
 * user approve or reject them. Loading waits until the view exists and the page is visible:
 * refreshQuery builds a signature of user and data versions and, when it changed, drops the paged
 * loader and fetches page one; a() does the same on demand and b() fetches the next page. Rows
 * land in the items list the adapter draws from. An approval is sent at once, a rejection first
 * gets a reason from SelectModelActivity, and a successful submit reloads page one.
 */
package com.lorrazo.sq_daren;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.fragment.BaseFragment;
import com.lorrazo.fragment.loader.PagedDataLoader;
import com.lorrazo.sq_common.activity.SelectModelActivity;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_common.util.RefreshMarkUtil;
import com.lorrazo.ui.GridItemDecoration;
import com.scwang.smartrefresh.layout.a.h;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*视频审核*/
public class DarenVideoExamFragment extends BaseFragment implements DarenVideoExamAdapter.AuditListener,
        com.scwang.smartrefresh.layout.c.a_2, com.scwang.smartrefresh.layout.c.c {
    private h refreshLayout;
    private RecyclerView recyclerView;
    private DarenVideoExamAdapter adapter;
    /**
     * Kept across onCreateView calls so a recreated view returns the same inflated tree with its
     * adapter and rows.
     */
    View rootView;
    PagedDataLoader dataLoader;
    /**
     * Set once the view is inflated; the load paths check it because visibility callbacks can
     * arrive before the views exist.
     */
    private boolean viewCreated = false;
    /**
     * Shared with the adapter by reference: showData clears and appends here, then asks the
     * adapter to redraw.
     */
    private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
    /**
     * 0 means the current load is page one, 1 means a following page; it picks the loader call and
     * which of two refreshLayout calls follows the load or its error.
     */
    private int pageState = 0;
    /**
     * Signature of the inputs of the last load; refreshQuery loads only when it builds a different
     * one.
     */
    private String lastQuery = "";

    public static DarenVideoExamFragment newInstance(String typeId){
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        DarenVideoExamFragment fragment = new DarenVideoExamFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private String typeId;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argMap = getArguments();
        if (argMap!=null)
            typeId = argMap.getString("typeId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so a kept view is detached from its old container
        // before being returned for reuse.
        if (rootView!=null){
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent!=null){
                parent.removeView(rootView);
            }
        }else{
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.frg_daren_homepage,null);
            viewCreated = true;
            initViews();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i("DarenHomepageFragment", "onActivityCreated: "+typeId);
        super.onActivityCreated(savedInstanceState);
        loadIfVisible();
    }
    private void initViews() {
        refreshLayout = (h)rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new GridItemDecoration());
        refreshLayout.b((com.scwang.smartrefresh.layout.c.c)this);
        refreshLayout.b((com.scwang.smartrefresh.layout.c.a_2)this);
        refreshLayout.l(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("DarenHomepageFragment", "setUserVisibleHint  /"+typeId+":"+isVisibleToUser+"typeId:"+typeId);
        loadIfVisible();
    }

    /**
     * Loads only when the view exists and the page is visible, so hidden pager pages do not fetch.
     */
    private void loadIfVisible(){
        if (viewCreated&&getUserVisibleHint()){
            Log.i("DarenHomepageFragment", "UserVisible: "+typeId);
            refreshQuery();
        }else if (viewCreated&&!getUserVisibleHint()){
            Log.i("DarenHomepageFragment", "UserINVisible: "+typeId);
        }
    }

    public void refreshQuery() {
        // Combines the user id, the DARENLIST_ and VIDEOEXAM_ data versions for the user's tag and
        // the REFRESH_CUR_ORG mark. If any part changes, for example after submitAudit bumps
        // VIDEOEXAM_, the string differs and a fresh page-one load runs; otherwise nothing is
        // fetched.
        String curQuery = "UID="+ UserApp.getInstance().getUserId()+"&DTID="+UserApp.getInstance().getDataVersion("DARENLIST_"+ UserApp.getInstance().getUserTag())+"&VIDEOEXAM="+ UserApp.getInstance().getDataVersion("VIDEOEXAM_"+ UserApp.getInstance().getUserTag())+"&"+ RefreshMarkUtil.buildMarks(new String[]{"REFRESH_CUR_ORG"});
        if (!lastQuery.equals(curQuery)){
            lastQuery = curQuery;
            pageState = 0;
            dataLoader = null;
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewCreated)
            refreshQuery();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the same z() or y() call that showData makes after a page-one or next-page load,
        // each only when r() or s() respectively holds.
        if(refreshLayout.r()){
            refreshLayout.z();
        }
        if(refreshLayout.s()){
            refreshLayout.y();
        }
    }

    private void loadData(){
        // A new loader is built only after a reset; next-page loads reuse it so its page count
        // carries on.
        if (dataLoader==null){
            dataLoader = new PagedDataLoader();
            dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
                @Override
                public void onDataCanceled() {

                }

                @Override
                public void onDataError(String s) {
                    if (pageState==0) {
                        refreshLayout.k(false);
                    }else{
                        refreshLayout.j(false);
                    }
                    UserApp.showMessageDialog(DarenVideoExamFragment.this.getActivity(), "错误", s);
                }

                @Override
                public void afterFetchData() {

                }

                @Override
                public void onDataLoaded(CtDataLoader ctDataLoader) {
                    showData(ctDataLoader.dataMap);
                }

            });
            dataLoader.showProgress = true;
            dataLoader.cacheExpireTm = 0;

            // QID and SQID default to "0"; both are taken from CommunityInfo only when an SQID is
            // set.
            String QID = "0";
            String SQID = "0";
            if (CommunityInfo.getSqid()!=null) {
                QID = CommunityInfo.getQid();
                SQID = CommunityInfo.getSqid();
            }
            // typeId is sent as addparam_state and is also the mode the adapter uses for its audit
            // label.
            dataLoader.url = "/ct/cvt.nx?isWM=1&cvtId=17647&addparam_state="+typeId+"&addparam_QID="+QID+"&addparam_SQID="+SQID;
            dataLoader.init(getActivity(), 1);
        }
        if (pageState==0){
            dataLoader.loadFirstPage(true);
        }else{
            dataLoader.loadNextPage();
        }
    }

    private void showData(Map<String, Object> response) {
        // Page one replaces the list, so a pull reload or a changed query does not append to old
        // rows; later pages add to the end.
        if (dataLoader.curPage == 1){//清空数据 刷新/重新加载
            items.clear();
        }

        List<Map<String,Object>> dataList = dataLoader.getPageItems();//获取数据
        items.addAll(dataList);

        if (adapter==null){
            adapter = new DarenVideoExamAdapter(getActivity(), items);
            adapter.setListener(this);
            adapter.setAuditMode(typeId);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.updateItems(items);
        }

        if(pageState==0){
            refreshLayout.z();
        }else{
            refreshLayout.y();
        }

        if(!dataLoader.hasMoreData()){
            refreshLayout.x();
        }else{
            refreshLayout.w();
        }
    }


    @Override
    public void a(h refreshlayout) {
        // Discards the loader so loadData builds a new one and starts again at page one.
        pageState = 0;
        dataLoader = null;
        loadData();
    }

    @Override
    public void b(h refreshlayout) {
        // Keeps the loader so loadNextPage continues from its current page.
        pageState = 1;
        loadData();
    }

    /**
     * Kept across the dialog and SelectModelActivity so onActivityResult knows which video a
     * rejection belongs to.
     */
    private String itemId;
    @Override
    public void onAuditClick(String type, final Map<String, Object> item) {
        if (type.equals("1")){

            itemId = DataConvertUtil.toNonNullString(item.get("ID"));
            UserApp.showDialog(UserApp.createDialogBuilder(getActivity())
                    .setItems(new String[]{"审核通过", "审核不通过"} ,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Choice 0 approves at once with an empty memo; the other choice asks
                            // SelectModelActivity for a reason under request code 1.
                            if(which==0){
                                submitAudit("1",itemId,"");
                            }else {
                                Intent revokeIntent = new Intent(getActivity(), SelectModelActivity.class);
                                getActivity().startActivityForResult(revokeIntent, 1);
                            }
                        }
                    }).create());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with data submits; the returned sbName becomes the rejection memo,
        // and a result without data does nothing.
        if(requestCode==1 && data!=null){
            String selectId = data.getStringExtra("sbId");
            String selectName = data.getStringExtra("sbName");
            submitAudit("2",itemId,selectName);
        }
    }

    /**
     * State "1" approves and "2" rejects with a memo. Only resultCode "0" updates the VIDEOEXAM_
     * mark and reloads from page one. An error is shown; any other result leaves the screen as it is.
     */
    public void submitAudit(String state,String id,String memo){
        // This local loader hides the paging field, which is why the success path names
        // DarenVideoExamFragment.this.dataLoader.
        CtUrlDataLoader dataLoader = new CtUrlDataLoader();
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {

            @Override
            public void onDataCanceled() {
            }
            @Override
            public void onDataError(String s) {
                UserApp.showMessageDialog(getActivity(), "提示", s);
            }
            @Override
            public void afterFetchData() {

            }
            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                if(ctDataLoader.resultCode.equals("0")){
                    UserApp.getInstance().updateDataVersion("VIDEOEXAM_"+ UserApp.getInstance().getUserTag());
                    pageState = 0;
                    DarenVideoExamFragment.this.dataLoader = null;
                    loadData();
                }

            }
        });
        dataLoader.init(getActivity(), 1);
        // The memo is URL-encoded, so a space in a reason is sent as %20; id and state are
        // appended as given.
        dataLoader.custDataUrl = UserApp.getServerBaseUrl()+"ct/utf8cv.nx?dataType=json&cvId=711171&itemId=1&addparam_videoid="+id+"&addparam_state="+state+"&addparam_memo="+Uri.encode(memo);
        dataLoader.cacheExpireTm = 0;
        dataLoader.showProgress = true;
        dataLoader.loadData();
    }
}
