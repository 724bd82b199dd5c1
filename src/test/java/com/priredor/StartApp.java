/*
 * Resolves the launcher intent from the manifest, builds that activity through its full setup,
 * lets three seconds of posted work run, lays the window out at 1080 by 1920 pixels, prints its
 * visible texts and saves a PNG under the given name. If the home activity started another
 * activity during that time, the same is done for it as "tutorial". show returns the activity so
 * that start can read what it launched. printTexts walks the view tree depth first, and open
 * DialogFragment dialogs are printed from their own windows after the picture is saved.
 */
package com.priredor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -B test -Pstart): starts the app as Android does, the manifest's
 * application class and then its launcher activity, prints what each screen and its open dialogs
 * show and writes a picture of the screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = show(launch, "home");
        // Only the first intent the home activity started is taken; null means it stayed on its
        // own screen, and no third screen is followed.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            show(next, "tutorial");
        }
    }

    private Activity show(Intent intent, String name) throws Exception {
        // The intent must name an explicit component: its class is loaded by name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // idleFor advances the paused main looper's clock by three seconds, so delayed posts due
        // within that time run before the screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        View decor = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels is the configured 360 by 640 dp at xxhdpi's factor of 3.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        System.out.println("== " + name + " (" + type.getSimpleName() + ")");
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
        // Dialogs have their own windows outside the activity's decor view, so they are laid out
        // and printed separately and do not appear in the saved picture.
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    System.out.println("== dialog " + fragment.getClass().getSimpleName());
                    View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                    // AT_MOST lets the dialog take only the height its content needs, up to the
                    // screen, and that measured height is then used for layout.
                    dialog.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                    dialog.layout(0, 0, 1080, dialog.getMeasuredHeight());
                    printTexts(dialog);
                }
            }
        }
        return activity;
    }

    private void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so returning here skips
        // the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // a toolbar keeps its own title off the screen
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, as an empty EditText shows it.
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
