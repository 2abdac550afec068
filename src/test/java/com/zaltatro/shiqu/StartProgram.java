/*
 * Drives the program's start path and prints how far it got, failing unless the path ends on
 * AudioIdentifyMainActivity with the splash finishing. The outer test does no work itself: it runs
 * the nested Run class through its own JUnitCore and reports that run's failures. Run works in a
 * fixed order. It reads the application's static state, registers a binder for each service in
 * SERVICES and binds the message service again, then launches the splash and follows an optional
 * database-upgrade activity back to it. Last, it opens the main screen and dumps its visible texts
 * and a screenshot. Most program classes are reached by name through reflection.
 */
package com.zaltatro.shiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import java.time.Duration;

/**
 * Starts the program as a phone does, under Robolectric: ShiquApplication, then the launcher's
 * ShiquSplashActivity, idled through its 1 s delay to AudioIdentifyMainActivity; prints the texts
 * shown and writes a screenshot (target/start-screen.png, or -Dstart.screenshot=FILE).
 * <p>
 * Run: {@code mvn -B -Pstart test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false}
 * (the profile start brings the native graphics runtime that also has a Linux arm64 build).
 * <p>
 * Its name doesn't end in Test, so the normal test run leaves it out. It runs the start itself
 * ({@link Run}) with Robolectric's log sent to stdout.
 */
public class StartProgram {

    /** The services that the program binds (as the manifest declares them). */
    static final String[] SERVICES = {
            "com.zaltatro.common.service.KGCommonService",
            "com.zaltatro.framework.service.KugouBackgroundService",
            "com.zaltatro.framework.service.KugouPlaybackService",
            "com.zaltatro.common.service.KGMessageService",
    };

    /**
     * A failure inside the nested run would otherwise show only as a false result, so each
     * failure's stack trace is printed before the assertion, whose message lists them all.
     */
    @Test
    public void start() throws Exception {
        // Set before the nested run starts, so the Robolectric runner it creates reads it.
        System.setProperty("robolectric.logging", "stdout");
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue("the start failed: " + result.getFailures(), result.wasSuccessful());
    }

    /**
     * The start itself, run by {@link #start()}.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        /**
         * Robolectric has already created the application and run its onCreate before this method
         * starts. The three prints show what that start left in static fields: the process name,
         * whether the delegate exists, and whether the skin helper got a context.
         */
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

            // get is static, hence invoke(null); the returned object is also asked for its base
            // URL by reflection, and any missing class or method throws and fails the run.
            Object server = Class.forName("stubserver.StubServer").getMethod("get").invoke(null);
            System.out.println("start: stand-in server at "
                    + server.getClass().getMethod("getBaseUrl").invoke(server));

