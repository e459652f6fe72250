/*
 * Points the shared detail screen at a utf8cv.nx JSON item URL and gives it the 视频详情 title.
 */
package cn.selritro.aisq.main;

/**
 * act://videoDetails/?itemId= : one video's details.
 */
public class VideoDetailsActivity extends ItemDetailActivity {

	@Override
	protected String itemUrl(String itemId) {
		return "ct/utf8cv.nx?dataType=json&cvId=710601&itemId=" + itemId;
	}

	@Override
	protected String screenTitle() {
		return "视频详情";
	}
}
