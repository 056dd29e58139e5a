package com.dortevel.inmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import java.util.UUID;

import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.imageLibrary.BottomSheetLibraryImageListFragment;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.textEditor.EditorActivity;

import stubs.backend.Backend;
import stubs.backend.State;

/**
 * Plays the host for the tests: Robolectric runs the app against the stand-in backend (stubs/),
 * and this class does what the device and the user would (the launcher, the device id, taps,
 * typing, waiting for the screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.TaskList.class)
public abstract class AppHost {

    protected static final int BACKEND_PORT = 8089;
    protected static final String EMAIL = "jane@example.com";
    protected static final String PASSWORD = "secret123";
    private static int devices;

    protected Backend backend;
    protected Application app;
    private final List<Screen> stack = new ArrayList<>();
    /** Intents the app started that the host has not brought up yet. */
    private final Deque<Intent> started = new ArrayDeque<>();

    @Before
    public void startHost() {
        // A spinner reports a new selection at its next layout, as on a device (Robolectric's
        // default calls the listener at once, inside setSelection).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        backend = Backend.start(BACKEND_PORT);
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        forgetProcessState();
        // The process start: the system creates the providers the manifest declares.
        FirebaseApp.clearInstancesForTest();
        startProviders();
        DeviceMediaStore.photos.clear();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + (++devices));
        current = this;
    }

    @After
    public void stopHost() {
        Glide.tearDown();
        io.reactivex.android.plugins.RxAndroidPlugins.reset();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The numbers the app's classes held when the first test of this class loader started. */
    private static final java.util.Map<Field, Object> startValues = new java.util.HashMap<>();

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
                        } else if (field.getType().isPrimitive()) {
                            // numbers (counters, indexes) go back to the value the process started with
                            if (startValues.containsKey(field)) {
                                field.set(null, startValues.get(field));
                            } else {
                                startValues.put(field, field.get(null));
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // a class that can't be loaded holds no state
                }
            }
            // FileProvider keeps each authority's roots, the last process's cache dir among them.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startProviders() {
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts photos of these sizes (width, height pairs) on the device; returns their media Uris. */
    protected List<Uri> putPhotosOnDevice(int... sizes) {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < sizes.length; i += 2) {
            File file = new File(app.getExternalFilesDir(null), "DCIM/photo_" + (DeviceMediaStore.photos.size() + 1) + ".jpg");
            writePhoto(Uri.fromFile(file), sizes[i], sizes[i + 1]);
            DeviceMediaStore.photos.add(file);
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DeviceMediaStore.photos.size()));
        }
        return uris;
    }

    /** Writes a plain photo of that size where the Uri points (a file, or a provider's content). */
    protected void writePhoto(Uri target, int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3A7BD5 + DeviceMediaStore.photos.size() * 0x101010);
        try {
            OutputStream out;
            if ("file".equals(target.getScheme())) {
                new File(target.getPath()).getParentFile().mkdirs();
                out = new java.io.FileOutputStream(target.getPath());
            } else {
                out = app.getContentResolver().openOutputStream(target);
            }
            try (OutputStream stream = out) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the device's camera app for a capture intent the app started: the photo is written to
     * the intent's EXTRA_OUTPUT and the screen that asked gets RESULT_OK.
     */
    protected void takePhoto(Activity requester, Intent capture, int width, int height) {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        writePhoto(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), width, height);
        answer(requester, Activity.RESULT_OK, null);
    }

    /**
     * Hands back the result of a screen of another app (camera, gallery picker, account picker)
     * that the requester started for a result.
     */
    protected void answer(Activity requester, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(requester).getNextStartedActivityForResult();
        assertNotNull("the screen started nothing for a result", request);
        shadowOf(requester).callOnActivityResult(request.requestCode, resultCode, data);
        idle();
    }

    /** Starts the app from its launcher, as the device does when the user taps its icon. */
    protected Activity launchApp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        return launch(launcher);
    }

    /** A user who signed up and verified the address earlier: the backend already holds it. */
    protected State.User registeredUser(String email, String password) {
        State.User user = new State.User();
        user.uuid = UUID.randomUUID().toString();
        user.profileId = String.valueOf(backend.state.users.size() + 1);
        user.email = email;
        user.password = password;
        user.verified = true;
        backend.state.users.add(user);
        return user;
    }

    /** Starts the app and waits past the splash for the login screen. */
    protected LoginActivity startToLogin() {
        launchApp();
        waitFor("the device token", () -> !Prefs.getInstance().getRegistrationToken().isEmpty());
        advance(3000);
        return next(LoginActivity.class);
    }

    /** Starts the app and logs in from the login screen, as the user would. */
    protected HomeActivity logIn(String email, String password) {
        LoginActivity login = startToLogin();
        type(login, R.id.login_email_edit_text, email);
        type(login, R.id.login_password_edit_text, password);
        tap(login, R.id.login_button);
        return next(HomeActivity.class);
    }

    /** Starts the app as a registered user who logs in. */
    protected HomeActivity startLoggedIn() {
        registeredUser(EMAIL, PASSWORD);
        return logIn(EMAIL, PASSWORD);
    }

    /**
     * Brings up the screen an intent names, as the system does for the app's startActivity: the
     * screen below is paused and stopped, and an activity started for a result gets it back when
     * it finishes.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        assertNotNull("no activity for " + intent, component);
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        Screen screen = new Screen();
        if (below != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(below.activity()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(below.activity()).getNextStartedActivityForResult();
                screen.requester = below;
                screen.requestCode = forResult.requestCode;
            }
            Screen existing = null;
            for (Screen s : stack) {
                if (s.activity().getComponentName().equals(component)) existing = s;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && existing != null) {
                // The screens above it are finished; with SINGLE_TOP it gets the intent itself,
                // otherwise it is finished too and started anew.
                while (stack.get(stack.size() - 1) != existing) {
                    stack.remove(stack.size() - 1).close();
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    existing.controller.newIntent(intent);
                    existing.comeBack();
                    idle();
                    return (T) existing.activity();
                }
                stack.remove(stack.size() - 1).close();
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).close();
                }
            } else {
                below.leave();
            }
        }
        try {
            Class<T> type = (Class<T>) Class.forName(component.getClassName());
            screen.controller = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        stack.add(screen);
        idle();
        return (T) screen.activity();
    }

    /** Waits until the app starts another screen and brings it up; it must be of the given type. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** The next screen the app asked for, without bringing it up. */
    protected Intent nextIntent() {
        waitFor("the app to start a screen", () -> !started.isEmpty());
        return started.poll();
    }

    /** Presses the system back key on the screen on top. */
    protected void pressBack() {
        top().onBackPressed();
        settle();
    }

    /** The screen on top of the app's task. */
    protected Activity top() {
        settle();
        return stack.get(stack.size() - 1).activity();
    }

    /** What the system does between events: it notes the screens the app started and removes the
     * ones that finished, handing a result to the screen that asked for it and resuming the one
     * below. */
    private void settle() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i).close();
            if (screen.requester != null && stack.contains(screen.requester)) {
                shadowOf(screen.requester.activity()).callOnActivityResult(screen.requestCode,
                        shadowOf(screen.activity()).getResultCode(), shadowOf(screen.activity()).getResultIntent());
            }
            if (wasTop && !stack.isEmpty() && started.isEmpty()) {
                stack.get(stack.size() - 1).comeBack();
            }
        }
    }

    private static AppHost current;

    /** The task list shows, as on a device, the screen the app started last on top. */
    @Implements(ActivityManager.class)
    public static class TaskList extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
            current.settle();
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = !current.started.isEmpty() ? current.started.peekLast().getComponent()
                    : current.stack.get(current.stack.size() - 1).activity().getComponentName();
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            tasks.add(task);
            return tasks;
        }
    }

    /** One activity the host brought up and where it is in its life. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen requester;
        int requestCode;
        boolean stopped, destroyed;

        Activity activity() {
            return controller.get();
        }

        void leave() {
            if (!stopped) {
                controller.pause().stop();
                stopped = true;
            }
        }

        void comeBack() {
            if (stopped) {
                controller.restart().resume();
                stopped = false;
            }
        }

        void close() {
            leave();
            if (!destroyed) {
                controller.destroy();
                destroyed = true;
            }
        }
    }

    /** Runs what is due on the main thread. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        settle();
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

    /**
     * Waits until the main thread has had nothing to do for a while (100 ms): the rest of a reply
     * whose first part the test just saw (an observer's onComplete after its onNext) has run.
     */
    protected void quiet() {
        for (int calm = 0; calm < 5; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                calm++;
            } else {
                idle();
                calm = 0;
            }
        }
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

    /** The user switches to another app and back: the screen on top is stopped and restarted. */
    protected void leaveAndComeBack() {
        Screen screen = stack.get(stack.size() - 1);
        screen.leave();
        screen.comeBack();
        idle();
    }

    /** The user turns the device: the screen on top is recreated in the other orientation. */
    protected void rotate() {
        Screen screen = stack.get(stack.size() - 1);
        android.content.res.Configuration config = new android.content.res.Configuration(
                screen.activity().getResources().getConfiguration());
        config.orientation = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        screen.controller.configurationChange(config).visible();
        idle();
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

    /**
     * Fills a form as the user would (each text into the field of the same place) and taps its
     * button; returns the error the TextInputLayout then shows, or null.
     */
    protected String formError(Activity screen, int button, int[] fields, String[] texts, int containerId) {
        for (int i = 0; i < fields.length; i++) {
            type(screen, fields[i], texts[i]);
        }
        tap(screen, button);
        return fieldError(screen, containerId);
    }

    /**
     * Plays the system's permission dialog the screen opened: the user allows or refuses, and the
     * answer comes back to the screen (or the fragment that asked through it) as the system
     * hands it.
     */
    protected void answerPermission(Activity requester, boolean allow) {
        settle();
        ShadowActivity.IntentForResult request = shadowOf(requester).getNextStartedActivityForResult();
        assertNotNull("the app asked for no permission", request);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        started.removeIf(intent -> intent.filterEquals(request.intent));
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(requester).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /**
     * Timing as on a device, for screens that load lists one after another (country, state, city):
     * a spinner tells the app of a selection after the next layout, not at once, and the app hears
     * the server's answers only 50 ms later on the main thread's clock, so frames are drawn in
     * between. Wait with waitFrames then: waitFor (and so next, after a call) does not move that
     * clock. Undone after the test.
     */
    protected void deviceTiming() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(main -> new io.reactivex.Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker = main.createWorker();
                return new Worker() {
                    @Override
                    public io.reactivex.disposables.Disposable schedule(Runnable run, long delay, java.util.concurrent.TimeUnit unit) {
                        return worker.schedule(run, unit.toMillis(delay) + 50, java.util.concurrent.TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void dispose() {
                        worker.dispose();
                    }

                    @Override
                    public boolean isDisposed() {
                        return worker.isDisposed();
                    }
                };
            }
        });
    }

    /** Picks the entry from a spinner's drop-down list, and a frame passes. */
    protected void select(Activity screen, int spinnerId, String entry) {
        android.widget.Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                advance(16);
                return;
            }
        }
        fail(entry + " is not in " + screen.getResources().getResourceEntryName(spinnerId));
    }

    /** Waits until the condition holds while the screen draws a frame every 16 ms. */
    protected void waitFrames(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            advance(16);
            return condition.getAsBoolean();
        });
    }

    /** An address the user keeps in the address book (a precondition). */
    protected State.Address addressInBook(State.User user, String firstName) {
        State.Address address = new State.Address();
        address.id = address.address_book_id = String.valueOf(backend.state.addresses.size() + 1);
        address.uuid = user.uuid;
        address.f_name = firstName;
        address.l_name = "Doe";
        address.inmate_number = "A-1234";
        address.facility_name = "County Jail";
        address.street_address_line1 = "1 Main Street";
        address.zipCode = "10001";
        // A place the catalogue knows, by its ids and names.
        address.country_id = address.state_id = address.city_id = "1";
        address.country_name = "USA";
        address.name = "California";
        address.initials = "CA";
        address.city_name = "Los Angeles";
        backend.state.addresses.add(address);
        return address;
    }

    /** Logs in and opens the postcard editor from its Home card. */
    protected PostCardActivity openPostcardEditor() {
        return openPostcardEditor(startLoggedIn());
    }

    /** Taps the Home card "Postcard" and taps the editor's first-visit tutorial away. */
    protected PostCardActivity openPostcardEditor(HomeActivity home) {
        row(filled(home.findViewById(R.id.homeRecyclerView), 2), 1).itemView.performClick();
        idle();
        PostCardActivity editor = next(PostCardActivity.class);
        tap(editor, R.id.tutorial_image_view);
        return editor;
    }

    /** Taps a view that opens the text editor, types the text and saves it. */
    protected void writeText(Activity screen, int tapId, String text) {
        tap(screen, tapId);
        EditorActivity editor = next(EditorActivity.class);
        type(editor, R.id.editor_edit_text, text);
        tapMenu(editor, R.id.editor_toolbar, R.id.ic_save);
        top();
    }

    /** Opens the image sheet with a tap on a view of the editor, picks the first library image and crops it. */
    protected void pickLibraryImage(AppCompatActivity editor, int tapId) {
        tap(editor, tapId);
        Fragment library = fragment(editor, BottomSheetLibraryImageListFragment.class);
        row(list(library, R.id.horizontal_gallery_list, 1), 0).itemView.findViewById(R.id.gallery_image_view).performClick();
        idle();
        cropDone();
        top();
    }

    /** In the crop screen: waits for the image, then taps Done. */
    protected void cropDone() {
        CropActivity crop = next(CropActivity.class);
        waitFor("the image to crop", () -> !shown(crop, R.id.crop_progress_bar) || crop.isFinishing());
        tapMenu(crop, R.id.crop_toolbar, R.id.ic_save);
    }

    /** Taps a toolbar action. */
    protected void tapMenu(Activity screen, int toolbarId, int itemId) {
        ((Toolbar) screen.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The fragment of that type the screen shows (bottom sheets and their tabs included). */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(AppCompatActivity screen, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName(), () -> (found[0] = find(screen.getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return (T) found[0];
    }

    private Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return fragment;
            }
            Fragment child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A list inside a fragment, once it shows at least count rows. */
    protected RecyclerView list(Fragment fragment, int id, int count) {
        return list(fragment.getView(), id, count);
    }

    /** A list in a view, once it shows at least count rows. */
    protected RecyclerView list(View parent, int id, int count) {
        return filled(parent.findViewById(id), count);
    }

    /** The list, once it shows at least count rows. */
    protected RecyclerView filled(RecyclerView list, int count) {
        waitFor("the list to fill", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        return list;
    }

    /** The list's row at the position, scrolled into view. */
    protected RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        int height = list.getHeight() > 0 ? list.getHeight() : 1920;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder;
    }

    /** Taps a list row, or the view with that id in it. */
    protected void tapRow(RecyclerView list, int position, int id) {
        View itemView = row(list, position).itemView;
        View view = id == 0 ? itemView : itemView.findViewById(id);
        assertNotNull("a view in row " + position, view);
        view.performClick();
        idle();
    }

    /** The texts the views under root show (hidden ones left out), one a line. */
    protected String shownText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, TextView.class, v -> out.append(((TextView) v).getText()).append('\n'));
        return out.toString();
    }

    /** How many views of exactly that type (not its subclasses) show under root. */
    protected int count(View root, Class<? extends View> type) {
        int[] n = {0};
        collect(root, type, v -> n[0] += v.getClass() == type ? 1 : 0);
        return n[0];
    }

    private void collect(View view, Class<? extends View> type, java.util.function.Consumer<View> action) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            action.accept(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, action);
            }
        }
    }
}
