/*
 * Checks that ProxyUtils turns a resource name and type into the id generated in R. It gives 0
 * when no resource of that type carries the name.
 */
package com.galravex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyUtilsTest {

    @Test
    public void findsResourcesByNameInTheAppsPackage() {
        Context context = RuntimeEnvironment.getApplication();
        int style = ProxyUtils.getStyle(context, "CustomDialog");
        assertEquals(com.galravex.sdk.R.style.CustomDialog, style);
        assertEquals(com.galravex.sdk.R.string.sdk_name, ProxyUtils.getString(context, "sdk_name"));
        assertEquals(com.galravex.sdk.R.anim.xqhy_loading, ProxyUtils.getAnim(context, "xqhy_loading"));
        assertEquals(com.galravex.sdk.R.layout.activity_pay, ProxyUtils.getLayout(context, "activity_pay"));
        assertEquals(com.galravex.sdk.R.id.tv_pay_game_info, ProxyUtils.getControl(context, "tv_pay_game_info"));
        assertNotEquals(0, style);
        // a name the app does not hold, or another type of the same name, gives 0
        assertEquals(0, ProxyUtils.getLayout(context, "no_such_layout"));
        // "CustomDialog" exists only as a style, so looking it up as a view id gives 0: the lookup
        // matches both name and type.
        assertEquals(0, ProxyUtils.getControl(context, "CustomDialog"));
    }
}
