/*
 * Boots the app under Robolectric from a launcher intent on NewMainActivity. It follows the in-app
 * activities that each finishing screen starts, until a screen stays open. It then runs pending
 * main-looper work, prints the visible texts and hints of that screen's view tree, and renders its
 * decor view into a PNG file. The server and app it uses come from Harness.
 */
package com.evvotec.rili;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotec.rili.activity.NewMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app from its launcher as a user would (mvn -B test -Dtest=AppLauncher),
 * against the server stand-in, and shows the screen it reaches: its visible texts, and a PNG
 * under target/launcher/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends Harness {

    @Test
    public void launch() throws Exception {
        System.out.println("LAUNCHER server stand-in on port " + server.getPort());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, NewMainActivity.class);
        Activity screen = Robolectric.buildActivity(NewMainActivity.class, launcher).setup().get();
        Intent started;
        // getNextStartedActivity consumes each queued intent. Intents outside the app's package or
        // classes are skipped without changing the screen. The loop ends once the current screen
        // is not finishing or the queue is empty.
        while (screen.isFinishing() && (started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent().getPackageName().equals(app.getPackageName())
                    && started.getComponent().getClassName().startsWith("com.evvotec.rili.")) {
                screen = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                        .setup().get();
            }
        }
        // Drains posted main-looper tasks so that late updates appear in the printout and the
        // picture.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("LAUNCHER screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        print(decor);
        // The bitmap matches the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/launcher/" + screen.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("LAUNCHER picture: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden or gone view stops the walk, so nothing inside it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("LAUNCHER text: " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("LAUNCHER hint: " + ((TextView) view).getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
