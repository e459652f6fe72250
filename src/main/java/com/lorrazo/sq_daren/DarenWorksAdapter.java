/*
 * Shows a creator's works from a list of maps as grid cards with cover, title, community name,
 * vote count, creator and work number. The TYPE field decides both the corner icon and where a tap
 * goes: 2 opens the article detail screen by "ID", any other value the video details. The list is
 * held by reference, and updateItems only redraws from it.
 */
package com.lorrazo.sq_daren;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.article.DarenArticleDetailActivity;
import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.sq_common.util.ScreenUtil;

import java.util.List;
import java.util.Map;

public class DarenWorksAdapter extends RecyclerView.Adapter<DarenWorksAdapter.WorksViewHolder> {
    private List<Map<String, Object>> items;
    private LayoutInflater inflater;
    private Context context;
    private int imageWidth;
    public DarenWorksAdapter(Context act,List<Map<String, Object>> items) {
        this.items = items;
        this.context = act;
        inflater = LayoutInflater.from(act);
        Point screenSize = ScreenUtil.getScreenSize(act);
        // Column width is half the screen width left after a 30-dip gutter. If dipToPx gives 90 on
        // a 1080-wide screen, the width is (1080 - 90) / 2 = 495.
        imageWidth = (screenSize.x -DataConvertUtil.dipToPx(act,30.0F))/2;
    }


    @Override
    public WorksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the root layout params from
        // RecyclerView without attaching it, which RecyclerView does itself.
        View itemView = inflater.inflate(R.layout.frg_daren_homepage_item,parent,false);

        return new WorksViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow row order rather than row content.
        return position;
    }

    @Override
    public void onBindViewHolder(WorksViewHolder holder, int position) {
        final Map<String, Object> item = this.items.get(position);
        holder.titleView.setText(DataConvertUtil.toNonNullString(item.get("名称")));
        holder.sqView.setText(DataConvertUtil.toNonNullString(item.get("社区名称")));
        // The count is joined to an empty string because setText with an int would look up a
        // string resource; toInt is given 0 as its fallback for "票数".
        holder.zanCountView.setText(""+DataConvertUtil.toInt(item.get("票数"),0));
        holder.userNameView.setText(DataConvertUtil.toNonNullString(item.get("创建者")));
        final String picUrl = DataConvertUtil.toNonNullString(item.get("封面链接"));
        // 1 is passed as the fallback, and any value other than 2 takes the video branches below.
        final int type = DataConvertUtil.toInt(item.get("TYPE"),1);
        // Cover height is 1.5 times the column width, e.g. (int)(495 * 1.5) = 742 pixels.
        holder.picView.getLayoutParams().height = (int) (imageWidth * 1.5);
        // An empty cover URL skips the image loader call and clears the cell's image.
        if (!TextUtils.isEmpty(picUrl))
            CtWebImageLoader.loadImageUrlToView(context,holder.picView,picUrl);
        else
            holder.picView.setImageDrawable(null);

        final String portraitUrl = UserApp.getServerBaseUrl() + "ctuser.nx?action=getUserPortrait&userId=" + DataConvertUtil.toNonNullString(item.get("创建人编号")) + "&sizeType=1&loadingImgRes=wx_portrait_default";
        CtWebImageLoader.loadImageUrlToView(context, holder.userLogoView, portraitUrl);
        // One of the two icons is set on every bind, so a recycled holder never keeps the other
        // type's icon.
        if (type==2){
            holder.playView.setImageResource(R.drawable.icon_daren_pic);
        }else{
            holder.playView.setImageResource(R.drawable.icon_play);
        }
        // Shows the work number after a "No." prefix, e.g. No.12 for a "作品编号" of 12.
        holder.numberView.setText("No."+DataConvertUtil.toNonNullString(item.get("作品编号")));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type==2){
                    // Article screens are addressed by class name and take the raw ID value, while
                    // videos use the videoDetails route with itemId.
                    String act = "act://" + DarenArticleDetailActivity.class.getName()+"/?Id="+item.get("ID");
                    UserApp.openUrl(context, act);
                }else{

                    String act = "act://videoDetails/?itemId="+DataConvertUtil.toNonNullString(item.get("ID"));
                    UserApp.openUrl(context, act);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }

    /**
     * Caches the card's views once per holder; a recycled holder is filled again in
     * onBindViewHolder.
     */
    public class WorksViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView numberView;
        TextView sqView;
        TextView userNameView;
        TextView zanCountView;
        ImageView picView;
        ImageView playView;
        ImageView userLogoView;
        View rootView;

        public WorksViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            numberView = (TextView) itemView.findViewById(R.id.tv_numberno);
            sqView = (TextView) itemView.findViewById(R.id.tv_sq);
            userNameView = (TextView) itemView.findViewById(R.id.tv_username);
            zanCountView = (TextView) itemView.findViewById(R.id.tv_zancount);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            playView = (ImageView) itemView.findViewById(R.id.iv_play);
            rootView = itemView.findViewById(R.id.rootView);
            userLogoView = (ImageView) itemView.findViewById(R.id.iv_userlogo);
        }
    }

    public void updateItems(List<Map<String,Object>> list){
        notifyDataSetChanged();
    }
}
