/*
 * Starts the stub server and a GreenMail SMTP server, then builds the manifest's launcher
 * activity, prints its visible texts and saves a PNG of its window. Both servers are stopped in
 * the finally block, so a failing launch or write still releases ports 18090 and 3025. The texts
 * come from a depth-first walk of the decor view. The picture comes from drawing that same decor
 * view into a bitmap, which holds real pixels because of the NATIVE graphics mode.
 */
package com.zalrivel.draw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zalrivel.draw.server.StubServer;
import com.zalrivel.draw.ui.ConstantValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not in the default test run): starts the stub server and the mail server, then lets Robolectric
 * play Android: it launches the manifest's LAUNCHER, prints the texts on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(18090);
        GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // Registers the sender account named in ConstantValues with GreenMail, so an SMTP login
        // with those credentials is accepted while the app runs.
        mail.setUser(ConstantValues.sendEmail, ConstantValues.sendEmailPassword);
        mail.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Resolving the launcher from the package manager means the test follows whichever
            // activity the manifest marks as launcher. A package with none yields null here, and
            // the next line then throws.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the launcher class is not an Activity, so a
            // bad manifest entry fails here rather than inside Robolectric.
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs the activity through create, start, resume and making it visible, which
            // also lays out the decor view that is measured and drawn below.
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            // Runs tasks the activity posted to the main looper while starting, so their effect on
            // the screen shows in the printed texts and the PNG.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + type.getSimpleName());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            // Creates target/ when it does not yet exist; the boolean result is ignored because an
            // existing directory is also fine.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + png.getAbsolutePath());
        } finally {
            mail.stop();
            server.stop();
        }
    }

    /**
     * Walks the tree in pre-order. A view that is INVISIBLE or GONE returns before its children
     * are visited, so nothing under a hidden group is printed even if it is itself visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextView subclasses, so their labels and typed input are
        // printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
