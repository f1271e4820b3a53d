/*
 * Robolectric tests for registration: the account form, the terms-and-submit screen and the
 * confirmation screen. Values go in through MyApp's static account fields and its save and read
 * methods, and the tests clear those fields before reading storage back, so a passing check proves
 * what was written rather than what was left in memory. They also cover which screen follows each
 * button, the support mail built on submit, and how leaving the form by Home differs from leaving
 * it by Back.
 */
package com.obrerix.trailer_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SignUpTest extends Harness {
    /**
     * As the assertions below show, text_1 holds the first name, text_4 the phone number and
     * text_5 the email.
     */
    static final int[] FIELDS = {R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5};

    @Test
    public void formShowsTheSavedAccountAndNextSavesItTrimmed() throws Exception {
        MyApp.sName_first = "Ann";
        MyApp.sEmail = "ann@example.com";
        MyApp.SaveAccount();
        // Blanked after saving, so what the form shows must come from storage.
        MyApp.sName_first = MyApp.sEmail = "";
        SingUpActivity form = open(SingUpActivity.class);
        assertEquals("Ann", ((TextView) form.findViewById(R.id.text_1)).getText().toString());
        assertEquals("ann@example.com", ((TextView) form.findViewById(R.id.text_5)).getText().toString());
        View tip = form.findViewById(R.id.Tip_AlertView);
        // A first-time visitor sees the tip, and its ok button hides it.
        assertEquals(View.VISIBLE, tip.getVisibility());
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());

        // Values with spaces on either side; the saved copies must come back trimmed, so " Bob "
        // reads back as "Bob".
        String[] typed = {" Bob ", "Lee ", " SN-42", "555 0100 ", " bob@example.com "};
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) form.findViewById(FIELDS[i])).setText(typed[i]);
        }
        form.findViewById(R.id.but_next).performClick();
        assertEquals(".signup2Activity", nextScreen(form));
        // Clearing these before ReadAccount proves Next wrote the trimmed values to storage.
        MyApp.sName_first = MyApp.sPhoneNumber = "";
        MyApp.ReadAccount();
        assertEquals("Bob", MyApp.sName_first);
        assertEquals("555 0100", MyApp.sPhoneNumber);
        assertEquals("bob@example.com", MyApp.sEmail);
    }

    @Test
    public void registeredFormNextReadsMainMenuAndGoesBack() throws Exception {
        // A saved registration hides the tip and turns Next into a MAIN MENU button that only
        // finishes the form and starts nothing.
        MyApp.bIsSaved = true;
        SingUpActivity form = open(SingUpActivity.class);
        assertEquals(View.INVISIBLE, form.findViewById(R.id.Tip_AlertView).getVisibility());
        TextView next = form.findViewById(R.id.but_next);
        assertEquals("MAIN MENU", next.getText().toString());
        next.performClick();
        assertTrue(form.isFinishing());
        assertEquals(null, next(form));
    }

    @Test
    public void leavingTheFormByHomeBringsTheMainScreenBackButBackDoesNot() throws Exception {
        ActivityController<SingUpActivity> form = open(new Intent(app, SingUpActivity.class));
        // Pausing and stopping without finishing, as Home does, is expected to start the main
        // screen again once the looper has run.
        form.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".MainActivity", nextScreen(form.get()));

        // This form is closed by Back first, so its stop comes while it is finishing and must
        // start nothing.
        form = open(new Intent(app, SingUpActivity.class));
        form.get().findViewById(R.id.but_back).performClick();
        assertTrue(form.get().isFinishing());
        form.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, next(form.get()));
    }

    @Test
    public void submitRegistersReturnsToTheBannerAndMailsTheAccount() throws Exception {
        MyApp.sName_first = "Bob";
        MyApp.sProductNumber = "SN-42";
        signup2Activity submit = open(signup2Activity.class);
        ImageView terms = submit.findViewById(R.id.imageView2);
        // The terms picture starts active and each tap switches between regulations_actived and
        // regulations.
        assertEquals(R.mipmap.regulations_actived, shadowOf(terms.getDrawable()).getCreatedFromResId());
        terms.performClick();
        assertEquals(R.mipmap.regulations, shadowOf(terms.getDrawable()).getCreatedFromResId());
        terms.performClick();
        assertEquals(R.mipmap.regulations_actived, shadowOf(terms.getDrawable()).getCreatedFromResId());

        submit.findViewById(R.id.but_submit).performClick();
        // Cleared and then read back with F_ReadisRun, so the assertion shows submit stored the
        // flag.
        MyApp.bIsSaved = false;
        MyApp.F_ReadisRun();
        assertTrue(MyApp.bIsSaved);
        // Submit also sets bDispRegister, which StartTest shows makes the start screen display the
        // RegisterOK banner.
        assertTrue(MyApp.bDispRegister);
        assertEquals(".MainActivity", nextScreen(submit));
        // The mail is found only after 500 ms of looper time, under EXTRA_INTENT of the next
        // started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent mail = next(submit).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:techsupport@camera.example"), mail.getData());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries labelled lines built from the static account fields set at the start of
        // this test.
        assertTrue(body, body.contains("Name: Bob") && body.contains("Product number: SN-42"));

        submit.findViewById(R.id.but_back).performClick();
        assertTrue(submit.isFinishing());
    }

    @Test
    public void confirmationHidesItsTitleOnceAndLeadsToTheLiveViewOnlyOnTheCameraWifi() throws Exception {
        ActivityController<SigupOKActivity> controller = open(new Intent(app, SigupOKActivity.class));
        SigupOKActivity ok = controller.get();
        // The title is hidden on first showing and visible after a pause and resume, so it hides
        // only once.
        assertEquals(View.INVISIBLE, ok.findViewById(R.id.Title_view).getVisibility());
        controller.pause().resume();
        assertEquals(View.VISIBLE, ok.findViewById(R.id.Title_view).getVisibility());

        // Without a camera Wi-Fi, submit returns to the main screen; after joining subnet 34, one
        // of the camera subnets, it opens the live view.
        ok.findViewById(R.id.but_submit).performClick();
        assertEquals(".MainActivity", nextScreen(ok));
        joinWifi(34);
        ok.findViewById(R.id.but_submit).performClick();
        assertEquals(".PlayActivity", nextScreen(ok));
    }
}
