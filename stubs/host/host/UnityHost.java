package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meldetro.bleach.BleachActivity;
import com.torrora.android.sdk.dialog.ConfigReader;
import com.torrora.android.sdk.network.Api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the Unity engine that hosts BleachActivity: it starts the server stand-in, then
 * BleachActivity under Robolectric, and takes lines as the game and a player would give them:
 * "<method> [argument]" calls BleachActivity's public method by name; "screen" prints the top
 * activity or dialog with its visible views' id names and texts; "tap <id>", "type <id> <text>",
 * "back". After each line it runs the main looper until the SDK is idle, starts the activities
 * the app started and hands a finished activity's result to the one below it. Logs are printed.
 */
public class UnityHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toasts;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's run, under Robolectric: lines from standard input until its end. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws IOException {
            UnityHost host = new UnityHost();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isBlank()) {
                    System.out.println("> " + line);
                    System.out.println(host.run(line.trim()));
                }
            }
        }
    }

    public UnityHost() throws IOException {
        ShadowLog.stream = System.out;
        ServerStandIn.start(ConfigReader.getString(RuntimeEnvironment.getApplication(), "ServerUrl"));
        stack.add(Robolectric.buildActivity(BleachActivity.class).setup());
        settle();
    }

    public BleachActivity game() {
        return (BleachActivity) stack.get(0).get();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs one line and answers what it did. */
    public String run(String line) {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : null;
        String out;
        try {
            switch (words[0]) {
                case "screen":
                    out = screen();
                    break;
                case "tap":
                    view(arg).performClick();
                    out = "tapped " + arg;
                    break;
                case "type":
                    String[] field = arg.split(" ", 2);
                    ((TextView) view(field[0])).setText(field.length > 1 ? field[1] : "");
                    out = "typed into " + field[0];
                    break;
                case "back":
                    Dialog dialog = dialog();
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                    out = "back";
                    break;
                default:
                    out = call(words[0], arg);
            }
        } catch (RuntimeException e) {
            out = "error: " + e;
        }
        settle();
        return out;
    }

    private String call(String name, String arg) {
        for (Method method : BleachActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1)
                    && method.getDeclaringClass() == BleachActivity.class) {
                try {
                    Object value = arg == null ? method.invoke(game()) : method.invoke(game(), arg);
                    return name + (method.getReturnType() == void.class ? " done" : " -> " + value);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    return name + " failed: " + (e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        return "unknown method: " + name;
    }

    /** Runs the main looper until no request is open, no activity is to start and none finished. */
    public void settle() {
        Looper main = Looper.getMainLooper();
        for (int round = 0; round < 1000; round++) {
            shadowOf(main).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i > 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            if (!changed && Api.pending.get() == 0 && shadowOf(main).isIdle()) {
                break;
            }
            if (!changed) {
                sleep();
            }
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.get(stack.size() - 1).pause();
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> done = stack.remove(index);
        if (index == stack.size()) {
            done.pause();
        }
        done.stop().destroy();
        Activity caller = stack.get(index - 1).get(); 
        try {
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        } catch (RuntimeException notForResult) {
            // It was started without asking for a result.
        }
        if (index == stack.size()) {
            stack.get(index - 1).resume();
        }
    }

    /** The newest showing dialog of the top activity. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = dialog();
        return (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
    }

    public View view(String idName) {
        Resources res = top().getResources();
        int id = res.getIdentifier(idName, "id", top().getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    private String screen() {
        Dialog dialog = dialog();
        StringBuilder out = new StringBuilder(dialog != null ? "dialog " + dialog.getClass().getSimpleName() : "activity " + top().getClass().getSimpleName());
        dump(root(), out);
        return out.toString();
    }

    private void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && !"android".equals(view.getResources().getResourcePackageName(view.getId()))) {
            out.append("\n  ").append(view.getResources().getResourceEntryName(view.getId()));
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
            if (view instanceof TextView) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof WebView) {
                out.append(" ").append(shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
