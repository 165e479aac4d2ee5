// The start program: runs the stand-in backend, launches the app's launcher activity under Robolectric,
// follows the app to the screen it shows, prints that screen's name and visible texts, and saves a
// picture of it to target/start.png. Run it with `mvn -q test -Dtest=StartApp`.
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.GuideActivity;
import com.quatetix.grow.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = AppDriver.startBackend();
        try {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Activity shown = AppDriver.settle(main, 5000);
            if (shown instanceof GuideActivity) {
                print(shown);
                // A first-run user presses the guide's start button.
                shown.findViewById(R.id.btn_start).performClick();
                shown = AppDriver.settle(shown, 5000);
            }
            print(shown);
            View decor = shown.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        } finally {
            AppDriver.stopBackend(backend);
        }
    }

    private static void print(Activity shown) {
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : AppDriver.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
    }
}
