/*
 * Runs a whole first start and reports what a user would see. It starts the BackendServer (or uses
 * one already on the port), a set-top box and a connected Wi-Fi network, clears the preferences,
 * then builds the splash and waits for either the resolution dialog or a hand-off. It answers the
 * dialog with the number from the phone system property, waits for MainActivity's Home lists and a
 * fixed settling time, prints each screen's texts and draws Home into a PNG. The dialog and
 * progressShown helpers tell the resolution dialog from the lookup's progress dialog, since a
 * ProgressDialog is also an AlertDialog.
 */
package com.ixdezo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdezo.api.ixdeZo.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.stb.SetTopBox;

/**
 * The README's start command, not part of `mvn test`: a first start of the app as a user makes it,
 * against the backend stand-in on 127.0.0.1:18080, with Robolectric as the device.
 *   mvn -q test -Dtest=StartApp -Dphone=79990000001
 * Prints the texts of each screen and writes the Home screen to target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land")
public class StartApp {
    /**
     * Relative to the working directory; its parent folder is created just before writing.
     */
    static final File PNG = new File("target/start-app.png");

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("phone", "");
        // Without a number the resolution dialog could not be answered, so the run stops before
        // starting anything.
        if (phone.isEmpty()) fail("give the phone number to answer the resolution dialog with: -Dphone=<number>");
        try {
            // Unlike TestSupport.backend(), this stores no server info; the cleared preferences
            // below make the splash resolve the server itself.
            BackendServer.start(BackendServer.DEFAULT_PORT);
        } catch (java.net.BindException e) {
            System.out.println("(a backend stand-in already listens on 18080: using it)");
        }
        // the host's side: a set-top box on the local network, reached over Wi-Fi
        SetTopBox.start("Stub Box");
        TestSupport.wifi(true);
        // a fresh install: no server found yet
        Preferences.self.clearAll();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen("Splash", splash.getWindow().getDecorView());
        AtomicReference<Intent> next = new AtomicReference<>();
        // started() is polled as well, so a splash that already has a server and skips the dialog
        // does not stall the wait.
        TestSupport.idleUntil("the resolution dialog", () -> dialog() != null || started(splash, next));
        Dialog dialog = dialog();
        if (dialog != null) {
            screen("Server resolution dialog", dialog.getWindow().getDecorView());
            System.out.println("typing " + phone + " and pressing Continue");
            ((TextView) dialog.findViewById(R.id.edit)).setText(phone);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The lookup shows a progress dialog; once it is gone the resolution dialog is either
            // closed on success or still up on failure.
            TestSupport.idleUntil("the phone number lookup", () -> !progressShown());
            if (dialog.isShowing()) fail("no service provider for " + phone + ": the dialog stays open");
        }
        TestSupport.idleUntil("the main screen", () -> started(splash, next));
        // A null intent means the splash closed without handing over; the latest toast in the
        // message tells why.
        assertNotNull("the splash closed: " + ShadowToast.getTextOfLatestToast(), next.get());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.get()).setup().get();
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
        // Home is ready when the pager's first page, a LazyListView, has list rows laid out.
        TestSupport.idleUntil("Home's titles", () -> pager.getChildCount() > 0
            && ((com.ixdezo.controls.LazyListView) pager.getChildAt(0)).getListView().getChildCount() > 0);
        // A fixed wall-clock wait of 1.5 s while the looper keeps running, so images loading in
        // the background can arrive; nothing checks that they did.
        long settle = System.currentTimeMillis() + 1500;
        TestSupport.idleUntil("the posters", () -> System.currentTimeMillis() > settle);
        View root = main.getWindow().getDecorView();
        screen("Home", root);

        // The bitmap matches the decor view's size under the configured landscape screen; with
        // native graphics mode the draw produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        PNG.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(PNG)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home drawn to " + PNG.getAbsolutePath());
    }

    /**
     * Records the splash's started intent when there is one and reports true once an intent has
     * been seen or the splash is finishing.
     */
    private static boolean started(Activity splash, AtomicReference<Intent> next) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        if (intent != null) next.set(intent);
        return next.get() != null || splash.isFinishing();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the showing AlertDialog unless it is the progress dialog, else null.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }

    private static boolean progressShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Prints the texts a user sees on the screen, top to bottom as laid out. */
    private static void screen(String name, View root) {
        System.out.println("== " + name);
        print(root, new Rect(0, 0, root.getWidth(), root.getHeight()));
    }

    /**
     * Skips views that are hidden, have no visible area or lie outside the screen rectangle, then
     * walks children in their index order; line breaks are flattened so each text prints on one
     * line.
     */
    private static void print(View view, Rect screen) {
        if (!view.isShown()) return;
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect) || !Rect.intersects(rect, screen)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
