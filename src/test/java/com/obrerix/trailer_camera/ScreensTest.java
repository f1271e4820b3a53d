/*
 * Robolectric tests that drive the app's secondary screens through their buttons and check what
 * each one finishes, starts, shows or sends: help, contact, both feedback screens, the main menu,
 * and the "Go2Background" event that each listed screen must close on. Each test opens a screen
 * through the shared harness, clicks views by id, and reads the outcome from the activity's
 * finishing flag, the next started intent, the latest toast or the drawables shown. Tests that
 * involve the camera first join a camera Wi-Fi subnet and open the camera, then run the main
 * looper so the open is seen as done before the screen under test starts.
 */
package com.obrerix.trailer_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

public class ScreensTest extends Harness {

    /**
     * Clicks the view and checks only that the screen called finish on itself; which screen, if
     * any, starts next is not checked here.
     */
    static void assertClosedBy(Activity screen, int button) {
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpShowsItsTextAndGoesBack() throws Exception {
        HelpActivity help = open(HelpActivity.class);
        TextView text = help.findViewById(R.id.help_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getText().toString().startsWith("Connect the phone"));
        assertClosedBy(help, R.id.but_back);
    }

    @Test
    public void contactCallsSupportOnceCallPermissionIsGranted() throws Exception {
        // Telephony is reported present, so the call button goes on to ask for CALL_PHONE instead
        // of taking the "does not support" toast path tested below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ContactActivity contact = open(ContactActivity.class);
        contact.findViewById(R.id.but_call).performClick();
        // Request code 10 is the one the screen used; the permission results below are delivered
        // by hand with the same code, since Robolectric does not answer the request itself.
        assertEquals(10, shadowOf(contact).getLastRequestedPermission().requestCode);
        // Consumes whatever the click started, so the null check after the denial looks only at
        // what the denial caused.
        next(contact);
        String[] call = {Manifest.permission.CALL_PHONE};
        contact.onRequestPermissionsResult(10, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("call phone permission"));
        assertEquals(null, next(contact));

        // The permission is granted in the shadow as well as in the result, so the screen can now
        // place calls and a later tap needs no new request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.onRequestPermissionsResult(10, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = next(contact);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5555550100", dial.getDataString());
        // With the permission now held, a second tap is expected to place the call at once.
        contact.findViewById(R.id.but_call).performClick();
        assertEquals(Intent.ACTION_CALL, next(contact).getAction());
        assertClosedBy(contact, R.id.but_next);
        // A fresh screen is opened because the first one is already finishing after but_next.
        assertClosedBy(open(ContactActivity.class), R.id.but_back);
    }

    @Test
    public void contactWithoutTelephonySaysSo() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        ContactActivity contact = open(ContactActivity.class);
        contact.findViewById(R.id.but_call).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("does not support"));
        assertEquals(null, next(contact));
    }

    @Test
    public void feedbackClosesTheCameraAndEitherFaceOpensTheWrittenFeedback() throws Exception {
        // Subnet 27 is one of the camera subnets, as the address test in StartTest shows, so
        // opening the camera can succeed.
        joinWifi(27);
        MyApp.F_OpenCamera(true);
        // The open is seen as done only after 300 ms of simulated main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(MyApp.bIsOpen);
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // Merely opening the feedback screen closes the camera, and with no looper time passing
        // before this check, the close has to happen during the open itself.
        assertFalse(MyApp.bIsOpen);
        // Both the good and the bad face lead to the same written-feedback screen.
        for (int face : new int[]{R.id.good_imageview, R.id.bad_imageview}) {
            tap(feedback.findViewById(face));
            assertEquals(".FeedBack2Activity", nextScreen(feedback));
        }
        assertClosedBy(feedback, R.id.but_later);
        assertClosedBy(open(FeedBackActivity.class), R.id.but_back);
    }

    @Test
    public void writtenFeedbackOpensTheLiveViewAndMailsStarsAndText() throws Exception {
        FeedBack2Activity feedback = open(FeedBack2Activity.class);
        // Touching the third star lights stars 1 to 3 and leaves 4 and 5 dim.
        feedback.findViewById(R.id.Star3).performClick();
        assertStars(feedback, 3);
        ((TextView) feedback.findViewById(R.id.editText)).setText("Clear picture");
        feedback.findViewById(R.id.but_submit).performClick();
        // Submit starts the live view first; the mail is found only after 500 ms of looper time,
        // wrapped under EXTRA_INTENT of the next started intent.
        assertEquals(".PlayActivity", nextScreen(feedback));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent mail = next(feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@feedback.example", mail.getDataString());
        // The body is a row of five stars, filled for each lit one, then a newline and the typed
        // text: 3 lit gives ★★★☆☆.
        assertEquals("★★★☆☆\nClear picture", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertClosedBy(feedback, R.id.but_back);
    }

    @Test
    public void starsLightUpToTheOneTouchedAndStar1TogglesAlone() throws Exception {
        FeedBack2Activity feedback = open(FeedBack2Activity.class);
        // All five stars start lit.
        assertStars(feedback, 5);
        // Each click paired with the lit count expected after it: a star other than Star1 lights
        // up to itself, while Star1 from 4 lit gives 1, then 0, then 1 again on repeated taps.
        int[] stars = {R.id.Star2, R.id.Star4, R.id.Star1, R.id.Star1, R.id.Star1, R.id.Star5};
        int[] lit = {2, 4, 1, 0, 1, 5};
        for (int i = 0; i < stars.length; i++) {
            feedback.findViewById(stars[i]).performClick();
            assertStars(feedback, lit[i]);
        }
        // From 5 lit, two Star1 taps give 1 and then 0, so the mail carries five empty stars and,
        // with no text typed, nothing after the newline.
        feedback.findViewById(R.id.Star1).performClick();
        feedback.findViewById(R.id.Star1).performClick();
        feedback.findViewById(R.id.but_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent mail = next(feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("☆☆☆☆☆\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Star number i, counting from 1, must show start_e when i is at most lit and start_d
     * otherwise, so lit 0 expects all five dim; the failure message names the star that is wrong.
     */
    static void assertStars(Activity feedback, int lit) {
        int[] stars = {R.id.Star1, R.id.Star2, R.id.Star3, R.id.Star4, R.id.Star5};
        for (int i = 0; i < stars.length; i++) {
            assertEquals("star " + (i + 1), i < lit ? R.mipmap.start_e : R.mipmap.start_d, drawn(feedback.findViewById(stars[i])));
        }
    }

    @Test
    public void mainMenuClosesTheCameraOnItsOwnThreadAndGoesBack() throws Exception {
        joinWifi(27);
        MyApp.F_OpenCamera(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainMenuActivity menu = open(MainMenuActivity.class);
        // Unlike the feedback screen, the main menu closes the camera on another thread, so the
        // test waits for bIsOpen to drop instead of checking it at once.
        waitFor(() -> !MyApp.bIsOpen);
        assertClosedBy(menu, R.id.mainmenu_1);
    }

    @Test
    public void go2BackgroundClosesEachScreen() throws Exception {
        // The screen classes expected to obey the event; each is opened on its own and must finish
        // when the event is posted.
        Class<?>[] screens = {MainActivity.class, MainMenuActivity.class, PlayActivity.class, SingUpActivity.class,
                signup2Activity.class, ContactActivity.class, FeedBackActivity.class, FeedBack2Activity.class, HelpActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = open(new Intent(app, screen)).get();
            // AndroidEventBus matches subscribers by tag and by payload type, so a String posted
            // under "Go2Background" reaches the screens' String handlers for that tag.
            EventBus.getDefault().post("", "Go2Background");
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
