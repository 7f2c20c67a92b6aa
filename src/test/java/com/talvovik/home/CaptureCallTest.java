/*
 * Checks CaptureCall, the manifest receiver for outgoing calls. Dialing the number stored under
 * "dialnumber" must abort the ordered broadcast, clear its result data and start pin in a new task
 * kept out of recents. Any other number must pass through untouched. The componi helper is public
 * so ConfigurazioneTest can dial through it too.
 */
package com.talvovik.home;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import apps.util.sharedPreference_custom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureCallTest {

    private static final Application app = RuntimeEnvironment.getApplication();

    // dials a number: the system's ordered NEW_OUTGOING_CALL broadcast, with the number as result
    // data; returns the manifest's CaptureCall receiver that took it
    public static BroadcastReceiver componi(String numero) {
        // The ordered broadcast carries the number as its initial result data, so a receiver that
        // changes or clears the result data changes the number that is finally dialed.
        Intent chiamata = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, numero);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(chiamata, null, null, null, Activity.RESULT_OK, numero, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the CaptureCall instance from the receivers that match the intent, so the test can
        // read that receiver's result data and abort state.
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(chiamata))
            if (r instanceof CaptureCall) return r;
        throw new AssertionError("CaptureCall is not registered for " + chiamata);
    }

    @Test
    public void numeroSegreto_apreIlPin_altriPassano() {
        // Stores the secret number that CaptureCall compares each dialed number against.
        new sharedPreference_custom(app).saveData("dialnumber", "1111");

        BroadcastReceiver ricevitore = componi("5550123");
        assertEquals("5550123", ricevitore.getResultData());
        assertFalse(shadowOf(ricevitore).isBroadcastAborted());
        assertNull(shadowOf(app).getNextStartedActivity());

        ricevitore = componi("1111");
        assertNull(ricevitore.getResultData());
        assertTrue(shadowOf(ricevitore).isBroadcastAborted());
        Intent avviato = shadowOf(app).getNextStartedActivity();
        assertEquals(pin.class.getName(), avviato.getComponent().getClassName());
        // The flags must be exactly these two, since equality is used and not a mask.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, avviato.getFlags());
    }
}
