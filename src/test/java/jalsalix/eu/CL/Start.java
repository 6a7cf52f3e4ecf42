/*
 * Starts the app the way the platform would, lets the main looper run layout and drawing, then
 * renders the whole decor view into an ARGB bitmap and saves it as a PNG to look at by eye. It
 * asserts nothing; its only output is the image and the printed path.
 */
package jalsalix.eu.CL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/*
	 * Starts the app as Android does and writes its window to target/start.png:
	 * mvn -q test -Dtest=Start
	 */

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // idle runs the queued layout pass so the decor view has a size, since a bitmap of width 0
        // cannot be created.
        shadowOf(getMainLooper()).idle();
        View window = App.thisMain.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bmp));
        // The path is relative to the working directory; try-with-resources closes the stream even
        // when compress throws.
        try(FileOutputStream out = new FileOutputStream("target/start.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/start.png");
    }
}
