/*
 * Packs three unrelated roles into one class, chosen by constructor, with the fields b, c and a
 * reused for each. Built with an owner, it attaches and restores a saved state registry and writes
 * its providers' bundles out. Built with no arguments, it is a lock-guarded queue of pending
 * callbacks drained by one caller at a time. Built with an activity, a version and a manual flag,
 * it handles the reply to an update check.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistryOwner;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import pending.PendingCallback;
import savedstate.RegistryObserver;
import savedstate.StateRegistry;
import app.xray.XrayRunner;

import com.selvino.fp_vpn_pro.ApiClient;
import com.selvino.fp_vpn_pro.MainActivity;
import com.selvino.fp_vpn_pro.UpdateDialogTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class r_2 implements com.selvino.fp_vpn_pro.ApiClient$UpdateCallback {
    public final Object b;
    public Object c;
    public boolean a;

    public r_2() {
        this.b = new Object();
    }

    /**
     * Attaches the registry, which is allowed only while the owner is still INITIALIZED; the
     * Recreator is registered before the registry's own observer. A second attach throws because
     * registry.attached is already true, and a records that attaching is done.
     */
    public void a() {
        SavedStateRegistryOwner owner = (SavedStateRegistryOwner) this.b;
        androidx.lifecycle.Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() != androidx.lifecycle.Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(owner));
        StateRegistry registry = (StateRegistry) this.c;
        if (registry.attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        lifecycle.addObserver(new RegistryObserver(registry));
        registry.attached = true;
        this.a = true;
    }

    /**
     * Restores the registry, attaching first if needed. It is valid only below STARTED: CREATED
     * passes, while STARTED or RESUMED throws. It works once; a null bundle, or one without the
     * key, still marks the registry restored with restoredState null.
     */
    public void b(Bundle savedState) {
        if (!this.a) {
            this.a();
        }

        androidx.lifecycle.Lifecycle lifecycle = ((SavedStateRegistryOwner) this.b).getLifecycle();
        if (lifecycle.getCurrentState().compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0) {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message.toString());
        }
        StateRegistry registry = (StateRegistry) this.c;
        if (!registry.attached) {
            throw new IllegalStateException("You must call performAttach() before calling performRestore(Bundle).");
        }
        if (registry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        registry.restoredState = savedState != null ? savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key") : null;
        registry.restored = true;
    }

    /**
     * Merges state for saving: leftover restored entries are copied first, and each provider's
     * bundle then replaces any entry with the same key. For example, restored {x, y} plus a
     * provider x gives the provider's x and the old y. iteratorWithAdditions also visits providers
     * added during the loop, and nothing is written when there is no entry.
     */
    public void c(Bundle outBundle) {
        StateRegistry registry = (StateRegistry) this.c;
        Bundle components = new Bundle();
        Bundle restoredState = (Bundle) registry.restoredState;
        if (restoredState != null) {
            components.putAll(restoredState);
        }
        SafeIterableMap providers = registry.providers;
        Iterator iterator = providers.iteratorWithAdditions();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            components.putBundle((String) entry.getKey(), ((androidx.savedstate.SavedStateRegistry.SavedStateProvider) entry.getValue()).saveState());
        }
        if (!components.isEmpty()) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
        }
    }

    public r_2(SavedStateRegistryOwner owner) {
        this.b = owner;
        this.c = new StateRegistry();
    }

    public r_2(ReportFullyDrawnExecutor executor, Function0 callback) {
        this.b = new Object();
        this.c = new ArrayList();
    }

    /**
     * Queues a callback under the lock; the deque is made on first use because the no-arg
     * constructor leaves c null.
     */
    public void d(PendingCallback callback) {
        synchronized(this.b) {
            if (this.c == null) {
                ArrayDeque newQueue = new ArrayDeque();
                this.c = newQueue;
            }

            ArrayDeque queue = (ArrayDeque)this.c;
            queue.add(callback);
        }
    }

    /**
     * Drains the queue in order. The flag a lets only one caller drain at a time; a concurrent
     * call, or a call before anything was queued, returns at once.
     */
    public void e(XrayRunner xraySupplier) {
        synchronized(this.b) {
            if (this.c == null || this.a) {
                return;
            }

            this.a = true;
        }

        while(true) {
            PendingCallback pending;
            synchronized(this.b) {
                pending = (PendingCallback)((ArrayDeque)this.c).poll();
                if (pending == null) {
                    // The flag is cleared under the same lock as the empty poll, so a callback
                    // queued after this point is picked up by the next call.
                    this.a = false;
                    return;
                }
            }

            // Runs outside the lock so the callback can queue more through d; those are drained by
            // this same loop.
            pending.onPending(xraySupplier);
        }
    }

    /**
     * Update-check role: b holds the activity, c the running version and a whether the user asked
     * for the check.
     */
    public r_2(final MainActivity activity, final String currentVersion, final boolean isManual) {
        this.b = activity;
        this.c = currentVersion;
        this.a = isManual;
    }


    @Override
    public void onSuccess(Map updateInfo) {
        MainActivity current = (MainActivity) this.b;
        String currentVersion = (String) this.c;
        boolean isManual = this.a;
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");

        Object versionValue = updateInfo.get("version");
        String newVer = (versionValue instanceof String) ? (String) versionValue : null;

        // A missing or non-string version makes the whole response be ignored, even for a manual
        // check.
        if (newVer != null) {
            Object minVersionValue = updateInfo.get("min_version");
            String minVersion = (minVersionValue instanceof String) ? (String) minVersionValue : null;
            if (minVersion == null) minVersion = "1.0.0";

            Object changelogValue = updateInfo.get("changelog");
            String changelog = (changelogValue instanceof String) ? (String) changelogValue : null;
            if (changelog == null) changelog = "Aucun détail de changement fourni.";

            Object urlValue = updateInfo.get("url");
            String downloadUrl = (urlValue instanceof String) ? (String) urlValue : null;
            if (downloadUrl == null) downloadUrl = "";

            // isMandatory uses the same comparison against min_version, which defaults to "1.0.0".
            boolean isUpdateAvailable = MainActivity.isNewerVersion(current, currentVersion, newVer);
            boolean isMandatory = MainActivity.isNewerVersion(current, currentVersion, minVersion);

            android.content.SharedPreferences prefs = current.getSharedPreferences("fp_vpn_prefs", android.content.Context.MODE_PRIVATE);

            // The reset flag may arrive as a boolean or as a number.
            Object resetObj = updateInfo.get("reset_settings");
            Boolean resetBool = (resetObj instanceof Boolean) ? (Boolean) resetObj : null;

            boolean shouldResetSettings;
            if (resetBool != null) {
                shouldResetSettings = resetBool;
            } else {
                Object resetObj2 = updateInfo.get("reset_settings");
                Double resetDouble = (resetObj2 instanceof Double) ? (Double) resetObj2 : null;
                // The flag counts only as a Boolean or as a Double of exactly 1.0; for example,
                // 1.0 gives true, while 0.0, the string "1" or an Integer 1 give false.
                shouldResetSettings = (resetDouble != null && resetDouble == 1.0);
            }

            // The pending reset is recorded only when an update is offered; with no newer version
            // the stored value is left as it was.
            if (isUpdateAvailable && shouldResetSettings) {
                prefs.edit().putBoolean("pending_force_reset", true).apply();
            } else if (isUpdateAvailable) {
                prefs.edit().putBoolean("pending_force_reset", false).apply();
            }

            if (isUpdateAvailable) {
                current.runOnUiThread(new UpdateDialogTask(newVer, changelog, current, isMandatory, downloadUrl));
            } else if (isManual) {
                current.runOnUiThread(new com.selvino.fp_vpn_pro.StatusMessageRunnable(current, currentVersion, 1));
            }
        }
    }



    @Override
    public void onFailure(String errorMessage) {
        MainActivity current = (MainActivity) this.b;
        boolean isManual = this.a;
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        // Failures are shown only for manual checks, as message kind 2; automatic checks fail
        // silently.
        if (isManual) {
            current.runOnUiThread(new com.selvino.fp_vpn_pro.StatusMessageRunnable(current, errorMessage, 2));
        }
    }
}
