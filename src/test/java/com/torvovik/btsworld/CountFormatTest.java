/*
 * Binds GridWallpaperAdapter cells for five wallpapers, each with a view count, download count and
 * creation date, and reads back the three texts each cell shows. Counts of 1000 or more are
 * shortened with a K, M or B suffix. A date in year-month-day and time form shows as day, short
 * month and year; any other text is shown unchanged.
 */
package com.torvovik.btsworld;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.adapter.GridWallpaperAdapter;
import app.model.DetailInfo;

/** Counts and dates as a grid cell shows them (AppUtils.formatCount / formatDate). */
@RunWith(RobolectricTestRunner.class)
public class CountFormatTest {

    @Test
    public void gridCellShowsShortCountsAndDayMonthYearDates() {
        // Counts round to one decimal and drop a trailing .0: 1250000 gives 1.3M, 1049 gives 1K,
        // and 999999 rounds up to 1M. "2019-02-30 10:00:00" is not a real date and "2019-09-30"
        // has no time, so both are shown as stored.
        String[][] cases = {
                // view_count, download_count, created_at -> views, downloads, date shown
                {"999", "0", "2019-05-17 08:45:12", "999", "0", "17 May 2019"},
                {"1500", "1000", "2019-01-05 10:15:00", "1.5K", "1K", "05 Jan 2019"},
                {"2000", "1049", "yesterday", "2K", "1K", "yesterday"},
                {"1250000", "999999", "2019-02-30 10:00:00", "1.3M", "1M", "2019-02-30 10:00:00"},
                {"2500000000", "1999", "2019-09-30", "2.5B", "2K", "2019-09-30"},
        };
        List<DetailInfo> wallpapers = new ArrayList<>();
        for (String[] c : cases) {
            DetailInfo w = new DetailInfo();
            w.setImage("jin_blue.jpg");
            w.setViewCount(c[0]);
            w.setDownloadCount(c[1]);
            w.setCreatedAt(c[2]);
            wallpapers.add(w);
        }
        GridWallpaperAdapter adapter = new GridWallpaperAdapter(RuntimeEnvironment.getApplication(), wallpapers, null);
        for (int i = 0; i < cases.length; i++) {
            // Each row binds into a fresh holder whose parent is a plain FrameLayout, so no
            // RecyclerView or layout pass is needed.
            RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.onBindViewHolder((GridWallpaperAdapter.GridWallpaperViewHolder) cell, i);
            String[] shown = {
                    ((TextView) cell.itemView.findViewById(R.id.tvView)).getText().toString(),
                    ((TextView) cell.itemView.findViewById(R.id.tvDownloadCount)).getText().toString(),
                    ((TextView) cell.itemView.findViewById(R.id.date)).getText().toString()};
            // The raw view count is the assertion message, so a failure names its case; the three
            // texts are joined so one comparison covers the whole cell.
            assertEquals(cases[i][0], String.join(" | ", cases[i][3], cases[i][4], cases[i][5]), String.join(" | ", shown));
        }
    }
}
