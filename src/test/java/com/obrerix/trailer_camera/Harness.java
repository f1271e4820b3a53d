/*
 * Base of the Robolectric tests: screens opened through open are collected so closeAll can destroy
 * them after each test, joinWifi gives the phone an address and startCamera runs a StandInCamera.
 * Posted main-thread work only runs when a test idles the looper, so waitFor and tap do that
 * between steps. galleryEntry and sounds read back what the app wrote to the media store and sound
 * pool.
 */
package com.obrerix.trailer_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import camera.StandInCamera;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWifiInfo;

/** What the tests share: the app as the system starts it, the phone's Wi-Fi and the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    static final File PICTURE = new File("example/camera.jpg");
    final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    /**
     * Each controller built by open, so closeAll can close each one after the test.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();
    StandInCamera camera;

    @After
    public void closeAll() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        if (camera != null) {
            camera.close();
        }
        // Static flags are reset by hand so one test's connection, recording or device-type state
        // does not carry into the next.
        MyApp.bIsConnect = false;
        MyApp.bisRecording = false;
        MyApp.bDispRegister = false;
        MyApp.bFirstOK = true;
        Command.DeviceType = 0;
    }

    /** Starts the screen an intent names, as the system would. */
    <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through create, start, resume and visible; passing the intent
        // makes getIntent inside the activity return it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    <T extends Activity> T open(Class<T> screen) throws ClassNotFoundException {
        return this.<T>open(new Intent(app, screen)).get();
    }

    static Intent next(Activity activity) {
        // Each call removes the intent it returns from the shadow's queue, so a second call sees
        // the next one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextScreen(Activity activity) {
        Intent intent = next(activity);
        // Gives the short class name such as ".HelpActivity", "null" when nothing was started, or
        // the intent's text when it names no component.
        return intent == null || intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getShortClassName();
    }

    /** The phone joins a Wi-Fi network and gets 192.168.subnet.100. */
    void joinWifi(int subnet) throws Exception {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, (byte) subnet, 100}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    void startCamera(int deviceType) throws Exception {
        camera = new StandInCamera(PICTURE, deviceType);
    }

    /** Lets the app run, 100 ms of its clock a step, until the condition holds (5 s of real time at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of at most 250 rounds sleeps 20 ms of real time, so background threads and the
        // camera can work, then runs 100 ms of looper time; 250 rounds mean 5 s real and 25 s of
        // app time before the assert fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean showsPicture(ImageView view) {
        // A drawable 320 pixels wide counts as a camera frame; a cleared image view gives false.
        return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 320;
    }

    /** A finger taps the middle of a view: the window hands the touch to whatever lies on top there. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events go to the root at the view's centre, so a view lying on top there
            // receives the tap, unlike performClick.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The bytes of the one gallery entry of a table, after checking its folder and type. */
    byte[] galleryEntry(Uri table, String mimeType) throws IOException {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor cursor = app.getContentResolver().query(table, columns, null, null, null)) {
            // Exactly one row must exist, in a folder under DCIM/Example Hitch Media and of the
            // given MIME type; its bytes are read through the URI built from its _ID.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertTrue(cursor.getString(1).startsWith("DCIM/Example Hitch Media"));
            assertEquals(mimeType, cursor.getString(2));
            try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(table, cursor.getLong(0)))) {
                return in.readAllBytes();
            }
        }
    }

    static ShadowSoundPool sounds() throws ReflectiveOperationException {
        // soundPool is a private static of MyApp, reached by reflection so the shadow can report
        // which resources were played.
        Field field = MyApp.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null));
    }
}
