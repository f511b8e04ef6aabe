/*
 * Shows a swipeable full-screen gallery of images that arrive as parallel string arrays in the
 * launching Intent, and lets the user like, share, save or set each image as wallpaper. onCreate
 * reads the arrays, attaches ImagePagerAdapter to the ViewPager and wires the buttons. Each page
 * change refreshes the header (name, view count, avatar), sends a view-count request and re-reads
 * the favorite state from FavoriteDb. Saving passes through a storage-permission check and a
 * download counter with a 240-minute block kept in PreferenceStore, then runs one of two
 * AsyncTasks: DownloadImageTask copies .png bytes unchanged, and SaveBitmapTask decodes other
 * images and re-encodes them as JPEG. Counters kept in preferences decide when an interstitial ad
 * is shown.
 */
package com.torvovik.btsworld.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.db.FavoriteDb;
import app.model.SettingsRecord;
import app.net.AppConfig;

import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.PreferenceStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.like.LikeButton;
import com.like.OnLikeListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the image data in arrays read at the same index as imageUrls. The handlers read
 * viewPager.getCurrentItem() again before indexing, so every array must be at least as long as
 * imageUrls.
 */
public class ActivitySlideImage extends AppCompatActivity {
    ViewPager viewPager;
    Handler handler;
    Runnable slideRunnable;
    ImageButton wallpaperButton;
    ImageButton saveButton;
    LikeButton likeButton;
    LinearLayout viewCountLayout;
    TextView viewCountText;
    private ImageButton backButton;
    private TextView nameText;
    private CircleImageView profileImage;
    /**
     * Index of the image being acted on. It starts as the POSITION_ID extra and is overwritten
     * from the pager before each save, share, wallpaper or favorite action.
     */
    int position;
    /**
     * Image file names relative to the upload folder. Its length sets the page count, and the
     * arrays below are read at the same index for each page.
     */
    String[] imageUrls;
    String[] catNames;
    String[] itemIds;
    /**
     * View counts as decimal strings. It stays null when the IMAGE_COUNT extra is absent, which
     * hides the view-count row and makes addFavorite store "0".
     */
    String[] imageCounts;
    String[] imageCats;
    String[] catIds;
    String[] downloadCounts;
    String[] createdDates;
    /**
     * File name of the image last looked up. It is the key for favorite queries and deletes.
     */
    String imageName;
    String viewCount;
    String catName;
    Boolean settled = true;
    public FavoriteDb favDb;
    PreferenceStore prefs;
    /**
     * Holds the limit dialog so that its OK handler can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Time of the current save click, compared against the window that starts at the stored
     * download_time.
     */
    Date downloadDate;
    /**
     * Minute-resolution pattern used both to write and to read the download_time preference, so a
     * stored stamp parses back to the same minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
    /**
     * Starts true, which sends the save button through the counted path that can block downloads.
     */
    boolean downloadTracking = true;
    /**
     * In-memory copy of download_count_new for this screen. The time-window check runs when either
     * this value or the stored one passes 999999999.
     */
    int newDownloadCount = 0;

    /**
     * Shared FavoriteDb manager. It is opened in onCreate, closed in onPause and reopened in
     * onResume. The favorite queries themselves go through favDb.
     */
    private FavoriteDb.FavoriteDbManager favStore;
    /** The one request queue of this screen (view counts), made by the first one opened and kept for the app's life. */
    private static RequestQueue requestQueue;

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.refreshState(this);

