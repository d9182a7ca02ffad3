/*
 * Static helpers for duration text, theme colour lookup and luminance, camera choice, okhttp
 * header checks and certificate pins, socket sinks and sources, key dispatch on older Android,
 * file copying, and an encrypted config format. encryptConfig turns a data map and a security map
 * into JSON, gzips it, encrypts it with AES-CBC under a key from deriveAesKey, and Base64-encodes
 * the framed bytes. parseFpvConfig reverses those steps and then enforces the expiration and
 * locked value. Several static fields cache reflective lookups on first use and are read by later
 * calls without any locking.
 */
package app.config;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskQueue;
import okhttp3.internal.concurrent.TaskRunner;
import okio.ByteString;

import kotlin.ExceptionsKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import app.io.Base64Alphabet;
import app.io.SocketAsyncTimeout;
import app.io.SocketSink;
import app.io.SocketSource;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.os.Trace;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.concurrent.futures.AbstractResolvableFuture;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.KeyEventDispatcher;

import com.selvino.fp_vpn_pro.MainActivity;
import com.selvino.fp_vpn_pro.MapTypeToken;
import com.selvino.fp_vpn_pro.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.ShapePath;
import com.google.gson.Gson;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import concurrent.FutureListener;
import concurrent.FutureWaiter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.Socket;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every shared helper is static and needs no instance; the abstract members at the end are the
 * only part that subclasses supply.
 */
public abstract class AppUtils {
    /**
     * Set to true after the first reflective lookup of the dialog key listener field, whether or
     * not it was found, so the lookup runs once; dialogKeyListenerField stays null when the field
     * is missing.
     */
    public static boolean dialogListenerChecked;
    public static Field dialogKeyListenerField;
    /**
     * Set to true after the first attempt to find onMenuKeyEvent on an action bar;
     * menuKeyEventMethod stays null if that attempt failed, and it is never retried.
     */
    public static boolean menuKeyChecked;
    public static Method menuKeyEventMethod;
    /**
     * Filled only when isTracingEnabled has to use reflection; once it is set, every later call
     * goes straight to reflection and skips Trace.isEnabled.
     */
    public static Method isTagEnabledMethod;
    /**
     * Starts true and is cleared the first time suppressLayout throws NoSuchMethodError below API
     * 29, so that call is not tried again.
     */
    public static boolean viewGroupApiEnabled = true;
    // core's ColorUtils keeps the same per-thread scratch array for XYZ values.
    private static final ThreadLocal TEMP_ARRAY = new ThreadLocal();
    /**
     * Holds the TRACE_TAG_APP value read by reflection, and is passed as the argument to every
     * reflective isTagEnabled call.
     */
    public static long traceTagApp;

    /**
     * Java division truncates toward zero, so adding half a unit for positive values and
     * subtracting it for negative ones rounds half away from zero. The 999500 thresholds switch
     * units where rounding would reach 1000. For example, 999499 ns becomes 999 µs, and 999500 ns
     * becomes (999500+500000)/1000000 = 1 ms. Seconds carry a trailing space so that every unit is
     * two characters wide, and %6s right-aligns the result, for example "  1 ms".
     */
    public static final String formatDuration(long nanos) {
        String text;
        if (nanos <= -999500000) {
            text = ((nanos - 500000000) / 1000000000) + " s ";
        } else if (nanos <= -999500) {
            text = ((nanos - 500000) / 1000000) + " ms";
        } else if (nanos <= 0) {
            text = ((nanos - 500) / 1000) + " µs";
        } else if (nanos < 999500) {
            text = ((nanos + 500) / 1000) + " µs";
        } else if (nanos < 999500000) {
            text = ((nanos + 500000) / 1000000) + " ms";
        } else {
            text = ((nanos + 500000000) / 1000000000) + " s ";
        }
        return String.format("%6s", text);
    }

