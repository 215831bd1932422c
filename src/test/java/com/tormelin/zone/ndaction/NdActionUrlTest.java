/*
 * Checks how action strings of the form "ndaction:name(argument)" parse into an action name, a url
 * and parameters. It also checks which action class the name table maps a name to, and that
 * dispatching an unknown name returns false and starts nothing. The tests need no server; the
 * second one only needs an activity as context.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How action strings parse, and which action class the name table picks for them. */
@RunWith(RobolectricTestRunner.class)
public class NdActionUrlTest {

    @Test
    public void parsesTheActionNameItsUrlAndItsArguments() {
        // The name is lower-cased ("ReadByte" becomes "readbyte"), and the query of the inner url
        // becomes the parameters, so bookid reads 1003.
        NdActionBase.NdActionUrl page = NdActionBase.NdActionUrl.parse(
                "ndaction:ReadByte(http://host/Api.ashx?act=8001&bookid=1003)");
        assertEquals("readbyte", page.getAction());
        assertEquals("1003", page.getParam("bookid"));

        // For readuserdo, the part after the comma is split off. The url ends at bookid=1001, and
        // "12" is stored under readuserdo_type.
        NdActionBase.NdActionUrl userDo = NdActionBase.NdActionUrl.parse(
                "ndaction:readuserdo(http://host/Api.ashx?act=7001&bookid=1001,12)");
        assertEquals("http://host/Api.ashx?act=7001&bookid=1001", userDo.getUrl());
        assertEquals("12", userDo.getParam("readuserdo_type"));

        // The searchbook argument is percent-decoded into keyword; comparing in lower case keeps
        // the check independent of letter case.
        assertEquals("mara quill", NdActionBase.NdActionUrl.parse("ndaction:searchbook(Mara%20Quill)")
                .getParam("keyword").toLowerCase());
        // A bare url after the prefix maps to ACTION_DYNAMIC, while a string without the prefix
        // gives null instead of an object.
        assertEquals(NdActionBase.ACTION_DYNAMIC, NdActionBase.NdActionUrl.parse("ndaction:http://host/page").getAction());
        assertNull(NdActionBase.NdActionUrl.parse("http://host/page"));
    }

    @Test
    public void theNameTableChoosesTheActionAndAnUnknownNameRunsNothing() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A name with trailing digits, "readbyte18", still resolves to ReadBtyeNdAction.
        assertTrue(NdActionBase.createAction(activity, "readbyte18") instanceof ReadBtyeNdAction);
        assertTrue(NdActionBase.createAction(activity, "searchbook") instanceof SearchBookNdAction);
        assertNull(NdActionBase.createAction(activity, "nosuchaction"));
        // Dispatch of an unknown name returns false and starts no activity.
        assertFalse(NdActionDispatcher.getInstance(activity).dispatch("ndaction:nosuchaction(1)", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
