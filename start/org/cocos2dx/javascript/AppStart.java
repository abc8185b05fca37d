package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.android.providers.calendar.CalendarProvider;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start under Robolectric, the Android host here. It launches AppActivity as on a fresh
 * install, with no permission granted and the calendar stand-in registered, and does the engine's
 * part for the game script: it reads bridge calls from standard input, one a line, as the script's
 * jsb.reflection.callStaticMethod makes them (a class, a static method, an optional JNI signature,
 * then the arguments; quote an argument that holds spaces), e.g.
 * {@code com/dortetix/OsUtils getDeviceId}. Other lines play the device and the player:
 * {@code allow} or {@code deny} answers the newest permission request, {@code tap TEXT} presses a
 * dialog's button or a view of the app's screen on top by its id name, {@code back} leaves the
 * screen on top, and {@code download ID PERCENT} moves a download on. After each line the main
 * looper runs, and it prints what the app sent to the game, reported, asked and started, and the
 * dialogs it showed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Group 1 is a quoted run without its quotes; group 2 is a run of non-space characters. For
     * example, tap "a b" gives tap and a b. A quote inside a word stays part of that word.
     */
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private Application _app;
    private ActivityController<AppActivity> _game;
    /** The screens opened over the game, the top first. */
    private final Deque<Screen> _screens = new ArrayDeque<Screen>();
    /** The permission requests not answered yet, the newest last. */
    private final List<IntentForResult> _permissionRequests = new ArrayList<IntentForResult>();
    /**
     * _logLines, _dialogs and _downloads count the log lines, shown dialogs and download requests
     * already handled, so each report covers only newer ones.
     */
    private int _logLines;
    private int _dialogs;
    private int _downloads;

    /** A screen that the app started: one of its own activities, or else a screen of the system. */
    private static class Screen {
        final IntentForResult started;
        final ActivityController<? extends Activity> controller;

        Screen(IntentForResult started, ActivityController<? extends Activity> controller) {
            this.started = started;
            this.controller = controller;
        }
    }

    public static void main(String[] args) {
        // Runs through JUnit so the Robolectric runner sets up the Android environment. The
        // process exit status is 1 when that run fails.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        _app = RuntimeEnvironment.getApplication();
        // Registered before the activity starts, as the calendar calls need it.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        final ClipboardManager clipboard = _app.getSystemService(ClipboardManager.class);
        // Prints every clip the app copies.
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
            }
        });
        // Nothing is granted here, so the app's startup permission request shows up as the first
        // waiting request.
        _game = Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("started " + _game.get().getComponentName().flattenToShortString());
        report();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading stops at end of input or once the game activity finishes.
        for (String line; !_game.get().isFinishing() && (line = in.readLine()) != null; ) {
            // Blank lines are skipped and trigger no report.
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // A line is a command only when both word and word count match exactly. Otherwise
                // it is taken as a bridge call, so "tap a b" is read as class tap, method a.
                List<String> words = words(line);
                if (!act(words)) {
                    call(words);
                }
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Runs after failed lines too, so whatever the app did before failing is still shown.
            report();
        }
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        Matcher matcher = ARGUMENT.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return words;
    }

    /** Carries out a line that plays the device or the player; false when it is a bridge call. */
    private boolean act(List<String> words) throws Exception {
        String command = words.get(0);
        if ((command.equals("allow") || command.equals("deny")) && words.size() == 1) {
            answer(command.equals("allow"));
        } else if (command.equals("tap") && words.size() == 2) {
            tap(words.get(1));
        } else if (command.equals("back") && words.size() == 1) {
            back();
        } else if (command.equals("download") && words.size() == 3) {
            download(Long.parseLong(words.get(1)), Integer.parseInt(words.get(2)));
        } else {
            return false;
        }
        return true;
    }

    /** Answers the newest permission request as the device's dialog would. */
    private void answer(boolean allow) {
        if (_permissionRequests.isEmpty()) {
            throw new IllegalStateException("no permission request is waiting for an answer");
        }
        // The newest request is answered first.
        IntentForResult request = _permissionRequests.remove(_permissionRequests.size() - 1);
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) {
            // Granting on the application makes later permission checks see it. A denial records
            // nothing.
            shadowOf(_app).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivered as the result of the permission request intent, carrying names and results in
        // the extras, so the activity's onRequestPermissionsResult receives it.
        shadowOf(_game.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Presses the showing dialog's button labelled text, or else the view of that id name on top. */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While an alert dialog shows, only its visible buttons are matched, by exact label. Views
        // underneath are not searched.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
        } else {
            // The top screen is the first one with a controller. System screens have no views and
            // are skipped.
            Activity top = _game.get();
            for (Screen screen : _screens) {
                if (screen.controller != null) {
                    top = screen.controller.get();
                    break;
                }
            }
            // getIdentifier gives 0 when the name is not an id of the app.
            int id = _app.getResources().getIdentifier(text, "id", _app.getPackageName());
            View view = id == 0 ? null : top.findViewById(id);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        // Also reached when a dialog is showing but none of its buttons has this label.
        throw new IllegalArgumentException("nothing to tap is named " + text);
    }

    /** Leaves the screen on top: the app's own as by the back key, the system's back to the app. */
    private void back() {
        Screen top = _screens.peek();
        if (top == null) {
            // The back key on the game goes to its onBackPressed. If that finishes the activity,
            // the read loop ends.
            _game.get().onBackPressed();
        } else if (top.controller != null) {
            top.controller.get().onBackPressed();
        } else {
            // A system screen is dropped at once and hands RESULT_CANCELED back.
            _screens.pop();
            close(top, Activity.RESULT_CANCELED, null);
        }
    }

    /** Reports the share of a download done, out of 100 bytes; at 100 the download is complete. */
    private void download(long id, int percent) {
        DownloadManager.Request request = shadowOf(_app.getSystemService(DownloadManager.class)).getRequest(id);
        // Percentages outside 0 to 100 are refused, like unknown ids.
        if (request == null || percent < 0 || percent > 100) {
            throw new IllegalArgumentException("no download " + id + " at " + percent + "%");
        }
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // The total is 100 bytes, so bytes done equal the percentage: 40 gives 40 of 100.
        shadow.setTotalSize(100);
        shadow.setBytesSoFar(percent);
        shadow.setStatus(percent == 100 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
        // Only a finished download sends ACTION_DOWNLOAD_COMPLETE with its id, as a device does.
        if (percent == 100) {
            _app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    private static void call(List<String> words) throws Exception {
        if (words.size() < 2) {
            throw new IllegalArgumentException("a call is: class method [signature] arguments...");
        }
        // Slash-separated names as the script writes them: com/dortetix/OsUtils becomes
        // com.dortetix.OsUtils.
        Class<?> target = Class.forName(words.get(0).replace('/', '.'));
        // The third word counts as a signature only when it starts with "("; otherwise it is the
        // first argument.
        String signature = words.size() > 2 && words.get(2).startsWith("(") ? words.get(2) : null;
        List<String> args = words.subList(signature == null ? 2 : 3, words.size());
        // Public static methods of that name are tried in getMethods order. The first whose
        // parameters all convert from the arguments is invoked.
        for (Method method : target.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(words.get(1))
                    || (signature != null && !signature.equals(signatureOf(method)))) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args);
            if (values != null) {
                Object value = method.invoke(null, values);
                // Void methods print no return line; a null return prints "return: null".
                if (method.getReturnType() != void.class) {
                    System.out.println("return: " + value);
                }
                return;
            }
        }
        throw new NoSuchMethodException("no static " + words.get(1) + " in " + target.getName()
                + " takes " + args);
    }

    /** The arguments as the parameter types, or null when they don't fit. */
    private static Object[] convert(Class<?>[] types, List<String> args) {
        // The argument count must equal the parameter count.
        if (types.length != args.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                String arg = args.get(i);
                if (types[i] == String.class) {
                    values[i] = arg;
                } else if (types[i] == int.class) {
                    values[i] = Integer.parseInt(arg);
                } else if (types[i] == float.class) {
                    values[i] = Float.parseFloat(arg);
                } else if (types[i] == boolean.class && (arg.equals("true") || arg.equals("false"))) {
                    values[i] = Boolean.parseBoolean(arg);
                } else {
                    // Parameter types other than String, int, float and boolean never match, so
                    // such methods cannot be called from here.
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            // A number that does not parse lets the next overload be tried.
            return null;
        }
        return values;
    }

    /** The method's JNI signature, e.g. (Ljava/lang/String;I)V. */
    private static String signatureOf(Method method) {
        StringBuilder signature = new StringBuilder("(");
        for (Class<?> type : method.getParameterTypes()) {
            signature.append(descriptorOf(type));
        }
        return signature.append(')').append(descriptorOf(method.getReturnType())).toString();
    }

    private static String descriptorOf(Class<?> type) {
        if (type == void.class) return "V";
        if (type == int.class) return "I";
        if (type == float.class) return "F";
        if (type == boolean.class) return "Z";
        // Every other class becomes an object descriptor: String gives Ljava/lang/String;.
        return "L" + type.getName().replace('.', '/') + ";";
    }

    /**
     * Lets the main looper run, then prints what the app sent to the game, reported, asked and
     * started, and the dialogs it showed, and closes the screens that finished.
     */
    private void report() throws Exception {
        // The looper runs first, so work posted by the last line is logged before the log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<ShadowLog.LogItem> lines = ShadowLog.getLogs();
        for (; _logLines < lines.size(); _logLines++) {
            ShadowLog.LogItem item = lines.get(_logLines);
            if (item.tag.equals(Cocos2dxJavascriptJavaBridge.TAG)) {
                System.out.println("script: " + item.msg);
            } else if (item.tag.equals("umeng") || item.tag.equals("applog")) {
                System.out.println("report: " + item.msg);
            }
        }
        ShadowVibrator vibrator = shadowOf(_app.getSystemService(Vibrator.class));
        if (vibrator.getMilliseconds() > 0) {
            System.out.println("vibrate: " + vibrator.getMilliseconds() + " ms");
            // Reset after printing, so the same vibration is not printed again.
            ShadowVibrator.reset();
        }
        // A device's download manager knows no size until the download starts.
        ShadowDownloadManager downloads = shadowOf(_app.getSystemService(DownloadManager.class));
        for (; _downloads < downloads.getRequestCount(); _downloads++) {
            // Each new request starts with size -1, until a download line gives it a size.
            shadowOf(downloads.getRequest(_downloads)).setTotalSize(-1);
        }
        List<IntentForResult> started = new ArrayList<IntentForResult>();
        // Drains every start the application recorded. Inserting each at the front reverses the
        // order they come out in, and open pushes them in that reversed order.
        for (IntentForResult next; (next = shadowOf(_app).getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        // The plain started-activities list is cleared too, so it does not keep growing.
        shadowOf(_app).clearNextStartedActivities();
        for (IntentForResult next : started) {
            open(next);
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; _dialogs < dialogs.size(); _dialogs++) {
            Dialog dialog = dialogs.get(_dialogs);
            // Other dialogs are counted but not printed.
            if (dialog instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        // Finished screens leave the stack, and their result code and intent go to close.
        for (Iterator<Screen> screens = _screens.iterator(); screens.hasNext(); ) {
            Screen screen = screens.next();
            if (screen.controller != null && screen.controller.get().isFinishing()) {
                screens.remove();
                Activity activity = screen.controller.get();
                close(screen, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
        if (_game.get().isFinishing()) {
            System.out.println("closed: " + AppActivity.class.getSimpleName());
        }
    }

    /**
     * Opens a screen that the app started: the device's permission dialog waits for an answer, the
     * app's own activities run and the system's screens are printed.
     */
    private void open(IntentForResult started) throws Exception {
        ComponentName component = started.intent.getComponent();
        // Permission requests are held until an allow or deny line answers them.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            _permissionRequests.add(started);
            System.out.println("permissions: " + String.join(", ", started.intent.getStringArrayExtra(
                    PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (request " + started.requestCode + ")");
        } else if (component == null || !component.getPackageName().equals(_app.getPackageName())) {
            System.out.println("activity: " + started.intent);
            _screens.push(new Screen(started, null));
        } else {
            // One of the app's own activities is built with its intent and brought up to resumed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(component.getClassName()).asSubclass(Activity.class), started.intent).setup();
            _screens.push(new Screen(started, controller));
            // When the screen holds a WebView, the URL it loaded is printed next to its name.
            WebView webView = webViewIn(controller.get().getWindow().getDecorView());
            System.out.println("screen: " + controller.get().getClass().getSimpleName()
                    + (webView == null ? "" : " " + shadowOf(webView).getLastLoadedUrl()));
        }
    }

    /** Closes a screen, handing its result to the game when the game started it for one. */
    private void close(Screen screen, int resultCode, Intent data) {
        if (screen.controller != null) {
            // Takes the activity through pause, stop and destroy.
            screen.controller.pause().stop().destroy();
            System.out.println("closed: " + screen.controller.get().getClass().getSimpleName());
        } else {
            System.out.println("closed: " + screen.started.intent.getAction());
        }
        // A start that asked for no result has a negative request code and gets nothing back.
        if (screen.started.requestCode >= 0) {
            shadowOf(_game.get()).receiveResult(screen.started.intent, resultCode, data);
        }
    }

    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth first; the first WebView found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