            // Robolectric connects a bind only to a service whose binder the run registers
            for (String name : SERVICES) {
                // Class.forName gives Class<?>, so the raw cast, whose warning is suppressed
                // above, is needed to match setupService's typed parameter.
                Class<? extends Service> cls = (Class) Class.forName(name);
                // setupService creates the service and calls its onCreate. The binder from onBind
                // is then registered for an intent naming the same component, so a later bind with
                // such an intent is connected to it.
                Service service = Robolectric.setupService(cls);
                Intent intent = new Intent(app, cls);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                        service.onBind(intent));
            }
            // the app's start bound the message service before its binder was registered: bind again
            Class.forName("com.zaltatro.common.service.relay.ServiceExitHelper")
                    .getMethod("bindToMessageService", android.content.Context.class).invoke(null, app);
            // Runs the connection callbacks that the rebind posted to the main thread; the
            // registrations above must come before the rebind for it to be connected.
            shadowOf(Looper.getMainLooper()).idle();

            Class<? extends Activity> splash = (Class) Class.forName("com.zaltatro.shiqu.ShiquSplashActivity");
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, splash.getName());
            // setup takes the splash through create, start, post-create, resume and visible. The
            // intent's launcher action and category, together with the explicit class name, match
            // what a home screen sends.
            ActivityController<? extends Activity> splashController = Robolectric.buildActivity(splash, launch).setup();
            System.out.println("start: " + splash.getSimpleName() + " shown");
            // Advances Robolectric's clock by 1 s, running what the splash posted with a delay up
            // to then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            Intent next = shadowOf(app).getNextStartedActivity();
            // next can be null here, and only this branch guards against it; a null next that
            // reaches the assertion below throws a NullPointerException instead.
            if (next != null && next.getComponent().getClassName().endsWith("UpdateDBActivity")) {
                // the database upgrade runs first; its result lets the splash go on
                System.out.println("start: database upgrade (" + next.getComponent().getShortClassName() + ")");
                Class<? extends Activity> upgradeClass = (Class) Class.forName(next.getComponent().getClassName());
                Activity upgrade = Robolectric.buildActivity(upgradeClass, next).setup().get();
                // Gives the upgrade 3 s of looper time to finish its work and set its result
                // before that result is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
                // Robolectric doesn't hand an activity's result back to its caller by itself.
                // receiveResult finds the request code the splash used for next and calls the
                // splash's onActivityResult with the upgrade's code and data.
                shadowOf(splashController.get()).receiveResult(next, shadowOf(upgrade).getResultCode(),
                        shadowOf(upgrade).getResultIntent());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                // Once the splash goes on, this is the intent it started next, expected to be the
                // main screen.
                next = shadowOf(app).getNextStartedActivity();
            }
            assertEquals("com.zaltatro.shiqu.AudioIdentifyMainActivity", next.getComponent().getClassName());
            assertTrue("the splash finishes", splashController.get().isFinishing());
            Class<? extends Activity> mainClass = (Class) Class.forName(next.getComponent().getClassName());
            // Built from the splash's own intent, so the main screen sees the action and extras
            // the splash sent.
            ActivityController<? extends Activity> main = Robolectric.buildActivity(mainClass, next).setup();
            // the update and config checks are posted 1 s after the main screen opens
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // Unlike the looper clock above, this is real time: work that those checks hand to
            // other threads gets 1.5 s to run. The idle that follows then runs whatever they
            // posted back to the main thread.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("start: " + mainClass.getSimpleName() + " shown");

            // The decor view is the window's root, so the dump and the screenshot cover everything
            // the window draws, not only the content view.
            View root = main.get().getWindow().getDecorView();
            System.out.println("start: visible texts:");
            printTexts(root);
            // The path comes from the system property start.screenshot, else
            // target/start-screen.png relative to the working directory.
            writeScreenshot(root, new File(System.getProperty("start.screenshot", "target/start-screen.png")));
        }

        /**
         * Reads a static field, private or not, by class and field name. A missing class or field
         * throws and fails the run, and an instance field makes get(null) throw.
         */
        private static Object field(String className, String name) throws Exception {
            Field f = Class.forName(className).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        }

        /**
         * Prints every non-blank text of visible TextViews, and so also of their subclasses such
         * as Button, in depth-first order with parents first. A view that is INVISIBLE or GONE is
         * skipped with its whole subtree, so visible children of a hidden parent never print.
         */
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
            // A window that was never laid out reports 0x0. It is then measured and laid out at
            // the display size, for example 360x640 px under the qualifiers w360dp-h640dp-mdpi,
            // where one dp is one pixel.
            int width = root.getWidth();
            int height = root.getHeight();
            if (width == 0 || height == 0) {
                width = root.getResources().getDisplayMetrics().widthPixels;
                height = root.getResources().getDisplayMetrics().heightPixels;
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, width, height);
            }
            // ARGB_8888 holds 4 bytes per pixel, so a 360x640 screen takes 921,600 bytes.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // getAbsoluteFile comes first because a bare name such as shot.png has no parent, and
            // getParentFile would give null. mkdirs lets the default target/ path work when the
            // folder is missing.
            file.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality 100 is ignored; the finally block closes the
                // stream even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("start: screenshot " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
        }
    }
}
