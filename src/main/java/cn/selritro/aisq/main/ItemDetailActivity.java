package cn.selritro.aisq.main;

import android.app.Activity;
import android.os.Bundle;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import cn.selritro.wygl.R;

/**
 * A plain detail screen: loads the item of the extra itemId from the server and fills the tagged views
 * (标题, 内容, PICURL) with it.
 */
public abstract class ItemDetailActivity extends Activity {

	/** the data URL of the item, under the server */
	protected abstract String itemUrl(String itemId);

	protected abstract String screenTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ba_item_detail);
		CtActEnvHelper.createCtTagUI(this, null, null);
		CtActEnvHelper.setViewValue(this, "middle_title", screenTitle());
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.custDataUrl = UserApp.getServerBaseUrl() + itemUrl(getIntent().getStringExtra("itemId"));
		loader.setCtDataEvt(new CtDataLoader.AlertErrorEvent(this, "错误") {
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				CtActEnvHelper.createCtTagUI(ItemDetailActivity.this, loader.dataMap, null);
			}
		});
		loader.init(this, 1);
		loader.loadData();
	}
}
