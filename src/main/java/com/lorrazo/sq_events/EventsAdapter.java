/*
 * Binds a list of maps, one message row each and keyed by Chinese field names, to RecyclerView
 * rows. getItemViewType picks one of five layouts from the message category, the coupon value and
 * the number of pictures, and onCreateViewHolder inflates that layout. onBindViewHolder then fills
 * whichever views that layout has; the holder keeps null for views a layout lacks. Image sizes
 * come from screen widths measured once in the constructor. A click opens a product page, a URL
 * from the row, or an event or coupon detail screen with a jurisdiction extra, unless review mode
 * first runs a login check. The list is stored by reference, so its owner changes it and then
 * calls updateItems.
 */
package com.lorrazo.sq_events;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_common.util.ReviewModeChecker;
import com.lorrazo.sq_common.views.RectangleImageView;
import com.lorrazo.sq_coupon.CouponEventsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Description - 活动列表Adapter
 */
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

    /**
     * Layout ids for view types 1 to 5, in that order. onCreateViewHolder reads them when it
     * inflates, so assigning another id here before rows are created changes the layout used.
     */
    public int layoutSingle;
    public int layoutMultiPic;
    public int layoutCoupon;
    public int layoutProduct;
    public int layoutNotice;
    /**
     * Rows are read from this reference, the same list object the caller passed in.
     */
    private List<Map<String,Object>> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Screen width minus DataConvertUtil.dipToPx(c, 30). On a 1080 px screen where that call gives
     * 90, this is 990. It sizes coupon banners and is split into thirds for multi-picture rows.
     */
    int contentWidth;

    /**
     * Screen width divided by 3.5 and truncated: 1080 / 3.5 = 308.57, kept as 308. Single images
     * outside the coupon category use this width, with 0.9 of it as height (277).
     */
    int cardWidth;//单图卡片宽度

    public EventsAdapter(Context c, List<Map<String,Object>> items) {
        this.layoutSingle = R.layout.act_sq_eventslist_frg_item_0;
        this.layoutMultiPic = R.layout.act_sq_eventslist_frg_item_2;
        this.layoutCoupon = R.layout.act_sq_eventslist_frg_item_3;
        this.layoutProduct = R.layout.act_sq_eventslist_frg_item_4;
        this.layoutNotice = R.layout.act_sq_eventslist_frg_item_5;
        this.items = items;
        this.context = c;
        inflater = LayoutInflater.from(c);

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        contentWidth = wm.getDefaultDisplay().getWidth() - DataConvertUtil.dipToPx(c, 30.0F);

        cardWidth = (int)(wm.getDefaultDisplay().getWidth() / 3.5);
    }

    /**
     * The checks run in order, so the category wins: "14" gives 3, "30" gives 4 and "99" gives 5.
     * Otherwise a positive 优惠券面值 forces the single layout 1 even when pictures exist. Only then is
     * PICURL split on ";". "a.jpg;b.jpg" gives 2, while null, empty or a single URL gives 1.
     * "a.jpg;" also gives 1, because split drops trailing empty strings.
     */
    @Override
    public int getItemViewType(int position) {
        Map<String, Object> item = items.get(position);

        // A null row maps to the single layout.
        if (item == null) {
            return 1;
        }
        // 消息类别为14(优惠券)
        if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("14")) {
            return 3;
        }else if(DataConvertUtil.toNonNullString(item.get("消息类别")).equals("30")){
            return 4;
        }else if(DataConvertUtil.toNonNullString(item.get("消息类别")).equals("99")){
            return 5;
        }else if(DataConvertUtil.toDouble(item.get("优惠券面值"), 0.0) > 0.0){
            return 1;
        }  else{
            String picUrl = DataConvertUtil.toStrOrNull(item.get("PICURL"));

            if(picUrl == null || "".equals(picUrl)){
                return 1;
            }

            // 判断是单图还是多图
            String[] pics = picUrl.split("\\;");

            return pics.length > 1 ? 2 : 1;
        }
    }

    /**
     * Each type gets its own layout, and unknown types fall back to layoutSingle. Inflating with
     * attachToRoot false takes layout params from the parent without adding the view to it;
     * RecyclerView adds the row itself.
     */
    @Override
    public EventsAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType){
            case 1:
                view = inflater.inflate(layoutSingle, parent, false);
                break;
            case 2:
                view = inflater.inflate(layoutMultiPic, parent, false);
                break;
            case 3:
                view = inflater.inflate(layoutCoupon, parent, false);
                break;
            case 4:
                view = inflater.inflate(layoutProduct, parent, false);
                break;
            case 5:
                view = inflater.inflate(layoutNotice, parent, false);
                break;
            default:
                view = inflater.inflate(layoutSingle, parent, false);
                break;
        }

        return new EventsAdapter.EventViewHolder(view);
    }

    /**
     * Holders are recycled across rows and view types. Each branch therefore sets text, size and
     * visibility explicitly, because an untouched view keeps the state of an earlier row. Views
     * absent from the current layout are null, hence the check before every use.
     */
    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        final Map<String, Object> item = items.get(position);

        if(holder.titleText != null){
            holder.titleText.setText(DataConvertUtil.toStrOrNull(item.get("标题")));
        }

        if(holder.browseCount != null){
            holder.browseCount.setText(DataConvertUtil.toStrOrNull(item.get("看过次数")));
        }

        // Thumbnail width for multi-picture rows is a third of contentWidth minus 15, and the
        // height is 0.9 of that. For example, 990 / 3 - 15 = 315, with a height of 283.
        int width = contentWidth / 3 - 15;

        String picUrl = DataConvertUtil.toStrOrNull(item.get("PICURL"));
        // With no picture, the single image is sized by category and shows the default event logo.
        // Category "14" gets the full content width and 0.4 of it as height (990 x 396 in the
        // example above). Others get the card size.
        if(picUrl == null || "".equals(picUrl)){
            if (holder.plazaImage != null) {
                // 根据不同类型改变高度
                if(DataConvertUtil.toNonNullString(item.get("消息类别")).equals("14")){
                    holder.plazaImage.getLayoutParams().width = contentWidth;
                    holder.plazaImage.getLayoutParams().height = (int) (contentWidth * 0.4);
                }else if(DataConvertUtil.toNonNullString(item.get("消息类别")).equals("30")){
                    holder.plazaImage.getLayoutParams().width = cardWidth;
                    holder.plazaImage.getLayoutParams().height = (int) (cardWidth * 0.9);
                }else {
                    holder.plazaImage.getLayoutParams().width = cardWidth;
                    holder.plazaImage.getLayoutParams().height = (int) (cardWidth * 0.9);
                }

                holder.plazaImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_default_eventlogo));
            }


        } else {
            // 判断是单图还是多图
            String[] pics = picUrl.split(";");
            if (pics.length > 1) {
                if (holder.imageGroup != null) {
                    // The group may still hold images from a row bound earlier, so it is emptied
                    // before up to three new images are added.
                    holder.imageGroup.removeAllViews();

                    for (int i = 0; i < pics.length && i < 3; i++) {
                        RectangleImageView itemImg = new RectangleImageView(context);
                        itemImg.setCorner(5);
                        itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (width * 0.9));
                        // The first two images get a 20 px right margin and the third gets none,
                        // so three thumbnails and two gaps fill the row.
                        if (i != 2) {
                            lp.setMargins(0, 0, 20, 0);
                        }
                        itemImg.setLayoutParams(lp);
                        CtWebImageLoader.loadImageUrlToView(context, itemImg, pics[i] + "&sizeType=2&loadingImgRes=icon_loadlogo_s");
                        holder.imageGroup.addView(itemImg);
                    }
                }
            }else {
                // With one picture, size and loading-image parameters are appended to the URL.
                // Category "14" switches to sizeType=3 with the large loading image and the banner
                // size; other categories keep sizeType=2 at card size.
                String imgUrl = DataConvertUtil.toStrOrNull(item.get("PICURL")) + "&sizeType=2&loadingImgRes=icon_loadlogo_s";
                if (holder.plazaImage != null) {

                    // 根据不同类型改变高度
                    if(DataConvertUtil.toNonNullString(item.get("消息类别")).equals("14")){
                        imgUrl = DataConvertUtil.toStrOrNull(item.get("PICURL")) + "&sizeType=3&loadingImgRes=icon_loadlogo_l";
                        holder.plazaImage.getLayoutParams().width = contentWidth;
                        holder.plazaImage.getLayoutParams().height = (int) (contentWidth * 0.4);
                    }else if(DataConvertUtil.toNonNullString(item.get("消息类别")).equals("30")){
                        holder.plazaImage.getLayoutParams().width = cardWidth;
                        holder.plazaImage.getLayoutParams().height = (int) (cardWidth * 0.9);
                    }else {
                        holder.plazaImage.getLayoutParams().width = cardWidth;
                        holder.plazaImage.getLayoutParams().height = (int) (cardWidth * 0.9);
                    }

                    CtWebImageLoader.loadImageUrlToView(context, holder.plazaImage, imgUrl);
                }
            }
        }

        if (holder.timeText != null){
            // Standard mode shows the event time and signup tag and hides the money and type tags.
            // Review mode shows the post time.
            if (ReviewModeChecker.isStandardMode()){
                // 显示活动时间
                if(holder.moneyText != null){
                    holder.moneyText.setVisibility(View.GONE);
                }
                if(holder.typeText != null){
                    holder.typeText.setVisibility(View.INVISIBLE);
                }
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(DataConvertUtil.toNonNullString(item.get("活动时间")));
                // 判断结束时间是否在当前时间之后，如不在不显示报名标签
                if(holder.signupText != null){
                    String endTimeStr = DataConvertUtil.toNonNullString(item.get("活动结束时间"));
                    Date endTime = null;
                    // A value with a time part is read with it. A date alone makes this pattern
                    // throw, and the date-only pattern then reads it as midnight of that day.
                    SimpleDateFormat sdf_ddhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        endTime = sdf_ddhms.parse(endTimeStr);
                    } catch (ParseException e) {
                        try {
                            SimpleDateFormat sdf_d = new SimpleDateFormat("yyyy-MM-dd");
                            endTime = sdf_d.parse(endTimeStr);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The signup tag shows only when an end time was parsed and lies after the
                    // current time. An empty or unparseable value leaves endTime null and hides
                    // the tag.
                    if(endTime != null && endTime.getTime() > System.currentTimeMillis()){
                        holder.signupText.setVisibility(View.VISIBLE);
                    } else {
                        holder.signupText.setVisibility(View.INVISIBLE);
                    }
                }
            }else{
                holder.timeText.setText(DataConvertUtil.toNonNullString(item.get("发表时间")));
            }
        }
        if (holder.videoTime != null){
            String time = DataConvertUtil.toNonNullString(item.get("视频时长"));
            // An empty value clears the duration text.
            if (!time.equals("")){
                holder.videoTime.setText(time);
            } else {
                holder.videoTime.setText("");
            }
        }
        // Only the text is set here. Visibility is set earlier by the mode branch and later by the
        // type-tag branch, and the later branch wins.
        if(holder.moneyText != null){
            String moneyText = DataConvertUtil.toNonNullString(item.get("活动金额"));
            // Empty and "免费" clear the text; any other amount gets a "￥" prefix.
            if(!moneyText.equals("") && !"免费".equals(moneyText)){
                holder.moneyText.setText(new StringBuffer("￥").append(moneyText));
            } else {
                holder.moneyText.setText("");
            }
        }
        // For product rows ("30"), a non-empty 商品标签 takes precedence. Next, 送货上门 equal to "1"
        // shows 物流配送 on green. Anything else shows 社区自提 on red.
        if(holder.typeText != null){
            // 消息类型是商品
            if(DataConvertUtil.toNonNullString(item.get("消息类别")).equals("30")){
                if(item.containsKey("商品标签") && !"".equals(DataConvertUtil.toNonNullString(item.get("商品标签")))){
                    holder.typeText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_green));
                    holder.typeText.setText(DataConvertUtil.toNonNullString(item.get("商品标签")));
                }else if(DataConvertUtil.toNonNullString(item.get("送货上门")).equals("1")){
                    // 标签显示物流配送
                    holder.typeText.setText("物流配送");
                    holder.typeText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_green));
                }else {
                    // 标签显示社区自提
                    holder.typeText.setText("社区自提");
                    holder.typeText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_red));
                }
            }else {
                // Any positive coupon, voucher or group-buy value marks the row as an offer. The
                // amount shows, the browse icon and count hide, and the tag reads 领券. Missing
                // values count as 0.0. Because this runs after the mode branch, it overrides the
                // GONE that standard mode gave moneyText.
                if (DataConvertUtil.toDouble(item.get("优惠券面值"), 0.0) > 0.0 || DataConvertUtil.toDouble(item.get("代金券面值"), 0.0) > 0.0 || DataConvertUtil.toDouble(item.get("团购券面值"), 0.0) > 0.0) {
                    if (holder.moneyText != null) {
                        holder.moneyText.setVisibility(View.VISIBLE);
                    }
                    if (holder.browseIcon != null) {
                        holder.browseIcon.setVisibility(View.GONE);
                    }
                    if (holder.browseCount != null) {
                        holder.browseCount.setVisibility(View.GONE);
                    }
                    holder.typeText.setText("领券");
                    holder.typeText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_yellow));
                }else {
                    if(holder.moneyText != null){
                        holder.moneyText.setVisibility(View.GONE);
                    }

                    if(holder.browseIcon != null){
                        holder.browseIcon.setVisibility(View.VISIBLE);
                    }
                    if (holder.browseCount != null) {
                        holder.browseCount.setVisibility(View.VISIBLE);
                    }

                    // 判断是否显示报名
                    if(DataConvertUtil.toNonNullString(item.get("不显示报名按钮")).equals("0")){
                        holder.typeText.setText("报名");
                        holder.typeText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_red));
                    }else{
                        holder.typeText.setText("");
                        holder.typeText.setBackgroundDrawable(null);
                    }
                }
            }
        }

        // set点击事件
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In review mode, a user who is not logged in only gets the checkLogin command URL
                // run, and nothing else opens.
                if (ReviewModeChecker.isReviewMode() && !UserApp.getInstance().isLoggedIn()){
                    UserApp.executeCmdUrl(context, "cmd://sww/?checkLogin=4");

                } else{
                    // 判断当前消息类别
                    String msgType = DataConvertUtil.toStrOrNull(item.get("消息类别"));
                    String itemTitle = DataConvertUtil.toStrOrNull(item.get("标题"));
                    String tid = DataConvertUtil.toStrOrNull(item.get("ID"));
                    String qid = DataConvertUtil.toStrOrNull(item.get("QID"));

                    //消息类别为商品
                    if(msgType.equals("30")){
                        UserApp.openUrl(context,"act://sq_productinfo/?itemId=" +tid);
                    }else if(msgType.equals("99")){
                        UserApp.openUrl(context,DataConvertUtil.toStrOrNull(item.get("内容")));
                    }
                    else if(msgType.equals("98")){
                        UserApp.openUrl(context,DataConvertUtil.toStrOrNull(item.get("内容")));
                    }else {
                        // 其他消息类别 - 活动/优惠券
                        Intent intent;
                        // All other categories go to a detail screen with the same extras. Coupons
                        // go to CouponEventsActivity; other events go to SqEventInfoActivity in
                        // standard mode or SqWisqEventInfoActivity otherwise.
                        if(msgType.equals("14")){
                            intent = new Intent(context, CouponEventsActivity.class);
                        }else {
                            if (ReviewModeChecker.isStandardMode()){
                                intent = new Intent(context,SqEventInfoActivity.class);
                            }else {
                                intent = new Intent(context,SqWisqEventInfoActivity.class);
                            }
                        }

                        intent.putExtra("itemId",tid);
                        intent.putExtra("title",itemTitle);
                        intent.putExtra("typeId",DataConvertUtil.toStrOrNull(item.get("类别ID")));
                        intent.putExtra("type",msgType);

                        // The row's QID is compared in turn with region ids 1, 2 and 3 (each "0"
                        // when absent), then with the current sqId. The first match gives
                        // province, city, area or org. No match, or no current sqId, gives
                        // unknown. For example, a QID equal to region id 2 but not to region id 1
                        // yields city.
                        if (CommunityInfo.getSqid() != null){
                            String info = CommunityInfo.getRegionIds(context).get(1,"0");
                            if(info.equals(qid)){
                                intent.putExtra("jurisdiction","province");
                            }else{
                                info = CommunityInfo.getRegionIds(context).get(2,"0");
                                if(info.equals(qid)){
                                    intent.putExtra("jurisdiction","city");
                                }else{
                                    info = CommunityInfo.getRegionIds(context).get(3,"0");
                                    if(info.equals(qid)){
                                        intent.putExtra("jurisdiction","area");
                                    }else {
                                        String sq = CommunityInfo.getSqid();
                                        if(sq.equals(qid)){
                                            intent.putExtra("jurisdiction","org");
                                        }else{
                                            intent.putExtra("jurisdiction","unknown");
                                        }
                                    }
                                }
                            }
                        }else {
                            intent.putExtra("jurisdiction","unknown");
                        }

                        context.startActivity(intent);
                    }
                }
            }
        });


    }

    /**
     * 刷新列表显示，notifyDataSetChanged
     *
     * @param items  item数据
     */
    public void updateItems(List<Map<String, Object>> items) {
        // Rows are rebound from the list held since construction, so the caller changes that
        // shared list first; this call only notifies.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up every view id any of the five layouts may use. findViewById returns null for ids a
     * layout lacks, which is why onBindViewHolder checks each field.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder{
        LinearLayout imageGroup;         // 多图view
        ImageView plazaImage;            // 图片
        TextView titleText;                     // 文字标题
        ImageView browseIcon;           // 浏览图标
        TextView browseCount;         // 看过的次数
        TextView timeText;                      // 时间
        TextView typeText;                      // 活动类型标签
        TextView signupText;            // 报名标签
        TextView moneyText;                     // 金额
        TextView videoTime;                     // 视频时长
        View rootView;

        public EventViewHolder(View itemView) {
            super(itemView);

            plazaImage = itemView.findViewById(R.id.plaza_image);

            browseIcon = itemView.findViewById(R.id.iv_brower);
            timeText = itemView.findViewById(R.id.time);
            titleText = itemView.findViewById(R.id.title);

            browseCount = itemView.findViewById(R.id.tv_brower);

            moneyText = itemView.findViewById(R.id.tv_money);
            typeText = itemView.findViewById(R.id.type);

            signupText = itemView.findViewById(R.id.tv_signup);
            imageGroup = itemView.findViewById(R.id.img_group);

            rootView = itemView.findViewById(R.id.rootView);

            videoTime = itemView.findViewById(R.id.videotime);
        }
    }
}
