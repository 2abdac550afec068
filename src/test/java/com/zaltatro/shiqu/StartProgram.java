package com.zaltatro.shiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the program as a phone does, under Robolectric: ShiquApplication, then the launcher's
 * ShiquSplashActivity, idled through its 1 s delay to AudioIdentifyMainActivity; prints the texts
 * shown and writes a screenshot (target/start-screen.png, or -Dstart.screenshot=FILE).
 * <p>
 * Run: {@code mvn -B -Pstart test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false}
 * (the profile start brings the native graphics runtime that also has a Linux arm64 build).
 * <p>
 * Its name doesn't end in Test, so the normal test run leaves it out. Until every class that the
 * start reaches compiles, it lists those that are still missing (the start's classes are named
 * here only as strings, so this file compiles whatever is left out of the build).
 */
public class StartProgram {

    /** The start in the order it runs. */
    static final String[] START_PATH = {
            "com.zaltatro.shiqu.app.ShiquApplication",
            "com.zaltatro.common.app.KGCommonApplication",
            "com.zaltatro.common.app.AppDelegate",
            "com.zaltatro.common.app.AppInitHelper",
            "com.zaltatro.shiqu.ShiquSplashActivity",
            "com.zaltatro.shiqu.AudioIdentifyMainActivity",
            "com.zaltatro.android.audioidentify.NewAudioIdentifyFragment",
    };

    /** The services that the program binds (as the manifest declares them). */
    static final String[] SERVICES = {
            "com.zaltatro.common.service.KGCommonService",
            "com.zaltatro.framework.service.KugouBackgroundService",
            "com.zaltatro.framework.service.KugouPlaybackService",
    };

    @Test
    public void start() throws Exception {
        List<String> missing = new ArrayList<String>();
        Set<String> reached = reachedClasses();
        for (String name : reached) {
            if (!loadable(name)) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("The start can't run yet: ").append(missing.size()).append(" of the ")
                    .append(reached.size()).append(" classes that it reaches don't compile yet.\n");
            sb.append("On the start's own path:\n");
            for (String name : START_PATH) {
                sb.append(loadable(name) ? "  ok       " : "  MISSING  ").append(name).append('\n');
            }
            sb.append("All missing:\n");
            for (String name : missing) {
                sb.append("  ").append(name).append('\n');
            }
            System.out.println(sb);
            fail(sb.toString());
        }
        System.setProperty("robolectric.logging", "stdout");
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue("the start failed: " + result.getFailures(), result.wasSuccessful());
    }

