/*
 * Inflates every layout declared in R.layout, found by reflection, into a fresh FrameLayout inside
 * an AppCompat activity themed with AppTheme. Any runtime failure is rethrown with the layout's
 * name, and each layout must attach at least one view.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Issue 2: every layout inflates in an AppCompat-themed screen with no missing resource. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup, so the theme is in place when the activity is created.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        int count = 0;
        for (Field layout : R.layout.class.getFields()) {
            FrameLayout parent = new FrameLayout(activity);
            try {
                // The fields are static, so getInt takes null. attachToRoot true adds the inflated
                // view to parent.
                inflater.inflate(layout.getInt(null), parent, true);
            } catch (RuntimeException e) {
                throw new AssertionError("R.layout." + layout.getName(), e);
            }
            assertTrue(layout.getName(), parent.getChildCount() > 0);
            count++;
        }
        // Guards against the reflection finding few or no layouts, which would pass the loop
        // vacuously.
        assertTrue(count >= 23);
    }
}
