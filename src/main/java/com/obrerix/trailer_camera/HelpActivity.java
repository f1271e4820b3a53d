/*
 * Help screen that shows the help layout in full-screen mode, set again on each resume, and closes
 * on its back button after playing the button sound. It also closes when anything posts to the
 * "Go2Background" tag, for which it listens between onCreate and onDestroy.
 */
package com.obrerix.trailer_camera;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Help screen opened from the live view's menu: the help text and a back button.
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        MyApp.F_makeFullScreen(this);
        findViewById(R.id.but_back).setOnClickListener(this);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Private methods are fine here because the event bus finds subscribers by reflection;
     * finishing removes this screen whenever the app posts "Go2Background".
     */
    @Subscriber(tag = "Go2Background")
    private void Go2Background(String s)
    {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.F_makeFullScreen(this);
    }

    @Override
    public void onClick(View v) {
        MyApp.PlayBtnVoice();
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep a reference to the destroyed activity and call finish on
        // it again.
        EventBus.getDefault().unregister(this);
    }
}
