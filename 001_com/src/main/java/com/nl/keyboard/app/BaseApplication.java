/*
 * Sets up app-wide services when the process starts: analytics and page tracking, theme resources,
 * the speech library with its app id from resources, sound and vibration feedback, and the
 * typeface from saved settings. It then extracts the pinyin dictionary files on a new background
 * thread. If extraction throws, it shows a toast on the main thread.
 */
package com.nl.keyboard.app;

import android.app.Application;

import com.analytics.tracking.UmengAnalytics;
import com.app.cache.PageTracker;
import com.iflytek.cloud.SpeechUtility;
import com.nl.ime.pinyin.PinyinEngine;
import com.nl.keyboard.R;
import com.nl.keyboard.settings.AppSettings;
import com.nl.keyboard.util.ToastUtil;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.SoundFeedback;
import com.nl.theme.util.TypefaceUtil;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of keyboard application
 */
public class BaseApplication extends Application {

    private void initThemes() {
        SoundFeedback.init(this);
        // Applies the saved vibration, sound choice and sound on/off settings to SoundFeedback
        // after init.
        SoundFeedback.setVibrateEnabled(AppSettings.isVibrationEnabled(this));
        SoundFeedback.loadSound(AppSettings.getSound(this), true);
        SoundFeedback.setSoundEnabled(AppSettings.isSoundEnabled(this));
    }

    private void initKeyboardSettings() {
        TypefaceUtil.init(this);
        TypefaceUtil.setFontName(AppSettings.getFontName(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        UmengAnalytics.init(this, UmengAnalytics.ReportPolicy.E_UM_NORMAL);
        new PageTracker().startTracking(this);

        ResourceUtil.init(this);

        // The app id resource is passed in the form "appid=" followed by its value.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.iflytek_app_id));

        initThemes();

        initKeyboardSettings();

        // fromCallable defers the extraction until subscribe is called, and turns an exception
        // thrown by extractFiles into onError.
        Observable<Boolean> extractDictFile = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PinyinEngine.extractFiles(getApplicationContext());
            }
        });
        // newThread starts a fresh thread for this subscription, and observeOn delivers the
        // results on the main thread, where the toast can be shown.
        extractDictFile.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {}

                    // Reached only when extractFiles throws. A false result arrives in onNext
                    // instead, where it is ignored, so it produces no toast.
                    @Override
                    public void onError(Throwable e) {
                        // Extracting the dictionary files failed.
                        ToastUtil.showToast(getApplicationContext(), R.string.extract_dict_fail);
                    }

                    @Override
                    public void onNext(Boolean result) {}
                });
    }
}
