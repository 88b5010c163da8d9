package com.elraro.micromsgtvservice;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(TvRunner.class)
public class MainActivityTest {

    @Test
    public void versionLabelShowsManifestVersionName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("版本号：1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }
}
