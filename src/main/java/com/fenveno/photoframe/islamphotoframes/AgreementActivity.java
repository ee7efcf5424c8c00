/*
 * Runs the agreement screen, which asks for ad consent, loads remote config, preloads interstitial
 * ads and routes navigation through them. On create, requestConsentInfo asks the Google consent
 * SDK for the user's status and, where the location is in the EEA or unknown, shows a consent
 * form; the result is recorded in Global.nonPersonalizedAds. The start button runs ConfigLoadTask,
 * whose completion preloads an AdMob or Facebook interstitial for the current Global adNetworkTurn
 * and opens PackageSelectionActivity. A back press hands ExitActivity to launchWithAd, which
 * stores it in the pending fields. AdLoadingTask and showInterstitial then display a loaded ad,
 * and continueAfterAd launches the pending intent when the ad closes, fails, or is skipped.
 */
package com.fenveno.photoframe.islamphotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import config.AdUnit;
import config.NetworkChecker;

import java.net.MalformedURLException;
import java.net.URL;

public class AgreementActivity extends Activity {
    public static String gdprTag = "GDPR";
    private Context context;
    /**
     * Stays null until onCreate, and every config, ad and back-press path calls isAvailable on it,
     * so none of them may run before onCreate.
     */
    NetworkChecker networkChecker = null;
    /**
     * Both unit ids are filled and trimmed by fetchInterstitialId just before the matching load
     * method reads them.
     */
    String adMobAdUnitId;
    String fbAdUnitId;
    /**
     * Appended to the admob_inter or fb_inter string resource to form the key passed to
     * Global.configLoader.getAdUnit, so each screen can have its own ad units.
     */
    String screenKey = "AgreementActivity";
    private ConsentForm consentForm;
    private InterstitialAd adMobInterstitial = null;
    private com.facebook.ads.InterstitialAd fbInterstitial = null;
    /**
     * These three fields form the pending navigation that launchWithAd sets and continueAfterAd
     * consumes and clears; a request code above 0 means start for result.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean finishAfterAd = false;
    /**
     * Starts true, so a back press before any fetch still tries the ad path; fetchInterstitialId
     * sets it false when the config has no usable unit id.
     */
    Boolean adLoadable = true;

