/*
 * Builds pages in the char format that jPaintNow reads, paints them into the page view and checks
 * chosen pixels. It also covers clj's scaling, scrolling, text measurement, date, highlight,
 * preferences, links and commands. Every test starts a fresh activity and resets the static state
 * that clj and App keep between tests. Pixel checks read page y upward from the bottom: at 1:1 on
 * a 400-row page, y 390 draws at row 10.
 */
package jalsalix.eu.CL;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * Colors are ARGB ints with full alpha, as Bitmap.getPixel returns them.
     */
    static final int WHITE = 0xffffffff, RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff,
            BLACK = 0xff000000;

    /** A page as the engine hands it: a tag or flag is one char, a 32-bit field two, low half first. */
    static class PageBuf {
        private final StringBuilder sb = new StringBuilder();
        PageBuf c(int... cs) { for(int c : cs) sb.append((char) c); return this; }
        /**
         * Each value goes out as two chars, low 16 bits first: RED 0xffff0000 becomes 0x0000, then
         * 0xffff.
         */
        PageBuf i(int... vs) { for(int v : vs) sb.append((char) v).append((char) (v >>> 16)); return this; }
        PageBuf s(String s) { sb.append(s); return this; }
        /**
         * The builder goes as one char array with its length, together with the image bytes;
         * option 0 paints what the page view draws and option 1 what the overlays draw.
         */
        void paint(byte[] bytes, int paintOption) {
            char[] buf = sb.toString().toCharArray();
            clj.jPaintNow(buf, buf.length, bytes, bytes.length, paintOption);
        }
    }

    // scale 1:1, no scroll
    static PageBuf page(int docHeight) { return new PageBuf().c(0x8214, 0).i(1, 1, docHeight, 0); }

    /**
     * Draws the view straight into a bitmap of the given size, with no window and no layout pass.
     */
    static Bitmap draw(View view, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /**
     * Text is checked only for any non-white pixel in the half-open box, since glyph shapes differ
     * between fonts.
     */
    static boolean inked(Bitmap bmp, int left, int top, int right, int bottom) {
        for(int y = top; y < bottom; y++)
            for(int x = left; x < right; x++)
                if(bmp.getPixel(x, y) != WHITE) return true;
        return false;
    }

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both values are static and survive between tests; clView paints backgroundColor before
        // the buffer.
        App.backgroundColor = WHITE;
        clj.jScaleCanvas(-1, 1f, 400);     // clj's scale outlives a test
    }

    @Test
    public void drawsEveryRecord() {
        // A 4x2 all-green PNG serves as the image bytes for both image records.
        Bitmap img = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        img.eraseColor(GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();

        page(400)
                .c(0x821e).i(RED, 10, 390, 50, 20)                          // fill
                .c(0x8220, 2).i(BLUE, 1, 4, 100, 340, 50, 50)               // rect
                .i(GREEN, 0, 4, 200, 365, 300, 365)                        // line
                .c(0x8215, 0).i(0x3000, BLACK, 10, 270).c(1).s("W")         // straight text
                .c(0x8215, 90).i(0x3000, BLACK, 150, 270).c(1).s("W")       // turned text
                .c(0x8216, 0).i(0x3000, BLACK, 0, 270).c(2).s("II").c(220, 290)
                .c(0x821f, 0).i(RED, 0, BLUE, 0, 0, 10, 200, 100).i(20)    // gradient
                .c(0x8228, 1).i(0, 0, 0, 0, 130, 160, 60, 60, 0, bytes.length)  // cropped
                .c(0x8228, 0).i(0, 0, 0, 0, 210, 150, 100, 100, 0, bytes.length) // fitted
                .paint(bytes, 0);
        Bitmap bmp = draw(App.ClView(), 320, 400);

        // The fill at y 390 lands at row 10 and the line at y 365 at row 35, so (30, 20) is red
        // and (250, 35) is green.
        assertEquals(RED, bmp.getPixel(30, 20));
        assertEquals(BLUE, bmp.getPixel(125, 60));
        assertEquals(WHITE, bmp.getPixel(125, 35));
        assertEquals(GREEN, bmp.getPixel(250, 35));
        // Text baselines at y 270 land on row 130, so ink is looked for in the rows just above it.
        assertTrue(inked(bmp, 10, 90, 60, 130));
        assertTrue(inked(bmp, 100, 80, 150, 130));      // turned upward from (150, 130)
        // The turned text leaves the area right of its anchor blank.
        assertFalse(inked(bmp, 150, 90, 200, 130));
        assertTrue(inked(bmp, 220, 95, 235, 130));      // one char at x 220, one at 290
        assertFalse(inked(bmp, 240, 90, 285, 130));
        assertTrue(inked(bmp, 290, 95, 305, 130));
        // The gradient runs from red on its left to blue on its right, so the balance of the two
        // channels flips across it.
        int left = bmp.getPixel(12, 210), right = bmp.getPixel(108, 210);
        assertTrue(Color.red(left) > Color.blue(left) && Color.blue(right) > Color.red(right));
        assertEquals(GREEN, bmp.getPixel(132, 238));     // cropped fills its box
        assertEquals(GREEN, bmp.getPixel(260, 200));     // fitted: 100x50 in the middle
        // The fitted box spans rows 150 to 250; the 4x2 image keeps its 2:1 shape at 100x50,
        // leaving 25 rows blank above and below, so rows 160 and 240 stay white while row 200 is
        // green.
        assertEquals(WHITE, bmp.getPixel(260, 160));
        assertEquals(WHITE, bmp.getPixel(260, 240));
    }

    @Test
    public void imageThatDoesNotDecodeIsPaleFill() {
        // Three bytes that make no image still fill the 100x50 box: its y of 10 lands at row 390,
        // so it covers rows 340 to 390 and the pale fill shows at 365 but not at 335.
        page(400).c(0x8228, 0).i(0, 0, 0, 0, 10, 10, 100, 50, 0, 3).paint(new byte[] { 1, 2, 3 }, 0);
        Bitmap bmp = draw(App.ClView(), 320, 400);
        assertEquals(0xffffffdd, bmp.getPixel(60, 365));
        assertEquals(WHITE, bmp.getPixel(60, 335));
    }

    @Test
    public void scaleRecordScalesAndScrollsOnce() {
        clj.jScaleCanvas(-1, 2f, 2000);
        // idle lets the page view measure to the new height before the scale record is painted.
        shadowOf(getMainLooper()).idle();
        new PageBuf().c(0x8214, 1).i(2, 1, 2000, 600).c(0x821e).i(RED, 10, 990, 20, 2).paint(new byte[0], 0);
        Bitmap bmp = draw(App.ClView(), 320, 100);
        assertEquals(600, clj.jQueryInt(101));
        assertEquals(RED, bmp.getPixel(50, 30));        // (10, 990) of 1000 lands at (20, 20)
        assertEquals(WHITE, bmp.getPixel(50, 45));
        // Query 101 answers the scroll; after jScrollTo(0) and another draw it answers 0, so the
        // record's scroll of 600 is applied only once.
        clj.jScrollTo(0);
        draw(App.ClView(), 320, 100);
        assertEquals(0, clj.jQueryInt(101));
    }

    @Test
    public void scaleCanvasAndScrollTo() {
        clj.jScaleCanvas(-1, 2f, 3000);
        shadowOf(getMainLooper()).idle();
        // clView.onMeasure takes clj.docHeight, so the ScrollView has 3000 rows to move over.
        assertEquals(3000, App.ClView().getHeight());
        clj.jScrollTo(700);
        assertEquals(700, clj.jQueryInt(101));
        // A first argument of 100 scrolls there as well as setting the scale.
        clj.jScaleCanvas(100, 2f, 3000);
        assertEquals(100, clj.jQueryInt(101));
    }

    @Test
    public void measuresText() {
        // Each array has room for 260 widths; 'A' to 'Z' fill the first 26 entries, and the checks
        // also read entries 257 and 258.
        float[] bundled = new float[260], big = new float[260], system = new float[260];
        clj.jGetCharWidthW(0x1010, 'A', 'Z', bundled);
        clj.jGetCharWidthW(0x2010, 'A', 'Z', big);
        clj.jGetCharWidthW(0x1000, 'A', 'Z', system);
        assertTrue(bundled[0] > 0 && bundled[257] > 0 && bundled[258] > 0);
        // Font code 0x2010 gives twice the widths of 0x1010, and 0x1000 differs at entry 22, which
        // is 'W'.
        assertEquals(2 * bundled[0], big[0], 0.1f);
        assertNotEquals(bundled[22], system[22], 0.1f);
        // clc.jBACKmeasureString sums the widths and rounds, so "ABA" measures round(2A + B).
        assertEquals(Math.round(2 * bundled[0] + bundled[1]), clj.jMeasureString(0x1010, "ABA".toCharArray(), 3));
    }

    @Test
    public void todaysDate() {
        Calendar d = Calendar.getInstance();
        // The date is packed as the year shifted left by 16 bits plus the day of the year, taken
        // from the default calendar.
        assertEquals((d.get(Calendar.YEAR) << 16) + d.get(Calendar.DAY_OF_YEAR), clj.jQueryInt(100));
    }

    @Test
    public void highlightGoesWithTheNextPageOrScroll() {
        // jPaintHiLight widens the box by 6 on each side: x 10 becomes margin 4 and width 100
        // becomes 112, while top 20 and height 30 are kept.
        clj.jPaintHiLight(10, 20, 100, 30);
        ImageView img = clj.imgView;
        assertTrue(clj.hasImgView());
        assertSame(App.thisLayout, img.getParent());
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) img.getLayoutParams();
        assertEquals(4, p.leftMargin);
        assertEquals(20, p.topMargin);
        assertEquals(112, p.width);
        assertEquals(30, p.height);
        // The yellow bar is opaque at its middle and transparent at the corner.
        Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals(0xffffff00, bmp.getPixel(56, 15));
        assertEquals(0, bmp.getPixel(0, 0));            // round ends

        // Painting a new page removes the highlight and detaches its view.
        page(400).paint(new byte[0], 0);
        assertFalse(clj.hasImgView());
        assertNull(img.getParent());
        clj.jPaintHiLight(10, 20, 100, 30);
        // A scroll removes it too, leaving only the ScrollView in thisLayout.
        clj.jScrollTo(0);
        assertEquals(1, App.thisLayout.getChildCount());
    }

    @Test
    public void preferences() {
        // Keys 1 to 4 round-trip their values; a value put under key 9 reads back as 0.
        for(int k = 1; k <= 4; k++) clj.jPutPreference(10 * k, k);
        for(int k = 1; k <= 4; k++) assertEquals(10 * k, clj.jGetPreference(k));
        clj.jPutPreference(99, 9);
        assertEquals(0, clj.jGetPreference(9));
    }

    @Test
    public void opensDirectionsAndLinks() {
        // A $-separated label, latitude and longitude become a Google Maps directions intent; a
        // plain link is opened as it stands.
        clj.jRunString("$Home$1.5$2.5".toCharArray(), 0);
        Intent i = shadowOf(App.thisMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://maps.google.com/maps?daddr=1.5,2.5 (Home)", i.getDataString());
        clj.jRunString("https://example.org/".toCharArray(), 0);
        assertEquals("https://example.org/", shadowOf(App.thisMain).getNextStartedActivity().getDataString());
    }

    @Test
    public void engineCommands() {
        page(400).c(0x821e).i(RED, 10, 390, 50, 20).paint(new byte[0], 0);
        // Command 5 takes a color and command 0 redraws: the green shows around the red fill,
        // which is kept.
        clj.jCommand(GREEN, 5);
        clj.jCommand(0, 0);
        Bitmap bmp = draw(App.ClView(), 320, 400);
        assertEquals(GREEN, bmp.getPixel(200, 200));
        assertEquals(RED, bmp.getPixel(30, 20));
        // After command 30 the fill no longer shows and its spot is green.
        clj.jCommand(0, 30);
        bmp = draw(App.ClView(), 320, 400);
        assertEquals(GREEN, bmp.getPixel(30, 20));
        // Command 41 answers 470, the screen height of the default display.
        assertEquals(470, clj.jCommand(0, 41));
    }
}
