/*
 * Checks the two ways TipDialog is shown. showMode displays the given tip and button text, sizes
 * the window to 80% of the screen width, and ignores back and outside touches until its button is
 * pressed. showCanceled closes on either a back press or an outside touch.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aliyun.vodplayer.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TipDialog tipDialog = new TipDialog(activity);

    /**
     * Delivers a synthetic ACTION_OUTSIDE event at 0,0, the action a touch beyond a dialog's
     * window reaches Dialog.onTouchEvent with.
     */
    private static void touchOutside(Dialog dialog) {
        long now = SystemClock.uptimeMillis();
        dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    }

    @Test
    public void showMode_showsTipInFourFifthsOfScreen_staysUntilButton() {
        // A one-element array lets the lambda count clicks; the listener dismisses the dialog
        // itself, so the closed state checked at the end comes from this listener.
        int[] clicks = {0};
        tipDialog.setOnBtnClickListener(v -> {
            clicks[0]++;
            tipDialog.dismiss();
        });
        tipDialog.showMode("本题答错了", "知道了");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("本题答错了", ((TextView) dialog.findViewById(R.id.tip_txt)).getText().toString());
        TextView button = dialog.findViewById(R.id.i_know);
        assertEquals("知道了", button.getText().toString());
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // Example: a 480-pixel-wide screen gives (int)(480 * 0.8f) = 384 as the expected window
        // width.
        assertEquals((int) (screenWidth * 0.8f), dialog.getWindow().getAttributes().width);

        dialog.onBackPressed();
        touchOutside(dialog);
        assertTrue(dialog.isShowing());

        button.performClick();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showCanceled_closesOnBackOrOutsideTouch() {
        tipDialog.showCanceled("已淘汰", "好的");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        tipDialog.showCanceled("已淘汰", "好的");
        touchOutside(dialog);
        assertFalse(dialog.isShowing());
    }
}
