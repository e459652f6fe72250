package cn.selritro.aisq.main;

/**
 * act://sq_productinfo/?itemId= : one product's (or offer's) details.
 */
public class ProductInfoActivity extends ItemDetailActivity {

	@Override
	protected String itemUrl(String itemId) {
		return "ct/utf8cv.nx?dataType=json&cvId=710602&itemId=" + itemId;
	}

	@Override
	protected String screenTitle() {
		return "商品详情";
	}
}
