/*
 * Binds each row of a follow list to a button whose label and background reflect the row's "关注"
 * flag. Tapping sends a follow (state 1) or unfollow (state 2) request through
 * sendAttentionRequest. Only a successful response flips the button, so its current label is the
 * state read on the next tap.
 */
package com.lorrazo.sq_daren;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.weixun.msgview.ItemViewBinder;

import java.util.Map;

@SuppressLint("ResourceAsColor")
public class DarenFansAdapter extends ItemViewBinder {
    private String pageType = "1";
    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
    @SuppressLint("NewApi")
    @Override
    public void bindView(Map<String, Object> rowdata, View rowView) {
        // A missing or non-numeric "关注" value counts as 0, shown as not followed.
        int attent = DataConvertUtil.toInt(rowdata.get("关注"), 0);
        final String darenId = DataConvertUtil.toNonNullString(rowdata.get("人员编号"));
        final Button button = (Button) rowView.findViewById(R.id.btn);
        if(attent == 0){
            button.setText("关注");
            button.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_solid_red));
        }else{
            button.setText("已关注");
            button.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_solid_gray));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the label, not the row data, so after a successful
                // follow the next tap unfollows even though rowdata still holds the old flag.
                if(button.getText().toString().equals("已关注")){
                    sendAttentionRequest(2,button,darenId);
                }else{
                    // Only following is checked against the logged-in user; unfollowing skips this
                    // check.
                    if(UserApp.getInstance().getUserId() == DataConvertUtil.toInt(darenId)){
                        UserApp.showToast("自己不可以关注自己");
                        return;
                    }
                    sendAttentionRequest(1,button,darenId);
                }
            }
        });
    }

    /**
     * Sends one uncached request with a progress indicator. On success it sets the label and
     * background for the new state. On error it shows the server message in a dialog and leaves
     * the button unchanged. state 1 means follow and 2 means unfollow; any other value changes
     * nothing on success.
     */
    private void sendAttentionRequest(final int state, final Button button, String darenId) {
        CtUrlDataLoader dataLoader = new CtUrlDataLoader();
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if(state == 1){
                    button.setText("已关注");
                    button.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_solid_gray));
                }else if(state == 2){
                    button.setText("关注");
                    button.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_solid_red));
                }
            }
            @Override
            public void onDataError(String errMsg) {
                UserApp.showMessageDialog(context,"提示", errMsg);
            }
            @Override
            public void onDataCanceled() {
            }
            @Override
            public void afterFetchData() {
            }
        });
        // darenId and state are appended to the query string as they are, without encoding.
        dataLoader.custDataUrl = UserApp.getServerBaseUrl()+"ct/utf8cv.nx?dataType=json&cvId=711168&itemId=1&addparam_darenid=" + darenId + "&addparam_state=" + state;
        dataLoader.init(context,1);
        // An expiry of 0 keeps a stored response from being reused, so each tap reaches the
        // server.
        dataLoader.cacheExpireTm = 0L;
        dataLoader.showProgress = true;
        dataLoader.loadData();
    }
}
