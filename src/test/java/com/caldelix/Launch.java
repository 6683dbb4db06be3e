/*
 * Runs the app once in Robolectric and captures its first screen. The backend from TestSupport is
 * started and its host and port are printed, and permissions are granted. MainActivity is then
 * taken through its setup lifecycle, and its decor view is measured, laid out at 480 by 800 and
 * drawn into a bitmap that is saved as a PNG. Finally the text of every visible TextView is
 * printed. Native graphics mode is what gives the drawing real pixels.
 */
package com.caldelix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (not a test: `mvn -q test -Dtest=Launch`): the replacement backend
 * on a free loopback port, the manifest's launcher activity run in Robolectric, its window rendered to
 * target/screens/MainActivity.png and the texts on screen printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("backend at " + TestSupport.backend().hostPort());
        TestSupport.grantPermissions();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil("the first screen", () -> true);
        View root = activity.getWindow().getDecorView();
        // Both specs are EXACTLY, so the decor view takes 480 by 800 whatever its content asks
        // for. Layout must come before draw, or the children keep zero bounds and the bitmap stays
        // blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, and mkdirs creates
        // target/screens when it is missing.
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out);
        printTexts(root);
    }

    /**
     * Walks the tree depth first, parents before children. A view that is not VISIBLE stops the
     * walk of its whole subtree, and a TextView with empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
