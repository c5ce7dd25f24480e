/*
 * Builds the example game's activity, lets the SDK finish its start-up, then presses each button
 * on the game's screen in turn, and after every step prints the screens, toasts, dialogs and error
 * logs that appeared. The loopback server is started and the SDK's base URL is pointed at it
 * before the activity is built, because building it runs onCreate, which starts the SDK's init.
 * The fields toasts, dialogs and logs record how much of Robolectric's global toast, dialog and
 * log records has already been printed, so each follow pass reports only new entries. The server
 * is stopped in the finally block even when a screen throws.
 */
package com.galravex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.galravex.telribex.util.TelriBexUrlConstant;

import stubserver.StubServer;
import testsupport.TestBackend;

/**
 * The start: runs the example game under Robolectric (the host) against the server stand-in,
 * opens each screen the SDK starts, and prints what the SDK answers. Not a test; run it with
 * mvn -B -q test -Dtest=ExampleGameRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class ExampleGameRun {
    /**
     * Returned by TestBackend.start; follow compares the size of its received list between passes
     * to tell whether the SDK is still making requests.
     */
    private StubServer server;
    /**
     * Toasts, dialogs and log entries already printed; they only grow over the run.
     */
    private int toasts;
    private int dialogs;
    private int logs;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the player allows what the SDK asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = TestBackend.start(app);
        // Must run before any SDK call so every request built from this constant reaches the local
        // server.
        TelriBexUrlConstant.INSTANCE.setBASE_URL(server.baseUrl());
        try {
            // setup() takes the activity through create, start, resume and visible, so the SDK's
            // init has been issued but may still be running; follow waits for it.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            follow();
            // the player taps each of the game's buttons
            ViewGroup buttons = game.findViewById(android.R.id.content);
            // The content root's first child is the LinearLayout GameActivity sets as its content
            // view, and each of its children is a Button (a TextView), so both casts hold.
            buttons = (ViewGroup) buttons.getChildAt(0);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                TextView button = (TextView) buttons.getChildAt(i);
                say("player taps " + button.getText());
                // The click runs the listener at once; any work it posts or requests it sends are
                // picked up by the follow that comes next.
                button.performClick();
                follow();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the SDK work until it has been quiet for a second: runs posted work, opens each screen it starts. */
    private void follow() throws InterruptedException {
        // The loop ends only after 1000 ms pass with no newly started screen and no new request
        // reaching the server; either one resets quietSince.
        long quietSince = System.currentTimeMillis();
        int requests = server.received.size();
        while (System.currentTimeMillis() - quietSince < 1000) {
            // Runs every task posted to the main looper up to now, including SDK callbacks posted
            // from other threads.
            shadowOf(Looper.getMainLooper()).idle();
            // started screens, oldest first (Robolectric hands out the newest first)
            List<Intent> started = new ArrayList<>();
            // Each call removes one intent. Inserting at index 0 turns newest-first into
            // oldest-first: if A then B were started, the calls return B then A and the list ends
            // as [A, B].
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                // Intents with no explicit component, such as ones meant for another app, have no
                // class to build and are skipped.
                if (next.getComponent() != null) {
                    open(next);
                }
            }
            // When several toasts appeared since the last pass, the counter jumps past all of them
            // but only the newest text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                say("toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // dialogs indexes into the shown list, so each dialog added since the last pass is
            // printed once, in the order it was shown.
            for (; dialogs < shown.size(); dialogs++) {
                List<String> texts = new ArrayList<>();
                texts(shown.get(dialogs).getWindow().getDecorView(), texts);
                say("dialog: " + texts);
            }
            List<ShadowLog.LogItem> log = ShadowLog.getLogs();
            for (; logs < log.size(); logs++) {
                // Only ERROR and higher entries are printed; lower ones are still counted so they
                // are not checked again.
                if (log.get(logs).type >= Log.ERROR) {
                    System.out.println("[sdk-log] " + log.get(logs).tag + ": " + log.get(logs).msg);
                }
            }
            // Toasts, dialogs and logs do not extend the wait; only new screens or new requests
            // count as activity.
            if (!started.isEmpty() || server.received.size() != requests) {
                requests = server.received.size();
                quietSince = System.currentTimeMillis();
            }
            // Gives the SDK's background threads time to run, since idling the looper only runs
            // main-thread work; a quiet second is about 50 passes.
            Thread.sleep(20);
        }
    }

    private void open(Intent intent) {
        try {
            // asSubclass fails with ClassCastException when the class is not an Activity; a
            // missing class becomes an IllegalStateException that ends the run.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // as the system does: a screen that finishes in onCreate is never shown
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                say("screen " + screen.getSimpleName() + ": closed at once");
                return;
            }
            // The remaining lifecycle steps; postCreate gets null because there is no saved state.
            controller.start().postCreate(null).resume().visible();
            List<String> texts = new ArrayList<>();
            texts(activity.getWindow().getDecorView(), texts);
            say("screen " + screen.getSimpleName() + ": " + texts);
            // the player agrees where the SDK asks
            int agree = activity.getResources().getIdentifier("bt_agree", "id", activity.getPackageName());
            // Even with the id defined, this screen's layout may not contain the view, giving
            // null.
            View button = agree == 0 ? null : activity.findViewById(agree);
            if (button != null) {
                say("player taps " + ((TextView) button).getText());
                // The click may start further screens; they are collected on the enclosing
                // follow's next pass, which also resets its quiet timer.
                button.performClick();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the run sees: screens, the player's taps, toasts and dialogs. */
    private static void say(String line) {
        System.out.println("[run] " + line);
    }

    private static void texts(View view, List<String> into) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // Newlines become spaces so each entry stays on one output line; text over 40
            // characters is cut to its first 40 plus "…", so a 55-character label prints as 41
            // characters.
            into.add(text.length() > 40 ? text.substring(0, 40) + "…" : text);
        }
        // Depth-first in child order, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
