/*
 * Shows a server list in a ListView one PagedDataLoader page at a time. loadData(showProgress)
 * builds a new loader whose URL joins the CVID, the Intent's string extras and the setExtraParams
 * text, then loads page 1 with the cache skipped. Scrolling to the last row asks that same loader
 * for its next page. After each answer, showRows copies every row loaded so far into the
 * CtPgListAdapter. The loading flag, set before each request and cleared on load, error or cancel,
 * keeps the scroll listener from asking twice.
 */
package com.lorrazo.sq_common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.fragment.BaseFragment;
import com.lorrazo.fragment.loader.PagedDataLoader;

import java.net.URLEncoder;

import cn.selritro.wygl.R;

/**
 * A paged list of a server view: the CVID extra of its activity's Intent names the list
 * (ct/cvt.nx?cvtId=CVID); the activity's other extras go along as addparam_ values, then
 * setExtraParams' query. The answer may name the rows' layout (itemLayout, res://layout/...).
 * Scrolling to the last row loads the next page.
 */
public class CommCtPgListFragment extends BaseFragment {
	public BaseAdapter listAdapter;
	public ListView listView;
	public CtActEnvHelper.OnCtViewUrlExecEvent urlExecEvent;
	/**
	 * Empty, never null, so the URL builder can test its length.
	 */
	private String extraParams = "";
	private PagedDataLoader loader;
	/**
	 * True from a request until its load, error or cancel event; the scroll listener waits while
	 * it is set.
	 */
	private boolean loading = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sq_common_pglist, container, false);
		listView = (ListView) v.findViewById(R.id.sq_common_pglist);
		listAdapter = new CtPgListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is at least partly visible, e.g. first 5 + visible 5 >=
				// total 10. An empty list (total 0) never pages, so page 1 comes only from
				// loadData.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& loader != null && !loading && loader.hasMoreData())
					loadData(false, false);
			}
		});
		return v;
	}

	public void setExtraParams(String extraParams) {
		this.extraParams = extraParams == null ? "" : extraParams;
	}

	/** Loads the list again from its first page. */
	public void loadData(boolean showProgress) {
		loadData(showProgress, true);
	}

	/**
	 * A first-page call replaces the loader, so a reloaded list never mixes with the old loader's
	 * pages; a next-page call reuses it.
	 */
	private void loadData(boolean showProgress, boolean firstPage) {
		if (loader == null || firstPage) {
			loader = new PagedDataLoader();
			// The extraParams text goes after the addparam_ values and is appended as given,
			// without encoding.
			loader.url = "/ct/cvt.nx?isWM=1&cvtId=" + getActivity().getIntent().getStringExtra("CVID") + activityParams()
					+ (extraParams.length() > 0 ? "&" + extraParams : "");
			loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
				@Override
				public void onDataLoaded(CtDataLoader ldr) {
					loading = false;
					showRows();
				}

				@Override
				public void onDataError(String errMsg) {
					loading = false;
					UserApp.showMessageDialog(getActivity(), "错误", errMsg);
				}

				@Override
				public void onDataCanceled() {
					loading = false;
				}

				@Override
				public void afterFetchData() {
				}
			});
			// No answer is cached, so each reload asks the server.
			loader.cacheExpireTm = 0L;
			loader.init(getActivity(), 1);
		}
		loader.showProgress = showProgress;
		loading = true;
		if (firstPage)
			loader.loadFirstPage(true);
		else
			loader.loadNextPage();
	}

	private void showRows() {
		CtPgListAdapter adapter = (CtPgListAdapter) listAdapter;
		// When the lookup gives 0, the adapter keeps its current row layout.
		int layout = AppUrlManager.getAndroidResourceIdOfURL(DataConvertUtil.toNonNullString(loader.dataMap.get("itemLayout")));
		if (layout != 0)
			adapter.itemLayout = layout;
		adapter.urlExecEvent = urlExecEvent;
		// The rows are replaced by allItems, so after page 3 the adapter holds pages 1 to 3.
		adapter.items.clear();
		adapter.items.addAll(loader.allItems);
		adapter.notifyDataSetChanged();
	}

	private String activityParams() {
		StringBuilder sb = new StringBuilder();
		Intent it = getActivity().getIntent();
		if (it.getExtras() == null)
			return "";
		for (String key : it.getExtras().keySet()) {
			Object v = it.getExtras().get(key);
			// CVID is already in the URL, and only String extras are sent; extras of other types
			// are skipped.
			if ("CVID".equals(key) || !(v instanceof String))
				continue;
			try {
				sb.append("&addparam_").append(key).append('=').append(URLEncoder.encode((String) v, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}
}
