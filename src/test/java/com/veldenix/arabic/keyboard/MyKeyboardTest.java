/*
 * Drives the MyKeyboard input-method service under Robolectric. Keys are pressed through the onKey
 * callback that KeyboardView would call, and the test reads what reached an EditText. startInput
 * runs before each test: it creates the service and its input view, then binds the field's input
 * connection, recording every key event sent into sent. press finds a key by label only on the
 * page currently set on keyboardView, so a key on another page needs its page toggle first.
 * assertPage compares the shown page with a page parsed from a layout resource.
 */
package com.veldenix.arabic.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MyKeyboardTest {
    private ServiceController<MyKeyboard> controller;
    private MyKeyboard service;
    private View inputView;
    /**
     * Package-visible, together with press, text and sent, so that Start can drive a keyboard
     * through this class.
     */
    KeyboardView keyboardView;
    private EditText field;
    /**
     * Every key event the service sends through the connection, in order. Commits of text are not
     * recorded here.
     */
    final List<KeyEvent> sent = new ArrayList<>();

    /** Creates the service and its view, then starts input on an EditText, as Android does. */
    @Before
    public void startInput() throws Exception {
        controller = Robolectric.buildService(MyKeyboard.class).create();
        service = controller.get();
        inputView = service.onCreateInputView();
        keyboardView = inputView.findViewById(R.id.keyboardView);
        field = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        // The wrapper passes each call through to the field's own connection, so text still lands
        // in field. Only sendKeyEvent is intercepted, and it records the event before passing it
        // on.
        InputConnection connection = new InputConnectionWrapper(field.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                sent.add(event);
                return super.sendKeyEvent(event);
            }
        };
        // doStartInput is the hidden step that hands a connection and editor info to the service.
        // Calling it by reflection gives the service a current input connection without a bound
        // input-method manager. The false argument marks a fresh start, not a restart.
        Method start = InputMethodService.class.getDeclaredMethod(
                "doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
        start.setAccessible(true);
        start.invoke(service, connection, info, false);
    }

    /** Presses the key with this label on the shown page, as KeyboardView does. */
    void press(String label) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            // A key with no label gives "null" here and matches no real label. The first key with
            // a matching label wins, and it is sent with its primary code and full code array, as
            // a tap sends them.
            if (label.equals(String.valueOf(key.label))) {
                service.onKey(key.codes[0], key.codes);
                return;
            }
        }
        // Reached only when no key on the current page carries the label.
        fail("no key " + label + " on the shown page");
    }

    /**
     * Compares label and primary code key by key in order, so the check fails on the same keys in
     * another order or with other codes.
     */
    private void assertPage(int xml) {
        List<String> shown = new ArrayList<>();
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys())
            shown.add(key.label + "=" + key.codes[0]);
        List<String> expected = new ArrayList<>();
        for (Keyboard.Key key : new Keyboard(service, xml).getKeys())
            expected.add(key.label + "=" + key.codes[0]);
        assertEquals(expected, shown);
    }

    String text() {
        return field.getText().toString();
    }

    @Test
    public void opensLetterPageOverBanner() throws Exception {
        assertPage(R.xml.keyboard_long);
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        assertSame(service, listener.invoke(keyboardView));

        AdView banner = inputView.findViewById(R.id.adView);
        assertNotNull(banner.request);
        controller.destroy();
        assertEquals("destroyed", banner.state);
    }

    @Test
    public void typesLettersDigitsSignsAndSpace() {
        // Trace: ض, a space, then ص. The digit page gives 5, ؟ and @. Letters returns to the first
        // page, and Caps opens the other letter page for أ and the fatha. No space separates ص and
        // 5 because only the Space key adds one.
        press("ض");
        press("Space");
        press("ص");
        press("123");
        press("5");
        press("؟");
        press("@");
        press("Letters");
        press("Caps");
        press("أ");
        press("َ");
        assertEquals("ض ص5؟@أَ", text());
    }

    @Test
    public void eachToggleShowsItsPageAndReturns() {
        // Each row pairs the key that opens a page with the key that returns to the letter page;
        // pages holds, at the same index, the layout each opener should show.
        String[][] toggles = {{"Caps", "Letters"}, {"Emoji", "Letters"}, {"123", "Letters"}};
        int[] pages = {R.xml.keyboard_short, R.xml.emoji_layout, R.xml.numbers_layout};
        for (int i = 0; i < pages.length; i++) {
            press(toggles[i][0]);
            assertPage(pages[i]);
            press(toggles[i][1]);
            assertPage(R.xml.keyboard_long);
        }
    }

    @Test
    public void deleteRemovesWholeEmojiAfterPageChangesAndDoneSendsEnter() {
        press("ض");
        press("Space");
        press("ص");
        press("Emoji");
        // A two-char surrogate-pair emoji. The page changes that follow check that Del still
        // removes it whole.
        press("\uD83D\uDE02");
        press("Letters");
        press("123");
        press("5");
        press("Letters");
        // The first Del removes 5. The second removes both chars of the emoji at once, and the
        // third removes ص.
        press("Del");
        assertEquals("ض ص\uD83D\uDE02", text());
        press("Del");
        assertEquals("ض ص", text());
        press("Del");
        assertEquals("ض ", text());

        press("Done");
        // Done records two events. Only the first is checked, and it must be an Enter.
        assertEquals(2, sent.size());
        assertEquals(KeyEvent.KEYCODE_ENTER, sent.get(0).getKeyCode());
    }

    @Test
    public void eachEmojiKeyCommitsItsEmoji() {
        press("Emoji");
        StringBuilder expected = new StringBuilder();
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            // Only keys whose primary code lies above the basic plane are pressed, which skips the
            // page's toggle keys. 62 counts chars, not keys; each such code takes two chars in
            // Java.
            if (Character.isSupplementaryCodePoint(key.codes[0])) {
                service.onKey(key.codes[0], key.codes);
                expected.append(key.label);
            }
        }
        assertEquals(62, expected.length());
        assertEquals(expected.toString(), text());
    }

    @Test
    public void emojiTypedInsideTextLeavesCursorAfterIt() {
        field.setText("ab");
        // With the cursor at 1, the emoji goes between a and b. ض then landing right after it
        // shows that the cursor moved past both of the emoji's chars.
        field.setSelection(1);
        press("Emoji");
        press("\uD83D\uDE02");
        press("Letters");
        press("ض");
        assertEquals("a\uD83D\uDE02ضb", text());
    }

    @Test
    public void switchKeyShowsPicker() throws Exception {
        // Installed after startInput so that the Switch key's picker request reaches the proxy.
        AtomicInteger picker = MainActivityTest.watchPicker();
        press("Switch");
        assertEquals(1, picker.get());
    }
}
