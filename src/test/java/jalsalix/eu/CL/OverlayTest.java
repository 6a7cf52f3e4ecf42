/*
 * Checks the command and keyboard overlays that clj adds to App.thisLayout: where each one is
 * placed, that it draws buffer 1, and that the right command code removes it again. Overlays are
 * opened and closed through jCommand codes. Their sizes come from clc.loadCommandView and
 * clc.loadKeyboardView, which answer the width they are given and set the heights.
 */
package jalsalix.eu.CL;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static jalsalix.eu.CL.PageTest.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Resets the scale, since clj keeps it across tests.
        clj.jScaleCanvas(-1, 1f, 0);
    }

    /**
     * Placement is read from the RelativeLayout params the overlay was added with, so the check
     * needs no layout pass.
     */
    static void assertPlaced(View view, int left, int top, int width, int height) {
        assertSame(App.thisLayout, view.getParent());
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(left, p.leftMargin);
        assertEquals(top, p.topMargin);
        assertEquals(width, p.width);
        assertEquals(height, p.height);
    }

    // a fill 10 below the overlay's top, painted into buffer 1
    static void assertDrawsBuffer1(View view, int width, int height) {
        // Page y counts up from the bottom: with height 235 the fill's y of 225 lands 10 rows
        // down, so row 20 falls inside its 20 rows; (100, 20) lies right of x 60 and stays
        // transparent because overlays paint no background.
        new PageTest.PageBuf().c(0x821e).i(RED, 10, height - 10, 50, 20).paint(new byte[0], 1);
        Bitmap bmp = PageTest.draw(view, width, height);
        assertEquals(RED, bmp.getPixel(30, 20));
        assertEquals(0, bmp.getPixel(100, 20));
    }

    @Test
    public void commandOverlayShowsAndGoes() {
        // Command 10 loads the command overlay through clc, which makes its doc and view heights
        // equal to the mY it is given.
        clj.jCommand(7, 10);
        assertTrue(clj.hasCmdView());
        clCmdView view = clj.cmdView;
        assertPlaced(view, 0, 235, 320, 235);       // the lower half of 320x470
        assertDrawsBuffer1(view, 320, 235);

        // Command 15 removes the overlay and detaches its view from the layout.
        clj.jCommand(0, 15);
        assertFalse(clj.hasCmdView());
        assertNull(view.getParent());
    }

    @Test
    public void keyboardOverlayShowsAndGoes() {
        clj.jCommand(7, 10);
        // Command 11 trades the command overlay for the keyboard.
        clj.jCommand(0, 11);
        assertFalse(clj.hasCmdView());              // only the keyboard shows
        assertTrue(clj.hasKbdView());
        // The keyboard height is loadKeyboardView's viewX / 2 = 320 / 2 = 160, so its top is 470 -
        // 160 = 310.
        clKbdView view = clj.kbdView;
        assertPlaced(view, 0, 310, 320, 160);       // on the screen bottom
        assertDrawsBuffer1(view, 320, 160);
        clj.jCommand(0, 12);

        clj.jCommand(0, 13);
        assertFalse(clj.hasKbdView());
        assertNull(view.getParent());
    }

    @Test
    @Config(qualifiers = "land")
    public void keyboardTakesTheRightHalfInLandscape() {
        // Command 14 opens the keyboard with no command overlay first.
        clj.jCommand(0, 14);
        // In landscape the screen is 470x320: the keyboard gets a width of 235, half of 470,
        // starting at x 235; its height is 235 / 2 = 117 in integer division, so its top is 320 -
        // 117 = 203.
        assertPlaced(clj.kbdView, 235, 320 - 117, 235, 117);
        clj.jCommand(0, 13);
        assertFalse(clj.hasKbdView());
    }
}
