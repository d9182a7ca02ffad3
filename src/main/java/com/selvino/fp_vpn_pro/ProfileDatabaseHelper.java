package com.selvino.fp_vpn_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stores VPN profiles in one table keyed by the text id. Booleans are kept as 0/1 integers and
 * read back as true only when the stored value is exactly 1.
 */
public final class ProfileDatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "profiles";

    static {
        new DatabaseHelper$Companion(null);
    }

    public ProfileDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The serverIndex column is not part of this schema. onOpen adds it, and it runs after
        // onCreate on the same open, so a fresh database still has it before any query runs.
        db.execSQL("CREATE TABLE profiles (\n    id TEXT PRIMARY KEY,\n    name TEXT,\n    type INTEGER,\n    username TEXT,\n    password TEXT,\n    host TEXT,\n    port INTEGER,\n    sni TEXT,\n    payload TEXT,\n    ns TEXT,\n    pubkey TEXT,\n    path TEXT,\n    headerHost TEXT,\n    proxy TEXT,\n    mux INTEGER,\n    protocolKey TEXT,\n    configData TEXT,\n    isSelected INTEGER,\n    isImported INTEGER,\n    hideStats INTEGER,\n    useSni INTEGER,\n    useCdn INTEGER,\n    useTls INTEGER,\n    transport TEXT,\n    expiryDate TEXT,\n    lockedHwid TEXT,\n    isLocked INTEGER,\n    description TEXT,\n    tweakName TEXT,\n    resolver TEXT\n)");
        Log.d("DatabaseHelper", "Database and profiles table created successfully");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Columns added after the first release; fails harmlessly when they already exist
        try {
            // Both ALTERs run on every open. The loaders read serverIndex with
            // getColumnIndexOrThrow, so dropping these would make every load throw on databases
            // created by onCreate.
            db.execSQL("ALTER TABLE profiles ADD COLUMN resolver TEXT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE profiles ADD COLUMN serverIndex INTEGER DEFAULT 0");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from below version 2 keeps existing rows. If adding tweakName fails, the
        // table is rebuilt empty instead of leaving the upgrade half done.
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE profiles ADD COLUMN tweakName TEXT");
                return;
            } catch (Exception ignored) {
                db.execSQL("DROP TABLE IF EXISTS profiles");
                onCreate(db);
                return;
            }
        }
        // From version 2 upward, every upgrade drops the table, so all saved profiles are lost.
        db.execSQL("DROP TABLE IF EXISTS profiles");
        onCreate(db);
    }

    public final ArrayList<VpnProfile> loadAllProfiles() {
        ArrayList<VpnProfile> profiles = new ArrayList();
        // isImported ASC lists locally created profiles (0) before imported ones (1), each group
        // sorted by name. An empty table yields an empty list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM profiles ORDER BY isImported ASC, name ASC", null);
        if (cursor.moveToFirst()) {
            do {
                // A type of 0 maps to FP_VPN and any other value maps to PERSONAL, mirroring
                // saveProfile. A NULL port stays null, and a NULL serverIndex becomes 0.
                profiles.add(new VpnProfile(cursor.getString(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 0 ? AccountType.FP_VPN : AccountType.PERSONAL, cursor.getString(cursor.getColumnIndexOrThrow("username")), cursor.getString(cursor.getColumnIndexOrThrow("password")), cursor.getString(cursor.getColumnIndexOrThrow("host")), cursor.isNull(cursor.getColumnIndexOrThrow("port")) ? null : Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("port"))), cursor.getString(cursor.getColumnIndexOrThrow("sni")), cursor.getString(cursor.getColumnIndexOrThrow("payload")), cursor.getString(cursor.getColumnIndexOrThrow("ns")), cursor.getString(cursor.getColumnIndexOrThrow("pubkey")), cursor.getString(cursor.getColumnIndexOrThrow("resolver")), cursor.getString(cursor.getColumnIndexOrThrow("path")), cursor.getString(cursor.getColumnIndexOrThrow("headerHost")), cursor.getString(cursor.getColumnIndexOrThrow("proxy")), cursor.getInt(cursor.getColumnIndexOrThrow("mux")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("protocolKey")), cursor.getString(cursor.getColumnIndexOrThrow("configData")), cursor.getInt(cursor.getColumnIndexOrThrow("isSelected")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("isImported")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("hideStats")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useSni")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useCdn")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useTls")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("transport")), cursor.getString(cursor.getColumnIndexOrThrow("expiryDate")), cursor.getString(cursor.getColumnIndexOrThrow("lockedHwid")), cursor.getInt(cursor.getColumnIndexOrThrow("isLocked")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("description")), cursor.getString(cursor.getColumnIndexOrThrow("tweakName")), cursor.isNull(cursor.getColumnIndexOrThrow("serverIndex")) ? 0 : cursor.getInt(cursor.getColumnIndexOrThrow("serverIndex"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return profiles;
    }

    public final VpnProfile loadSelectedProfile() {
        VpnProfile selectedProfile = null;
        // If several rows are flagged, the query does not decide which one is returned. Returns
        // null when no row is selected.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM profiles WHERE isSelected = 1 LIMIT 1", null);
        if (cursor.moveToFirst()) {
            // isSelected is passed as true because the WHERE clause already guarantees it.
            selectedProfile = new VpnProfile(cursor.getString(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 0 ? AccountType.FP_VPN : AccountType.PERSONAL, cursor.getString(cursor.getColumnIndexOrThrow("username")), cursor.getString(cursor.getColumnIndexOrThrow("password")), cursor.getString(cursor.getColumnIndexOrThrow("host")), cursor.isNull(cursor.getColumnIndexOrThrow("port")) ? null : Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("port"))), cursor.getString(cursor.getColumnIndexOrThrow("sni")), cursor.getString(cursor.getColumnIndexOrThrow("payload")), cursor.getString(cursor.getColumnIndexOrThrow("ns")), cursor.getString(cursor.getColumnIndexOrThrow("pubkey")), cursor.getString(cursor.getColumnIndexOrThrow("resolver")), cursor.getString(cursor.getColumnIndexOrThrow("path")), cursor.getString(cursor.getColumnIndexOrThrow("headerHost")), cursor.getString(cursor.getColumnIndexOrThrow("proxy")), cursor.getInt(cursor.getColumnIndexOrThrow("mux")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("protocolKey")), cursor.getString(cursor.getColumnIndexOrThrow("configData")), true, cursor.getInt(cursor.getColumnIndexOrThrow("isImported")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("hideStats")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useSni")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useCdn")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useTls")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("transport")), cursor.getString(cursor.getColumnIndexOrThrow("expiryDate")), cursor.getString(cursor.getColumnIndexOrThrow("lockedHwid")), cursor.getInt(cursor.getColumnIndexOrThrow("isLocked")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("description")), cursor.getString(cursor.getColumnIndexOrThrow("tweakName")), cursor.isNull(cursor.getColumnIndexOrThrow("serverIndex")) ? 0 : cursor.getInt(cursor.getColumnIndexOrThrow("serverIndex")));
        }
        cursor.close();
        return selectedProfile;
    }

    public final ArrayList<VpnProfile> loadSelectedProfiles() {
        ArrayList<VpnProfile> selected = new ArrayList();
        // This can return more than one row because setProfileSelected does not clear the other
        // rows.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM profiles WHERE isSelected = 1", null);
        if (cursor.moveToFirst()) {
            do {
                selected.add(new VpnProfile(cursor.getString(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 0 ? AccountType.FP_VPN : AccountType.PERSONAL, cursor.getString(cursor.getColumnIndexOrThrow("username")), cursor.getString(cursor.getColumnIndexOrThrow("password")), cursor.getString(cursor.getColumnIndexOrThrow("host")), cursor.isNull(cursor.getColumnIndexOrThrow("port")) ? null : Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("port"))), cursor.getString(cursor.getColumnIndexOrThrow("sni")), cursor.getString(cursor.getColumnIndexOrThrow("payload")), cursor.getString(cursor.getColumnIndexOrThrow("ns")), cursor.getString(cursor.getColumnIndexOrThrow("pubkey")), cursor.getString(cursor.getColumnIndexOrThrow("resolver")), cursor.getString(cursor.getColumnIndexOrThrow("path")), cursor.getString(cursor.getColumnIndexOrThrow("headerHost")), cursor.getString(cursor.getColumnIndexOrThrow("proxy")), cursor.getInt(cursor.getColumnIndexOrThrow("mux")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("protocolKey")), cursor.getString(cursor.getColumnIndexOrThrow("configData")), true, cursor.getInt(cursor.getColumnIndexOrThrow("isImported")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("hideStats")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useSni")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useCdn")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("useTls")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("transport")), cursor.getString(cursor.getColumnIndexOrThrow("expiryDate")), cursor.getString(cursor.getColumnIndexOrThrow("lockedHwid")), cursor.getInt(cursor.getColumnIndexOrThrow("isLocked")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("description")), cursor.getString(cursor.getColumnIndexOrThrow("tweakName")), cursor.isNull(cursor.getColumnIndexOrThrow("serverIndex")) ? 0 : cursor.getInt(cursor.getColumnIndexOrThrow("serverIndex"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return selected;
    }

    /**
     * Replace-on-conflict rewrites the whole row for an existing id. Any column not put below
     * would be reset to NULL or its default, so new columns must be added here as well as in the
     * loaders.
     */
    public final void saveProfile(VpnProfile profile) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", profile.getId());
        values.put("name", profile.getName());
        // This must stay the inverse of the type mapping in the loaders: FP_VPN is 0 and
        // everything else is 1.
        values.put("type", Integer.valueOf(profile.getType() == AccountType.FP_VPN ? 0 : 1));
        values.put("username", profile.getUsername());
        values.put("password", profile.getPassword());
        values.put("host", profile.getHost());
        values.put("port", profile.getPort());
        values.put("sni", profile.getSni());
        values.put("payload", profile.getPayload());
        values.put("ns", profile.getNs());
        values.put("pubkey", profile.getPubkey());
        values.put("path", profile.getPath());
        values.put("headerHost", profile.getHeaderHost());
        values.put("proxy", profile.getProxy());
        values.put("mux", Integer.valueOf(profile.getMux() ? 1 : 0));
        values.put("protocolKey", profile.getProtocolKey());
        values.put("configData", profile.getConfigData());
        values.put("isSelected", Integer.valueOf(profile.isSelected() ? 1 : 0));
        values.put("isImported", Integer.valueOf(profile.isImported() ? 1 : 0));
        values.put("hideStats", Integer.valueOf(profile.getHideStats() ? 1 : 0));
        values.put("useSni", Integer.valueOf(profile.getUseSni() ? 1 : 0));
        values.put("useCdn", Integer.valueOf(profile.getUseCdn() ? 1 : 0));
        values.put("useTls", Integer.valueOf(profile.getUseTls() ? 1 : 0));
        values.put("transport", profile.getTransport());
        values.put("expiryDate", profile.getExpiryDate());
        values.put("lockedHwid", profile.getLockedHwid());
        values.put("isLocked", Integer.valueOf(profile.isLocked() ? 1 : 0));
        values.put("description", profile.getDescription());
        values.put("tweakName", profile.getTweakName());
        values.put("resolver", profile.getResolver());
        values.put("serverIndex", Integer.valueOf(profile.getServerIndex()));
        // 5 = CONFLICT_REPLACE
        db.insertWithOnConflict(TABLE_NAME, null, values, 5);
    }

    // Names the panel sync (ApiClient$login$1) calls: DatabaseHelper and this class are one
    // helper, so they hand on to the loaders and to the replace-on-conflict save.
    public final VpnProfile getSelectedProfile() {
        return loadSelectedProfile();
    }

    public final void updateProfile(VpnProfile profile) {
        saveProfile(profile);
    }

    public final void deleteProfile(String id) {
        getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[]{id});
    }

    /**
     * Changes only the given row and leaves other selections alone, so several profiles can end up
     * selected. An id that matches no row updates nothing and raises no error.
     */
    public final void setProfileSelected(String id, boolean selected) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isSelected", Integer.valueOf(selected ? 1 : 0));
        db.update(TABLE_NAME, values, "id = ?", new String[]{id});
    }

    /**
     * Leaves exactly one selected row, or none if targetId matches no row.
     */
    public final void selectProfileExclusively(String targetId) {
        SQLiteDatabase db = getWritableDatabase();
        // The clear and the set happen in one transaction, so other readers never see the state in
        // between. If either statement throws, endTransaction rolls both back.
        db.beginTransaction();
        try {
            db.execSQL("UPDATE profiles SET isSelected = 0");
            db.execSQL("UPDATE profiles SET isSelected = 1 WHERE id = ?", new String[]{targetId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
