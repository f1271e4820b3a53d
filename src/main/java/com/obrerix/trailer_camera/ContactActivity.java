/*
 * Shows a contact screen with back, next and call buttons, and dials a fixed number when call is
 * tapped. Tapping call first checks that the device has telephony and then the CALL_PHONE runtime
 * permission. If the permission is missing, the request goes through a PermissionAsker that
 * receives the grant results from onRequestPermissionsResult and runs either GotoCalling or a hint
 * toast. The activity registers with EventBus in onCreate and unregisters in onDestroy, and closes
 * itself whenever a Go2Background event is posted.
 */
package com.obrerix.trailer_camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "ContactActivity";
    private boolean bHomeButExit = true;
    private Button but_back,  but_call;

    /**
     * Request code given to PermissionAsker for the call-permission request.
     */
    private int nRequestCode = 10;   //上拨电话
    private PermissionAsker mAsker;
    /**
     * Set just before a permission prompt is shown and cleared on the next onResume, so it lasts
     * one dialog round trip.
     */
    private boolean bAsk = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        MyApp.F_makeFullScreen(this);
        ImageView imageView = findViewById(R.id.logoimageView);
        // The logo's height follows its width at 82:25, with the width set to 45% of the parent;
        // for example, a 1000 px parent gives a logo about 450 by 137 px.
        ConstraintLayout.LayoutParams scLayoutParams = (ConstraintLayout.LayoutParams)imageView.getLayoutParams();
        scLayoutParams.dimensionRatio = "H,82:25";
        scLayoutParams.matchConstraintPercentWidth = 0.45f;
        // The text title takes the logo's place; INVISIBLE keeps the logo's sized space in the
        // layout.
        findViewById(R.id.Title).setVisibility(View.VISIBLE);
        findViewById(R.id.logoimageView).setVisibility(View.INVISIBLE);
        imageView.setLayoutParams(scLayoutParams);
        but_back = findViewById(R.id.but_back);
        but_call = findViewById(R.id.but_call);
        but_back.setOnClickListener(this);
        but_call.setOnClickListener(this);
        findViewById(R.id.but_next).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            onBackPressed();
          }
        });

        // The first Runnable places the call, and the second shows a long, centered toast asking
        // the user to enable the permission in settings.
        mAsker = new PermissionAsker(nRequestCode, new Runnable() {
            @Override
            public void run() {
                GotoCalling();
            }
        }, new Runnable() {
            @Override
            public void run() {
                 Toast toast =  Toast.makeText(ContactActivity.this, "Please open the call phone permission for this application in the mobile phone settings", Toast.LENGTH_LONG);
                 toast.setGravity(Gravity.CENTER, 0, 0);
                 toast.show();
            }
        });
        // While registered, a Go2Background post closes this screen.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked, so every permission result in this activity reaches mAsker.
        mAsker.onRequestPermissionsResult(grantResults);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }


    /**
     * Any String posted with this tag finishes the activity, and the payload is ignored.
     */
    @Subscriber(tag ="Go2Background")
    private void Go2Background(String s)
    {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_back:
                bHomeButExit = false;
                MyApp.PlayBtnVoice();
                onBackPressed();
                break;

            case R.id.but_call:
                bHomeButExit = false;
                PackageManager pm = getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Marks the prompt so the resume after the system dialog can be told
                        // apart.
                        bAsk = true;
                        mAsker.askPermission(this, Manifest.permission.CALL_PHONE);
                        // No call yet; mAsker's Runnables decide what happens next.
                        return;
                    }else {
                        bAsk = false;
                        GotoCalling();
                    }
                } else {
                    // Devices without telephony get only this toast.
                    Toast.makeText(this, "The device does not support the call phone function ", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void GotoCalling() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:5555550100");
        intent.setData(data);
        // Checked again because this method is also run from mAsker, and it does nothing without
        // the permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG,"Destroy ContactActivity");
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.e(TAG,"111");
        if(!bAsk)
        {
            Log.e(TAG,"222");
        }
        // Reset on every resume, so only the first resume after a prompt sees bAsk as true.
        bAsk = false;
        bHomeButExit = true;
        MyApp.F_makeFullScreen(this);
    }
}
