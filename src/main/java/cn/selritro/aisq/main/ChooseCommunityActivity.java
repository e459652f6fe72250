/*
 * Loads the community list from the server and lets the user pick one. The list gets no adapter
 * until the load succeeds, so rows can only be clicked once communities and the shown names have
 * been filled in the same order.
 */
package cn.selritro.aisq.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.sq_common.core.CommunityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.selritro.wygl.R;

/**
 * act://choose_community/ : the server's community list; the pick becomes the current community
 * (CommunityInfo.setSelectedOrg).
 */
public class ChooseCommunityActivity extends Activity {
	/**
	 * Replaced as a whole when the data arrives and empty until then.
	 */
	List<Map<String, Object>> communities = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ba_choose_community);
		final ListView list = (ListView) findViewById(R.id.ba_community_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes communities directly. This works because names was built from
				// communities in the same order.
				CommunityInfo.setSelectedOrg(ChooseCommunityActivity.this, communities.get(position));
				// RESULT_OK tells the caller that a community was stored.
				setResult(RESULT_OK);
				finish();
			}
		});
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.custDataUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?dataType=json&cvId=710600";
		loader.setCtDataEvt(new CtDataLoader.AlertErrorEvent(this, "错误") {
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				communities = DataConvertUtil.toRowList(loader.dataMap, null, "itemList", "colNameList");
				List<String> names = new ArrayList<String>();
				for (Map<String, Object> c : communities)
					names.add(DataConvertUtil.toNonNullString(c.get("名称")));
				list.setAdapter(new ArrayAdapter<String>(ChooseCommunityActivity.this, android.R.layout.simple_list_item_1, names));
			}
		});
		// The URL and the event are set on the loader before loadData starts the request.
		loader.init(this, 1);
		loader.loadData();
	}
}
