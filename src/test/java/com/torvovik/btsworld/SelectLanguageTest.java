/*
 * Checks SelectLanguageActivity's list: English then French, a check mark on the stored choice,
 * and a pick that stores the language name and position and restarts MainActivity in a new,
 * cleared task.
 */
package com.torvovik.btsworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.activities.SelectLanguageActivity;
import com.torvovik.btsworld.utilities.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The language list. */
@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {

    /**
     * findViewHolderForAdapterPosition gives only rows that are bound, so positions are limited to
     * those laid out after setup.
     */
    private static View row(SelectLanguageActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.language_list))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Visibility of the row's check mark: VISIBLE on the stored language and GONE on the others.
     */
    private static int check(SelectLanguageActivity activity, int position) {
        return row(activity, position).findViewById(R.id.checked_status).getVisibility();
    }

    @Test
    public void checkOnTheStoredLanguageAndPickingStoresItAndRestartsMain() {
        SelectLanguageActivity activity = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        assertEquals("English", ((TextView) row(activity, 0).findViewById(R.id.language)).getText().toString());
        assertEquals("French", ((TextView) row(activity, 1).findViewById(R.id.language)).getText().toString());
        assertEquals(View.VISIBLE, check(activity, 0)); // nothing stored: English
        assertEquals(View.GONE, check(activity, 1));

        PreferenceStore preferences = new PreferenceStore(activity);
        // Masking with both flags checks that both are set while ignoring any other flags.
        int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Picks French and then English, so each stored value is both set and replaced.
        for (int position : new int[]{1, 0}) {
            row(activity, position).performClick();
            assertEquals(position == 1 ? "French" : "English", preferences.getLanguage());
            assertEquals(position, preferences.getLanguagePosition());
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals(taskFlags, restart.getFlags() & taskFlags);
            // A new activity reads the stored choice; 1 - position is the other of the two rows.
            activity = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
            assertEquals(View.VISIBLE, check(activity, position));
            assertEquals(View.GONE, check(activity, 1 - position));
        }
    }
}
