/*
 * Runs one of many small deferred actions, chosen by an integer task id, on a payload that is cast
 * to the type that id expects. Each case reads or updates state held by its payload: text field
 * and sheet widgets, an emoji font loader, process lifecycle counters, a local SOCKS5 listener, a
 * child process's output stream, camera state, or an activity to recreate. A mismatched id and
 * payload fails with ClassCastException at the cast. Any id outside 0 to 24, negative ones
 * included, falls to the default case, which treats the payload as an Activity to recreate.
 */
package app.dispatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.ProcessLifecycleTracker;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.customview.widget.ViewDragHelper;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.jvm.internal.Ref;
import app.callbacks.ErrorCallbacks;
import app.camera.CameraController;
import app.camera.CameraTask;
import app.compat.CallbackRunner;
import app.config.MathUtils;
import app.emojilist.MetadataListReader;
import app.engine.SingBoxEngine;
import app.holder.ViewRef;
import app.recreate.ActivityRestarter;
import app.recreate.RecreateWatcher;
import app.scanner.ScannerUtils;
import app.sheet.SheetSettleTask;
import app.textfield.ClearIconDelegate;
import app.textfield.DropdownIconDelegate;
import app.timepicker.RadialViewGroup;
import app.xray.XrayRunner;
import util.TextHelper;

import com.selvino.fp_vpn_pro.AirplaneModeVoiceSession;
import com.selvino.fp_vpn_pro.PopupDisplayAction;
import com.selvino.fp_vpn_pro.PopupShower;
import com.selvino.fp_vpn_pro.ServiceTaskRunner;
import com.selvino.fp_vpn_pro.SocksServer;
import com.selvino.fp_vpn_pro.UiActionFunction;
import com.selvino.fp_vpn_pro.ConnectionListener;
import com.selvino.fp_vpn_pro.VpnTunnelService;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.journeyapps.barcodescanner.BarcodeView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.MappedByteBuffer;

/**
 * Implements Runnable so it can be posted to a Handler or given to a Thread; both fields are
 * final, so one instance always performs the same action on the same payload.
 */
public final class TaskRunner implements Runnable {
    /**
     * Its required runtime type depends on taskId, e.g. a View for 0, a String for 17 and a
     * Process for 18.
     */
    public final Object payload;
    public final int taskId;

