/*
 * Tests how ListAdapter binds Listdata into rows and how a row's checkbox writes back. A ListView
 * is measured and laid out at 480×2000 so both rows exist, then texts and checked state are read
 * from the row views. Setting the box from code must leave the item unchanged, while a click made
 * while the box is pressed, as a touch gives, checks it.
 */
package com.syvalix.appsbackup.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syvalix.appsbackup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    private static Listdata item(String name, String version, String size, boolean checked) {
        Listdata item = new Listdata();
        item.setAppName(name);
        item.setAppVer(version);
        item.setAppSize(size);
        item.setchecked(checked);
        return item;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheDataAndOnlyAUsersTapChecksIt() {
        Listdata notes = item("Notes", "1.0", "2.5", false);
        Listdata maps = item("Maps", "3.1", "0.75", true);
        Context context = RuntimeEnvironment.getApplication();
        ListView list = new ListView(context);
        list.setAdapter(new ListAdapter(context, new ArrayList<>(Arrays.asList(notes, maps))));
        // Measuring and laying out makes the ListView create its child rows, which getChildAt
        // needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(0);
        // The adapter adds the prefixes and an M suffix, so size "2.5" shows as Size :2.5M.
        assertEquals("Notes|Version :1.0|Size :2.5M", text(row, R.id.apptitle) + "|"
                + text(row, R.id.subtitle1) + "|" + text(row, R.id.subtitle2));
        assertEquals("Maps", text(list.getChildAt(1), R.id.apptitle));
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());

        CheckBox check = (CheckBox) row.findViewById(R.id.checkBox1);
        check.setChecked(true);
        // setChecked from code leaves notes unchecked, so the item follows only user taps.
        assertFalse(notes.getchecked());
        check.setChecked(false);
        check.setPressed(true);
        // The click comes while the box is pressed, as with a real touch; the adapter then copies
        // the checked state into notes.
        check.performClick();
        assertTrue(notes.getchecked());
        // maps keeps its own value, so the click changed only its own row's item.
        assertTrue(maps.getchecked());
    }
}
