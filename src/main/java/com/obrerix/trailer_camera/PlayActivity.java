/*
 * Runs the live camera screen: frames arriving through EventBus "ReceiveBMP" events are shown in
 * Display_Image, while buttons take photos, start or stop recording, step the LED level and open
 * other screens from a pop-up menu. Device commands are not sent directly from clicks; they are
 * queued in cmdList and drained one at a time every 100 ms by Runnable_Socket on the main thread.
 * A watchdog, checkRunnable, runs on a separate HandlerThread and restarts the stream when frames
 * stop, because each received frame zeroes nRevCount. Recording state comes only from
 * "SDStatus_Changed" events, which start or stop the timer display. Two toolbar sets are swapped
 * by screen orientation.
 */
package com.obrerix.trailer_camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrerix.wifination.wifination;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as the click listener for every toolbar and menu button, and as an EventBus subscriber
 * registered in onCreate and unregistered in onDestroy.
 */
public class PlayActivity extends AppCompatActivity implements View.OnClickListener{
    private final String TAG = "PlayActivity";
    private LinearLayout top_layout1,bottom_layout1,top_layout2,bottom_layout2;
    private LinearLayout menu_1;
    private Button but_menu1,but_menu2;
    private Button but_mainMenu1,but_mainMenu2,but_mainMenu3,but_mainMenu4,but_mainMenu5;
    private Button but_photo,but_video,but_led,but_tip;
    private Button but_photo2,but_video2,but_led2,but_tip2;

    private TextView RecTime_Text1, RecTime_Text2;
    private TextView Distance ,Distance1;
    private ImageView Display_Image;
    private ImageView lowFrame_imageview;
    private ConstraintLayout LostDevice;

    /**
     * Holds the LED level last reported by the device through GetLedLevel; onClick computes the
     * next level from this value rather than from what it last sent.
     */
    private int nLedLevel =0;
    private ImageView tip_imageview;
    private boolean bTip1 = true;

    /**
     * Upper LED level sent on devices whose Command.DeviceType is not 0, as the second step of
     * their three-step cycle.
     */
    private final int nLedMax = 40;
    /**
     * Keeps which action the user asked for while the storage permission is requested, so the
     * grant callback can run photo or video.
     */
    private boolean bPhotoClicked = true;
    int nLedLevelSet;

    private AlertDialog alertDialog;
    private PermissionAsker mAsker;

    /**
     * Background looper thread for checkRunnable, so its SystemClock.sleep(150) and reconnect
     * calls do not block the UI thread.
     */
    HandlerThread hThread;

    private Handler checkHandler;
    /**
     * Counts 100 ms watchdog ticks since the last frame; ReceiveBMP, onResume and onDestroy set it
     * back to 0.
     */
    private int nRevCount = 0;
     private boolean  bNewIntent = false;

    private WifiBroadcastReceiver wifiReceiver = null;

    private int nStartScanWifi = 0;
    private boolean bCheck = true;

    private int nDispLow = 0;


