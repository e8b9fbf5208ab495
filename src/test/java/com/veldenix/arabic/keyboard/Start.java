/*
 * Runs the launcher screen or the keyboard once under Robolectric and prints what it shows,
 * asserting nothing. launcher can first enable the app's own package. It reads the check image's
 * resource name and the status text, taps the image, and prints either the started intent or the
 * picker count. keyboard reuses MyKeyboardTest's setup and press, presses each label from the keys
 * property, then prints the final page, the field text, the key events sent and the picker count.
 */
package com.veldenix.arabic.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the app under Robolectric, its host here, as Android starts it, and prints what it shows
 * (see the README):
 * mvn -q test -Dtest=Start#launcher [-Denabled=true]
 * mvn -q test -Dtest=Start#keyboard -Dkeys=ض,Space,ص,Del,Done
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launcher() throws Exception {
        // Boolean.getBoolean is false when the property is absent or not "true", so the default
        // run shows the not-enabled state.
        if (Boolean.getBoolean("enabled"))
            MainActivityTest.enable(BuildConfig.APPLICATION_ID);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView check = activity.findViewById(R.id.imageViewCheck);
        System.out.println("check: " + activity.getResources().getResourceEntryName(
                shadowOf(check.getDrawable()).getCreatedFromResId()));
        System.out.println("text: " + ((TextView) activity.findViewById(R.id.textViewCheck)).getText());

        // Installed before the tap so that either outcome can be reported. A started activity
        // means settings opened; null means the picker path ran.
        AtomicInteger picker = MainActivityTest.watchPicker();
        check.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("tap: " + (started != null
                ? started.intent.getAction() + " for result " + started.requestCode
                : "input-method picker shown " + picker.get() + " time(s)"));
    }

    @Test
    public void keyboard() throws Exception {
        MyKeyboardTest keyboard = new MyKeyboardTest();
        // Called by hand because JUnit runs @Before only for MyKeyboardTest's own tests.
        keyboard.startInput();
        AtomicInteger picker = MainActivityTest.watchPicker();
        // An absent property gives an empty string, which splits into one empty label. The isEmpty
        // check skips it, along with empty entries between commas.
        for (String label : System.getProperty("keys", "").split(",")) {
            if (!label.isEmpty())
                keyboard.press(label);
        }
        StringBuilder page = new StringBuilder();
        for (Keyboard.Key key : keyboard.keyboardView.getKeyboard().getKeys())
            page.append(key.label).append(' ');
        System.out.println("page: " + page);
        System.out.println("field: [" + keyboard.text() + "]");
        System.out.println("keys sent: " + keyboard.sent);
        System.out.println("input-method picker shown: " + picker.get() + " time(s)");
    }
}
