/*
 * Launch screen: it sizes the logo, then routes a tap on the login button either to PlayActivity,
 * to SingUpActivity or to a hidden no-device alert, based on MyApp.bIsSaved and
 * MyApp.CheckConnectedDevice(). Each onResume re-checks both conditions and starts PlayActivity on
 * its own when both hold. It also sets the RegisterOK view from MyApp.bDispRegister. The alert's
 * OK button opens the system Wi-Fi settings. The activity is registered on the EventBus from
 * onCreate to onDestroy, so a "Go2Background" post closes it.
 */
package com.obrerix.trailer_camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends AppCompatActivity  implements View.OnClickListener{


    private ImageView logoimageView;
    private Button but_login;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApp.F_makeFullScreen(this);
        logoimageView = findViewById(R.id.logoimageView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)logoimageView.getLayoutParams();
        // Height is derived from width at 82:25. With a parent 1000 px wide, the width is 450 px
        // (0.45) and the height is 450 × 25 / 82 ≈ 137 px.
        layoutParams.dimensionRatio= "H,82:25";
        layoutParams.matchConstraintPercentWidth = 0.45f;
        logoimageView.setLayoutParams(layoutParams);


        but_login = findViewById(R.id.but_login);
        // It stays hidden until onResume shows it. The Wi-Fi path hides it again before leaving,
        // so it reappears on return.
        but_login.setVisibility(View.INVISIBLE);


        NoDevice_AlertView = findViewById(R.id.NoDevice_AlertView);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_ok = findViewById(R.id.btn_ok);
        NoDevice_AlertView.setVisibility(View.GONE);

        but_login.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // The overlay gets a listener so it is clickable and takes taps meant for views behind it.
        // onClick has no case for its id, so those taps do nothing.
        NoDevice_AlertView.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs for EventBus posts tagged "Go2Background" that carry a String. The activity finishes
     * whatever the string holds.
     */
    @Subscriber(tag = "Go2Background")
    private void Go2Background(String url)
    {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate. Without it, the bus would keep delivering
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        but_login.setVisibility(View.VISIBLE);
        MyApp.F_makeFullScreen(this);
        // This runs on every resume. Coming back from PlayActivity while both conditions still
        // hold starts it again.
        if(MyApp.CheckConnectedDevice() && MyApp.bIsSaved)
        {
            Intent intent = new Intent(this, PlayActivity.class);
            startActivity(intent);
        }
        if(MyApp.bDispRegister)  findViewById(R.id.RegisterOK).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.RegisterOK).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.but_login: {
                MyApp.PlayBtnVoice();
                // Clearing the flag keeps RegisterOK hidden on later resumes as well as now.
                MyApp.bDispRegister = false;
                findViewById(R.id.RegisterOK).setVisibility(View.INVISIBLE);
                if(MyApp.bIsSaved)
                {
                    if(MyApp.CheckConnectedDevice())
                    {
                        Intent intent = new Intent(this, PlayActivity.class);
                        startActivity(intent);
                    }
                    else
                        NoDevice_AlertView.setVisibility(View.VISIBLE);
                }
                else
                {
                    Intent intent = new Intent(this, SingUpActivity.class);
                    startActivity(intent);
                }

                break;
            }
            case R.id.btn_cancel: {
                MyApp.PlayBtnVoice();
                NoDevice_AlertView.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_ok: {
                MyApp.PlayBtnVoice();
                but_login.setVisibility(View.INVISIBLE);
                // The flag is set before the app goes to system settings, for code in MyApp to
                // read.
                MyApp.bGotsystemActivity = true;
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                NoDevice_AlertView.setVisibility(View.GONE);
                break;
            }
        }
    }

    private ConstraintLayout NoDevice_AlertView;
    private Button btn_cancel,btn_ok;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are only logged. No layout or state is changed here.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.e("ABC", "ORIENTATION_LANDSCAPE");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Log.e("ABC", "ORIENTATION_PORTRAIT");
                break;
        }
    }

}