    /**
     * Watchdog tick: on the 26th tick without a frame (about 2.6 s, after the first 200 ms delay
     * from onResume), it starts a Wi-Fi scan, calls wifination.naStop, and only calls naInit and
     * Command.F_GetAll again when MyApp.CheckConnectedDevice returns true.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            nRevCount ++;
            if(nRevCount > 25)
            {
                nRevCount =0;
                WifiSupport.startScan(getApplicationContext());
                MyApp.forceSendRequestByWifiData(true);
                // Blocks only the HandlerThread, not the UI, for 150 ms between forcing the
                // request and stopping the stream.
                SystemClock.sleep(150);
                wifination.naStop();
                if(MyApp.CheckConnectedDevice())
                {
                    wifination.naInit("");
                    Command.F_GetAll();
                }
                Log.e(TAG,"relinker!!!");
            }
            // Always re-posts itself, so the loop ends only when checkHandler's callbacks are
            // removed in onResume or onDestroy.
            checkHandler.postDelayed(this,100);
        }
    };

    Handler Hand_DispRec = new Handler();
    /**
     * Updates the recording timer every 250 ms from wifination.naGetRecordTime in milliseconds.
     * Example: 3725000 ms gives nSec 3725, nMin 62, nSec 5, nHr 1, nMin 2, shown as "01:02:05";
     * 65000 ms has nHr 0 and shows "01:05".
     */
    Runnable Runnable_DispRec = new Runnable() {
        boolean bhalf =false;
        boolean bhalf1  = false;
        @Override
        public void run() {

            int nMs =   wifination.naGetRecordTime();
            String sTime ="";

            int nSec = nMs/1000;
            int nMin = nSec/60;
            nSec = nSec%60;

            int nHr = nMin/60;
            nMin = nMin%60;

            if(nHr==0)
            {
                sTime = String.format("%02d:%02d",nMin,nSec);
            }
            else
            {
                sTime = String.format("%02d:%02d:%02d",nHr,nMin,nSec);
            }
            RecTime_Text1.setText(sTime);
            RecTime_Text2.setText(sTime);
            // bhalf flips every tick and bhalf1 flips on every second tick, so the video icon
            // changes every 500 ms and blinks with a 1 s period.
            bhalf = !bhalf;
            if(bhalf)
            {
                bhalf1 = !bhalf1;
                if(bhalf1)
                {
                    but_video.setBackgroundResource(R.mipmap.videoing);
                    but_video2.setBackgroundResource(R.mipmap.videoing);
                }
                else
                {
                    but_video.setBackgroundResource(R.mipmap.video);
                    but_video2.setBackgroundResource(R.mipmap.video);
                }
            }
            Hand_DispRec.postDelayed(this,250);
        }
    };

    /**
     * Command codes stored in cmdList; Runnable_Socket's switch handles four of them and drops any
     * other value through its default case.
     */
    private final int  CMD_GetBattery=0;
    private final int CMD_SetLed =1;
    private final int CMD_GetLed =2;
    private final int CMD_SetResolution=3;
    private final int CMD_GetResolution=4;
    private final int CMD_SetWiFiChannel= 5;
    private final int CMD_GetWiFiChannel=6;
    private final int CMD_GetFirmWareVer = 7;

    /**
     * Level sent by CMD_SetLed; it is read when the command is dequeued, so every queued set
     * command sends the latest value.
     */
    int nCmd_SetLed=0;

    private boolean bRunning = true;
    /**
     * Shared between click handling and Runnable_Socket; each access is wrapped in synchronized
     * (cmdList).
     */
    List<Integer> cmdList = new ArrayList<Integer>();
    Handler Handler_Socket = new Handler();
    /**
     * Removes at most one command per 100 ms run from the front of the queue, so queued commands
     * go out in order and at least 100 ms apart. nSize is read under the lock, and nCmd is only
     * acted on when nSize was above 0.
     */
    Runnable Runnable_Socket = new Runnable() {
        int nCmd= -1;
        int nSize = 0;
        @Override
        public void run() {
            // 处理命令队列
             {
                 synchronized (cmdList)
                 {
                     nSize = cmdList.size();
                     if ( nSize> 0)
                     {
                         nCmd = cmdList.get(0);
                         cmdList.remove(0);
                     }
                 }
            }
            if(nSize>0)
            {
                switch (nCmd)
                {
                    // Battery and firmware requests both send the same device-info command.
                    case CMD_GetBattery:
                        Command.F_GetDeviceInfo();
                        break;
                    case CMD_GetFirmWareVer:
                        Command.F_GetDeviceInfo();
                        break;
                    case CMD_SetLed:
                        Command.F_SetLed(nCmd_SetLed);
                        break;
                    case CMD_GetLed:
                        Command.F_GetLed();
                        break;
                    default:
                        break;
                }
            }
            // When bRunning is false the loop does not re-post itself, which ends it after the
            // current run.
            if(bRunning)
            {
                Handler_Socket.postDelayed(this, 100 );
            }
        }
    };


