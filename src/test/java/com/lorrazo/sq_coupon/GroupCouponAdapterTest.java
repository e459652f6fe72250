/*
 * Checks GroupCouponAdapter on a caller's list of tier maps with gradient and value keys. Editing
 * a row's two fields writes straight into that tier's map, a recycled view writes only into the
 * tier it now shows, and delete removes a tier only after the dialog's positive button. JUnit
 * makes a new instance for each test, so the field initializers give each test a fresh activity,
 * an empty list and a new adapter.
 */
package com.lorrazo.sq_coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrazo.sq_events.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.selritro.aisq.main.AppTests;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coupon tiers a caller hands the adapter: typing writes into the row, delete asks first. */
@RunWith(RobolectricTestRunner.class)
public class GroupCouponAdapterTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<Map<String, Object>> tiers = new ArrayList<Map<String, Object>>();
    /**
     * The adapter is given the list itself, and tiers added afterwards are counted, so it reads
     * the caller's list as it stands.
     */
    private final GroupCouponAdapter adapter = new GroupCouponAdapter(activity, tiers);
    private final ListView parent = new ListView(activity);

    private void addTier(String gradient, String value) {
        Map<String, Object> tier = new HashMap<String, Object>();
        tier.put("gradient", gradient);
        tier.put("value", value);
        tiers.add(tier);
    }

    @Test
    public void typingWritesTheTierAndARecycledRowWritesOnlyItsNewTier() {
        addTier("2", "5");
        addTier("5", "15");
        View row = adapter.getView(0, null, parent);
        EditText number = (EditText) row.findViewById(R.id.et_number);
        assertEquals("2", number.getText().toString());
        // Setting the text is enough to update the map; no other call is needed to save it.
        number.setText("3");
        ((EditText) row.findViewById(R.id.et_fare)).setText("8.5");
        assertEquals("3", tiers.get(0).get("gradient"));
        assertEquals("8.5", tiers.get(0).get("value"));

        // the same view shown for the second tier
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals("15", ((EditText) row.findViewById(R.id.et_fare)).getText().toString());
        // number still points at the recycled row's field, which now belongs to tier 1: writing
        // "6" changes tier 1, and tier 0 keeps "3".
        number.setText("6");
        assertEquals("6", tiers.get(1).get("gradient"));
        assertEquals("3", tiers.get(0).get("gradient"));
    }

    @Test
    public void deleteRemovesTheTierOnlyOnceConfirmed() {
        addTier("2", "5");
        addTier("5", "15");
        View del = adapter.getView(0, null, parent).findViewById(R.id.iv_del);
        del.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog posted to the main looper before the count is checked; the
        // negative button leaves both tiers.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, adapter.getCount());

        del.performClick();
        // The positive button removes tier 0, so the former second tier, with value "15", moves to
        // index 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals("15", tiers.get(0).get("value"));
    }
}
