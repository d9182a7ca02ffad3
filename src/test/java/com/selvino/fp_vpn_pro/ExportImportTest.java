/*
 * Drives MainActivity's export and import dialogs under Robolectric with native graphics. Each
 * test saves a fixed profile, exports it to the clipboard, a file or a QR picture, and imports it
 * back. The tests check that the copy matches and that password, device locks, expiry and import
 * caps refuse where expected. Dialogs are opened through MainButtonClickListener actions 21
 * (export) and 20 (import), and list items are picked by position. The main looper is idled so
 * that posted dialog work runs before the latest dialog is read.
 */
package com.selvino.fp_vpn_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Export of a profile to a .fpv config (clipboard, QR picture) and its import back, with the refusals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportImportTest {
    /**
     * Field initializers run for each test instance, so every test starts with a new activity and
     * its own database state.
     */
    private final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Positional arguments. The 20th, false here, is the one assertSameConnection expects as true
     * on the imported copy; the 27th and 28th hold the HWID lock and the locked flag.
     */
    private final VpnProfile original = new VpnProfile("p1", "Perso", AccountType.PERSONAL, "user", "pw", "127.0.0.1", 2222,
            "sni.test", "GET / HTTP/1.1", "ns.test", "pk", null, "/ws", "hh.test", "127.0.0.1:8080", true, "ssh_ws", "cfg",
            true, false, false, true, false, true, null, null, null, false, "desc", "tw", 0);

    /**
     * Idles first, so a dialog opened by a posted message exists before the latest one is read.
     */
    private AlertDialog latest() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the row through its adapter view, passing the position both as the position and as
     * the id.
     */
    private void pick(int item) {
        ListView list = latest().getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    /**
     * Fills the export dialog (action 21): lock password, device lock with an HWID, import cap. The
     * ids are MainButtonClickListener's; ProfileExporter gets the views in that order and reads
     * them as its layout labels say (etExportValidityDays is the lock password, for example).
     */
    private void openExport(String password, String hwid, String maxImports) {
        // The profile is saved first, so the export dialog has it to offer.
        a.dbHelper.saveProfile(original);
        new MainButtonClickListener(a, 21).onClick(new View(a));
        Dialog d = latest();
        if (password != null) {
            ((SwitchCompat) d.findViewById(R.id.switchTemporaryProfile)).setChecked(true);
            ((EditText) d.findViewById(R.id.etExportValidityDays)).setText(password);
        }
        if (hwid != null) {
            ((SwitchCompat) d.findViewById(R.id.switchExportDesc)).setChecked(true);
            ((EditText) d.findViewById(R.id.etExportDesc)).setText(hwid);
        }
        if (maxImports != null) {
            ((SwitchCompat) d.findViewById(R.id.switchExportAutoConnect)).setChecked(true);
            ((EditText) d.findViewById(R.id.etExportAutoConnect)).setText(maxImports);
        }
        // The positive button runs the export checks. On success a format list follows (0 file, 1
        // clipboard, 2 QR); on a refusal the export dialog stays open.
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The cap field is still present only if the latest dialog is still the export dialog rather
     * than the format list.
     */
    private void assertExportDialogStaysOpen() {
        assertTrue(latest().isShowing());
        assertNotNull(latest().findViewById(R.id.etExportAutoConnect));
    }

    private String clipboard() {
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String export(String password, String hwid) {
        openExport(password, hwid, null);
        pick(1); // Presse-papiers
        return clipboard();
    }

    /** Import dialog (action 20), item 1: the config on the clipboard; a protected one asks its password. */
    private void importFromClipboard(String config, String password) {
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("c", config));
        // Item 1 of the import dialog reads the config from the clipboard.
        new MainButtonClickListener(a, 20).onClick(new View(a));
        pick(1);
        if (password != null) {
            answerPassword(password);
        }
    }

    /** The prompt of a protected config (ExportFormatListener mode 0 imports with the typed password). */
    private void answerPassword(String password) {
        ((EditText) find(latest().getWindow().getDecorView(), v -> v instanceof EditText)).setText(password);
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        latest(); // the button's message reaches the listener
    }

    /**
     * Returns null while the selected profile is still the original p1, so after a refused import
     * the callers' assertions fail on a null profile.
     */
    private VpnProfile importedProfile() {
        VpnProfile p = a.dbHelper.loadSelectedProfile();
        return p.getId().equals("p1") ? null : p;
    }

    private void assertSameConnection(VpnProfile p) {
        // The copy has its own id and is marked imported; every exported field comes back.
        VpnProfile expected = new VpnProfile(p.getId(), "Perso", AccountType.PERSONAL, "user", "pw", "127.0.0.1", 2222,
                "sni.test", "GET / HTTP/1.1", "ns.test", "pk", null, "/ws", "hh.test", "127.0.0.1:8080", true, "ssh_ws", "cfg",
                true, true, false, true, false, true, null, null, p.getLockedHwid(), p.isLocked(), "desc", "tw", 0);
        // Relies on VpnProfile equality; the id, HWID and lock state are taken from p itself, so
        // only the other fields are checked.
        assertEquals(expected, p);
    }

    @Test
    public void passwordExportImportsBackAnEqualProfile() {
        String config = export("s3cret", null);
        importFromClipboard(config, "s3cret");
        VpnProfile p = importedProfile();
        assertSameConnection(p);
        assertNull(p.getLockedHwid());
        assertTrue(p.isLocked()); // a password-locked config stays locked (no re-export, no tweak change)
        // The original plus its imported copy.
        assertEquals(2, a.dbHelper.loadAllProfiles().size());
    }

    @Test
    public void twoSelectedProfilesExportWithTheirConfigData() {
        // A second profile with a WireGuard config. After the round trip, the set of config data
        // of the imported profiles must hold both configs, so each profile kept its own.
        a.dbHelper.saveProfile(new VpnProfile("p2", "WG", AccountType.PERSONAL, null, null, "127.0.0.1", 51820, null, null, null, null, null,
                null, null, null, false, "wireguard", "[Interface]", true, false, false, false, false, false, null, null, null, false, null, null, 0));
        importFromClipboard(export(null, null), null);
        java.util.Set<String> configs = new java.util.HashSet<>();
        for (VpnProfile p : a.dbHelper.loadAllProfiles()) {
            if (p.isImported()) {
                configs.add(p.getConfigData());
            }
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("cfg", "[Interface]")), configs);
    }

    @Test
    public void fileExportImportsBack() {
        openExport("s3cret", null, null);
        pick(0); // Fichier (.fpv): the user picks where to save, then which file to import
        Uri file = Uri.fromFile(new File(a.getCacheDir(), "profil.fpv"));
        // Answers the save-location request with a file in the cache directory; the same URI then
        // answers the open request of the import.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        new MainButtonClickListener(a, 20).onClick(new View(a));
        pick(0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        answerPassword("s3cret");
        assertSameConnection(importedProfile());
    }

    @Test
    public void wrongPasswordIsRefused() {
        // A wrong password shows the toast, and only the original profile remains.
        importFromClipboard(export("s3cret", null), "other");
        assertEquals("Format .fpv invalide ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.dbHelper.loadAllProfiles().size());
    }

    @Test
    public void emptyLockPasswordIsRefused() {
        // An empty lock password is refused before any format is offered.
        openExport("", null, null);
        assertEquals("Le mot de passe de verrouillage est requis.", ShadowToast.getTextOfLatestToast());
        assertExportDialogStaysOpen();
    }

    /** Exports with an expiry picked by the dialog's expiry button: the given day, then the preset 23:59. */
    private String exportExpiringOn(Calendar day) {
        a.dbHelper.saveProfile(original);
        new MainButtonClickListener(a, 21).onClick(new View(a));
        AlertDialog export = latest();
        TextView expiry = export.findViewById(R.id.btnExportExpiry);
        // The expiry button opens a date picker. Confirming the date posts the message that opens
        // the time picker, whose confirm keeps the preset 23:59.
        expiry.performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the button's message opens the time picker
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The button shows the picked day as dd/MM/yyyy in the default locale, followed by 23:59.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(day.getTime()) + " 23:59", expiry.getText().toString());
        export.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(1); // Presse-papiers
        return clipboard();
    }

    @Test
    public void expiringExportImportsBeforeItsDateAndIsRefusedAfter() {
        Calendar day = Calendar.getInstance();
        // Tomorrow, so the import takes place before the expiry.
        day.add(Calendar.DAY_OF_MONTH, 1);
        importFromClipboard(exportExpiringOn(day), null);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(day.getTime());
        // substring(0, 19) keeps the date and time up to the seconds, for example
        // yyyy-MM-ddT23:59:00, and ignores anything after them.
        assertEquals(date + "T23:59:00", importedProfile().getExpiryDate().substring(0, 19));
        // Adding -2 to tomorrow gives yesterday, so this export has already expired at import
        // time; the count of 2 is the original plus the first import.
        day.add(Calendar.DAY_OF_MONTH, -2);
        importFromClipboard(exportExpiringOn(day), null);
        assertEquals("Cette configuration a expir\u00e9.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, a.dbHelper.loadAllProfiles().size());
    }

    @Test
    public void hwidLockStaysInForce() {
        // An HWID naming another device is refused, and only the original remains.
        importFromClipboard(export(null, "another-device"), null);
        assertEquals("Cette configuration est liée à un autre appareil.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.dbHelper.loadAllProfiles().size());
        // Locked to this device: it imports, keeps its lock, and cannot be exported again.
        importFromClipboard(export(null, ""), null);
        VpnProfile p = importedProfile();
        assertEquals(N0.b.u(a), p.getLockedHwid());
        // Deleting the original leaves only the locked copy, so the export action meets it and
        // refuses it with a toast.
        a.dbHelper.deleteProfile("p1");
        new MainButtonClickListener(a, 21).onClick(new View(a));
        assertEquals("Impossible d'exporter des profils verrouillés.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void limitedExportNeedsThePanel() {
        // A cap of 3 imports makes the export depend on the panel.
        openExport(null, null, "3");
        // No panel is configured: registerConfigExport fails and ExportRunnable refuses the export.
        assertExportDialogStaysOpen();
    }

    @Test
    public void limitedImportNeedsThePanel() {
        LinkedHashMap data = new LinkedHashMap();
        data.put("name", "Cloud");
        data.put("config_uuid", "c-1");
        // Encrypts a config holding only a name and a config_uuid directly through
        // AppUtils.encryptConfig, without going through the export dialog.
        importFromClipboard(app.config.AppUtils.encryptConfig(a, data, null, false, null, null, false), null);
        // trackConfigImport cannot reach a panel: ImportResultTask refuses the import.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("⚠️ Importation refusée : Connexion Internet requise"));
        // Nothing was saved in this test, so a refused import leaves the database empty.
        assertEquals(0, a.dbHelper.loadAllProfiles().size());
    }

    /**
     * Gives new SecureRandom() a fixed IV while installed: ZXing's detector misses a few percent of
     * clean codes, depending on their data, so the QR test exports the same code each run.
     */
    public static final class FixedRandom extends java.security.SecureRandomSpi {
        @Override protected void engineSetSeed(byte[] seed) {}
        /**
         * Every requested byte is 7, so each IV drawn while the provider is installed is the same.
         */
        @Override protected void engineNextBytes(byte[] bytes) { java.util.Arrays.fill(bytes, (byte) 7); }
        @Override protected byte[] engineGenerateSeed(int length) { return new byte[length]; }
    }

    @Test
    public void qrPictureImportsTheSameProfile() throws Exception {
        java.security.Provider fixed = new java.security.Provider("FixedRandom", "1", "test IV") {};
        fixed.put("SecureRandom.Fixed", FixedRandom.class.getName());
        // Inserted at position 1, so new SecureRandom() picks this provider's Fixed algorithm
        // ahead of the platform's.
        java.security.Security.insertProviderAt(fixed, 1);
        try {
            openExport("s3cret", null, null);
        } finally {
            // Removed in finally, so later code gets ordinary randomness even if the export
            // throws.
            java.security.Security.removeProvider("FixedRandom");
        }
        pick(2); // Code QR
        // The QR is the ImageView holding a bitmap; its parent's third child is the share button.
        View qr = find(latest().getWindow().getDecorView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable);
        ((ViewGroup) qr.getParent()).getChildAt(2).performClick(); // Partager: writes the QR picture to the cache
        File png = new File(a.getCacheDir(), "shared_qr.png");
        new MainButtonClickListener(a, 20).onClick(new View(a));
        pick(2); // Scanner un Code QR
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class, scan).create().get();
        // The scanner activity gets request code 111 with the saved picture and decodes it into
        // its result intent.
        scanner.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent result = shadowOf(scanner).getResultIntent();
        assertNotNull(result);
        // Hands the scanner's result back to the main activity under its import request code, as a
        // finished scan would.
        a.onActivityResult(a.importRequestCode, Activity.RESULT_OK, result);
        answerPassword("s3cret");
        assertSameConnection(importedProfile());
    }

    /** The first view under v (depth first) that the test accepts. */
    private static View find(View v, java.util.function.Predicate<View> test) {
        // Depth first; the root is tested before its children, and null comes back when nothing
        // matches.
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }
}
