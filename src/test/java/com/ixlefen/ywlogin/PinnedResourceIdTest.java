package com.ixlefen.ywlogin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R classes of the account library name ids that must reach their resources. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdTest {

    @Test
    public void handWrittenIdsResolveToTheirNamedResources() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertEquals("ywlogin_black", res.getResourceEntryName(R.color.ywlogin_black));
        assertEquals(0xff000000, res.getColor(R.color.ywlogin_black, null));
        assertEquals("ywlogin_qd_alertdialog", res.getResourceEntryName(com.ixlefen.ywlogin.ui.R.layout.ywlogin_qd_alertdialog));
        assertEquals("ywlogin_search_password", res.getResourceEntryName(com.ixlefen.ywlogin.ui.R.string.ywlogin_search_password));
        assertEquals("string", res.getResourceTypeName(com.ixlefen.ywlogin.ui.R.string.ywlogin_search_password));
    }
}
