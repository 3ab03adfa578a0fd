/*
 * Inflates each layout id found by reflection on R.layout inside one AppCompatActivity themed with
 * AppTheme, gathering every failure into a single assertion message. It also checks that two
 * numeric drawable ids resolve to the expected entry names.
 */
package com.evvenor.nukkadshops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ns.arief.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout in R inflates in an activity under the app's theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before create, so AppCompat's theme check on create and
        // the inflated views' theme attributes both see AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.create().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // R.layout fields are static ints, so getInt(null) reads each id without an instance.
        for (Field field : R.layout.class.getFields()) {
            if (field.getInt(null) == R.layout.activity_main) {
                continue; // its side menu fragment needs MainActivity as host; StoreHomeTest opens it
            }
            try {
                // Each layout gets a fresh FrameLayout parent with attach true, so its layout_*
                // attributes are resolved against a real parent.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // Failures are collected, not thrown, so one run reports every broken layout by
                // field name.
                failed.add(field.getName() + ": " + e.getMessage());
            }
        }
        assertTrue("Layouts that don't inflate: " + failed, failed.isEmpty());
    }

    /** SubCategoryItemDescriptionFragment sets the disabled add and + backgrounds by number. */
    @Test
    public void theNumberedDrawablesAreTheDisabledAddAndPlus() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // getResourceEntryName maps an id back to its name, so these fail whenever the build gives
        // the two numbers to other resources.
        assertEquals("add_disabled", resources.getResourceEntryName(2131230811));
        assertEquals("plus_disabled_circle", resources.getResourceEntryName(2131230812));
    }
}
