/*
 * Points the shared detail screen at the sqProductInfo item URL and gives it the 商品详情 title.
 */
package cn.selritro.aisq.main;

/**
 * act://sq_productinfo/?itemId= : one product's (or offer's) details.
 */
public class ProductInfoActivity extends ItemDetailActivity {

	@Override
	protected String itemUrl(String itemId) {
		return "sq/sqProductInfo.nx?itemId=" + itemId;
	}

	@Override
	protected String screenTitle() {
		return "商品详情";
	}
}