    public TaskRunner(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        // Used only by the default case: it starts true and is cleared on API levels other than 26
        // and 27.
        boolean relaunchByReflection = true;
        switch (taskId) {
            case 0:
                View editField = (View) payload;
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT, which asks for the keyboard without
                // marking it as an explicit user request.
                ContextCompat.getSystemService(editField.getContext(), InputMethodManager.class).showSoftInput(editField, 1);
                break;

            case 1:
                SheetSettleTask settleTask = (SheetSettleTask) payload;
                settleTask.posted = false;
                SideSheetBehavior sheetBehavior = settleTask.behavior;
                ViewDragHelper dragHelper = settleTask.dragHelper;
                // While the helper still reports motion, settling toward targetState goes on;
                // otherwise the target state is applied only while the sheet settles (state 2).
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    settleTask.settle(settleTask.targetState);
                } else if (sheetBehavior.getState() == 2) {
                    sheetBehavior.setState(settleTask.targetState);
                }
                break;

            case 2:
                ClearIconDelegate clearIconDelegate = (ClearIconDelegate) payload;
                clearIconDelegate.animateIcon(true);
                break;

            case 3:
                DropdownIconDelegate dropdownIconDelegate = (DropdownIconDelegate) payload;
                // The popup state is read once and used for both the checked icon and the cached
                // flag, so the two agree.
                boolean popupCurrentlyShowing = dropdownIconDelegate.autoCompleteView.isPopupShowing();
                dropdownIconDelegate.setEndIconChecked(popupCurrentlyShowing);
                dropdownIconDelegate.popupShowing = popupCurrentlyShowing;
                break;

            case 4:
                TextInputLayout layout = (TextInputLayout) payload;
                // Forces the inner edit text to be measured and laid out again.
                layout.getEditText().requestLayout();
                break;

            case 5:
                ((Activity) payload).invalidateOptionsMenu();
                break;

            case 6:
                androidx.activity.ReportFullyDrawnExecutor executor = (androidx.activity.ReportFullyDrawnExecutor) payload;
                // runnable runs once and is then cleared, so running this task again does nothing.
                Runnable report = executor.runnable;
                if (report != null) {
                    report.run();
                    executor.runnable = null;
                }
                break;

            case 7:
                androidx.activity.FullyDrawnReporterHolder reporter = (androidx.activity.FullyDrawnReporterHolder) payload;

                androidx.activity.FullyDrawnReporterHolder.report(reporter);
                break;

            case 8:
                // Loads the emoji font and reports the result to the registered callback.
                androidx.emoji2.text.FontRequestMetadataLoader loader = (androidx.emoji2.text.FontRequestMetadataLoader) payload;
                // Holds whatever the try block threw, so it can be passed to onFailed once the try
                // is left.
                Throwable loadThrowable = null;
                // With no callback there is nobody to notify, so loading is skipped entirely.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontsContractCompat.FontInfo fontInfo = loader.retrieveFontInfo();
                    int resultCode = fontInfo.getResultCode();

                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any code other than 0, FontInfo's OK code, becomes a RuntimeException that
                    // the catch below routes to onFailed. For example, code 1 yields "fetchFonts
                    // result is not OK. (1)".
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    SingBoxEngine metadataRepo;
                    // The two trace sections are nested and closed in finally blocks in reverse
                    // order, so begin and end calls stay paired even when an exception is thrown.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    try {
                        Context context = loader.context;

                        // Builds the typeface from the one fetched font, with no cancellation
                        // signal and style 0 (normal).
                        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, new FontsContractCompat.FontInfo[]{fontInfo}, 0);

                        // Memory-maps the font file at the result URI so its emoji metadata can be
                        // read directly.
                        MappedByteBuffer buffer = (MappedByteBuffer) androidx.core.graphics.TypefaceCompatUtil.mmap(loader.context, null, fontInfo.getUri());

                        // Either value missing counts as a failed load; the exception goes to the
                        // catch and then to onFailed.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new SingBoxEngine(typeface, MetadataListReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // callback is read again under the lock because it may have changed while loading
                    // ran outside the lock.
                    synchronized (loader.lock) {
                        MathUtils callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    // cleanUp() runs on both the success and the failure path; the return keeps the
                    // failure handling from also running.
                    loader.cleanUp();
                    return;
                } catch (Throwable t) {
                    // The catch covers the whole try, so an exception thrown by onLoaded or
                    // cleanUp also leads to onFailed.
                    loadThrowable = t;
                }
                synchronized (loader.lock) {
                    MathUtils callback = loader.callback;
                    if (callback != null) {
                        callback.onFailed(loadThrowable);
                    }
                }
                loader.cleanUp();
                break;

            case 9:
                ProcessLifecycleTracker lifecycleOwner = (ProcessLifecycleTracker) payload;
                androidx.lifecycle.LifecycleRegistry registry = lifecycleOwner.registry;
                // ON_PAUSE goes out before ON_STOP, and ON_STOP only once pauseSent has been set,
                // here or earlier.
                if (lifecycleOwner.resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true;
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                // Example: with both counters at 0, ON_PAUSE and ON_STOP are both sent in one run.
                // With resumedCounter 0 and startedCounter 1, only ON_PAUSE is sent, and a later
                // run with startedCounter 0 then sends ON_STOP.
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    // Records that ON_STOP has been dispatched.
                    lifecycleOwner.stopSent = true;
                }
                break;

