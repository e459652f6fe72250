/*
 * Shows video entries from a list of maps as grid cards with cover, title, creator name and
 * portrait, plus an audit label that behaves according to the mode set with setAuditMode. The list
 * is held by reference, so the owner adds or clears rows in it and then calls updateItems to
 * redraw. Tapping a card opens the video details by its "ID"; tapping the audit label, where it
 * has a handler, passes the row to the AuditListener with type "1".
 */
package com.lorrazo.sq_daren;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.sq_common.util.ScreenUtil;

import java.util.List;
import java.util.Map;

public class DarenVideoExamAdapter extends RecyclerView.Adapter<DarenVideoExamAdapter.VideoExamViewHolder> {
    private List<Map<String, Object>> items;
    private LayoutInflater inflater;
    private Context context;
    private int imageWidth;
    /**
     * Compared with the strings "0" and "2" in onBindViewHolder; any other value, including null,
     * leaves the audit label hidden.
     */
    private String auditMode;
    private AuditListener listener;

    /**
     * Receives audit taps; this adapter only ever sends type "1".
     */
    interface AuditListener {
        public void onAuditClick(String type, Map<String, Object> item);
    }

    public void setListener(AuditListener listener) {
        this.listener = listener;
    }

    public void setAuditMode(String type) {
        auditMode = type;
    }

    public DarenVideoExamAdapter(Context act, List<Map<String, Object>> items) {
        this.items = items;
        this.context = act;
        inflater = LayoutInflater.from(act);
        Point screenSize = ScreenUtil.getScreenSize(act);
        // Column width is half the screen width after a 30-dip gutter. If dipToPx gives 90 on a
        // 1080-wide screen, the width is (1080 - 90) / 2 = 495.
        imageWidth = (screenSize.x - DataConvertUtil.dipToPx(act, 30.0F)) / 2;
    }


    @Override
    public VideoExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.frg_daren_video_exam_item, null);
        return new VideoExamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VideoExamViewHolder holder, int position) {
        Log.i("net_test", "onBindViewHolder: " + items.get(position).get("视频名称"));
        final Map<String, Object> item = this.items.get(position);
        holder.titleView.setText(DataConvertUtil.toNonNullString(item.get("视频名称")));
        holder.userNameView.setText(DataConvertUtil.toNonNullString(item.get("创建者")));
        String picUrl = DataConvertUtil.toNonNullString(item.get("视频封面链接"));
        // Covers are 1.5 times the column width tall: a 495-pixel column gives (int)(495 * 1.5) =
        // 742.
        holder.picView.getLayoutParams().height = (int) (imageWidth * 1.5);
        CtWebImageLoader.loadImageUrlToView(context, holder.picView, picUrl);
        // The portrait is fetched by the creator's "创建人编号" from the server base URL, with sizeType
        // and loadingImgRes fixed.
        String portraitUrl = UserApp.getServerBaseUrl() + "ctuser.nx?action=getUserPortrait&userId=" + DataConvertUtil.toNonNullString(item.get("创建人编号")) + "&sizeType=1&loadingImgRes=wx_portrait_default";
        CtWebImageLoader.loadImageUrlToView(context, holder.userLogoView, portraitUrl);


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String act = "act://videoDetails/?itemId=" + DataConvertUtil.toNonNullString(item.get("ID"));
                UserApp.openUrl(context, act);
            }
        });

        // Holders are recycled, so the label is hidden first; without this a card could keep the
        // visible label of a row bound to it earlier.
        holder.auditView.setVisibility(View.GONE);//根据模式展示
        // In mode "0" the label appears only when the current user's ROLENAMES contains the
        // reviewer role string, and its tap passes this row to the listener; with no listener set
        // the tap does nothing.
        if ("0".equals(auditMode)) {//待审
            Map<String, Object> userInfo = UserApp.getInstance().getUserInfo();
            String roleNames = DataConvertUtil.toNonNullString(userInfo.get("ROLENAMES"));
            if (roleNames.contains("达人视频审核员")) {
                holder.auditView.setVisibility(View.VISIBLE);
                holder.auditView.setText("审核");
                holder.auditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onAuditClick("1", item);
                        }
                    }
                });
            }
        } else if ("2".equals(auditMode)) {//已审
            // In mode "2" the label only shows the row's "审核结果" text and gets no new tap handler.
            holder.auditView.setVisibility(View.VISIBLE);
            holder.auditView.setText(DataConvertUtil.toNonNullString(item.get("审核结果")));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the views looked up once from the item layout, so binding does not search the view
     * tree on every scroll.
     */
    public class VideoExamViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView userNameView;
        TextView zanCountView;
        ImageView picView;
        ImageView userLogoView;
        View rootView;
        TextView auditView;

        public VideoExamViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            userNameView = (TextView) itemView.findViewById(R.id.tv_username);
            zanCountView = (TextView) itemView.findViewById(R.id.tv_zancount);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            rootView = itemView.findViewById(R.id.rootView);
            userLogoView = (ImageView) itemView.findViewById(R.id.iv_userlogo);
            auditView = (TextView) itemView.findViewById(R.id.tv_shenghe);
        }
    }

    /**
     * Redraws every row from the list given to the constructor, so callers change that same list
     * in place before calling.
     */
    public void updateItems(List<Map<String, Object>> list) {
        notifyDataSetChanged();
    }
}
