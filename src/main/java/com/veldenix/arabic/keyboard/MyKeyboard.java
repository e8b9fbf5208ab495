/*
 * Runs as an input method service that shows a key layout together with an ad banner and turns key
 * presses into edits on the focused editor. onCreateInputView inflates the view, sets the default
 * layout, registers this class as the key listener and loads the banner; onKey then handles each
 * press through the current InputConnection. Special key codes swap between the default, caps,
 * numbers and emoji layouts, and each swap builds a new Keyboard from XML, while other codes are
 * committed as text. typedCodes is shared between typing and delete, so a delete right after an
 * emoji removes both chars of its surrogate pair.
 */
package com.veldenix.arabic.keyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class MyKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener
{
    /**
     * keyboard is replaced on each layout swap, and keyboardView is the view it is set on.
     */
    private KeyboardView keyboardView;
    private Keyboard keyboard;
    /**
     * caps, num and emoji each record whether their own key last switched to its layout; they
     * toggle independently, so swapping with one key leaves the other flags as they were, and caps
     * also makes the default branch of onKey upper-case letters.
     */
    private boolean caps = false;
    private boolean num = false;
    private boolean emoji = false;
    /**
     * Root view returned to the framework; it holds both the keyboard view and the banner.
     */
    private LinearLayout linearLayout;
    /**
     * Holds the code of each char typed since the input view was created. A delete takes the last
     * entry off, to decide how many chars it removes.
     */
    ArrayList<Integer> typedCodes;

    @Override
    public View onCreateInputView()
    {
        // Initialization runs each time the input view is created, and its callback is empty.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

         // A fresh list for each new input view, so codes typed into an earlier view are
         // forgotten, and a delete on that older text removes one char.
         typedCodes = new ArrayList<>();
        // Inflated with a null parent because the framework attaches the returned view to the
        // input method window.
        linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.keyboard_view, null);
        //Admob
        // A recreated input view replaces the banner, so the old one is destroyed first.
        if (mAdView != null)
            mAdView.destroy();
        mAdView = linearLayout.findViewById(R.id.adView);

        keyboardView = linearLayout.findViewById(R.id.keyboardView);
        // Each new input view starts on the default layout, but caps, num and emoji keep their old
        // values; if emoji is still true, for example, the next emoji key press loads the default
        // layout again and clears the flag instead of opening emoji.
        keyboard = new Keyboard(this, R.xml.keyboard_long);
        keyboardView.setKeyboard(keyboard);
        // This instance receives onKey and the other listener callbacks, most of which do nothing.
        keyboardView.setOnKeyboardActionListener(this);

        // Must come after mAdView is assigned above, because setAdMobBannerAd uses it without a
        // null check.
        setAdMobBannerAd();
        return linearLayout;
    }

    private AdView mAdView;
    /**
     * Builds a plain request and loads it into the banner of the current input view; every
     * listener callback is empty except onAdOpened, which only calls the superclass.
     */
    public void setAdMobBannerAd() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        mAdView.loadAd(adRequest);
    }

        @Override
    public void onKey(int primaryCode, int[] keyCodes)
    {
          // Fetched on each key press because the target editor can change between presses.
          InputConnection inputConnection = getCurrentInputConnection();
        // Emoji are tested before the switch, so their codes never reach the default branch, where
        // the char cast would cut them to 16 bits.
        if(isEmoji(primaryCode)) {
            // remember typed chars so delete knows whether the last one was an emoji
            typedCodes.add(primaryCode);
            printEmoji(primaryCode, inputConnection);
        }
        else {
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:
                   // emoji are surrogate pairs, so two chars are removed
                   if(!typedCodes.isEmpty() && isEmoji(typedCodes.remove(typedCodes.size() - 1)))
                   {
                       inputConnection.deleteSurroundingText(1, 0);
                       inputConnection.deleteSurroundingText(1, 0);
                   }
                   else
                   {
                       inputConnection.deleteSurroundingText(1,0);
                   }
                    break;
                case Keyboard.KEYCODE_DONE:
                    // A down event and an up event are both sent, so the editor sees a complete
                    // Enter key press.
                    inputConnection.sendKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    inputConnection.sendKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                    break;
                // custom key code for switching input method
                case 32364478:
                    // Opens the system picker so the user can switch from this keyboard to another
                    // input method.
                    InputMethodManager imeManager =(InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imeManager.showInputMethodPicker();
                    break;
                // custom key code for the caps layout
                case 1048576:
                    // caps true means keyboard_short is showing; the same flag drives upper-casing
                    // in the default branch.
                    if (caps) {
                        keyboard = new Keyboard(this, R.xml.keyboard_long);
                        keyboardView.setKeyboard(keyboard);
                        caps = false;
                    } else {
                        keyboard = new Keyboard(this, R.xml.keyboard_short);
                        keyboardView.setKeyboard(keyboard);
                        caps = true;
                    }
                    break;
                // custom key code for the emoji layout
                case 12365478:
                    // Unlike caps, the emoji flag does not change typing; it only decides which
                    // layout the next press loads.
                    if (emoji) {
                        keyboard = new Keyboard(this, R.xml.keyboard_long);
                        keyboardView.setKeyboard(keyboard);
                        emoji = false;
                    } else {
                        keyboard = new Keyboard(this, R.xml.emoji_layout);
                        keyboardView.setKeyboard(keyboard);
                        emoji = true;
                    }
                    break;
                // The shift key code here toggles the numbers layout and does not change case.
                case Keyboard.KEYCODE_SHIFT:
                    if (num) {
                        keyboard = new Keyboard(this, R.xml.keyboard_long);
                        keyboardView.setKeyboard(keyboard);
                        num = false;
                    } else {
                        keyboard = new Keyboard(this, R.xml.numbers_layout);
                        keyboardView.setKeyboard(keyboard);
                        num = true;
                    }
                    break;
                default:
                    // Recorded for delete, which treats any code that isEmoji rejects as a single
                    // char.
                    typedCodes.add(primaryCode);
                    // The cast keeps only the low 16 bits, so this branch expects codes up to
                    // 0xFFFF; code 97 becomes 'a', or 'A' when caps is set, and letters without
                    // case pass through toUpperCase unchanged.
                    char code = (char) primaryCode;
                    if (Character.isLetter(code) && caps)
                        code = Character.toUpperCase(code);
                    // A newCursorPosition of 1 puts the cursor right after the committed text.
                    inputConnection.commitText(String.valueOf(code), 1);
            }
        }
    }
    /**
     * Commits one code point per key code; each case value in decimal equals its hex argument
     * (128514 is 0x1F602), and Character.toChars turns each of these values above 0xFFFF into two
     * chars. A code not listed commits nothing, and the 31 cases match the 31 codes isEmoji
     * accepts.
     */
    private void printEmoji(int primaryCode, InputConnection inputConnection)
    {
        switch (primaryCode)
        {
            case 128514:
                inputConnection.commitText(new String(Character.toChars(0x1F602)), 1);
                break;
            case 128515:
                inputConnection.commitText(new String(Character.toChars(0x1F603)), 1);
                break;
            case 128516:
                inputConnection.commitText(new String(Character.toChars(0x1F604)), 1);
                break;
            case 128517:
                inputConnection.commitText(new String(Character.toChars(0x1F605)), 1);
                break;
            case 128518:
                inputConnection.commitText(new String(Character.toChars(0x1F606)), 1);
                break;
            case 128521:
                inputConnection.commitText(new String(Character.toChars(0x1F609)), 1);
                break;
            case 128522:
                inputConnection.commitText(new String(Character.toChars(0x1F60A)), 1);
                break;
            case 128527:
                inputConnection.commitText(new String(Character.toChars(0x1F60F)), 1);
                break;
            case 128530:
                inputConnection.commitText(new String(Character.toChars(0x1F612)), 1);
                break;
            case 128540:
                inputConnection.commitText(new String(Character.toChars(0x1F61C)), 1);
                break;
            case 128541:
                inputConnection.commitText(new String(Character.toChars(0x1F61D)), 1);
                break;
            case 128544:
                inputConnection.commitText(new String(Character.toChars(0x1F620)), 1);
                break;
            case 128536:
                inputConnection.commitText(new String(Character.toChars(0x1F618)), 1);
                break;
            case 128525:
                inputConnection.commitText(new String(Character.toChars(0x1F60D)), 1);
                break;
            case 128523:
                inputConnection.commitText(new String(Character.toChars(0x1F60B)), 1);
                break;
            case 128552:
                inputConnection.commitText(new String(Character.toChars(0x1F628)), 1);
                break;
            case 128557:
                inputConnection.commitText(new String(Character.toChars(0x1F62D)), 1);
                break;
            case 128532:
                inputConnection.commitText(new String(Character.toChars(0x1F614)), 1);
                break;
            case 128561:
                inputConnection.commitText(new String(Character.toChars(0x1F631)), 1);
                break;
            case 128548:
                inputConnection.commitText(new String(Character.toChars(0x1F624)), 1);
                break;
            case 128531:
                inputConnection.commitText(new String(Character.toChars(0x1F613)), 1);
                break;
            case 128534:
                inputConnection.commitText(new String(Character.toChars(0x1F616)), 1);
                break;
            case 128526:
                inputConnection.commitText(new String(Character.toChars(0x1F60E)), 1);
                break;
            case 128538:
                inputConnection.commitText(new String(Character.toChars(0x1F61A)), 1);
                break;
            case 128542:
                inputConnection.commitText(new String(Character.toChars(0x1F61E)), 1);
                break;
            case 128546:
                inputConnection.commitText(new String(Character.toChars(0x1F622)), 1);
                break;
            case 128547:
                inputConnection.commitText(new String(Character.toChars(0x1F623)), 1);
                break;
            case 128545:
                inputConnection.commitText(new String(Character.toChars(0x1F621)), 1);
                break;
            case 128549:
                inputConnection.commitText(new String(Character.toChars(0x1F625)), 1);
                break;
            case 128524:
                inputConnection.commitText(new String(Character.toChars(0x1F60C)), 1);
                break;
            case 128513:
                inputConnection.commitText(new String(Character.toChars(0x1F601)), 1);
                break;
        }

    }

    /**
     * Used by onKey both to route a press and to decide how many chars a delete removes; a code
     * added to printEmoji must also be added here, or it falls through to the default branch and
     * is cut by the char cast.
     */
    private boolean isEmoji(int primaryCode)
    {
        switch (primaryCode)
        {
            case 128514:
            case 128515:
            case 128516:
            case 128517:
            case 128518:
            case 128521:
            case 128522:
            case 128527:
            case 128530:
            case 128540:
            case 128541:
            case 128544:
            case 128536:
            case 128525:
            case 128523:
            case 128552:
            case 128557:
            case 128532:
            case 128561:
            case 128548:
            case 128531:
            case 128534:
            case 128526:
            case 128538:
            case 128542:
            case 128546:
            case 128547:
            case 128545:
            case 128549:
            case 128524:
            case 128513:
            return true;

            default:
                return false;
        }
    }

    /**
     * Destroys the banner of the most recently created input view; banners of earlier views were
     * destroyed in onCreateInputView.
     */
    @Override
    public void onDestroy()
    {
        if (mAdView != null)
            mAdView.destroy();

        super.onDestroy();
    }

    /**
     * This and the callbacks below are required by KeyboardView.OnKeyboardActionListener and are
     * empty, so presses, releases, onText input and swipes have no effect beyond onKey.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }
    @Override
    public void onText(CharSequence text) {

    }
    @Override
    public void swipeLeft() {

    }
    @Override
    public void swipeRight() {

    }
    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }


}
