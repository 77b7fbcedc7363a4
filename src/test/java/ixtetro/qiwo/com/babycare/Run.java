package ixtetro.qiwo.com.babycare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Run launcher: runs the app under Robolectric the way Android would, and plays a user's steps.
 * It is not a test (surefire's default includes do not pick it up); start it by name:
 *
 * <pre>
 *   mvn -q test -Dtest=Run -Dsteps="type:et_phone=13800000000;click:btn_login;wait"
 *   mvn -q test -Dtest=Run -Dactivity=Activity_About_Us_Setting -Dsteps="click:btn_about_us;back;click:btn_feedback"
 *   mvn -q test -Dtest=Run -Dactivity=ixtetro.qiwo.com.babycare.ixtetro.Activity_Wait \
 *       -Dextras="type=int:3,message_id=12" -Dsteps="wait"
 * </pre>
 *
 * (The same settings may come from the environment: STEPS, ACTIVITY, EXTRAS.) -Dqualifiers=+h800dp (or
 * QUALIFIERS) gives the phone other Robolectric qualifiers, e.g. a taller screen for long layouts.
 *
 * Start: the stub backend (stub.backend.Backend), the Application (made by Robolectric from the
 * manifest), then the manifest's MAIN/LAUNCHER activity, or the activity named by -Dactivity (a
 * fully qualified class name, or the simple name of an activity in the manifest) with the extras
 * of -Dextras: "key=value,key2=int:5" where a value may be typed int:, long:, float:, double:,
 * bool: or str: (plain text otherwise; no commas inside values); map:k:v|k:v (or map:k=v&k=v) gives a
 * HashMap<String,String>, list:CLASS{k:v|k:v}{k:v} an ArrayList of CLASS objects made with their
 * String setters (setK).
 *
 * The launcher is the activity manager: an activity the app starts is created and shown next (the
 * one below is paused and stopped); one that finishes is destroyed, its result goes to the one that
 * started it for a result (onActivityResult with its request code, also into the tab of an
 * ActivityGroup that asked), and the one below shows again (onRestart, onStart, onResume). The
 * flags CLEAR_TASK, CLEAR_TOP, SINGLE_TOP, REORDER_TO_FRONT and the manifest's launch modes are
 * honoured. A service the app starts is created and given onStartCommand; bindService binds the
 * app's own services for real. An intent no activity of the app answers is a system screen
 * (contacts, gallery, camera, SMS, browser, dial...): it is printed as "SYSTEM SCREEN: action data
 * {extras}" and stays on top until a step answers it (answer:..., or back = cancel), e.g.
 * "click:btn_invite;answer:ok,name=Mom,phone=13800000001" or
 * "answer:ok=content://media/external/images/media/1". The system's contacts and SMS stores
 * (content://com.android.contacts, content://sms) are small in-memory providers that answer: fills.
 * The media store (content://media: images, video, thumbnails) lists the picture and video files in
 * the (mounted) external storage's public DCIM and Pictures folders; each run starts with three sample photos there
 * (DCIM/Camera, two; Pictures/WeiXin, one), the device's gallery. The device has a back and a
 * front camera whose shots are JPEGs, its recorder leaves a file, its media player plays any source
 * (3 s), and its media scanner reports each scanned file
 * (DeviceShadows).
 * System.exit from the app ends the run (Android would end the process).
 *
 * Steps (-Dsteps), separated by ';' (write "\;" for a ';' inside a step):
 *   type:ID=TEXT           set the text of the visible EditText/TextView with id name ID (TextWatchers run);
 *                          $sms in TEXT is the SMS code the backend stand-in "texted" last
 *   click:ID               tap the visible view with id name ID, in an open dialog or popup first, then
 *                          in the screen (its own click, or that of the clickable parent that would
 *                          take the tap; a row of a list counts as an item click); a view under an
 *                          open dialog cannot be reached, as on a device
 *   click:ID@K             the same for the K-th (from 0) visible view with that id, e.g. a button in list rows;
 *                          ID may be text:TEXT for a view without id (tabs, tags made at run time) showing TEXT
 *   click:"TEXT"[@K]       the same for the visible view showing that text, for views without an id
 *                          (e.g. the parts of a two-part switch); also for longclick and type
 *   longclick:ID[@K]       long-press the view
 *   swipe:ID[@K]           drag a finger across the view from its right to its left edge (a list row
 *                          that swipes open to show its buttons)
 *   scroll:ID[@K]          drag a finger up the view from its bottom to its top edge (a list scrolls on)
 *   item:LIST=N            click item N (adapter position) of the AdapterView with id name LIST
 *                          (performItemClick with the row's view; a Spinner selects item N)
 *   longitem:LIST=N        long-click item N of the AdapterView
 *   back                   the BACK key: to an open dialog or focusable popup first, else to the
 *                          activity (onKeyDown/onKeyUp/onBackPressed); on a system screen: cancel it
 *   key:NAME               a key press (down and up), NAME as in KeyEvent: ENTER, KEYCODE_MENU, ...
 *   menu:ITEM              select the options-menu item with id name ITEM
 *   wait                   run until background threads and the main looper are idle and the screen
 *                          stays the same for 1.5 s (30 s at most); every step is followed by a
 *                          shorter wait of its own (0.5 s, 10 s at most)
 *   sleep:MS               let MS milliseconds pass (real time, and the looper's clock with it:
 *                          delayed messages and timers come due)
 *   js:METHOD=A1,A2,...    call METHOD of the object the current screen's WebView registered with
 *                          addJavascriptInterface, as its page would (on a bridge thread; the
 *                          arguments are strings converted to the parameter types; an argument
 *                          may be "quoted" or a {json} with commas); js:NAME.METHOD=... picks the
 *                          interface by its JavaScript name
 *   start:NAME[,key=value...]  the host starts activity NAME of the app mid-run (as am start), with
 *                          extras as in -Dextras
 *   launch                 the user taps the app's icon: its MAIN/LAUNCHER activity starts (new task), e.g.
 *                          after the last screen closed, to start again with what the app has stored
 *   push:message=JSON      the push service hands a message to the app's push receiver (a new receiver
 *                          from the manifest, action com.baidu.android.pushservice.action.MESSAGE,
 *                          extras message=JSON and custom_content=JSON)
 *   push:click=TITLE|DESCRIPTION|JSON
 *                          the user opens a push notification (action ...action.notification.CLICK,
 *                          extras title, description, custom_content=JSON)
 *   answer:ok[=URI][,key=value...]   the open system screen finishes with RESULT_OK, an Intent whose
 *                          data is URI, plus the extras (typed as in -Dextras); the activity that
 *                          started it for a result gets onActivityResult. A contacts pick answered
 *                          with name=...,phone=... and no URI adds that contact to the contacts store
 *                          and answers with its URI; an SMS screen answered ok stores the message as
 *                          sent (address from the smsto: URI, body from sms_body).
 *   answer:cancel          the open system screen finishes with RESULT_CANCELED
 *   answer:N[...]          the same with result code N
 *   wifi:SSID=PASSWORD     a Wi-Fi network in range of the phone (empty password: open); the phone
 *                          joins it when the app enables it with that password (see DeviceWorld);
 *                          wifi:join=SSID: the user joins it in the phone's settings
 *   device:camera[=T,T]    a gateway camera (with the device types T it brings, e.g. 187,172) waits
 *                          for its Wi-Fi data: it hears the app's tones, answers the BLE scan, reads a
 *                          QR code on the screen, and comes online in the backend stand-in
 *   device:report=T:V,...  the bound devices report readings (data type T, value V) for the baby
 *   seek:ID=N              drag the SeekBar with id name ID to progress N (start, progress, stop tracking)
 *
 * After the start and after each step it prints "== step N: STEP" and the screen: the current
 * activity (and the tab of an ActivityGroup), its window's visible views depth-first and indented
 * (type, #id name, "text", [x]/[ ] for checkable buttons, [list: n items] for lists, hint of an empty
 * field, (disabled)), any open dialog or popup of it with its views (title, message, buttons), and
 * each new toast. GONE views are left out; INVISIBLE ones are marked and not opened; a container
 * with neither id nor text is not printed itself, only its children. Lines "-> start",
 * "<- finish", "-> result", "-> service" show what the activity manager did. An exception the app
 * throws is printed with its stack (the app's frames), and the run goes on with the next step;
 * an unknown id name prints an ERROR line and the run goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowRemoveDialog.class, DeviceShadows.ShadowDeviceCamera.class, DeviceShadows.ShadowDeviceRecorder.class,
        DeviceShadows.ShadowMediaScanner.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class Run {

    private static final String PUSH_RECEIVER = "ixtetro.qiwo.com.babycare.push.MyPushMessageReceiver";
    private static final String PUSH_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    private static final String PUSH_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    private static final int NEW = 0, CREATED = 1, STARTED = 2, RESUMED = 3, PAUSED = 4, STOPPED = 5,
            DESTROYED = 6;

    /** One entry of the back stack: an activity of the app, or a system screen (act == null). */
    private static final class Rec {
        ActivityController<? extends Activity> ctl;
        Activity act;
        Intent intent;
        Rec caller;
        String callerWho;
        int requestCode = -1;
        int state = NEW;
        boolean floating;
        final List<Result> results = new ArrayList<>();

        boolean system() {
            return act == null;
        }

        /** A result for the activity that started this one, if it asked and is still there. */
        void answer(List<Rec> stack, int code, Intent data) {
            // The result is kept only when one was asked for (request code of at least 0) and the
            // caller is still on the stack. A host start has no caller, and a caller cleared by a
            // flag gets nothing.
            if (requestCode >= 0 && caller != null && stack.contains(caller)) {
                caller.results.add(new Result(callerWho, requestCode, code, data));
            }
        }
    }

    /** A result waiting for its activity to show again; who names the tab of an ActivityGroup. */
    private static final class Result {
        final String who;
        final int requestCode, code;
        final Intent data;

        Result(String who, int requestCode, int code, Intent data) {
            this.who = who;
            this.requestCode = requestCode;
            this.code = code;
            this.data = data;
        }
    }

    /** A started service; ctl is null when it is the instance bindService made. */
    private static final class Svc {
        Service service;
        ServiceController<? extends Service> ctl;
        int startId;
    }

    private Application app;
    private ShadowApplication shApp;
    private final List<Rec> stack = new ArrayList<>();
    private final Map<String, Svc> services = new LinkedHashMap<>();
    private final Map<Integer, String> idNames = new HashMap<>();
    private View lastActed;
    private int toastsSeen;
    private long lastTick;
    private ExitGuard guard;
    private DeviceWorld world;

    @BeforeClass
    public static void backend() {
        // Set before any app code runs so bindService creates the app's services. A value already
        // given on the command line is kept.
        if (System.getProperty("robolectric.bindRealServices") == null) {
            System.setProperty("robolectric.bindRealServices", "true");
        }
        try {
            // A backend that fails to start is only reported; the run still goes on.
            stub.backend.Backend.start();
        } catch (Throwable e) {
            out("ERROR: the stub backend did not start: " + e);
        }
    }

    @Test
    public void run() {
        // Set before the Application is read, so every activity built later gets these resources.
        if (setting("qualifiers", "QUALIFIERS") != null) {
            RuntimeEnvironment.setQualifiers(setting("qualifiers", "QUALIFIERS"));
        }
        app = RuntimeEnvironment.getApplication();
        shApp = shadowOf(app);
        // Installed before any activity or service starts, so an exit from them sets guard.status.
        guard = ExitGuard.install();
        // The app's handler, if its Application set one, is kept and still called after the
        // report.
        final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (!exited(e)) {
                report("in thread " + t.getName(), e);
            }
            if (appHandler != null) {
                // The app's crash handler runs as on Android; if it ends the process, the run goes on.
                ExitGuard.IN_CRASH_HANDLER.set(true);
                try {
                    appHandler.uncaughtException(t, e);
                } catch (Throwable ignored) {
                    // its own failure, or the exit it tried
                } finally {
                    ExitGuard.IN_CRASH_HANDLER.remove();
                }
            }
        });
        try {
            // All three authorities are served by one class; its tables are static, so every
            // instance sees the same rows.
            Robolectric.setupContentProvider(SystemStore.class, "com.android.contacts");
            Robolectric.setupContentProvider(SystemStore.class, "sms");
            Robolectric.setupContentProvider(SystemStore.class, "media");
            SystemStore.samplePhotos();
            DeviceShadows.addCameras();
            DeviceShadows.addPlayer();
            // The app may check the storage state before it reads the media store.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            // Without this, the first tick would move the looper's clock by the whole nanoTime
            // value.
            lastTick = now();
            String steps = setting("steps", "STEPS");
            Intent start = startIntent();
            if (start == null) {
                out("== start: nothing to start");
            } else {
                out(("== start: " + describe(start)).trim());
                // NEW_TASK, as a launcher sends it; launch() honours it only together with
                // CLEAR_TASK.
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                handleStart(start, -1, true);
                // Keeps getRunningTasks in step with the stack.
                updateTasks();
            }
            settle(500, 10000);
            printScreen();
            List<String> list = splitSteps(steps == null ? "" : steps);
            // After System.exit no further step runs.
            for (int i = 0; i < list.size() && !ended(); i++) {
                String step = list.get(i);
                out("");
                out("== step " + (i + 1) + ": " + step);
                // Reset so childWho falls back to its guess when a step (back, key, js) acts on no
                // view.
                lastActed = null;
                try {
                    step(step);
                } catch (Throwable t) {
                    if (!exited(t)) {
                        report("in step " + (i + 1), t);
                    }
                }
                // No settle after an exit; the looper is not run again.
                if (!ended()) {
                    settle(500, 10000);
                }
                printScreen();
                if (ended() && i + 1 < list.size()) {
                    out("(the remaining " + (list.size() - i - 1) + " step(s) were not run)");
                }
            }
            if (list.isEmpty()) {
                out("(no steps: give -Dsteps=\"...\")");
            }
            out("== end");
        } finally {
            System.out.flush();
            guard.remove();
        }
    }

    // ---------------------------------------------------------------- start

    private Intent startIntent() {
        PackageManager pm = app.getPackageManager();
        String name = setting("activity", "ACTIVITY");
        Intent i;
        if (name == null || name.trim().isEmpty()) {
            // Under Robolectric this can be null; the manifest is then searched for MAIN/LAUNCHER
            // in the app's package.
            i = pm.getLaunchIntentForPackage(app.getPackageName());
            if (i == null) {
                Intent q = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(app.getPackageName());
                List<ResolveInfo> l = pm.queryIntentActivities(q, 0);
                if (l.isEmpty()) {
                    error("the manifest names no MAIN/LAUNCHER activity; give -Dactivity=...");
                    return null;
                }
                // With several launcher activities, the first one found is used.
                i = q.setClassName(app.getPackageName(), l.get(0).activityInfo.name);
            }
        } else {
            String cls = manifestActivity(name.trim());
            i = new Intent().setClassName(app.getPackageName(), cls);
        }
        String extras = setting("extras", "EXTRAS");
        if (extras != null && !extras.trim().isEmpty()) {
            // Values cannot contain a comma, since the split is plain.
            for (String kv : extras.split(",")) {
                putExtra(i, kv);
            }
        }
        return i;
    }

    /** A fully qualified class name, or the simple name of an activity the manifest lists. */
    private String manifestActivity(String name) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo a : info.activities) {
                    // The first manifest entry matching the name, or ending in ".name", wins. An
                    // unknown name comes back unchanged, and handleStart then reports the missing
                    // class.
                    if (a.name.equals(name) || a.name.endsWith("." + name)) {
                        return a.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // fall through
        }
        return name;
    }

    private static String setting(String prop, String env) {
        String v = System.getProperty(prop);
        // The system property wins over the environment variable.
        return v != null ? v : System.getenv(env);
    }

    private static List<String> splitSteps(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only "\;" is an escape; every other backslash is kept as it is.
            if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == ';') {
                cur.append(';');
                i++;
            } else if (c == ';') {
                // Steps are trimmed, and empty ones (";;") are dropped.
                if (cur.toString().trim().length() > 0) {
                    out.add(cur.toString().trim());
                }
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        if (cur.toString().trim().length() > 0) {
            out.add(cur.toString().trim());
        }
        return out;
    }

    // ---------------------------------------------------------------- steps

    private void step(String step) throws Exception {
        // The kind is the text before the first ':'. key and value split at the first '=' of the
        // rest; the value is not trimmed, so type: keeps its spaces.
        int colon = step.indexOf(':');
        String kind = (colon < 0 ? step : step.substring(0, colon)).trim().toLowerCase(Locale.ROOT);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        String key = arg, value = "";
        int eq = arg.indexOf('=');
        if (eq >= 0) {
            key = arg.substring(0, eq).trim();
            value = arg.substring(eq + 1);
        }
        if (kind.equals("wait")) {
            settle(1500, 30000);
        } else if (kind.equals("sleep")) {
            sleep(Long.parseLong(arg.trim()));
        } else if (kind.equals("answer")) {
            answer(arg);
        } else if (kind.equals("back")) {
            back();
        } else if (kind.equals("push")) {
            push(key, value);
        } else if (kind.equals("wifi") || kind.equals("device")) {
            // DeviceWorld is fetched on the first wifi or device step; until then tick does not
            // drive it.
            world = DeviceWorld.get();
            world.step(kind, key.trim(), value);
        } else if (kind.equals("start")) {
            String[] parts = arg.split(",");
            Intent i = new Intent().setClassName(app.getPackageName(), manifestActivity(parts[0].trim()));
            for (int k = 1; k < parts.length; k++) {
                putExtra(i, parts[k]);
            }
            out("-> host start " + describe(i));
            handleStart(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, true);
            updateTasks();
        } else if (kind.equals("launch")) {
            Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            out("-> launch " + describe(i));
            handleStart(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, true);
            updateTasks();
        } else if (noActivity()) {
            // every other step needs a screen of the app
        } else if (kind.equals("type")) {
            View v = find(key);
            if (v == null) {
                return;
            }
            if (!(v instanceof TextView)) {
                error("#" + key + " is a " + v.getClass().getSimpleName() + ", not a text field");
                return;
            }
            lastActed = v;
            // Focus comes first, so focus listeners run as when a user taps into the field.
            v.requestFocus();
            ((TextView) v).setText(value.replace("$sms", String.valueOf(stub.backend.State.get().lastSmsCode)));
            // The cursor goes to the end, where typing leaves it.
            if (v instanceof EditText) {
                ((EditText) v).setSelection(((EditText) v).getText().length());
            }
        } else if (kind.equals("click") || kind.equals("longclick")) {
            View v = find(arg.trim());
            if (v != null) {
                lastActed = v;
                tap(v, kind.equals("longclick"));
            }
        } else if (kind.equals("seek")) {
            View v = find(key);
            if (v instanceof android.widget.SeekBar) {
                // Called by reflection around setProgress, so the listener sees start, progress
                // and stop in the order of a drag.
                ReflectionHelpers.callInstanceMethod(v, "onStartTrackingTouch");
                ((android.widget.SeekBar) v).setProgress(Integer.parseInt(value.trim()));
                ReflectionHelpers.callInstanceMethod(v, "onStopTrackingTouch");
            } else if (v != null) {
                error("#" + key + " is a " + v.getClass().getSimpleName() + ", not a SeekBar");
            }
        } else if (kind.equals("swipe") || kind.equals("scroll")) {
            View v = find(arg.trim());
            if (v != null) {
                lastActed = v;
                drag(v, kind.equals("scroll"));
            }
        } else if (kind.equals("item") || kind.equals("longitem")) {
            item(key, value.trim(), kind.equals("longitem"));
        } else if (kind.equals("key")) {
            String n = arg.trim().toUpperCase(Locale.ROOT);
            // "ENTER" and "KEYCODE_ENTER" both resolve; an unknown name gives KEYCODE_UNKNOWN.
            int code = KeyEvent.keyCodeFromString(n.startsWith("KEYCODE_") ? n : "KEYCODE_" + n);
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                error("unknown key " + arg);
                return;
            }
            key(code);
        } else if (kind.equals("menu")) {
            int id = resId(arg.trim());
            if (id == 0) {
                error("unknown id name '" + arg.trim() + "'");
                return;
            }
            Activity a = top().act;
            // False when no menu item with that id handled the click.
            boolean done = shadowOf(a).clickMenuItem(id);
            if (!done) {
                out("(the menu item was not handled)");
            }
        } else if (kind.equals("js")) {
            js(key, value);
        } else {
            error("unknown step '" + step + "'");
        }
    }

    private boolean noActivity() {
        Rec t = top();
        if (t == null) {
            error("the app shows no activity");
            return true;
        }
        if (t.system()) {
            error("a system screen is open (" + describe(t.intent) + "): answer it (answer:ok/cancel) or press back");
            return true;
        }
        return false;
    }

    /** A tap as the touch would land: the view itself if it takes taps, else the parent that does. */
    private void tap(View v, boolean longPress) {
        if (!v.isEnabled()) {
            error("#" + idName(v) + " is disabled: the tap does nothing");
            return;
        }
        for (View cur = v; cur != null; cur = cur.getParent() instanceof View ? (View) cur.getParent() : null) {
            // A row of a list (not a spinner) that is not clickable itself becomes an item click
            // of the list. A clickable view inside the row keeps its own click.
            if (cur.getParent() instanceof AdapterView && !(cur.getParent() instanceof AbsSpinner)
                    && !(longPress ? cur.isLongClickable() : cur.isClickable())) {
                AdapterView<?> av = (AdapterView<?>) cur.getParent();
                int pos = av.getPositionForView(cur);
                itemClick(av, cur, pos, longPress);
                return;
            }
            // A view with an OnTouchListener gets a real DOWN and UP at its centre, since
            // performClick would bypass that listener. Long presses do not go this way.
            if (!longPress && touchListener(cur) != null) {
                float x = cur.getWidth() / 2f, y = cur.getHeight() / 2f;
                long t0 = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0);
                // The UP comes 50 ms after the DOWN, well short of a long press.
                MotionEvent up = MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, x, y, 0);
                cur.dispatchTouchEvent(down);
                cur.dispatchTouchEvent(up);
                down.recycle();
                up.recycle();
                return;
            }
            if (longPress ? cur.isLongClickable() : cur.isClickable()) {
                // A clickable but disabled view still takes the tap, so nothing happens and the
                // parents are not tried.
                if (!cur.isEnabled()) {
                    return;
                }
                if (longPress) {
                    cur.performLongClick();
                } else {
                    cur.performClick();
                }
                return;
            }
        }
        out("(nothing on the screen takes this " + (longPress ? "long press" : "tap") + ")");
    }

    /** A finger put down near the right (bottom) edge of the view, moved to near its left (top) edge, and lifted. */
    private static void drag(View v, boolean up) {
        long t0 = SystemClock.uptimeMillis();
        // Example for a swipe on a 500x100 view: y stays at 50, the DOWN is at x 450, MOVEs go to
        // 370, 290, 210, 130 and 50, and the UP is at 50, with events 20 ms apart.
        float size = up ? v.getHeight() : v.getWidth(), across = (up ? v.getWidth() : v.getHeight()) / 2f;
        float from = size * 0.9f, to = size * 0.1f;
        for (int k = 0; k <= 6; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // min(k, 5) puts the UP at the same place as the last MOVE.
            float at = k == 0 ? from : from + (to - from) * Math.min(k, 5) / 5;
            MotionEvent e = MotionEvent.obtain(t0, t0 + 20 * k, action, up ? across : at, up ? at : across, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static Object touchListener(View v) {
        // mListenerInfo is private and stays null until a listener of any kind is set.
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        return info == null ? null : ReflectionHelpers.getField(info, "mOnTouchListener");
    }

    private void item(String listId, String n, boolean longClick) throws InterruptedException {
        View v = find(listId);
        if (v == null) {
            return;
        }
        if (!(v instanceof AdapterView)) {
            error("#" + listId + " is a " + v.getClass().getSimpleName() + ", not a list");
            return;
        }
        AdapterView<?> av = (AdapterView<?>) v;
        int pos;
        try {
            pos = Integer.parseInt(n);
        } catch (NumberFormatException e) {
            error("item number expected after '=': " + n);
            return;
        }
        Adapter ad = av.getAdapter();
        // A list without an adapter counts as empty.
        int count = ad == null ? 0 : ad.getCount();
        if (pos < 0 || pos >= count) {
            error("#" + listId + " has " + count + " items; there is no item " + pos);
            return;
        }
        lastActed = av;
        // A spinner selects the item, as its dropdown would.
        if (av instanceof AbsSpinner && !longClick) {
            av.setSelection(pos);
            return;
        }
        View child = rowView(av, pos);
        // The row is not laid out (scrolled off screen). setSelection scrolls to it, and five
        // short ticks let layout run; the row may still be missing, and the item click then gets a
        // null view.
        if (child == null) {
            av.setSelection(pos);
            for (int k = 0; k < 5; k++) {
                Thread.sleep(10);
                tick();
            }
            child = rowView(av, pos);
        }
        if (child != null) {
            lastActed = child;
        }
        itemClick(av, child, pos, longClick);
    }

    private static void itemClick(AdapterView<?> av, View row, int pos, boolean longClick) {
        long id = av.getItemIdAtPosition(pos);
        if (longClick) {
            AdapterView.OnItemLongClickListener l = av.getOnItemLongClickListener();
            if (l == null) {
                out("(the list has no item long-click listener)");
            } else {
                // Called directly, as performItemClick has no long-click counterpart to use here.
                l.onItemLongClick(av, row, pos, id);
            }
        } else if (!av.performItemClick(row, pos, id)) {
            out("(the list has no item-click listener)");
        }
    }

    private static View rowView(AdapterView<?> av, int pos) {
        int first = av.getFirstVisiblePosition();
        if (pos >= first && pos - first < av.getChildCount()) {
            // Children hold only the visible rows. Example: first visible 10, pos 12 gives child
            // 2.
            return av.getChildAt(pos - first);
        }
        return null;
    }

    private void back() {
        Rec t = top();
        if (t == null) {
            error("the app shows no activity");
            return;
        }
        if (t.system()) {
            finishSystemScreen(t, Activity.RESULT_CANCELED, null, "back");
            return;
        }
        key(KeyEvent.KEYCODE_BACK);
    }

    /** A key press goes to the focused window: an open dialog or focusable popup, else the activity. */
    private void key(int code) {
        View target = null;
        List<Win> wins = windows(top());
        // Windows are searched from the top. A popup with FLAG_NOT_FOCUSABLE is passed over, and a
        // root without window params counts as focusable.
        for (int i = wins.size() - 1; i >= 0 && target == null; i--) {
            View root = wins.get(i).root;
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            boolean focusable = !(lp instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
            if (focusable) {
                target = root;
            }
        }
        long t0 = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(t0, t0, KeyEvent.ACTION_DOWN, code, 0);
        KeyEvent up = new KeyEvent(t0, t0 + 50, KeyEvent.ACTION_UP, code, 0);
        if (target != null) {
            target.dispatchKeyEvent(down);
            target.dispatchKeyEvent(up);
        } else {
            Activity a = top().act;
            a.dispatchKeyEvent(down);
            a.dispatchKeyEvent(up);
        }
    }

    private void js(String key, String args) throws Exception {
        String iface = null, method = key;
        // The method name follows the last dot; a key starting with a dot is taken whole as a
        // method name.
        int dot = key.lastIndexOf('.');
        if (dot > 0) {
            iface = key.substring(0, dot);
            method = key.substring(dot + 1);
        }
        List<String> a = splitArgs(args);
        List<WebView> webs = new ArrayList<>();
        for (Win w : windows(top())) {
            collectWebViews(w.root, webs);
        }
        if (webs.isEmpty()) {
            error("the screen has no WebView");
            return;
        }
        Object target = null;
        Method m = null;
        List<String> known = new ArrayList<>();
        for (WebView web : webs) {
            // javascriptInterfaces is a private map of the WebView's shadow, read by reflection.
            Map<String, Object> ifaces = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
            for (Map.Entry<String, Object> e : ifaces.entrySet()) {
                if (iface != null && !iface.equals(e.getKey())) {
                    continue;
                }
                for (Method cand : e.getValue().getClass().getMethods()) {
                    if (cand.isAnnotationPresent(JavascriptInterface.class)) {
                        known.add(e.getKey() + "." + cand.getName() + "/" + cand.getParameterTypes().length);
                        // The first method with that name and argument count wins, across all
                        // WebViews and interfaces. Among same-arity overloads, the pick follows
                        // getMethods' order.
                        if (m == null && cand.getName().equals(method)
                                && cand.getParameterTypes().length == a.size()) {
                            m = cand;
                            target = e.getValue();
                        }
                    }
                }
            }
        }
        if (m == null) {
            error("no @JavascriptInterface method " + method + " with " + a.size()
                    + " argument(s); the page can call: " + (known.isEmpty() ? "nothing (no interface)" : known));
            return;
        }
        final Object[] values = new Object[a.size()];
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(a.get(i), types[i]);
        }
        final Method call = m;
        final Object obj = target;
        final Object[] result = new Object[1];
        // The interface class may not be public.
        call.setAccessible(true);
        Thread bridge = new Thread(() -> {
            try {
                Looper.prepare(); // Android's JavaBridge thread is a HandlerThread: the app may toast from it
                result[0] = call.invoke(obj, values);
            } catch (InvocationTargetException e) {
                if (!exited(e.getCause())) {
                    report("in " + call.getName() + " (JavaBridge thread)", e.getCause());
                }
            } catch (Throwable e) {
                report("calling " + call.getName(), e);
            }
        }, "JavaBridge");
        bridge.start();
        long end = now() + 10000;
        // The main looper keeps running while the bridge thread works, so what it posts gets
        // handled. After 10 s the thread is left running.
        while (bridge.isAlive() && now() < end) {
            tick();
            Thread.sleep(10);
        }
        if (bridge.isAlive()) {
            out("(" + m.getName() + " still runs on the bridge thread after 10 s)");
        } else if (m.getReturnType() != void.class) {
            out("js returned: " + result[0]);
        }
    }

    private static void collectWebViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectWebViews(g.getChildAt(i), out);
            }
        }
    }

    /** Splits on commas outside quotes and brackets; a fully quoted argument loses its quotes. */
    private static List<String> splitArgs(String s) {
        List<String> out = new ArrayList<>();
        if (s.trim().isEmpty()) {
            return out;
        }
        int depth = 0;
        boolean quoted = false;
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A quote preceded by a backslash does not open or close a quoted part.
            if (c == '"' && (i == 0 || s.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                out.add(unquote(cur.toString()));
                cur.setLength(0);
                continue;
            }
            cur.append(c);
        }
        // The last piece is always added, so "a," gives two arguments, the second empty.
        out.add(unquote(cur.toString()));
        return out;
    }

    private static String unquote(String s) {
        String t = s.trim();
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
            return t.substring(1, t.length() - 1);
        }
        return t;
    }

    private static Object convert(String s, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(s.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(s.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(s.trim());
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(s.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            // Anything other than "true" (any case) becomes false.
            return Boolean.valueOf(s.trim());
        }
        // Any other parameter type gets the string as it is. A number that does not parse throws,
        // and the step reports it.
        return s;
    }

    private void push(String kind, String value) throws Exception {
        Intent intent;
        if (kind.equals("message")) {
            intent = new Intent(PUSH_MESSAGE);
            intent.putExtra("message", value);
            // The same JSON serves as both message and custom_content.
            intent.putExtra("custom_content", value);
        } else if (kind.equals("click")) {
            // The limit of 3 lets the JSON itself contain '|'.
            String[] p = value.split("\\|", 3);
            if (p.length < 3) {
                error("push:click=TITLE|DESCRIPTION|JSON expected");
                return;
            }
            intent = new Intent(PUSH_CLICK);
            intent.putExtra("title", p[0]);
            intent.putExtra("description", p[1]);
            intent.putExtra("custom_content", p[2]);
        } else {
            error("push:message=JSON or push:click=TITLE|DESCRIPTION|JSON expected");
            return;
        }
        intent.setPackage(app.getPackageName());
        List<String> receivers = new ArrayList<>();
        for (ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            receivers.add(ri.activityInfo.name);
        }
        // When the manifest lookup finds no receiver for the action, the known push receiver class
        // is used.
        if (receivers.isEmpty()) {
            receivers.add(PUSH_RECEIVER);
        }
        for (String name : receivers) {
            out("-> push " + intent.getAction() + " to " + name);
            // Android makes a new receiver object for each broadcast to a manifest receiver.
            BroadcastReceiver r = (BroadcastReceiver) Class.forName(name, true, app.getClassLoader())
                    .getDeclaredConstructor().newInstance();
            // onReceive runs on the step's own thread.
            r.onReceive(app, intent);
        }
    }

    private void answer(String arg) {
        Rec t = top();
        if (t == null || !t.system()) {
            error("no system screen is open");
            return;
        }
        // The first part is ok, cancel or a code, optionally followed by =URI; a URI cannot
        // contain a comma.
        String[] parts = arg.split(",");
        String first = parts[0].trim();
        String uri = null;
        int eq = first.indexOf('=');
        if (eq >= 0) {
            uri = first.substring(eq + 1).trim();
            first = first.substring(0, eq).trim();
        }
        int code;
        if (first.equalsIgnoreCase("ok")) {
            code = Activity.RESULT_OK;
        } else if (first.equalsIgnoreCase("cancel") || first.equalsIgnoreCase("canceled")) {
            code = Activity.RESULT_CANCELED;
        } else {
            try {
                code = Integer.parseInt(first);
            } catch (NumberFormatException e) {
                error("answer:ok, answer:cancel or answer:<result code> expected");
                return;
            }
        }
        Intent data = new Intent();
        for (int i = 1; i < parts.length; i++) {
            putExtra(data, parts[i]);
        }
        Intent asked = t.intent;
        // A contact is made only for an OK answer to a contacts pick with no URI and with a name
        // or phone.
        if (code == Activity.RESULT_OK && uri == null && isContactsPick(asked)
                && (data.hasExtra("name") || data.hasExtra("phone"))) {
            // A phone row is returned when the picker's data or type mentions "phone".
            String asks = asked.getData() + " " + asked.getType();
            uri = SystemStore.addContact(data.getStringExtra("name"), data.getStringExtra("phone"),
                    asks.contains("phone")).toString();
        }
        // Any OK answer to an sms: or smsto: screen stores the message as sent.
        if (code == Activity.RESULT_OK && isSms(asked)) {
            // For smsto:13800000001 the scheme-specific part is the number.
            String to = asked.getData() == null ? "" : asked.getData().getSchemeSpecificPart();
            SystemStore.addSentSms(to, asked.getStringExtra("sms_body"));
        }
        if (uri != null) {
            data.setData(Uri.parse(uri));
        }
        finishSystemScreen(t, code, data, "answered");
    }

    private static boolean isContactsPick(Intent i) {
        // Concatenation turns a null data or type into "null", so the check is safe on either
        // being missing.
        return (i.getData() + " " + i.getType()).contains("contact");
    }

    private static boolean isSms(Intent i) {
        String scheme = i.getData() == null ? "" : i.getData().getScheme();
        return "sms".equals(scheme) || "smsto".equals(scheme);
    }

    private static void putExtra(Intent i, String kv) {
        int eq = kv.indexOf('=');
        // No '=' or an empty key. Empty pieces (a trailing comma) are skipped silently.
        if (eq <= 0) {
            if (kv.trim().length() > 0) {
                error("key=value expected: " + kv);
            }
            return;
        }
        // Plain and str: values keep their spaces; typed numbers are trimmed.
        String k = kv.substring(0, eq).trim(), v = kv.substring(eq + 1);
        try {
            if (v.startsWith("int:")) {
                i.putExtra(k, Integer.parseInt(v.substring(4).trim()));
            } else if (v.startsWith("long:")) {
                i.putExtra(k, Long.parseLong(v.substring(5).trim()));
            } else if (v.startsWith("float:")) {
                i.putExtra(k, Float.parseFloat(v.substring(6).trim()));
            } else if (v.startsWith("double:")) {
                i.putExtra(k, Double.parseDouble(v.substring(7).trim()));
            } else if (v.startsWith("bool:")) {
                i.putExtra(k, Boolean.parseBoolean(v.substring(5).trim()));
            } else if (v.startsWith("str:")) {
                // str: forces text: "str:int:3" gives the string "int:3".
                i.putExtra(k, v.substring(4));
            } else if (v.startsWith("map:")) {
                i.putExtra(k, fields(v.substring(4)));
            } else if (v.startsWith("list:")) {
                // Example: list:com.x.Item{name:a|age:3}{name:b} gives two Items built with
                // setName("a") and setAge("3"), then setName("b"). Each setter must take a String.
                int b = v.indexOf('{');
                Class<?> c = Class.forName(v.substring(5, b < 0 ? v.length() : b).trim());
                ArrayList<Object> list = new ArrayList<>();
                // Braces cannot nest; each {...} ends at its first '}'.
                Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(b < 0 ? "" : v.substring(b));
                while (m.find()) {
                    Object o = c.getDeclaredConstructor().newInstance();
                    for (Map.Entry<String, String> f : fields(m.group(1)).entrySet()) {
                        String name = f.getKey();
                        c.getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class)
                                .invoke(o, f.getValue());
                    }
                    list.add(o);
                }
                i.putExtra(k, list);
            } else {
                i.putExtra(k, v);
            }
        } catch (NumberFormatException e) {
            error("bad number in " + kv);
        } catch (ReflectiveOperationException | RuntimeException e) {
            error("bad extra " + kv + ": " + e);
        }
    }

    /** "k:v|k:v" as a HashMap<String,String>. */
    private static HashMap<String, String> fields(String s) {
        HashMap<String, String> map = new HashMap<>();
        // Any ':' selects the k:v|k:v form; k=v&k=v is used only when there is no ':' at all. So
        // "a:1|b=2" keeps only a.
        boolean eq = !s.contains(":") && s.contains("=");
        for (String f : s.split(eq ? "&" : "\\|")) {
            int c = f.indexOf(eq ? '=' : ':');
            if (c > 0) {
                // Keys are trimmed and values are not; pieces with an empty key or no separator
                // are dropped.
                map.put(f.substring(0, c).trim(), f.substring(c + 1));
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- waiting

    private static long now() {
        // Based on nanoTime, so changes to the wall clock do not disturb the timing.
        return System.nanoTime() / 1000000L;
    }

    /** Runs the main looper, its clock moved on by the real time since the last tick. */
    private void tick() {
        long n = now();
        long d = n - lastTick;
        lastTick = n;
        try {
            // The paused looper's clock moves on by the real time since the last tick, so delayed
            // messages and timers come due as they would on a device. When d is 0, only the
            // messages already due run.
            if (d > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (world != null) {
                // The device world ticks after the looper, with the current activity, or with null
                // while a system screen or nothing is on top.
                world.tick(top() == null ? null : top().act);
            }
        } catch (Throwable t) {
            if (!exited(t)) {
                report("on the main thread", t);
            }
        }
    }

    private void sleep(long ms) throws InterruptedException {
        long end = now() + ms;
        while (now() < end && !ended()) {
            tick();
            pumpSafely();
            // Sleeps at most 20 ms between ticks and at least 1 ms; when 7 ms are left, it sleeps
            // 7.
            Thread.sleep(Math.min(20, Math.max(1, end - now())));
        }
        // One last tick for what came due in the final sleep.
        tick();
    }

    /**
     * Runs until the main looper, the activity manager and the app's threads are idle and the screen
     * has stayed the same for quietMs (capMs at most).
     */
    private void settle(long quietMs, long capMs) {
        // The quiet timer restarts on any looper work, activity-manager work, screen change or
        // busy app thread. With quietMs 500 and capMs 10000, the run goes on after 0.5 s with
        // nothing happening, or after 10 s regardless.
        long start = now(), last = start;
        String sig = signature();
        while (!ended()) {
            tick();
            boolean did = pumpSafely();
            String s = signature();
            if (!s.equals(sig)) {
                sig = s;
                did = true;
            }
            // A running app thread keeps the timer from running out, even when the screen does not
            // change.
            if (busyThreads()) {
                did = true;
            }
            long n = now();
            if (did) {
                last = n;
            }
            if (n - last >= quietMs) {
                return;
            }
            if (n - start >= capMs) {
                out("(still busy after " + capMs / 1000 + " s; going on)");
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // Frames with these prefixes are not the app's. Run's own name also covers its nested classes.
    private static final String[] NOT_APP = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.robolectric.",
        "org.junit.", "junit.", "org.apache.maven.", "stub.backend.", "kotlin.", "com.google.", "org.conscrypt.",
        "org.bouncycastle.", "com.almworks.", "org.hamcrest.", "android.", "com.android.internal.", "dalvik.",
        "libcore.", Run.class.getName()};

    /** True while some thread of the app runs (a request under way), not counting waiting threads. */
    private static boolean busyThreads() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread th = e.getKey();
            // Only RUNNABLE threads count, so idle pools waiting for work do not keep settle busy.
            // A thread in a blocking socket read is still RUNNABLE, so a request under way counts
            // as busy.
            if (th == Thread.currentThread() || th.getState() != Thread.State.RUNNABLE) {
                continue;
            }
            // One app frame anywhere in the stack is enough, e.g. app code that has called into a
            // library.
            for (StackTraceElement f : e.getValue()) {
                boolean app = true;
                for (String p : NOT_APP) {
                    if (f.getClassName().startsWith(p)) {
                        app = false;
                        break;
                    }
                }
                if (app) {
                    return true;
                }
            }
        }
        return false;
    }

    private String signature() {
        // A new toast or a change of the stack counts as a change, even when the printed screen
        // stays the same.
        return screen() + "|" + shApp.getShownToasts().size() + "|" + stack.size();
    }

    // ---------------------------------------------------------------- activity manager

    private boolean pumpSafely() {
        try {
            return pump();
        } catch (Throwable t) {
            if (!exited(t)) {
                report("in the activity manager", t);
            }
            // A failure counts as activity, so settle keeps trying instead of ending quiet.
            return true;
        }
    }

    /** Handles what the app asked of the system since the last call; true if anything happened. */
    private boolean pump() {
        boolean any = false;
        // Handling one start can lead to more (a new activity starting another in onCreate), so
        // rounds repeat until one does nothing, 50 at most.
        for (int round = 0; round < 50 && !ended(); round++) {
            boolean did = false;
            ShadowActivity.IntentForResult started;
            // Each started activity is handled with its request code; afterwards the plain queue
            // of started activities is emptied, so it does not grow.
            while ((started = shApp.getNextStartedActivityForResult()) != null) {
                did = true;
                handleStart(started.intent, started.requestCode, false);
            }
            shApp.clearNextStartedActivities();
            Intent s;
            while ((s = shApp.getNextStartedService()) != null) {
                did = true;
                startService(s);
            }
            while ((s = shApp.getNextStoppedService()) != null) {
                // Only services this launcher started are stopped; a stop for any other service is
                // ignored.
                if (s.getComponent() != null && services.containsKey(s.getComponent().getClassName())) {
                    did = true;
                    stopService(s.getComponent().getClassName());
                }
            }
            // A copy of the keys, since stopService removes entries.
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).service).isStoppedBySelf()) {
                    did = true;
                    stopService(name);
                }
            }
            // Finishing runs app code (results, onResume), which can remove more records, so the
            // index is checked against the size again.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (i < stack.size()) {
                    Rec r = stack.get(i);
                    if (!r.system() && r.act.isFinishing() && r.state != DESTROYED) {
                        did = true;
                        finish(r);
                    }
                }
            }
            if (!did) {
                break;
            }
            any = true;
            updateTasks();
        }
        return any;
    }

    private Rec top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void handleStart(Intent intent, int requestCode, boolean fromHost) {
        // Starts by the host have no caller, so they never return a result.
        Rec caller = fromHost ? null : top();
        String who = null;
        if (caller != null && caller.act instanceof ActivityGroup) {
            who = childWho(caller.act);
        }
        ComponentName cn = intent.getComponent();
        PackageManager pm = app.getPackageManager();
        if (cn == null) {
            // An implicit intent counts as the app's only when it resolves to one of the app's own
            // activities.
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        // Everything else (another package, or nothing resolved) becomes a system screen.
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            openSystemScreen(intent, requestCode, caller, who);
            return;
        }
        Class<?> cls;
        try {
            // Loaded without initializing, so static initializers run only when the activity is
            // actually built.
            cls = Class.forName(cn.getClassName(), false, app.getClassLoader());
        } catch (ClassNotFoundException e) {
            error("the app starts " + cn.getClassName() + ", but no such class exists");
            return;
        }
        if (!Activity.class.isAssignableFrom(cls)) {
            error("the app starts " + cn.getClassName() + ", which is not an activity");
            return;
        }
        // An activity missing from the manifest is refused, as on a device.
        if (activityInfo(cn) == null) {
            error("the app starts " + cn.getClassName()
                    + ", which the manifest does not list (Android would throw ActivityNotFoundException)");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> ac = (Class<? extends Activity>) cls;
        launch(ac, intent, requestCode, caller, who);
    }

    private ActivityInfo activityInfo(ComponentName cn) {
        try {
            return app.getPackageManager().getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Which tab of an ActivityGroup asked: the one the acted-on view belongs to, else a guess. */
    private String childWho(Activity group) {
        LocalActivityManager lam = ((ActivityGroup) group).getLocalActivityManager();
        Activity child = lam.getCurrentActivity();
        if (child == null) {
            return null;
        }
        if (lastActed != null) {
            // a view of the tab's window, or of a dialog or popup the tab made (its context is the tab)
            for (Context c = lastActed.getContext(); c instanceof ContextWrapper && c != group;
                    c = ((ContextWrapper) c).getBaseContext()) {
                if (c == child) {
                    return lam.getCurrentId();
                }
            }
            View decor = child.getWindow().getDecorView();
            for (View v = lastActed; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v == decor) {
                    return lam.getCurrentId();
                }
            }
            return null;
        }
        return declaresOnActivityResult(child.getClass()) && !declaresOnActivityResult(group.getClass())
                ? lam.getCurrentId() : null;
    }

    private static boolean declaresOnActivityResult(Class<?> c) {
        for (; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                return true;
            } catch (NoSuchMethodException ignored) {
                // look further up
            }
        }
        return false;
    }

    private Rec findTopmost(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Rec r = stack.get(i);
            if (!r.system() && r.act.getClass() == cls && r.state != DESTROYED) {
                return r;
            }
        }
        return null;
    }

    private void launch(Class<? extends Activity> cls, Intent intent, int requestCode, Rec caller, String who) {
        int flags = intent.getFlags();
        ActivityInfo info = activityInfo(intent.getComponent() != null ? intent.getComponent()
                : new ComponentName(app.getPackageName(), cls.getName()));
        int mode = info == null ? ActivityInfo.LAUNCH_MULTIPLE : info.launchMode;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        // CLEAR_TASK acts only with NEW_TASK, as on Android. Everything is removed and no record
        // gets a result.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                remove(stack.get(i), false);
            }
        }
        Rec existing = findTopmost(cls);
        // With CLEAR_TOP or singleTask, everything above the existing instance is removed without
        // results. A singleTop or singleTask one then gets onNewIntent; otherwise it is destroyed
        // and a new one is made below.
        if (existing != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask)) {
            while (top() != existing) {
                remove(top(), false);
            }
            if (singleTop || singleTask) {
                out("-> new intent to " + cls.getName() + " " + describe(intent));
                newIntent(existing, intent);
                return;
            }
            remove(existing, false);
        } else if (existing != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            Rec prev = top();
            if (prev != existing) {
                stack.remove(existing);
                stack.add(existing);
                cover(prev, true);
            }
            out("-> to front " + cls.getName());
            newIntent(existing, intent);
            return;
        } else if (singleTop && top() != null && !top().system() && top().act.getClass() == cls) {
            out("-> new intent to " + cls.getName() + " " + describe(intent));
            newIntent(top(), intent);
            return;
        }

        Rec prev = top();
        // The old top is paused before the new activity is created, and stopped only after the new
        // one is shown, in Android's order.
        if (prev != null && !prev.system() && prev.state == RESUMED) {
            safely(prev, "pause", () -> prev.ctl.topActivityResumed(false).pause());
            prev.state = PAUSED;
        }
        final Rec r = new Rec();
        r.intent = intent;
        r.caller = caller;
        r.callerWho = who;
        r.requestCode = requestCode;
        String what = describeContent(intent);
        out("-> start " + cls.getName() + (what.isEmpty() ? "" : " " + what)
                + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
        try {
            r.ctl = Robolectric.buildActivity(cls, intent);
            r.act = r.ctl.get();
            if (caller != null && caller.act != null && requestCode >= 0) {
                // Lets the new activity's getCallingActivity name its caller when it was started
                // for a result.
                shadowOf(r.act).setCallingActivity(caller.act.getComponentName());
            }
            // The record is on the stack before onCreate runs, so top() and the screen already see
            // it during creation.
            stack.add(r);
            r.ctl.create();
            r.state = CREATED;
            // An activity that finishes in onCreate skips start and resume; pump destroys it next.
            if (!r.act.isFinishing()) {
                r.ctl.start();
                r.state = STARTED;
                r.ctl.postCreate(null);
                if (!r.act.isFinishing()) {
                    r.ctl.resume();
                    r.state = RESUMED;
                    r.ctl.visible().topActivityResumed(true);
                }
            }
        } catch (Throwable t) {
            if (!exited(t)) {
                report("starting " + cls.getSimpleName(), t);
            }
            // Only a failed create (state still NEW) takes the record off again. Failures after
            // create leave it on the stack in the state it reached.
            if (r.state == NEW) {
                stack.remove(r);
                showTop();
                return;
            }
        }
        r.floating = floating(r.act);
        // A floating or translucent activity leaves the one below paused but not stopped, as on a
        // device.
        if (prev != null && !prev.system() && !r.floating && !r.act.isFinishing() && prev.state == PAUSED) {
            safely(prev, "stop", () -> prev.ctl.stop());
            prev.state = STOPPED;
        }
    }

    private static boolean floating(Activity a) {
        try {
            if (a.getWindow().isFloating()) {
                return true;
            }
            // A translucent theme counts as floating too: the activity below stays visible.
            TypedArray t = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            boolean translucent = t.getBoolean(0, false);
            t.recycle();
            return translucent;
        } catch (Throwable e) {
            return false;
        }
    }

    private void newIntent(final Rec r, final Intent intent) {
        // onNewIntent arrives on a paused activity: a resumed one is paused first, and a stopped
        // one restarted. showTop resumes it afterwards.
        if (r.state == RESUMED) {
            safely(r, "pause", () -> r.ctl.topActivityResumed(false).pause());
            r.state = PAUSED;
        }
        if (r.state == STOPPED) {
            safely(r, "restart", () -> r.ctl.restart());
            r.state = STARTED;
        }
        safely(r, "onNewIntent", () -> r.ctl.newIntent(intent));
        showTop();
    }

    /** The given record is covered by a full screen: pause it, and stop it. */
    private void cover(final Rec r, boolean stop) {
        if (r == null || r.system()) {
            return;
        }
        if (r.state == RESUMED) {
            safely(r, "pause", () -> r.ctl.topActivityResumed(false).pause());
            r.state = PAUSED;
        }
        // Passing false only pauses it.
        if (stop && (r.state == PAUSED || r.state == STARTED)) {
            safely(r, "stop", () -> r.ctl.stop());
            r.state = STOPPED;
        }
    }

    /** Shows the top of the stack again: onRestart/onStart, pending results, onResume. */
    private void showTop() {
        final Rec t = top();
        if (t == null) {
            out("(the app has no activity left)");
            return;
        }
        if (t.system()) {
            return;
        }
        // Results are delivered after onRestart/onStart and before onResume, as Android does.
        if (t.state == STOPPED) {
            safely(t, "restart", () -> t.ctl.restart());
            t.state = STARTED;
        }
        for (final Result res : new ArrayList<>(t.results)) {
            out("-> result to " + t.act.getClass().getSimpleName() + (res.who != null ? " (tab " + res.who + ")" : "")
                    + ": request " + res.requestCode + ", " + resultName(res.code)
                    + (res.data != null ? " " + describe(res.data) : ""));
            safely(t, "onActivityResult", () -> dispatchResult(t.act, res.who, res.requestCode, res.code, res.data));
        }
        t.results.clear();
        // CREATED is included, so an activity whose start failed after create still gets resumed
        // here.
        if (t.state == STARTED || t.state == PAUSED || t.state == CREATED) {
            safely(t, "resume", () -> t.ctl.resume().topActivityResumed(true));
            t.state = RESUMED;
        }
    }

    /**
     * Delivers a result as ActivityThread does. A result for a tab (who = its id) must reach the
     * ActivityGroup's own dispatchActivityResult, which on SDK 35 is the one taking a ComponentCaller.
     */
    private static void dispatchResult(Activity a, String who, int requestCode, int resultCode, Intent data) {
        // A tab's result goes through Activity's six-argument dispatchActivityResult (who, request
        // code, result code, data, caller, reason). The shadow is used otherwise, or when no such
        // method is found.
        if (who != null) {
            for (Method m : Activity.class.getDeclaredMethods()) {
                if (m.getName().equals("dispatchActivityResult") && m.getParameterTypes().length == 6) {
                    try {
                        m.setAccessible(true);
                        m.invoke(a, who, requestCode, resultCode, data, null, "ACTIVITY_RESULT");
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
        shadowOf(a).internalCallDispatchActivityResult(who, requestCode, resultCode, data);
    }

    private static String resultName(int code) {
        return code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED"
                : "result " + code;
    }

    /** An activity of the stack finished: its result goes to its caller, the one below shows again. */
    private void finish(final Rec r) {
        ShadowActivity sh = shadowOf(r.act);
        out("<- finish " + r.act.getClass().getName() + (r.requestCode >= 0
                ? " (" + resultName(sh.getResultCode()) + (sh.getResultIntent() != null
                        ? " " + describe(sh.getResultIntent()) : "") + ")" : ""));
        remove(r, true);
    }

    /** Takes a record off the stack (finished, or cleared by a flag), destroying its activity. */
    private void remove(final Rec r, boolean result) {
        // Taken before the removal, since top() changes afterwards.
        boolean wasTop = top() == r;
        if (r.system()) {
            stack.remove(r);
            if (result) {
                // A system screen that is removed with a result answers its caller with
                // RESULT_CANCELED.
                r.answer(stack, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // The finishing activity is paused first, then its caller is shown and gets the result,
        // and only then is it stopped and destroyed, in the order Android uses.
        if (r.state == RESUMED) {
            safely(r, "pause", () -> r.ctl.topActivityResumed(false).pause());
            r.state = PAUSED;
        }
        stack.remove(r);
        if (result) {
            r.answer(stack, shadowOf(r.act).getResultCode(), shadowOf(r.act).getResultIntent());
        }
        if (wasTop && result) {
            showTop();
        }
        // A STOPPED record needs no onStop, and a CREATED one never started.
        if (r.state == STARTED || r.state == PAUSED) {
            safely(r, "stop", () -> r.ctl.stop());
        }
        // NEW means no create ran, so there is nothing to destroy.
        if (r.state != DESTROYED && r.state != NEW) {
            safely(r, "destroy", () -> r.ctl.destroy());
        }
        r.state = DESTROYED;
    }

    private void safely(Rec r, String what, Runnable call) {
        try {
            call.run();
        } catch (Throwable t) {
            if (!exited(t)) {
                report("in " + what + " of " + (r.act == null ? "?" : r.act.getClass().getSimpleName()), t);
            }
        }
    }

    private void openSystemScreen(Intent intent, int requestCode, Rec caller, String who) {
        out("SYSTEM SCREEN: " + describe(intent) + (requestCode >= 0 ? "  (for result " + requestCode + ")" : ""));
        Rec r = new Rec();
        r.intent = intent;
        r.requestCode = requestCode;
        r.caller = caller;
        r.callerWho = who;
        // A system screen has no lifecycle; RESUMED only marks it as shown. The screen below is
        // paused and stopped.
        r.state = RESUMED;
        cover(top(), true);
        stack.add(r);
    }

    private void finishSystemScreen(Rec t, int code, Intent data, String how) {
        String what = data == null ? "" : describe(data);
        out("<- system screen " + how + ": " + resultName(code) + (what.isEmpty() ? "" : " " + what));
        stack.remove(t);
        t.answer(stack, code, data);
        // Printed because the result given above went nowhere.
        if (t.requestCode < 0) {
            out("(it was not started for a result)");
        }
        showTop();
        updateTasks();
    }

    private void startService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
            if (ri != null && ri.serviceInfo != null) {
                cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
        }
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            out("SYSTEM SERVICE: " + describe(intent));
            return;
        }
        Svc s = services.get(cn.getClassName());
        // The bound-service record is read from Robolectric's internal state; null means the
        // service is not bound.
        Object bound = boundRecord(cn);
        if (s == null && bound != null) {
            // Robolectric lists each bindService among the started services too: this is the bind itself.
            Map<Intent.FilterComparison, Object> binders = ReflectionHelpers.getField(bound, "binders");
            // The start is treated as the bind itself when the record has no binders yet, or has
            // one for this same intent.
            if (binders.isEmpty() || binders.containsKey(new Intent.FilterComparison(intent))) {
                return;
            }
        }
        try {
            if (s == null) {
                s = new Svc();
                // The instance bindService made is reused, so a start and a bind share one object.
                // Its ctl stays null, so stopping it leaves it alive while bound.
                if (bound != null && ReflectionHelpers.getField(bound, "service") != null) {
                    s.service = ReflectionHelpers.getField(bound, "service");
                } else {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName(), true,
                            app.getClassLoader());
                    s.ctl = Robolectric.buildService(cls, intent);
                    s.service = s.ctl.create().get();
                }
                services.put(cn.getClassName(), s);
            }
            // startId counts the starts of this service, beginning at 1.
            s.startId++;
            out(("-> service " + cn.getClassName() + " onStartCommand " + describeContent(intent)).trim());
            s.service.onStartCommand(intent, 0, s.startId);
        } catch (Throwable t) {
            if (!exited(t)) {
                report("in service " + cn.getShortClassName(), t);
            }
        }
    }

    /** The record of a service of the app that bindService bound for real, or null. */
    private static Object boundRecord(ComponentName cn) {
        try {
            // realBoundServices and records are private fields; any failure to read them counts as
            // "not bound".
            Object real = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    "realBoundServices");
            Map<ComponentName, Object> records = ReflectionHelpers.getField(real, "records");
            return records.get(cn);
        } catch (Throwable e) {
            return null;
        }
    }

    private void stopService(String name) {
        Svc s = services.remove(name);
        out("<- service " + name + " stopped" + (s.ctl == null ? " (still bound)" : ""));
        if (s.ctl == null) {
            return;
        }
        try {
            s.ctl.destroy();
        } catch (Throwable t) {
            if (!exited(t)) {
                report("in onDestroy of service " + name, t);
            }
        }
    }

    /** What ActivityManager.getRunningTasks reports: the app's one task. */
    private void updateTasks() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
            // The stack is reported as one task: base at the bottom, top at the top. A system
            // screen shows as package "android" with "system:" and its action.
            info.baseActivity = component(stack.get(0));
            info.topActivity = component(top());
            info.numActivities = stack.size();
            info.numRunning = stack.size();
            tasks.add(info);
        }
        shadowOf(am).setTasks(tasks);
    }

    private ComponentName component(Rec r) {
        if (!r.system()) {
            return r.act.getComponentName();
        }
        return new ComponentName("android", "system:" + r.intent.getAction());
    }

    // ---------------------------------------------------------------- the screen

    private void printScreen() {
        out(screen().replaceAll("\n$", ""));
        List<Toast> toasts = shApp.getShownToasts();
        // Only toasts that are new since the last printed screen are shown.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out("toast: \"" + clip(toastText(toasts.get(i))) + "\"");
        }
        toastsSeen = toasts.size();
    }

    private static String toastText(Toast t) {
        // The shadow's text is set for a text toast; a toast with a custom view gets the texts of
        // its TextViews instead.
        String own = ReflectionHelpers.getField(shadowOf(t), "text");
        if (own != null) {
            return own;
        }
        View v = t.getView();
        if (v != null) {
            StringBuilder sb = new StringBuilder();
            collectTexts(v, sb);
            return sb.toString().trim();
        }
        return "";
    }

    private static void collectTexts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private String screen() {
        StringBuilder sb = new StringBuilder();
        Rec t = top();
        if (t == null) {
            return "screen: none (the app shows no activity)\n";
        }
        if (t.system()) {
            sb.append("screen: SYSTEM SCREEN ").append(describe(t.intent))
                    .append("  (answer:ok / answer:cancel / back)\n");
            return sb.toString();
        }
        sb.append("screen: ").append(t.act.getClass().getSimpleName());
        if (t.act instanceof ActivityGroup) {
            Activity child = ((ActivityGroup) t.act).getLocalActivityManager().getCurrentActivity();
            if (child != null) {
                sb.append("  (tab: ").append(child.getClass().getSimpleName()).append(')');
            }
        }
        // For a floating activity, the one below is named, since it is still visible.
        if (t.floating && stack.size() > 1) {
            Rec below = stack.get(stack.size() - 2);
            sb.append("  (over ").append(below.system() ? "a system screen" : below.act.getClass().getSimpleName())
                    .append(')');
        }
        sb.append('\n');
        for (Win w : windows(t)) {
            if (w.label != null) {
                sb.append(w.label).append('\n');
            }
            dump(w.root, 1, sb);
        }
        return sb.toString();
    }

    /** A window on the screen: its root view, and a header for a dialog or popup (null for the activity). */
    private static final class Win {
        final View root;
        final String label;

        Win(View root, String label) {
            this.root = root;
            this.label = label;
        }
    }

    /** The windows of a screen, bottom first: the activity, then each open dialog or popup of it. */
    @SuppressWarnings("unchecked")
    private List<Win> windows(Rec t) {
        List<Win> out = new ArrayList<>();
        if (t == null || t.system()) {
            return out;
        }
        View decor = t.act.getWindow().getDecorView();
        out.add(new Win(decor, null));
        List<View> roots;
        try {
            // mViews holds every window root: activities, dialogs and popups.
            roots = new ArrayList<>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(),
                    "mViews"));
        } catch (Throwable e) {
            return out;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (View root : roots) {
            // Skips the activity's own window and roots that are detached or not visible.
            if (root == decor || !root.isAttachedToWindow() || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            boolean ownActivity = false;
            // The windows of other activities on the stack are skipped, e.g. the one under a
            // floating activity.
            for (Rec r : stack) {
                if (!r.system() && r.act.getWindow().peekDecorView() == root) {
                    ownActivity = true;
                }
            }
            if (ownActivity) {
                continue;
            }
            Activity owner = activityOf(root.getContext());
            // Windows made by other activities are skipped, except those of a tab whose parent is
            // the shown group.
            if (owner != null && owner != t.act && ReflectionHelpers.getField(owner, "mParent") != t.act) {
                continue;
            }
            String label = null;
            for (Dialog d : dialogs) {
                if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                    label = "dialog (" + simpleName(d.getClass()) + "):";
                }
            }
            if (label == null) {
                // A root that is not a shown dialog counts as a popup when its class name contains
                // "Popup".
                label = root.getClass().getName().contains("Popup") ? "popup:"
                        : "window (" + simpleName(root.getClass()) + "):";
            }
            out.add(new Win(root, label));
        }
        return out;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    // Container ids of the framework's and AppCompat's decor. They are left out unless the view
    // shows text or is a widget.
    private static final List<String> DECOR_IDS = java.util.Arrays.asList("action_bar_root", "decor_content_parent",
            "action_bar_container", "action_context_bar", "action_mode_bar_stub", "split_action_bar", "content",
            "android:content", "parentPanel", "topPanel", "contentPanel", "customPanel", "buttonPanel", "scrollView",
            "android:parentPanel", "android:topPanel", "android:contentPanel", "android:customPanel",
            "android:buttonPanel", "android:scrollView", "title_template", "android:title_template");

    private void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        String id = idName(v);
        boolean print = printable(v, id);
        if (print) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(describe(v, id));
            if (v.getVisibility() == View.INVISIBLE) {
                sb.append(" (invisible)");
            }
            sb.append('\n');
        }
        // The insides of an INVISIBLE view or a WebView are not printed.
        if (v.getVisibility() == View.INVISIBLE || v instanceof WebView || !(v instanceof ViewGroup)) {
            return;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            // A container that is not printed does not add a level of indent.
            dump(g.getChildAt(i), print ? depth + 1 : depth, sb);
        }
    }

    private static boolean printable(View v, String id) {
        boolean text = v instanceof TextView && ((TextView) v).getText() != null
                && ((TextView) v).getText().length() > 0;
        boolean widget = v instanceof EditText || v instanceof CompoundButton || v instanceof AdapterView
                || v instanceof WebView;
        if (id == null) {
            return text || widget;
        }
        if (DECOR_IDS.contains(id) && !text && !widget) {
            return false;
        }
        // Other android: ids are shown only on text views and widgets.
        if (id.startsWith("android:") && !(v instanceof TextView) && !widget) {
            return false;
        }
        return true;
    }

    private String describe(View v, String id) {
        StringBuilder s = new StringBuilder(simpleName(v.getClass()));
        if (id != null) {
            s.append(" #").append(id);
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0) {
                s.append(" \"").append(clip(text.toString())).append('"');
            } else if (v instanceof EditText) {
                s.append(" \"\"");
                if (tv.getHint() != null && tv.getHint().length() > 0) {
                    s.append(" hint=\"").append(clip(tv.getHint().toString())).append('"');
                }
            }
        }
        if (v instanceof CompoundButton) {
            s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        }
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            s.append(" [list: ").append(a == null ? 0 : a.getCount()).append(" items");
            if (v instanceof AbsSpinner && a != null && a.getCount() > 0) {
                s.append(", selected ").append(((AbsSpinner) v).getSelectedItemPosition());
            }
            s.append(']');
        }
        if (v instanceof WebView) {
            WebView w = (WebView) v;
            s.append(" url=").append(shadowOf(w).getLastLoadedUrl());
            Map<String, Object> ifaces = ReflectionHelpers.getField(shadowOf(w), "javascriptInterfaces");
            if (!ifaces.isEmpty()) {
                s.append(" js=").append(ifaces.keySet());
            }
        }
        if (!v.isEnabled()) {
            s.append(" (disabled)");
        }
        return s.toString();
    }

    private static String simpleName(Class<?> c) {
        // Anonymous classes have an empty simple name, so the nearest named superclass is shown.
        while (c.getSimpleName().isEmpty() && c.getSuperclass() != null) {
            c = c.getSuperclass();
        }
        return c.getSimpleName();
    }

    private static String clip(String s) {
        String t = s.replace("\n", "\\n");
        // Example: 200 characters become the first 117 plus "...", 120 in all.
        return t.length() > 120 ? t.substring(0, 117) + "..." : t;
    }

    private String idName(View v) {
        int id = v.getId();
        // NO_ID is -1; 0 is never a resource id.
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        if (idNames.containsKey(id)) {
            return idNames.get(id);
        }
        String name = null;
        try {
            Resources res = app.getResources();
            name = res.getResourceEntryName(id);
            if ("android".equals(res.getResourcePackageName(id))) {
                name = "android:" + name;
            }
        } catch (Resources.NotFoundException e) {
            // an id made at run time: no name
        }
        // Null is cached too, so ids made at run time are looked up only once.
        idNames.put(id, name);
        return name;
    }

    private int resId(String name) {
        Resources res = app.getResources();
        if (name.startsWith("android:")) {
            return res.getIdentifier(name.substring(8), "id", "android");
        }
        int id = res.getIdentifier(name, "id", app.getPackageName());
        // The app's id first; android's only when the app has none by that name.
        return id != 0 ? id : res.getIdentifier(name, "id", "android");
    }

    /** The visible view with that id name (name@K: the K-th one), dialogs and popups first. */
    private View find(String spec) {
        String name = spec;
        int k = 0;
        // A suffix after the last '@' that is not a number leaves the whole spec as the name, so a
        // name may contain '@'.
        int at = spec.lastIndexOf('@');
        if (at > 0) {
            try {
                k = Integer.parseInt(spec.substring(at + 1).trim());
                name = spec.substring(0, at).trim();
            } catch (NumberFormatException ignored) {
                // not an index
            }
        }
        List<Win> wins = windows(top());
        List<View> shown = new ArrayList<>(), hidden = new ArrayList<>(), behind = new ArrayList<>();
        // Only the topmost window with a match is searched, so a dialog's text hides the same text
        // on the screen below.
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            String text = name.substring(1, name.length() - 1);
            for (int i = wins.size() - 1; i >= 0 && shown.isEmpty(); i--) {
                collectText(wins.get(i).root, text, shown);
            }
            if (k < shown.size()) {
                return shown.get(k);
            }
            error("no visible view showing " + name + (shown.isEmpty() ? "" : " number " + k));
            return null;
        }
        // The app's own id of that name first (e.g. its #content, not android's); android's when the app has none.
        for (String want : new String[] {name, "android:" + name}) {
            boolean dialogAbove = false;
            for (int i = wins.size() - 1; i >= 0; i--) {
                // An open dialog takes every touch: what lies under it cannot be reached.
                collect(wins.get(i).root, want, dialogAbove ? behind : shown, hidden);
                ViewGroup.LayoutParams lp = wins.get(i).root.getLayoutParams();
                // Once a modal dialog has been passed on the way down, matches in lower windows go
                // to behind. A dialog with FLAG_NOT_TOUCH_MODAL lets touches through.
                dialogAbove |= wins.get(i).label != null && wins.get(i).label.startsWith("dialog")
                        && !(lp instanceof WindowManager.LayoutParams && (((WindowManager.LayoutParams) lp).flags
                                & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);
            }
            // The android: variant is tried only when the app's name matched nothing; a name that
            // already starts with android: stops after one round.
            if (!shown.isEmpty() || !hidden.isEmpty() || !behind.isEmpty() || name.startsWith("android:")) {
                break;
            }
        }
        if (k < shown.size()) {
            return shown.get(k);
        }
        if (!shown.isEmpty()) {
            error("only " + shown.size() + " visible view(s) #" + name + " on this screen");
        } else if (!behind.isEmpty()) {
            error("#" + name + " is under an open dialog: close it first (back, or one of its buttons)");
        } else if (!hidden.isEmpty()) {
            error("#" + name + " is on this screen but not visible (gone or invisible)");
        } else if (!name.startsWith("text:") && resId(name) == 0) {
            error("unknown id name '" + name + "'");
        } else {
            error("no view #" + name + " on this screen");
        }
        return null;
    }

    private static void collectText(View v, String text, List<View> shown) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            shown.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), text, shown);
            }
        }
    }

    private void collect(View v, String name, List<View> shown, List<View> hidden) {
        String id = idName(v);
        // text: needs the full text to be equal, not just contained.
        if (name.startsWith("text:") ? v instanceof TextView && ((TextView) v).getText().toString().equals(name.substring(5))
                : id != null && id.equals(name)) {
            (v.isShown() ? shown : hidden).add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), name, shown, hidden);
            }
        }
    }

    private static String describe(Intent i) {
        String rest = describeContent(i);
        return i.getComponent() == null ? rest : (i.getComponent().getClassName() + " " + rest).trim();
    }

    /** Action, data, type and extras of an intent. */
    private static String describeContent(Intent i) {
        StringBuilder s = new StringBuilder();
        if (i.getAction() != null) {
            s.append(i.getAction());
        }
        if (i.getData() != null) {
            s.append(s.length() > 0 ? " " : "").append(i.getData());
        }
        if (i.getType() != null) {
            s.append(" type=").append(i.getType());
        }
        Bundle b = i.getExtras();
        if (b != null && !b.isEmpty()) {
            List<String> keys = new ArrayList<>(b.keySet());
            // Keys are sorted so the same intent always prints the same way.
            Collections.sort(keys);
            s.append(s.length() > 0 ? " " : "").append('{');
            for (int n = 0; n < keys.size(); n++) {
                Object v = b.get(keys.get(n));
                s.append(n > 0 ? ", " : "").append(keys.get(n)).append('=').append(clip(String.valueOf(v)));
            }
            s.append('}');
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- output, errors, exit

    private static void out(String s) {
        System.out.println(s);
        System.out.flush();
    }

    private static void error(String s) {
        out("ERROR: " + s);
    }

    private boolean ended() {
        // The notice is printed only once, however often ended() is asked.
        if (guard.status != null && !guard.told) {
            guard.told = true;
            out("== the app ended its process: System.exit(" + guard.status + ")");
        }
        return guard.status != null;
    }

    private boolean exited(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            // A SecurityException counts as the held-back exit only once status is set; one thrown
            // for any other reason is reported as usual.
            if (c instanceof SecurityException && guard.status != null) {
                ended();
                return true;
            }
        }
        return false;
    }

    private static final String[] HIDDEN_FRAMES = {"jdk.internal.", "java.lang.reflect.", "sun.reflect.",
        "org.robolectric."};

    /** An exception of the app, with the frames up to the launcher's own. */
    private static void report(String where, Throwable t) {
        // Unwraps reflection's wrappers, so the app's own exception is printed.
        while ((t instanceof InvocationTargetException || (t instanceof RuntimeException
                && t.getCause() instanceof InvocationTargetException)) && t.getCause() != null) {
            t = t instanceof InvocationTargetException ? t.getCause() : t.getCause().getCause();
        }
        StringBuilder sb = new StringBuilder("EXCEPTION ").append(where).append(": ").append(t).append('\n');
        // A cause that is the throwable itself ends the chain.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c != t) {
                sb.append("  Caused by: ").append(c).append('\n');
            }
            int shown = 0;
            for (StackTraceElement f : c.getStackTrace()) {
                String cls = f.getClassName();
                // The launcher's own frames and everything below them are not printed.
                if (cls.startsWith(Run.class.getName())) {
                    break;
                }
                boolean hide = false;
                for (String h : HIDDEN_FRAMES) {
                    hide |= cls.startsWith(h);
                }
                if (hide) {
                    continue;
                }
                // At most 25 frames per throwable are printed.
                if (++shown > 25) {
                    sb.append("    ...\n");
                    break;
                }
                sb.append("    at ").append(f).append('\n');
            }
        }
        out(sb.toString().replaceAll("\n$", ""));
    }

    /** Holds back System.exit while the run lasts: Android would end the process, the run ends instead. */
    private static final class ExitGuard extends SecurityManager {
        /**
         * Per thread, so only exits made from within the app's crash handler are excused.
         */
        static final ThreadLocal<Boolean> IN_CRASH_HANDLER = new ThreadLocal<>();
        volatile Integer status;
        volatile boolean told;
        private boolean installed;

        @SuppressWarnings("removal")
        static ExitGuard install() {
            ExitGuard g = new ExitGuard();
            try {
                // A JVM that disallows a security manager throws here; exits are then not held
                // back.
                System.setSecurityManager(g);
                g.installed = true;
            } catch (Throwable e) {
                out("(System.exit from the app cannot be held back on this JVM: " + e + ")");
            }
            return g;
        }

        @SuppressWarnings("removal")
        void remove() {
            if (installed) {
                installed = false;
                System.setSecurityManager(null);
            }
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int s) {
            // An exit from the crash handler is refused without setting status, so the run goes
            // on.
            if (installed && IN_CRASH_HANDLER.get() != null) {
                out("(the app's crash handler would end the process here: System.exit(" + s + "); the run goes on)");
                throw new SecurityException("System.exit(" + s + ") held back by the run launcher");
            }
            // Any other exit records its status and throws, so the app's code unwinds and ended()
            // becomes true.
            if (installed) {
                status = s;
                throw new SecurityException("System.exit(" + s + ") held back by the run launcher");
            }
        }
    }

    // ---------------------------------------------------------------- the system's contacts and SMS stores

    /**
     * The system's contacts (content://com.android.contacts: contacts, data/phones) and SMS
     * (content://sms, sms/sent, sms/inbox) providers, in memory. Rows come from answered system
     * screens; queries filter by an id in the URI and by "col = ?", "col > ?", "col < ?" joined by AND.
     */
    public static class SystemStore extends ContentProvider {
        /**
         * Static, so the provider instances of all three authorities share one set of rows for the
         * whole JVM.
         */
        private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
        private static final Map<String, String[]> COLUMNS = new HashMap<>();
        /**
         * A part is column, operator, then '?', a quoted text or an integer. Parts that do not
         * match, such as LIKE, are ignored and match every row.
         */
        private static final Pattern COND =
                Pattern.compile("\\s*(\\w+)\\s*(=|==|>=|<=|>|<|!=)\\s*(\\?|'[^']*'|-?\\d+)\\s*");

        static {
            COLUMNS.put("com.android.contacts/contacts", new String[] {"_id", "display_name", "has_phone_number",
                "lookup"});
            COLUMNS.put("com.android.contacts/data", new String[] {"_id", "contact_id", "mimetype", "data1", "data2",
                "display_name"});
            COLUMNS.put("sms", new String[] {"_id", "thread_id", "address", "body", "date", "type", "status",
                "read"});
            COLUMNS.put("media/images", new String[] {"_id", "_data", "_size", "mime_type", "bucket_id",
                "bucket_display_name", "datetaken", "date_added"});
            COLUMNS.put("media/video", COLUMNS.get("media/images"));
            COLUMNS.put("media/thumbnails", new String[] {"_id", "_data", "image_id", "kind"});
        }

        private static final Map<String, Long> MEDIA_IDS = new HashMap<>();

        /** The device's photos: three pictures in two folders of the external storage, as a camera and a chat app left them. */
        static void samplePhotos() {
            // A fixed seed gives the same pixels, and so the same files, on every run.
            java.util.Random random = new java.util.Random(7);
            String[] names = {"DCIM/Camera/IMG_20240501_101500.jpg", "DCIM/Camera/IMG_20240502_183000.jpg",
                "Pictures/WeiXin/mmexport1714900000000.jpg"};
            for (int n = 0; n < names.length; n++) {
                java.io.File f = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                        names[n].substring(0, names[n].indexOf('/'))), names[n].substring(names[n].indexOf('/') + 1));
                f.getParentFile().mkdirs();
                java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(480, 480,
                        java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 480; y++) {
                    for (int x = 0; x < 480; x++) {
                        im.setRGB(x, y, random.nextInt(0x1000000)); // noise: a file over the gallery's 50 KB floor
                    }
                }
                try {
                    javax.imageio.ImageIO.write(im, "jpg", f);
                } catch (java.io.IOException e) {
                    error("could not write the sample photo " + f + ": " + e);
                }
                // Each photo is one day (86400000 ms) newer than the one before; datetaken and
                // date_added come from this time.
                f.setLastModified(1714500000000L + n * 86400000L);
            }
        }

        /** The media store's rows: the pictures (or videos) now in the external storage's public DCIM and Pictures folders. */
        private static List<Map<String, Object>> mediaRows(boolean video) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String top : new String[] {android.os.Environment.DIRECTORY_DCIM, android.os.Environment.DIRECTORY_PICTURES}) {
                java.util.Deque<java.io.File> dirs = new java.util.ArrayDeque<>();
                dirs.add(android.os.Environment.getExternalStoragePublicDirectory(top));
                while (!dirs.isEmpty()) {
                    java.io.File[] list = dirs.poll().listFiles();
                    if (list == null) {
                        continue;
                    }
                    // Sorted, so new files get ids in the same order on every run.
                    java.util.Arrays.sort(list);
                    for (java.io.File f : list) {
                        String name = f.getName().toLowerCase(Locale.ROOT);
                        String mime = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                                : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : null;
                        if (f.isDirectory()) {
                            dirs.add(f);
                        } else if (mime != null && mime.startsWith("video") == video) {
                            Long id = MEDIA_IDS.get(f.getPath());
                            if (id == null) {
                                // A path keeps its id across queries; a new file gets the next
                                // number, starting from 1.
                                MEDIA_IDS.put(f.getPath(), id = (long) MEDIA_IDS.size() + 1);
                            }
                            Map<String, Object> m = new HashMap<>();
                            m.put("_id", id);
                            m.put("_data", f.getPath());
                            m.put("_size", f.length());
                            m.put("mime_type", mime);
                            // as Android: the folder's id is the hash of its lower-cased path
                            m.put("bucket_id", (long) f.getParent().toLowerCase(Locale.ROOT).hashCode());
                            m.put("bucket_display_name", f.getParentFile().getName());
                            m.put("datetaken", f.lastModified());
                            // date_added is in seconds, datetaken in milliseconds.
                            m.put("date_added", f.lastModified() / 1000);
                            rows.add(m);
                        }
                    }
                }
            }
            return rows;
        }

        /** Adds a contact; answers the URI a picker of that kind returns (a phone row for a phone pick). */
        static synchronized Uri addContact(String name, String phone, boolean phonePick) {
            List<Map<String, Object>> contacts = table("com.android.contacts/contacts");
            // Ids are size + 1; rows are never deleted, so they stay unique.
            long id = contacts.size() + 1;
            Map<String, Object> c = new HashMap<>();
            c.put("_id", id);
            // A contact without a name is listed under its phone number.
            c.put("display_name", name == null ? phone : name);
            c.put("has_phone_number", phone == null ? 0 : 1);
            c.put("lookup", "stub" + id);
            contacts.add(c);
            long dataId = 0;
            if (phone != null) {
                List<Map<String, Object>> data = table("com.android.contacts/data");
                Map<String, Object> p = new HashMap<>();
                dataId = data.size() + 1;
                p.put("_id", dataId);
                p.put("contact_id", id);
                p.put("mimetype", "vnd.android.cursor.item/phone_v2");
                p.put("data1", phone);
                p.put("data2", 2);
                p.put("display_name", c.get("display_name"));
                data.add(p);
            }
            return phonePick && dataId > 0
                    ? ContentUris.withAppendedId(Uri.parse("content://com.android.contacts/data"), dataId)
                    : ContentUris.withAppendedId(Uri.parse("content://com.android.contacts/contacts"), id);
        }

        static synchronized void addSentSms(String address, String body) {
            List<Map<String, Object>> sms = table("sms");
            Map<String, Object> m = new HashMap<>();
            m.put("_id", (long) sms.size() + 1);
            m.put("thread_id", 1L);
            m.put("address", address);
            m.put("body", body == null ? "" : body);
            m.put("date", System.currentTimeMillis());
            // Type 2 is the type the sms/sent filter of tableOf matches.
            m.put("type", 2);
            m.put("status", -1);
            m.put("read", 1);
            sms.add(m);
        }

        private static List<Map<String, Object>> table(String key) {
            List<Map<String, Object>> t = TABLES.get(key);
            if (t == null) {
                t = new ArrayList<>();
                TABLES.put(key, t);
            }
            return t;
        }

        /** The table of a URI, and the row filters its path implies. */
        private static String tableOf(Uri uri, Map<String, Object> filter) {
            List<String> seg = uri.getPathSegments();
            if ("media".equals(uri.getAuthority())) {
                String key = seg.contains("thumbnails") ? "media/thumbnails" : seg.contains("video") ? "media/video"
                        : "media/images";
                if (!key.equals("media/thumbnails")) {
                    // The image and video tables are rebuilt from disk on every query, so files
                    // written since show up. Thumbnails are never filled.
                    TABLES.put(key, mediaRows(key.equals("media/video")));
                }
                if (seg.size() > 3 && seg.get(3).matches("\\d+")) {
                    filter.put("_id", Long.parseLong(seg.get(3)));
                }
                return key;
            }
            if ("sms".equals(uri.getAuthority())) {
                if (!seg.isEmpty()) {
                    String box = seg.get(0);
                    if (box.equals("sent")) {
                        filter.put("type", 2);
                    } else if (box.equals("inbox")) {
                        filter.put("type", 1);
                    } else if (box.matches("\\d+")) {
                        filter.put("_id", Long.parseLong(box));
                    }
                    if (seg.size() > 1 && seg.get(1).matches("\\d+")) {
                        filter.put("_id", Long.parseLong(seg.get(1)));
                    }
                }
                return "sms";
            }
            String first = seg.isEmpty() ? "contacts" : seg.get(0);
            String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
            // A trailing number in a contacts URI, such as contacts/4 or data/7, filters by _id.
            if (last.matches("\\d+")) {
                filter.put("_id", Long.parseLong(last));
            }
            return "com.android.contacts/" + (first.equals("data") ? "data" : "contacts");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            Map<String, Object> filter = new HashMap<>();
            String key = tableOf(uri, filter);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : table(key)) {
                if (matches(row, filter, selection, args)) {
                    rows.add(row);
                }
            }
            if (sortOrder != null && !sortOrder.trim().isEmpty()) {
                // Only the first sort column is used, with an optional DESC: "date DESC, _id"
                // sorts by date alone.
                final String[] p = sortOrder.trim().split("\\s+");
                final boolean desc = p.length > 1 && p[1].equalsIgnoreCase("desc");
                Collections.sort(rows, new java.util.Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        int c = compareValues(a.get(p[0]), b.get(p[0]));
                        return desc ? -c : c;
                    }
                });
            }
            // A projected column the rows do not have gives null.
            String[] cols = projection != null ? projection : COLUMNS.get(key);
            MatrixCursor c = new MatrixCursor(cols);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    values[i] = row.get(cols[i]);
                }
                c.addRow(values);
            }
            return c;
        }

        private static boolean matches(Map<String, Object> row, Map<String, Object> filter, String selection,
                String[] args) {
            for (Map.Entry<String, Object> f : filter.entrySet()) {
                if (compareValues(row.get(f.getKey()), f.getValue()) != 0) {
                    return false;
                }
            }
            if (selection == null || selection.trim().isEmpty()) {
                return true;
            }
            int arg = 0;
            for (String part : selection.split("(?i)\\s+and\\s+")) {
                Matcher m = COND.matcher(part);
                if (!m.matches()) {
                    continue;
                }
                String raw = m.group(3);
                // Each '?' takes the next argument in order; a missing argument is null, which
                // sorts below every value.
                Object value = raw.equals("?") ? (args != null && arg < args.length ? args[arg++] : null)
                        : raw.startsWith("'") ? raw.substring(1, raw.length() - 1) : raw;
                int c = compareValues(row.get(m.group(1)), value);
                String op = m.group(2);
                // "=" and "==" both mean equal; ">=" and "<=" do not start with '=', so they reach
                // their own tests.
                boolean ok = op.startsWith("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals(">") ? c > 0
                        : op.equals("<") ? c < 0 : op.equals(">=") ? c >= 0 : c <= 0;
                if (!ok) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Both values are compared as numbers when both parse, otherwise as strings: "10" is above
         * 9, and "abc" below "b". null sorts lowest.
         */
        private static int compareValues(Object a, Object b) {
            if (a == null || b == null) {
                return a == b ? 0 : a == null ? -1 : 1;
            }
            try {
                return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing; rows come only from addContact, addSentSms and the files on
            // disk.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