    /**
     * Tick count for checkRadarRunnable, zeroed whenever radar data arrives.
     */
    private volatile  int nRadar = 0;
    private Handler checkRadarHandler = new Handler();
    /**
     * Counts 100 ms ticks and, once more than 20 have passed without radar data (about 2.1 s),
     * clamps the count at 20, stops the sound, shows "---" distances and stops re-posting.
     */
    private Runnable checkRadarRunnable = new Runnable() {
        @Override
        public void run() {
            nRadar++;
            if(nRadar>20)
            {
                nRadar = 20;
                MyApp.F_StopSound();
                Distance.setText("Distance1: ---");
                Distance1.setText("Distance2: ---");
            }
            else
            {
                checkRadarHandler.postDelayed(this,100);
            }
        }
    };

    boolean bPlaying = false;
    Handler PlayHandler = new Handler();
    Runnable PlayRunnable = new Runnable() {
        @Override
        public void run() {
            bPlaying = false;
        }
    };


    private boolean bHalf = false;

    int[] tp1 = {R.mipmap.tip_type1, R.mipmap.tip_type1_0, R.mipmap.tip_type1_1, R.mipmap.tip_type1_2};
    int[] tp2 = {R.mipmap.tip_type2, R.mipmap.tip_type2_0, R.mipmap.tip_type2_1, R.mipmap.tip_type2_2};
    private int nDispTipType = 0;
    private final Handler DispTipHandler = new Handler();
    private final Runnable DispTipRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    final int nStep = 2;
    int nMinCount = 0;
    int nMaxCount = 0;
    int nInx = 0;

