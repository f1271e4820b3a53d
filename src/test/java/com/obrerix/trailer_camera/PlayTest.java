/*
 * Tests of the live view PlayActivity against a running StandInCamera: most open the screen on
 * subnet 27 and wait for a drawn camera frame before acting. Buttons are pressed with
 * performClick, event-bus posts drive the status handlers directly and broadcasts report Wi-Fi
 * changes. Results are read from views, the camera's LED level, the media store and the sound
 * pool. Gallery tests grant WRITE_EXTERNAL_STORAGE first, except the one that walks through the
 * permission request.
 */
package com.obrerix.trailer_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.simple.eventbus.EventBus;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PlayTest extends Harness {

    PlayActivity play;
    ActivityController<PlayActivity> controller;

    /**
     * Puts the phone on subnet 27, starts a camera reporting the given device type, opens the live
     * view and waits for its first frame.
     */
    void openLiveView(int deviceType) throws Exception {
        joinWifi(27);
        startCamera(deviceType);
        controller = open(new Intent(app, PlayActivity.class));
        play = controller.get();
        waitFor(() -> showsPicture(play.findViewById(R.id.Display_Image)));
    }

    @Test
    public void liveViewShowsTheCameraPictureAndBarsFollowTheOrientation() throws Exception {
        openLiveView(0);
        assertTrue(MyApp.bIsConnect);
        assertEquals(View.VISIBLE, play.findViewById(R.id.top_layout1).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.top_layout2).getVisibility());

        // The landscape qualifier plus a configuration change swaps the bars: bottom_layout1
        // hidden, bottom_layout2 shown.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(play.getResources().getConfiguration()));
        assertEquals(View.GONE, play.findViewById(R.id.bottom_layout1).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.bottom_layout2).getVisibility());
    }

    @Test
    public void ledButtonStepsTheCameraLightForDeviceType0() throws Exception {
        openLiveView(0);
        int[] icons = {R.mipmap.light_1, R.mipmap.light_2, R.mipmap.light_0};
        for (int level = 1; level <= 3; level++) {
            play.findViewById(R.id.but_led).performClick();
            // For device type 0 each click steps the camera LED through 1, 2, 0: click 1 expects
            // level 1 and light_1, click 3 expects level 0 and light_0, and both LED buttons show
            // the same icon.
            int expected = level % 3;
            int icon = icons[level - 1];
            waitFor(() -> camera.getLed() == expected && drawn(play.findViewById(R.id.but_led)) == icon);
            assertEquals(icon, drawn(play.findViewById(R.id.but_led2)));
        }
    }

    @Test
    public void ledButtonStepsOtherDeviceTypesThrough15And40() throws Exception {
        openLiveView(3);
        // The device type comes with the camera's INFO reply, so the test waits for it before
        // clicking; this type steps 15, 40, 0 with the same three icons.
        waitFor(() -> Command.DeviceType == 3);
        int[][] steps = {{15, R.mipmap.light_1}, {40, R.mipmap.light_2}, {0, R.mipmap.light_0}};
        for (int[] step : steps) {
            play.findViewById(R.id.but_led2).performClick();
            waitFor(() -> camera.getLed() == step[0] && drawn(play.findViewById(R.id.but_led)) == step[1]);
        }
    }

    @Test
    public void lostCameraShowsThePanelUntilTheWatchdogBringsFramesBack() throws Exception {
        openLiveView(0);
        View lost = play.findViewById(R.id.LostDevice);
        // The camera stops, the phone moves to subnet 1 and a Wi-Fi disconnect is broadcast, which
        // must show the lost-device panel.
        camera.close();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        joinWifi(1);
        disconnect();
        assertEquals(View.VISIBLE, lost.getVisibility());
        // Its OK button opens the system Wi-Fi settings and hides the panel.
        play.findViewById(R.id.btn_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(play).getAction());
        assertEquals(View.GONE, lost.getVisibility());

        disconnect();
        assertEquals(View.VISIBLE, lost.getVisibility());
        ((ImageView) play.findViewById(R.id.Display_Image)).setImageDrawable(null);
        // With the image cleared, showsPicture waits for a fresh frame, which only comes once the
        // camera runs again on subnet 27; the panel must then be hidden without any tap.
        joinWifi(27);
        startCamera(0);
        waitFor(() -> showsPicture(play.findViewById(R.id.Display_Image)));
        assertEquals(View.GONE, lost.getVisibility());
    }

    void disconnect() {
        // A Wi-Fi network-state broadcast carrying a DISCONNECTED NetworkInfo; idling runs the
        // app's receivers before the test checks the screen.
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoGoesToTheGalleryAndThePrivateFileIsRemoved() throws Exception {
        // With the permission held the photo button saves at once; the gallery image must match
        // the camera picture byte for byte and the private folder end up empty.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLiveView(0);
        play.findViewById(R.id.but_photo).performClick();
        assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), galleryEntry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg"));
        assertEquals(0, new File(MyApp.sLocalPath).list().length);
    }

    @Test
    public void aPhotoThatCannotBeCopiedStaysInThePrivateFolder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean[] closed = {false};
        // The test's first gallery entry, on a storage that is full.
        shadowOf(app.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new OutputStream() {
            public void write(int b) throws IOException { throw new IOException("No space left on device"); }
            public void close() { closed[0] = true; }
        });
        openLiveView(0);
        play.findViewById(R.id.but_photo).performClick();
        // The failed copy must close the stream, keep the photo in the private folder and leave no
        // gallery row.
        assertTrue(closed[0]);
        assertEquals(1, new File(MyApp.sLocalPath).list().length);
        assertEquals(0, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void deniedStoragePermissionOffersTheAppSettingsAndGrantedTakesThePhoto() throws Exception {
        openLiveView(0);
        play.findViewById(R.id.but_photo2).performClick();
        // Without the permission the second photo button requests it with request code 10.
        assertEquals(10, shadowOf(play).getLastRequestedPermission().requestCode);
        // Takes any earlier started intent off the queue so the next read gets the one from the
        // dialog.
        next(play);
        play.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After a denial the dialog's negative button opens this app's page in system settings.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = next(play);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obrerix.trailer_camera", settings.getDataString());

        // A later grant for code 10 takes the photo.
        play.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), galleryEntry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg"));
    }

    @Test
    public void videoRecordsWithABlinkingClockAndGoesToTheGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLiveView(0);
        TextView clock = play.findViewById(R.id.RecTime_Text1);
        View button = play.findViewById(R.id.but_video);
        button.performClick();
        long start = SystemClock.elapsedRealtime();
        assertTrue(MyApp.bisRecording);
        assertEquals(View.VISIBLE, clock.getVisibility());
        // Recording starts at once with the flag set and clock shown; the test then waits until
        // the first private file has data.
        waitFor(() -> new File(MyApp.sLocalPath).listFiles()[0].length() > 0);
        Set<Integer> icons = new HashSet<>();
        // Eight 250 ms steps cover 2 s, in which the button must show both the video and videoing
        // icons.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            icons.add(drawn(button));
        }
        assertEquals(new HashSet<>(Arrays.asList(R.mipmap.video, R.mipmap.videoing)), icons);
        // The clock is moved so 65 s have passed since the click, shown as 01:05; 3660 s more make
        // 3725 s, that is 1 h 2 min 5 s, shown as 01:02:05.
        ShadowSystemClock.advanceBy(Duration.ofMillis(65_000 - (SystemClock.elapsedRealtime() - start)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("01:05", clock.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3660));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("01:02:05", clock.getText().toString());

        // Stopping clears the flag, hides the clock, restores the video icon and puts the
        // recording in the gallery, at least as large as the camera picture.
        button.performClick();
        assertFalse(MyApp.bisRecording);
        assertEquals(View.INVISIBLE, clock.getVisibility());
        assertEquals(R.mipmap.video, drawn(button));
        assertTrue(galleryEntry(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4").length >= Files.size(PICTURE.toPath()));
    }

    @Test
    public void recordStateChangesOnlyWhenBit2Changes() throws Exception {
        openLiveView(0);
        TextView clock = play.findViewById(R.id.RecTime_Text1);
        // Only the bit of value 2 counts: 0x03 sets it, so recording starts and the clock shows;
        // 0x07 keeps it, so the hidden clock stays hidden; 0x01 clears it and recording stops.
        EventBus.getDefault().post(0x03, "SDStatus_Changed");
        assertEquals(View.VISIBLE, clock.getVisibility());
        clock.setVisibility(View.INVISIBLE);
        EventBus.getDefault().post(0x07, "SDStatus_Changed");
        assertEquals(View.INVISIBLE, clock.getVisibility());
        EventBus.getDefault().post(0x01, "SDStatus_Changed");
        assertFalse(MyApp.bisRecording);
    }

    @Test
    public void savePhotoOkSavesType00AsPhotoOthersAsVideoAndIgnoresShortStrings() throws Exception {
        openLiveView(0);
        File file = new File(app.getExternalFilesDir("Example Hitch Media"), "a.jpg");
        for (String type : new String[]{"00", "01"}) {
            Files.write(file.toPath(), new byte[]{1});
            // The first two characters pick the table, "00" an image and "01" a video, and the
            // rest is the path; the short "01ab" must add no third insert.
            EventBus.getDefault().post(type + file.getPath(), "SavePhotoOK");
        }
        EventBus.getDefault().post("01ab", "SavePhotoOK");
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(2, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());
    }

    @Test
    public void tipButtonShowsAndHidesTheTip() throws Exception {
        openLiveView(0);
        View tip = play.findViewById(R.id.tip_imageview);
        // but_tip shows the tip image and but_tip2 hides it.
        play.findViewById(R.id.but_tip).performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        play.findViewById(R.id.but_tip2).performClick();
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void menuOpensOnlyWithFramesAndItsItemsOpenTheirScreens() throws Exception {
        joinWifi(27);
        play = this.<PlayActivity>open(new Intent(app, PlayActivity.class)).get();
        View menu = play.findViewById(R.id.menu_1);
        // Before any frame the menu button leaves the menu closed; once frames arrive the other
        // menu button opens it.
        play.findViewById(R.id.but_menu1).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        startCamera(0);
        waitFor(() -> showsPicture(play.findViewById(R.id.Display_Image)));
        play.findViewById(R.id.but_menu2).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        int[] items = {R.id.but_mainMenu1, R.id.but_mainMenu2, R.id.but_mainMenu3, R.id.but_mainMenu4, R.id.but_mainMenu5};
        String[] screens = {".SingUpActivity", ".ContactActivity", ".HelpActivity", ".FeedBackActivity", ".MainMenuActivity"};
        for (int i = 0; i < items.length; i++) {
            // Each of the five items opens its screen and closes the menu, and the next item is
            // clicked while the menu stays closed.
            play.findViewById(items[i]).performClick();
            assertEquals(screens[i], nextScreen(play));
            assertEquals(View.GONE, menu.getVisibility());
        }
    }

    @Test
    public void radarPacketSilencesTheAlarm() throws Exception {
        openLiveView(0);
        MyApp.F_PlaySound1();
        // A radar packet, here eight zero bytes, silences the alarm, so the second F_PlaySound1
        // starts a new playback: two in all, where the same calls without it give one.
        EventBus.getDefault().post(new byte[8], "GP4225_GetRadarData");
        MyApp.F_PlaySound1();
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.m1).size());
        // Stops the looping alarm, which would otherwise also keep the button sound muted.
        MyApp.F_StopSound();
    }
}
