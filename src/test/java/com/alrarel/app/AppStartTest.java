package com.alrarel.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarel.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A fresh install starts as Android starts it: the application from the manifest, then its launcher
 * activity, against the stand-in server. Launcher runs this class to print the screen and save its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    private static boolean startedServer;

    @BeforeClass
    public static void startServer() throws Exception {
        startedServer = SignedInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    @Test
    public void freshInstallStartsItsSessionAndShowsTheWelcomeScreen() throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        Activity welcome = SignedInApp.startToWelcome(app).get();

        List<String> texts = printTexts("Screen " + welcome.getClass().getSimpleName(), welcome.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(welcome.getString(R.string.start_now)));
        saveScreenshot(welcome, new File("target/screens/welcome.png"));
    }

    private static List<String> printTexts(String title, View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println(title + ":");
        for (String text : texts) System.out.println("  " + text);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void saveScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
