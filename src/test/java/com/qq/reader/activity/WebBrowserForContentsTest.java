/*
 * Checks the web screen's file-upload path. The test calls the WebView's chrome client as a page's
 * file input would, answers the storage-permission request, catches the chooser intent the screen
 * starts and feeds a result back. Robolectric has no WebView provider, so useHostFileChooserResult
 * installs a reflective proxy to parse the chooser's result during the result step. The finally
 * block removes that proxy again.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlefen.fangtang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** The web screen: a page's file input opens the system's chooser, and the chosen file goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserForContentsTest {

    @Test
    public void aPagesFileInputGetsTheChosenFile() throws Exception {
        WebBrowserForContents screen = Robolectric.buildActivity(WebBrowserForContents.class).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        // Holds the Uri array the page's callback receives; it stays null until the screen
        // answers.
        Uri[][] chosen = new Uri[1][];
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // what the WebView hands over when the page's <input type="file"> is tapped
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    // The chooser intent the screen is given, checked below by its action.
                    public Intent createIntent() { return pick; }
                }));
        // the chooser waits for the storage permission; the user allows it
        assertEquals(112, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and then delivering the result mirrors the user allowing it. The chooser intent
        // is only looked for after this.
        screen.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());

        Uri file = Uri.parse("content://media/external/images/media/7");
        Field host = useHostFileChooserResult();
        try {
            // Delivers RESULT_OK with the picked file as data. The screen passes it through the
            // proxy's parseFileChooserResult to the page's callback.
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
            assertArrayEquals(new Uri[]{file}, chosen[0]);
        } finally {
            // Clears the static provider field whether or not the assertion passed, so later tests
            // start with no provider.
            host.set(null, null);
        }
    }

    /** Robolectric has no WebView provider: one whose parse of a chooser's result gives the picked file, as the host's does. */
    private static Field useHostFileChooserResult() throws Exception {
        Class<?> provider = Class.forName("android.webkit.WebViewFactoryProvider");
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        // Answers only parseFileChooserResult with RESULT_OK, returning the result intent's data
        // as a one-element array. Every other call or result code gets null.
        Object parse = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[]{statics}, (p, m, a) ->
                "parseFileChooserResult".equals(m.getName()) && (int) a[0] == Activity.RESULT_OK
                        ? new Uri[]{((Intent) a[1]).getData()} : null);
        Field instance = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        // The provider proxy answers getStatics with the parser above and null to anything else.
        instance.set(null, Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[]{provider},
                (p, m, a) -> "getStatics".equals(m.getName()) ? parse : null));
        // Returned so the caller can reset the field once it is done.
        return instance;
    }
}
