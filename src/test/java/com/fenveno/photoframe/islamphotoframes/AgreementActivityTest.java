/*
 * Robolectric tests of the start screen AgreementActivity. They cover its controls, the consent
 * form with the choice kept across starts, the policy and how-to dialogs, Start loading the remote
 * config and opening PackageSelectionActivity, and the back key showing an interstitial before
 * ExitActivity. Global's statics survive between tests in one process, so resetStatics clears them
 * first. Tests that serve start ConfigServer on its fixed port, and stopServer frees that port for
 * the next test. Background work is awaited by pumping the main looper in waitFor.
 */
package com.fenveno.photoframe.islamphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    /**
     * This is set only by tests that call serve; otherwise it stays null, which stopServer checks.
     */
    private HttpServer server;

    @Before
    public void resetStatics() {
        Global.remoteConfig = null;
        Global.nonPersonalizedAds = false;
        // This is true here, and the Start test expects false after tapping Start, so that false
        // must come from the screen and not from this default.
        Global.isTablet = true;
        // Every test begins inside the EEA or with an unknown location, so the consent form is
        // offered unless a test changes this.
        ConsentInformation.inEeaOrUnknown = true;
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 frees port 8089 at once; otherwise the next test that serves could not
            // bind it.
            server.stop(0);
        }
    }

    private AgreementActivity start() {
        // setup() runs create, start, resume and makes the window visible, so views and dialogs
        // can be inspected right away.
        return Robolectric.buildActivity(AgreementActivity.class).setup().get();
    }

    private void serve(Path json) throws Exception {
        // This always uses port 8089, unlike ConfigLoaderTest, which takes any free port.
        server = ConfigServer.start(json, ConfigServer.DEFAULT_PORT);
    }

    private static void idle() {
        // Runs every task posted to the main looper so far; the stubs deliver their load, consent
        // and show callbacks there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AsyncTask work runs on a real thread: run the main looper until done holds, at most 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 10 ms sleep each make up the 5 s. The looper is run before each sleep
        // because the task's completion callback is posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails here instead of
        // letting the caller read a null.
        assertTrue(done.getAsBoolean());
    }

    /** Taps Start and waits for the next screen, which is returned. */
    private String tapStart(AgreementActivity activity) throws InterruptedException {
        activity.findViewById(R.id.txt_start).performClick();
        // A progress dialog must be up right after the click, before the background load has
        // finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Unlike peek, get removes the intent, so the next tapStart or pressBack waits for a new
        // one.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    /** Presses back and waits for the exit screen to be opened for a result. */
    private IntentForResult pressBack(AgreementActivity activity) throws InterruptedException {
        activity.onBackPressed();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        // The screen must ask for ExitActivity with request code 5; the exit-screen test feeds
        // results back against this request.
        assertEquals(5, exit.requestCode);
        return exit;
    }

    @Test
    public void startScreenShowsItsControls_consentButtonOnlyWhereConsentApplies() {
        AgreementActivity activity = start();
        for (int id : new int[] {R.id.txt_start, R.id.txtHowtoUse, R.id.imgPrivacyPolicy, R.id.imgGDPRPolicy}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        // Outside the EEA the button hides, and an unknown status becomes personalized unasked.
        ConsentInformation.inEeaOrUnknown = false;
        // Set to true first, so the assertion below shows that start() set it back to false.
        Global.nonPersonalizedAds = true;
        // The form from the first start is kept, so the assertSame below proves that the second
        // start opened no new alert dialog.
        AlertDialog lastForm = ShadowAlertDialog.getLatestAlertDialog();
        AgreementActivity outside = start();
        assertEquals(View.GONE, outside.findViewById(R.id.imgGDPRPolicy).getVisibility());
        assertFalse(Global.nonPersonalizedAds);
        assertSame(lastForm, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void consentFormOnStart_choiceIsStoredAndReadBackOnTheNextStart() {
        start();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // The negative button is the stub's Non-personalized option.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(Global.nonPersonalizedAds);

        // Cleared so that the next start can only set it again by reading the stored choice.
        Global.nonPersonalizedAds = false;
        start();
        assertTrue(Global.nonPersonalizedAds);
        // The same form object means the second start showed no form: a stored choice is not asked
        // again.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void consentButtonOpensTheForm_closingWithNoChoiceIsNonPersonalized() {
        AgreementActivity activity = start();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Positive is the Personalized option, so the flag must stay false.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(Global.nonPersonalizedAds);

        activity.findViewById(R.id.imgGDPRPolicy).performClick();
        idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, form);
        // cancel fires the stub's cancel listener, which closes the form with UNKNOWN; the screen
        // must treat that as non-personalized.
        form.cancel();
        idle();
        assertTrue(Global.nonPersonalizedAds);

        Global.nonPersonalizedAds = false;
        start();
        // The next start sets the flag again without any tap, so the choice outlived the activity.
        assertTrue(Global.nonPersonalizedAds);
    }

    @Test
    public void privacyPolicyAndHowToUseDialogsShowTheirTexts() {
        AgreementActivity activity = start();
        // Each pair is a button id and the string resource that its dialog shows as HTML.
        int[][] buttonsAndTexts = {{R.id.imgPrivacyPolicy, R.string.licesense_one}, {R.id.txtHowtoUse, R.string.how_to_use_app}};
        for (int[] pair : buttonsAndTexts) {
            activity.findViewById(pair[0]).performClick();
            TextView html = ShadowDialog.getLatestDialog().findViewById(R.id.txtHTML);
            // Both sides go through Html.fromHtml and toString, so only the plain text is
            // compared, not the markup or spans.
            assertEquals(Html.fromHtml(activity.getString(pair[1])).toString(), html.getText().toString());
        }
        // The privacy policy's link is kept as a link.
        activity.findViewById(R.id.imgPrivacyPolicy).performClick();
        // The cast to Spanned holds only if the dialog set styled text instead of a plain string.
        Spanned policy = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtHTML)).getText();
        assertEquals(1, policy.getSpans(0, policy.length(), URLSpan.class).length);
    }

    @Test
    public void startAppliesTheRemoteConfig_preloadsAnAd_andOpensTheNextScreen() throws Exception {
        // The relative path is resolved from the working directory, so these tests must run from
        // the project root.
        serve(Paths.get("stubs/config.json"));
        AgreementActivity activity = start();
        // Set to 2 before Start, so the later assertion of 1 shows that applying the config put
        // AdMob first.
        Global.getInstance().adNetworkTurn = 2;

        assertEquals(PackageSelectionActivity.class.getName(), tapStart(activity));
        assertTrue(Global.remoteConfig.isFacebookInterstitialEnabled());
        assertEquals(1, Global.getInstance().adNetworkTurn);
        // This must match the AdMob unit in stubs/config.json; changing that file breaks this
        // line.
        assertEquals("ca-app-pub-0000000000000000/0000000000", activity.adMobAdUnitId);
        assertFalse(Global.isTablet);
    }

    @Test
    public void startOpensTheNextScreenWithTheServerDownOrOffline() throws Exception {
        AgreementActivity activity = start();
        // No server runs yet, so the load fails, and Start must still move on with remoteConfig
        // left null.
        assertEquals(PackageSelectionActivity.class.getName(), tapStart(activity));
        assertNull(Global.remoteConfig);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline in NetworkChecker; even with the server up, the
        // config must stay unloaded and no unit may be set.
        shadowOf(manager).setActiveNetworkInfo(null);
        serve(Paths.get("stubs/config.json"));
        assertEquals(PackageSelectionActivity.class.getName(), tapStart(activity));
        assertNull(Global.remoteConfig);
        assertNull(activity.adMobAdUnitId);
    }

    @Test
    public void backPressShowsAdMobThenFacebookBeforeTheExitScreen() throws Exception {
        serve(Paths.get("stubs/config.json"));
        AgreementActivity activity = start();
        tapStart(activity);
        // Lets the posted interstitial load callback run before back is pressed.
        idle();
        Dialog waitDialog = ShadowDialog.getLatestDialog();

        // The "ads" message shows before the exit screen opens.
        IntentForResult exit = pressBack(activity);
        // A different progress dialog shows that back opened its own wait message, and the Start
        // dialog is no longer the latest.
        assertNotSame(waitDialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Showing the AdMob ad passes the turn to Facebook (2); the second back press below passes
        // it back to 1.
        assertEquals(2, Global.getInstance().adNetworkTurn);

        // The exit screen answered No: a Facebook ad is preloaded for the next back press.
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        // This must match the Facebook unit in stubs/config.json.
        assertEquals("000000000000000_000000000000000", activity.fbAdUnitId);
        // Runs the Facebook ad load before the second back press.
        idle();
        pressBack(activity);
        assertEquals(1, Global.getInstance().adNetworkTurn);
    }

    @Test
    public void backPressWithNoAdUnitForThisScreenOpensTheExitScreenAtOnce() throws Exception {
        Path json = Files.createTempFile("config", ".json");
        // AdMob is on but has a unit only for another screen, and Facebook is off, so this screen
        // finds no ad to show.
        Files.writeString(json, "{\"admob\": true, \"admob_interstitial\": true, \"facebook\": false,"
                + " \"facebook_interstitial\": false, \"ad_units\": {\"admob_inter_OtherActivity\": \"x\"}}");
        serve(json);
        AgreementActivity activity = start();
        tapStart(activity);

        // There is no waitFor here: onBackPressed must start the exit screen at once, with no ad
        // shown first.
        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void exitScreenNoKeepsTheStartScreen_yesClosesIt() throws Exception {
        AgreementActivity activity = start();
        // No goes first, so the activity is still open for the Yes round; in the other order, the
        // No check would run on an already finished activity.
        for (int button : new int[] {R.id.btnNo, R.id.btnYes}) {
            IntentForResult request = pressBack(activity);
            // The exit screen is built with the request's intent, as the platform would start it.
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, request.intent).setup().get();
            exit.findViewById(button).performClick();
            assertTrue(exit.isFinishing());
            // Delivers ExitActivity's result code and intent to the start screen as
            // onActivityResult would receive them.
            shadowOf(activity).receiveResult(request.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
            // Only Yes, which carries code "11", may finish the start screen.
            assertEquals(button == R.id.btnYes, activity.isFinishing());
        }
    }
}
