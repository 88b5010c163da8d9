/*
 * Checks MainActivity at launch: the version label, the portal page in its WebView, and the push
 * service starting only when Wi-Fi or Ethernet reports available. It also checks that a splash
 * image is downloaded when Cloud advertises a new image version. open fakes both network types and
 * clears recorded service starts before building a fresh activity, so each getNextStartedService
 * sees only that launch.
 */
package com.elraro.micromsgtvservice;

import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.elraro.micromsgtvservice.util.SystemUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.cloud.Cloud;

@RunWith(TvRunner.class)
public class MainScreenTest {

    @Test
    public void showsVersionAndHomeStartsPushServiceOnWifiOrEthernetAndRefreshesSplash() {
        Application app = TvHost.app();
        String version = "version-" + System.nanoTime();
        // A unique version forces a refresh, and deleting the file first makes the later decode
        // prove a new download.
        Cloud.setImageVersion(version);
        File splash = new File(SystemUtils.getDownLoadPath(app, "splash.png"));
        splash.delete();
        open(app, false, false);
        // With neither network available, no service starts.
        assertNull(shadowOf(app).getNextStartedService());

        MainActivity a = open(app, true, false);
        assertEquals("版本号：1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
        assertEquals("http://portal.tvhome.example/apk_index.html",
                shadowOf((WebView) a.findViewById(R.id.home_page)).getLastLoadedUrl());
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
        SharedPreferences info = app.getSharedPreferences("app_info", 0);
        // The refresh finishes in the background, so the test polls until both the stored
        // splash_version and a decodable file exist.
        TvHost.idleUntil(() -> version.equals(info.getString("splash_version", null))
                && BitmapFactory.decodeFile(splash.getPath()) != null);

        // Ethernet alone is enough to start the service.
        open(app, false, true);
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static final String SERVICE = MicroMsgPushService.class.getName();

    private static MainActivity open(Application app, boolean wifi, boolean ethernet) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, info(TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(TYPE_ETHERNET, info(TYPE_ETHERNET, ethernet));
        shadowOf(app).clearStartedServices();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static NetworkInfo info(int type, boolean available) {
        // Both cases pass the DISCONNECTED state and subtype 0, so only the available flag
        // separates them.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, available,
                NetworkInfo.State.DISCONNECTED);
    }
}
