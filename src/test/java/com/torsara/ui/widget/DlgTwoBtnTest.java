/*
 * Inflates dlg_two_btn as a DlgTwoBtn and checks that each text, color and click setter acts on
 * its own TextView, with cancel and sure each given distinct values so a swapped target would fail
 * an assert.
 */
package com.torsara.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnTest {
    @Test
    public void settersAndClicksActOnTheirOwnButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DlgTwoBtn row = (DlgTwoBtn) LayoutInflater.from(activity).inflate(R.layout.dlg_two_btn, null);
        TextView cancel = row.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = row.findViewById(R.id.dlg_two_btn_sure);
        StringBuilder clicks = new StringBuilder();

        row.setCancelText("No");
        row.setSureText("Yes");
        row.setCancelColor(Color.RED);
        row.setSureColor(Color.GREEN);
        row.setCancelClick(v -> clicks.append("cancel;"));
        row.setSureClick(v -> clicks.append("sure;"));
        // Sure is clicked before cancel, so the log "sure;cancel;" shows that each listener fired
        // once, from its own button, in click order.
        sure.performClick();
        cancel.performClick();

        assertEquals("No", cancel.getText().toString());
        assertEquals("Yes", sure.getText().toString());
        assertEquals(Color.RED, cancel.getCurrentTextColor());
        assertEquals(Color.GREEN, sure.getCurrentTextColor());
        assertTrue(clicks.toString().equals("sure;cancel;"));
    }
}
