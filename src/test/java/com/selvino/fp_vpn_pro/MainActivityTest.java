/*
 * Drives MainActivity under Robolectric as a user would. Each test sets up a fresh activity,
 * clicks real views or dialog entries, runs the main looper when work is posted, and then checks
 * views, started intents or stored data. Several tests reach package-visible members such as
 * dbHelper, tvTabLogs and the static listeners of VpnTunnelService. Dialogs are fetched through
 * ShadowDialog.getLatestDialog, so each step reads its dialog right after opening it.
 */
package com.selvino.fp_vpn_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void connectButtonStartsTunnelService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile is written straight through dbHelper, bypassing the editor, so the connect
        // click has to find it in storage.
        activity.dbHelper.saveProfile(new VpnProfile("p1", "Perso", AccountType.PERSONAL, "u", "pw", "127.0.0.1", 2222, null, null, null, null, null, null, null, null,
                false, "ssh", null, true, false, false, false, false, false, null, null, null, false, null, null, 0));
        activity.findViewById(R.id.btnHomeConnect).performClick();
        // The system asks for VPN consent; the user accepts.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        // Once consent returns RESULT_OK, the activity hands startService an intent, and that
        // intent's action must be ACTION_START.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(VpnTunnelService.ACTION_START, started.getAction());
    }

    @Test
    public void darkThemeShowsAtOnceAndAtEachStart() {
        // The controller is kept so that screen.get() can be read again after the theme change.
        // The test relies on it returning the instance that is current at that point.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The light palette's window background, read as an opaque ARGB value by background().
        assertEquals(0xFFF7F5FC, background(screen.get()));
        screen.get().findViewById(R.id.btnSettingsTheme).performClick();
        android.widget.ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 2 of the theme list is clicked with the adapter's own row view, so the item-click
        // listener gets a real view.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2); // Sombre
        // Idling runs whatever the theme change posted to the main thread; without it the window
        // would still be read in its old colours.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The screen is recreated at once in the dark palette (values-night), and starts so again
        // in a new process (AppCompat's mode and the device's light configuration as at first).
        assertEquals(0xFF14121C, background(screen.get()));
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        org.robolectric.RuntimeEnvironment.setQualifiers("notnight");
        // The mode and qualifiers were just reset to follow a light system. A fresh activity that
        // still comes up dark shows the choice is stored and applied at creation.
        assertEquals(0xFF14121C, background(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static int background(MainActivity activity) {
        // This only works while the decor background is a ColorDrawable; any other drawable makes
        // the cast throw.
        return ((android.graphics.drawable.ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void clearedLogsStayClearedAndServiceLinesShowAtOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "old" is logged before the clear so the test can prove it never comes back.
        activity.updateLogs("old");
        activity.findViewById(R.id.btnLogsClear).performClick();
        logs.LogStore.append("hello"); // a line of the VPN service
        // Only "hello" may show, so the clear must also empty LogStore, which the service line
        // goes through. The line appears without any looper idle.
        assertEquals("hello\n", activity.tvTabLogs.getText().toString());
        activity.updateLogs("next");
        // Lines accumulate in arrival order, each ending with a newline.
        assertEquals("hello\nnext\n", activity.tvTabLogs.getText().toString());

        // The IP hunter (tools menu, second entry): cleared while it runs, the stop line comes alone.
        activity.findViewById(R.id.btnToolsMenu).performClick();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The second child of the tools menu's root layout opens the IP hunter, which becomes the
        // latest dialog.
        Dialog hunter = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) hunter.findViewById(R.id.etIpPattern)).setText("10.254");
        // The start button toggles. The first click starts the search, the clear empties its log,
        // and the second click stops it.
        hunter.findViewById(R.id.btnIpHunterStart).performClick();
        hunter.findViewById(R.id.btnDialogIpClear).performClick();
        hunter.findViewById(R.id.btnIpHunterStart).performClick(); // STOP
        // Exact equality shows that no line written before the clear survived it.
        assertEquals("Recherche IP arr\u00eat\u00e9e.\n", ((TextView) hunter.findViewById(R.id.tvIpHunterLogOutput)).getText().toString());
    }

    @Test
    public void statusAndTrafficReachTheHomeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The static listeners are called as the service would call them; the activity must have
        // set them during setup.
        VpnTunnelService.statusListener.invoke("Connect\u00e9");
        // The service reports the upload delta first, then the download delta.
        ((Function2) VpnTunnelService.trafficListener).invoke(2048L, 512L);
        // Idling runs what the listeners posted to the main thread before the views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Connect\u00e9", ((TextView) activity.findViewById(R.id.tvHomeStatus)).getText().toString());
        // 2048 bytes is shown as 2048 / 1024 = 2.0 KB/s, while 512 stays under 1024 and is printed
        // in bytes.
        assertEquals("2.0 KB/s", activity.tvHomeUpload.getText().toString());
        assertEquals("512 B/s", activity.tvHomeDownload.getText().toString());
    }

    @Test
    public void toolsTabOpensTheDnsTesterThroughTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnTabTools).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTabTools).getVisibility());
        // Switching tabs shows the tools layout and hides the home one.
        assertEquals(View.GONE, activity.findViewById(R.id.llTabHome).getVisibility());
        activity.findViewById(R.id.btnToolsMenu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup entries = (ViewGroup) menu.findViewById(android.R.id.content);
        ((ViewGroup) entries.getChildAt(0)).getChildAt(2).performClick();
        assertFalse(menu.isShowing());
        // The DNS server spinner only exists in the tester dialog, so finding it proves that
        // dialog is now the latest.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spnDnsServer));
    }

    @Test
    public void expiryWithinThreeDaysIsAnnouncedUntilHidden() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expiry is written in local time, 86,400,000 ms (one day) ahead, which is well inside
        // three days.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault())
                .format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        activity.dbHelper.saveProfile(new VpnProfile("p2", "Court", AccountType.PERSONAL, "u", "pw", "127.0.0.1", 22, null, null, null, null, null, null, null, null,
                false, "ssh", null, true, false, false, false, false, false, null, tomorrow, null, false, null, null, 0));
        // Only a new activity's setup runs the expiry check, so the warning is the latest dialog
        // right after this build.
        Robolectric.buildActivity(MainActivity.class).setup();
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The custom view's first child is a layout whose second child is the checkbox that hides
        // later warnings.
        ViewGroup content = (ViewGroup) ((ViewGroup) warning.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((android.widget.CheckBox) content.getChildAt(1)).setChecked(true);
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A new warning would be a new latest dialog. Equality means the third startup showed none
        // after the box was ticked.
        assertEquals(warning, ShadowDialog.getLatestDialog());
    }
}
