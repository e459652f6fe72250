/*
 * Shows one category (typeId) of community events in a RecyclerView, loading pages from the
 * sqHomeActivityList endpoint through a PagedDataLoader. The first load happens once the view
 * exists and the fragment is visible, and refreshData skips the load when the request key is
 * unchanged. Each loaded page is appended to the items list that EventsAdapter shares; a first
 * page replaces what was there. pageNo and loader together decide between a fresh first page and
 * the next page. An optional listener is told after each successful load.
 */
package com.lorrazo.sq_events;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.fragment.BaseFragment;
import com.lorrazo.fragment.loader.PagedDataLoader;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_common.util.RefreshMarkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* 社区活动列表页Fragment
 */
public class SqEventsHomeFragment extends BaseFragment implements com.scwang.smartrefresh.layout.c.a_2,
        com.scwang.smartrefresh.layout.c.c {

    private com.scwang.smartrefresh.layout.a.h refreshLayout;
    private RecyclerView recyclerView;
    View rootView;
    private EventsAdapter adapter;

    /**
     * Shared by reference with EventsAdapter. showData changes it in place and then notifies the
     * adapter.
     */
    private List<Map<String,Object>> items = new ArrayList<>();
    /**
     * A flag, not a counter: 0 means the next load is a first page, and any other value means the
     * next page. The loader keeps the real page number.
     */
    private int pageNo = 0;
    /**
     * Starts empty, so the first refreshData always loads.
     */
    private String lastRequestKey = "";

    PagedDataLoader loader;
    private String typeId;

    private OnLoadListener listener;

    private int pageSize = 2;

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public static SqEventsHomeFragment newInstance(String typeId) {
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        SqEventsHomeFragment fragment = new SqEventsHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            typeId = args.getString("typeId");
        }
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. It is detached from its old parent
        // before being returned, because a view can have only one parent.
        if(rootView != null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }else {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.frg_event_sqhome, null);
            // Set before initView, so the loadIfVisible call in onActivityCreated can load.
            viewCreated = true;
            initView();
            return rootView;
        }
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        Log.i("DarenHomepageFragment", "onActivityCreated: " + typeId);
        super.onActivityCreated(savedInstanceState);

        loadIfVisible();
    }

    private void initView(){

        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 1;
            }

        });
        refreshLayout.b((com.scwang.smartrefresh.layout.c.c) this);
        refreshLayout.b((com.scwang.smartrefresh.layout.c.a_2) this);
        refreshLayout.l(true);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("DarenHomepageFragment", "setUserVisibleHint  /" + typeId + ":" + isVisibleToUser + "typeId:" + typeId);
        loadIfVisible();
    }

    private boolean viewCreated = false;
    /**
     * setUserVisibleHint can arrive before the view exists. viewCreated holds off refreshData
     * until initView has set up the views it uses.
     */
    private void loadIfVisible() {
        if(viewCreated && getUserVisibleHint()){
            Log.i("DarenHomepageFragment", "UserVisible: " + typeId);
            refreshData();
        }else if(viewCreated && !getUserVisibleHint()){
            Log.i("DarenHomepageFragment", "UserINVisible: " + typeId);
        }
    }

    public void refreshData() {

        // The key joins the user id, this user's stored data version and the REFRESH_CUR_ORG mark.
        // Only a change in one of them resets paging and reloads; becoming visible again with the
        // same key keeps the list as it is.
        String key = "UID=" + UserApp.getInstance().getUserIdStr() + "&DTID=" + UserApp.getInstance().getDataVersion("PLAZAWXBBS_" + UserApp.getInstance().getUserId()) + "&"
                + RefreshMarkUtil.buildMarks(new String[]{"REFRESH_CUR_ORG"});

        if (!lastRequestKey.equals(key)){
            lastRequestKey = key;
            pageNo = 0;
            loader = null;
            loadPage(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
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

    private void loadPage(boolean showProgress){
        // A null loader means a reset. A new loader is then built with the current community ids
        // in its URL, so a community change takes effect only after loader is cleared.
        if(loader == null) {
            loader = new PagedDataLoader() {
                @Override
                protected void parseData() {
                    // Each response replaces pageItems with this page's rows, and page 1 also
                    // clears allItems. A positive pageSize from the server replaces rowsPerPage,
                    // and a shorter page ends paging. For example, with pageSize 10, a page of 7
                    // rows sets hasMore to false.
                    List<Map<String,Object>> ls = DataConvertUtil.toRowList(dataMap, dataPath, "itemList_WmList", "");
                    pageItems.clear();
                    pageItems.addAll(ls);

                    if(curPage == 1){
                        allItems.clear();
                    }

                    allItems.addAll(ls);

                    int size = DataConvertUtil.toInt(dataMap.get("pageSize"));
                    if(size > 0){
                        rowsPerPage = size;
                    }

                    if(rowsPerPage == 0 || ls.size() < rowsPerPage){
                        hasMore = false;
                    }

                }
            };
            loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
                @Override
                public void onDataCanceled() {

                }

                @Override
                public void onDataError(String s) {
                    // pageNo routes first-page and next-page failures to different refreshLayout
                    // calls. The message is shown in a dialog either way.
                    if(pageNo == 0){
                        refreshLayout.k(false);
                    } else {
                        refreshLayout.j(false);
                    }
                    UserApp.showMessageDialog(getActivity(), "错误", s);
                }

                @Override
                public void afterFetchData() {

                }

                @Override
                public void onDataLoaded(CtDataLoader loader) {
                    showData(loader.dataMap);
                }
            });

            // Both ids stay "0" unless a current sqId exists. When it does, both come from
            // CommunityInfo.
            String qId = "0";
            String sqId = "0";
            if (CommunityInfo.getSqid() != null){
                qId = CommunityInfo.getQid();
                sqId = CommunityInfo.getSqid();
            }
            loader.url = "/sq/sqHomeActivityList.nx?qId=" + qId + "&sqId=" + sqId + "&userId=" + UserApp.getInstance().getUserId()
                    + "&addparam_P_APPTYPE=" + UserApp.getAppType() + "&addparam_P_CURVER=" + UserApp.getAppVersion() + "&addparam_typeId=" + typeId;

            loader.init(getActivity(), 1);
        }

        // refreshData passes true, while a and b pass false.
        loader.showProgress = showProgress;
        if(pageNo == 0){
            loader.loadFirstPage(true);
        }else {
            loader.loadNextPage();
        }
    }

    private void showData(Map<String,Object> dataMap){
        // curPage 1 means a reload, so old rows are dropped before this page is appended. The
        // adapter is created with the first data and only notified afterwards, since it already
        // holds this list.
        if(loader.curPage == 1){
            items.clear();
        }
        items.addAll(loader.getPageItems());

        if(adapter == null) {
            adapter = new EventsAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.updateItems(items);
        }

        // As in onDataError, pageNo picks the refreshLayout call for a first or a later page.
        // loader.hasMoreData() then picks between the next two calls.
        if(pageNo == 0){
            refreshLayout.z();
        }else {
            refreshLayout.y();
        }
        if (!loader.hasMoreData()){
            refreshLayout.x();
        } else{
            refreshLayout.w();
        }

        if(listener != null){
            listener.onLoad(2, dataMap);
        }

    }

    /**
     * Full reset: dropping the loader makes loadPage rebuild it and fetch the first page again
     * without progress. lastRequestKey is left unchanged.
     */
    @Override
    public void a(com.scwang.smartrefresh.layout.a.h refreshLayout) {
        pageNo = 0;
        loader = null;
        loadPage(false);
    }

    /**
     * Setting pageNo to 1 makes loadPage ask the existing loader for its next page. Repeated calls
     * keep pageNo at 1 and keep advancing.
     */
    @Override
    public void b(com.scwang.smartrefresh.layout.a.h refreshLayout) {
        pageNo = 1;
        loadPage(false);
    }

    /**
     * Receives the raw response map after each successful page, always with type 2 from this
     * fragment.
     */
    public interface OnLoadListener {
        void onLoad(int type, Map<String, Object> dataMap);
    }

}
