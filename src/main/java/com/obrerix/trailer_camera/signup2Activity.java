/*
 * The second signup step: a tappable terms image and a submit button. Submit sets MyApp.bIsSaved,
 * calls MyApp's camera and network helpers, sets the flags that MainActivity and SigupOKActivity
 * read, and starts MainActivity. After 500 ms it opens a mail chooser whose body is built from the
 * account fields that SingUpActivity saved. The activity registers with EventBus in onCreate,
 * unregisters in onDestroy, and finishes on "Go2Background".
 */
package com.obrerix.trailer_camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class signup2Activity extends AppCompatActivity implements View.OnClickListener{
    private Button but_back;
    private final String TAG = "signup2Activity";
    private ImageView  imageView2;
    /**
     * This starts false on every create and is flipped by each tap on imageView2.
     */
    private boolean bSelected;
    private  Button but_submit;
    private boolean bHomeButExit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bHomeButExit = true;
        // The flag is cleared on each create and set to true only when submit is pressed.
        MyApp.bRetFromEmail = false;
        setContentView(R.layout.activity_signup2);

        ImageView imageView = findViewById(R.id.logoimageView);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        params.dimensionRatio  = "H,82:25";
        params.matchConstraintPercentWidth = 0.45f;
        imageView.setLayoutParams(params);

        but_back = findViewById(R.id.but_back);
        but_submit = findViewById(R.id.but_submit);
        imageView2 = findViewById(R.id.imageView2);
         bSelected = false;
        DispXimage();
        but_back.setOnClickListener(this);
        but_submit.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Subscriber(tag = "Go2Background")
    private void Go2Background(String sMac){
        finish();
    }

    /**
     * false shows regulations_actived and true shows regulations, so the first display after
     * creation uses regulations_actived.
     */
    private void DispXimage()
    {
        if(bSelected) {
            imageView2.setImageResource(R.mipmap.regulations);
        }
        else
        {
            imageView2.setImageResource(R.mipmap.regulations_actived);
        }
    }

    private void F_GetMainActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Destroy signup2Activity");
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bHomeButExit = true;
        MyApp.F_makeFullScreen(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.but_back:
                bHomeButExit = false;
                this.onBackPressed();
                break;
            case R.id.but_submit: {

                MyApp.F_OpenCamera(false);
                // The button is disabled here and enabled again at the end of this same handler,
                // which is before the delayed chooser runs.
                but_submit.setClickable(false);
                // With bIsSaved set, SingUpActivity hides its tip and turns Next into Back the
                // next time it is created.
                MyApp.bIsSaved  = true;
                MyApp.F_SaveisRun();

                // The calls run in this order: a request with argument 1, the delayed check with
                // 200, then the same request again.
                MyApp.forceSendRequestBy4G_5GData(1);
                MyApp.F_CheckChangedNet_Delay(200);
                MyApp.forceSendRequestBy4G_5GData(1);

                MyApp.bRetFromEmail = true;
                bHomeButExit = false;

                {
                    Intent msg = new Intent();
                    // Both flags are set before MainActivity starts; bFirstOK is consumed on the
                    // next resume of SigupOKActivity.
                    MyApp.bFirstOK  = true;
                    MyApp.bDispRegister = true;
                    msg.setClass(this, MainActivity.class);
                    startActivity(msg);
                }

                {

                    String sBody = String.format(
                              "Name: %s %s\nProduct number: %s\nPhone number: %s\nEmail: %s\n",
                            MyApp.sName_first,
                            MyApp.sName_second,
                            MyApp.sProductNumber,
                            MyApp.sPhoneNumber,
                            MyApp.sEmail
                    );

                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
                    // mail, and the subject and text are passed as extras.
                    final Intent i = new Intent(Intent.ACTION_SENDTO);
                    String email = "techsupport@camera.example";
                    String subject = "vueSMART Trailer Camera Register";
                    i.setData(Uri.parse("mailto:" + email));
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                    i.putExtra(Intent.EXTRA_TEXT, sBody);
                    // Let MainActivity come up before the mail chooser is shown
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set right before the chooser is started, inside the
                            // delayed runnable.
                            MyApp.bGotsystemActivity = true;
                            startActivity(Intent.createChooser(i, "Send email..."));
                        }
                    }, 500);
                }
                but_submit.setClickable(true);
            }
                break;
            case  R.id.imageView2:
                // Each tap flips the state and redraws the image to match.
                bSelected = !bSelected;
                DispXimage();
            break;
        }
    }

    private void F_SendEmail()
    {




    }

    /**
     * Sends sPostCmd as the POST body to a fixed URL through HttpURLConnectionUtil.doPost and
     * returns its string result.
     */
    private String F_SendPostCmd(String sPostCmd)
    {
        String sUrl = "http://app.camera.example/Trailer-Camera/product.php";
        return HttpURLConnectionUtil.doPost(sUrl,sPostCmd);
    }

    @Override
    public void onBackPressed() {
        // Both the back button and the system Back play the button sound before the screen closes.
        MyApp.PlayBtnVoice();
        super.onBackPressed();
    }
}
