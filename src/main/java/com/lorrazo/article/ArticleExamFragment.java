/*
 * Shows a paged list of articles in one review state and lets a reviewer pass or fail them.
 * onResume and a tab becoming visible both call refreshQuery. It builds a key from the user id,
 * the ARTICLEEXAM data version and the current-community mark, and restarts loading through a only
 * when the key differs from the last one. a throws away the PagedDataLoader so that loadData
 * builds a new one with the current QID, SQID and typeId. b keeps the loader and asks it for the
 * next page.
 */
package com.lorrazo.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.fragment.BaseFragment;
import com.lorrazo.fragment.loader.PagedDataLoader;
import com.lorrazo.sq_common.activity.SelectModelActivity;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_common.util.RefreshMarkUtil;
import com.lorrazo.sq_daren.R;
import com.scwang.smartrefresh.layout.a.h;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文章审核: the articles in one review state (typeId "0" waiting, "2" rejected), the article twin of
 * DarenVideoExamFragment. The list is cvtId 17647 with LType 2 (articles); a reviewer (ROLENAMES
 * holding 达人视频审核员) passes a waiting article or fails it with a reason picked in
 * SelectModelActivity (cvId 711171), and the list reloads from page one.
 */
public class ArticleExamFragment extends BaseFragment implements com.scwang.smartrefresh.layout.c.a_2,
        com.scwang.smartrefresh.layout.c.c {
    private h refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    private PagedDataLoader dataLoader;
    /**
     * The adapter's backing list, read by position. A page-one result clears it and every page's
     * items are appended.
     */
    private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private final ExamAdapter adapter = new ExamAdapter();
    /** 0: the next load refreshes from page one; 1: it appends the next page */
    private int pageState = 0;
    /**
     * Starts empty, and every key built by refreshQuery begins with "UID=", so the first call made
     * with a view present always loads.
     */
    private String lastQuery = "";
    /**
     * Used both as the URL's addparam_state and by the adapter to choose the review label. Any
     * value other than "0" or "2" shows no label.
     */
    private String typeId;
    /**
     * Holds the article picked in onAuditClick until the fail reason comes back in
     * onActivityResult. It is a field because that path spans a round trip through another
     * activity.
     */
    private String itemId;

    /**
     * typeId goes into the arguments so it survives re-creation of the fragment. onCreate reads it
     * back from there.
     */
    public static ArticleExamFragment newInstance(String typeId) {
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        ArticleExamFragment fragment = new ArticleExamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, typeId stays null and no row shows a review label.
        if (getArguments() != null)
            typeId = getArguments().getString("typeId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same rootView is reused when the view is re-created. It must be detached from its
        // old parent first, because adding a view that already has a parent throws
        // IllegalStateException.
        if (rootView != null) {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frg_daren_homepage, container, false);
        refreshLayout = (h) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The casts pick which overload of b receives this fragment, once for each of the two
        // interfaces it implements.
        refreshLayout.b((com.scwang.smartrefresh.layout.c.c) this);
        refreshLayout.b((com.scwang.smartrefresh.layout.c.a_2) this);
        refreshLayout.l(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if refreshQuery sees a changed key, so coming back to an unchanged screen
        // keeps the rows already shown.
        refreshQuery();
    }

    /** A tab that becomes visible reloads, as DarenVideoExamFragment does. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView. refreshQuery then does nothing and leaves
        // lastQuery unchanged, so the later onResume still loads.
        if (isVisibleToUser)
            refreshQuery();
    }

    /** Reloads from page one when the user, the review mark or the current community changed. */
    public void refreshQuery() {
        // The version is read under a name that includes the user tag, the same ARTICLEEXAM_ name
        // that submitAudit passes to updateDataVersion.
        String curQuery = "UID=" + UserApp.getInstance().getUserId() + "&ARTICLEEXAM=" + UserApp.getInstance().getDataVersion("ARTICLEEXAM_" + UserApp.getInstance().getUserTag()) + "&" + RefreshMarkUtil.buildMarks(new String[]{"REFRESH_CUR_ORG"});
        // Before the view exists there is no layout to drive. lastQuery is left alone in that
        // case, so a later call still loads.
        if (rootView != null && !lastQuery.equals(curQuery)) {
            lastQuery = curQuery;
            // Goes through a so that pageState and dataLoader are reset exactly as for a
            // pull-to-refresh.
            a(refreshLayout);
        }
    }

    private void loadData() {
        // Built anew after every a, so the URL picks up the community that is current at that
        // moment.
        if (dataLoader == null) {
            dataLoader = new PagedDataLoader();
            dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
                @Override
                public void onDataLoaded(CtDataLoader loader) {
                    // curPage 1 means this is the first page, so the old rows are dropped; any
                    // later page is appended.
                    if (dataLoader.curPage == 1)
                        items.clear();
                    items.addAll(dataLoader.getPageItems());
                    adapter.notifyDataSetChanged();
                    // pageState chooses whether z or y is called on the layout, matching whether
                    // this load was a refresh or a next page.
                    if (pageState == 0) {
                        refreshLayout.z();
                    } else {
                        refreshLayout.y();
                    }
                    // After each successful page, hasMoreData chooses between x and w on the
                    // layout.
                    if (!dataLoader.hasMoreData()) {
                        refreshLayout.x();
                    } else {
                        refreshLayout.w();
                    }
                }

                @Override
                public void onDataError(String error) {
                    // On error the rows already loaded stay, k or j is called according to
                    // pageState, and the message is shown in a dialog.
                    if (pageState == 0) {
                        refreshLayout.k(false);
                    } else {
                        refreshLayout.j(false);
                    }
                    UserApp.showMessageDialog(getActivity(), "错误", error);
                }

                @Override
                public void onDataCanceled() {
                }

                @Override
                public void afterFetchData() {
                }
            });
            dataLoader.showProgress = true;
            dataLoader.cacheExpireTm = 0;
            // With no selected community (getSqid null), both QID and SQID go to the server as
            // "0".
            String QID = "0";
            String SQID = "0";
            if (CommunityInfo.getSqid() != null) {
                QID = CommunityInfo.getQid();
                SQID = CommunityInfo.getSqid();
            }
            // A typeId of "0" asks for waiting articles and "2" for rejected ones, with the
            // community filters added as URL parameters.
            dataLoader.url = "/ct/cvt.nx?isWM=1&cvtId=17647&addparam_LType=2&addparam_state=" + typeId + "&addparam_QID=" + QID + "&addparam_SQID=" + SQID;
            dataLoader.init(getActivity(), 1);
        }
        // Page one on a refresh, otherwise the next page of the loader that is being kept.
        if (pageState == 0) {
            dataLoader.loadFirstPage(true);
        } else {
            dataLoader.loadNextPage();
        }
    }

    @Override
    public void a(h refreshlayout) {
        // A full reload, reached from the layout, from refreshQuery and from a successful
        // submitAudit.
        pageState = 0;
        dataLoader = null;
        loadData();
    }

    @Override
    public void b(h refreshlayout) {
        // Keeps dataLoader so that its page count carries on from the last load.
        pageState = 1;
        loadData();
    }

    private void onAuditClick(Map<String, Object> item) {
        // Stored before the dialog opens because the fail branch needs it only after the reason
        // screen returns.
        itemId = DataConvertUtil.toNonNullString(item.get("ID"));
        UserApp.showDialog(UserApp.createDialogBuilder(getActivity())
                .setItems(new String[]{"审核通过", "审核不通过"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Item 0 is 审核通过, which passes the article at once with an empty memo. The
                        // other item first asks for a reason.
                        if (which == 0) {
                            submitAudit("1", itemId, "");
                        } else {
                            // The activity hands the result (request code 1) to the fragment of its current tab.
                            getActivity().startActivityForResult(new Intent(getActivity(), SelectModelActivity.class), 1);
                        }
                    }
                }).create());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the reason screen closes without setting a result, and then nothing is
        // sent.
        if (requestCode == 1 && data != null) {
            // The picked reason's sbName becomes the memo of a fail (state "2").
            submitAudit("2", itemId, data.getStringExtra("sbName"));
        }
    }

    /** State "1" passes the article and "2" fails it with the memo; on success the list reloads from page one. */
    public void submitAudit(String state, String id, String memo) {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                // Only resultCode "0" counts as success. Any other code does nothing here.
                if (ctDataLoader.resultCode.equals("0")) {
                    // Uses the same ARTICLEEXAM_ plus user-tag name that refreshQuery reads its
                    // version from.
                    UserApp.getInstance().updateDataVersion("ARTICLEEXAM_" + UserApp.getInstance().getUserTag());
                    a(refreshLayout);
                }
            }

            @Override
            public void onDataError(String error) {
                UserApp.showMessageDialog(getActivity(), "审核失败", error);
            }

            @Override
            public void onDataCanceled() {
            }

            @Override
            public void afterFetchData() {
            }
        });
        loader.init(getActivity(), 1);
        // Only the memo is URL-encoded, with a null memo turned into an empty one first. The
        // article id is sent as addparam_videoid.
        loader.custDataUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?dataType=json&cvId=711171&itemId=1&addparam_LType=2&addparam_videoid=" + id + "&addparam_state=" + state + "&addparam_memo=" + Uri.encode(DataConvertUtil.toNonNullString(memo));
        loader.cacheExpireTm = 0;
        loader.showProgress = true;
        loader.loadData();
    }

    /** One row an article: cover, title, author and the review label (the reviewer's button, or the result). */
    private class ExamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frg_daren_video_exam_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // final so the click listeners below capture the row being bound now.
            final Map<String, Object> item = items.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.tv_title)).setText(DataConvertUtil.toNonNullString(item.get("课程名")));
            ((TextView) v.findViewById(R.id.tv_username)).setText(DataConvertUtil.toNonNullString(item.get("创建者")));
            CtWebImageLoader.loadImageUrlToView(getActivity(), (ImageView) v.findViewById(R.id.iv_pic), DataConvertUtil.toNonNullString(item.get("封面链接")));
            CtWebImageLoader.loadImageUrlToView(getActivity(), (ImageView) v.findViewById(R.id.iv_userlogo), UserApp.getServerBaseUrl() + "ctuser.nx?action=getUserPortrait&userId=" + DataConvertUtil.toNonNullString(item.get("创建人编号")) + "&sizeType=1&loadingImgRes=wx_portrait_default");
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserApp.openUrl(getActivity(), "act://" + DarenArticleDetailActivity.class.getName() + "/?noshow=true&Id=" + DataConvertUtil.toNonNullString(item.get("ID")));
                }
            });
            TextView auditView = (TextView) v.findViewById(R.id.tv_shenghe);
            // Holders are recycled, so the label is hidden and its listener cleared before this
            // row's state decides whether to show it again.
            auditView.setVisibility(View.GONE);
            auditView.setOnClickListener(null);
            if ("0".equals(typeId)) {
                // In the waiting list, the 审核 button appears only for users whose ROLENAMES
                // contains 达人视频审核员.
                if (DataConvertUtil.toNonNullString(UserApp.getInstance().getUserInfo().get("ROLENAMES")).contains("达人视频审核员")) {
                    auditView.setVisibility(View.VISIBLE);
                    auditView.setText("审核");
                    auditView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAuditClick(item);
                        }
                    });
                }
            } else if ("2".equals(typeId)) {
                auditView.setVisibility(View.VISIBLE);
                // In the rejected list, the label shows the row's 审核结果 and does nothing when
                // tapped.
                auditView.setText(DataConvertUtil.toNonNullString(item.get("审核结果")));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
