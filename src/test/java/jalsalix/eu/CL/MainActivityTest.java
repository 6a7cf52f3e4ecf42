/*
 * Starts MainActivity once and checks that onCreate fills App's static fields, nests the page view
 * in the ScrollView inside the content layout, and makes both storage folders.
 */
package jalsalix.eu.CL;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startFillsAppAndMakesTheFilesDir() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(main, App.thisMain);
        assertSame(main, App.thisContext);
        // Robolectric's default display is 320x470 portrait, so isLandscape is 0 and cmdViewX, the
        // shorter side, is 320.
        assertEquals(320, App.screenX);
        assertEquals(470, App.screenY);
        assertEquals(0, App.isLandscape);
        assertEquals(320, App.cmdViewX);
        // The chain runs from the content view to thisLayout, then to the ScrollView, then to the
        // page view.
        assertSame(App.thisLayout, App.ClScrollView().getParent());
        assertSame(App.ClScrollView(), App.ClView().getParent());
        assertSame(App.thisLayout, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(new File(main.getFilesDir(), "Collection").isDirectory());
        assertTrue(new File(main.getFilesDir(), "Praylist").isDirectory());
    }
}
