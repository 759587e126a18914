package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenStartsWithItsTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("HD Camera", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
