/*
 * Shows a RecyclerView list of event, coupon, product and notice entries, each held as a map keyed
 * by Chinese field names. getItemViewType picks a type code from "消息类别", the coupon value and the
 * number of picture URLs; inflateViewHolder maps that code to a layout; bindViewHolder fills
 * whichever views that layout contains. Because rows are recycled, every bind resets the sizes,
 * text and visibility it may change. The widths set in the constructor are shared by all binds,
 * and a click either opens a URL or starts an activity, depending on the category.
 */
package home;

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

import cn.selritro.wygl.R;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_common.util.ReviewModeChecker;
import com.lorrazo.sq_common.views.RectangleImageView;
import com.lorrazo.sq_coupon.CouponEventsActivity;
import com.lorrazo.sq_events.SqEventInfoActivity;
import com.lorrazo.sq_events.SqWisqEventInfoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holders are created and bound by RecyclerView, which calls getItemViewType, then
 * onCreateViewHolder and then onBindViewHolder. The layout fields are public and not final, so a
 * caller can swap a layout before any holder is inflated.
 */
public class EventListAdapter extends RecyclerView.Adapter {

    /**
     * Type codes map to layouts as follows: 1 is plain, 2 is pictures, 3 is coupon, 4 is product
     * and 5 is notice.
     */
    public int layoutPlain = R.layout.act_sq_eventslist_frg_item_0;
    public int layoutPictures = R.layout.act_sq_eventslist_frg_item_2;
    public int layoutCoupon = R.layout.act_sq_eventslist_frg_item_3;
    public int layoutProduct = R.layout.act_sq_eventslist_frg_item_4;
    public int layoutNotice = R.layout.act_sq_eventslist_frg_item_5;


    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list is kept as given and getItemCount reads its size on each call, so changes
     * to it must be reported through RecyclerView's notify methods.
     */
    private List<Map<String, Object>> items;
    /**
     * Both widths are in pixels and are measured once in the constructor, so a later change in
     * screen width does not reach them.
     */
    int contentWidth;
    int thumbWidth;

