/*
 * Runs the app once under Robolectric to show a first launch. A stub server on a free port becomes
 * the API address, and the launcher activity is set up; if it started another activity, that one
 * is built from its intent and treated as the first screen. After the main looper runs its pending
 * work, the visible texts of the screen's view tree are printed depth-first, and the decor view is
 * drawn into a bitmap that is saved as a PNG. The server is stopped in a finally block, even when
 * a step throws.
 */
package com.selnotro.atwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stub server, launches the launcher activity as the
 * system would, prints the texts that the first screen shows and saves a screenshot of it in
 * target/start-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; baseUrl then reports the port it got.
        StubServer server = new StubServer(0);
        server.start();
        try {
            AppConfig.apiUrl = server.baseUrl();
            System.out.println("Stub server at " + server.baseUrl());

            Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            Activity screen = launcher;
            // Nobody is logged in: the launcher hands over to the login screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Null means the launcher started nothing, so the launcher itself stays the screen
            // shown.
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // Runs the work posted to the main looper before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("First screen: " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView());

            View root = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; native graphics mode makes the
            // drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Hidden and gone views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still print their
            // prompt.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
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
}
