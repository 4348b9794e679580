/*
 * Runs as a Robolectric test: it starts a BackendServer and sets the takemycar.baseUrl and
 * takemycar.vehiclesUrl system properties to its URLs before any activity exists. It then opens
 * whichever activity the package manager resolves for the app's launcher intent. It walks the
 * visible views and prints texts and field hints, draws the decor view into a bitmap and saves it
 * as a PNG, and finally stops the server.
 */
package com.garvevo.takemycar.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.BackendServer;

/**
 * Starts the backend stand-in, points the app's base-URL settings at it and launches the activity
 * that the manifest names as the launcher. Prints the texts of the first screen and writes its
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchLogin {

    @Test
    public void launch() throws Exception {
        // The port comes from the stubs.port system property, or 8080 when that property is unset.
        BackendServer server = BackendServer.start(Integer.getInteger("stubs.port", 8080));
        System.setProperty("takemycar.baseUrl", server.baseUrl());
        System.setProperty("takemycar.vehiclesUrl", server.vehiclesUrl());
        System.out.println("Backend stand-in: " + server.baseUrl());

        // The query is limited to the app's own package, so get(0) is one of its activities. An
        // empty result throws IndexOutOfBoundsException.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the window is attached
        // and shown before its views are read.
        Activity activity = Robolectric.buildActivity(launcherClass).setup().get();
        System.out.println("Launcher activity: " + launcherClass.getName());

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap matches the decor view's own size. The NATIVE graphics mode on the class lets
        // draw put real pixels into it under Robolectric.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target does not exist there,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks depth first. A view that is not VISIBLE is skipped together with its whole subtree.
     * EditText is tested before TextView because it is a TextView subclass; a field prints its
     * hint after "[field]", while other TextViews print only non-empty text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText) {
            System.out.println("[field] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
