package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen: one entry for each of the app's features. Every screen's back and Home lead
 * here.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public final void onClick(View view) {
    }
}
