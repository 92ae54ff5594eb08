/*
 * Boots the app under Robolectric with native graphics. It opens the launcher activity found from
 * the manifest and then the Clock activity. For each one it lays out the window at 720x1280,
 * prints the visible text tree and saves a PNG under target/.
 */
package com.dalrafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrafen.aotoshutdown.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as Android does (TaskApp from the manifest, MainActivity through its
 * launcher intent, Clock through an explicit intent), prints what each screen shows and writes a
 * PNG of each under target/. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName followed by asSubclass throws if the launcher component is not an
        // Activity.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        show("main", Robolectric.buildActivity(main, launcher).setup().get());
        show("clock", Robolectric.buildActivity(Clock.class, new Intent(app, Clock.class)).setup().get());
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact specs force a 720x1280 frame whatever the default display is. Without measure and
        // layout, the views would have no size to print or draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + activity.getClass().getName());
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is filled with white first, since an ARGB_8888 bitmap starts out transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The target directory must already exist relative to the working directory, or
        // FileOutputStream throws.
        File png = new File("target/" + name + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("-> " + png.getAbsolutePath());
    }

    private static void print(View v, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // CompoundButton is a TextView, so switches print here with [on] or [off] after their
            // label.
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText()
                    + (v instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) v).isChecked() ? " [on]" : " [off]") : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level of nesting adds one space of indent.
                print(((ViewGroup) v).getChildAt(i), indent + " ");
            }
        }
    }
}
