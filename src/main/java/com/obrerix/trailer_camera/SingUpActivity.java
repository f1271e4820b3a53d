/*
 * A registration form that loads the saved account through MyApp.ReadAccount and fills five text
 * fields from MyApp's static account fields. Next writes the trimmed field values back, saves them
 * and opens signup2Activity. Once MyApp.bIsSaved is true, the tip overlay stays hidden and Next
 * behaves like Back. bHomeButExit tells leaving through this screen's own buttons apart from any
 * other stop: when it is still true, onStop posts a launch of MainActivity. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, and it finishes when an event tagged
 * "Go2Background" arrives.
 */
package com.obrerix.trailer_camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SingUpActivity extends AppCompatActivity implements View.OnClickListener{
    private   final String TAG = "SingUpActivity";
    /**
     * Only the back and next handlers clear this flag. onCreate and every onResume set it to true
     * again, so returning to the screen re-arms the onStop redirect.
     */
    private boolean bHomeButExit = true;
    private Button but_back;
    private  Button but_next,btn_ok;

    private ConstraintLayout  Tip_AlertView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_up);

        MyApp.F_makeFullScreen(this);
        bHomeButExit = true;

        ImageView imageView = findViewById(R.id.logoimageView);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // "H,82:25" derives the height from the width at a width-to-height ratio of 82:25, with
        // the width at 45% of the parent. For example, a 1000 px parent gives 450 px by about 137
        // px.
        params.dimensionRatio  = "H,82:25";
        params.matchConstraintPercentWidth = 0.45f;
        imageView.setLayoutParams(params);

        // This is called before the text fields below read MyApp's account values.
        MyApp.ReadAccount();

        but_back = findViewById(R.id.but_back);
        but_next = findViewById(R.id.but_next);
        btn_ok = findViewById(R.id.btn_ok);
        Tip_AlertView = findViewById(R.id.Tip_AlertView);

        text_1 = findViewById(R.id.text_1);
        text_2 = findViewById(R.id.text_2);
        text_3 = findViewById(R.id.text_3);
        text_4 = findViewById(R.id.text_4);
        text_5 = findViewById(R.id.text_5);

        text_1.setText(MyApp.sName_first);
        text_2.setText(MyApp.sName_second);
        text_3.setText(MyApp.sProductNumber);
        text_4.setText(MyApp.sPhoneNumber);
        text_5.setText(MyApp.sEmail);

        but_back.setOnClickListener(this);
        but_next.setOnClickListener(this);

        // The tip is visible by default and is hidden just below when an account is already saved.
        Tip_AlertView.setVisibility(View.VISIBLE);
        Tip_AlertView.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        EventBus.getDefault().register(this);
        if(MyApp.bIsSaved) {
            Tip_AlertView.setVisibility(View.INVISIBLE);
            but_next.setText(R.string.MAIN_MENU);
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
        if(bHomeButExit) {
            // Posting runs the MainActivity launch after onStop has returned, not inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    F_GetMainActivity();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }



    /**
     * EventBus calls this for posts tagged "Go2Background", and it closes this screen.
     */
    @Subscriber(tag = "Go2Background")
    private void Go2Background(String sMac){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bHomeButExit = true;
        MyApp.F_makeFullScreen(this);

    }

    public static boolean isEmail(String email) {
        if (email == null)
            return false;
        Pattern pattern = Pattern.compile("[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private TextView text_1,text_2,text_3,text_4,text_5;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                 Tip_AlertView.setVisibility(View.INVISIBLE);
                break;
            case R.id.but_back:
                // Clearing the flag stops onStop from launching MainActivity while Back closes
                // this screen.
                bHomeButExit = false;
                this.onBackPressed();
                break;
            case R.id.but_next:
            {
                bHomeButExit = false;

                // After a saved registration, Next only goes back, and the fields are neither
                // rewritten nor saved.
                if(MyApp.bIsSaved)
                {
                    this.onBackPressed();
                    return;
                }


                MyApp.bFromBadFeedBack = false;
                // Trimmed values overwrite MyApp's fields before SaveAccount runs, so a blank
                // field is stored as an empty string.
                MyApp.sName_first = text_1.getText().toString().trim();
                MyApp.sName_second = text_2.getText().toString().trim();
                MyApp.sProductNumber = text_3.getText().toString().trim();
                MyApp.sPhoneNumber = text_4.getText().toString().trim();
                MyApp.sEmail = text_5.getText().toString().trim();

                MyApp.SaveAccount();
                MyApp.PlayBtnVoice();
                Intent intent = new Intent(this, signup2Activity.class);
                startActivity(intent);

            }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Destroy SingUpActivity");
        // This matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Both the back button and the system Back go through here, so each plays the button sound
        // before the screen closes.
        MyApp.PlayBtnVoice();
        super.onBackPressed();
    }
}
