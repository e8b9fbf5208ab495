/*
 * Drives MainActivity under Robolectric and checks its enable-status screen and how it handles its
 * ads. enable sets which input methods the shadowed InputMethodManager reports as enabled, so a
 * test can put the app's own package in or out of that list before the activity reads it.
 * watchPicker swaps the system input-method service for a proxy that counts picker requests.
 * assertShown compares the check image's source resource and the status text. enable and
 * watchPicker are static and package-visible because MyKeyboardTest and Start reuse them.
 */
package com.veldenix.arabic.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.IInputMethodManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Makes the input methods of these packages the enabled ones. */
    static void enable(String... packageNames) {
        List<InputMethodInfo> methods = new ArrayList<>();
        for (String packageName : packageNames)
            methods.add(new InputMethodInfo(packageName, packageName + ".Ime", "ime", null));
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(methods);
    }

    /** Counts the requests to show the input-method picker that reach the system service. */
    static AtomicInteger watchPicker() throws Exception {
        AtomicInteger shown = new AtomicInteger();
        // InputMethodManager keeps the system service binder cached in this static field. Clearing
        // it makes the next call look the service up again, so that call finds the proxy
        // registered below rather than the cached binder.
        Field cache = Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker")
                .getDeclaredField("sServiceCache");
        cache.setAccessible(true);
        cache.set(null, null);
        // Every call returns null, and only showInputMethodPickerFromClient is counted, so the
        // counter reflects picker requests alone.
        IInputMethodManager service = (IInputMethodManager) Proxy.newProxyInstance(
                IInputMethodManager.class.getClassLoader(), new Class<?>[] {IInputMethodManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showInputMethodPickerFromClient"))
                        shown.incrementAndGet();
                    return null;
                });
        // The caller must do the action under test after this registration and then read the
        // returned counter.
        ShadowServiceManager.addBinderService(Context.INPUT_METHOD_SERVICE, IInputMethodManager.class, service);
        return shown;
    }

    /**
     * Compares the resource id the check image's drawable was created from, read through its
     * shadow, rather than the drawable objects themselves.
     */
    private static void assertShown(MainActivity activity, int drawable, int text) {
        ImageView check = activity.findViewById(R.id.imageViewCheck);
        assertEquals(drawable, shadowOf(check.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(text),
                ((TextView) activity.findViewById(R.id.textViewCheck)).getText().toString());
    }

    @Test
    public void notEnabledShowsYellowAndTapOpensSettings() {
        // Only another package is enabled, so the app's own keyboard is not in the list.
        enable("com.other.keyboard");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(activity, R.drawable.ic_check_yellow, R.string.text_disable);

        activity.findViewById(R.id.imageViewCheck).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.intent.getAction());
        // 100 is the request code the activity passes when it opens input-method settings for a
        // result.
        assertEquals(100, started.requestCode);
    }

    @Test
    public void enabledOnReturnShowsGreenAndTapShowsPicker() throws Exception {
        // No enable call comes before setup, so the app's package is not in the enabled list and
        // the screen starts yellow.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertShown(activity, R.drawable.ic_check_yellow, R.string.text_disable);

        // Pausing and resuming stands for the return from the settings screen. Green after resume
        // shows that the activity checks the list again when it resumes, not only when it is
        // created.
        controller.pause();
        enable("com.other.keyboard", activity.getPackageName());
        controller.resume();
        assertShown(activity, R.drawable.ic_check_green, R.string.text_enable);

        // This is installed after setup so that the service cache reset and the proxy apply to the
        // tap below.
        AtomicInteger picker = watchPicker();
        activity.findViewById(R.id.imageViewCheck).performClick();
        assertEquals(1, picker.get());
        // A tap in the green state opens the picker and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void adsFollowTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // This AdView only records its calls: loadAd keeps the request and each lifecycle call
        // sets state. The asserts therefore show how the activity forwards its pause, stop and
        // destroy to the banner.
        AdView banner = activity.findViewById(R.id.adView);
        assertNotNull(banner.request);
        assertEquals("resumed", banner.state);
        controller.pause();
        assertEquals("paused", banner.state);
        controller.stop().destroy();
        assertEquals("destroyed", banner.state);

        // The interstitial only keeps its unit id and request, so these checks still hold after
        // destroy.
        assertEquals(activity.getString(R.string.interstitial_ad), activity.mInterstitialAd.adUnitId);
        assertNotNull(activity.mInterstitialAd.request);
    }
}