    /**
     * Order matters here: the Wi-Fi receiver is registered and the watchdog looper started before
     * onResume posts to checkHandler, and EventBus registration comes before
     * naStartRead20000_20001 and Command.F_GetAll, so events caused by those calls find a
     * registered subscriber.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);


        MyApp.F_makeFullScreen(this);
        MyApp.forceSendRequestByWifiData(true);

        // A new activity instance starts with a null receiver; it is registered below and
        // unregistered in onDestroy.
        if(wifiReceiver==null)
         wifiReceiver = new WifiBroadcastReceiver();
         IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
       intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
       intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, intentFilter);

        Distance = findViewById(R.id.Distance);
        Distance1 = findViewById(R.id.Distance1);

        // The looper thread must be started before checkHandler is bound to it.
        hThread = new HandlerThread("MyHandlerThread");
        hThread.start();
        checkHandler = new Handler(hThread.getLooper());
        bNewIntent =false;

        lowFrame_imageview = findViewById(R.id.lowFrame_imageview);
        lowFrame_imageview.setVisibility(View.GONE);

        LostDevice = findViewById(R.id.LostDevice);
        LostDevice.setVisibility(View.INVISIBLE);

        RecTime_Text1 = findViewById(R.id.RecTime_Text1);
        RecTime_Text2 = findViewById(R.id.RecTime_Text2);
        RecTime_Text1.setVisibility(View.INVISIBLE);
        RecTime_Text2.setVisibility(View.INVISIBLE);
        Display_Image = findViewById(R.id.Display_Image);

        top_layout1 = findViewById(R.id.top_layout1);
        bottom_layout1 = findViewById(R.id.bottom_layout1);
        top_layout2 = findViewById(R.id.top_layout2);
        bottom_layout2 = findViewById(R.id.bottom_layout2);

        menu_1 = findViewById(R.id.menu_1);
        but_menu1 = findViewById(R.id.but_menu1);
        but_menu2 = findViewById(R.id.but_menu2);
        but_mainMenu1 = findViewById(R.id.but_mainMenu1);
        but_mainMenu2 = findViewById(R.id.but_mainMenu2);
        but_mainMenu3 = findViewById(R.id.but_mainMenu3);
        but_mainMenu4 = findViewById(R.id.but_mainMenu4);
        but_mainMenu5 = findViewById(R.id.but_mainMenu5);
        // The pop-up menu stays hidden until but_menu1 or but_menu2 is pressed while connected.
        menu_1.setVisibility(View.GONE);

        tip_imageview = findViewById(R.id.tip_imageview);

        but_photo = findViewById(R.id.but_photo);
        but_video = findViewById(R.id.but_video);
        but_led = findViewById(R.id.but_led);
        but_tip = findViewById(R.id.but_tip);

        but_photo2 = findViewById(R.id.but_photo2);
        but_video2 = findViewById(R.id.but_video2);
        but_led2 = findViewById(R.id.but_led2);
        but_tip2 = findViewById(R.id.but_tip2);


        but_photo.setOnClickListener(this);
        but_video.setOnClickListener(this);
        but_photo2.setOnClickListener(this);
        but_video2.setOnClickListener(this);

        but_led.setOnClickListener(this);
        but_led2.setOnClickListener(this);
        but_tip.setOnClickListener(this);
        but_tip2.setOnClickListener(this);

        but_menu1.setOnClickListener(this);
        but_menu2.setOnClickListener(this);
        but_mainMenu1.setOnClickListener(this);
        but_mainMenu2.setOnClickListener(this);
        but_mainMenu3.setOnClickListener(this);
        but_mainMenu4.setOnClickListener(this);
        but_mainMenu5.setOnClickListener(this);

        EventBus.getDefault().register(this);

        wifination.naStartRead20000_20001();
        Command.F_GetAll();




        String title = (getResources().getString(R.string.warning));
        String msg =  getResources().getString(R.string.The_necessary_permission_denied);
        String positive = getResources().getString(R.string.OK);
         // Built once and shown by F_DispDialog when the permission is refused; its single button
         // opens the app's permission settings page through PermissionPageUtils.
         alertDialog =  new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(positive,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                 PermissionPageUtils permissionPageUtils = new PermissionPageUtils(PlayActivity.this);
                                permissionPageUtils.jumpPermissionPage();
                            }
                        }).create();
        // Uses request code 10; grant results are forwarded from onRequestPermissionsResult. The
        // first runnable creates the local folder and performs the pending photo or video action;
        // the second shows the refusal dialog.
        mAsker = new PermissionAsker(10, new Runnable() {
            @Override
            public void run() {
                MyApp.F_CreateLocalDir();
                F_GoPhotoOrVideo();
            }
        }, new Runnable() {
            @Override
            public void run() {
                F_DispDialog();
            }
        });

        // Button on the lost-device panel: sets MyApp.bGotsystemActivity, opens system Wi-Fi
        // settings and hides the panel.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.bGotsystemActivity = true;
                Intent intent =new Intent(Settings.ACTION_WIFI_SETTINGS);
                PlayActivity.this.startActivity(intent);
                LostDevice.setVisibility(View.GONE);
            }
        });

        // Distance labels start hidden, but F_DispToolBar still sets their margins for each
        // orientation.
        Distance.setVisibility(View.GONE);
        Distance1.setVisibility(View.GONE);

    }

    /**
     * Posts "Go2Background", which this activity's own subscriber handles by calling finish.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        EventBus.getDefault().post("","Go2Background");
    }




    /**
     * Runs after the permission grant and picks the action from bPhotoClicked, which the photo and
     * video buttons set.
     */
    private void F_GoPhotoOrVideo()
    {
        if(bPhotoClicked)
        {
            PhotoClicked();
        }
        else
        {
            F_VideoClicked();
        }
    }


    private void F_DispDialog()
    {

        alertDialog.show();
    }

