/*
 * Robolectric tests for the start screen that the launcher intent opens: what it shows, and where
 * its start button leads depending on registration and on whether the phone is on a camera's Wi-Fi
 * subnet. They cover the no-device alert and its buttons, how registration survives a restart, and
 * the camera address derived from the subnet. They also pin the rule that all the app's screens
 * finish once the last visible one stops, except when a system screen was opened from the app.
 */
package com.obrerix.trailer_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends Harness {

    MainActivity launch() throws Exception {
        // Resolving the package's launcher intent also checks that the manifest makes MainActivity
        // the entry point; any other class would fail the cast.
        return this.<MainActivity>open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    @Test
    public void appStartShowsLogoAndStartButton() throws Exception {
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.logoimageView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.but_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.NoDevice_AlertView).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.RegisterOK).getVisibility());
        main.findViewById(R.id.but_login).performClick();
        // A tap on start plays the button46 sound.
        assertTrue(sounds().wasResourcePlayed(R.raw.button46));
    }

    @Test
    public void startButtonSendsTheUnregisteredToSignUpAndTheRegisteredToTheLiveView() throws Exception {
        // On camera subnet 27 an unregistered user is sent to sign-up, and once bIsSaved is set
        // the same button opens the live view.
        joinWifi(27);
        MainActivity main = launch();
        main.findViewById(R.id.but_login).performClick();
        assertEquals(".SingUpActivity", nextScreen(main));

        MyApp.bIsSaved = true;
        main.findViewById(R.id.but_login).performClick();
        assertEquals(".PlayActivity", nextScreen(main));
    }

    @Test
    public void registeredWithoutCameraGetsTheNoDeviceAlert() throws Exception {
        MyApp.bIsSaved = true;
        // Subnet 1 is not a camera subnet, so a registered user gets the alert instead of the live
        // view.
        joinWifi(1);
        MainActivity main = launch();
        View alert = main.findViewById(R.id.NoDevice_AlertView);
        main.findViewById(R.id.but_login).performClick();
        assertEquals(View.VISIBLE, alert.getVisibility());
        joinWifi(27);
        // A touch at the start button must land on the alert covering it, so nothing starts even
        // though subnet 27 now reaches a camera.
        tap(main.findViewById(R.id.but_login));
        assertNull("a tap on the alert reached Start", next(main));
        joinWifi(1);
        main.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, alert.getVisibility());

        main.findViewById(R.id.but_login).performClick();
        // Ok opens the system Wi-Fi settings and also hides the alert.
        main.findViewById(R.id.btn_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(main).getAction());
        assertEquals(View.GONE, alert.getVisibility());
    }

    @Test
    public void resumeGoesStraightToTheLiveViewAndShowsTheRegisteredBanner() throws Exception {
        // Registered, with a banner pending and on a camera subnet, the start screen goes to the
        // live view by itself and shows the banner.
        MyApp.bIsSaved = true;
        MyApp.bDispRegister = true;
        joinWifi(30);
        MainActivity main = launch();
        assertEquals(".PlayActivity", nextScreen(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.RegisterOK).getVisibility());
    }

    @Test
    public void registrationIsReadBackWhenTheAppStartsAgain() throws Exception {
        MyApp.bIsSaved = true;
        // F_SaveisRun stores the flag, and onCreate is called again to mimic a restart, which must
        // read it back.
        MyApp.F_SaveisRun();
        MyApp.bIsSaved = false;
        app.onCreate();
        assertTrue(MyApp.bIsSaved);
        launch().findViewById(R.id.but_login).performClick();
        // Registered but without a camera Wi-Fi, the relaunched app shows the no-device alert on
        // its first screen.
        assertEquals(View.VISIBLE, screens.get(0).get().findViewById(R.id.NoDevice_AlertView).getVisibility());
    }

    @Test
    public void cameraSubnetsSetTheCameraAddress() throws Exception {
        int[] subnets = {27, 30, 34};
        for (int subnet : subnets) {
            joinWifi(subnet);
            assertTrue(MyApp.CheckConnectedDevice());
            assertEquals("192.168." + subnet + ".1", Command.sIP);
        }
        joinWifi(28);
        assertFalse(MyApp.CheckConnectedDevice());
        assertEquals("", Command.sIP);
    }

    @Test
    public void lastScreenStoppingClosesEveryScreen() throws Exception {
        ActivityController<MainActivity> main = open(new Intent(app, MainActivity.class));
        ActivityController<HelpActivity> help = open(new Intent(app, HelpActivity.class));
        // Stopping one screen while another is still open leaves the app running; stopping the
        // last one finishes both.
        main.pause().stop();
        assertFalse(main.get().isFinishing());
        help.pause().stop();
        assertTrue(main.get().isFinishing());
        assertTrue(help.get().isFinishing());
    }

    @Test
    public void systemScreenDoesNotCloseTheApp() throws Exception {
        ActivityController<MainActivity> main = open(new Intent(app, MainActivity.class));
        // Ok opens the system Wi-Fi settings, and the stop that follows must not close the app, so
        // leaving for a system screen does not count as going to the background.
        main.get().findViewById(R.id.btn_ok).performClick();
        main.pause().stop();
        assertFalse(main.get().isFinishing());
    }
}
