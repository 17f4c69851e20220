package ru.lorrolix.eyoilandgas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README: mvn -q test -Pstart; left out of the normal test run): runs the app in its host
 * as Android launches it, against the local server, prints the screen that shows and saves it as
 * target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Local server: " + server.url());
        Activity launcher = launchApp();
        System.out.println("Launched: " + launcher.getClass().getName());
        Activity shown = follow(launcher, 20000);
        System.out.println("Screen shown: " + shown.getClass().getName() + " \"" + shown.getTitle() + "\"");

        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
