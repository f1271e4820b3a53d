/*
 * Collects a one-to-five star rating and free text, then hands them to an email app as the body of
 * a new message. The stars, the buttons and the hidden next button share one click listener. Each
 * star click rewrites the bitmask nSelect, F_DispStar repaints all five stars from it, and
 * F_SendEmail counts its set bits to build the star line. The activity registers on EventBus in
 * onCreate, unregisters in onDestroy, and closes itself when a "Go2Background" event arrives.
 */
package com.obrerix.trailer_camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FeedBack2Activity extends AppCompatActivity implements View.OnClickListener {


    private Button btn_back;
    private Button btn_submit;
    private ImageView Star1;
    private ImageView Star2;
    private ImageView Star3;
    private ImageView Star4;
    private ImageView Star5;
    private EditText editText;
    /**
     * Rating bitmask: 0x10 is Star1 down to 0x01 for Star5, so the start value 0x1F shows all five
     * stars filled.
     */
    private int nSelect = 0x1f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back2);
        editText = findViewById(R.id.editText);
        btn_back = findViewById(R.id.but_back);
        btn_submit = findViewById(R.id.but_submit);
        Star1 = findViewById(R.id.Star1);
        Star2 = findViewById(R.id.Star2);
        Star3 = findViewById(R.id.Star3);
        Star4 = findViewById(R.id.Star4);
        Star5 = findViewById(R.id.Star5);

        Star1.setOnClickListener(this);
        Star2.setOnClickListener(this);
        Star3.setOnClickListener(this);
        Star4.setOnClickListener(this);
        Star5.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // The next button still posts "Go2Background" when clicked, but it is hidden here so the
        // user cannot reach it.
        findViewById(R.id.but_next).setOnClickListener(this);
        findViewById(R.id.but_next).setVisibility(View.INVISIBLE);

        F_DispStar();
        EventBus.getDefault().register(this);

    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Any post tagged "Go2Background", including the one from the next button, closes this screen;
     * the string payload is ignored.
     */
    @Subscriber(tag = "Go2Background")
    private void Go2Background(String string)
    {
        finish();
    }
    private void F_DispStar()
    {
        // Each bit picks the filled or empty image for one star; bits above 0x1F are never tested.
        if( (nSelect & 0x01) != 0) Star5.setBackgroundResource(R.mipmap.start_e);
        else Star5.setBackgroundResource(R.mipmap.start_d);
        if( (nSelect & 0x02) != 0)  Star4.setBackgroundResource(R.mipmap.start_e);
        else Star4.setBackgroundResource(R.mipmap.start_d);
        if( (nSelect & 0x04) != 0)  Star3.setBackgroundResource(R.mipmap.start_e);
        else Star3.setBackgroundResource(R.mipmap.start_d);
        if( (nSelect & 0x08) != 0)  Star2.setBackgroundResource(R.mipmap.start_e);
        else Star2.setBackgroundResource(R.mipmap.start_d);
        if( (nSelect & 0x10) != 0)  Star1.setBackgroundResource(R.mipmap.start_e);
        else Star1.setBackgroundResource(R.mipmap.start_d);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.but_back:
                onBackPressed();
                break;
            case R.id.but_submit:
                F_SendEmail();
                break;
            case R.id.Star1:
                // Star1 toggles a one-star rating: any value above 0x10 drops to 0x10, 0x10 gives
                // (0x10^0x10)&0x10 = 0, and 0 gives 0x10 again.
                if(nSelect > 0x10)  nSelect = 0x10;
                else nSelect = (nSelect ^ 0x10)&0x10;
                F_DispStar();
                break;
            case R.id.Star2:
                // The other stars set a left-aligned run of bits, e.g. Star3 gives 0x1C = 0b11100,
                // three filled stars.
                nSelect = 0x18;
                F_DispStar();
                break;
            case R.id.Star3:
                nSelect = 0x1C;
                F_DispStar();
                break;
            case R.id.Star4:
                nSelect = 0x1E;
                F_DispStar();
                break;
            case R.id.Star5:
                nSelect = 0x1F;
                F_DispStar();
                break;
            case R.id.but_next:
                EventBus.getDefault().post("","Go2Background");
                break;
        }
    }

    private void F_SendEmail()
    {
        this.btn_submit.setClickable(false);
        MyApp.forceSendRequestBy4G_5GData(1);
        MyApp.F_CheckChangedNet_Delay(200);
        MyApp.forceSendRequestBy4G_5GData(1);


        String string = editText.getText().toString();
        MyApp.bRetFromEmail = true;
        String starString;
        int cnt = 0;
        // Counts set bits by testing 0x10 and shifting left, so each lower bit moves up into the
        // tested position; for 0x1C the first three tests hit and cnt ends at 3.
        int tmp = nSelect & 0x1F;
        // count the selected stars (bits 0x10..0x01)
        for(int i=0;i<5;i++)
        {
            if((tmp & 0x10) != 0) cnt++;
            tmp = tmp << 1;
        }
        // A count of 0 keeps all hollow stars; each count from 1 to 5 picks one fixed pattern.
        starString = "☆☆☆☆☆";
        if(cnt == 1) starString = "★☆☆☆☆";
        if(cnt == 2) starString = "★★☆☆☆";
        if(cnt == 3) starString = "★★★☆☆";
        if(cnt == 4) starString = "★★★★☆";
        if(cnt == 5) starString = "★★★★★";
        String str2 = String.format("%s\n%s",starString,string);
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the rating line comes
        // first, then the typed text.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@feedback.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "vueSMART Trailer Camera Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, str2);
        // PlayActivity is started first, and the chooser is opened 500 ms later from a main-thread
        // Handler, so it launches after PlayActivity.
        Intent intent2 = new Intent();
        intent2.setClass(this, PlayActivity.class);
        startActivity(intent2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyApp.bGotsystemActivity = true;
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        }, 500);
        this.btn_submit.setClickable(true);

    }

}
