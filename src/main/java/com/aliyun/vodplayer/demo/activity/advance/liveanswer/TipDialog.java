/*
 * Wraps a styled Dialog that shows a tip message and a single button. The constructor inflates the
 * layout and caches both text views. showMode and showCanceled set whether a back press or an
 * outside touch can close the dialog, then share one path that fills both texts, sizes the window
 * to 80% of the screen width and shows it. The button does nothing until setOnBtnClickListener is
 * called, and the dialog stays open until dismiss is run.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aliyun.vodplayer.demo.R;

public class TipDialog {

    private TextView tipTxtView;
    private TextView iknowBtn;

    private Dialog dialog = null;


    public TipDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.alivc_dialog_tip);
        // Runs after setContentView, so the decor view already holds the tip and button views.
        findAllViews();
    }

    private void findAllViews() {
        View dialogWin = dialog.getWindow().getDecorView();
        tipTxtView = (TextView) dialogWin.findViewById(R.id.tip_txt);
        iknowBtn = (TextView) dialogWin.findViewById(R.id.i_know);
    }

    public void showMode(String tipTxt, String btnTxt) {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showActural(tipTxt, btnTxt);
    }

    public void showCanceled(String tipTxt, String btnTxt) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        showActural(tipTxt, btnTxt);
    }


    private void showActural(String tipTxt, String btnTxt) {
        tipTxtView.setText(tipTxt);
        iknowBtn.setText(btnTxt);

        //设置宽度
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The cast truncates, so on a 1080-pixel-wide display the dialog is 864 pixels wide.
        lp.width = (int) (width * 0.8f); // 设置宽度
        dialog.getWindow().setAttributes(lp);

        try {
            dialog.show();
        } catch (Exception e) {
            //do nothing
        }
    }

    public void setOnBtnClickListener(View.OnClickListener onBtnClickListener) {
        iknowBtn.setOnClickListener(onBtnClickListener);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
