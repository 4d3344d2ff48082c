/*
 * Drives the app's activities from a script of user actions and prints each screen as text after
 * every action. run() turns the options into a queue of intents. For each script line, act()
 * performs the action, settle() runs the main looper until the screen stops changing, and show()
 * prints the result. follow() turns the activities the app started or finished into launches and
 * teardowns on the stack, which holds one controller per open activity; each activity's caller and
 * request code are kept so that results reach the caller. An exception from any thread is stored
 * in crash and becomes a test failure at the next settle, which main() reports with exit status 1.
 */
package com.zallavan.sdk.demo.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dravator.uaesdk.TestSupport;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.GatewayServer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start, not a test: hosts the app in Robolectric the way a user runs it (tools/run-app.sh).
 * main() hands its arguments on through a system property and runs {@link #run()} with JUnitCore.
 * Options: --activity CLASS (default: the launcher), --type TYPE (an intent of that type to MSAARHandlerActivity),
 * --extra key=value (true/false become booleans; each further --activity or --type, with the --extra after it, is the
 * next intent, sent once the app has closed), --input FILE (else standard input). Actions, one a line:
 * tap TEXT|ID, pick ROW|TEXT, type FIELD TEXT (FIELD: id name or number), back, card swipe|insert|tap DATA,
 * pin DIGITS, nfc TAG, wait MS, screenshot FILE.png. Exits 1 if the app crashed.
 * Native graphics, so that a screenshot shows the views (the default mode draws only the backgrounds).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    /**
     * The first intent goes to this class when neither --activity nor --type was given.
     */
    static final String LAUNCHER = "com.zallavan.sdk.demo.view.MenuView";
    static final String HANDLER = "com.dravator.uaesdk.view.MSAARHandlerActivity";
    /** The external payment app of the contactless-phone flow (MSAARHandlerActivity): shown installed; its
     *  stand-in is an activity named as the class that the handler starts, created like any other. */
    static final String[] EXTERNAL_PACKAGES = {"app.openmpos.mswipe.spoc", "app.openmpos.utap.mpin"};
    /**
     * Class-name prefixes that mark a stack frame as the app's own code, so appThreadsBusy can
     * tell app work apart from library threads.
     */
    static final String[] APP_PACKAGES = {"com.dravator.", "com.zallavan."};
    /**
     * Milliseconds of looper time advanced in each settle round, and also the real sleep between
     * rounds, so the looper clock roughly keeps pace with wall time.
     */
    static final int STEP = 50;

    /**
     * Open activities, bottom first; the last one is on screen. launch pushes and follow removes
     * the ones that are finishing.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request code each activity was started with, -1 for the ones the script launched, so
     * that follow knows whether a result is owed.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * The activity that started each one, null for script launches; finished activities hand their
     * result to this caller.
     */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /**
     * When appThreadsBusy first saw each thread; weak keys let ended threads drop out.
     */
    private final Map<Thread, Long> seen = new java.util.WeakHashMap<>();
    /**
     * volatile because the default handler writes it from whichever thread failed, while settle
     * reads it on the test thread.
     */
    private static volatile Throwable crash;
    /**
     * How many toasts have already been printed, so that show prints only a new one.
     */
    private int toasts;

    public static void main(String[] args) {
        // JUnitCore builds the test instance itself and passes it no arguments, so they travel
        // through a system property joined by newlines and are split again in run().
        System.setProperty("apprunner.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(AppRunner.class);
        for (Failure f : result.getFailures()) {
            System.out.println("APP CRASHED: " + f.getTrace());
        }
        // Exit status 0 only when run() passed; any failure, crashes included, gives 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Set before anything starts, so that an uncaught exception in any thread of the JVM is
        // kept for settle to report.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        GatewayServer gateway = startGateway();
        Application app = RuntimeEnvironment.getApplication();
        for (String p : EXTERNAL_PACKAGES) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The app's own services, as Android runs them: each is created at its first bind, later binds are handed the
        // same binder, and it is destroyed once its last client has unbound.
        System.setProperty("robolectric.bindRealServices", "true");
        String input = null, all = System.getProperty("apprunner.args", "");
        // An empty property gives no options rather than one empty option.
        String[] args = all.isEmpty() ? new String[0] : all.split("\n");
        List<Intent> intents = new ArrayList<>(List.of(new Intent()));
        // Every option takes the next argument as its value, so i advances by two per option; an
        // option at the very end has no value and ends the run with an out-of-bounds exception.
        for (int i = 0; i < args.length; i++) {
            String a = args[i], v = args[++i];
            Intent intent = intents.get(intents.size() - 1);
            // A further --activity or --type is the calling app's next intent, sent once the app has closed.
            if ((a.equals("--activity") || a.equals("--type")) && intent.getComponent() != null) intents.add(intent = new Intent());
            // Example: --activity A --extra k=v --type T gives two intents, A carrying k=v, then T
            // sent to HANDLER after A's app closes.
            if (a.equals("--activity")) intent.setClassName(app, v);
            else if (a.equals("--type")) intent.setType(v).setClassName(app, HANDLER);
            else if (a.equals("--input")) input = v;
            else if (a.equals("--extra")) {
                // The limit of 2 keeps later '=' in the value: "url=a=b" gives key url and value
                // "a=b"; an extra without '=' throws.
                String[] kv = v.split("=", 2);
                // Only exact lowercase true or false become booleans; "True" stays a string.
                if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                else intent.putExtra(kv[0], kv[1]);
            } else throw new IllegalArgumentException("unknown option " + a);
        }
        // With no --activity or --type, the first intent is a launcher intent for LAUNCHER, as the
        // home screen would send it.
        if (intents.get(0).getComponent() == null) {
            intents.get(0).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, LAUNCHER);
        }
        BufferedReader in = new BufferedReader(input == null ? new InputStreamReader(System.in) : new FileReader(input));
        // nextIntent is checked before each read, so reading stops once the app has closed and no
        // intents are left, even if script lines remain.
        for (String line; nextIntent(intents) && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            long wait = 0;
            try {
                // The verb is the first word and the argument the trimmed rest, empty for a
                // one-word line: "tap  OK" gives tap and "OK".
                wait = act(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
            } catch (Miss m) {
                // A Miss is only printed and the script goes on; any other exception ends the run
                // as a failure.
                System.out.println("?? " + m.getMessage());
            }
            // The app runs and the screen is printed even after a Miss, so the output shows the
            // current state.
            settle(wait);
            show();
        }
        if (stack.isEmpty()) System.out.println("(the app has closed)");
        gateway.stop();
    }

    /** Sends the calling app's next intent whenever the app has closed; false once nothing is left open. */
    private boolean nextIntent(List<Intent> intents) throws Exception {
        // A loop, because a launched activity may finish during its own setup or settle, which
        // leaves the stack empty again and sends the next intent.
        while (stack.isEmpty() && !intents.isEmpty()) {
            launch(intents.remove(0), -1, null);
            settle(0);
            show();
        }
        return !stack.isEmpty();
    }

    /** Carries out one action; returns how long to let the app run afterwards (ms). */
    private long act(String verb, String arg) throws Exception {
        switch (verb) {
            case "tap": {
                // When no view matches by id or text, tap falls back to pick, so "tap" can also
                // choose a list row by its text.
                View v = find(arg);
                if (v != null) {
                    tap(v);
                } else {
                    pick(arg);
                }
                return 0;
            }
            case "pick":
                pick(arg);
                return 0;
            case "type": {
                String[] p = arg.split("\\s+", 2);
                List<EditText> fields = new ArrayList<>();
                for (View root : roots()) collect(root, EditText.class, fields);
                for (int i = 0; i < fields.size(); i++) {
                    // A field matches by id name or by its 1-based position in the order roots()
                    // gives, which puts the uppermost dialog's fields first.
                    if (p[0].equals(idName(fields.get(i))) || p[0].equals(String.valueOf(i + 1))) {
                        // Focus is moved first so the field is focused the way it is when the user
                        // types into it.
                        fields.get(i).requestFocus();
                        fields.get(i).setText(p.length > 1 ? p[1] : "");
                        return 0;
                    }
                }
                throw new Miss("no field " + p[0]);
            }
            case "sign": { // sign ID: one stroke across the middle of the view
                View v = find(arg);
                if (v == null) throw new Miss("no view " + arg);
                // One stroke from a quarter to three quarters of the width at half height, ending
                // 10 px lower: a 400x200 view gets (100,100) to (300,110).
                float y = v.getHeight() / 2f, x0 = v.getWidth() / 4f, x1 = v.getWidth() * 3 / 4f;
                long t = SystemClock.uptimeMillis();
                // All three events share a down time; the move and the up come 50 and 100 ms after
                // it.
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y + 10, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y + 10, 0));
                return 0;
            }
            case "back": {
                List<Dialog> dialogs = dialogs();
                // Back closes the uppermost dialog first; only with no dialog does it reach the
                // activity.
                if (!dialogs.isEmpty()) dialogs.get(dialogs.size() - 1).onBackPressed();
                else { // the back key, as the device hands it to the activity (its onKeyDown may keep it)
                    Activity a = top();
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                return 0;
            }
            case "card": { // card swipe|insert|tap|none [TRACK1 TRACK2]
                String[] c = arg.split("\\s+");
                // The card state is kept in static fields of ReadCardOptV2 and stays until another
                // card or nfc line changes it; "none" sets the card to null.
                ReadCardOptV2.card = c[0].equals("none") ? null : c[0];
                // Tracks change only when both are given, so "card swipe T1" keeps the earlier
                // tracks.
                if (c.length > 2) { ReadCardOptV2.track1 = c[1]; ReadCardOptV2.track2 = c[2]; }
                return 0;
            }
            // "cancel" stores null in place of digits.
            case "pin": PinPadOptV2.pin = arg.equals("cancel") ? null : arg; return 0;
            case "nfc": { // nfc UID [NDEF-HEX]
                String[] c = arg.split("\\s+");
                // An nfc line always sets the card to tap; without a second word the NDEF record
                // is cleared.
                ReadCardOptV2.card = "tap";
                ReadCardOptV2.uid = c[0];
                ReadCardOptV2.ndefRecord = c.length > 1 ? c[1] : null;
                return 0;
            }
            // The number is the minimum time settle lets the app run; text that is not a number
            // throws NumberFormatException, which is not a Miss and ends the run.
            case "wait": return Long.parseLong(arg);
            case "screenshot": screenshot(arg); return 0;
            default: throw new Miss("unknown action " + verb);
        }
    }

    // ---- following the app as Android would

    private void launch(Intent intent, int requestCode, Activity caller) {
        Class<? extends Activity> type;
        try {
            // An intent without a component throws here too, as does a class that is missing or
            // not an Activity; every such case lands in the catch.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("(no activity here for " + intent + ")");
            // A caller that asked for a result gets RESULT_CANCELED with no data, so its result
            // path still runs.
            if (caller != null && requestCode >= 0) shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        // The previous top is paused before the new activity is set up and stopped after it, the
        // order Android uses when one activity starts another.
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) previous.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
        stack.add(next);
        // next.get() already exists after buildActivity, before setup, so the maps are filled
        // before any lifecycle callback can start another activity.
        requestCodes.put(next.get(), requestCode);
        callers.put(next.get(), caller);
        next.setup();
        if (previous != null) previous.stop();
    }

    /** Starts what the app started and closes what it finished; true if anything changed. */
    private boolean follow() {
        boolean changed = false;
        IntentForResult started;
        // Every start the app recorded is launched on top, with the current top as its caller.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            launch(started.intent, started.requestCode, stack.isEmpty() ? null : top());
            changed = true;
        }
        // Walks from the top down, so removing index i keeps lower indices valid; several
        // activities can finish in one round.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (!a.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // Only the top is resumed, so only it needs pausing; the ones below were already
            // stopped by launch.
            if (wasTop) c.pause();
            c.stop().destroy();
            int code = shadowOf(a).getResultCode();
            Intent data = shadowOf(a).getResultIntent();
            System.out.println("(" + a.getClass().getSimpleName() + " finished: result " + code + extras(data) + ")");
            Activity caller = callers.remove(a);
            // Every stacked activity got an entry in launch, so this unboxing finds a value.
            int request = requestCodes.remove(a);
            // The activity below is restarted, then gets its result, then is resumed, so
            // onActivityResult comes between onStart and onResume as on a device.
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart();
            // Nothing is delivered for script launches (code -1) or to a caller that has already
            // been destroyed.
            if (caller != null && request >= 0 && !caller.isDestroyed()) shadowOf(caller).callOnActivityResult(request, code, data);
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
            changed = true;
        }
        return changed;
    }

    /** Runs the main looper (its clock going with real time) until the screen settles, for at least minMs. */
    private void settle(long minMs) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), lastChange = start;
        String last = null;
        // Real-time cap of 60 s per settle.
        while (System.currentTimeMillis() - start < 60000) {
            main.idleFor(Duration.ofMillis(STEP));
            // A crash in any thread stops the run here, at the first round after it happened.
            if (crash != null) throw new AssertionError("the app crashed in a worker thread", crash);
            boolean changed = follow();
            String now = stack.isEmpty() ? "" : screen();
            long time = System.currentTimeMillis();
            // The screen counts as changed when follow moved activities or the printed text
            // differs from the last round.
            if (changed || !now.equals(last)) {
                last = now;
                lastChange = time;
            }
            long next = main.getNextScheduledTaskTime().toMillis();
            // next > 0 skips a zero time; a task due within 3 s of the looper clock counts as
            // coming soon.
            boolean soon = next > 0 && next - SystemClock.uptimeMillis() < 3000;
            long quiet = time - lastChange;
            // Returns once minMs has passed and no app thread is busy, and either 300 ms have been
            // quiet with nothing due soon, or 5 s have been quiet at all; a task reposted every
            // second keeps soon true, so settle waits out the 5 s.
            if (time - start >= minMs && !appThreadsBusy() && (quiet >= 300 && !soon || quiet >= 5000)) return;
            Thread.sleep(STEP);
        }
        System.out.println("(still busy after 60 s)");
    }

    private boolean appThreadsBusy() {
        // Frames run innermost first, so an app-package frame found before any AppRunner frame
        // means the thread is running app code that the runner did not call directly.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            // A thread that has run for over 10 s is a background loop (an animation ticker, say), not a step.
            if (System.currentTimeMillis() - seen.computeIfAbsent(t.getKey(), k -> System.currentTimeMillis()) > 10000) continue;
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().equals(AppRunner.class.getName())) break;
                for (String p : APP_PACKAGES) if (e.getClassName().startsWith(p)) return true;
            }
        }
        return false;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The dialogs on the screen of the top activity, the uppermost last. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (c == top() || !(c instanceof Activity))) shown.add(d);
        }
        return shown;
    }

    /** The dialogs' views first, uppermost first, then the activity's. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Inserting at 0 reverses the shown order, so the uppermost dialog comes first.
        for (Dialog d : dialogs()) roots.add(0, d.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    // ---- printing the screen

    private void show() {
        if (stack.isEmpty()) return;
        System.out.print(screen());
        // The toast count is cumulative; when several toasts appear in one step, only the latest
        // text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private String screen() {
        StringBuilder sb = new StringBuilder("== " + top().getClass().getName() + "\n");
        // Each window gets its own counter, so field numbers restart at 1 in each dialog.
        dump(top().getWindow().getDecorView(), sb, new int[1]);
        for (Dialog d : dialogs()) {
            sb.append("  -- dialog ").append(d.getClass().getSimpleName()).append('\n');
            dump(d.getWindow().getDecorView(), sb, new int[1]);
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, int[] fields) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v), name = id == null ? "" : " " + id;
        // Lists print their rows from the adapter with 0-based numbers, the same numbers pick
        // accepts, and their child views are not walked.
        if (v instanceof AdapterView) {
            sb.append("  list").append(name).append('\n');
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                sb.append("    ").append(i).append(": ").append(texts(row((AdapterView<?>) v, i))).append('\n');
            }
            return;
        }
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            // fields[0] is shared through the recursion, so fields are numbered 1, 2, 3 in tree
            // order within a window.
            sb.append("  field ").append(++fields[0]).append(name).append(" [").append(e.getHint() == null ? "" : e.getHint())
                    .append("] = \"").append(e.getText()).append("\"\n");
        } else if (v instanceof CompoundButton) {
            CompoundButton b = (CompoundButton) v;
            sb.append("  ").append(b.isChecked() ? "[x]" : "[ ]").append(name).append(" \"").append(b.getText()).append("\"\n");
        } else if (v instanceof Button || v instanceof TextView && v.hasOnClickListeners()) {
            sb.append("  button").append(name).append(" \"").append(((TextView) v).getText()).append("\"\n");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) sb.append("  text").append(name).append(" \"").append(t).append("\"\n");
        } else if (v.hasOnClickListeners()) {
            // A clickable view that is not text shows as a button labelled with the texts inside
            // it.
            sb.append("  button").append(name).append(v instanceof ViewGroup ? " " + texts(v) : "").append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, fields);
        }
    }

    private static String texts(View v) {
        List<TextView> views = new ArrayList<>();
        collect(v, TextView.class, views);
        StringBuilder sb = new StringBuilder();
        for (TextView t : views) {
            // Non-empty texts joined with " | ": a row with "Visa", "" and "25.00" reads "Visa |
            // 25.00".
            if (t.getText().length() > 0) sb.append(sb.length() > 0 ? " | " : "").append(t.getText());
        }
        return sb.toString();
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(type.cast(v));
        // The AdapterView itself is collected but its rows are not walked; they are reached
        // through row().
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    private static String idName(View v) {
        try {
            // Ids without a resource entry make the lookup throw; they then count as having no
            // name.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the user's actions

    /** The view with that id name or text, the uppermost window first; null if none. */
    private View find(String what) {
        for (View root : roots()) {
            List<View> all = new ArrayList<>();
            collect(root, View.class, all);
            for (View v : all) {
                // Matches the exact id name, or text equal to the argument ignoring case and
                // surrounding spaces; the first match in tree order wins, uppermost window first.
                if (what.equals(idName(v)) || v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(what)) {
                    return v;
                }
            }
        }
        return null;
    }

    private static void tap(View v) {
        // Walks up from the view to the nearest ancestor with a click listener; a CompoundButton
        // counts even without one, since performClick toggles it.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners() || c instanceof CompoundButton) {
                c.performClick();
                return;
            }
        }
        // A word laid over its button: the tap goes through to the button under it.
        ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
        // Clicks the first sibling that has a listener.
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).hasOnClickListeners()) {
                parent.getChildAt(i).performClick();
                return;
            }
        }
        v.performClick();
    }

    /** Picks a row, by number or text, in the lists of the uppermost window that has one. */
    private void pick(String what) {
        for (View root : roots()) {
            List<AdapterView> lists = new ArrayList<>();
            collect(root, AdapterView.class, lists);
            for (AdapterView<?> list : lists) {
                Adapter a = list.getAdapter();
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    View row = row(list, i);
                    // Each row is tried by its number or by a case-insensitive substring of its
                    // texts, in row order: "2" picks row 0 if that row's text contains "25.00".
                    if (what.equals(String.valueOf(i)) || texts(row).toLowerCase().contains(what.toLowerCase())) {
                        // AbsListView subclasses get an item click; other adapter views, such as a
                        // Spinner, only change their selection.
                        if (list instanceof AbsListView) list.performItemClick(row, i, a.getItemId(i));
                        else list.setSelection(i);
                        return;
                    }
                }
            }
            // Only the uppermost window that has any list is searched; lower windows are not
            // tried.
            if (!lists.isEmpty()) break;
        }
        throw new Miss("nothing to tap or pick: " + what);
    }

    private static View row(AdapterView<?> list, int i) {
        // Rows on screen are children offset by the first visible position; rows off screen are
        // built fresh from the adapter.
        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(i, null, list);
    }

    private static String extras(Intent data) {
        if (data == null || data.getExtras() == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String k : data.getExtras().keySet()) sb.append(' ').append(k).append('=').append(data.getExtras().get(k));
        return sb.toString();
    }

    // ---- stand-ins: terminal, gateway, and the screen as a PNG

    private static GatewayServer startGateway() throws Exception {
        GatewayServer gateway = TestSupport.startGateway();
        System.out.println("(gateway stand-in at " + gateway.baseUrl() + ")");
        return gateway;
    }

    private void screenshot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        DisplayMetrics dm = top().getResources().getDisplayMetrics();
        // Before layout the decor view has size 0, so the display size is used.
        int w = root.getWidth() > 0 ? root.getWidth() : dm.widthPixels, h = root.getHeight() > 0 ? root.getHeight() : dm.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            // Each dialog is drawn centred over the activity's drawing.
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ", " + new java.io.File(file).length() + " bytes)");
    }

    /** A user action that finds nothing to act on: reported, not a crash. */
    private static class Miss extends RuntimeException {
        Miss(String message) {
            super(message);
        }
    }
}
