package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start under Robolectric, the Android host here. It launches AppActivity as a user who
 * allowed the app's permissions, with the calendar stand-in registered, and does the engine's part
 * for the game script: it reads bridge calls from standard input, one a line, as the script's
 * jsb.reflection.callStaticMethod makes them (a class, a static method, an optional JNI signature,
 * then the arguments; quote an argument that holds spaces), e.g.
 * {@code com/dortetix/OsUtils getDeviceId}. Each runs on the main thread, then the main looper
 * runs, and it prints the return value, the script lines sent to the game, the activities started
 * and the dialogs shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private int _scriptLines;
    private int _dialogs;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("started " + AppActivity._activity.getComponentName().flattenToShortString());
        report(app);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                call(line);
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            report(app);
        }
    }

    private static void call(String line) throws Exception {
        List<String> words = new ArrayList<String>();
        Matcher matcher = ARGUMENT.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        if (words.size() < 2) {
            throw new IllegalArgumentException("a call is: class method [signature] arguments...");
        }
        Class<?> target = Class.forName(words.get(0).replace('/', '.'));
        String signature = words.size() > 2 && words.get(2).startsWith("(") ? words.get(2) : null;
        List<String> args = words.subList(signature == null ? 2 : 3, words.size());
        for (Method method : target.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(words.get(1))
                    || (signature != null && !signature.equals(signatureOf(method)))) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args);
            if (values != null) {
                Object value = method.invoke(null, values);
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
                    return null;
                }
            }
        } catch (NumberFormatException e) {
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
        return "L" + type.getName().replace('.', '/') + ";";
    }

    /** Lets the main looper run, then prints what the app sent to the game, started and showed. */
    private void report(Application app) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        for (; _scriptLines < lines.size(); _scriptLines++) {
            System.out.println("script: " + lines.get(_scriptLines).msg);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity: " + intent);
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; _dialogs < dialogs.size(); _dialogs++) {
            Dialog dialog = dialogs.get(_dialogs);
            if (dialog instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
    }
}
