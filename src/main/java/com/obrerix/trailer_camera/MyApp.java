/*
 * Application-wide hub whose static fields carry state between activities. It plays short click
 * sounds and looping tones through one SoundPool, moves captured photos and videos into the system
 * media store, and binds the process to a Wi-Fi or cellular network. It also opens and closes the
 * camera stream through native calls and keeps flags and account text in SharedPreferences.
 * onCreate must run before the static helpers, because it sets singleton, builds the sound pool
 * and stores connectivityManager, and those helpers use all three. A network switch runs in three
 * steps: a forceSendRequest method clears bChangeNetInterface and registers the shared callback,
 * the callback binds the process and raises the flag, and F_CheckChangedNet_Delay polls for it;
 * F_OpenCamera starts that request before it opens the stream.
 */
package com.obrerix.trailer_camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrerix.wifination.wifination;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.simple.eventbus.EventBus;

/**
 * Registers itself as the lifecycle listener in onCreate, so the start and stop counters see every
 * activity in the process.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {
    public static final int TYPE_GP = 0;
    public static final int TYPE_RTL = 1;
    public static final int TYPE_GP4225 = 2;

    public static String SSID = "";
    public static boolean bConnected;
    public static int nUpgrade;

    public static boolean  bUpdateOK = false;
    /**
     * The default model is TYPE_GP4225, so F_Init4225 acts unless other code changes nModel first.
     */
    public static int nModel = TYPE_GP4225;

    public static boolean  bRetFromEmail=false;
    public static boolean  bNeedOpenCamera =false;
    private static MyApp  singleton;
     public static boolean bDispRegister = false;
    public static List<String> dispList = new ArrayList<>();
    public static int dispListInx=0;
    public static boolean bIsSaved = false;
    /**
     * Names the one SharedPreferences file shared by F_SaveisRun, F_ReadisRun, SaveAccount and
     * ReadAccount; renaming it leaves values already stored under the old name unread.
     */
    public static String sSavetype = "trailer_setup";
    public static boolean bFromBadFeedBack=false;
    /**
     * Cleared by every activity start; if it is true when the last activity stops, the
     * Go2Background event is not posted.
     */
    public static boolean bGotsystemActivity=false;

    //////////////////////////////////////////////////////////////////
    //用于浏览
    public static final int Brow_Photo=0;
    public static final int Brow_Video=1;
    public static int BROW_TYPE=Brow_Photo;
    public static  boolean bBROW_SD=false;

    /**
     * Empty until F_CreateLocalDir sets it; getFileNameFromDate builds local file paths on it.
     */
    public static String sLocalPath = "";
    public static String sSDPath = "";

    /**
     * Built in onCreate; every play and stop helper dereferences it, so they must not be called
     * before the application is created.
     */
    private  static SoundPool soundPool = null;
    /**
     * Sample ids returned by SoundPool.load; -1 means the sample was never loaded, and each play
     * helper checks for that.
     */
    private  static int music_photo = -1;
    private  static int music_btn = -1;
    private  static int music_3=-1;
    private  static int music_2=-1;
    private  static int music_1=-1;
    /**
     * Stream id of the looping tone now playing, or 0 when none plays; the click and photo sounds
     * play only while it is 0, so a running tone mutes them.
     */
    private static int nPlayingMusic = 0;
    /**
     * nM1 to nM3 record which stream id belongs to which tone, so a second call for the tone
     * already playing does nothing; F_StopSound resets all three to -1.
     */
    private static int nM1 = -1;
    private static int nM2 = -1;
    private static int nM3 = -1;

    public static int nBattery = 4;   //4 为满
    public static boolean bIsConnect = false;
    public static boolean bIsOpen = false;
    public static boolean bisRecording = false;
    public static boolean bFirstOK = true;

    /**
     * volatile so the poll loop in F_CheckChangedNet_Delay sees a write made by the network
     * callback, which runs on a different thread.
     */
    public static volatile boolean bChangeNetInterface=false;
    /**
     * Set in onCreate and used by the callback and every network method below.
     */
    private static ConnectivityManager connectivityManager=null;
    /**
     * This one callback serves every network request. It binds the whole process to the first
     * matching network and raises bChangeNetInterface for F_CheckChangedNet_Delay. Then it
     * unregisters itself, so each later match needs a new requestNetwork call.
     */
    private static ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback()
    {
        @SuppressLint("ObsoleteSdkInt")
        @Override
        public void onAvailable(Network network)
        {
            super.onAvailable(network);
            Log.i("test", "已根据功能和传输类型找到合适的网络");
            // bindProcessToNetwork exists from API 23; older systems use the deprecated static
            // setProcessDefaultNetwork for the same binding.
            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
            {
                connectivityManager.bindProcessToNetwork(network);
            }
            else {
                ConnectivityManager.setProcessDefaultNetwork(network);
            }
            Log.e("ABC", "Inetner = " + HttpURLConnectionUtil.testDNS("www.apple.com"));
            bChangeNetInterface = true;
            // Unregistering here means only the first matching network is bound; another switch
            // needs a fresh requestNetwork.
            connectivityManager.unregisterNetworkCallback(this);
        }
    };

    public static String sName_first = "";
    public static  String sName_second = "";
    public static  String sProductNumber = "";
    public static  String sPhoneNumber = "";
    public static  String sEmail = "";
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so the opening activity's start is already counted.
        registerActivityLifecycleCallbacks(this);
        singleton = this;
        // F_ReadisRun reads through getInstance, so singleton must be assigned before this call.
        F_ReadisRun();
        //---------------------------------------------
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(6);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        }
        else {soundPool = new SoundPool(2,AudioManager.STREAM_MUSIC, 0);}
        // SoundPool.load is asynchronous: the ids are stored at once, and a play issued before
        // loading finishes may stay silent.
        music_btn = soundPool.load(this, R.raw.button46, 1);
        music_photo = soundPool.load(this, R.raw.photo_m, 1);
        music_1 = soundPool.load(this, R.raw.m1, 1);
        music_2 = soundPool.load(this, R.raw.m2, 1);
        music_3 = soundPool.load(this, R.raw.m3, 1);
        connectivityManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    }

    /**
     * Returns null until onCreate has run, which is why several helpers check for null first.
     */
    public static  MyApp getInstance(){
        return singleton;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    /**
     * Instance field; only this one object is registered, so there is a single counter for the
     * process.
     */
    private int activityCount = 0;
    /**
     * activityCount counts activities that have started but not yet stopped. Every start also
     * clears bGotsystemActivity.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        //------------------------------------------------
        activityCount ++;
        bGotsystemActivity=false;
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity)
    {
        // When the count falls to zero no activity is visible, so the app has left the foreground.
        activityCount --;
        if (activityCount == 0)
        {
            // Posts an empty string under the tag Go2Background on the default EventBus;
            // subscribers match on that tag.
            if(!bGotsystemActivity) EventBus.getDefault().post("","Go2Background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /**
     * One-shot play: full volume, priority 0, no loop, normal rate; skipped while a looping tone
     * holds nPlayingMusic.
     */
    public static  void PlayBtnVoice()
    {
        if(music_btn != -1 && 0 == nPlayingMusic)
        {
            soundPool.play(music_btn,1,1,0,0,1);
        }
    }

    public static  void PlayPhotoMusic()
    {
        if (music_photo != -1 && 0 == nPlayingMusic)
        {
            soundPool.play(music_photo,1,1,0,0,1);
        }
    }

    /**
     * Loop -1 repeats until stopped. For example, F_PlaySound1 starts stream 5, so nPlayingMusic
     * and nM1 become 5; F_PlaySound3 then sees nM3 -1 differ from 5, stops stream 5, starts stream
     * 6 and sets nM3 to 6; calling F_PlaySound3 again finds 6 equal to nM3 and returns.
     */
    public static  void F_PlaySound3()
    {
        if (music_3 != -1)
        {
            if (nPlayingMusic != nM3)
            {
                F_StopSound();
                nPlayingMusic = soundPool.play(music_3,1,1,0,-1,1);
                nM3 = nPlayingMusic;
            }
        }
    }

    /**
     * Same switching rule as F_PlaySound3, keyed on nM2.
     */
    public static  void F_PlaySound2()
    {
        if (music_2 != -1)
        {
            if (nPlayingMusic != nM2)
            {
                F_StopSound();
                nPlayingMusic = soundPool.play(music_2,1,1,0,-1,1);
                nM2 = nPlayingMusic;
            }
        }
    }

    /**
     * Same switching rule as F_PlaySound3, keyed on nM1.
     */
    public static  void F_PlaySound1()
    {
        if (music_1 != -1)
        {
            if (nPlayingMusic != nM1)
            {
                F_StopSound();
                nPlayingMusic = soundPool.play(music_1,1,1,0,-1,1);
                nM1 =  nPlayingMusic;
            }
        }
    }

    /**
     * Stopping clears every tone marker so any tone can start next; the 50 ms sleep blocks the
     * calling thread.
     */
    public static  void F_StopSound()
    {
        if (0 != nPlayingMusic)
        {
            soundPool.stop(nPlayingMusic);
            nPlayingMusic = 0;
            nM3 = -1;
            nM2 = -1;
            nM1 = -1;
            SystemClock.sleep(50);
        }
    }

    public static String getDataTime()
    {
        Date date = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        return sDateFormat.format(date);
    }

    /**
     * Returns <folder>/yyyy-MM-dd-HHmmssSSS.jpg or .mp4, with the folder picked by blocal; the
     * milliseconds keep names apart unless two calls fall in the same millisecond. The folder is
     * created as a side effect.
     */
    public static String getFileNameFromDate(boolean bVideo, boolean blocal)
    {
        Date date = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmssSSS", Locale.getDefault());
        String sTime = sDateFormat.format(date);
        String sLocal = blocal ? MyApp.sLocalPath : MyApp.sSDPath;
        String sType=bVideo ? "mp4" : "jpg";
        File d = new File(sLocal);
        if (!d.exists())
        {
            d.mkdirs();
        }

        return String.format("%s/%s.%s", sLocal, sTime, sType);
    }
    /**
     * On Android 10+ the file is copied into MediaStore under DCIM/<name of its parent folder>,
     * and the private file is deleted once the copy has succeeded. For example,
     * .../Example Hitch Media/a.jpg goes to DCIM/Example Hitch Media/a.jpg. A missing source, or
     * an entry already in MediaStore, returns before anything is copied or deleted.
     */
    public static void F_Save2ToGallery(String filename, boolean bPhoto) {
        MyApp app = MyApp.getInstance();
        if (null == app){
            return;
        }
        if (MyApp.isAndroidQ()) {
            File file = new File(filename);
            if (!file.exists()) {
                return;
            }
            String localpath = file.getParent();
            // The last segment of the parent path becomes the DCIM subfolder, and the text after
            // the last dot picks the MIME type.
            String folderName = localpath.substring(localpath.lastIndexOf("/") + 1);
            String fileName = filename.substring(filename.lastIndexOf("/") + 1);
            String suffix = filename.substring(filename.lastIndexOf(".") + 1);
            ContentResolver contentResolver = app.getContentResolver();
            ContentValues contentValues = new ContentValues();
            Uri uri = null;
            String folderPath = Environment.DIRECTORY_DCIM + File.separator + folderName;
            // F_CheckIsExist appends the trailing slash that MediaStore keeps on RELATIVE_PATH, so
            // this plain folderPath still matches.
            if (F_CheckIsExist(folderPath, fileName, bPhoto)) {
                return;
            }
            if (bPhoto) {
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                // Only png is told apart; any other photo suffix is stored as image/jpeg.
                if (suffix.equalsIgnoreCase("png")) {
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                } else {
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                }
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, folderPath);
                // The insert creates the empty entry; the bytes are written afterwards through
                // openOutputStream on its uri.
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, folderPath);
                uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            if (null != uri) {
                try (OutputStream out = contentResolver.openOutputStream(uri);
                     FileInputStream fileInputStream = new FileInputStream(file)) {
                    // Copies in 500 KB chunks, writing only the bytes each read returned.
                    byte[] buf = new byte[500 * 1024];
                    int i = 0;
                    while ((i = fileInputStream.read(buf)) != -1) {
                        out.write(buf, 0, i);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy keeps the private file and drops the unfinished entry.
                    contentResolver.delete(uri, null, null);
                    return;
                }
                // Reached only after the whole copy succeeded, so the private file is never lost
                // before the gallery copy exists.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        }
        else{
            //android 10以下添加系统媒体库
            try {
                // Before Android 10 the file stays where it is: its absolute path goes into the
                // DATA column and a scan broadcast asks the scanner to index it.
                ContentResolver resolver = app.getContentResolver();
                ContentValues values = new ContentValues();
                if(bPhoto) {
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, filename);
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }else{
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.DATA, filename);
                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
                Uri localUri = Uri.parse("file://" + filename);
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts rows whose relative path and display name both match and returns true for one or
     * more; a missing app or a null cursor gives false.
     */
    public static boolean F_CheckIsExist(String slocal, String sfile, boolean bPhoto){
        MyApp app = MyApp.getInstance();
        if (null == app){
            return false;
        }
        ContentResolver contentResolver =app.getContentResolver();
        // MediaStore stores RELATIVE_PATH with a trailing slash, so DCIM/name becomes DCIM/name/
        // before comparing.
        if(!slocal.endsWith("/")) slocal += "/";
        Uri tableUri =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if(!bPhoto) {
            tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor =null;
        if(bPhoto) {
            cursor = contentResolver.query(tableUri,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.RELATIVE_PATH + "=?" +
                            " and " + MediaStore.Images.Media.DISPLAY_NAME + "=?",
                            new String[]{slocal, sfile}, null);
        }
        else{
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Images.Media.RELATIVE_PATH + "=?" +
                            " and " + MediaStore.Images.Media.DISPLAY_NAME + "=?",
                    new String[]{slocal, sfile}, null);
        }
        if(null != cursor) {
            int nCount  = cursor.getCount();
            cursor.close();
            if(nCount>0) return true;
        }
       return false;
    }


    /**
     * Deletes a photo or video both from the media store and from disk; suffix jpg or png means
     * photo, any other suffix means video.
     */
    public static void DeleteImage(String imgPath)
    {
        MyApp app = MyApp.getInstance();
        if (null == app){
            return;
        }
        String  fileName,suffix;
        Uri uri=null;
        // On Android 10+ the entry is found the way F_Save2ToGallery named it: DCIM/<parent
        // folder>/ plus the file name. A file missing on disk returns before any query.
        if (MyApp.isAndroidQ()) {
            suffix = imgPath.substring(imgPath.lastIndexOf(".") + 1);
            ContentResolver contentResolver = app.getContentResolver();
            fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
            File file = new File(imgPath);
            if (!file.exists()) {
                return;
            }
            String localpath = file.getParent();
            String folderName = localpath.substring(localpath.lastIndexOf("/") + 1);
            boolean bPhoto = true;
            if (!suffix.equalsIgnoreCase("jpg") && !suffix.equalsIgnoreCase("png")) {
                bPhoto = false;
            }
            String folderPath = Environment.DIRECTORY_DCIM + File.separator + folderName;
            if (!folderPath.endsWith("/")) folderPath += "/";
            uri =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor =null;
            if(bPhoto) {
                cursor = contentResolver.query(uri,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.RELATIVE_PATH + "=?" +
                                " and " + MediaStore.Images.Media.DISPLAY_NAME + "=?",
                        new String[]{folderPath, fileName}, null);
            }
            else{
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                cursor = contentResolver.query(uri,
                        new String[]{MediaStore.Video.Media._ID},
                        MediaStore.Images.Media.RELATIVE_PATH + "=?" +
                                " and " + MediaStore.Images.Media.DISPLAY_NAME + "=?",
                        new String[]{folderPath, fileName}, null);
            }
            if (null != cursor) {
                try {
                    // Only the first matching row is deleted; its id is appended to the table uri
                    // to form the row's own uri.
                    if (cursor.moveToFirst()) {
                        @SuppressLint("Range") long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri deleteUri = ContentUris.withAppendedId(uri, id);
                        contentResolver.delete(deleteUri, null,null);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The disk file is removed even when the lookup or delete above failed, but only
                // if the cursor was not null.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        }
        else{
                // Before Android 10 rows are matched on the full path stored in the DATA column.
                suffix = imgPath.substring(imgPath.lastIndexOf(".") + 1);
                ContentResolver contentResolver = app.getContentResolver();
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = null;
                if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("png")) {
                    cursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=?", new String[]{imgPath}, null);
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Media._ID},
                            MediaStore.Images.Media.DATA + "=?", new String[]{imgPath}, null);
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                if (null != cursor) {
                    try {
                        if (cursor.moveToFirst()) {
                            @SuppressLint("Range") long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri deleteUri = ContentUris.withAppendedId(uri, id);
                            contentResolver.delete(deleteUri, null, null);
                        }
                    } catch (Exception e) {
                    }
                    cursor.close();
                    File file = new File(imgPath);
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                }
        }
    }



    /**
     * bIsOpen makes a repeated open or close a no-op. Opening sets the mode, denoiser, rotation,
     * mirror and flip options before naInit starts the stream; closing stops recording and then
     * the stream.
     */
    private static void _Open(final boolean bOpen)
    {
        if (bOpen) {
            if (bIsOpen) return;
            bIsOpen = true;
            {
                wifination.na4225_SetMode((byte)0);
                wifination.naSet3DDenoiser(false);
                wifination.naSetEnableRotate(false);
                wifination.naSetRevBmp(true);
                wifination.naSetMirror(true);
                wifination.naSetCameraDataRota(0);
                wifination.naInit("");
                Log.e("MyApp","Open Camera");
            }
        } else {
            if (!bIsOpen) return;
            {
                wifination.naStopRecord(0);
                wifination.naStop();
                bIsOpen  = false;
                // new Handler() binds to the calling thread's Looper, so _Open must run on a
                // thread that has one; bIsConnect is cleared 200 ms after the close.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bIsConnect = false;
                    }
                },200);
                Log.e("MyApp", "Close Camera");
            }
        }
    }

    /**
     * Always drops the current network binding first; a close then happens at once. An open
     * requests Wi-Fi and opens after a fixed 250 ms without waiting for the network callback. Like
     * _Open, it needs a Looper thread for the Handler.
     */
    public static void F_OpenCamera(final boolean bOpen) {
        MyApp.forceSendRequestByWifiData(false);
        if (!bOpen) {
            _Open(bOpen);
        } else {
            if (bIsOpen) { return;}
            MyApp.forceSendRequestByWifiData(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    _Open(bOpen);
                }
            }, 250);
        }
    }


    /**
     * Builds seven bytes: year minus 2000, month 1 to 12, day, hour, minute, second, then the
     * local UTC offset in whole hours. Subtracting zone and DST offsets turns the fields into UTC:
     * 14:30 local at UTC+2 (1 h zone plus 1 h DST) yields 12:30 with zone byte 2, and the date
     * fields roll back too when this crosses midnight.
     */
    public static byte[] F_GetDataTime() {
        byte[] arrTime = new byte[7];
        Calendar date;
        TimeZone defaultTz;
        date = Calendar.getInstance();
        long zoneOffset = date.get(Calendar.ZONE_OFFSET);
        long dstOffset = date.get(Calendar.DST_OFFSET);
        date.add(Calendar.MILLISECOND, -(int) (zoneOffset + dstOffset));
        int year = date.get(Calendar.YEAR);
        year -= 2000;
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);
        int hours = date.get(Calendar.HOUR_OF_DAY);
        int minutes = date.get(Calendar.MINUTE);
        int seconds = date.get(Calendar.SECOND);
        defaultTz = TimeZone.getDefault();
        long localOffset = defaultTz.getOffset(System.currentTimeMillis());
        // Integer division truncates toward zero: UTC+5:30 gives 5, UTC-3:30 gives -3, which the
        // byte cast stores as 0xFD.
        int zone = (int) (localOffset / 3600000);
        arrTime[0] = (byte) year;
        arrTime[1] = (byte) month;
        arrTime[2] = (byte) day;
        arrTime[3] = (byte) hours;
        arrTime[4] = (byte) minutes;
        arrTime[5] = (byte) seconds;
        arrTime[6] = (byte) zone;
        return arrTime;
    }

    /**
     * Uppercases the language code of the configuration locale and checks for ZH; it reads
     * singleton, so onCreate must have run.
     */
    public static boolean isZH()
    {
        Resources resources = singleton.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale  = config.locale;
        String lang = locale.getLanguage();
        lang = lang.toUpperCase();
        if (lang.contains("ZH")){
            return true;
        }
        return false;
    }

    public static boolean isAndroidQ(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    /**
     * On Android 10+ uses the app-specific external folder, which needs no storage permission; a
     * null result leaves sLocalPath unchanged.
     */
    public static void F_CreateLocalDir() {
        if (MyApp.isAndroidQ()) {
            File fileDir = singleton.getExternalFilesDir("Example Hitch Media");
            if (fileDir != null) {
                sLocalPath = fileDir.getAbsolutePath();
            }
        }
        else{
            String sSDpath;
            try {
                // A failure to find the card path returns early and leaves sLocalPath as it was.
                sSDpath = Storage.getNormalSDCardPath();
            }
            catch (Exception e){
                return;
            }
            // The format puts a double slash in the path; File collapses it when creating the
            // folder, but sLocalPath keeps the string as built.
            String sPath=String.format("%s//%s",sSDpath, "Example Hitch Media");
            File folder = new File(sPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            sLocalPath = sPath;
        }
        return;
    }

    public static void SetWifi() {
    }

    /**
     * nType 0 requests Wi-Fi; any other value requests a cellular network with internet
     * capability. The current binding is dropped first, and bChangeNetInterface stays false until
     * the callback fires. Below API 21 the flag is set at once because nothing is requested.
     */
    public static  void forceSendRequestBy4G_5GData(final int nType)
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Log.e("ABC", "By = 4G_5G");
            bChangeNetInterface = false;
            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
            {
                // Drops the current binding so traffic uses the default network until the callback
                // binds the new one.
                connectivityManager.bindProcessToNetwork(null);
            }
            else
            {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            if (nType ==0) {builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI); }
            else
            {
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            NetworkRequest request = builder.build();
            // The shared callback may be registered only once, so a request still pending is
            // dropped first; one that was never made, or has already matched, throws or returns.
            try { connectivityManager.unregisterNetworkCallback(callback); } catch (IllegalArgumentException e) { }
            // The request stays active until the callback unregisters itself on the first match.
            connectivityManager.requestNetwork(request, callback);
        }
        else
        {
            bChangeNetInterface = true;
        }
    }

    public static  boolean  bByWifi = false;
    /**
     * bByWifi records the last choice. true unbinds and then requests Wi-Fi, binding when the
     * callback fires; false only unbinds, so the process uses the default network and
     * bChangeNetInterface stays false, which makes F_CheckChangedNet_Delay wait its full time.
     */
    public static void forceSendRequestByWifiData(final boolean bWifi)
    {
        bByWifi = bWifi;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Log.e("ABC", "By = Wifi");

            // Cleared before the new request so a poll cannot see a true left from an earlier
            // switch.
            bChangeNetInterface = false;
            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
            {
                connectivityManager.bindProcessToNetwork(null);
            }
            else
            {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = builder.build();
            if (bWifi)
            {
                try { connectivityManager.unregisterNetworkCallback(callback); } catch (IllegalArgumentException e) { }
                connectivityManager.requestNetwork(request, callback);
            }
            else
            {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    connectivityManager.bindProcessToNetwork(null);
                }
                else
                {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                }
            }
        }
        else
        {
            bChangeNetInterface = true;
        }
    }

    /**
     * The context must be an Activity, since it is cast to one. Status and navigation bars turn
     * translucent and the screen is kept on; the immersive flags are added only when a navigation
     * bar is detected.
     */
    @SuppressWarnings("deprecation")
    public static void F_makeFullScreen(Context context) {
        Activity activity = (Activity)context;
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Resources rs = context.getResources();
        boolean hasNavigation = false;
        // The framework boolean resource gives the first guess; a missing resource leaves
        // hasNavigation false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigation = rs.getBoolean(id);
        }
        try {
            // The qemu.hw.mainkeys system property, read through reflection, overrides the
            // resource: 1 means hardware keys and no bar, 0 forces a bar; a reflection failure
            // keeps the resource value.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigation = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigation = true;
            }
        } catch (Exception ignored) {
        }
        if (hasNavigation) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    //设置可隐藏 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 为了把Activity 扩展到全屏
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 导航栏隐藏
                            // Hide the nav bar and status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @SuppressLint("DefaultLocale")
    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Drops the last octet of the phone's Wi-Fi address and compares the remaining prefix with
     * three fixed subnets; a match stores that subnet's .1 host in Command.sIP and returns true,
     * any other prefix clears sIP and returns false.
     */
    public static boolean CheckConnectedDevice() {
        String ssid;
        WifiManager wifiManager = (WifiManager) MyApp.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        } else {
            ssid = null;
        }
        if (null != ssid) {
            ssid = ssid.replace("\"", "");
            if (ssid.length() > 4) {
                ssid = ssid.substring(ssid.length() - 4);
            }
        }

        String sAddress = intToIp(wifiInfo.getIpAddress());
        sAddress = sAddress.substring(0, sAddress.lastIndexOf("."));
        if (sAddress.equalsIgnoreCase("192.168.27") || sAddress.equalsIgnoreCase("192.168.30") || sAddress.equalsIgnoreCase("192.168.34")) {
            if (sAddress.equalsIgnoreCase("192.168.27")) {
                Command.sIP = "192.168.27.1";
            }
            if (sAddress.equalsIgnoreCase("192.168.30")) {
                Command.sIP = "192.168.30.1";
            }
            if (sAddress.equalsIgnoreCase("192.168.34")) {
                Command.sIP = "192.168.34.1";
            }
            return true;
        }
        Command.sIP = "";
        return false;
    }


    /**
     * Stored in the sSavetype preferences file, private to the app. apply writes to disk in the
     * background.
     */
    public static void F_SaveisRun() {
        SharedPreferences settings = MyApp.getInstance().getSharedPreferences(sSavetype, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("bIsSaved", bIsSaved);
        editor.apply();
    }
    /**
     * A missing key reads as false; onCreate calls this at startup.
     */
    public static void F_ReadisRun(){
        SharedPreferences settings = MyApp.getInstance().getSharedPreferences(sSavetype, MODE_PRIVATE);
        bIsSaved = settings.getBoolean("bIsSaved", false);
    }


    /**
     * Acts only for the TYPE_GP4225 model: sets mode 0, then starts native UDP reading on the
     * fixed port.
     */
    public static void F_Init4225(){
        if (nModel == TYPE_GP4225) {
            wifination.na4225_SetMode((byte) 0);
            wifination.naStartReadUdp(20001);
        }
    }

    /**
     * Blocks the caller, so on the main thread it stalls the UI. It polls every 20 ms at most
     * nDelayed/20 times, then always sleeps 200 ms more: nDelayed 1000 allows 50 polls, about 1.2
     * s in all. A value under 40 allows a single poll, and a flag already true costs only the 200
     * ms. Interrupts are swallowed.
     */
    public static void F_CheckChangedNet_Delay(int nDelayed) {
        int nCount = nDelayed / 20;
        while (!bChangeNetInterface) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            nCount--;
            if (nCount <= 0) {
                break;
            }

        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
    }


    /**
     * Writes five account strings into the same preferences file as bIsSaved; apply stores them in
     * the background.
     */
    public static void SaveAccount()
    {
        MyApp app = MyApp.getInstance();
        if(null == app) return;
        SharedPreferences settings = app.getSharedPreferences(sSavetype, MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("sName_first",sName_first);
        edit.putString("sName_second",sName_second);
        edit.putString("sProductNumber",sProductNumber);
        edit.putString("sPhoneNumber",sPhoneNumber);
        edit.putString("sEmail",sEmail);
        edit.apply();

    }

    /**
     * Keys never saved read back as empty strings.
     */
    public static void ReadAccount()
    {
        MyApp app = MyApp.getInstance();
        if(null == app) return;
        SharedPreferences settings = app.getApplicationContext().getSharedPreferences(sSavetype, MODE_PRIVATE);
        sName_first = settings.getString("sName_first","");
        sName_second = settings.getString("sName_second","");
        sProductNumber = settings.getString("sProductNumber","");
        sPhoneNumber = settings.getString("sPhoneNumber","");
        sEmail = settings.getString("sEmail","");
    }
}