    public EventListAdapter(Context context, List<Map<String, Object>> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // contentWidth is the screen width minus the pixels that DataConvertUtil.dipToPx returns
        // for 30 dip. thumbWidth is the screen width divided by 3.5, truncated: a 1080 px screen
        // gives 308.
        contentWidth = windowMgr.getDefaultDisplay().getWidth() - DataConvertUtil.dipToPx(context, 30.0F);
        thumbWidth = (int) (windowMgr.getDefaultDisplay().getWidth() / 3.5);
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins. A category of "14", "30" or "99"
        // decides the type even when a coupon value is set, and a coupon value above 0 forces the
        // plain layout even when there are several pictures.
        final Map<String, Object> item = this.items.get(position);
        int type = 0;
        if (item == null) {
            type = 1;
        } else if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("14")) {
            //优惠活动
            type = 3;
        } else if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("30")) {
            //商品
            type = 4;
        } else if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("99")) {
            type = 5;
        } else if (DataConvertUtil.toDouble(item.get("优惠券面值"), 0.0) > 0) {

            type = 1;
        } else {
            String picurl = DataConvertUtil.toNonNullString(item.get("PICURL"));
            if (picurl != null && !"".equals(picurl)) {
                //有多张图片 type=2
                String[] imgUrls = picurl.split("\\;");
                // Only two or more URLs choose the pictures layout: "a;b" gives 2, while "a" gives
                // 1. "a;" also gives 1, because split drops trailing empty strings.
                if (imgUrls.length > 1) {
                    type = 2;
                } else {
                    type = 1;
                }
            } else {
                //无图片 type=1
                type = 1;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type code from getItemViewType arrives here as viewType.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only ever creates EventViewHolder instances.
        bindViewHolder((EventViewHolder) holder, position);
    }

    public EventViewHolder inflateViewHolder(ViewGroup parent, int type) {
        View view = null;
        switch (type) {
            case 1:
                view = this.inflater.inflate(layoutPlain, parent, false);
                break;
            case 2:
                view = this.inflater.inflate(layoutPictures, parent, false);
                break;
            case 3:
                view = this.inflater.inflate(layoutCoupon, parent, false);
                break;
            case 4:
                view = this.inflater.inflate(layoutProduct, parent, false);
                break;
            case 5:
                view = this.inflater.inflate(layoutNotice, parent, false);
                break;
            // Unknown codes fall back to the plain layout, so every code gets a view.
            default:
                view = this.inflater.inflate(layoutPlain, parent, false);
                break;
        }
        return new EventViewHolder(view);
    }

    /**
     * Caches the child views of one row. Any field except rootView may be null when its layout
     * lacks that id, which is why bindViewHolder checks each one before use. A click listener is
     * set on rootView without a check.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        ImageView browseIcon;
        TextView timeView;
        TextView titleView;
        TextView videoTimeView;
        TextView browseCount;
        TextView moneyView;
        TextView actionView;
        TextView signupBadge;
        LinearLayout imageGroup;
        View rootView;

        public EventViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.plaza_image);
            browseIcon = (ImageView) itemView.findViewById(R.id.iv_brower);
            timeView = (TextView) itemView.findViewById(R.id.time);
            titleView = (TextView) itemView.findViewById(R.id.title);
            browseCount = (TextView) itemView.findViewById(R.id.tv_brower);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            actionView = (TextView) itemView.findViewById(R.id.type);
            signupBadge = (TextView) itemView.findViewById(R.id.tv_signup);
            imageGroup = (LinearLayout) itemView.findViewById(R.id.img_group);
            rootView = itemView.findViewById(R.id.rootView);
            videoTimeView = (TextView) itemView.findViewById(R.id.videotime);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindViewHolder(EventViewHolder holder, int position) {

        // Binding runs in this order: title and view count, pictures, time and signup badge,
        // price, video length, action button, and finally the click listener. The action block
        // runs after the time block so it can override the price visibility set there.
        final Map<String, Object> item = items.get(position);
        if (holder.titleView != null) {
            holder.titleView.setText(DataConvertUtil.toNonNullString(item.get("标题")));
        }
        if (holder.browseCount != null) {
            holder.browseCount.setText(DataConvertUtil.toNonNullString(item.get("看过次数")));
        }
        String imgUrl = null;
        // Worked example: with contentWidth 990, each thumbnail is 990 / 3 - 15 = 315 px wide and
        // (int)(315 * 0.9) = 283 px high.
        int imgWidth = contentWidth / 3 - 15;
        String picurl = DataConvertUtil.toNonNullString(item.get("PICURL"));
        if (picurl != null && !"".equals(picurl)) {
            //有图片
            String[] imgUrls = picurl.split(";");
            // This branch is for several pictures. Only layouts that contain img_group show them;
            // a layout without it shows no pictures here.
            if (imgUrls.length > 1) {

                if (holder.imageGroup != null) {
                    // Removing the old views is needed because a recycled row still holds the
                    // previous item's thumbnails, which would otherwise pile up.
                    holder.imageGroup.removeAllViews();
                    for (int j = 0; j < imgUrls.length; j++) {
                        // At most three URLs are shown. Only the third (j == 2) has no right
                        // margin, so the row ends flush.
                        if (j >= 3) {
                            break;
                        }
                        RectangleImageView imageView = new RectangleImageView(context);
                        imageView.setCorner(5);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, (int) (imgWidth * 0.9));
                        if (j != 2) {
                            params.setMargins(0, 0, 20, 0);
                        }
                        imageView.setLayoutParams(params);
                        // The size and placeholder parameters are appended as given, with no check
                        // of whether the URL already contains a query.
                        String url = imgUrls[j] + "&sizeType=2&loadingImgRes=icon_loadlogo_s";
                        CtWebImageLoader.loadImageUrlToView(context, imageView, url);
                        holder.imageGroup.addView(imageView);

                    }
                }
            } else {

                // This branch is for a single picture. Category "14" is shown as a wide banner
                // with sizeType=3: with contentWidth 990 it measures 990 × 396. Every other
                // category gets a thumbnail of thumbWidth × 0.9, for example 308 × 277.
                imgUrl = DataConvertUtil.toNonNullString(item.get("PICURL")) + "&sizeType=2&loadingImgRes=icon_loadlogo_s";
                if (holder.picture != null) {
                    if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("14")) {
                        imgUrl = DataConvertUtil.toNonNullString(item.get("PICURL")) + "&sizeType=3&loadingImgRes=icon_loadlogo_l";
                        // The layout params are changed in place, and on every bind, because a
                        // recycled holder keeps the size set for its last item.
                        holder.picture.getLayoutParams().width = contentWidth;
                        holder.picture.getLayoutParams().height = (int) (contentWidth * 0.4);
                    } else if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("30")) {
                        //商品
                        holder.picture.getLayoutParams().width = thumbWidth;
                        holder.picture.getLayoutParams().height = (int) (thumbWidth * 0.9);
                    } else {
                        holder.picture.getLayoutParams().width = thumbWidth;
                        holder.picture.getLayoutParams().height = (int) (thumbWidth * 0.9);
                    }
                    CtWebImageLoader.loadImageUrlToView(context, holder.picture, imgUrl);
                }
            }
        } else {
            //默认图片
            if (holder.picture != null) {
                // With no picture, the image uses the same sizing rules as above and shows the
                // built-in default logo, replacing any image left from a recycled row.
                if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("14")) {
                    holder.picture.getLayoutParams().width = contentWidth;
                    holder.picture.getLayoutParams().height = (int) (contentWidth * 0.4);
                } else if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("30")) {
                    //商品
                    holder.picture.getLayoutParams().width = thumbWidth;
                    holder.picture.getLayoutParams().height = (int) (thumbWidth * 0.9);
                } else {
                    holder.picture.getLayoutParams().width = thumbWidth;
                    holder.picture.getLayoutParams().height = (int) (thumbWidth * 0.9);
                }

                holder.picture.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_default_eventlogo));
            }
        }

        if (holder.timeView != null) {
            // In standard mode the price is hidden, the action button becomes INVISIBLE (it keeps
            // its space) and "活动时间" is shown. In the other mode, "发表时间" is shown and those views
            // are left as they are.
            if (ReviewModeChecker.isStandardMode()) {
                if (holder.moneyView != null) {
                    holder.moneyView.setVisibility(View.GONE);
                }
                if (holder.actionView != null) {
                    holder.actionView.setVisibility(View.INVISIBLE);
                }
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(DataConvertUtil.toNonNullString(item.get("活动时间")));
                if (holder.signupBadge != null) {
                    String endTime = DataConvertUtil.toNonNullString(item.get("活动结束时间"));
                    // A new formatter is created on each bind and parses with the device's default
                    // time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        // An end time with a clock part is read with it; a date alone makes this
                        // pattern fail and is read as midnight of that day. An empty or
                        // unparsable value leaves date null, which hides the badge.
                        date = sdf.parse(endTime);
                    } catch (ParseException e) {
                        try {
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            date = sdf.parse(endTime);
                        } catch (ParseException p) {
                            p.printStackTrace();
                        }
                    }
                    // The badge shows only when the end time is strictly later than now. A past
                    // end time, the current moment or no parsable date hides it.
                    if (date != null && (date.getTime() > System.currentTimeMillis())) {
                        holder.signupBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.signupBadge.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.timeView.setText(DataConvertUtil.toNonNullString(item.get("发表时间")));
            }
        }
        if (holder.moneyView != null) {
            // Example: "20" is shown as "￥20".
            String money = DataConvertUtil.toNonNullString(item.get("活动金额"));
            // An empty value or "免费" clears the price text.
            if (!money.equals("") && !"免费".equals(money)) {
                holder.moneyView.setText(new StringBuffer("￥").append(money));
            } else {
                holder.moneyView.setText("");
            }
        }

        if (holder.videoTimeView != null) {
            // The text is set in both branches so that a recycled row never keeps the previous
            // item's length.
            String time = DataConvertUtil.toNonNullString(item.get("视频时长"));
            if (!time.equals("")) {
                holder.videoTimeView.setText(time);
            } else {
                holder.videoTimeView.setText("");
            }
        }

        if (holder.actionView != null) {
            // For products with no "商品标签" or an empty one, "送货上门" equal to "1" gives the green
            // delivery label and any other value gives the red pickup label. When a label is
            // present, it is shown on green.
            if (DataConvertUtil.toNonNullString(item.get("消息类别")).equals("30")) {
                if (!item.containsKey("商品标签") || "".equals(DataConvertUtil.toNonNullString(item.get("商品标签")))) {
                    if (DataConvertUtil.toNonNullString(item.get("送货上门")).equals("1")) {
                        holder.actionView.setText("物流配送");
                        holder.actionView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_green));
                    } else {
                        holder.actionView.setText("社区自提");
                        holder.actionView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_red));
                    }
                } else {
                    holder.actionView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_green));
                    holder.actionView.setText(DataConvertUtil.toNonNullString(item.get("商品标签")));
                }

            } else {
                // A value above 0 in any of the three voucher fields shows the price and hides the
                // view counter. This undoes the price hiding done above in standard mode, although
                // the action button keeps whatever visibility it already has.
                if (DataConvertUtil.toDouble(item.get("优惠券面值"), 0.0) > 0 || DataConvertUtil.toDouble(item.get("代金券面值"), 0.0) > 0 || DataConvertUtil.toDouble(item.get("团购券面值"), 0.0) > 0) {
                    if (holder.moneyView != null) {
                        holder.moneyView.setVisibility(View.VISIBLE);
                    }
                    if (holder.browseIcon != null) {
                        holder.browseIcon.setVisibility(View.GONE);
                    }
                    if (holder.browseCount != null) {
                        holder.browseCount.setVisibility(View.GONE);
                    }
                    holder.actionView.setText("领券");
                    holder.actionView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_yellow));
                } else {
                    if (holder.moneyView != null) {
                        holder.moneyView.setVisibility(View.GONE);
                    }
                    if (holder.browseIcon != null) {
                        holder.browseIcon.setVisibility(View.VISIBLE);
                    }
                    if (holder.browseCount != null) {
                        holder.browseCount.setVisibility(View.VISIBLE);
                    }
                    // The signup label appears only when the flag is exactly "0". A missing flag,
                    // read as an empty string, clears both the text and the background.
                    if (DataConvertUtil.toNonNullString(item.get("不显示报名按钮")).equals("0")) {
                        holder.actionView.setText("报名");
                        holder.actionView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_home_red));
                    } else {
                        holder.actionView.setText("");
                        holder.actionView.setBackgroundDrawable(null);
                    }
                }
            }
        }

        // A new listener is attached on each bind and captures this row's item, so a recycled row
        // opens its current item rather than an earlier one.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In review mode, a user who is not logged in only triggers the login command, and
                // nothing else opens.
                if (ReviewModeChecker.isReviewMode() && !UserApp.getInstance().isLoggedIn()) {
                    UserApp.executeCmdUrl(context,
                            "cmd://sww/?checkLogin=4");
                    return;
                }
                String eventType = DataConvertUtil.toNonNullString(item.get("消息类别"));
                String title = DataConvertUtil.toNonNullString(item.get("标题"));
                String id = DataConvertUtil.toNonNullString(item.get("ID"));
                String qid = DataConvertUtil.toNonNullString(item.get("QID"));
                String content = DataConvertUtil.toNonNullString(item.get("内容"));
                // Categories "50", "99" and "98" treat "内容" as a URL to open. "30" opens the
                // product page by "ID". Every other category builds an intent.
                if (eventType.equals("50")) {
                    UserApp.openUrl(context, content);
                } else if (eventType.equals("30")) {
                    UserApp.openUrl(context, "act://sq_productinfo/?itemId=" + id);
                } else if (eventType.equals("99")) {
                    UserApp.openUrl(context, DataConvertUtil.toNonNullString(item.get("内容")));
                } else if (eventType.equals("98")) {
                    UserApp.openUrl(context, DataConvertUtil.toNonNullString(item.get("内容")));
                } else {
                    Intent intent = null;

                    // Category "14" opens the coupon screen. Other categories open one of two
                    // event detail activities, chosen by the same mode check used for binding.
                    if (eventType.equals("14")) {

                        intent = new Intent(context, CouponEventsActivity.class);

                    } else {

                        if (ReviewModeChecker.isStandardMode()) {
                            intent = new Intent(context, SqEventInfoActivity.class);

                        } else {
                            intent = new Intent(context, SqWisqEventInfoActivity.class);
                        }
                    }
                    intent.putExtra("itemId", id);
                    intent.putExtra("title", title);
                    String typeId = DataConvertUtil.toNonNullString(item.get("类别ID"));
                    intent.putExtra("typeId", typeId);
                    intent.putExtra("type", eventType);
                    // "QID" is compared with the region ids at indices 1, 2 and 3, each read with
                    // a default of "0", and then with the community id, and the first match wins.
                    // Example: a QID equal to the index 2 entry gives "city". When there is no
                    // community id, the result is always "unknown".
                    if (CommunityInfo.getSqid() != null) {
                        if (CommunityInfo.getRegionIds(context).get(1, "0").equals(qid)) {
                            intent.putExtra("jurisdiction", "province");
                        } else if (CommunityInfo.getRegionIds(context).get(2, "0").equals(qid)) {
                            intent.putExtra("jurisdiction", "city");
                        } else if (CommunityInfo.getRegionIds(context).get(3, "0").equals(qid)) {
                            intent.putExtra("jurisdiction", "area");
                        } else if (CommunityInfo.getSqid().equals(qid)) {
                            intent.putExtra("jurisdiction", "org");
                        } else {
                            intent.putExtra("jurisdiction", "unknown");
                        }
                    } else {
                        intent.putExtra("jurisdiction", "unknown");
                    }
                    // The activity is started from the adapter's context, with the extras itemId,
                    // title, typeId, type and jurisdiction.
                    context.startActivity(intent);

                }


            }
        });

    }

}
