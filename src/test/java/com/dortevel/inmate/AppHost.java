package com.dortevel.inmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.backend.Backend;

/**
 * Plays the host for the tests: Robolectric runs the app against the stand-in backend (stubs/),
 * and this class does what the device and the user would (the launcher, the device id, taps,
 * typing, waiting for the screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected static final int BACKEND_PORT = 8089;
    private static int devices;

    protected Backend backend;
    protected Application app;
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void startHost() {
        backend = Backend.start(BACKEND_PORT);
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        forgetProcessState();
        // The process start: the system creates the providers the manifest declares.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + (++devices));
    }

    @After
    public void stopHost() {
        Glide.tearDown();
    }

    /**
     * Each test is a new process for the app: the singletons and static lists an earlier test left
     * behind in this class loader are dropped, as a fresh process would not have them.
     */
    private void forgetProcessState() {
        try {
            Path classes = Paths.get(getClass().getClassLoader().getResource("com/dortevel/inmate/data/Prefs.class").toURI())
                    .getParent().getParent().getParent().getParent().getParent();
            List<Path> files;
            try (Stream<Path> walk = Files.walk(classes.resolve("com/dortevel/inmate"))) {
                files = walk.filter(p -> p.toString().endsWith(".class")).collect(java.util.stream.Collectors.toList());
            }
            for (Path file : files) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type;
                try {
                    type = Class.forName(name, false, getClass().getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || type == com.dortevel.inmate.main.InmateApplication.class) {
                            continue;
                        }
                        field.setAccessible(true);
                        if (field.getType() == type) {
                            field.set(null, null);
                        } else if (Collection.class.isAssignableFrom(field.getType()) && field.get(null) != null) {
                            ((Collection<?>) field.get(null)).clear();
                        } else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                            field.set(null, false);
                        }
                    }
                } catch (Throwable ignored) {
                    // a class that can't be loaded holds no state
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher, as the device does when the user taps its icon. */
    protected Activity launchApp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        return launch(launcher);
    }

    /** Brings up the screen an intent names, as the system does for the app's startActivity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        assertNotNull("no activity for " + intent, component);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(task);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(tasks);
        try {
            Class<T> type = (Class<T>) Class.forName(component.getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts another screen and brings it up; it must be of the given type. */
    protected <T extends Activity> T next(Class<T> expected) {
        waitFor("the app to open " + expected.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** The next screen the app asked for, without bringing it up. */
    protected Intent nextIntent() {
        waitFor("the app to start a screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs what is due on the main thread. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread's clock (delays, timeouts, animations). */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Waits for the network and background threads until the condition holds (15 s at most). */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    /** The text of the snackbar the screen shows, or null. */
    protected String snackbar(Activity screen) {
        View view = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The error a TextInputLayout shows under its field, or null. */
    protected String fieldError(Activity screen, int containerId) {
        CharSequence error = ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(containerId)).getError();
        return error == null ? null : error.toString();
    }
}
