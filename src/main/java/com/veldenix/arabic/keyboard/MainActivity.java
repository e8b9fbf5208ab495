/*
 * Shows whether this app's input method is enabled, lets the user act on that, and loads a banner
 * ad and an interstitial ad. onResume calls checkKeyboardEnabled, which scans the enabled input
 * methods for this package, sets isEnabled and then calls render, so the icon and text follow the
 * flag. A tap on the icon reads the same flag: when it is set, the system input method picker
 * opens; otherwise the input method settings screen opens, and coming back from it triggers
 * onResume and a fresh check. The banner is paused, resumed and destroyed along with the activity
 * lifecycle.
 */
package com.veldenix.arabic.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;

public class MainActivity extends AppCompatActivity
{
    /**
     * Set only by checkKeyboardEnabled; it starts false, and onResume runs the first check before
     * any tap can read it.
     */
    boolean isEnabled = false;
    InputMethodManager imeManager;
    ImageView imageViewCheck;
    TextView textViewCheck;
    /**
     * Passed to startActivityForResult; the status refresh after the settings screen comes from
     * the check in onResume.
     */
    int KEYBOARD_REQUEST_CODE = 100;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The completion listener is empty, and the ad loads below do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        imageViewCheck = findViewById(R.id.imageViewCheck);
        textViewCheck = findViewById(R.id.textViewCheck);
        imeManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        imageViewCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Enabled means listed among the enabled input methods, not chosen as the current
                // one, so the picker is where the user selects it.
                if(isEnabled) {
                    imeManager.showInputMethodPicker();
                }
                else
                {
                    Intent intent =new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    startActivityForResult(intent,KEYBOARD_REQUEST_CODE);
                }
            }
        });

        //Admob
        mAdView = findViewById(R.id.adView);
        // mAdView must be assigned before this call, because setAdMobBannerAd dereferences it
        // without a null check.
        setAdMobBannerAd();
         // The listener set in this method shows the interstitial as soon as it finishes loading.
         setAdMobInterstitialAd();

    }

    private void checkKeyboardEnabled()
    {

        // A match on package name alone counts, so any input method declared in this package marks
        // the keyboard as enabled.
        List<InputMethodInfo> enabledImes = imeManager.getEnabledInputMethodList();
        for (InputMethodInfo method : enabledImes)
        {
            if (method.getPackageName().equals(getPackageName()))
            {
                isEnabled = true;
                render();
                return;
            }
        }
        // Reached only when no enabled method belongs to this package, which includes an empty
        // list.
        isEnabled = false;
        render();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rechecked on every resume, because the user can enable or disable the keyboard in system
        // settings while this activity is in the background.
        checkKeyboardEnabled();

        //Admob Banner
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Maps isEnabled to a green check with the enabled text, or to a yellow check with the
     * disabled text; it only reads the flag, so callers must set isEnabled first.
     */
    private void render()
    {
        if(isEnabled)
        {
            imageViewCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_green));
            textViewCheck.setText(getResources().getString(R.string.text_enable));
        }
        else
        {
            imageViewCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_yellow));
            textViewCheck.setText(getResources().getString(R.string.text_disable));
        }

    }

    private AdView mAdView;
    public void setAdMobBannerAd() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Every callback is empty except onAdOpened, which only forwards to the superclass.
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

    public void setAdMobInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource and is set before loadAd is called.
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        // Calling show() only when isLoaded returns true keeps it from running on an ad that has
        // not finished loading.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override public void onAdLoaded() {
              if (mInterstitialAd.isLoaded())
                mInterstitialAd.show();
               }
        });
    }

    @Override
    public void onPause()
    {
        // The banner is paused before super.onPause here, and destroyed before super.onDestroy
        // below; both calls skip a null view.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }




    @Override
    public void onDestroy()
    {
        if (mAdView != null)
            mAdView.destroy();

        super.onDestroy();
    }
}