            case 10:
                PopupDisplayAction popupAction = (PopupDisplayAction) payload;
                popupAction.invoke();
                break;

            case 11:
                AirplaneModeVoiceSession session = ((AirplaneModeVoiceSession) payload);
                // A failure in hide() is swallowed so that finish() is still attempted; a failure
                // in finish() is swallowed as well.
                try {
                    try {
                        session.hide();
                    } catch (Exception e) {
                    }
                    session.finish();
                } catch (Exception e) {
                }
                break;

            case 12:
                AlertDialog dialog = (AlertDialog) payload;
                dialog.show();
                break;

            case 13:
                PopupShower popupShower = (PopupShower) payload;
                popupShower.invoke();
                break;

            case 14:
                Ref.BooleanRef dnsTestState = (Ref.BooleanRef) payload;
                // BooleanRef is shared by reference, so any code holding the same object sees the
                // flag turn false.
                dnsTestState.element = false;
                break;

            case 15:
                UiActionFunction uiAction = (UiActionFunction) payload;
                uiAction.invoke();
                break;

            case 16:
                // Local SOCKS5 listener; every accepted client is served on its own thread.
                SocksServer server = (SocksServer) payload;
                try {
                    // The socket is created unbound so that address reuse can be enabled before
                    // bind, the only point at which SO_REUSEADDR takes effect.
                    server.serverSocket = new ServerSocket();
                    server.serverSocket.setReuseAddress(true);
                    // Bound to the loopback address only, so only clients on the device can
                    // connect; 100 is the backlog of pending connections.
                    server.serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), server.port), 100);
                    // running is set only after bind succeeds. The loop keeps accepting until
                    // another thread sets running to false.
                    server.running = true;
                    Log.d("SocksBridge", "SOCKS5 Server successfully listening on port " + server.port);
                    while (server.running) {
                        try {
                            // Blocks until a client connects.
                            Socket clientSocket = server.serverSocket.accept();
                            // Keeps every accepted socket in the server's clients collection.
                            server.clients.add(clientSocket);
                            // Each client is handed to ServiceTaskRunner task 7 on a new thread,
                            // so the loop returns to accept at once.
                            new Thread(new ServiceTaskRunner(server, 7, clientSocket)).start();
                        } catch (IOException e2) {
                            // Once running is false, an accept error from a stopped server is not
                            // logged.
                            if (server.running) {
                                Log.e("SocksBridge", "Accept error: " + e2.getMessage());
                            }
                        }
                    }
                } catch (IOException e3) {
                    // Only the bind and setup above reach here (accept errors are caught inside), before running is set
                    Log.e("SocksBridge", "Server error: " + e3.getMessage());
                }
                break;

            case 17:
                String jsonPayload = (String) payload;
                // The static field is copied to a local, so a concurrent change between the null
                // check and the call cannot lead to a call on null.
                ConnectionListener vpnPingMonitor = VpnTunnelService.pingMonitor;
                if (vpnPingMonitor != null) {
                    vpnPingMonitor.onMessage(jsonPayload);
                }
                break;

            case 18:
                Process process = (Process) payload;
                try {
                    // Reads the child process's standard output as UTF-8 with an 8192-char buffer.
                    // It blocks on each line until the process closes its output, at which point
                    // readLine returns null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charsets.UTF_8), 8192);
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        Log.i("SlowDnsProcess", line);
                    }
                } catch (Exception e2) {
                    // Read failures are logged with a prefix and the tag passed as the third
                    // argument.
                    TextHelper.logError("SlowDNS reader failed: ", e2.getMessage(), "VpnService");
                }
                break;

            case 19:
                ((ErrorCallbacks) payload).onError("Erreur: Binaire Xray incompatible");
                break;

            case 20:
                XrayRunner runner = (XrayRunner) payload;
                // value is expected to hold a Function0 or null.
                Function0 onStart = (Function0) runner.value;
                // value is cleared before the call, so the action runs at most once even if this
                // task runs again.
                runner.value = null;
                if (onStart != null) {
                    onStart.invoke();
                }
                break;

            case 21:
                RadialViewGroup timepickerClockFace = (RadialViewGroup) payload;
                timepickerClockFace.updateLayoutParams();
                break;

            case 22:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) payload;
                // Sets the alignment to the value it already has, which re-applies the current
                // alignment.
                carouselLayoutManager.setCarouselAlignment(carouselLayoutManager.getCarouselAlignment());
                break;

            case 23:
                // The scanner view is taken from the holder's target and cast to BarcodeView.
                BarcodeView cameraPreview = (BarcodeView) ((ViewRef) payload).target;
                ScannerUtils.update(cameraPreview);
                break;

            case 24:
                CameraController controller = ((CameraTask) payload).controller;
                // busy is cleared before process() is called, so process() runs with the
                // controller marked idle.
                controller.busy = false;
                controller.process();
                break;

            default:
                // Below API 28 the recreation is watched through lifecycle callbacks;
                // on API 26/27 the relaunch is requested through reflection.
                Activity current = (Activity) payload;
                // An activity that is already finishing is left alone.
                if (!current.isFinishing()) {
                    Handler handler = ActivityRestarter.mainHandler;
                    Method relaunchMethod = ActivityRestarter.relaunchMethod;
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 28) {
                        current.recreate();
                    } else {
                        // Below API 28 the reflective path needs stopMethod or legacyStopMethod,
                        // and on API 26/27 it also needs relaunchMethod. Example: on API 25 with
                        // stopMethod set and relaunchMethod null, the path is taken; on API 26
                        // with relaunchMethod null, it goes straight to plain recreate().
                        if (((sdkInt != 26 && sdkInt != 27) || relaunchMethod != null)
                                && (ActivityRestarter.stopMethod != null || ActivityRestarter.legacyStopMethod != null)) {
                            try {
                                // The activity's token and thread object are read through
                                // reflected fields; if either is null, the code falls through to
                                // plain recreate() below.
                                Object token = ActivityRestarter.tokenField.get(current);
                                if (token != null) {
                                    Object activityThread = ActivityRestarter.threadField.get(current);
                                    if (activityThread != null) {
                                        Application application = current.getApplication();
                                        // The watcher is registered before the recreation starts,
                                        // so it receives lifecycle callbacks for it.
                                        RecreateWatcher callback = new RecreateWatcher(current);
                                        application.registerActivityLifecycleCallbacks(callback);
                                        // Queues a CallbackRunner (id 5) with the watcher and the
                                        // token on the main handler.
                                        handler.post(new CallbackRunner(callback, 5, token));
                                        // Only API 26/27 keep relaunchByReflection true; other
                                        // versions call recreate() directly inside the watched
                                        // block.
                                        if (!(sdkInt == 26 || sdkInt == 27)) {
                                            relaunchByReflection = false;
                                        }
                                        try {
                                            if (relaunchByReflection) {
                                                // Invokes the reflected relaunch method on the
                                                // thread object with the activity token and the
                                                // remaining arguments, nine in all.
                                                relaunchMethod.invoke(activityThread, token, null, null, 0, false, null, null, false, false);
                                            } else {
                                                current.recreate();
                                            }
                                        } finally {
                                            // Queues a CallbackRunner (id 6) with the application
                                            // and the watcher on the same handler, after the id 5
                                            // post, even when the relaunch throws.
                                            handler.post(new CallbackRunner(application, 6, callback));
                                        }
                                        // Returning here skips the fallback recreate() below.
                                        return;
                                    }
                                }
                            } catch (Throwable ignored) {

                            }
                        }
                        // Fallback for every path that did not return above: missing reflective
                        // members, a null token or thread, or any Throwable raised in the
                        // reflective block.
                        current.recreate();
                    }
                }
        }
    }
}
