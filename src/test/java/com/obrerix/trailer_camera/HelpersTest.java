/*
 * Checks MyApp's static helpers one area per test: sounds and the alarm's mute, network requests
 * and process binding, the HTTP and DNS helpers, gallery saving and lookup, the packed date-time,
 * and language, e-mail and account storage. Each test works on the app Harness provides, and the
 * time-zone test puts the default zone back in a finally block so later tests see it unchanged.
 */
package com.obrerix.trailer_camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.Network;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSoundPool;

public class HelpersTest extends Harness {

    @Test
    public void soundsPlayOnceAndAlarmLoopsMuteThemUntilStopped() throws Exception {
        ShadowSoundPool sounds = sounds();
        MyApp.PlayBtnVoice();
        MyApp.PlayPhotoMusic();
        assertTrue(sounds.wasResourcePlayed(R.raw.button46) && sounds.wasResourcePlayed(R.raw.photo_m));
        // The alarm m1 loops without end (loop -1), and a second F_PlaySound1 while it plays
        // starts no new playback.
        MyApp.F_PlaySound1();
        MyApp.F_PlaySound1();
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.m1).size());
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.m1).get(0).loop);
        MyApp.F_PlaySound2();
        MyApp.F_PlaySound3();
        assertTrue(sounds.wasResourcePlayed(R.raw.m2) && sounds.wasResourcePlayed(R.raw.m3));
        // While the alarm is on, the button sound is muted: after clearing the record nothing
        // plays until F_StopSound.
        sounds.clearPlayed();
        MyApp.PlayBtnVoice();
        assertFalse(sounds.wasResourcePlayed(R.raw.button46));
        MyApp.F_StopSound();
        MyApp.PlayBtnVoice();
        assertTrue(sounds.wasResourcePlayed(R.raw.button46));
    }

    @Test
    public void networkRequestsShareOneCallbackThatBindsTheProcessOnce() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // Asking for Wi-Fi sets bByWifi and registers one callback; the following mobile-data
        // request reuses it instead of adding another.
        MyApp.forceSendRequestByWifiData(true);
        assertTrue(MyApp.bByWifi);
        assertFalse(MyApp.bChangeNetInterface);
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        MyApp.forceSendRequestBy4G_5GData(1);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        Network network = ShadowNetwork.newInstance(7);
        long start = System.nanoTime();
        // The network appears on another thread while F_CheckChangedNet_Delay waits; the wait must
        // end well before its 2000 ms once the callback has bound the process and unregistered
        // itself.
        new Thread(() -> callback.onAvailable(network)).start();
        MyApp.F_CheckChangedNet_Delay(2000);
        assertTrue((System.nanoTime() - start) / 1_000_000 < 1500);
        assertTrue(MyApp.bChangeNetInterface);
        assertEquals(network, connectivity.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        // Passing false unbinds the process and leaves no callback, and a later wait called with
        // 400 then takes at least 600 ms.
        MyApp.forceSendRequestByWifiData(false);
        assertFalse(MyApp.bByWifi);
        assertEquals(null, connectivity.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        start = System.nanoTime();
        MyApp.F_CheckChangedNet_Delay(400);
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 600);
    }

    @Test
    public void httpHelpersReadOkRepliesOnlyAndDnsTestResolvesKnownNames() throws Exception {
        // A local server on a free port answers /ok with 200 and the body "first <request
        // body>\nsecond", and any other path with 404 and one byte.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/ok")
                    ? ("first " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\nsecond").getBytes(StandardCharsets.UTF_8)
                    : new byte[]{'x'};
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Traced: GET sends no body, so the reply lines "first " and "second" join into "first
            // second"; doPost returns only the first line, "first a=1"; a 404 gives an empty
            // string for both.
            assertEquals("first second", HttpURLConnectionUtil.doGet(base + "/ok"));
            assertEquals("first a=1", HttpURLConnectionUtil.doPost(base + "/ok", "a=1"));
            assertEquals("", HttpURLConnectionUtil.doGet(base + "/missing"));
            assertEquals("", HttpURLConnectionUtil.doPost(base + "/missing", "a=1"));
        } finally {
            server.stop(0);
        }
        // Port 1 refuses the connection, and that failure also yields an empty string rather than
        // an exception.
        assertEquals("", HttpURLConnectionUtil.doGet("http://127.0.0.1:1/ok"));
        assertEquals("", HttpURLConnectionUtil.doPost("http://127.0.0.1:1/ok", "a=1"));
        assertTrue(HttpURLConnectionUtil.testDNS("localhost"));
        // The .invalid top-level domain is reserved and never resolves, so testDNS must report
        // false.
        assertFalse(HttpURLConnectionUtil.testDNS("camera.invalid"));
    }

    @Test
    public void mediaHelpersNameSaveFindAndDeleteGalleryFiles() throws Exception {
        // The private folder is the external files directory Example Hitch Media; generated names
        // there are a date plus nine digits, .mp4 for video and .jpg for photos.
        MyApp.F_CreateLocalDir();
        assertEquals(app.getExternalFilesDir("Example Hitch Media").getPath(), MyApp.sLocalPath);
        String name = MyApp.getFileNameFromDate(true, true);
        assertTrue(name, name.matches(MyApp.sLocalPath + "/\\d{4}-\\d\\d-\\d\\d-\\d{9}\\.mp4"));
        assertTrue(MyApp.getFileNameFromDate(false, true).endsWith(".jpg"));

        File photo = new File(MyApp.sLocalPath, "a.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Saving moves the file: the private copy is gone and the single gallery image holds the
        // same three bytes.
        MyApp.F_Save2ToGallery(photo.getPath(), true);
        assertFalse(photo.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, galleryEntry(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg"));

        // The media store keeps a relative path with a trailing slash, as for this entry.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "b.jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Example Hitch Media/");
        // With an entry of that name already in the gallery, F_Save2ToGallery keeps the private
        // file; DeleteImage then removes both the file and the entry.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        assertTrue(MyApp.F_CheckIsExist("DCIM/Example Hitch Media", "b.jpg", true));
        File existing = new File(MyApp.sLocalPath, "b.jpg");
        Files.write(existing.toPath(), new byte[]{4});
        MyApp.F_Save2ToGallery(existing.getPath(), true);
        assertTrue(existing.exists());
        MyApp.DeleteImage(existing.getPath());
        assertFalse(existing.exists());
        assertFalse(MyApp.F_CheckIsExist("DCIM/Example Hitch Media", "b.jpg", true));
    }

    @Test
    public void dataTimePacksUtcFieldsAndTheWholeHourZone() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is 5 h 30 min ahead of UTC; the seven bytes hold year minus 2000, 1-based
        // month, day and hour in UTC, and the last keeps only the whole hours of the offset, 5.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            byte[] time = MyApp.F_GetDataTime();
            assertEquals(7, time.length);
            assertEquals(utc.get(Calendar.YEAR) - 2000, time[0]);
            assertEquals(utc.get(Calendar.MONTH) + 1, time[1]);
            assertEquals(utc.get(Calendar.DATE), time[2]);
            assertEquals(utc.get(Calendar.HOUR_OF_DAY), time[3]);
            assertEquals(5, time[6]);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(MyApp.getDataTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void smallHelpersTellLanguageEmailAndKeepTheAccount() {
        assertFalse(MyApp.isZH());
        // isZH follows the current locale: false by default here, true after the Chinese-language,
        // China-region qualifier.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertTrue(MyApp.isZH());

        assertTrue(SingUpActivity.isEmail("a.b@x-y.com"));
        // Rejected: null, a domain without a dot, a domain starting with a hyphen, and two dots in
        // a row in the local part.
        String[] bad = {null, "a@b", "a@-x.com", "a..b@x.com"};
        for (String email : bad) {
            assertFalse(email, SingUpActivity.isEmail(email));
        }

        MyApp.sProductNumber = "SN-1";
        // ReadAccount restores the saved product number and also overwrites sEmail with what was
        // stored, here empty, so the unsaved "old" is lost.
        MyApp.SaveAccount();
        MyApp.sProductNumber = "";
        MyApp.sEmail = "old";
        MyApp.ReadAccount();
        assertEquals("SN-1", MyApp.sProductNumber);
        assertEquals("", MyApp.sEmail);
    }
}
