/*
 * Asks for a good or bad reaction and sends either answer to the written feedback screen,
 * FeedBack2Activity, while back and later both just leave. onCreate makes the window full screen,
 * picks which logo view is visible, calls MyApp.F_OpenCamera(false) and registers on EventBus so
 * that a "Go2Background" event closes the screen. F_GoGoogleFeedBack offers a store path: it
 * checks connectivity with a DNS lookup and then a GET, and opens the app's store listing through
 * F_GoGoogleFeedBack_A only if the reply is not empty.
 */
package com.obrerix.trailer_camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener
{


    private Button but_back;
    private ImageView good_imageview;
    private ImageView bad_imageview;
    private Button but_later;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApp.F_makeFullScreen(this);
        setContentView(R.layout.activity_feed_back);
        but_back = findViewById(R.id.but_back);
        good_imageview = findViewById(R.id.good_imageview);
        bad_imageview = findViewById(R.id.bad_imageview);
        but_later = findViewById(R.id.but_later);


        {

            ImageView logoimageView = findViewById(R.id.logoimageView_1);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) logoimageView.getLayoutParams();
            // Shows the text and the second logo and hides logoimageView_1; that view's layout
            // params are read and then set back unchanged.
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
            findViewById(R.id.logoimageView_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.logoimageView).setVisibility(View.VISIBLE);
            logoimageView.setLayoutParams(params);
        }
        but_back.setOnClickListener(this);
        bad_imageview.setOnClickListener(this);
        good_imageview.setOnClickListener(this);
        but_later.setOnClickListener(this);

        MyApp.F_OpenCamera(false);
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Subscriber(tag = "Go2Background")
    private void Go2Background(String string)
    {
        finish();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Full screen is applied again each time the screen returns to the front, not only when it
        // is created.
        MyApp.F_makeFullScreen(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.but_back:
            case R.id.but_later:
                MyApp.PlayBtnVoice();
                onBackPressed();
                break;
            case R.id.good_imageview:
            // Good and bad lead to the same place; the choice is not recorded here, and
            // F_GoWriteFeedBack sets MyApp.bFromBadFeedBack for both.
            case R.id.bad_imageview:
                MyApp.PlayBtnVoice();
                F_GoWriteFeedBack();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void F_GoGoogleFeedBack()
    {
        // Sleeps 500 ms on the calling thread before the DNS check, which can wait up to another
        // second, so the caller may be held for about 1.5 s.
        MyApp.forceSendRequestBy4G_5GData(1);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e)
        {

        }

        // Needs two checks to pass: the host name must resolve within the one-second limit of
        // testDNS, and a GET of a fixed page must return a non-empty body.
        if(HttpURLConnectionUtil.testDNS("www.apple.com"))
        {
            final String url = "http://www.apple.com/library/test/success.html";
            // The GET runs on a new thread because Android forbids network calls on the main
            // thread; the failure toast is sent back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                            String string = HttpURLConnectionUtil.doGet(url);
                            if (string.length() > 0)
                            {
                                // F_GoGoogleFeedBack_A therefore runs on the worker thread, which
                                // is why its error toast also goes through runOnUiThread.
                                F_GoGoogleFeedBack_A();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String string = getString(R.string.PleaseConnectedInternetFirst);
                                        Toast.makeText(FeedBackActivity.this, string, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
            }).start();

        } else
        {
            Toast.makeText(this,getString(R.string.PleaseConnectedInternetFirst), Toast.LENGTH_SHORT).show();
        }
    }

    private void F_GoGoogleFeedBack_A()
    {
        String packageName = getPackageName();
        try {
            // An empty package name returns without opening anything.
            if (TextUtils.isEmpty(packageName)) {
                return;
            } else {
                // setPackage restricts the market: intent to the store app; if that app is
                // missing, startActivity throws and the catch shows the noGooglePlay message.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
                localIntent.setPackage("com.android.vending");
                // NEW_TASK opens the store in its own task.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FeedBackActivity.this.startActivity(localIntent);
            }
        } catch (Exception e)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String string = getString(R.string.noGooglePlay);
                    Toast.makeText(FeedBackActivity.this, string, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void F_GoWriteFeedBack()
    {
        MyApp.bFromBadFeedBack = true;
        startActivity(new Intent(this, FeedBack2Activity.class));
    }

}