    /**
     * The key is the SHA-256 of the password followed by a fixed suffix in UTF-8, which gives 32
     * bytes and therefore an AES-256 key. The same password always yields the same key, and
     * encryptConfig and parseFpvConfig rely on this to read each other's output.
     */
    public static SecretKeySpec deriveAesKey(String password) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.concat("DEFAULT_KEY_PLACEHOLDER").getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return new SecretKeySpec(messageDigest.digest(bytes), "AES");
    }

    /**
     * A negative argument means the method searches for the first camera whose facing is 0. If an
     * explicit id is out of range, the result is -1. If the search finds no match, the result is
     * 0. For example, with 3 cameras and none matching, the loop ends at 3, which is not below 3
     * and not explicit, so the result is 0. With no cameras at all, the result is always -1.
     */
    public static int findCameraId(int cameraId) {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            Log.w("T1.l", "No cameras!");
            return -1;
        }
        boolean explicitId = cameraId >= 0;
        if (!explicitId) {
            cameraId = 0;
            while (cameraId < numberOfCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                if (cameraInfo.facing == 0) {
                    break;
                }
                cameraId++;
            }
        }
        return cameraId < numberOfCameras ? cameraId : explicitId ? -1 : 0;
    }

    /**
     * A resolved attribute that points to a resource is loaded through ContextCompat, and one that
     * does not uses the inline data. An attribute that does not resolve falls back to
     * defaultColor.
     */
    public static int resolveColor(Context context, int attr, int defaultColor) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        Integer color;
        if (value != null) {
            int resourceId = value.resourceId;
            color = resourceId != 0 ? ContextCompat.getColor(context, resourceId) : value.data;
        } else {
            color = null;
        }
        if (color != null) {
            return color;
        }
        return defaultColor;
    }

    /**
     * Works like resolveColor, but a missing attribute throws instead of using a default; the
     * view's canonical class name is passed along for the error.
     */
    public static int resolveColorOrThrow(View view, int attr) {
        Context context = view.getContext();
        TypedValue value = MaterialAttributes.resolveTypedValueOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
        int resourceId = value.resourceId;
        if (resourceId != 0) {
            return ContextCompat.getColor(context, resourceId);
        }
        return value.data;
    }

    /**
     * The min test runs first, so when min is greater than max, values below min return min and
     * all other values return max.
     */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * suppressLayout became public at API 29. On older releases the method may still exist, so the
     * call is attempted once; a NoSuchMethodError disables all later attempts through
     * viewGroupApiEnabled.
     */
    public static void suppressLayoutCompat(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else if (viewGroupApiEnabled) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError unused) {
                viewGroupApiEnabled = false;
            }
        }
    }

    /**
     * The class is looked up by reflection because it is not present on every release. A load
     * failure, a null result, an invocation error or any element that is not an int[] all produce
     * an empty set. A valid set is returned as given, without a copy.
     */
    public static Set getEmojiConsistencySet() {
        Class cls;
        try {
            cls = Class.forName("android.text.EmojiConsistency");
        } catch (Throwable unused) {
            cls = null;
        }
        if (cls == null) {
            return Collections.emptySet();
        }
        try {
            Object result = cls.getMethod("getEmojiConsistencySet", null).invoke(null, null);
            if (result == null) {
                return Collections.emptySet();
            }
            Set set = (Set) result;
            Iterator it = set.iterator();
            while (it.hasNext()) {
                if (!(it.next() instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;
        } catch (Throwable unused) {
            return Collections.emptySet();
        }
    }

    /**
     * Maps a single-bit flag from 1 to 256 to its bit position from 0 to 8; for example, 16 gives
     * 4. Combined flags, zero and any other value throw.
     */
    public static int indexOfType(int type) {
        if (type == 1) {
            return 0;
        }
        if (type == 2) {
            return 1;
        }
        if (type == 4) {
            return 2;
        }
        if (type == 8) {
            return 3;
        }
        if (type == 16) {
            return 4;
        }
        if (type == 32) {
            return 5;
        }
        if (type == 64) {
            return 6;
        }
        if (type == 128) {
            return 7;
        }
        if (type == 256) {
            return 8;
        }
        throw new IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=" + type);
    }

    /**
     * True only when the error has a cause and its message contains "getsockname failed" with
     * matching case.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError assertionError) {
        return (assertionError.getCause() == null || assertionError.getMessage() == null || !StringsKt.contains(assertionError.getMessage(), "getsockname failed", false)) ? false : true;
    }

    /**
     * Color 0 returns false before any conversion. Alpha is ignored. The colour is converted from
     * sRGB to XYZ, and the colour is light when Y/100 is above 0.5. For white, each linear channel
     * is 1.0, so Y = (0.2126+0.7152+0.0722)*100 = 100 and the result is true. For grey 128,
     * 128/255 ≈ 0.502 linearises to about 0.216, so the result is false. The scratch array comes
     * from a thread-local, so each thread gets its own array.
     */
    public static boolean isLightColor(int color) {
        ThreadLocal threadLocal;
        double[] xyz;
        double linearRed;
        double linearGreen;
        double linearBlue;
        if (color == 0) {
            return false;
        }
        threadLocal = TEMP_ARRAY;
        double[] cached = (double[]) threadLocal.get();
        if (cached == null) {
            double[] created = new double[3];
            threadLocal.set(created);
            xyz = created;
        } else {
            xyz = cached;
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if (xyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }
        // Each channel goes through the piecewise sRGB transfer curve: a linear segment below
        // 0.04045 and a 2.4 power curve above it.
        double redScaled = red / 255.0d;
        if (redScaled < 0.04045d) {
            linearRed = redScaled / 12.92d;
        } else {
            linearRed = Math.pow((redScaled + 0.055d) / 1.055d, 2.4d);
        }
        double greenScaled = green / 255.0d;
        if (greenScaled < 0.04045d) {
            linearGreen = greenScaled / 12.92d;
        } else {
            linearGreen = Math.pow((greenScaled + 0.055d) / 1.055d, 2.4d);
        }
        double blueScaled = blue / 255.0d;
        if (blueScaled < 0.04045d) {
            linearBlue = blueScaled / 12.92d;
        } else {
            linearBlue = Math.pow((blueScaled + 0.055d) / 1.055d, 2.4d);
        }
        // All three XYZ rows are filled, but only xyz[1], the luminance, is read below.
        xyz[0] = (0.1805d * linearBlue + (0.3576d * linearGreen + 0.4124d * linearRed)) * 100.0d;
        xyz[1] = (0.0722d * linearBlue + (0.7152d * linearGreen + linearRed * 0.2126d)) * 100.0d;
        xyz[2] = (linearBlue * 0.9505d + (linearGreen * 0.1192d + linearRed * 0.0193d)) * 100.0d;

        // Light when the relative luminance (Y) is above one half.
        if ((xyz[1] / 100.0d) > 0.5d) {
            return true;
        }
        return false;
    }

    /**
     * While no method is cached, Trace.isEnabled is tried first. If that method or class is
     * missing, the code falls through to reflection. A failed reflective lookup leaves
     * isTagEnabledMethod null, so the next call tries Trace.isEnabled again.
     */
    public static boolean isTracingEnabled() {
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError unused) {
            // Falls back to reflection below.
        }
        boolean enabled;
        try {
            if (isTagEnabledMethod == null) {
                Field field = Trace.class.getField("TRACE_TAG_APP");
                traceTagApp = field.getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }
            enabled = (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception e) {
            // An exception thrown inside isTagEnabled is unwrapped: a RuntimeException cause is
            // rethrown as is, and any other cause is wrapped. All other reflection failures log
            // and report tracing as off.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            enabled = false;
        }
        return enabled;
    }

    /**
     * Accepts characters that are either Java whitespace or Unicode space characters. A
     * non-breaking space, for example, is a space character but not whitespace.
     */
    public static final boolean isWhitespaceChar(char c) {
        if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
            return false;
        }
        return true;
    }

    /**
     * Maps the whole content read-only. Both try-with-resources blocks close the stream and the
     * descriptor before the method returns, and the returned mapping stays valid after its channel
     * closes. A null descriptor or any IOException yields null.
     */
    public static MappedByteBuffer mapUri(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The comparison is case-sensitive, so "get" is treated as allowing a body.
     */
    public static final boolean allowsRequestBody(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        return (method.equals("GET") || method.equals("HEAD")) ? false : true;
    }

    /**
     * The argument array is cloned, so the caller's array is never trimmed in place. Each entry is
     * trimmed before validation, so surrounding spaces never reach checkHeaderName. last is the
     * index of the final name. For four entries it is 2, so pairs (0,1) and (2,3) are checked. For
     * an empty array it is -1, the loop is skipped, and empty Headers are returned.
     */
    public static Headers headersOf(String... namesAndValues) {
        if (namesAndValues.length % 2 == 0) {
            String[] trimmed = namesAndValues.clone();
            int length = trimmed.length;
            for (int i = 0; i < length; i++) {
                String entry = trimmed[i];
                if (entry == null) {
                    throw new IllegalArgumentException("Headers cannot be null");
                }
                trimmed[i] = StringsKt.trim(entry).toString();
            }
            int index = 0;
            int last = ProgressionUtilKt.getProgressionLastElement(0, trimmed.length - 1, 2);
            if (index <= last) {
                while (true) {
                    String name = trimmed[index];
                    String value = trimmed[index + 1];
                    checkHeaderName(name);
                    checkHeaderValue(value, name);
                    if (index != last) {
                        index += 2;
                    } else {
                        return Headers.of(trimmed);
                    }
                }
            } else {
                return Headers.of(trimmed);
            }
        } else {
            throw new IllegalArgumentException("Expected alternating header names and values");
        }
    }

    /**
     * The pin is "sha256/" followed by the Base64 of the SHA-256 of the public key's encoded form,
     * using the table in Base64Alphabet.STANDARD with '=' padding (byte 61). A 32-byte hash gives
     * an output of (34/3)*4 = 44 characters. Thirty bytes are handled in full groups and the
     * remaining 2 bytes end in one '='.
     */
    public static String certificatePin(X509Certificate certificate) throws NoSuchAlgorithmException {
        StringBuilder builder = new StringBuilder("sha256/");
        byte[] encoded = certificate.getPublicKey().getEncoded();
        Intrinsics.checkNotNullExpressionValue(encoded, "publicKey.encoded");
        int length = encoded.length;
        int index = 0;
        Util.checkOffsetAndCount(encoded.length, 0, length);
        byte[] copy = ArraysKt.copyOfRange(encoded, 0, length);
        ByteString key = ByteString.of(copy);
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(copy, 0, key.size());
        byte[] hash = messageDigest.digest();
        Intrinsics.checkNotNull(hash);
        ByteString.of(hash);
        byte[] alphabet = Base64Alphabet.STANDARD;
        Intrinsics.checkNotNullParameter(alphabet, "map");
        // Base64 encoding of the SHA-256 hash of the public key.
        byte[] out = new byte[(hash.length + 2) / 3 * 4];
        int end = hash.length - hash.length % 3;
        int pos = 0;
        while (index < end) {
            byte first = hash[index];
            byte second = hash[index + 1];
            byte third = hash[index + 2];
            index += 3;
            // Each 3-byte group is split into four 6-bit indexes. Masking with 0xff stops sign
            // extension of negative bytes from shifting 1-bits into the index.
            out[pos] = alphabet[(first & 0xff) >> 2];
            out[pos + 1] = alphabet[(first & 3) << 4 | (second & 0xff) >> 4];
            out[pos + 2] = alphabet[(second & 0xf) << 2 | (third & 0xff) >> 6];
            out[pos + 3] = alphabet[third & 0x3f];
            pos += 4;
        }
        int rest = hash.length - end;
        // A single leftover byte fills two characters and then two '='. Two leftover bytes fill
        // three characters and one '='.
        if (rest == 1) {
            byte first = hash[index];
            out[pos] = alphabet[(first & 0xff) >> 2];
            out[pos + 1] = alphabet[(first & 3) << 4];
            out[pos + 2] = 61;
            out[pos + 3] = 61;
        } else if (rest == 2) {
            byte first = hash[index];
            byte second = hash[index + 1];
            out[pos] = alphabet[(first & 0xff) >> 2];
            out[pos + 1] = alphabet[(first & 3) << 4 | (second & 0xff) >> 4];
            out[pos + 2] = alphabet[(second & 0xf) << 2];
            out[pos + 3] = 61;
        }
        Charset charset = Charsets.UTF_8;
        return builder.append(new String(out, charset)).toString();
    }

    /**
     * The process id and thread id in the prefix keep concurrent callers from choosing the same
     * name. createNewFile fails if the name already exists, so up to 100 numbered suffixes are
     * tried. The result is null if there is no cache dir or all 100 attempts fail.
     */
    public static File createTempFile(Context context) {
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException unused) {
                // Tries the next name.
            }
        }
        return null;
    }

    /**
     * From API 28 onward this always returns false. Below that, a manager is stored as a tag on
     * the view. Its weak reference to the last event makes a second dispatch of the same KeyEvent
     * object return false without any work.
     */
    public static boolean dispatchUnhandledKey(View view, KeyEvent keyEvent) {
        if (Build.VERSION.SDK_INT < 28) {
            UnhandledKeyEventManager manager = (UnhandledKeyEventManager) view.getTag(R.id.tag_unhandled_key_event_manager);
            Reference reference = null;
            if (manager == null) {
                manager = new UnhandledKeyEventManager();
                manager.viewsContainingListeners = null;
                manager.capturedKeys = null;
                manager.lastKeyEvent = null;
                view.setTag(R.id.tag_unhandled_key_event_manager, manager);
            }
            Reference lastEvent = manager.lastKeyEvent;
            if (lastEvent == null || lastEvent.get() != keyEvent) {
                manager.lastKeyEvent = new WeakReference(keyEvent);
                if (manager.capturedKeys == null) {
                    manager.capturedKeys = new SparseArray();
                }
                SparseArray capturedKeys = manager.capturedKeys;
                // For action 1, a captured entry for the key code is removed as it is read, so it
                // matches only once. Other actions look the entry up without removing it.
                if (keyEvent.getAction() == 1) {
                    int keyIndex = capturedKeys.indexOfKey(keyEvent.getKeyCode());
                    if (keyIndex >= 0) {
                        reference = (WeakReference) capturedKeys.valueAt(keyIndex);
                        capturedKeys.removeAt(keyIndex);
                    }
                }
                if (reference == null) {
                    reference = (WeakReference) capturedKeys.get(keyEvent.getKeyCode());
                }
                // Whenever a captured reference exists, the key counts as handled, even if the
                // view has been collected or detached.
                if (reference != null) {
                    View target = (View) reference.get();
                    if (target != null && target.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) target.getTag(R.id.tag_unhandled_key_listeners);
                        if (listeners != null) {
                            int last = listeners.size() - 1;
                            if (last >= 0) {
                                // No listener type is left to call; any entry fails the cast.
                                listeners.get(last).getClass();
                                throw new ClassCastException();
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null component always gives false, and API 28 and above hands the event straight to the
     * component. Below that, the method follows a different path for an Activity, a Dialog or any
     * other callback. In each path, the next handler is asked only if the previous one did not
     * consume the event.
     */
    public static boolean dispatchKeyEvent(KeyEventDispatcher.Component component, View view, Window.Callback callback, KeyEvent keyEvent) {
        ActionBar actionBar;
        boolean dispatched;
        if (component != null) {
            if (Build.VERSION.SDK_INT >= 28) {
                return component.superDispatchKeyEvent(keyEvent);
            }
            if (callback instanceof Activity) {
                Activity activity = (Activity) callback;
                activity.onUserInteraction();
                Window window = activity.getWindow();
                // The action bar is offered only key code 82, and only when the window has feature
                // 8. onMenuKeyEvent is found by reflection once and cached. A missing method, a
                // null result or an invocation failure counts as not handled.
                if (window.hasFeature(8) && (actionBar = activity.getActionBar()) != null && keyEvent.getKeyCode() == 82) {
                    if (!menuKeyChecked) {
                        try {
                            menuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException unused) {
                            // The action bar has no such method.
                        }
                        menuKeyChecked = true;
                    }
                    Method method = menuKeyEventMethod;
                    boolean handled = false;
                    if (method != null) {
                        try {
                            Object result = method.invoke(actionBar, keyEvent);
                            if (result != null) {
                                handled = ((Boolean) result).booleanValue();
                            }
                        } catch (IllegalAccessException | InvocationTargetException unused) {
                            // Treated as not handled.
                        }
                    }
                    if (handled) {
                        return true;
                    }
                }
                // The order of steps is the window, then unhandled-key listeners on the decor
                // view, and finally KeyEvent.dispatch with the activity as receiver.
                if (window.superDispatchKeyEvent(keyEvent)) {
                    dispatched = true;
                } else {
                    View decorView = window.getDecorView();
                    if (dispatchUnhandledKey(decorView, keyEvent)) {
                        dispatched = true;
                    } else {
                        dispatched = keyEvent.dispatch(activity, decorView != null ? decorView.getKeyDispatcherState() : null, activity);
                    }
                }
                return dispatched;
            }
            // The dialog's private key listener is read by reflection so that it sees the event
            // before the window does. If the listener returns true, the event stops there and the
            // method returns true.
            if (callback instanceof Dialog) {
                Dialog dialog = (Dialog) callback;
                if (!dialogListenerChecked) {
                    try {
                        Field declaredField = Dialog.class.getDeclaredField("mOnKeyListener");
                        dialogKeyListenerField = declaredField;
                        declaredField.setAccessible(true);
                    } catch (NoSuchFieldException unused) {
                        // The dialog has no such field.
                    }
                    dialogListenerChecked = true;
                }
                Field field = dialogKeyListenerField;
                DialogInterface.OnKeyListener onKeyListener = null;
                if (field != null) {
                    try {
                        onKeyListener = (DialogInterface.OnKeyListener) field.get(dialog);
                    } catch (IllegalAccessException unused) {
                        // Treated as having no listener.
                    }
                }
                if (onKeyListener == null || !onKeyListener.onKey(dialog, keyEvent.getKeyCode(), keyEvent)) {
                    Window dialogWindow = dialog.getWindow();
                    if (!dialogWindow.superDispatchKeyEvent(keyEvent)) {
                        View decorView = dialogWindow.getDecorView();
                        if (!dispatchUnhandledKey(decorView, keyEvent)) {
                            return keyEvent.dispatch(dialog, decorView != null ? decorView.getKeyDispatcherState() : null, dialog);
                        }
                    }
                }
                return true;
            }
            // For any other callback, the unhandled-key path runs first when a view is given, and
            // then the component is asked.
            if ((view == null || !dispatchUnhandledKey(view, keyEvent)) && !component.superDispatchKeyEvent(keyEvent)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Adding ±0.5 and then truncating rounds halves away from zero: 2.5 gives 3 and -2.5 gives -3,
     * while -2.4 becomes -2.9 and truncates to -2. NaN becomes 0, and out-of-range values clamp to
     * the int limits.
     */
    public static int roundToInt(float value) {
        return (int) ((value < 0.0f ? -0.5f : 0.5f) + value);
    }

    /**
     * Stores the owner under the back-pressed dispatcher owner tag id, so lookups starting from
     * this view find it; a null owner clears the tag.
     */
    public static final void setRootTag(View view, OnBackPressedDispatcherOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, owner);
    }

    /**
     * Writes at FINE the queue name, the message left-aligned in 22 columns, and the task name.
     * The string is built even when FINE logging is off.
     */
    public static final void logFrame(Task task, TaskQueue queue, String message) {
        TaskRunner.Companion.getClass();
        TaskRunner.Companion.getLogger().fine(queue.getName$okhttp() + ' ' + String.format("%-22s", Arrays.copyOf(new Object[]{message}, 1)) + ": " + task.getName());
    }

    /**
     * The same timeout object is given both to the inner sink around the socket's output stream
     * and to the outer sink wrapping it.
     */
    public static final SocketSink createSink(Socket socket) throws IOException {
        SocketAsyncTimeout timeout = new SocketAsyncTimeout(socket);
        OutputStream outputStream = socket.getOutputStream();
        Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
        return new SocketSink(timeout, new SocketSink(outputStream, timeout));
    }

    /**
     * As with createSink, one timeout object is shared by the inner source over the socket's input
     * stream and the outer source.
     */
    public static final SocketSource createSource(Socket socket) throws IOException {
        SocketAsyncTimeout timeout = new SocketAsyncTimeout(socket);
        InputStream inputStream = socket.getInputStream();
        Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
        return new SocketSource(timeout, 0, new SocketSource(inputStream, 1, timeout));
    }

    /**
     * An empty array gives 0, and sums beyond the int range wrap silently.
     */
    public static int sumInts(int[] values) {
        int result = 0;
        for (int element : values) {
            result += element;
        }
        return result;
    }

    /**
     * Returns Base64 text with no line breaks (flag 2). Any failure, checked or not, is rethrown
     * unchanged through rethrow.
     */
    public static String encryptConfig(Context which, LinkedHashMap data, String encryptionKey, boolean lockToDevice, String lockedHwidOverride, Date expirationDate, boolean hideMaintenanceMessage) {
        try {
            Gson gson = new Gson();
            LinkedHashMap security = new LinkedHashMap();
            // An explicit override wins. Otherwise the value from N0.b.u is used only when
            // lockToDevice is set, and null is stored when neither applies.
            String lockedHwid = lockedHwidOverride != null ? lockedHwidOverride : lockToDevice ? N0.b.u(which) : null;
            security.put("locked_hwid", lockedHwid);

            if (expirationDate != null) {
                // The 'Z' is a literal. parseFpvConfig later reads only the first 19 characters,
                // which run through the seconds, so the milliseconds and the 'Z' are never read.
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                security.put("expiration", iso.format(expirationDate));
            } else {
                security.put("expiration", null);
            }

            // The hide_stats key takes the hideMaintenanceMessage argument, and the two
            // minimum-version keys are written as fixed values.
            security.put("hide_stats", hideMaintenanceMessage);
            security.put("min_app_version", "1.5.2");
            security.put("min_version_code", 52);

            String json = gson.toJson(MapsKt.mapOf(
                new Pair("data", data),
                new Pair("security", security)
            ));
            Intrinsics.checkNotNull(json);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzos = new GZIPOutputStream(baos);
            String str = json;
            Throwable failure = null;

            try {
                byte[] bytes = str.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                gzos.write(bytes);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // The gzip stream must be closed here, before baos.toByteArray, because closing
                // writes the gzip trailer; reading the buffer earlier would give a truncated
                // stream.
                closeWithSuppressed(gzos, failure);
            }

            byte[] compressed = baos.toByteArray();
            Intrinsics.checkNotNullExpressionValue(compressed, "toByteArray(...)");
            // The flag is 1 only for a non-empty password. An empty or null password encrypts
            // under the fixed default and writes flag 0, which parseFpvConfig reads back as no
            // password.
            int hasPassword = (encryptionKey != null && encryptionKey.length() > 0) ? 1 : 0;
            String derivationKey = (hasPassword != 0) ? encryptionKey : "DEFAULT_KEY_PLACEHOLDER";
            Intrinsics.checkNotNull(derivationKey);

            SecretKeySpec keySpec = AppUtils.deriveAesKey(derivationKey);
            // A fresh random 16-byte IV is drawn for each call, so encrypting the same input twice
            // gives different output.
            SecureRandom random = new SecureRandom();
            byte[] iv = new byte[16];
            random.nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(1, keySpec, new IvParameterSpec(iv));
            byte[] encryptedData = cipher.doFinal(compressed);

            // Layout: version byte, 16-byte IV, password flag byte, AES-CBC ciphertext.
            ByteArrayOutputStream fpvOutput = new ByteArrayOutputStream();
            // Version 3 tells parseFpvConfig to gunzip. With PKCS5 padding, 100 compressed bytes
            // become 112 bytes of ciphertext, so the frame is 1+16+1+112 = 130 bytes and the
            // Base64 text is 176 characters.
            fpvOutput.write(3);
            fpvOutput.write(iv);
            fpvOutput.write(hasPassword);
            fpvOutput.write(encryptedData);

            String encoded = Base64.encodeToString(fpvOutput.toByteArray(), 2);
            Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
            return encoded;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Reads the whole decompressed stream as UTF-8. On failure the stream is closed with the error
     * kept as primary, and on success it is closed normally. A bad gzip header throws from the
     * constructor, before the try block.
     */
    public static String gunzipToString(byte[] bytes) throws IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        GZIPInputStream gzip = new GZIPInputStream(stream);
        String text;
        try {
            InputStreamReader reader = new InputStreamReader(gzip, Charsets.UTF_8);
            text = TextStreamsKt.readText(new BufferedReader(reader, 8192));
        } catch (Throwable e) {
            closeWithSuppressed(gzip, e);
            throw e;
        }
        gzip.close();
        return text;
    }

    /**
     * Returns a copy of the payload's data map with extra keys taken from the security map. The
     * three marker messages MOT_DE_PASSE_REQUIS, HWID_INVALIDE and CONFIG_EXPIREE pass through
     * unchanged. Every other failure, such as bad Base64, wrong padding from a wrong password, bad
     * JSON or missing data, is replaced by one generic message.
     */
    public static LinkedHashMap parseFpvConfig(MainActivity context, String base64Fpv, String password) throws Exception {
        Intrinsics.checkNotNullParameter(base64Fpv, "fpvBase64");

        try {
            // Layout: version byte, 16-byte IV, password flag byte, AES-CBC ciphertext.
            byte[] raw = Base64.decode(base64Fpv, 0);
            // The header is 18 bytes. Exactly 18 bytes passes this check but leaves empty
            // ciphertext, which doFinal rejects, and that ends in the generic error.
            if (raw.length < 18) {
                throw new Exception("Fichier trop court");
            }

            int version = raw[0];
            // This message and the missing-data message below are thrown, but the outer catch
            // replaces them with the generic error.
            if (version != 1 && version != 2 && version != 3) {
                throw new Exception("Version non supportée");
            }

            byte[] iv = ArraysKt.copyOfRange(raw, 1, 17);

            // Only a flag byte of exactly 1 means password-protected; any other value decrypts
            // under the fixed default key.
            boolean isPasswordProtected = raw[17] == 1;
            byte[] encryptedData = ArraysKt.copyOfRange(raw, 18, raw.length);

            if (isPasswordProtected && (password == null || password.length() == 0)) {
                throw new Exception("MOT_DE_PASSE_REQUIS");
            }

            String derivationKey;
            if (isPasswordProtected) {
                Intrinsics.checkNotNull(password);
                derivationKey = password;
            } else {
                derivationKey = "DEFAULT_KEY_PLACEHOLDER";
            }
            SecretKeySpec keySpec = AppUtils.deriveAesKey(derivationKey);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(2, keySpec, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(encryptedData);

            String jsonString;
            // Version 1 holds plain UTF-8 JSON, while versions 2 and 3 hold gzipped JSON.
            if (version == 2 || version == 3) {
                Intrinsics.checkNotNull(decrypted);
                jsonString = AppUtils.gunzipToString(decrypted);
            } else {
                Intrinsics.checkNotNull(decrypted);
                jsonString = new String(decrypted, Charsets.UTF_8);
            }

            Gson gson = new Gson();
            Type mapType = new MapTypeToken().getType();
            Map<String, ?> wrapper = (Map<String, ?>) gson.fromJson(jsonString, mapType);
            Intrinsics.checkNotNullExpressionValue(wrapper, "fromJson(...)");
            // A missing data map is fatal. A missing security map is replaced by an empty map,
            // which skips every check below.
            Map<String, ?> data = wrapper.get("data") instanceof Map
                    ? (Map<String, ?>) wrapper.get("data")
                    : null;
            if (data == null) {
                throw new Exception("Données manquantes dans le payload");
            }

            Map<String, ?> security = wrapper.get("security") instanceof Map
                    ? (Map<String, ?>) wrapper.get("security")
                    : null;
            if (security == null) {
                security = (Map) MapsKt.emptyMap();
            }

            String expiration = security.get("expiration") instanceof String
                    ? (String) security.get("expiration")
                    : null;
            // The first 19 characters are parsed in the default locale and time zone. Any parse
            // failure, including a string shorter than 19 characters, is swallowed and the config
            // is treated as having no expiry. Only the expiry marker is rethrown.
            if (expiration != null) {
                try {
                    DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    String datePart = expiration.substring(0, 19);
                    Intrinsics.checkNotNullExpressionValue(datePart, "substring(...)");
                    Date expiryDate = fmt.parse(datePart);
                    if (expiryDate != null && new Date().after(expiryDate)) {
                        throw new Exception("CONFIG_EXPIREE");
                    }
                } catch (Exception inner) {
                    if (Intrinsics.areEqual(inner.getMessage(), "CONFIG_EXPIREE")) {
                        throw inner;
                    }
                }
            }

            String lockedHwid = security.get("locked_hwid") instanceof String
                    ? (String) security.get("locked_hwid")
                    : null;
            // A locked value in the payload must equal the value from N0.b.u for this context
            // exactly, or the marker is thrown.
            if (lockedHwid != null) {
                String currentHwid = N0.b.u(context);
                if (!lockedHwid.equals(currentHwid)) {
                    throw new Exception("HWID_INVALIDE");
                }
            }

            LinkedHashMap cfg = new LinkedHashMap(data);
            cfg.put("isImported", Boolean.TRUE);
            // Missing or wrongly typed fields get defaults: hideStats false, min_app_version empty
            // and min_version_code 0. Any Number is accepted for the version code and truncated
            // with intValue.
            Boolean hideStats = security.get("hide_stats") instanceof Boolean
                    ? (Boolean) security.get("hide_stats")
                    : (Boolean) null;
            cfg.put("hideStats", hideStats != null ? hideStats : false);
            cfg.put("hasPassword", isPasswordProtected);

            String minAppVersion = security.get("min_app_version") instanceof String
                    ? (String) security.get("min_app_version")
                    : null;
            cfg.put("min_app_version", minAppVersion != null ? minAppVersion : "");
            Number minVersionCode = security.get("min_version_code") instanceof Number
                    ? (Number) security.get("min_version_code")
                    : null;
            cfg.put("min_version_code", minVersionCode != null ? minVersionCode.intValue() : 0);
            if (expiration != null) {
                cfg.put("expiration_date", expiration);
            }
            if (lockedHwid != null) {
                cfg.put("locked_hwid", lockedHwid);
            }

            // These three keys are copied only when present and non-null, with no type check;
            // encryptConfig does not write them.
            if (security.get("max_imports") != null) {
                Object maxImports = security.get("max_imports");
                Intrinsics.checkNotNull(maxImports);
                cfg.put("max_imports", maxImports);
            }
            if (security.get("import_deadline_ms") != null) {
                Object deadline = security.get("import_deadline_ms");
                Intrinsics.checkNotNull(deadline);
                cfg.put("import_deadline_ms", deadline);
            }
            if (security.get("config_uuid") != null) {
                Object uuid = security.get("config_uuid");
                Intrinsics.checkNotNull(uuid);
                cfg.put("config_uuid", uuid);
            }

            return cfg;
        } catch (Exception e) {
            // The message is compared exactly, so a marker wrapped in another exception, or
            // changed text, falls into the generic error.
            String msg = e.getMessage();
            if (msg == null) {
                msg = "";
            }
            if (Intrinsics.areEqual(msg, "MOT_DE_PASSE_REQUIS")
                || Intrinsics.areEqual(msg, "HWID_INVALIDE")
                || Intrinsics.areEqual(msg, "CONFIG_EXPIREE")) {
                throw e;
            }
            throw new Exception("Format .fpv invalide ou mot de passe incorrect.");
        }
    }

    public static AppUpdateManager createManager(MainActivity activity) {
        return AppUpdateManagerFactory.create(activity);
    }

    /**
     * The foreground's own alpha is scaled by the factor and rounded before it is composited over
     * the background. An opaque foreground with factor 0.5 gets alpha round(127.5) = 128.
     */
    public static int blendAlphaColor(int background, int foreground, float alpha) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foreground, Math.round(Color.alpha(foreground) * alpha)), background);
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) gives 5.
     */
    public static float distanceInt(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    /**
     * Disk writes are allowed under StrictMode on this thread only for the copy, and the old
     * policy is restored in finally even on failure. The file is truncated, not appended to. The
     * source stream is left open for the caller to close.
     */
    public static boolean copyStreamToFile(File destFile, InputStream source) {
        boolean result;
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(destFile, false);
            byte[] buffer = new byte[1024];

            int bytesRead;
            while((bytesRead = source.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            result = true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            result = false;
        } finally {
            closeQuietly(os);
            StrictMode.setThreadPolicy(oldPolicy);
        }

        return result;
    }

    /**
     * The resource stream is always closed here; a missing resource id throws from openRawResource
     * before any copy.
     */
    public static boolean copyRawResource(File destFile, Resources resources, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resId);
            return copyStreamToFile(destFile, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * A null argument is skipped and IOException is ignored, but runtime exceptions from close
     * still propagate.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignored on purpose.
            }
        }
    }

    /**
     * Accepts radixes 2 through 36 inclusive; for example, 37 fails and its message shows the
     * allowed range.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
        }
    }

    /**
     * Allows tab and the characters 0x20 to 0x7E; anything else throws. For "a\nb" the message
     * reports char 0x0a at 1. For sensitive header names the value is left out of the message.
     */
    public static void checkHeaderValue(String value, String name) {
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            boolean isInvalid = c != '\t' && (' ' > c || c >= 127);
            if (isInvalid) {
                String message = Util.format("Unexpected char %#04x at %d in %s value", Integer.valueOf(c), Integer.valueOf(i), name);
                String detail = Util.isSensitiveHeader(name) ? "" : ": ".concat(value);
                throw new IllegalArgumentException((message + detail).toString());
            }
        }
    }

    /**
     * Names must be non-empty and use only 0x21 to 0x7E, so spaces, tabs and non-ASCII characters
     * all fail.
     */
    public static void checkHeaderName(String name) {
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            boolean isInvalid = '!' > c || c >= 127;
            if (isInvalid) {
                String message = Util.format("Unexpected char %#04x at %d in header name: %s", (int) c, i, name);
                throw new IllegalArgumentException(message.toString());
            }
        }
    }

    /**
     * A declared charset is used for encoding. Without one, "; charset=utf-8" is appended, so
     * "text/plain" becomes "text/plain; charset=utf-8" and the body is encoded in UTF-8. If that
     * reparse fails, the body is sent with a null content type.
     */
    public static RequestBody createRequestBody(String content, MediaType contentType) {
        Charset charset = Charsets.UTF_8;
        Charset declared = contentType.charset(null);
        if (declared == null) {
            String withCharset = contentType + "; charset=utf-8";
            Intrinsics.checkNotNullParameter(withCharset, "<this>");
            try {
                contentType = MediaType.get(withCharset);
            } catch (IllegalArgumentException e) {
                contentType = null;
            }
        } else {
            charset = declared;
        }

        byte[] bytes = content.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        int length = bytes.length;
        Util.checkOffsetAndCount(bytes.length, 0, length);
        return RequestBody.create(bytes, contentType, 0, length);
    }

    /**
     * Decodes Base64, reads the bytes as UTF-8 and reverses the characters. Any decode error
     * returns an empty string instead of throwing.
     */
    public static String decodeReversedBase64(String s) {
        try {
            byte[] decoded = Base64.decode(s, 0);
            Intrinsics.checkNotNull(decoded);
            return (new StringBuilder(new String(decoded, Charsets.UTF_8))).reverse().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With no cause, an IOException from close is rethrown unchecked. With a cause, a close
     * failure is attached to that cause as suppressed, and the caller still throws the original.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeFailure) {
                        ExceptionsKt.addSuppressed(cause, closeFailure);
                    }
                }
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    /**
     * Each character is uppercased and the results compared; if they differ, those uppercased
     * characters are lowercased and compared again. This catches letters whose uppercase forms
     * differ but whose lowercase forms match.
     */
    public static final boolean charsEqualIgnoreCase(char c1, char c2, boolean ignoreCase) {
        if (c1 == c2) {
            return true;
        } else {
            if (ignoreCase) {
                char upper1 = Character.toUpperCase(c1);
                char upper2 = Character.toUpperCase(c2);
                if (upper1 == upper2) {
                    return true;
                }

                char lower1 = Character.toLowerCase(upper1);
                char lower2 = Character.toLowerCase(upper2);
                if (lower1 == lower2) {
                    return true;
                }
            }

            return false;
        }
    }

    public static void scanParents(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        if (inputConnection != null && editorInfo.hintText == null) {
            // Walks up the parent chain without taking anything from it.
            for (ViewParent parent = textView.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * None of the abstract members below is called by the static helpers in this class; each
     * concrete subclass supplies them.
     */
    public abstract void buildPath(ShapePath shape, float first, float second);

    public abstract View findView(int id);

    public abstract void onFailed(int code);

    public abstract void onTypeface(Typeface typeface, boolean flag);

    public abstract boolean hasView();

    public abstract void setNext(FutureWaiter waiter, FutureWaiter next);

    public abstract void setThread(FutureWaiter waiter, Thread thread);

    public abstract boolean swapListener(AbstractResolvableFuture future, FutureListener listener);

    public abstract boolean swapValue(AbstractResolvableFuture future, Object expected, Object update);

    public abstract boolean swapWaiter(AbstractResolvableFuture future, FutureWaiter expected, FutureWaiter update);

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into a no-op, so the original Throwable is thrown
        // unchanged. The RuntimeException return type lets callers write "throw rethrow(e)" so the
        // compiler sees that path end.
        throw (T) thrown;
    }

}