    /**
     * Every photo and video press first asks for WRITE_EXTERNAL_STORAGE; the action itself runs
     * only from the grant callback.
     */
    private void F_Checked()
    {
        mAsker.askPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Decides from display rotation rather than Configuration: ROTATION_0 and ROTATION_180 count
     * as portrait, 90 and 270 as landscape.
     */
    private boolean isPortrait()
    {
        int orientation = this.getWindowManager().getDefaultDisplay().getRotation();
        if (orientation == Surface.ROTATION_270 || orientation == Surface.ROTATION_90)
        {
            return false;
        }
        return true;

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAsker.onRequestPermissionsResult(grantResults);

    }

    /**
     * Shows the first top and bottom bars in portrait and the second pair in landscape. The
     * record-time labels are switched only while recording. Distance bottom margins are 85 and 145
     * dp in portrait and 20 and 80 dp in landscape, converted with Storage.dip2px.
     */
    private void F_DispToolBar(boolean bPORTRAIT)
    {
        if(bPORTRAIT)
        {
            top_layout1.setVisibility(View.VISIBLE);
            top_layout2.setVisibility(View.GONE);
            bottom_layout1.setVisibility(View.VISIBLE);
            bottom_layout2.setVisibility(View.GONE);
            if(MyApp.bisRecording)
            {
                RecTime_Text1.setVisibility(View.VISIBLE);
                RecTime_Text2.setVisibility(View.INVISIBLE);
            }
            ConstraintLayout.LayoutParams par;
            par =  (ConstraintLayout.LayoutParams) Distance.getLayoutParams();
            par.bottomMargin = Storage.dip2px(this,85);

            Distance.setLayoutParams(par);

            par =  (ConstraintLayout.LayoutParams) Distance1.getLayoutParams();
            par.bottomMargin = Storage.dip2px(this,145);
            Distance1.setLayoutParams(par);

            par = (ConstraintLayout.LayoutParams) RecTime_Text1.getLayoutParams();
            // Puts the portrait timer one third of the way across its constraints.
            par.horizontalBias =1.0f/3.0f;
            RecTime_Text1.setLayoutParams(par);
        }
        else
        {
            top_layout1.setVisibility(View.GONE);
            top_layout2.setVisibility(View.VISIBLE);
            bottom_layout1.setVisibility(View.GONE);
            bottom_layout2.setVisibility(View.VISIBLE);
            if(MyApp.bisRecording)
            {
                RecTime_Text1.setVisibility(View.INVISIBLE);
                RecTime_Text2.setVisibility(View.VISIBLE);

            }
            ConstraintLayout.LayoutParams par;
            par =  (ConstraintLayout.LayoutParams) Distance.getLayoutParams();
            par.bottomMargin = Storage.dip2px(this,20);
            Distance.setLayoutParams(par);

            par =  (ConstraintLayout.LayoutParams) Distance1.getLayoutParams();
            par.bottomMargin = Storage.dip2px(this,80);
            Distance1.setLayoutParams(par);

            par = (ConstraintLayout.LayoutParams) RecTime_Text2.getLayoutParams();
            par.verticalBias =0.65f;
            RecTime_Text2.setLayoutParams(par);
        }
    }

    /**
     * Does nothing unless MyApp.bIsConnect is true. After the snapshot call both photo buttons
     * stay unclickable for 200 ms, so rapid presses do not send more snapshots.
     */
    private void PhotoClicked()
    {
        if(MyApp.bIsConnect ){
            {
                MyApp.PlayPhotoMusic();
                wifination.naSnapPhoto(MyApp.getFileNameFromDate(false,true),0);
                but_photo.setClickable(false);
                but_photo2.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        but_photo.setClickable(true);
                        but_photo2.setClickable(true);
                    }
                }, 200);
            }
        }
    }


    /**
     * Chooses stop or start from MyApp.bisRecording, which is changed only when _OnStatusChanged
     * sees the device report a new state.
     */
    private void F_VideoClicked()
    {
        if(MyApp.bIsConnect) {
            if(MyApp.bisRecording)
            {
                wifination.naStopRecord(0);
            }
            else
            {
                wifination.naStartRecord(MyApp.getFileNameFromDate(true,true),0);
            }
        }
    }




    @Override
    public void onClick(View view) {
        // Restores full screen on every click, because dialogs or system bars may have exited it.
        MyApp.F_makeFullScreen(this);
        switch (view.getId())
        {
            case R.id.but_menu1:
            case R.id.but_menu2:
                // The menu toggles only while connected; otherwise the press is ignored with no
                // sound.
                if(MyApp.bIsConnect) {
                    MyApp.PlayBtnVoice();
                    if (menu_1.getVisibility() == View.VISIBLE) {
                        menu_1.setVisibility(View.GONE);
                    } else {
                        menu_1.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.but_tip:
            case R.id.but_tip2:
                MyApp.PlayBtnVoice();
                {
                    if (tip_imageview.getVisibility() != View.VISIBLE) {
                        tip_imageview.setVisibility(View.VISIBLE);
                    } else {
                        tip_imageview.setVisibility(View.GONE);
                    }
                    break;
                }
            case R.id.but_mainMenu1:
                MyApp.PlayBtnVoice();
                menu_1.setVisibility(View.GONE);
                startActivity(new Intent(PlayActivity.this, SingUpActivity.class));
                break;
            case R.id.but_mainMenu2:
                MyApp.PlayBtnVoice();
                menu_1.setVisibility(View.GONE);
                startActivity(new Intent(PlayActivity.this, ContactActivity.class));
                break;
            case R.id.but_mainMenu3:
                MyApp.PlayBtnVoice();
                menu_1.setVisibility(View.GONE);
                startActivity(new Intent(PlayActivity.this, HelpActivity.class));
                break;
            case R.id.but_mainMenu4:
                MyApp.PlayBtnVoice();
                menu_1.setVisibility(View.GONE);
                startActivity(new Intent(PlayActivity.this, FeedBackActivity.class));
                break;
            case R.id.but_mainMenu5:
                MyApp.PlayBtnVoice();
                menu_1.setVisibility(View.GONE);
                startActivity(new Intent(PlayActivity.this, MainMenuActivity.class));
                break;
            // Photo and video only record the choice and ask for permission; F_GoPhotoOrVideo
            // performs the action afterwards.
            case R.id.but_photo:
            case R.id.but_photo2:
                bPhotoClicked = true;
                F_Checked();
                break;
            case R.id.but_video:
            case R.id.but_video2:
                bPhotoClicked = false;
                F_Checked();
                break;
            case R.id.but_led:
            case R.id.but_led2:
                MyApp.PlayBtnVoice();
                // DeviceType 0 cycles 0, 1, 2, 0 from the last reported level; for example, a
                // reported 2 becomes 3 and wraps to 0. Clearing the queue drops pending commands,
                // then the set is queued twice and the read-back twice.
                if(Command.DeviceType==0)
                {
                    nLedLevelSet = nLedLevel;
                    nLedLevelSet++;
                    if(nLedLevelSet>2)
                        nLedLevelSet =0;
                    nCmd_SetLed = nLedLevelSet;
                    F_ClearCmd();
                    F_AddCmd(CMD_SetLed);
                    F_AddCmd(CMD_SetLed);
                    F_AddCmd(CMD_GetLed);
                    F_AddCmd(CMD_GetLed);
                }
                else
                {
                    // Other device types step 0 to 15, 1..20 to nLedMax (40), and anything else to
                    // 0. Example: reported 15 goes to 40, reported 40 goes to 0. The branch from 0
                    // queues only one read-back.
                    nLedLevelSet = nLedLevel;
                    if(nLedLevel ==0)
                    {
                        nLedLevelSet =15;
                        nCmd_SetLed = nLedLevelSet;
                        F_ClearCmd();
                        F_AddCmd(CMD_SetLed);
                        F_AddCmd(CMD_SetLed);
                        F_AddCmd(CMD_GetLed);
                    }
                    else if((nLedLevel>0)&&(nLedLevel<=20))
                    {
                        nLedLevelSet =nLedMax;
                        nCmd_SetLed = nLedLevelSet;
                        F_ClearCmd();
                        F_AddCmd(CMD_SetLed);
                        F_AddCmd(CMD_SetLed);
                        F_AddCmd(CMD_GetLed);
                        F_AddCmd(CMD_GetLed);


                    }
                    else
                    {
                        nLedLevelSet = 0;
                        nCmd_SetLed = nLedLevelSet;
                        F_ClearCmd();
                        F_AddCmd(CMD_SetLed);
                        F_AddCmd(CMD_SetLed);
                        F_AddCmd(CMD_GetLed);
                        F_AddCmd(CMD_GetLed);
                    }
                }

                break;
            default: break;
        }

    }


    /**
     * Empties the command queue under the same lock Runnable_Socket uses.
     */
    private void F_ClearCmd()
    {
        synchronized (cmdList)
        {
            cmdList.clear();
        }
    }
    private void F_AddCmd( int ncmd)
    {
        synchronized (cmdList)
        {
            cmdList.add(ncmd);
        }
    }

    /**
     * Stops the command loop while the activity is not visible; onResume clears and re-posts it.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        Handler_Socket.removeCallbacksAndMessages(null);
    }
    /**
     * Callbacks are removed from every handler before hThread.quit, and bRunning is set false so a
     * Runnable_Socket run already in progress does not re-post. F_OpenCamera(false) pairs with
     * F_OpenCamera(true) in onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        DispTipHandler.removeCallbacksAndMessages(null);
        PlayHandler.removeCallbacksAndMessages(null);
        checkRadarHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacksAndMessages(null);
        Hand_DispRec.removeCallbacksAndMessages(null);
        Handler_Socket.removeCallbacksAndMessages(null);
        bRunning = false;
        hThread.quit();
        MyApp.F_StopSound();
        MyApp.F_OpenCamera( false);
        nRevCount =0;
        if(wifiReceiver!=null)
        {
            unregisterReceiver(wifiReceiver);
        }
        Log.e(TAG,"Destroy PlayActivity");
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        bNewIntent =true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Handles the event posted by onBackPressed by finishing this activity.
     */
    @Subscriber(tag = "Go2Background")
    private void Go2Background(String sname)
    {
        finish();
    }



    /**
     * Clears pending callbacks before posting, so repeated resumes never stack two watchdog or
     * queue loops. The watchdog starts after 200 ms with a fresh count.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        nRevCount =0;
        nInx =0;
        // 启动摄像头取流
        MyApp.F_OpenCamera( true);
        checkHandler.removeCallbacksAndMessages(null);
        checkHandler.postDelayed(checkRunnable,200);
        bRunning = true;
        Handler_Socket.removeCallbacksAndMessages(null);
        Handler_Socket.post(Runnable_Socket);

        MyApp.F_makeFullScreen(this);
        F_DispToolBar(isPortrait());
        Log.e(TAG, "MainActive onResume and registerRecevier");
    }

    /**
     * Re-lays out the toolbars for the new orientation and restores full screen; undefined
     * orientations leave the layout unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: // 如果为竖屏
                F_DispToolBar(true);
                MyApp.F_makeFullScreen(this);
                break;
            case Configuration.ORIENTATION_LANDSCAPE: // 如果为横屏
                F_DispToolBar(false);
                MyApp.F_makeFullScreen(this);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when MyApp.CheckConnectedDevice returns false: it stops the sound, blanks the
     * distances, clears MyApp.bConnected and shows the lost-device panel.
     */
    @Subscriber(tag = "WifiDisconnected")
    private void WifiDisconnected(final String sData)
    {
        {
            if(!MyApp.CheckConnectedDevice() )
            {
                MyApp.F_StopSound();
                Distance.setText("Distance1: ---");
                Distance1.setText("Distance2: ---");
                MyApp.bConnected = false;
                if(LostDevice.getVisibility()!=View.VISIBLE)
                {
                    LostDevice.setVisibility(View.VISIBLE);
                }
            }

        }
    }
    /**
     * Each frame marks the device connected, resets the watchdog count so no reconnect happens,
     * and hides the lost-device panel if it was shown.
     */
    @Subscriber(tag = "ReceiveBMP")
    private void ReceiveBMP(Bitmap bmp)
    {
        MyApp.bIsConnect = true;
        nRevCount =0;
        if( LostDevice.getVisibility() == View.VISIBLE)
        {
            LostDevice.setVisibility(View.GONE);
        }
        Display_Image.setImageBitmap(bmp);

    }


    /**
     * Expects a two-digit type prefix followed by the file name; strings shorter than 5 characters
     * are ignored. Example: "00IMG.jpg" gives type 0 and "IMG.jpg", saved with true; any non-zero
     * type is saved with false. A non-numeric prefix makes Integer.parseInt throw.
     */
    @Subscriber(tag = "SavePhotoOK")
    private void SavePhotoOK(String Sn)
    {
        if(Sn.length() < 5)
            return ;
        String sPre = Sn.substring(0,2);
        String sfileName = Sn.substring(2,Sn.length());
        Log.e(TAG,"Save " + sfileName + " OK!");
        int nType = Integer.parseInt(sPre);

        if(nType==0)
        {
            MyApp.F_Save2ToGallery(sfileName,true);
        }
        else
        {
            MyApp.F_Save2ToGallery(sfileName,false);
        }
    }

    @Subscriber(tag = "SDStatus_Changed")
    private void _OnStatusChanged(int nStatus)
    {
		Log.d("   Status", "" + nStatus);
		// Bit 0x02 means recording, so a status of 3 counts as recording and 1 does not. The state
		// is changed only on transitions, so repeated identical statuses do not restart the timer.
		if((nStatus & 0x02) != 0)
		{
            if(MyApp.bisRecording == false)
            {
                MyApp.bisRecording = true;
                F_DispRecordTime(true);
            }
		}
		else
		{
			if(MyApp.bisRecording)
            {
                MyApp.bisRecording = false;
                F_DispRecordTime(false);
            }
		}
    }

    /**
     * When recording starts, shows the label for the current orientation and restarts
     * Runnable_DispRec; when it stops, hides both labels, cancels the timer and resets both video
     * icons to the idle image.
     */
    private void F_DispRecordTime(boolean bRecord)
    {
        if(bRecord)
        {
            if(isPortrait())
            {
                RecTime_Text1.setVisibility(View.VISIBLE);
                RecTime_Text2.setVisibility(View.INVISIBLE);
            }
            else
            {
                RecTime_Text2.setVisibility(View.VISIBLE);
                RecTime_Text1.setVisibility(View.INVISIBLE);
            }
            Hand_DispRec.removeCallbacksAndMessages(null);
            Hand_DispRec.post(Runnable_DispRec);
        }
        else
        {
            RecTime_Text1.setVisibility(View.INVISIBLE);
            RecTime_Text2.setVisibility(View.INVISIBLE);

            Hand_DispRec.removeCallbacksAndMessages(null);
            but_video.setBackgroundResource(R.mipmap.video);
            but_video2.setBackgroundResource(R.mipmap.video);
        }
    }


    /**
     * Stores the level for the next onClick, then picks an icon. DeviceType 0 clamps the level to
     * 0..2 as the index. Other types map 0 or below to light_0, 1..19 to light_1 and 20 or more to
     * light_2; for example, 15 shows light_1 and 40 shows light_2.
     */
    private void F_DispLed(int nLed)
    {
        nLedLevel = nLed;
        int nLight =0;
        int nResult[] = {R.mipmap.light_0,
                R.mipmap.light_1,
                R.mipmap.light_2};
        if(Command.DeviceType==0)
        {
            if(nLed>2)
                nLed=2;
            if(nLed<0)
                nLed =0;
            but_led.setBackgroundResource(nResult[nLed]);
            but_led2.setBackgroundResource(nResult[nLed]);
        }
        else
        {
            if (nLed > 0) {

                if (nLed < 20) {
                    nLight = 1;
                } else {
                    nLight = 2;
                }
            }
            but_led.setBackgroundResource(nResult[nLight]);
            but_led2.setBackgroundResource(nResult[nLight]);
        }
    }

    @Subscriber(tag = "GetLedLevel")
    private void GetLedLevel(final Integer nLed)
    {
        {
            Log.e("PlayActivityABC", "Get Led = " + nLed);
            F_DispLed(nLed);
        }
    }

    /**
     * Each radar packet cancels the pending radar timeout, zeroes its count and stops the sound.
     */
    @Subscriber(tag = "GP4225_GetRadarData")
    private void GP4225_GetRadarData(byte[] data)
    {

            checkRadarHandler.removeCallbacksAndMessages(null);
                nRadar = 0;
                MyApp.F_StopSound();
         }



}
