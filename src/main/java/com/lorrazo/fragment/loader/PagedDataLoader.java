package com.lorrazo.fragment.loader;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads a server list page by page. url is the list's address on the server (with its query);
 * each request adds pageNo (from 1) and pageSize (rowsPerPage). On an answer, curPage becomes the
 * loaded page and parseData fills pageItems (this page's rows) and allItems (every row so far)
 * and clears hasMore when the page is short; then the data event runs. A failed load changes none
 * of them.
 */
public class PagedDataLoader extends CtUrlDataLoader {
	public String url;
	/** where the rows are in the answer; null: at its top */
	public String dataPath = null;
	public int curPage = 0;
	public int rowsPerPage = 10;
	public boolean hasMore = true;
	public List<Map<String, Object>> pageItems = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> allItems = new ArrayList<Map<String, Object>>();

	private int loadingPage;
	private boolean skipCache;

	/** Loads page 1 again; reload: ask the server even when the page is cached. */
	public void loadFirstPage(boolean reload) {
		skipCache = reload;
		loadPage(1);
	}

	/** Loads the page after curPage; nothing happens once the server has no more. */
	public void loadNextPage() {
		skipCache = false;
		if (hasMore)
			loadPage(curPage + 1);
	}

	public List<Map<String, Object>> getPageItems() {
		return pageItems;
	}

	public boolean hasMoreData() {
		return hasMore;
	}

	private void loadPage(int page) {
		loadingPage = page;
		custDataUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + "pageNo=" + page + "&pageSize=" + rowsPerPage;
		loadData();
	}

	@Override
	protected void fetchData() throws Exception {
		int page = curPage;
		boolean more = hasMore;
		long expire = cacheExpireTm;
		curPage = loadingPage;
		hasMore = true;
		if (skipCache)
			cacheExpireTm = 0;
		try {
			super.fetchData();
		} catch (Exception e) {
			curPage = page;
			hasMore = more;
			throw e;
		} finally {
			cacheExpireTm = expire;
		}
	}

	/** Reads the rows of the answer (colNameList/itemList at dataPath). */
	@Override
	protected void parseData() {
		List<Map<String, Object>> ls = DataConvertUtil.toRowList(dataMap, dataPath, "itemList", "colNameList");
		pageItems.clear();
		pageItems.addAll(ls);
		if (curPage == 1)
			allItems.clear();
		allItems.addAll(ls);
		if (ls.size() < rowsPerPage)
			hasMore = false;
	}
}
