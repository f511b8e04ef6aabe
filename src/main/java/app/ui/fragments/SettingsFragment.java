/*
 * Settings screen. onCreateView inflates the layout, then initViews binds the views and sets the
 * push switch from the stored preference, then setupListeners attaches a handler to each row; this
 * order matters because the handlers are attached to fields that initViews assigns. The rows share
 * the app, open the store page, DMCA, privacy and language screens, clear the cache after a
 * confirmation dialog, show the ad consent form, or compose a bug-report email whose body comes
 * from buildDeviceInfo. The switch keeps the OneSignal subscription and the "block_notification"
 * preference in step. onActivityCreated then shows the stored language name.
 */
package app.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.onesignal.OneSignal;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.activities.SelectLanguageActivity;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.PreferenceStore;

import app.storage.cache.CacheManager;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsFragment extends Fragment {

    private Toolbar toolbar;
    private SwitchCompat pushSwitch;
    private LinearLayout shareLayout, rateLayout, cacheLayout, dmcaLayout, gdprLayout;
    private LinearLayout privacyLayout, bugsLayout, languageLayout;
    private PreferenceStore prefs;
    private View rootView;
    /**
     * Kept as a field so the listener's onConsentFormLoaded can show the same form once it has
     * loaded.
     */
    private ConsentForm consentForm;
    private TextView languageText;



    /**
     * Static method to build the device and app info
     * to be shown on the email client.
     */
    public static String buildDeviceInfo(Context context) {

        // The text starts with three newlines and then has one line each for brand and model, OS
        // release, the fixed version text "2.0.0" and the app name. Each label from the string
        // resources is appended directly before its value, and the last line has no trailing
        // newline.
        StringBuilder deviceInfo = new StringBuilder();
        String deviceBrand = Build.BRAND;
        String buildModel = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;

        deviceInfo.append("\n\n");
        deviceInfo.append("\n");
        deviceInfo.append(context.getString(R.string.device));
        deviceInfo.append(deviceBrand);
        deviceInfo.append(" ");
        deviceInfo.append(buildModel);
        deviceInfo.append("\n");
        deviceInfo.append(context.getString(R.string.device_os));
        deviceInfo.append(androidVersion);
        deviceInfo.append("\n");
        deviceInfo.append(context.getString(R.string.version_code));
        deviceInfo.append("2.0.0").append("\n");
        deviceInfo.append(context.getString(R.string.app_name_text));
        deviceInfo.append(context.getString(R.string.app_name));

        return deviceInfo.toString();
    }

    private void initViews() {
        prefs = new PreferenceStore(getActivity());
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        pushSwitch = (SwitchCompat) rootView.findViewById(R.id.switchPush);
        //Get the preferences to show switch states
        if (prefs.getString("block_notification").equals("1") ||
                (prefs.getString("block_notification") == null || TextUtils.isEmpty
                        (prefs.getString("block_notification")))) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }
        // Runs each time the view is created, so the push subscription is set from the stored
        // choice even if the user never touches the switch.
        OneSignal.setSubscription(pushSwitch.isChecked());
        languageText = (TextView) rootView.findViewById(R.id.language);


        shareLayout = (LinearLayout) rootView.findViewById(R.id.llShare);
        rateLayout = (LinearLayout) rootView.findViewById(R.id.llRate);
        cacheLayout = (LinearLayout) rootView.findViewById(R.id.llCache);
        dmcaLayout = (LinearLayout) rootView.findViewById(R.id.llDmca);
        gdprLayout = (LinearLayout) rootView.findViewById(R.id.llGDPR);
        TextView versionText = (TextView) rootView.findViewById(R.id.version);
        privacyLayout = (LinearLayout) rootView.findViewById(R.id.llPrivacyPolicy);
        bugsLayout = (LinearLayout) rootView.findViewById(R.id.llBugs);
        languageLayout = (LinearLayout) rootView.findViewById(R.id.llLanguage);
        TextView saveLocation = (TextView) rootView.findViewById(R.id.storage_location);
        // The displayed save location is a fixed storage path followed by the folder name from
        // resources.
        saveLocation.setText("/storage/emulated/0/" + getResources().getString(R.string.saved_folder_name));
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton isChecked, boolean b) {
                if (b == true) {
                    OneSignal.setSubscription(true);
                    prefs.putString("block_notification", "1");
                } else {
                    OneSignal.setSubscription(false);
                    prefs.putString("block_notification", "2");
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
                shareAppIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text is the share message followed by a store web link built from
                // this app's package name.
                shareAppIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n" + "https://play.google.com/store/apps/details?id=" +
                        getActivity().getPackageName());
                shareAppIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareAppIntent, getString(R.string.share)));
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getActivity().getPackageName();
                // Tries the store app's market scheme first. If no activity handles it,
                // ActivityNotFoundException leads to the same page over the web.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });

        //Clear Cache
        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.confirmation));
                builder.setMessage(getString(R.string.clear_cache));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        CacheManager.clearCache(getActivity());
                        // The confirmation message is posted 200 ms after the dialog is dismissed
                        // and the cache is cleared.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), getString(R.string.cache_cleared));
                            }
                        }, 200);

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        //View DMCA notice
        dmcaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dmca_url))));
            }
        });
        //Select the application language
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SelectLanguageActivity.class));
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            }
        });
        //VIew GDPR
        gdprLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyConsentForm();
            }
        });

        bugsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // The mailto-only selector limits the chooser to email apps, while the intent it
                // is set on carries the address, subject and device-info body.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@developer.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bugs_suggetion));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo(getContext()));
                intent.setSelector(emailIntent);
                startActivity(intent);
            }
        });
    }

    private void showPrivacyConsentForm() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // Both update callbacks are empty, so the form below is built and loaded whatever the
        // consent status turns out to be.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });
        URL privacyUrl = null;
        try {
            // If the URL fails to parse, the error is printed and privacyUrl stays null when it is
            // passed to the builder.
            privacyUrl = new URL("http://www.developer.example/p/privacy-policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(getActivity(), privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form can be shown only after it has loaded, so show is called from
                        // this callback after load() below starts the loading.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        AppUtils.showMessage(getActivity(), errorDescription);
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews and setupListeners, because both look up views
        // through it.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews();
        setupListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This local instance shadows the field; it reads the stored language name, which is
        // logged and then shown in languageText.
        PreferenceStore prefs = new PreferenceStore(getActivity());
        Log.d("DevLog",prefs.getLanguage());
        languageText.setText(prefs.getLanguage());
    }



}
