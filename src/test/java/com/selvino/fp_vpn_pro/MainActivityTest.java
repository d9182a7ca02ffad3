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
        activity.findViewById(R.id.btnHomeConnect).performClick();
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
