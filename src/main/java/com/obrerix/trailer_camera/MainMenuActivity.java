/*
 * Menu screen: it shows the title, hides the logo, and on creation calls MyApp.F_OpenCamera(false)
 * on a short-lived worker thread with its own Looper. The single mainmenu_1 button acts as Back. A
 * "Go2Background" EventBus post finishes the activity, with registration kept from onCreate to
 * onDestroy.
 */
package com.obrerix.trailer_camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener{

    private final String      TAG="MainMenuActivity";


    private Button mainmenu_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.F_makeFullScreen(this);
        setContentView(R.layout.activity_main_menu);
        findViewById(R.id.Title).setVisibility(View.VISIBLE);
        findViewById(R.id.logoimageView).setVisibility(View.INVISIBLE);

        mainmenu_1 = findViewById(R.id.mainmenu_1);
        mainmenu_1.setOnClickListener(this);
        // F_OpenCamera runs off the main thread. Looper.prepare lets code on this thread create
        // Handlers. The looper quits once the close's 200 ms Handler has run, so the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                MyApp.F_OpenCamera(false);
                // quitSafely still runs messages already due at quit time. Handler callbacks
                // scheduled more than about 200 ms ahead on this looper are dropped without
                // running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quitSafely();
                    }
                }, 200);
                // This blocks until quitSafely runs, then returns so run() ends and the thread
                // exits.
                Looper.loop();
            }
        }
        ).start();
        EventBus.getDefault().register(this);
    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
    super.onBackPressed();
    }

    @Subscriber(tag = "Go2Background")
    private void Go2Background(String url)
    {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The button does what the system Back key does, through the override below, which just
        // calls super.
        if(view.getId()==R.id.mainmenu_1)
        {
            onBackPressed();
        }
    }


    private void F_GetMainActivity()
    {
        Intent intent=new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.F_makeFullScreen(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"Destroy MainMenuActivity");
        EventBus.getDefault().unregister(this);
    }
}
