/*
 * A single JUnit method walks through the app screen by screen. Each activity is built from the
 * intent the previous screen started, and after each screen the main looper is idled for a while.
 * The last intent started in that time names the next screen, and the walk stops when a screen
 * starts none. The final screen is measured at a fixed size off screen before it is drawn.
 */
package br.com.welronor.agendatellme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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

import java.io.FileOutputStream;

import stubs.ApiStandIn;

/**
 * Not a test: the README's start command. Starts the API stand-in, then the launcher activity as
 * Android starts it, and follows each screen it opens. With -Duser= and -Dpassword= it logs in
 * on the login screen. Prints the texts of the last screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A fixed port here, where the tests take the port from api_base_url instead.
        ApiStandIn api = new ApiStandIn(8089).start();
        Application app = RuntimeEnvironment.getApplication();
        // This is the intent a launcher would send, so the first screen is the manifest's launcher
        // activity.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            // The class is resolved from the intent's component name, and the activity is set up
            // with that intent attached, so extras put by the previous screen reach the new one.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The match is on the simple class name. Without the user property the login screen is
            // left untouched, and the loop ends unless that screen starts another.
            if (screen.getClass().getSimpleName().equals("LoginActivity") && System.getProperty("user") != null) {
                ((EditText) screen.findViewById(R.id.edit_user)).setText(System.getProperty("user"));
                ((EditText) screen.findViewById(R.id.edit_password)).setText(System.getProperty("password"));
                screen.findViewById(R.id.login_button).performClick();
            }
            // The screen in front is the last one started while the requests answer.
            next = null;
            // 100 rounds of 20 ms give requests about two seconds to answer; a screen started
            // after that is missed.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                // Drains every intent started so far, keeping only the last.
                for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; )
                    next = started;
            }
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        printTexts(root);
        // Exact 480×800 measure specs and the layout call give the views a size; without them the
        // window would draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream output = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screenshot: target/screen.png");
        api.stop();
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets instead of its text.
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
