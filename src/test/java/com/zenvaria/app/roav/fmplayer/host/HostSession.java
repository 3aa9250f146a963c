package com.zenvaria.app.roav.fmplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The host of the start command: Robolectric builds the Application from the manifest, starts
 * the manifest's launcher activity and every activity the app starts after it, and prints each
 * screen (its class, its visible texts with their view ids, the state of its switches). Actions
 * come from standard input, one a line: {@code click <id or text>} (a tap; or
 * {@code <id or text>#n}, the n-th of them),
 * {@code longclick <id or text>}, {@code type <id> <text>}, {@code back}, {@code screen}, {@code range} or {@code away} with f2,
 * f3 or spectrum for the stand-in chargers, {@code campaign <title>} (the stand-in server
 * publishes a campaign), {@code home} and {@code open} (the app goes to the background and back),
 * {@code locate <lat> <lng>} (a GPS fix), {@code drag <lat> <lng>} (the map on screen is dragged there) and {@code wait <seconds>} (time passes; due alarms go
 * off); for the F2/F3 stand-ins also {@code state <f2|f3>}, {@code firmware <f2|f3> <a.b.c>} and
 * {@code usb <f2|f3> in|out} (a USB stick in its port); {@code launch} (the launcher icon is
 * tapped again), {@code bluetooth on|off} and {@code facebook cancel} (the person cancels the next
 * Facebook sign-in). After each, the main looper runs and the
 * screen is printed again; a PNG of it goes to
 * target/screen.png when native graphics can draw it. The screen is the top activity with its
 * own showing dialogs and popups: a tap doesn't pass through a modal one, and one of a screen
 * below stays with that screen. A mistake in an action's words is said and the session goes
 * on; an exception from the app ends it as a crash (the command then ends with status 1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSession {
    /**
     * Activities the host has built, top first. A screen runs here only once it has been pushed.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Running services by class name, so each service is created once.
     */
    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private Application app;
    /**
     * How many toasts have been printed. ShadowToast's count covers the whole run.
     */
    private int toastsShown;
    /**
     * Keyed by notification id plus text: a notification is printed once, and again only when its
     * text changes.
     */
    private final java.util.Set<String> notificationsShown = new java.util.HashSet<>();
    /**
     * The shadow keeps returning the last request, so without this mark the same request would be
     * answered every round.
     */
    private ShadowActivity.PermissionsRequest answered;
    /** Activities started for a result, with the activity that asked for it. */
    private final java.util.Map<Activity, Activity> callers = new java.util.HashMap<>();

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setAutoSchedule(true); // the app's alarms go off at their time, as the clock runs
        StandIns.start(app);
        // The launcher activity comes from the manifest, as a phone's launcher would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            start(launch);
            settle();
        } catch (RuntimeException e) {
            // An exception on the first start ends the session like one from a later action.
            throw stopped(e);
        }
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Reads until standard input ends. Each action is echoed with "> " so its screen can be
        // matched to it.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                act(line);
                settle();
            } catch (Mistake e) {
                System.out.println(e.getMessage() + ": " + line);
            } catch (RuntimeException e) {
                throw stopped(e);
            }
            print();
        }
    }

    /**
     * The app crashed, as it would on a phone: its process ends. The exception ends the session
     * (StartApp prints where it was thrown and ends with status 1).
     */
    private static RuntimeException stopped(RuntimeException e) {
        System.out.println("(the app stopped: " + e + ")");
        System.out.flush();
        // Returned, not thrown, so callers write "throw stopped(e)" and the compiler sees the path
        // end.
        return e;
    }

    /** A mistake in an action's own words (not the app's): the host says so and goes on. */
    private static class Mistake extends RuntimeException {
        Mistake(String message) {
            super(message);
        }
    }

    /** The {@code i}-th word of the action, a number. */
    private static double number(String[] words, int i) {
        if (words.length <= i) throw new Mistake("a number is missing");
        try {
            return Double.parseDouble(words[i]);
        } catch (NumberFormatException e) {
            throw new Mistake("not a number (" + words[i] + ")");
        }
    }

    /** The {@code i}-th word of the action, one of {@code allowed}. */
    private static String word(String[] words, int i, String... allowed) {
        // A missing word and a wrong word give the same message.
        if (words.length > i && java.util.Arrays.asList(allowed).contains(words[i])) return words[i];
        throw new Mistake("expected " + String.join(" or ", allowed));
    }

    private void act(String line) {
        // At most three words, so the third keeps the rest of the line with its spaces (the text
        // for "type"). "click" joins the words back, so a text with spaces can be named.
        String[] words = line.split("\\s+", 3);
        Activity top = top();
        switch (words[0]) {
            case "click": {
                String name = String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length));
                // find prints "no such view" or "not reachable" itself, so a null here just ends
                // the action.
                View v = words.length > 1 ? find(name) : null;
                if (v == null) break;
                if (reach(v) == null) System.out.println("(not reachable: " + name + ")");
                else if (v.isClickable() || !chooseRow(v)) tap(v, v.getWidth() / 2f);
                break;
            }
            case "longclick": {
                String name = String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length));
                View v = words.length > 1 ? find(name) : null;
                if (v == null) break;
                if (reach(v) == null) System.out.println("(not reachable: " + name + ")");
                else v.performLongClick();
                break;
            }
            case "type": {
                if (words.length < 3) throw new Mistake("type <id> <text>");
                View v = find(words[1]);
                if (v instanceof SeekBar) {
                    // Progress is set by a tap at its place on the bar, so the app sees a user's
                    // change.
                    if (!slide((SeekBar) v, (int) number(words, 2))) System.out.println("(not reachable: " + words[1] + ")");
                } else if (v instanceof TextView) ((TextView) v).setText(words[2]);
                else if (v != null) System.out.println("no text field: " + line);
                break;
            }
            case "home": // the user goes to the phone's home screen; "open" brings the app back
                // Covered screens were only paused, so stopping every started screen leaves the
                // whole app stopped, as on a phone.
                for (ActivityController<? extends Activity> c : stack) {
                    // Every screen of the app leaves view (the host only pauses covered ones).
                    if (!(c.get() instanceof androidx.lifecycle.LifecycleOwner)) continue;
                    androidx.lifecycle.Lifecycle.State state = ((androidx.lifecycle.LifecycleOwner) c.get()).getLifecycle().getCurrentState();
                    if (state == androidx.lifecycle.Lifecycle.State.RESUMED) c.pause();
                    if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) c.stop();
                }
                break;
            case "open":
                // Only the top screen is restarted and resumed; the screens under it stay stopped.
                if (top != null) stack.peek().restart().resume();
                break;
            case "back": { // the back key goes to the top window that takes keys: an activity sees it (onKeyDown) before onBackPressed
                List<View> windows = windows();
                for (int i = windows.size() - 1; i >= 0; i--) {
                    // A window with FLAG_NOT_FOCUSABLE takes no keys, so the key goes to the next
                    // window down.
                    if ((params(windows.get(i)).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
                    windows.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    windows.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                }
                break;
            }
            case "range":
            case "away":
                // Without a name the action applies to f2. words[0] decides whether the charger
                // comes in range or goes away.
                StandIns.range(words.length > 1 ? word(words, 1, "f2", "f3", "spectrum") : "f2", words[0].equals("range"));
                break;
            case "bluetooth":
                // Any word but "on", or none, turns Bluetooth off.
                StandIns.bluetooth(app, words.length > 1 && words[1].equals("on"));
                break;
            case "launch":
                start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "facebook": // "facebook cancel": the person cancels the next Facebook sign-in
                // Any other word clears the flag, so "facebook" alone undoes an earlier cancel.
                StandIns.cancelFacebookSignIn = words.length > 1 && words[1].equals("cancel");
                break;
            case "campaign":
                // The title is the rest of the line, spaces included.
                StandIns.campaign(line.substring("campaign".length()).trim());
                break;
            case "usb":
                StandIns.usb(word(words, 1, "f2", "f3"), word(words, 2, "in", "out").equals("in"));
                break;
            case "firmware":
                // Only checks the value; words[1] is then used as given.
                word(words, 1, "f2", "f3", "spectrum");
                // Three dot-separated numbers such as 1.2.10. "1.2" and "v1.2.3" are refused.
                if (words.length < 3 || !words[2].matches("\\d+\\.\\d+\\.\\d+")) throw new Mistake("expected a version a.b.c");
                StandIns.firmware(words[1], words[2]);
                break;
            case "corrupt":
                word(words, 1, "spectrum");
                StandIns.corrupt();
                break;
            case "voltage":
                StandIns.voltage(word(words, 1, "f2", "f3", "spectrum"), (float) number(words, 2));
                break;
            case "state":
                System.out.println("(" + StandIns.state(words.length > 1 ? word(words, 1, "f2", "f3") : "f2") + ")");
                break;
            case "drag": // a finger drags the map until <lat> <lng> is under its centre
                if (top != null) StandIns.drag(top.getWindow().getDecorView(), number(words, 1), number(words, 2));
                break;
            case "locate": {
                // A GPS fix at <lat> <lng>, as the phone's receiver would report it.
                LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(number(words, 1));
                fix.setLongitude(number(words, 2));
                fix.setAccuracy(8);
                fix.setTime(System.currentTimeMillis());
                // The fix carries the current elapsed-realtime, so code that ages fixes by that
                // clock treats it as fresh.
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(fix);
                break;
            }
            case "wait": {
                // <seconds> pass on the host's clock and the app's (which reads the real one).
                long end = System.currentTimeMillis() + (long) (1000 * number(words, 1));
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    StandIns.tick(app);
                    fireDueAlarms();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag. The loop still runs until the end time.
                        Thread.currentThread().interrupt();
                    }
                }
                break;
            }
            case "screen":
                break;
            default:
                // An unknown action prints this list. It is no Mistake, so the screen is still
                // settled and printed after it.
                System.out.println("actions: click <id|text>[#n], longclick <id|text>, type <id> <text>, back, screen, wait <seconds>, range|away <f2|f3|spectrum>, state <f2|f3>, firmware <f2|f3|spectrum> <a.b.c>, corrupt spectrum, voltage <f2|f3|spectrum> <volts>, usb <f2|f3> in|out, campaign <title>, home, open, locate <lat> <lng>, drag <lat> <lng>, launch, bluetooth on|off");
        }
    }

    /** A row of a list is chosen as a finger on it would choose it: the list's item click. */
    private static boolean chooseRow(View v) {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        if (!(row.getParent() instanceof AdapterView)) return false;
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick returns false when the list has no item click listener, and act then
        // taps the view.
        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Where a user can reach the view on its window: the part of it that shows there (in window
     * coordinates), once a scrolling container holding it has scrolled it in, as a user would;
     * null for a view with no size or past the window's edge.
     */
    private static Rect reach(View v) {
        shadowOf(Looper.getMainLooper()).idle(); // what the last drawn frame posted (a drawer come to rest) runs first
        if (!v.isLaidOut() || v.getWidth() == 0 || v.getHeight() == 0) return null;
        Rect shown = new Rect();
        // A view that doesn't show is first scrolled in by its scrolling parents. immediate=true
        // means no animation has to finish.
        if (!v.getGlobalVisibleRect(shown)) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing of the view shows even after scrolling, so it is out of reach.
            if (!v.getGlobalVisibleRect(shown)) return null;
        }
        return shown;
    }

    /**
     * A finger put down on the view and lifted at {@code x} (or on the part of it that shows): the
     * touch goes in through the window as on a phone (parents, touch listeners and the view see it
     * in turn). False where a user can't reach the view.
     */
    private static boolean tap(View v, float x) {
        Rect shown = reach(v);
        if (shown == null) return false;
        long t = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates. y is the view's vertical centre.
        x += at[0];
        float y = at[1] + v.getHeight() / 2f;
        // A point outside the showing part moves to that part's centre, so a partly clipped view
        // is hit where it shows.
        if (x < shown.left || x >= shown.right) x = shown.exactCenterX();
        if (y < shown.top || y >= shown.bottom) y = shown.exactCenterY();
        // Dispatched at the root, so parents and touch listeners can take the touch on its way, as
        // on a phone.
        View to = v.getRootView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            to.dispatchTouchEvent(touch(to, action, t, x, y));
        }
        return true;
    }

    /** A touch at ({@code x}, {@code y}) of the window, in the coordinates of {@code to}. */
    private static MotionEvent touch(View to, int action, long t, float x, float y) {
        int[] at = new int[2];
        to.getLocationInWindow(at);
        // The finger lifts 100 ms after it goes down, which is a short tap and not a long press.
        // The last argument is an empty meta state.
        return MotionEvent.obtain(t, action == MotionEvent.ACTION_UP ? t + 100 : t, action, x - at[0], y - at[1], 0);
    }

    /** {@code type <seek bar> <progress>}: the finger lifts where that progress lies on the bar. */
    private static boolean slide(SeekBar bar, int progress) {
        // Example: width 300 with 16 px padding each side gives a track of 268. Progress 50 on
        // 0..100 taps at 16 + 0.5 * 268 = 150.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float share = (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        return tap(bar, bar.getPaddingLeft() + share * track);
    }

    private void start(Intent intent) {
        // Read first; the check below compares this intent with the one being started, by
        // identity.
        ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
        // A sign-in intent that StandIns takes is answered there and opens no screen.
        if (StandIns.signIn(intent, top())) return;
        if (answerFragmentPermissionRequest(intent)) return;
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // A camera result needs a screen to hand it to.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && top() != null) {
                // The phone's camera takes a picture into the place the app handed it.
                boolean taken = StandIns.takePicture(app, intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                System.out.println(taken ? "(camera: picture taken)" : "(camera: no picture)");
                shadowOf(top()).receiveResult(intent, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                return;
            }
            // Only the first match counts. An intent for another app, or one no activity takes, is
            // reported and not started.
            if (found.isEmpty() || !app.getPackageName().equals(found.get(0).activityInfo.packageName)) {
                System.out.println("(leaves the app: " + intent + ")");
                return;
            }
            // Made explicit so that Class.forName below can build the app's own activity.
            intent.setClassName(app, found.get(0).activityInfo.name);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // a singleTop screen already on top gets the intent instead of a second copy
            if (top() != null && top().getClass() == cls && app.getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                stack.peek().newIntent(intent);
                return;
            }
            Activity caller = top();
            // A caller that is finishing isn't paused, because settle destroys it.
            if (caller != null && !caller.isFinishing()) stack.peek().pause();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
            // Identity check: only the intent recorded by startActivityForResult counts. A
            // negative requestCode means no result was asked for.
            if (caller != null && asked != null && asked.intent == intent && asked.requestCode >= 0) {
                // started for a result: it knows its caller, and hands the result back as it finishes
                shadowOf(started.get()).setCallingActivity(caller.getComponentName());
                callers.put(started.get(), caller);
            }
            // setup takes the activity through create, start, resume and makes it visible.
            stack.push(started.setup());
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            // The manifest names this activity, but the class isn't in the build.
            System.out.println("(not built yet: " + intent.getComponent().getClassName() + ")");
        }
    }

    /** A service the app starts is created once and handed each start, as the system does. */
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                // Created once per class name; later starts reuse the same service.
                running = Robolectric.buildService(cls, intent).create();
                services.put(name, running);
            }
            running.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("(service not started: " + intent + ": " + e + ")");
        }
    }

    /** Runs the main looper, lets background work answer, follows started and finished activities. */
    private void settle() {
        int quiet = 0;
        // At most 200 rounds: 20 s of looper time plus 4 s of real sleep. It stops after 5 rounds
        // in a row with no change.
        for (int round = 0; round < 200 && quiet < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // No frames are drawn, so scroll animations are moved on each round.
            if (top() != null) scroll(top().getWindow().getDecorView());
            StandIns.tick(app);
            fireDueAlarms();
            boolean changed = false;
            Intent next;
            // A starting activity can start another during its own setup, so the loop drains them
            // all.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) startService(next);
            changed |= answerPermissionRequest();
            // Finished activities come off the top one at a time. The result goes to the caller
            // recorded in start before the screen below resumes.
            while (!stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
                ActivityController<? extends Activity> done = stack.pop();
                // An activity that is already destroyed isn't taken through its lifecycle again.
                if (!done.get().isDestroyed()) done.pause().stop().destroy();
                Activity caller = callers.remove(done.get());
                if (caller != null) shadowOf(caller).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                if (!stack.isEmpty()) stack.peek().resume();
                changed = true;
            }
            // an activity that finished while another opened over it (readyGoThenKill) ends too
            for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> below = it.next();
                if (below != stack.peek() && below.get().isFinishing() && !below.get().isDestroyed()) {
                    below.pause().stop().destroy();
                    it.remove();
                    changed = true;
                }
            }
            quiet = changed ? 0 : quiet + 1;
            try {
                // 20 ms of real time lets background threads (network answers) post to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Scrolling animations (a drawer sliding open) move on as the clock runs: Robolectric draws no frames. */
    private static void scroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Alarms whose time has come go off, as the phone's alarm service would send them. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // RTC alarms are compared with wall-clock time, ELAPSED alarms with time since boot.
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** A runtime permission request is answered as a person who taps "Allow" would. */
    private boolean answerPermissionRequest() {
        Activity top = top();
        if (top == null) return false;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // Compared by identity with the request answered last, since the shadow keeps returning
        // it.
        if (request == null || request == answered) return false;
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, which is PERMISSION_GRANTED, so every permission comes back
        // granted.
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("(permission allowed: " + String.join(", ", request.requestedPermissions) + ")");
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * A platform Fragment's permission request reaches the permission controller as an intent
     * only (the activity's own requests are answered in answerPermissionRequest): it is answered
     * as a person who taps "Allow" would, with the result the platform sends back.
     */
    private boolean answerFragmentPermissionRequest(Intent intent) {
        Activity top = top();
        if (top == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return false;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // The top activity has an unanswered request of its own, so this returns false and start
        // treats the intent like any other.
        if (request != null && request != answered) return false;
        String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        System.out.println("(permission allowed: " + String.join(", ", names) + ")");
        shadowOf(top).receiveResult(intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        return true;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * The windows of the screen on top, from the bottom up: the top activity's own, then its
     * showing dialogs in the order they opened, each window followed by the popups opened on it.
     */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        if (top() == null) return shown;
        // The windows of the whole process, every screen's. Only the top activity's are kept
        // below.
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        View own = top().getWindow().getDecorView();
        withPopups(own, all, shown);
        for (View w : all) {
            WindowManager.LayoutParams p = params(w);
            // A dialog is a TYPE_APPLICATION window with the activity's window token. Windows of
            // lower screens have other tokens.
            if (w != own && w.isShown() && p.type == WindowManager.LayoutParams.TYPE_APPLICATION
                    && p.token == top().getWindow().getAttributes().token) withPopups(w, all, shown);
        }
        return shown;
    }

    private static void withPopups(View window, List<View> all, List<View> shown) {
        shown.add(window);
        for (View w : all) {
            // A popup carries the token of the window it opened on. The recursion also finds
            // popups opened on popups.
            if (popup(w) && w.isShown() && params(w).token == window.getWindowToken()) withPopups(w, all, shown);
        }
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static boolean popup(View window) {
        int type = params(window).type;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    /** A window that takes every touch, on it or beside it (a dialog, a focusable popup). */
    private static boolean modal(View window) {
        // With neither flag set, the window takes focus and the touches outside it, as a dialog
        // does.
        return (params(window).flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
    }

    /**
     * The view with this id or text on the screen on top, from its top window down to the first
     * modal one; {@code name#n} is the n-th of them (e.g. the n-th tab).
     */
    private View find(String asked) {
        String name = asked;
        // skip is a field reset for each lookup and counted down by the recursive find across all
        // windows.
        skip = 0;
        int hash = name.lastIndexOf('#');
        // "#n" counts only for n of 1 or more with no leading zero; "Tab#2" sets skip to 1. A name
        // ending in "#0" or "#x" is looked for whole.
        if (hash > 0 && name.substring(hash + 1).matches("[1-9][0-9]*")) {
            skip = Integer.parseInt(name.substring(hash + 1)) - 1;
            name = name.substring(0, hash);
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            // Searched from the top window down; the first match wins.
            View found = find(windows.get(i), name);
            if (found != null) return found;
            // A window that isn't modal lets touches through, so the search goes on below it.
            if (!modal(windows.get(i))) continue;
            for (int j = i - 1; j >= 0; j--) {
                // The view exists but lies under a modal window, so it is reported as not
                // reachable, not as missing.
                if (find(windows.get(j), name) != null) { // under a modal window: a tap can't pass it
                    System.out.println("(not reachable: " + asked + ")");
                    return null;
                }
            }
            // Nothing below a modal window is searched.
            break;
        }
        System.out.println("no such view: " + asked);
        return null;
    }

    private int skip;

    /** A page of a ViewPager or ViewPager2 that isn't on screen (it's kept beside the current one). */
    private static boolean offPage(View v) {
        // ViewPager2 holds its pages in an inner RecyclerView, so a page's parent is that
        // RecyclerView.
        boolean page2 = v.getParent() instanceof RecyclerView && ((View) v.getParent()).getParent() instanceof ViewPager2;
        if (!(v.getParent() instanceof ViewPager) && !page2) return false;
        View pager = (View) v.getParent();
        int left = v.getLeft() - pager.getScrollX();
        // Example: a pager 400 wide scrolled to 400 has a page at left 800 start at 400, which is
        // >= 400, so that page is off screen.
        return left >= pager.getWidth() || left + v.getWidth() <= 0;
    }

    private View find(View v, String name) {
        if (!v.isShown() || offPage(v)) return null;
        // Every match counts down skip, and only the match that finds it at 0 is taken.
        if ((name.equals(idName(v)) || (v instanceof TextView && name.equals(((TextView) v).getText().toString()))) && skip-- == 0) {
            View target = v;
            // Climbs to the nearest clickable parent, such as a row holding the text, but not past
            // a list row, so chooseRow can still find the row.
            while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            // Without a clickable ancestor, the matching view itself is returned.
            return target.isClickable() ? target : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String idName(View v) {
        // Resource ids have a nonzero package byte in their top 8 bits. Ids from
        // View.generateViewId stay within 0x00FFFFFF and shift down to 0.
        if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) return null; // an id set in code names no resource
        try {
            String pkg = v.getResources().getResourcePackageName(v.getId());
            String entry = v.getResources().getResourceEntryName(v.getId());
            // Framework ids get an "android:" prefix so they don't clash with app ids of the same
            // name.
            return "android".equals(pkg) ? "android:" + entry : entry;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        Activity top = top();
        System.out.println("=== " + (top == null ? "(no screen)" : top.getClass().getName()) + " ===");
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            // The first window is the activity's own; each later window is labelled as a dialog or
            // a popup.
            if (i > 0) System.out.println(popup(windows.get(i)) ? "--- popup ---" : "--- dialog ---");
            print(windows.get(i), "");
        }
        for (android.service.notification.StatusBarNotification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            CharSequence title = n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            String shown = title + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            // Set.add is false for an id and text already printed.
            if (notificationsShown.add(n.getId() + shown)) System.out.println("notification: " + shown);
        }
        // Only the latest toast is printed, so two toasts in one action show as one.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.flush();
        if (top != null) saveScreenshot(top.getWindow().getDecorView());
    }

    private void print(View v, String indent) {
        // Hidden views and off-screen pages are left out, together with their children.
        if (!v.isShown() || offPage(v)) return;
        String id = idName(v);
        // a switch, check box or radio button ends its line with its state
        String state = v instanceof Checkable ? (((Checkable) v).isChecked() ? " on" : " off") : "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) text = "(" + t.getHint() + ")";
            text = text.isEmpty() ? state.trim() : text + state;
            // A TextView with neither text nor id is left out. Newlines become spaces, so each
            // view prints on one line.
            if (!text.isEmpty() || id != null) System.out.println("[" + (id == null ? "" : id) + "] " + text.replace('\n', ' '));
        } else if (v instanceof WebView) {
            System.out.println("[" + (id == null ? "" : id) + "] (WebView " + shadowOf((WebView) v).getLastLoadedUrl() + ")");
        } else if (id != null && (v.isClickable() || v instanceof Checkable)) {
            System.out.println("[" + id + "] (" + v.getClass().getSimpleName() + ")" + state);
        }
        if (StandIns.map(v) != null) System.out.println(StandIns.map(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }

    private void saveScreenshot(View root) {
        try {
            // A window that isn't laid out has no size, and createBitmap would throw.
            if (root.getWidth() == 0 || root.getHeight() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory of the command.
            File out = new File("target/screen.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        } catch (Throwable e) {
            // native graphics can't draw on this machine: no picture
        }
    }
}
