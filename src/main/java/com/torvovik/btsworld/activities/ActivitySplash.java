/*
 * Shows a splash screen with the version name and one of five drawables picked at random, records
 * the display size in PreferenceStore, and after 3 s starts MainActivity through a Handler.
 * onDestroy removes any pending callback, so a splash closed early starts nothing.
 */
package com.torvovik.btsworld.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivitySplash extends AppCompatActivity {

    private AppCompatImageView splashImage;
    private AppCompatTextView versionText;
    PreferenceStore preferences;
    /**
     * Created with the activity on the main thread, so the delayed runnable runs on the UI thread;
     * kept as a field so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    public ActivitySplash() {
        new AlphaAnimation(0.0f, 1.0f);
        new AlphaAnimation(1.0f, 0.0f);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        versionText = (AppCompatTextView) findViewById(R.id.version_name);
        // Shows "V" followed by the version_code string resource.
        versionText.setText("V" + getString(R.string.version_code));

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, so the splash image
        // can draw behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        final List<Integer> resources = new ArrayList<>();
        resources.add(R.drawable.sp1);
        resources.add(R.drawable.sp2);
        resources.add(R.drawable.sp3);
        resources.add(R.drawable.sp4);
        resources.add(R.drawable.sp5);

        // Pick a random splash image
        Random r = new Random();
        // nextInt(5) yields 0 to 4 with equal chance; 2, for example, selects sp3.
        int i1 = r.nextInt(resources.size());

        splashImage = (AppCompatImageView) findViewById(R.id.splash);
        splashImage.setImageResource(resources.get(i1));

        // After 3000 ms MainActivity starts. NEW_TASK together with CLEAR_TASK drops this splash
        // from the task, so no finish() call is needed. Closing the splash before then cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(ActivitySplash.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }, 3000);

        // Width and height are in pixels for the current orientation and are stored below under
        // device_height and device_width.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        preferences = new PreferenceStore(this);
        preferences.putInt("device_height", height);
        preferences.putInt("device_width", width);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.onActivityResumed(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token makes removeCallbacksAndMessages drop every pending runnable and message on
        // this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
