package com.selvino.fp_vpn_pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void connectButtonStartsTunnelService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.dbHelper.saveProfile(new VpnProfile("p1", "Perso", AccountType.PERSONAL, "u", "pw", "127.0.0.1", 2222, null, null, null, null, null, null, null, null,
                false, "ssh", null, true, false, false, false, false, false, null, null, null, false, null, null, 0));
        activity.findViewById(R.id.btnHomeConnect).performClick();
        // The system asks for VPN consent; the user accepts.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(VpnTunnelService.ACTION_START, started.getAction());
    }

    @Test
    public void logLinesReachTheScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        logs.LogStore.listener.b("hello");
        assertEquals("hello", activity.logMessages.get(activity.logMessages.size() - 1));
    }
}
