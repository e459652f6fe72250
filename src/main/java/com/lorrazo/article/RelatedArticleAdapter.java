package com.lorrazo.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_daren.R;

import java.util.List;
import java.util.Map;

/**
 * The related articles under an article (its REL_ATT rows): each row shows the title (课程名) and a
 * tap opens that article's detail. The adapter keeps the caller's list, which the caller changes in
 * place.
 */
public class RelatedArticleAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> items;

    public RelatedArticleAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the row's ID value.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list adds the row view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.act_article_related_item, parent, false);
        }
        final Map<String, Object> item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(DataConvertUtil.toNonNullString(item.get("课程名")));
        // A new listener is set on every bind, so a recycled view opens the row it shows now, not
        // the row it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ID of 12, read as a Long, gives ".../?Id=12". A missing ID gives "Id=" with
                // an empty value.
                UserApp.openUrl(context, "act://" + DarenArticleDetailActivity.class.getName() + "/?Id=" + DataConvertUtil.toNonNullString(item.get("ID")));
            }
        });
        return convertView;
    }
}
