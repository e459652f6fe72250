package com.lorrazo.sq_events;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.Map;

/**
 * 活动详情 - 社区活动的详情页。打开时带着列表放入的 itemId、title、typeId、type、jurisdiction，
 * 按 itemId 从服务器取出该活动并显示。
 */
public class SqEventInfoActivity extends Activity {

    /** 详情中显示的字段，按此顺序 */
    static final String[] INFO_KEYS = {"活动时间", "活动地点", "活动金额", "看过次数", "内容"};

    /** 详情的地址与字段；优惠券活动页换成自己的 */
    protected String infoPath = "sq/sqActivityInfo.nx";
    protected String[] infoKeys = INFO_KEYS;

    TextView titleText;
    TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sq_events_info);
        titleText = (TextView) findViewById(R.id.sq_event_info_title);
        infoText = (TextView) findViewById(R.id.sq_event_info_text);
        titleText.setText(getIntent().getStringExtra("title"));
        loadInfo(infoPath, infoKeys);
    }

    /** 按 itemId 取出这一条并显示其标题与 keys 中的字段 */
    protected void loadInfo(String path, final String[] keys) {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.custDataUrl = UserApp.getServerBaseUrl() + path + "?itemId=" + getIntent().getStringExtra("itemId")
                + "&typeId=" + getIntent().getStringExtra("typeId") + "&type=" + getIntent().getStringExtra("type");
        loader.showProgress = false;
        loader.cacheExpireTm = 0;
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                String title = DataConvertUtil.toNonNullString(loader.dataMap.get("标题"));
                if (!title.equals("")) {
                    titleText.setText(title);
                }
                infoText.setText(describe(loader.dataMap, keys, getIntent().getStringExtra("jurisdiction")));
            }

            @Override
            public void onDataError(String error) {
                UserApp.showMessageDialog(SqEventInfoActivity.this, "错误", error);
            }

            @Override
            public void onDataCanceled() {
            }

            @Override
            public void afterFetchData() {
            }
        });
        loader.init(this, 1);
        loader.loadData();
    }

    /** 每个有值的字段一行“名称：值”，再加上发布范围 */
    static String describe(Map<String, Object> item, String[] keys, String jurisdiction) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = DataConvertUtil.toNonNullString(item.get(key));
            if (!value.equals("")) {
                sb.append(key).append("：").append(value).append('\n');
            }
        }
        String scope = jurisdictionName(jurisdiction);
        if (scope != null) {
            sb.append("发布范围：").append(scope).append('\n');
        }
        return sb.toString().trim();
    }

    static String jurisdictionName(String jurisdiction) {
        if ("province".equals(jurisdiction)) return "省";
        if ("city".equals(jurisdiction)) return "市";
        if ("area".equals(jurisdiction)) return "区";
        if ("org".equals(jurisdiction)) return "本社区";
        return null;
    }
}