    /**
     * Builds a consent form offering both personalized and non-personalized ads, then loads it;
     * showing happens only from onConsentFormLoaded, because load completes asynchronously.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/notes/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        displayConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        if (userPrefersAdFree) {
                        } else {
                            // UNKNOWN is handled the same as NON_PERSONALIZED, so closing the form
                            // without a clear choice yields non-personalized requests.
                            switch (consentStatus) {
                                case UNKNOWN:
                                    setNonPersonalizedAds();
                                    break;
                                case PERSONALIZED:
                                    setPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    private void displayConsentForm() {
        if (consentForm != null) {
            // Showing a dialog window on an activity that is finishing can throw a bad-token
            // error, so a form that loads late is dropped.
            if (consentForm != null && !isFinishing()) {
                consentForm.show();
            }
        }
    }

    /**
     * Reuses the privacy_policy layout to render the how_to_use_app HTML string, and
     * LinkMovementMethod makes links inside it tappable.
     */
    private void showHowToUse() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.privacy_policy, null);
        TextView txtHtml = dialogView.findViewById(R.id.txtHTML);
        txtHtml.setText(Html.fromHtml(getResources().getString(R.string.how_to_use_app)));
        txtHtml.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setTitle("How to Use");
        bd.setView(dialogView);
        bd.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bd.create().show();
    }

    /**
     * Both consent setters write the status to the consent SDK and mirror it in
     * Global.nonPersonalizedAds, which loadAdMobInterstitial reads when it builds each request.
     */
    private void setNonPersonalizedAds() {
        ConsentInformation.getInstance(AgreementActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Global.nonPersonalizedAds = true;
    }

    private void setPersonalizedAds() {
        ConsentInformation.getInstance(AgreementActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
        Global.nonPersonalizedAds = false;
    }

    private void showPrivacyPolicy() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.privacy_policy, null);
        TextView txtHtml = dialogView.findViewById(R.id.txtHTML);
        txtHtml.setText(Html.fromHtml(getResources().getString(R.string.licesense_one)));
        txtHtml.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setTitle("Privacy Policy");
        bd.setView(dialogView);
        bd.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bd.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 5 is the one onBackPressed uses for ExitActivity. A "code" extra of "11"
        // closes this screen, and any other result, cancel included, preloads a fresh interstitial
        // for the next back press; an exception such as a missing extra only prints a stack trace.
        if (requestCode == 5) {
            try {
                if (resultCode == Activity.RESULT_OK) {

                    if (intent.getStringExtra("code").equals("11")) {
                        finish();
                    } else {

                        if (networkChecker.isAvailable() && Global.remoteConfig != null) {
                            fetchInterstitialId();
                        }
                    }
                } else {

                    if (networkChecker.isAvailable() && Global.remoteConfig != null) {
                        fetchInterstitialId();
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {

        // Online with config loaded and AdMob's turn with its interstitial enabled, the ad path is
        // taken only if an ad is already loaded. Any other online case defers to launchWithAd.
        // Offline, or with no config, ExitActivity opens directly.
        Intent intent = new Intent(AgreementActivity.this, ExitActivity.class);

        if (networkChecker.isAvailable() && Global.remoteConfig != null) {
            if (Global.getInstance().adNetworkTurn == 1 && Global.remoteConfig.isAdMobEnabled()
                    && Global.remoteConfig.isAdMobInterstitialEnabled()) {

                if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                    // Passes finishAfter as false so this activity stays alive to receive
                    // ExitActivity's result in onActivityResult.
                    launchWithAd(intent, 5, false);
                } else {
                    startActivityForResult(intent, 5);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } else {
                launchWithAd(intent, 5, false);

            }
        } else {
            startActivityForResult(intent, 5);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request an update to the consent information.
        requestConsentInfo();
        // Created before bindButtons so click handlers and later tasks find it set.
        networkChecker = new NetworkChecker(this);
        setContentView(R.layout.activity_agreement);
        // AdLoadingTask builds its ProgressDialog from this field, so it must be assigned before
        // any launchWithAd call.
        context = this;
        bindButtons();

    }

    @Override
    public void onDestroy() {
        // Releases the Facebook ad and nulls the field so no later check sees a destroyed ad.
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    private void requestConsentInfo() {
        // The publisher id comes from a string resource; the callback arrives asynchronously,
        // after the layout is set.
        String[] publisherIds = {getResources().getString(R.string.a_PublisherID)};
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(publisherIds,new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        setPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        setNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        // With no stored choice, the form is shown only for EEA or unknown
                        // locations, and everyone else defaults to personalized ads.
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            setPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    /**
     * Starts the interstitial preload first, since loading is asynchronous, so an ad may be ready
     * for a later back press. It also stores the tablet flag from the resource qualifier in Global
     * before the next screen is started.
     */
    private void proceedToPackageSelection() {
        if (networkChecker.isAvailable() && Global.remoteConfig != null) {
            fetchInterstitialId();
        }

        Global.isTablet = getResources().getBoolean(R.bool.isTablet);
        Intent intent = new Intent(AgreementActivity.this, PackageSelectionActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void bindButtons() {

        findViewById(R.id.txt_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new ConfigLoadTask, and its non-cancelable progress dialog
                // blocks further taps while it runs.
                new ConfigLoadTask().execute();
            }
        });

        findViewById(R.id.imgPrivacyPolicy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
        findViewById(R.id.txtHowtoUse).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHowToUse();
            }
        });

        // The GDPR button is offered only for EEA or unknown locations, and tapping it reopens the
        // consent form so the choice can be changed.
        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.VISIBLE);
            findViewById(R.id.imgGDPRPolicy).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showConsentForm();
                }
            });

        } else {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.GONE);

        }

    }

    public void showInterstitial() {
        // Turn 1 means AdMob and turn 2 means Facebook, each used only if both its network and
        // interstitial flags are on. A loaded ad is shown and its listener later calls
        // continueAfterAd; otherwise navigation continues at once. Global.remoteConfig must be
        // non-null here.
        if (Global.getInstance().adNetworkTurn == 1 && Global.remoteConfig.isAdMobEnabled()
                && Global.remoteConfig.isAdMobInterstitialEnabled()) {
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            } else {
                continueAfterAd();
            }
            // Alternate to the other network for the next interstitial when it is enabled.
            Global.getInstance().adNetworkTurn = (Global.getInstance().adNetworkTurn == 1
                    && Global.remoteConfig.isFacebookEnabled() && Global.remoteConfig.isFacebookInterstitialEnabled())
                    ? 2 : Global.getInstance().adNetworkTurn;

        } else if (Global.getInstance().adNetworkTurn == 2 && Global.remoteConfig.isFacebookEnabled()
                && Global.remoteConfig.isFacebookInterstitialEnabled()) {
            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
            } else {
                continueAfterAd();
            }
            Global.getInstance().adNetworkTurn = (Global.getInstance().adNetworkTurn == 2
                    && Global.remoteConfig.isAdMobEnabled() && Global.remoteConfig.isAdMobInterstitialEnabled())
                    ? 1 : Global.getInstance().adNetworkTurn;

        } else {
            continueAfterAd();

        }
    }

    /**
     * Cases are checked in order. A pending intent with a request code above 0 starts for result
     * and keeps this screen. Otherwise finishAfterAd starts the intent and finishes this screen.
     * Otherwise the intent is just started. With no intent, finishAfterAd alone finishes. With
     * nothing pending this does nothing, so a callback from a preload that failed has no effect.
     */
    public void continueAfterAd() {
        if (pendingIntent != null && pendingRequestCode > 0) {
            startActivityForResult(pendingIntent, pendingRequestCode);
            // Clearing the pending fields right after launching stops a second ad callback from
            // starting the same screen again.
            pendingIntent = null;
            pendingRequestCode = 0;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pendingIntent != null && finishAfterAd) {
            startActivity(pendingIntent);
            pendingRequestCode = 0;
            pendingIntent = null;
            finishAfterAd = false;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if (pendingIntent != null) {
            startActivity(pendingIntent);
            pendingRequestCode = 0;
            pendingIntent = null;
            finishAfterAd = false;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (finishAfterAd) {
            finish();
        }
    }

    public void loadAdMobInterstitial() {

        // Each call creates a new ad object, replacing any earlier one in the field.
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(adMobAdUnitId);
        AdRequest adRequest;
        // Non-personalized consent adds the extras bundle from Global to the AdMob adapter; both
        // requests register the test device id from resources.
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedExtras())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // Closing the ad and failing to load both resume navigation, so a pending intent
                // never waits on an ad that will not show.
                continueAfterAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                continueAfterAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    public void fetchInterstitialId() {
        AdUnit adUnit = null;
        // The lookup key is the network's string resource plus screenKey. A missing unit or an id
        // equal to "" sets adLoadable false so launchWithAd skips the ad wait. If neither network
        // applies, adLoadable is left unchanged.
        if (Global.remoteConfig.isAdMobEnabled() && Global.getInstance().adNetworkTurn == 1
                && Global.remoteConfig.isAdMobInterstitialEnabled()) {
            adUnit = Global.configLoader.getAdUnit(getResources().getString(R.string.admob_inter) + this.screenKey);
            if (adUnit == null || adUnit.getId().equalsIgnoreCase("")) {
                adLoadable = false;
            } else {
                adMobAdUnitId = adUnit.getId();
                this.adMobAdUnitId = this.adMobAdUnitId.trim();
                loadAdMobInterstitial();
                adLoadable = true;
            }
        } else if (Global.remoteConfig.isFacebookEnabled() && Global.getInstance().adNetworkTurn == 2
                && Global.remoteConfig.isFacebookInterstitialEnabled()) {
            adUnit = Global.configLoader.getAdUnit(getResources().getString(R.string.fb_inter) + this.screenKey);
            if (adUnit == null || adUnit.getId().equalsIgnoreCase("")) {
                adLoadable = false;
            } else {
                fbAdUnitId = adUnit.getId();
                this.fbAdUnitId = this.fbAdUnitId.trim();
                loadFacebookInterstitial();
                adLoadable = true;
            }
        }
    }

    public void loadFacebookInterstitial() {
        // The Facebook placement id was set by fetchInterstitialId; the listener is attached
        // before loadAd so no callback is missed.
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, fbAdUnitId);
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // As with AdMob, dismissal and errors both hand control to continueAfterAd.
                continueAfterAd();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                continueAfterAd();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        fbInterstitial.loadAd();
    }

    private class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created when the task is constructed on the main thread, before onPreExecute shows it.
         */
        ProgressDialog loadProgress = new ProgressDialog(AgreementActivity.this);

        @Override
        protected Void doInBackground(Void... params) {

            // Config is fetched only when online. If the loader is absent, an earlier
            // Global.remoteConfig is kept, and applyConfig runs only for a non-null config.
            if (networkChecker.isAvailable()) {
                if (Global.configLoader != null) {
                    Global.remoteConfig = Global.configLoader.loadConfig();
                }
                if (Global.remoteConfig != null) {
                    Global.getInstance().applyConfig(Global.remoteConfig);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadProgress != null) {
                loadProgress.setMessage(getResources().getString(R.string.wait_msg));
                loadProgress.setCancelable(false);
                loadProgress.show();
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed only while the activity is not finishing, but navigation
                // proceeds either way, even when config could not be loaded.
                if (!AgreementActivity.this.isFinishing()) {
                    if (loadProgress != null && loadProgress.isShowing()) {
                        loadProgress.dismiss();
                    }
                }
                proceedToPackageSelection();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Shows the msg_ads progress dialog for about one second, with the sleep kept off the main
     * thread, then dismisses it and calls showInterstitial.
     */
    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog adProgress = new ProgressDialog(context);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (adProgress != null) {
                    adProgress.setMessage(getResources().getString(R.string.msg_ads));
                    adProgress.setCancelable(false);
                    adProgress.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (adProgress != null && adProgress.isShowing()) {
                    adProgress.dismiss();
                }
                showInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Stores the navigation as pending before deciding. The ad path is taken only when online,
     * with at least one network's interstitial fully enabled, and adLoadable true. Every other
     * case calls continueAfterAd at once. Any exception only prints a stack trace.
     */
    public void launchWithAd(Intent intent, int requestCode, boolean finishAfter) {
        try {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            finishAfterAd = finishAfter;
            if (networkChecker.isAvailable()) {
                if ((Global.remoteConfig.isFacebookInterstitialEnabled() && Global.remoteConfig.isFacebookEnabled())
                        || (Global.remoteConfig.isAdMobInterstitialEnabled() && Global.remoteConfig.isAdMobEnabled())) {
                    if (adLoadable) {
                        new AdLoadingTask().execute();
                    } else {
                        continueAfterAd();
                    }
                } else {
                    continueAfterAd();
                }
            } else {
                continueAfterAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
