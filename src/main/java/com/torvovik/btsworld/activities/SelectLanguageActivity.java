/*
 * Shows the language list screen: the layout's Toolbar becomes the action bar, its navigation icon
 * acts as Back, and a LanguageAdapter built with this activity fills the RecyclerView.
 */
package com.torvovik.btsworld.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;

import app.adapter.LanguageAdapter;

import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;

public class SelectLanguageActivity extends AppCompatActivity {

    private RecyclerView languageList;
    private Toolbar toolbar;
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Routes the toolbar's navigation icon through onBackPressed, so it behaves exactly like
        // the system Back key.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        languageList = (RecyclerView) findViewById(R.id.language_list);

        adapter = new LanguageAdapter(this);
        languageList.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports each resume through AppUtils.logActivityResume, like the other activities.
        AppUtils.logActivityResume(this);
    }
}
