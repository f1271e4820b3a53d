/*
 * The confirmation screen shown after signing up. Its one button opens PlayActivity when
 * MyApp.CheckConnectedDevice() returns true, and MainActivity otherwise. Each resume shows the
 * screen full screen again and sets the title's visibility from a one-shot flag set by
 * signup2Activity.
 */
package com.obrerix.trailer_camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SigupOKActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sigup_o_k);

        findViewById(R.id.but_submit). setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // The connection is checked at the moment of each tap, so the target can differ
               // between taps on the same screen.
               if (MyApp.CheckConnectedDevice()) {
                    Intent intent = new Intent();
                    intent.setClass(SigupOKActivity.this, PlayActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SigupOKActivity.this, MainActivity.class);
                    startActivity(intent);
                }

            }
        });





    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen is applied on every resume, not once in onCreate.
        MyApp.F_makeFullScreen(this);
        // bFirstOK is set by signup2Activity on submit; it is cleared here, so only the first
        // resume after that hides the title.
        if (MyApp.bFirstOK) {
            MyApp.bFirstOK = false;
            findViewById(R.id.Title_view).setVisibility(View.INVISIBLE);
        } else {
            // Any later resume shows the title again, so it stays hidden for one visit only.
            findViewById(R.id.Title_view).setVisibility(View.VISIBLE);
        }
    }
}