        // The first resume after onCreate finds the store already open and returns. After onPause
        // has closed it, the store is reopened here. A store not yet set is taken from the
        // singleton and then opened.
        if (favStore == null) {
            favStore = FavoriteDb.FavoriteDbManager.INSTANCE;
        } else if (!favStore.isClosed()) {
            return;
        }
        favStore.open(getApplicationContext());
    }

    /**
     * Sends a GET to the view-count endpoint with the image id as img_id. Both the response and
     * the error are ignored, so the count update is fire-and-forget.
     */
    private void updateViewCount(final String id) {

        String url = "http://media.example/Bts/updateviewcount.php?img_id=" + id;

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

            }
        });

        // A 20000 ms timeout with zero retries, so a slow or failed request is sent once and then
        // dropped.
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000,
                0,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Relies on onCreate having created the static queue before any page is shown.
        requestQueue.add(req);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the store only if it is open, which matches the reopen check in onResume.
        if (!favStore.isClosed()) {
            favStore.close();
        }
    }

    /**
     * Deletes the record whose URL is the image at pos and then turns the heart off. Callers check
     * first that a record exists.
     */
    public void removeFavorite(int pos) {
        imageName = imageUrls[pos];
        favDb.deleteByUrl(new SettingsRecord(imageName));
        AppUtils.showToast(ActivitySlideImage.this, getString(R.string.removed_from_fav));
        likeButton.setLiked(false);
    }

    /**
     * Builds one record from every parallel array at pos and inserts it. Both callers look up the
     * URL first and only insert when no record exists, so the same image is not stored twice.
     */
    public void addFavorite(int pos) {
        catName = catNames[pos];
        imageName = imageUrls[pos];

        viewCount = (imageCounts != null) ? imageCounts[pos] : "0";
        favDb.insert(new SettingsRecord(catName, imageName, viewCount, itemIds[pos], imageCats[pos], catIds[pos], downloadCounts[pos], createdDates[pos]));
        AppUtils.showToast(ActivitySlideImage.this, getString(R.string.added_to_fav));
        likeButton.setLiked(true);
    }

    /**
     * Loads the first interstitial when the screen is created and loads a fresh one each time an
     * ad is closed, so later triggers in showInterstitial have an ad ready.
     */
    private void setupInterstitial() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Opens this app's system details page, where a permanently denied storage permission can be
     * switched back on. The result comes back under request code 101.
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE through Dexter. permissionAction, set by the calling button
     * just before this call, tells which click to replay once the permission is granted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        Dexter.withActivity(ActivitySlideImage.this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continues straight to the system prompt without showing a custom rationale
                // first.
                permissionToken.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    // Replays the original click: 1 for the wallpaper button, 2 for the save
                    // button. The replayed click now passes the permission check and does the
                    // work.
                    if (permissionAction == 1) {
                        wallpaperButton.performClick();
                    } else if (permissionAction == 2) {
                        saveButton.performClick();
                    }
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showPermissionDialog();
                }
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // Dexter errors are only reported as a toast with the error text appended.
                AppUtils.showToast(ActivitySlideImage.this, getString(R.string.error_occured) + error.toString());
            }
        }).onSameThread()
                .check();

    }

    /**
     * 0 means no pending action. The value is set to 1 or 2 just before a permission request.
     */
    private int permissionAction = 0;
    private InterstitialAd interstitialAd;

    /**
     * Shows the interstitial only if one has finished loading; otherwise the trigger passes
     * without an ad.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Tells the user the download limit is reached. The dialog is stored in the field so the OK
     * text can dismiss it, and it can also be cancelled with back or an outside touch.
     */
    private void showMaximumDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySlideImage.this, R.style.CustomDialogNew);

        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.dialog_maximum, null);

        ((TextView) layout.findViewById(R.id.tvOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(layout);
        dialog = builder.create();
        dialog.setCancelable(true);

        // The window is sized after create() and before show(), which stretches the dialog to full
        // width and centers it.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        dialog.show();
    }

    /**
     * Shown after a permanent denial. The positive button leads to the app settings page. An
     * exception while building the dialog is printed and no dialog appears.
     */
    private void showPermissionDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permisson_title);
            builder.setMessage(R.string.permisson_message);
            builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    openAppSettings();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks up the current page's image in FavoriteDb. No record turns the heart off, and a record
     * with the same URL turns it on. A record with a different URL leaves the button unchanged.
     */
    public void updateLikeState() {

        int pos = viewPager.getCurrentItem();

        String url = imageUrls[pos];

        List<SettingsRecord> favList = favDb.findByUrl(url);

        if (favList.size() == 0) {
            likeButton.setLiked(false);
        } else {
            if (favList.get(0).getImageUrl().equals(url)) {
                likeButton.setLiked(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_images, menu);
        // Syncs the heart with the database each time the options menu is built.
        updateLikeState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_image);
        // Built once, with the application context, so the static queue holds no reference to this
        // activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        prefs = new PreferenceStore(this);
        // The interstitial starts loading early so that it can be ready by the first counted
        // action.
        setupInterstitial();
        Intent i = getIntent();
        // Falls back to the first image when no position extra is given.
        position = i.getIntExtra("POSITION_ID", 0);
        imageUrls = i.getStringArrayExtra("IMAGE_ARRAY");
        catNames = i.getStringArrayExtra("IMAGE_CATNAME");
        itemIds = i.getStringArrayExtra("ITEMID");
        // IMAGE_COUNT is optional. When it is missing, imageCounts stays null and the view-count
        // row is hidden below.
        if (i.getStringArrayExtra("IMAGE_COUNT") != null) {
            imageCounts = i.getStringArrayExtra("IMAGE_COUNT");
        }
        imageCats = i.getStringArrayExtra("IMAGE_CAT");
        catIds = i.getStringArrayExtra("CAT_ID");
        downloadCounts = i.getStringArrayExtra("DOWNLOAD_COUNT");
        createdDates = i.getStringArrayExtra("CREATED_DATE");
        // Stores the opening image's category in the shared AppConfig fields. onPageSelected
        // updates them again on each swipe.
        AppConfig.categoryId = catIds[position];
        AppConfig.categoryName = catNames[position];
        viewCountText = (TextView) findViewById(R.id.tvView);

        viewCountLayout = (LinearLayout) findViewById(R.id.llView);

        backButton = (ImageButton) findViewById(R.id.back);
        nameText = (TextView) findViewById(R.id.tvName);
        profileImage = (CircleImageView) findViewById(R.id.cvProfile);
        wallpaperButton = (ImageButton) findViewById(R.id.fab_set_as_wallpaper);
        likeButton = (LikeButton) findViewById(R.id.fab_share);
        saveButton = (ImageButton) findViewById(R.id.fab_save);

        if (imageCounts != null) {
            viewCountLayout.setVisibility(View.VISIBLE);
            // The count string is parsed as a long for AppUtils.formatCount. A non-numeric string
            // throws NumberFormatException here.
            viewCountText.setText(AppUtils.formatCount(Long.parseLong(imageCounts[position])));
        } else {
            viewCountLayout.setVisibility(View.GONE);
        }
        nameText.setText(catNames[position]);

        int count = imageUrls.length;
        viewPager = (ViewPager) findViewById(R.id.image_slider);
        handler = new Handler();
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // The current item is set before the page listener is added below, so showing the opening
        // page is not counted as a page change.
        viewPager.setCurrentItem(position);
        imageName = imageUrls[position];

        favDb = new FavoriteDb(this);
        // Sets the initial heart state with the same rule as updateLikeState, applied to the
        // opening image.
        List<SettingsRecord> favList = favDb.findByUrl(imageName);

        if (favList.size() == 0) {
            Log.d("SlideImage", "Not liked");
            likeButton.setLiked(false);
        } else {
            Log.d("SlideImage", "liked");
            if (favList.get(0).getImageUrl().equals(imageName)) {
                likeButton.setLiked(true);
            }
        }

        // Loads the current image into the round header avatar, with spaces encoded as %20. Both
        // listener callbacks return false, so Glide's default handling sets the image or leaves
        // the placeholder.
        com.bumptech.glide.Glide.with(this)
                .load("http://media.example/Bts//upload/" + imageUrls[position].replace(" ", "%20"))
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.ic_launcher))
                .into(profileImage);

        // Counts one view for the opening image. Each later page change sends another request.
        updateViewCount(itemIds[position]);

        // Opens the shared store here, so the first onResume finds it open and returns early.
        favStore = FavoriteDb.FavoriteDbManager.INSTANCE;
        favStore.open(getApplicationContext());

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        options.showImageForEmptyUri(R.drawable.ic_slider);
        options.showImageOnFail(R.drawable.ic_slider);
        options.resetViewBeforeLoading(true);
        options.cacheOnDisk(false);
        options.imageScaleType(ImageScaleType.NONE);
        options.bitmapConfig(android.graphics.Bitmap.Config.RGB_565);
        options.considerExifParams(false);
        options.build();

        // The banner ad is made visible only once onAdLoaded fires.
        MobileAds.initialize(this, getResources().getString(R.string.admob_banner_unit_id));
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the avatar opens the category screen with an Intent that carries no extras.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivitySlideImage.this, ActivityWallpaperByCategory.class);
                startActivity(i);
            }
        });

        // Shares the current image. The library downloads the file first and then starts the share
        // intent, whether or not isError is set.
        findViewById(R.id.fab_share2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = viewPager.getCurrentItem();

                new com.garmevex.libs.omegaintentbuilder.OmegaIntentBuilder(ActivitySlideImage.this)
                        .share()
                        .filesUrls(new String[]{"http://media.example/Bts//upload/" + imageUrls[position].replace(" ", "%20")})
                        .download(new com.garmevex.libs.omegaintentbuilder.downloader.DownloadCallback() {
                            @Override
                            public void onDownloaded(boolean isError, com.garmevex.libs.omegaintentbuilder.handlers.ContextIntentHandler intentHandler) {
                                intentHandler.startActivity();
                            }
                        });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With storage permission granted, loads the current page's image in WallpaperTask.
        // Otherwise it records action 1 and asks for permission, and a grant replays this click.
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ActivitySlideImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    position = viewPager.getCurrentItem();
                    new WallpaperTask().execute("http://media.example/Bts//upload/" + imageUrls[position]);
                } else {
                    permissionAction = 1;
                    requestStoragePermission();
                }

            }
        });
        // Both like and unlike increase the shared fav_count, and every even count tries an
        // interstitial (the 2nd, 4th and 6th tap). The database changes only when it does not
        // already match the new state, so a repeated callback adds or removes nothing twice.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void unLiked(LikeButton likeButton) {
                int count = prefs.getInt("fav_count");
                count++;
                prefs.putInt("fav_count", count);

                if (count % 2 == 0) {
                    showInterstitial();
                }

                position = viewPager.getCurrentItem();
                imageName = imageUrls[position];
                List<SettingsRecord> favList = favDb.findByUrl(imageName);
                if (favList.size() != 0) {
                    removeFavorite(position);
                }

            }

            @Override
            public void liked(LikeButton likeButton) {
                int count = prefs.getInt("fav_count");
                count++;
                prefs.putInt("fav_count", count);

                if (count % 2 == 0) {
                    showInterstitial();
                }

                position = viewPager.getCurrentItem();
                imageName = imageUrls[position];
                List<SettingsRecord> favList = favDb.findByUrl(imageName);
                if (favList.size() == 0) {
                    addFavorite(position);
                }

            }


        });
        // Applies the permission check and download counters, then saves the current image.
        // Without permission it records action 2 and asks, and a grant replays this click.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ActivitySlideImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    if (downloadTracking) {

                        // The time window is checked only once the stored download_count_new or
                        // newDownloadCount passes 999999999. Below that, each save just increases
                        // the counter and stamps the time.
                        if (prefs.getInt("download_count_new") > 999999999 || newDownloadCount > 999999999) {

                            downloadDate = Calendar.getInstance().getTime();

                            Date lastDownloadTime = null;
                            try {
                                // download_time was written with the same pattern, so parsing
                                // gives back the minute of the last counted download.
                                lastDownloadTime = dateFormat.parse(prefs.getString("download_time"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Formats and reparses the same minute, so lastDownloadDay holds the
                            // same instant as lastDownloadTime and becomes the start of the
                            // window.
                            String lastDownloadTimeString = dateFormat.format(lastDownloadTime);


                            Date lastDownloadDay = null;
                            try {
                                lastDownloadDay = dateFormat.parse(lastDownloadTimeString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // downloads stay blocked for 240 minutes after the last one
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(lastDownloadDay);
                            calendar.add(Calendar.MINUTE, 240);


                            // A download is blocked when now falls strictly between the last
                            // download and 240 minutes after it. Example: with the last download
                            // at 10:00, a click at 12:30 is before 14:00 and shows the limit
                            // dialog; a click at 14:05 passes.
                            if (downloadDate.after(lastDownloadTime) && downloadDate.before(calendar.getTime())) {
                                showMaximumDialog();
                                return;
                            } else {

                                // Leaving the window resets both counters to 1 and stamps the
                                // current time. The image is then saved and an ad tried, and the
                                // method returns before the shared counting code below.
                                prefs.putInt("download_count", 1);
                                prefs.putInt("download_count_new", 1);
                                newDownloadCount = 1;
                                String daten = dateFormat.format(new Date());
                                prefs.putString("download_time", daten);
                                position = viewPager.getCurrentItem();
                                // .png files are copied byte for byte with a progress bar. Other
                                // files are decoded and rewritten as JPEG.
                                if (imageUrls[position].endsWith(".png")) {
                                    new DownloadImageTask(ActivitySlideImage.this).execute("http://media.example/Bts//upload/" + imageUrls[position]);
                                } else {
                                    new SaveBitmapTask(ActivitySlideImage.this).execute("http://media.example/Bts//upload/" + imageUrls[position]);

                                }

                                showInterstitial();
                                return;
                            }


                        } else {

                            // Normal path: increments download_count_new, keeps newDownloadCount
                            // in step, and records the current time as the start of the next
                            // window.
                            int count = prefs.getInt("download_count_new");
                            count++;
                            prefs.putInt("download_count_new", count);
                            newDownloadCount = count;
                            String daten = dateFormat.format(new Date());
                            prefs.putString("download_time", daten);
                        }
                    } else {
                        int count = prefs.getInt("download_count_new");
                        count++;
                        prefs.putInt("download_count_new", count);


                        String daten = dateFormat.format(new Date());
                        prefs.putString("download_time", daten);

                    }

                    // download_count drives an extra interstitial on every second save (counts 2,
                    // 4 and 6) before the download starts.
                    int count = prefs.getInt("download_count");
                    count++;
                    prefs.putInt("download_count", count);

                    if (count % 2 == 0) {
                        showInterstitial();
                    }

                    position = viewPager.getCurrentItem();

                    if (imageUrls[position].endsWith(".png")) {
                        new DownloadImageTask(ActivitySlideImage.this).execute("http://media.example/Bts//upload/" + imageUrls[position]);
                    } else {
                        new SaveBitmapTask(ActivitySlideImage.this).execute("http://media.example/Bts//upload/" + imageUrls[position]);
                    }

                    showInterstitial();

                } else {
                    permissionAction = 2;
                    requestStoragePermission();
                }
            }
        });

        // Each page change updates the header, the view count, the shared category fields and the
        // heart for the new page, and may show an ad.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // slide_count is kept in preferences, so it carries over between visits. An
                // interstitial is tried on every ninth page change, for example at counts 9, 18
                // and 27.
                int count = prefs.getInt("slide_count");
                count++;
                prefs.putInt("slide_count", count);

                if (count % 9 == 0) {
                    showInterstitial();
                }

                if (!settled) {
                    settled = true;
                    Toast.makeText(ActivitySlideImage.this, "Setted True on Page Change", Toast.LENGTH_SHORT).show();
                }

                // Reads the new page index from the pager and uses it for every lookup below.
                int currentPagee = viewPager.getCurrentItem();
                if (imageCounts != null) {
                    viewCountLayout.setVisibility(View.VISIBLE);
                    viewCountText.setText(AppUtils.formatCount(Long.parseLong(imageCounts[currentPagee])));
                } else {
                    viewCountLayout.setVisibility(View.GONE);
                }
                nameText.setText(catNames[currentPagee]);
                com.bumptech.glide.Glide.with(ActivitySlideImage.this)
                        .load("http://media.example/Bts//upload/" + imageUrls[currentPagee].replace(" ", "%20"))
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .centerCrop()
                                .placeholder(R.mipmap.ic_launcher))
                        .into(profileImage);
                updateViewCount(itemIds[currentPagee]);
                imageName = imageUrls[currentPagee];
                AppConfig.categoryId = catIds[currentPagee];
                AppConfig.categoryName = catNames[currentPagee];
                // Same favorite lookup rule as updateLikeState, applied to the newly selected
                // image.
                List<SettingsRecord> favList = favDb.findByUrl(imageName);
                if (favList.size() == 0) {
                    Log.d("SlideImage", "Not liked");
                    likeButton.setLiked(false);

                } else {
                    Log.d("SlideImage", "liked");

                    if (favList.get(0).getImageUrl().equals(imageName)) {
                        likeButton.setLiked(true);


                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }


        });
    }

    /**
     * Fetches the bitmap off the UI thread with AppUtils.loadBitmap. On success it offers the
     * bitmap through a "Set as:" chooser to apps that accept ACTION_ATTACH_DATA.
     */
    private class WallpaperTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            return AppUtils.loadBitmap(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // AppUtils.getImageUri supplies a Uri for the bitmap, which is labelled image/jpeg
                // both as the data type and in a mimeType extra.
                intent.setDataAndType(AppUtils.getImageUri(ActivitySlideImage.this, bitmap), "image/jpeg");
                intent.putExtra("mimeType", "image/jpeg");
                startActivity(Intent.createChooser(intent, "Set as:"));
            }

            // wallpaper_count increases even when the bitmap is null, and every second count tries
            // an interstitial.
            int count = prefs.getInt("wallpaper_count");
            count++;
            prefs.putInt("wallpaper_count", count);

            if (count % 2 == 0) {
                showInterstitial();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Downloads and decodes the image into a Bitmap, writes it as quality-100 JPEG to the saved
     * folder on external storage, and asks the media scanner to index it. The returned label
     * chooses the toast.
     */
    public class SaveBitmapTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private Context context;
        Bitmap bitmap = null;
        URL url;
        File file;

        public SaveBitmapTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // url is kept in a field because the file name is taken from its path further
                // down.
                url = new URL(args[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // no image came (the connection or the decoding failed): nothing is written, no toast shown
            if (bitmap == null)
                return null;

            String root = Environment.getExternalStorageDirectory().toString();

            String look = null;
            try {
                String path = url.getPath();
                // The file name is "Image__" plus the last path segment of the URL; for example,
                // an image at .../upload/photo.jpg is saved as Image__photo.jpg.
                String idStr = path.substring(path.lastIndexOf('/') + 1);
                File myDir = new File(root + "/" + getResources().getString(R.string.saved_folder_name) + "/");
                myDir.mkdirs();
                String fname = "Image__" + idStr;
                file = new File(myDir, fname);
                // look records whether a file with that name was already there before this write.
                // The write below runs in both cases and replaces any old contents.
                if (file.exists())
                    look = "exists";
                else
                    look = "saved";

                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                String[] paths = {file.toString()};
                // Scanning makes the written file visible to gallery apps. The completion callback
                // does nothing.
                MediaScannerConnection.scanFile(ActivitySlideImage.this, paths, null, new android.media.MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns whichever label was set before any exception. It is null only when the
            // failure came before the exists check, and then no toast shows.
            return look;
        }


        @Override
        protected void onPostExecute(String result) {
            if ("saved".equals(result))
                AppUtils.showToast(ActivitySlideImage.this, getResources().getString(R.string.saved_successfully));
            else if ("exists".equals(result))
                AppUtils.showToast(ActivitySlideImage.this, getString(R.string.image_already_saved));
            // The dismiss is wrapped because onPreExecute may have failed to create the dialog,
            // leaving it null.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is themed through a ContextThemeWrapper around the passed context. It
                // shows no progress value, cannot be cancelled, and stays until onPostExecute.
                progressDialog = new ProgressDialog(new android.support.v7.view.ContextThemeWrapper(context, R.style.CustomFontDialog));
                progressDialog.setMessage(getResources().getString(R.string.downloading));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the file unchanged to the saved folder and reports percent progress to a horizontal
     * dialog. It returns "exists" without downloading when a file with the target name is already
     * present.
     */
    public class DownloadImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // Wrapped because the dialog may be missing if onPreExecute failed.
                progressDialog.setProgress(values[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private ProgressDialog progressDialog;
        private Context context;
        URL url;
        File file;

        public DownloadImageTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected String doInBackground(String... args) {

            String result = null;
            try {

                url = new URL(args[0]);
                String path = url.getPath();
                // Uses the same naming rule as SaveBitmapTask, so each task treats files saved by
                // the other as already existing.
                String idStr = path.substring(path.lastIndexOf('/') + 1);
                File root = Environment.getExternalStorageDirectory();
                File cacheDir = new File(root.getAbsolutePath() + "/" + getResources().getString(R.string.saved_folder_name) + "/");
                cacheDir.mkdirs();
                String fname = "Image__" + idStr;
                file = new File(cacheDir, fname);
                if (file.exists()) {
                    Log.e("SAVEDORNOT", "NOEXISTS");
                    return "exists";
                }
                result = "saved";

            } catch (Exception e) {
                // A failure while building the path returns null, because result is still unset at
                // this point, and no toast is shown.
                Log.e("Error: ", e.getMessage());
                return result;
            }

            // the file is not there yet, so download it with progress updates
            InputStream input = null;
            OutputStream output = null;
            try {
                Log.e("SAVEDORNOT", "EXISTS");
                URLConnection connection = url.openConnection();
                connection.connect();
                // The length is read from this connection, while the bytes are read through a
                // second stream from url.openStream(), wrapped in an 8192-byte buffer.
                int contentLength = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(file);
                byte[] data = new byte[1024];
                long total = 0;
                int read;
                while ((read = input.read(data)) != -1) {
                    total += read;
                    // Percent done is bytes read so far over the declared length; for example,
                    // 2048 of 4096 bytes publishes 50.
                    publishProgress((int) (100 * total / contentLength));
                    output.write(data, 0, read);
                }
                output.flush();
                output.close();
                input.close();
                String[] paths = {file.toString()};
                MediaScannerConnection.scanFile(ActivitySlideImage.this, paths, null, new android.media.MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                return "saved";
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // a failed download saved nothing: no toast, and no partial file to pass for a saved one
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException ignored) {
                }
                file.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if ("saved".equals(result))
                AppUtils.showToast(ActivitySlideImage.this, getResources().getString(R.string.saved_successfully));
            else if ("exists".equals(result))
                AppUtils.showToast(ActivitySlideImage.this, getString(R.string.image_already_saved));
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // A horizontal bar from 0 to 100 that matches the percentages published from
                // doInBackground. It cannot be cancelled.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.downloading));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Provides one page per entry in imageUrls. Each page is a freshly inflated view, and that
     * view is also the key object the pager tracks.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.view_pager_item_crop, container, false);
            TextView catNameText = (TextView) view.findViewById(R.id.catnammmme);
            catNameText.setText(catNames[position]);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // Plays zoom_out2 once on the image and starts zoom_out when it ends.
            Animation anim_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out2);
            final Animation anim_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
            imageView.startAnimation(anim_in);
            anim_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView.startAnimation(anim_out);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            // The progress bar is hidden on either Glide outcome. Returning false keeps Glide's
            // own handling, so the loaded image or the ic_slider placeholder still shows.
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
            com.bumptech.glide.Glide.with(ActivitySlideImage.this)
                    .load("http://media.example/Bts//upload/" + imageUrls[position].replace(" ", "%20"))
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.ic_slider))
                    .into(imageView);

            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes slideRunnable from the handler created in onCreate, then closes the shared
        // favorite store if it was set.
        handler.removeCallbacks(slideRunnable);
        if (favStore != null)
            favStore.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Chooses the save task the same way as the save button, but without its permission
            // check, counters or ads.
            case R.id.menu_save:

                position = viewPager.getCurrentItem();

                if (imageUrls[position].endsWith(".png")) {
                    new DownloadImageTask(this)
                            .execute("http://media.example/Bts//upload/" + imageUrls[position]);
                } else {
                    new SaveBitmapTask(this)
                            .execute("http://media.example/Bts//upload/" + imageUrls[position]);
                }

                return true;
            case R.id.menu_set_as_wallpaper:

                // Loads the current image with spaces encoded as %20 and passes it to
                // WallpaperTask. No permission check is made on this path.
                position = viewPager.getCurrentItem();

                // execute the task
                String url1 = "http://media.example/Bts//upload/" + imageUrls[position].replace(" ", "%20");
                new WallpaperTask().execute(url1);

                return true;

            // Toggles the favorite: with no record it adds one, and with a record for the same URL
            // it removes it.
            case R.id.menu_fav:

                position = viewPager.getCurrentItem();
                imageName = imageUrls[position];
                List<SettingsRecord> favList = favDb.findByUrl(imageName);
                if (favList.size() == 0) {
                    addFavorite(position);
                } else {
                    if (favList.get(0).getImageUrl().equals(imageName)) {
                        removeFavorite(position);
                    }
                }


                return true;

            // The action-bar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
