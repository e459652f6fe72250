/*
 * Lists one creator's works, chosen by the darenId argument, in a two-column staggered grid with
 * paged loading. Once the view exists and the page is visible, refreshQuery compares a signature
 * of data versions and SKEY with the last one and, on a change, reloads page one with progress
 * shown; a() reloads page one without it and b() fetches the next page. Rows collect in the items
 * list, which DarenWorksAdapter draws from.
 */
package com.lorrazo.sq_daren;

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
import com.lorrazo.fragment.BaseFragment;
import com.lorrazo.fragment.loader.PagedDataLoader;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_common.util.RefreshMarkUtil;
import com.lorrazo.ui.GridItemDecoration;
import com.scwang.smartrefresh.layout.a.h;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DarenWorksFragment extends BaseFragment implements com.scwang.smartrefresh.layout.c.a_2,
        com.scwang.smartrefresh.layout.c.c {
    private h refreshLayout;
    private RecyclerView recyclerView;
    private DarenWorksAdapter adapter;
    /**
     * Kept so a recreated view returns the same tree; onCreateView detaches it from any old parent
     * first, since a view can have only one parent.
     */
    View rootView;
    /**
     * Rebuilt whenever a page-one reload starts; next-page loads reuse it so its page count
     * continues.
     */
    public PagedDataLoader dataLoader;
    private boolean viewCreated = false;
    private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
    /**
     * 0 loads page one through loadFirstPage, 1 the next page through loadNextPage; it also picks
     * which refreshLayout call follows the load or its error.
     */
    public int loadMode = 0;//0：刷新；1：加载更多
    private String lastQuery = "";
    /**
     * Columns of the staggered grid; the adapter sizes covers for two columns on its own, so both
     * must change together.
     */
    private int spanCount = 2;

    public static DarenWorksFragment newInstance(String darenId){
        Bundle args = new Bundle();
        args.putString("darenId", darenId);
        DarenWorksFragment fragment = new DarenWorksFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private String darenId;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argMap = getArguments();
        if (argMap!=null)
            darenId = argMap.getString("darenId");
        Log.i("DarenHomepageFragment", "onCreate: "+darenId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView!=null){
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent!=null){
                parent.removeView(rootView);
            }
        }else{
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.frg_daren_homepage,null);
            viewCreated = true;
            initViews();
            Log.i("DarenHomepageFragment", "onCreateView: "+darenId);
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i("DarenHomepageFragment", "onActivityCreated: "+darenId);
        super.onActivityCreated(savedInstanceState);
        loadIfVisible();
    }

    private void initViews() {
        refreshLayout = (h)rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.addItemDecoration(new GridItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.b((com.scwang.smartrefresh.layout.c.c) this);
        refreshLayout.b((com.scwang.smartrefresh.layout.c.a_2) this);
        refreshLayout.l(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible(){
        // setUserVisibleHint can run before onCreateView, so viewCreated keeps the load from
        // touching views that do not exist yet.
        if (viewCreated&&getUserVisibleHint()){
            refreshQuery();
        }else if (viewCreated&&!getUserVisibleHint()){

        }
    }

    public void refreshQuery() {
        String skey = DataConvertUtil.toNonNullString(UserApp.getInstance().getValue("SKEY"));
        // The signature covers the DARENLIST_ version for the user's tag, the ZANCOUNT version,
        // SKEY and the REFRESH_CUR_ORG mark; a change in any part, such as a new ZANCOUNT version,
        // starts a page-one reload with progress shown.
        String curQuery = "DTID="+UserApp.getInstance().getDataVersion("DARENLIST_"+ UserApp.getInstance().getUserTag())+"&COUNT="+UserApp.getInstance().getDataVersion("ZANCOUNT")+"&SKEY="+skey+"&"+ RefreshMarkUtil.buildMarks(new String[]{"REFRESH_CUR_ORG"});
        if (!lastQuery.equals(curQuery)){
            lastQuery = curQuery;
            dataLoader = null;
            loadMode = 0;
            loadData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume reloads only through loadIfVisible, so a hidden page waits until it is shown.
        loadIfVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(refreshLayout.r()){
            refreshLayout.z();
        }
        if(refreshLayout.s()){
            refreshLayout.y();
        }
    }

    /**
     * showProgress is applied on every call, not only when the loader is built, so loads from
     * refreshQuery show progress while a() and b() do not.
     */
    public void loadData(boolean showProgress){
        if (dataLoader==null){
            dataLoader = new PagedDataLoader();
            dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
                @Override
                public void onDataCanceled() {

                }

                @Override
                public void onDataError(String s) {
                    // loadMode picks which refreshLayout call reports the failed load before the
                    // error dialog is shown.
                    if (loadMode==0) {
                        refreshLayout.k(false);
                    }else{
                        refreshLayout.j(false);
                    }
                    UserApp.showMessageDialog(DarenWorksFragment.this.getActivity(), "错误", s);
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

            String QID = "0";
            String SQID = "0";
            if (CommunityInfo.getSqid()!=null) {
                QID = CommunityInfo.getQid();
                SQID = CommunityInfo.getSqid();
            }
            dataLoader.url = "/ct/cvt.nx?isWM=1&cvtId=17763&addparam_darenid="+darenId;
            dataLoader.init(getActivity(), 1);
        }
        dataLoader.showProgress = showProgress;
        if (loadMode==0){
            dataLoader.loadFirstPage(true);
        }else{
            dataLoader.loadNextPage();
        }
    }

    private void showData(Map<String, Object> response) {
        // Page one replaces the rows, so a reload does not append to old data; later pages add to
        // the end.
        if (dataLoader.curPage == 1){//清空数据 刷新/重新加载
            items.clear();
        }

        List<Map<String,Object>> dataList = dataLoader.getPageItems();//获取数据
        items.addAll(dataList);

        if (adapter==null){
            adapter = new DarenWorksAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.updateItems(items);
        }
        if(loadMode==0){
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
        // Drops the loader so loadData builds a new one that starts again at page one.
        loadMode = 0;
        dataLoader = null;
        loadData(false);
    }

    @Override
    public void b(h refreshlayout) {
        // Keeps the loader so loadNextPage continues from where it stopped.
        loadMode = 1;
        loadData(false);
    }
}
