/*
 * Shows one article's detail screen inside a ListView whose header holds the article itself and
 * whose rows are related entries. Each resume builds a key from the user id and two data versions,
 * and only a changed key fetches the article by the "Id" extra. bindArticleData then fills the
 * header, sets which buttons show, starts the collect-state check and, when the follow version
 * changed, the follow-state check, and rebuilds the share content. Command strings such as the
 * tags stored on the header views reach handleUrlCommand through urlExecListener. handleUrlCommand
 * sends each one to a network request whose callback updates the views, so several handlers rely
 * on articleData and wxId from a completed bind.
 */
package com.lorrazo.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.common.helpers.ActivityStatHelper;
import com.lorrazo.common.helpers.ShareHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.share.model.ShareConstants;
import com.lorrazo.share.model.ShareContent;
import com.lorrazo.share.model.ShareMenuItem;
import com.lorrazo.share.widget.SharePanel;
import com.lorrazo.sq_common.util.ReviewModeChecker;
import com.lorrazo.sq_common.core.RoleState;
import com.lorrazo.sq_daren.DarenUserPageActivity;
import com.lorrazo.sq_daren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DarenArticleDetailActivity extends CtFragmentActivity {

    /**
     * The map from the last successful article load; null until the first bind. The follow,
     * user-page and share paths read "创建人", "内容简介" and other keys from it.
     */
    private Map<String, Object> articleData;
    /**
     * Handed to the adapter once and then cleared and refilled in place, so the adapter sees new
     * rows through notifyDataSetChanged; replacing the list object would leave the adapter on the
     * old one.
     */
    private List<Map<String, Object>> relatedList = new ArrayList<Map<String, Object>>();
    private String articleId;
    /**
     * Parsed from the "noshow" string extra with Boolean.valueOf, which yields true only for
     * "true" in any letter case, so a missing extra or any other text leaves it false. When true,
     * the delete and modify buttons stay hidden.
     */
    private boolean noShow = false;
    /**
     * Compared against "province", "city", "area" and "unknown" in bindArticleData. Each
     * comparison puts the constant first, so a null extra simply fails every match.
     */
    private String jurisdiction = "";
    private Button attentionButton, modifyButton, deleteButton;
    private String lastQueryKey = "";
    private View headerView;
    private ImageView hitImageView, voteImageView;
    private RelatedArticleAdapter relatedAdapter;
    private ListView listView;
    /**
     * Set from the "WXID" field on every bind as a non-null string; empty hides the collect and
     * vote icons. It is parsed to an int for the hit and vote requests.
     */
    private String wxId;
    private String category;
    /**
     * Taken from "票数" on bind and then only raised locally after a successful vote, without
     * reloading the article.
     */
    private int voteCount = 0;
    private TextView voteTextView;
    /**
     * Stays null until prepareShare runs with a loaded article; until then the share command does
     * nothing.
     */
    private ShareContent shareContent;
    private View htmlContentLayout;
    private WebView webView;

    /**
     * Registered with CtActEnvHelper both for the activity layout and for the header after each
     * bind. Its boolean reports whether handleUrlCommand recognised the command.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlExecListener = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity activity, View view, String url) {
            return handleUrlCommand(view, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daren_article_detial);
        CtActEnvHelper.createCtTagUI(this, null, urlExecListener);
        CtActEnvHelper.setViewValue(this, "middle_title", "文章详情");
        // The article id feeds both the load URL and the delete request. getExtras() is called
        // without a check, so the activity must be started with extras.
        articleId = getIntent().getExtras().getString("Id");
        // This local shadows the field and defaults to "false" when the extra is absent; the field
        // is set from it below.
        String noShow = "false";
        if (getIntent().hasExtra("noshow")) {
            noShow = getIntent().getStringExtra("noshow");
        }
        if (getIntent().hasExtra("Category")) {
            category = getIntent().getStringExtra("Category");
        }
        jurisdiction = getIntent().getStringExtra("jurisdiction");
        this.noShow = Boolean.valueOf(noShow);
        // The header is inflated without a parent and added before any adapter is set. Older
        // ListView versions accept addHeaderView only before setAdapter, and the adapter is first
        // attached in bindArticleData.
        headerView = LayoutInflater.from(this).inflate(R.layout.act_article_detail_header, null);
        listView = (ListView) this.findViewById(R.id.contentlist);
        attentionButton = (Button) headerView.findViewById(R.id.btn_attent);
        listView.addHeaderView(headerView);
        hitImageView = (ImageView) headerView.findViewById(R.id.iv_hit);
        voteImageView = (ImageView) headerView.findViewById(R.id.iv_vote);
        voteTextView = (TextView) headerView.findViewById(R.id.tv_vote);

        htmlContentLayout = headerView.findViewById(R.id.layout_html_content);
        webView = (WebView)headerView.findViewById(R.id.html_content);
        WebSettings ws = webView.getSettings();

        // A plain WebViewClient keeps link loads inside this WebView instead of passing them to
        // another app. The chrome client lets page-side UI such as JavaScript dialogs be handled.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("NewApi")
    public boolean handleUrlCommand(View v, String urlCmd) {
        boolean result = true;
        if (urlCmd.startsWith("cmd://hd_delete/")) {
            // Only the positive button deletes. The article id is read from the field when the
            // button is tapped, not captured here.
            UserApp.showDialog(UserApp.createDialogBuilder(this)
                    .setTitle("删除提醒")
                    .setMessage("是否删除该篇文章？")
                    .setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteArticle(articleId);
                                }
                            }).setNegativeButton("否", null).create());
        } else if (urlCmd.startsWith("cmd://wx_hit_fav/")) {
            if (!UserApp.getInstance().isLoggedIn()) {
                // A guest user is routed to the login command instead of the action; the same
                // pattern guards every branch below that changes user state.
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            } else {
                // Skipped while wxId is empty, for example before the first bind or when the
                // article has no "WXID".
                if (wxId != null && !"".equals(wxId)) {
                    // Hit type 1 with its label; the unfav branch sends -1. Collect and uncollect
                    // use 2 and -2, and only those two signs change the collect icon when the
                    // request returns.
                    postHitAction(1,"点赞", Integer.parseInt(wxId));
                }
            }
        } else if (urlCmd.startsWith("cmd://wx_hit_unfav/")) {
            if (!UserApp.getInstance().isLoggedIn()) {
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            } else {
                if (wxId != null && !"".equals(wxId)) {
                    postHitAction(-1,"取消赞", Integer.parseInt(wxId));
                }
            }
        } else if (urlCmd.startsWith("cmd://hd_modify/")) {
            if (articleData != null) {
            }
        } else if (urlCmd.startsWith("cmd://wx_hit_attent/")) {
            if(!UserApp.getInstance().isLoggedIn()){
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            }else{
                // State 1 follows and state 2 unfollows; the value is sent as addparam_state, and
                // the callback sets the button to match.
                changeAttention(1);
            }
        } else if (urlCmd.startsWith("cmd://wx_hit_unattent/")) {
            if(!UserApp.getInstance().isLoggedIn()){
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            }else{
                changeAttention(2);
            }
        } else if (urlCmd.startsWith("cmd://vote/")) {
            if(!UserApp.getInstance().isLoggedIn()){
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            }else{
                voteArticle(Integer.parseInt(wxId));
            }
        } else if(urlCmd.startsWith("cmd://wx_hit_collect")){
            if(!UserApp.getInstance().isLoggedIn()){
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            }else{
                postHitAction(2,"收藏",Integer.parseInt(wxId));
            }
        } else if(urlCmd.startsWith("cmd://wx_hit_uncollect/")){
            if(!UserApp.getInstance().isLoggedIn()){
                UserApp.executeCmdUrl(this, "cmd://sww/?checkLogin=4");
            }else{
                postHitAction(-2,"取消收藏",Integer.parseInt(wxId));
            }
        } else if(urlCmd.startsWith("cmd://daren_pager/")){
            // Opens the user page with the "创建人" value of the loaded article as darenId.
            UserApp.openUrl(this, "act://" + DarenUserPageActivity.class.getName() + "/?darenId=" + articleData.get("创建人"));
        } else if(urlCmd.startsWith("cmd://share/")){
            if(shareContent != null){
                // The panel text is the article's "内容简介"; the rest comes from the ShareContent
                // built in prepareShare.
                ShareHelper.showSharePanel(this, "share", "分享", DataConvertUtil.toNonNullString(articleData.get("内容简介")), shareContent);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Posts the vote with device and app info, the item id and the user id, and asks for a verify
     * code. Only a "RES" of "OK" counts: the local count goes up by one, for example 12 becomes
     * "13票", and the "ZANCOUNT" data version is bumped. Any other reply changes nothing on screen.
     */
    private void voteArticle(int wxId){
        CtUrlDataLoader jl = new CtUrlDataLoader();
        jl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if ("OK".equals(loader.dataMap.get("RES"))) {
                    voteCount++;
                    voteTextView.setText(voteCount + "票");
                    UserApp.showToast("投票成功！");
                    UserApp.getInstance().updateDataVersion("ZANCOUNT");
                }
            }

            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataError(String error) {
                UserApp.showMessageDialog(DarenArticleDetailActivity.this, "提示", error);
            }

            @Override
            public void onDataCanceled() {

            }
        });
        jl.custDataUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?dataType=json&cvId=711172&itemId=1";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("addparam_devInfo", UserApp.getInstance().getAndroidDeviceId() + "::" + UserApp.getInstance().getDeviceModel() + "::" + UserApp.getInstance().getOsVersion());
        param.put("addparam_appInfo", UserApp.getAppId() + "::" + UserApp.getAppName() + "::" + UserApp.getAppVersion());
        param.put("addparam_wxId", "" + wxId);
        // The current time in milliseconds, so the parameters differ on every request.
        param.put("tk", Long.toString(System.currentTimeMillis()));
        param.put("userId", DataConvertUtil.toNonNullString(UserApp.getInstance().getUserId()));
        jl.postParams = param;
        jl.cacheExpireTm = 0;
        jl.needVerifyCode = true;
        jl.showProgress = true;
        jl.init(this, 1);
        jl.loadData();
    }

    /**
     * Sends the user id, the article id and LType 2 as URL parameters. Any loaded reply is treated
     * as success: it bumps the "ARTICLELIST_<userId>" data version so screens keyed on it can
     * notice, then closes this activity.
     */
    private void deleteArticle(String articleId) {
        CtUrlDataLoader jl = new CtUrlDataLoader();
        jl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                UserApp.showToast("删除成功");
                UserApp.getInstance().updateDataVersion("ARTICLELIST_" + UserApp.getInstance().getUserId());
                DarenArticleDetailActivity.this.finish();
            }

            @Override
            public void afterFetchData() {
            }

            @Override
            public void onDataError(String error) {
                UserApp.showMessageDialog(DarenArticleDetailActivity.this, "删除失败", error);
            }

            @Override
            public void onDataCanceled() {
                UserApp.showToast("删除失败");
            }
        });
        jl.showProgress = false;
        jl.custDataUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?dataType=json&cvId=12001&addparam_USRID=" + UserApp.getInstance().getUserId() + "&addparam_LID=" + articleId + "&addparam_LType=2";
        jl.cacheExpireTm = 0;
        jl.init(this, 1);
        jl.loadData();
    }


    @Override
    protected void onPause() {
        // The stat hook is called before the superclass pause; onResume calls its hook before the
        // superclass resume.
        ActivityStatHelper.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ActivityStatHelper.onActivityResume(this);
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so this is where the
        // initial article load starts.
        refreshOnAccountChange();
    }

    public void refreshOnAccountChange() {
        // The key combines the user id, the article data version and the follow version. The
        // article reloads, and its follow state is checked again, only when one changed since the
        // last resume. The first resume always loads, because lastQueryKey starts empty and the
        // key always begins with "UID=".
        String queryKey = "UID=" + UserApp.getInstance().getUserIdStr() + "&DTID=" + UserApp.getInstance().getDataVersion("PLAZAWXBBS_" + UserApp.getInstance().getUserId())
                + "&ATTEN=" + UserApp.getInstance().getDataVersion("ATTENTION_" + UserApp.getInstance().getUserId());
        if (lastQueryKey.equals(queryKey))
            return;
        lastQueryKey = queryKey;
        loadArticle();
    }

    /**
     * Fetches the article by articleId, and the response goes straight to bindArticleData. Errors
     * show a dialog and a cancel shows a toast, leaving the last bound content in place.
     */
    private void loadArticle() {
        CtUrlDataLoader jl = new CtUrlDataLoader();
        jl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                bindArticleData(loader);
            }

            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataError(String error) {
                UserApp.showMessageDialog(DarenArticleDetailActivity.this, "错误", error);
            }

            @Override
            public void onDataCanceled() {
                UserApp.showToast("获取数据操作中止");
            }
        });
        jl.custDataUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?dataType=json&cvId=711151&itemId=" + articleId;
        jl.cacheExpireTm = 0;
        jl.init(this, 1);
        jl.loadData();
    }

    /**
     * The follow version of the last attention check. It starts empty, so the first bound article
     * checks the follow state; later binds check again only after that version changed.
     */
    String attentionCache = "";

    /**
     * A reply without a dataMap is ignored, so the header keeps what it showed before. Views are
     * set in a fixed order because later steps read values set earlier; checkHitStatus and
     * prepareShare both need the wxId set below.
     */
    private void bindArticleData(CtDataLoader loader) {
        if (loader.dataMap == null)
            return;
        articleData = loader.dataMap;//刷新文章信息
        // The follow version is turned into a string so it can be compared with attentionCache; a
        // change triggers one follow-state request.
        String attenKey = "" + UserApp.getInstance().getDataVersion("ATTENTION_" + UserApp.getInstance().getUserId());//刷新是否关注状态
        if(!attentionCache.equals(attenKey)){
            attentionCache = attenKey;
            checkAttention();
        }
        // Binds the loaded map into the header views and registers the command listener for them.
        CtActEnvHelper.createCtTagUIEx(this, headerView, loader.dataMap, urlExecListener);

        deleteButton = (Button) headerView.findViewById(R.id.btn_delete);
        modifyButton = (Button) headerView.findViewById(R.id.btn_modify);
        ImageView cover = (ImageView) headerView.findViewById(R.id.lessonphoto);

        //获取文章封面
        String coverUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?cvId=710516&sizeType=3&addparam_P_IMGDN=1&itemId=" + articleData.get("封面ID") + "&cacheKey=" + System.currentTimeMillis();
        CtWebImageLoader.writeDebugLog = true;
        CtWebImageLoader.removeImageCache(coverUrl);
        CtWebImageLoader.loadImageUrlToView(this, cover, coverUrl);

        //删除与修改
        boolean isAuth = false;
        if(RoleState.getInstance().isCountryAdmin() && !"unknown".equals(jurisdiction)){
            isAuth = true;
        }else if(RoleState.getInstance().isProvinceAdmin() && !"province".equals(jurisdiction)&& !"unknown".equals(jurisdiction)){
            isAuth = true;
        }else if(RoleState.getInstance().isCityAdmin() && !"province".equals(jurisdiction)&& !"unknown".equals(jurisdiction)&& !"city".equals(jurisdiction)){
            isAuth = true;
        }else if(RoleState.getInstance().isAreaAdmin() && !"province".equals(jurisdiction)&& !"unknown".equals(jurisdiction)&& !"city".equals(jurisdiction) && !"area".equals(jurisdiction)){
            isAuth = true;
        }
        String roleType = DataConvertUtil.toNonNullString(UserApp.getInstance().getUserInfo().get("ROLETYPE"));
        if (ReviewModeChecker.isReviewMode()) {
            deleteButton.setVisibility(View.GONE);
            modifyButton.setVisibility(View.GONE);
        }else if(DataConvertUtil.toInt(loader.dataMap.get("创建人")) != UserApp.getInstance().getUserId() && !isAuth && !"150".equals(roleType) ||noShow || "3".equals(loader.dataMap.get("课程类型"))){
            deleteButton.setVisibility(View.GONE);
            modifyButton.setVisibility(View.GONE);
        }else{
            deleteButton.setVisibility(View.VISIBLE);
            modifyButton.setVisibility(View.VISIBLE);
        }

        wxId = DataConvertUtil.toNonNullString(loader.dataMap.get("WXID"));//纬讯ID
        voteCount = DataConvertUtil.toInt(loader.dataMap.get("票数"), 0);//文章票数
        // wxId is never null here because toNonNullString was used, so only emptiness decides
        // whether the collect and vote icons show.
        if(wxId != null && !"".equals(wxId)){
            hitImageView.setVisibility(View.VISIBLE);
            voteImageView.setVisibility(View.VISIBLE);
        }else{
            hitImageView.setVisibility(View.GONE);
            voteImageView.setVisibility(View.GONE);
        }
        ((TextView) headerView.findViewById(R.id.tv_title)).setText(DataConvertUtil.toNonNullString(loader.dataMap.get("课程名")));//标题

        checkHitStatus();
        // The HTML area is hidden on every bind and shown again only for course type "3".
        htmlContentLayout.setVisibility(View.GONE);

        relatedList.clear();
        List<Map<String,Object>> relatedRows = DataConvertUtil.toMapList(loader.dataMap.get("REL_ATT"));
        relatedList.addAll(relatedRows);
        // Type "3" articles show their HTML body in the header. The related rows are cleared
        // again, so the list shows only the header, and the list height is set to wrap its
        // content.
        if(loader.dataMap.get("课程类型") != null && "3".equals(""+loader.dataMap.get("课程类型"))){
            htmlContentLayout.setVisibility(View.VISIBLE);
            this.listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            StringBuffer sb = new StringBuffer();
            // The CSS prefix caps images and videos at the WebView width and keeps their aspect
            // ratio.
            String htmlImgCss = "<style>img{max-width:100%;height:auto}video{max-width:100%;height:auto}</style>";
            sb.append(htmlImgCss).append("" + loader.dataMap.get("课程内容"));
            // Handed over as data with its charset, so a '#' or '%' in the HTML stays text.
            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
            relatedList.clear();
        }
        // The adapter is made on the first bind only; later binds just notify it that relatedList
        // changed.
        if (relatedAdapter == null) {
            relatedAdapter = new RelatedArticleAdapter(this, relatedList);
            listView.setAdapter(relatedAdapter);
        } else {
            relatedAdapter.notifyDataSetChanged();
        }

        prepareShare();
    }

    /**
     * Posts the hit with the user, device, app and item ids. On success it bumps the
     * "ZANCOUNT_<userId>" version, and types 2 and -2 swap the collect icon and its tag. Errors
     * show a dialog titled with hitTypeName, and a cancel shows a toast.
     */
    private void postHitAction(final int hitType, final String hitTypeName, final int itemId){
        CtUrlDataLoader jl = new CtUrlDataLoader();
        jl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                UserApp.getInstance().updateDataVersion("ZANCOUNT_" + UserApp.getInstance().getUserId());
                if (hitType == 2) {
                    showCollected();
                }else if (hitType == -2 ){
                    showUncollected();
                }
            }

            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataError(String error) {
                UserApp.showMessageDialog(DarenArticleDetailActivity.this, hitTypeName, error);
            }

            @Override
            public void onDataCanceled() {
                UserApp.showToast(hitTypeName + "操作中止");
            }
        });
        jl.custDataUrl = UserApp.getServerBaseUrl() + "ctweixun.nx?action=hit";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", DataConvertUtil.toNonNullString(UserApp.getInstance().getUserId()));
        param.put("devInfo", UserApp.getInstance().getAndroidDeviceId() + "::" + UserApp.getInstance().getDeviceModel() + "::" + UserApp.getInstance().getOsVersion());
        param.put("appInfo", UserApp.getAppId() + "::" + UserApp.getAppName() + "::" + UserApp.getAppVersion());
        param.put("itemId", itemId);
        param.put("hitType", hitType);
        param.put("hitTypeName", hitTypeName);
        param.put("tk", Long.toString(System.currentTimeMillis()));

        jl.postParams = param;
        jl.init(this, 1);
        jl.loadData();
    }

    /**
     * Asks whether this user has a type 2 hit on wxId. A "hitCount" of "1" shows the collected
     * icon, and any other value, including none, shows the uncollected one. Errors and cancels are
     * ignored, so the icon keeps its current state.
     */
    private void checkHitStatus() {
        CtUrlDataLoader jl = new CtUrlDataLoader();
        jl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if ("1".equals(loader.dataMap.get("hitCount"))) {
                    showCollected();
                } else {
                    showUncollected();
                }
            }

            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataError(String error) {
            }

            @Override
            public void onDataCanceled() {
            }
        });
        jl.custDataUrl = UserApp.getServerBaseUrl() + "ctweixun.nx?action=getHit&userId=" + UserApp.getInstance().getUserId() + "&itemId=" + wxId + "&hitType=2";
        jl.cacheExpireTm = 0;
        jl.needVerifyCode = true;
        jl.showProgress = false;
        jl.init(this, 1);
        jl.loadData();
    }

    /**
     * The icon and its tag change together, so the next tap on the icon sends the opposite
     * command.
     */
    public void showCollected() {
        hitImageView.setImageResource(R.drawable.wisq_collect);
        hitImageView.setTag("cmd://wx_hit_uncollect/");
    }

    public void showUncollected(){
        hitImageView.setImageResource(R.drawable.wisq_uncollect);
        hitImageView.setTag("cmd://wx_hit_collect/");
    }

    //关注
    private void changeAttention(final int state){
        CtUrlDataLoader jl=new CtUrlDataLoader();
        jl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if (state == 1) {
                    UserApp.showToast("关注成功");
                    showAttended();
                }else if (state == 2) {
                    UserApp.showToast("取消关注");
                    showUnattended();
                }
            }

            @Override
            public void onDataError(String error) {
                UserApp.showMessageDialog(DarenArticleDetailActivity.this, "提示", error);
            }

            @Override
            public void onDataCanceled() {}

            @Override
            public void afterFetchData() {}
        });
        jl.custDataUrl=UserApp.getServerBaseUrl() +
                "ct/utf8cv.nx?dataType=json&cvId=711168&itemId=1&addparam_darenid=" + articleData.get("创建人") + "&addparam_state=" + state ;
        jl.init(this, 1);
        jl.cacheExpireTm=0;
        jl.showProgress= true ;
        jl.loadData();
    }

    /**
     * Reads whether the user follows the article's creator: "RES" equal to "1" shows the followed
     * state, anything else the unfollowed one. Failures leave the button unchanged.
     */
    private void checkAttention() {
        CtUrlDataLoader jl = new CtUrlDataLoader();
        jl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if ("1".equals(loader.dataMap.get("RES"))) {
                    showAttended();
                } else {
                    showUnattended();
                }
            }

            @Override
            public void onDataError(String error) {
            }

            @Override
            public void onDataCanceled() {
            }

            @Override
            public void afterFetchData() {
            }
        });
        jl.custDataUrl = UserApp.getServerBaseUrl()
                + "ct/utf8cv.nx?dataType=json&cvId=711169&itemId=1&addparam_darenid=" + articleData.get("创建人");
        jl.init(this, 1);
        jl.cacheExpireTm = 0;
        jl.showProgress = true;
        jl.loadData();
    }

    /**
     * The tag and the label switch together, so a tap on the button sends the follow command that
     * matches what it shows.
     */
    private void showUnattended(){
        attentionButton.setTag("cmd://wx_hit_attent/");// 关注
        attentionButton.setText("+关注");
    }

    private void showAttended(){
        attentionButton.setTag("cmd://wx_hit_unattent/"); // 取消关注
        attentionButton.setText("已关注");
    }

    @SuppressWarnings("unchecked")
    public void prepareShare(){
        if(articleData != null){
            shareContent = new ShareContent();
            String imgUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?cvId=11337&sizeType=2&addparam_P_IMGDN=1&itemId=" + DataConvertUtil.toNonNullString(articleData.get("封面ID"));
            if(!"".equals(DataConvertUtil.toNonNullString(articleData.get("封面ID")))){
                shareContent.setImage(imgUrl);
            }else{
                shareContent.setImageBitmap(BitmapFactory.decodeResource(getResources(), com.lorrazo.sq_events.R.drawable.logo_square_corner));
            }

            final String clickLink = UserApp.getInstance().getServerRoot() + "/aManImageAndText.nx?videoId=" + DataConvertUtil.toNonNullString(articleData.get("ID"));
            Map<String, Object> cInfo = new HashMap<String, Object>();
            cInfo.put("clicklink", clickLink);
            cInfo.put("imgurl", imgUrl);
            cInfo.put("title", "" + articleData.get("课程名"));
            cInfo.put("content", "" + articleData.get("内容简介"));
            shareContent.setContentInfo(cInfo);
            shareContent.setContentType(1);
            shareContent.setShareFlag(true);
            shareContent.setClickLink(clickLink);
            shareContent.setItemId(wxId);
            shareContent.setTitle("" + articleData.get("课程名"));//分享文章标题
            shareContent.setItemId(DataConvertUtil.toNonNullString(articleData.get("ID")));
            shareContent.setShareMode(ShareConstants.SHARECONTENT_TypeCM);
            // An extra panel entry that puts the click link on the clipboard as plain text and
            // confirms with a toast.
            shareContent.addMenuItem(new ShareMenuItem("复制链接", "复制链接", R.drawable.share_link) {
                @Override
                public void onItemClick(Activity srcActivity, ShareContent shareContent, SharePanel panel) {
                    if(!TextUtils.isEmpty(clickLink)){
                        ClipboardManager clipboard = (ClipboardManager) DarenArticleDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("链接", clickLink);
                        clipboard.setPrimaryClip(clip);
                        UserApp.showToast("复制链接成功");
                    }
                }
            });
        }
    }
}
