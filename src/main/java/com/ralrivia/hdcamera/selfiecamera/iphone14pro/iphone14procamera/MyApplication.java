package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.app.Application;

import audio.MusicInfo;

/**
 * Holds the state the screens share: the song picked in the song picker, read by the photo with
 * music screen.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public MusicInfo selectedMusic;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so screens can read instance.
        instance = this;
    }
}