    private static boolean loadable(String name) {
        try {
            Class.forName(name, false, StartProgram.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
    private static final Pattern IMPORT = Pattern.compile("^\\s*import\\s+(static\\s+)?([\\w.]+?)(\\.\\*)?\\s*;", Pattern.MULTILINE);
    private static final Pattern QUALIFIED = Pattern.compile("\\b((?:com|net|stubserver)(?:\\.\\w+)+)");
    private static final Pattern WORD = Pattern.compile("\\b[A-Z]\\w*");

    /**
     * The classes of the source files that the start's path names, directly or through the files
     * they name (imports, same-package names and qualified names), found by reading the sources.
     */
    static Set<String> reachedClasses() throws IOException {
        Map<String, File> files = new HashMap<String, File>();
        Map<String, List<String>> byPackage = new HashMap<String, List<String>>();
        for (String root : new String[]{"src/main/java", "stubs"}) {
            index(new File(root), files, byPackage);
        }
        Set<String> seen = new LinkedHashSet<String>();
        Deque<String> queue = new ArrayDeque<String>();
        List<String> roots = new ArrayList<String>(Arrays.asList(START_PATH));
        roots.addAll(Arrays.asList(SERVICES));
        for (String name : roots) {
            if (files.containsKey(name) && seen.add(name)) {
                queue.add(name);
            }
        }
        while (!queue.isEmpty()) {
            String name = queue.poll();
            String text = new String(Files.readAllBytes(files.get(name).toPath()), StandardCharsets.UTF_8);
            String pkg = name.substring(0, name.lastIndexOf('.'));
            Set<String> words = new TreeSet<String>();
            Matcher w = WORD.matcher(text);
            while (w.find()) {
                words.add(w.group());
            }
            List<String> found = new ArrayList<String>();
            List<String> searched = new ArrayList<String>();
            searched.add(pkg);
            Matcher m = IMPORT.matcher(text);
            while (m.find()) {
                if (m.group(3) != null) {
                    searched.add(m.group(2));
                } else {
                    found.add(m.group(2));
                }
            }
            for (String p : searched) {
                List<String> inPackage = byPackage.get(p);
                if (inPackage != null) {
                    for (String c : inPackage) {
                        if (words.contains(c.substring(c.lastIndexOf('.') + 1))) {
                            found.add(c);
                        }
                    }
                }
            }
            Matcher q = QUALIFIED.matcher(text);
            while (q.find()) {
                found.add(q.group(1));
            }
            for (String ref : found) {
                // a.b.C.D or a.b.C.method: the file is the longest prefix that names one
                String c = ref;
                while (!files.containsKey(c) && c.lastIndexOf('.') > 0) {
                    c = c.substring(0, c.lastIndexOf('.'));
                }
                if (files.containsKey(c) && seen.add(c)) {
                    queue.add(c);
                }
            }
        }
        return new TreeSet<String>(seen);
    }

    private static void index(File dir, Map<String, File> files, Map<String, List<String>> byPackage)
            throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                index(f, files, byPackage);
            } else if (f.getName().endsWith(".java")) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                Matcher m = PACKAGE.matcher(text);
                String pkg = m.find() ? m.group(1) : "";
                String name = pkg + "." + f.getName().substring(0, f.getName().length() - 5);
                files.put(name, f);
                List<String> inPackage = byPackage.get(pkg);
                if (inPackage == null) {
                    inPackage = new ArrayList<String>();
                    byPackage.put(pkg, inPackage);
                }
                inPackage.add(name);
            }
        }
    }

    /**
     * The start itself, run by {@link #start()} once everything it reaches compiles.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("start: application " + app.getClass().getName() + ", process "
                    + field("com.zaltatro.common.app.KGCommonApplication", "processName"));
            System.out.println("start: AppDelegate "
                    + (field("com.zaltatro.common.app.KGCommonApplication", "delegate") != null
                    ? "created" : "NOT created"));
            System.out.println("start: skin " + (field("com.zaltatro.common.skin.SkinColorHelper", "context") != null
                    ? "initialised" : "NOT initialised"));

            Object server = Class.forName("stubserver.StubServer").getMethod("get").invoke(null);
            System.out.println("start: stand-in server at "
                    + server.getClass().getMethod("getBaseUrl").invoke(server));

            // Robolectric connects a bind only to a service whose binder the run registers
            for (String name : SERVICES) {
                Class<? extends Service> cls = (Class) Class.forName(name);
                Service service = Robolectric.setupService(cls);
                Intent intent = new Intent(app, cls);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                        service.onBind(intent));
            }
            shadowOf(Looper.getMainLooper()).idle();

            Class<? extends Activity> splash = (Class) Class.forName("com.zaltatro.shiqu.ShiquSplashActivity");
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, splash.getName());
            ActivityController<? extends Activity> splashController = Robolectric.buildActivity(splash, launch).setup();
            System.out.println("start: " + splash.getSimpleName() + " shown");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().endsWith("UpdateDBActivity")) {
                // the database upgrade runs first; its result lets the splash go on
                System.out.println("start: database upgrade (" + next.getComponent().getShortClassName() + ")");
                Class<? extends Activity> upgradeClass = (Class) Class.forName(next.getComponent().getClassName());
                Activity upgrade = Robolectric.buildActivity(upgradeClass, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
                shadowOf(splashController.get()).receiveResult(next, shadowOf(upgrade).getResultCode(),
                        shadowOf(upgrade).getResultIntent());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                next = shadowOf(app).getNextStartedActivity();
            }
            assertEquals("com.zaltatro.shiqu.AudioIdentifyMainActivity", next.getComponent().getClassName());
            assertTrue("the splash finishes", splashController.get().isFinishing());
            Class<? extends Activity> mainClass = (Class) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> main = Robolectric.buildActivity(mainClass, next).setup();
            // the update and config checks are posted 1 s after the main screen opens
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("start: " + mainClass.getSimpleName() + " shown");

            View root = main.get().getWindow().getDecorView();
            System.out.println("start: visible texts:");
            printTexts(root);
            writeScreenshot(root, new File(System.getProperty("start.screenshot", "target/start-screen.png")));
        }

        private static Object field(String className, String name) throws Exception {
            Field f = Class.forName(className).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) {
                    System.out.println("  " + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }

        private static void writeScreenshot(View root, File file) throws IOException {
            int width = root.getWidth();
            int height = root.getHeight();
            if (width == 0 || height == 0) {
                width = root.getResources().getDisplayMetrics().widthPixels;
                height = root.getResources().getDisplayMetrics().heightPixels;
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, width, height);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("start: screenshot " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
        }
    }
}
