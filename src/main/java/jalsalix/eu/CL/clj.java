/*
 * Bridges a drawing and control engine to Android, mostly through static methods it calls with
 * char and byte buffers and numeric command codes. jPaintNow stores a packed char buffer of
 * drawing records. runPaint later walks that buffer and draws text, lines, rectangles, bitmaps and
 * gradients onto a Canvas, mapping document coordinates that rise from the bottom through the
 * shared docHeight and viewscale. Other entry points place floating command, keyboard and
 * highlight views in the shared layout, and handle text measuring, preferences, intents, a lazily
 * created MediaPlayer and asset copies. Most methods return fixed status numbers.
 */
package jalsalix.eu.CL;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
	 * This class is quite large and performs various tasks for the cal app
	 * Every request and result code number is defined locally within each subroutine
	 */

public class clj {
    public static int playFlg = 0;	// 0=no instance yet, 1=player created
    /**
     * Created once, on the first jPlayFile call, and reused afterwards; every later action code
     * runs on this instance.
     */
    private static MediaPlayer player;

    public static clCmdView cmdView;	// Command View
    public static int cmdFlg = 0;		// 0=no command view
    public static boolean hasCmdView() { return (cmdFlg != 0); }

    public static clKbdView kbdView;	// Keyboard View
    public static int kbdFlg = 0;	    // 0=no keyboard view
    public static boolean hasKbdView() { return (kbdFlg != 0); }

    public static ImageView imgView;	   // CL draw image/view
    public static int jflg = 0;        	// 3=hilight image shown, 0=none
    public static Rect jr;              // hilight rectangle

    static int docHeight;

    public static boolean removeCmdView() {
        if(cmdFlg == 0) return false;
        cmdView.release();
        App.thisLayout.removeView(cmdView);
        return true;
    }
    public static boolean removeKbdView() {
        if(kbdFlg == 0) return false;
        kbdView.release();
        App.thisLayout.removeView(kbdView);
        return true;
    }

    @SuppressWarnings("deprecation")
    public static void invokeCmdView(int sx, int sy, int mY, int pXi) {
        Rect rect;
        // Any earlier command view is released and detached first, so the layout holds at most one
        // view created here.
        removeCmdView();

        int viewX = App.cmdViewX;
        // A zero width from the main activity means there is nothing to show, and the method
        // returns before any view is built.
        int ivX = App.thisMain.loadCommandView(viewX, pXi, sx, mY);
        if(ivX == 0) return;

        Log.v("HH", "invokeCMDVIEW ivX: " + ivX + " pXi: " + pXi);
        cmdView = new clCmdView(App.thisContext, ivX);
        cmdView.setAlpha(0.9f);
        // The view's document height and visible height are taken from clc.ccall results; the
        // visible height sets both the clamp below and the view's layout height.
        docHeight = clCmdView.docHeight = clc.ccall(2,0);
        clCmdView.viewHeight = clc.ccall(3,0);

        // The frame starts cmdViewX wide and as tall as the shorter screen side, whatever the
        // orientation.
        if(App.screenX < App.screenY)
            rect = new Rect(0,0,App.cmdViewX,App.screenX);
        else
            rect = new Rect(0,0,App.cmdViewX,App.screenY);

        // Centers a viewX-wide view inside the frame by shifting both edges by half of the spare
        // width.
        int _x = (rect.right - rect.left - viewX) / 2;
        rect.left = _x; rect.right += _x;

        // lowest allowed bottom: shorter screen side in landscape, longer one otherwise
        int maxY = rect.bottom;
        if(App.isLandscape == 0) {
            if(App.screenX < App.screenY)
                maxY = App.screenY;
            else
                maxY = App.screenX;
        }
        // Moves a view that would run past maxY up so that it ends 40 pixels above it; e.g. maxY
        // 1000, viewHeight 300 and sy 800 give 1100, so sy becomes 660.
        if(sy + clCmdView.viewHeight > maxY)
            sy = maxY - clCmdView.viewHeight - 40;

        rect.top = sy;
        rect.bottom = rect.top + clCmdView.viewHeight;

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        p.leftMargin = rect.left;
        p.topMargin = rect.top;
        // Records the same left and top used for the layout margins, so the view knows where it
        // was placed.
        cmdView.storePosition(rect.left, rect.top); // store current view position

        App.thisLayout.addView(cmdView, p);
    }

    @SuppressWarnings("deprecation")
    public static void invokeKbdView(int sx, int sy) {
// invokeKBDVIEW
        Rect rect;
        int screenX = App.screenX, screenY = App.screenY;
        // Landscape gives the keyboard half the screen width, which then becomes its available
        // width.
        screenX = screenX / ((App.isLandscape == 0) ? 1 : 2);
        // Both floating views are removed, so a keyboard never appears together with a command
        // view.
        removeCmdView();
        removeKbdView();
        int ivX = App.thisMain.loadKeyboardView(screenX, sx);
        if(ivX == 0) return;

        kbdView = new clKbdView(App.thisContext, ivX);
        kbdView.setAlpha(1f);
        docHeight = clKbdView.docHeight = clc.ccall(2,0);
        clKbdView.viewHeight = clc.ccall(3,0);

        int _x = 0;
        // In landscape the keyboard sits in the right half; e.g. screenX 2000 gives a width of
        // 1000 and a left edge of 1000.
        if(App.isLandscape != 0)
            _x = App.screenX - screenX;
        rect = new Rect(_x,0,screenX + _x, screenY);

        // Anchors the keyboard to the bottom of the screen, with its top viewHeight above the
        // screen height.
        rect.top = rect.bottom - clKbdView.viewHeight;
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        p.leftMargin = rect.left;
        p.topMargin = rect.top;
        kbdView.storePosition(rect.left, rect.top); // store view position (left,top)

        App.thisLayout.addView(kbdView, p);
    }

    /* ----------------------------------- canvas ----------------------------------------- */

    private static int pntCnt0, pntCnt1;    // pntBuf0 for main draw, pntBuf1 for secondary draw
    /**
     * Held by reference from jPaintNow, not copied; buffer 0 holds the main drawing and buffer 1 a
     * secondary one, chosen in runPaint by paintOption.
     */
    private static char[] pntBuf0, pntBuf1;
    private static float viewscale = 1.f;
    private static byte[] bmBuf;
    /**
     * Created only by the constructor, so an instance of clj must exist before any static method
     * that paints or measures text.
     */
    static Paint PNT;

    public clj() {
        PNT = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Caches the last font reference so repeated calls skip the typeface work; -1 marks that
     * nothing is cached.
     */
    private static int lastFntRef = -1;
    /**
     * Truncates to int; e.g. 10.7 at viewscale 1.5 is 16.05 and becomes 16.
     */
    public static int scale(float zoom) { return (int)(zoom * viewscale); }

    public static void setTypeFace(int fntRef, boolean scaled) {
        if(lastFntRef == fntRef) return;
        int size = fntRef >> 8;     // upper bits hold the text size, low byte the face
        // The typeface is rebuilt only when the low byte changes; a size change alone just sets
        // the text size. E.g. fntRef 0x1801 is size 24 and bold. The 0x10 bit wins over the bold
        // and italic bits.
        if((lastFntRef & 0xff) != (fntRef & 0xff)) {
            if((fntRef & 0x10) != 0)
                PNT.setTypeface(Typeface.createFromAsset(App.thisAsset, "fonts/JALSALIX.ttf"));
            else if((fntRef & 3) == 3)
                PNT.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD_ITALIC));
            else if((fntRef & 1) != 0)
                PNT.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
            else if((fntRef & 2) != 0)
                PNT.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
            else
                PNT.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
        PNT.setTextSize(scaled ? scale(size) : size);
        lastFntRef = fntRef;
    }

    public static int runPaint(Canvas canvas, int paintOption) {
        Rect rect;
        int j, Y;
        // Document height in scaled units; scale(relVF - y) turns a document y, counted up from
        // the bottom, into a canvas y counted down. E.g. docHeight 1000 at scale 2 gives relVF
        // 500, and y 100 draws at 800.
        float relVF = docHeight / viewscale;


        int pCnt;
	    // paintOption 0 draws the main buffer and any other value draws the secondary one.
	    char[] pntBuf = (paintOption == 0) ? pntBuf0 : pntBuf1;
        pCnt = (paintOption == 0) ? pntCnt0 : pntCnt1;
        int lastColor = 0;

        int i,i0,i1,i2,i3,i4,i5,i6,i7,i8,i9;
        char chr, styl, lineC;

        // Clearing the cache makes the first text record set its typeface on this canvas's pass.
        lastFntRef = -1;    // forces reload of the font
 
        // Each pass reads one marker char, then the fixed fields of that record type; i must end
        // exactly on the next marker, or later records are misread.
        for(i = 0; i < pCnt;) {
// ................................ start top ................................
            chr = pntBuf[i];
            i++;

// ........................................ view scale ........................................
            if(chr == '\u8214') {
                // 32-bit fields are stored as two chars, low half first; e.g. low 0x0002 and high
                // 0x0001 give 0x10002 = 65538, and two 0xFFFF chars give -1.
                styl = pntBuf[i];                                   // scroll request flag
                i0 = (pntBuf[i + 2] << 16) + pntBuf[i + 1];         // scale numerator
                i2 = (pntBuf[i + 4] << 16) + pntBuf[i + 3];         // scale denominator
                i4 = (pntBuf[i + 6] << 16) + pntBuf[i + 5];         // docHeight
                i6 = (pntBuf[i + 8] << 16) + pntBuf[i + 7];         // scroll Y
                viewscale = (float) i0 / i2;
                docHeight = i4;
                relVF = i4 / viewscale;
                Log.v("HH", "XXX-viewscale:" + paintOption + ", " + i0 + "/" + i2 + " " + viewscale
                        + " docHeight:" + docHeight + " yHeight:" + relVF + " ofsY:" + i6);
                // A nonzero flag scrolls the main view to the given Y once, then is cleared in the
                // buffer so later repaints do not scroll again.
                if(styl != 0) {
                    if(paintOption == 0 && i6 >= 0)
                        App.ClScrollView().scrollTo(0, i6);
                    pntBuf[i] = 0;      // scroll only once
                }
                i += 9;
            }

            // Both text records share one header: style, font reference, color, X (scaled here), Y
            // and a char count, followed by the text.
            switch(chr) {
                case '\u8216':
                case '\u8215':
                    styl = pntBuf[i];
                    i++;
                    i0 = (pntBuf[i + 1] << 16) + pntBuf[i];             // fontRefNr
                    i2 = (pntBuf[i + 3] << 16) + pntBuf[i + 2];         // Color
                    i4 = scale((pntBuf[i + 5] << 16) + pntBuf[i + 4]);  // X
                    i6 = (pntBuf[i + 7] << 16) + pntBuf[i + 6];         // Y
                    lineC = pntBuf[i + 8];                              // lineCount
                    i += 9;
                    // Turns the document Y into the canvas baseline using the current relVF, so a
                    // scale record earlier in the buffer affects later text.
                    Y = scale(relVF - i6);

                    setTypeFace(i0, true);
                    // draw text on canvas
                    PNT.setStyle(Paint.Style.FILL);
                    if(i2 != lastColor) {
                        PNT.setColor(i2);
                        lastColor = i2;
                    }

                    // For this record a nonzero style draws the text along a 500-pixel line at
                    // style + 90 degrees; e.g. style 90 gives an angle of 180 degrees, which
                    // points straight up.
                    if(chr == '\u8215') {
                        if(styl != 0) {
                            double angle = Math.toRadians(styl + 90);
                            int _x = (int) (Math.sin(angle) * 500);
                            int _y = (int) (Math.cos(angle) * 500);
                            Path path = new Path();
                            path.moveTo(i4, Y);
                            path.rLineTo(_x, _y);
                            canvas.drawTextOnPath(pntBuf, i, lineC, path, 0, 0, PNT);
                        }else
                            canvas.drawText(pntBuf, i, lineC, i4, Y, PNT);
                    }

                    // This record places each char on its own: char k sits at i + k and its
                    // unscaled X at i + k + lineC, so the loop moves i over the chars and the line
                    // below skips the X table.
                    if(chr == '\u8216')
                        for(int _j = 0; _j < lineC; _j++) {
                            // i upon("ABC"),lineC(count of 'gamats'),j(next gamat)
                            canvas.drawText(pntBuf, i, 1, scale(pntBuf[i + lineC]), Y, PNT);
                            i++;
                        }
                    // For the plain text record this skips the lineC text chars; for the per-char
                    // record it skips the X table that follows them.
                    i += lineC;
                    break;
            }

// ---------------------------------------- line 'l' -----------------------------------------
            if(chr == '\u8220') {
                // One count, then lineC sublines of 14 chars each: color, type, width, X and Y,
                // then X2 or width and Y2 or height.
                lineC = pntBuf[i];
                i++;

                float strokeWidth = PNT.getStrokeWidth();
                // Stroke width 0 is drawn as 1 pixel; the width in place before the record is
                // restored after the loop.
                for(j = 0; j < lineC; j++) {
                    // for each subline: color,type,lineWidth,x,y,x2/width,y2/height
                    i0 = (pntBuf[i + 1] << 16) + pntBuf[i];             // color
                    i2 = (pntBuf[i + 3] << 16) + pntBuf[i + 2];         // type (0=line, else rect)
                    i4 = (pntBuf[i + 5] << 16) + pntBuf[i + 4];         // lineWidth
                    i6 = (pntBuf[i + 7] << 16) + pntBuf[i + 6];         // X
                    i8 = (pntBuf[i + 9] << 16) + pntBuf[i + 8];         // Y
                    i += 10;
                    i3 = (pntBuf[i + 1] << 16) + pntBuf[i];             // X2 / width
                    i7 = (pntBuf[i + 3] << 16) + pntBuf[i + 2];         // Y2 / height
                    i += 4;

                    PNT.setStyle(Paint.Style.STROKE);
                    if(i0 != lastColor) {
                        PNT.setColor(i0);
                        lastColor = i0;
                    }

                    // A rectangle is skipped when X or Y is negative; its Y is the bottom edge,
                    // and the top lies height units above it.
                    if(i2 != 0) {// WFILLRECT
                        if((i6 >= 0) && (i8 >= 0)) {
                            Y = scale(relVF - i8);
                            rect = new Rect(scale(i6), Y - scale(i7), scale(i6 + i3), Y);
                            PNT.setStrokeWidth((i4 != 0) ? scale(i4) : 1);
                            canvas.drawRect(rect, PNT);
                        }
                    }else{
                        // A line maps both end points through relVF, so each Y is measured up from
                        // the document bottom.
                        PNT.setStrokeWidth((i4 != 0) ? scale(i4) : 1);
                        canvas.drawLine(scale(i6), scale(relVF - i8),
                                scale(i3), scale(relVF - i7), PNT);
                    }
                }
                // Restoring the width keeps the record's widths from leaking into later strokes.
                PNT.setStrokeWidth(strokeWidth);
            }
// ........................................... MF ............................................
            if(chr == '\u8228') {
                // The record holds a style char, then four insets, X, Y, width, height, and the
                // offset and length of the image inside bmBuf.
                Bitmap bmp;
                styl = pntBuf[i];       // 0=fit inside, else crop to fill
                i++;
                i0 = (pntBuf[i + 1] << 16) + pntBuf[i];             // left inset
                i2 = (pntBuf[i + 3] << 16) + pntBuf[i + 2];         // top inset
                i4 = (pntBuf[i + 5] << 16) + pntBuf[i + 4];         // right inset
                i6 = (pntBuf[i + 7] << 16) + pntBuf[i + 6];         // bottom inset
                i8 = (pntBuf[i + 9] << 16) + pntBuf[i + 8];         // X
                i += 10;
                i1 = (pntBuf[i + 1] << 16) + pntBuf[i];             // Y
                i3 = (pntBuf[i + 3] << 16) + pntBuf[i + 2];         // width
                i5 = (pntBuf[i + 5] << 16) + pntBuf[i + 4];         // height
                i7 = (pntBuf[i + 7] << 16) + pntBuf[i + 6];         // offset
                i9 = (pntBuf[i + 9] << 16) + pntBuf[i + 8];         // len
                i += 10;

                // Decodes only the slice of bmBuf named by the record; if decoding yields null,
                // the box size stands in for the image size and a pale rectangle is drawn.
                bmp = BitmapFactory.decodeByteArray(bmBuf, i7, i9);

                int rectWi = (bmp != null) ? bmp.getWidth() : i3;
                int rectHe = (bmp != null) ? bmp.getHeight() : i5;

                int srcX = 0, srcY = 0;
                // The target is the box minus the left and right insets, and minus the top and
                // bottom insets.
                int dstW = i3 - (i4 + i0);
                int dstH = i5 - (i2 + i6);
                // Crop case, e.g. a 400x200 image into a 100x100 target: miWi is 200, which is not
                // above 400, so srcX becomes 100 and the centered 200x200 part is drawn.
                if(styl != 0) {
                    // cut the bitmap to the proportions of the target
                    int miWi = rectHe * dstW / dstH;
                    int miHe = rectWi * dstH / dstW;
                    if(miWi > rectWi) {
                        srcY = (rectHe - miHe) / 2;
                        rectHe = miHe;
                    }else{
                        srcX = (rectWi - miWi) / 2;
                        rectWi = miWi;
                    }
                }else{
                    // shrink the target to the proportions of the bitmap
                    int miWi = dstH * rectWi / rectHe;
                    int miHe = dstW * rectHe / rectWi;
                    // Fit case, e.g. a 400x200 image into a 100x100 target: miWi is 200, which is
                    // above 100, so the height shrinks to 50 and Y moves up by 25 to center it.
                    if(miWi > dstW) {
                        i1 += (dstH - miHe) / 2;
                        dstH = miHe;
                    }else{
                        i8 += (dstW - miWi) / 2;
                        dstW = miWi;
                    }
                }
                // The drawn box starts at X plus the left inset and Y plus the bottom inset; its
                // top edge is mapped from Y + dstH.
                int ofX = i8 + i0;
                int ofY = i1 + i6;
                Y = scale(relVF - (ofY + dstH));

                rect = new Rect(scale(ofX), Y, scale(ofX + dstW), scale(dstH) + Y);
                if(bmp != null)
                    canvas.drawBitmap(bmp, new Rect(srcX, srcY, srcX + rectWi, srcY + rectHe), rect, PNT);
                else{
                    Paint pn = new Paint();
                    pn.setStyle(Paint.Style.FILL);
                    pn.setColor(0xffffffdd);
                    canvas.drawRect(rect, pn);
                }
            }

            // A filled rectangle whose mapped Y is its top edge, with color, X, Y, width and
            // height in 10 chars; it is drawn 8 units taller than the stored height.
            if(chr == '\u821e') {
                i0 = (pntBuf[i + 1] << 16) + pntBuf[i];             // climr_color
                i2 = (pntBuf[i + 3] << 16) + pntBuf[i + 2];         // px_msrx
                i4 = (pntBuf[i + 5] << 16) + pntBuf[i + 4];         // py_msry
                i6 = (pntBuf[i + 7] << 16) + pntBuf[i + 6];         // w
                i8 = (pntBuf[i + 9] << 16) + pntBuf[i + 8];         // h
                Y = scale(relVF - i4);

                rect = new Rect(scale(i2), Y, scale(i2 + i6), Y + scale(i8 + 8));
                PNT.setStyle(Paint.Style.FILL);
                if(i0 != lastColor) {
                    PNT.setColor(i0);
                    lastColor = i0;
                }
                canvas.drawRect(rect, PNT);
                i += 10;
            }

            // 19 chars follow the marker: an invert flag, start, middle and end colors, direction,
            // left cut, X, Y, width and height.
            if(chr == '\u821f') {
// Rect on cnvPaint ( dr )
                styl = pntBuf[i];       // invert colors
                i++;
                i0 = (pntBuf[i + 1] << 16) + pntBuf[i];		// start color
                i2 = (pntBuf[i + 3] << 16) + pntBuf[i + 2];	// middle color
                i4 = (pntBuf[i + 5] << 16) + pntBuf[i + 4];	// end color
                i6 = (pntBuf[i + 7] << 16) + pntBuf[i + 6];	// rel (gradient direction)
                i8 = (pntBuf[i + 9] << 16) + pntBuf[i + 8];	// cut of the left side (n/256)
                i += 10;
                i9 = (pntBuf[i + 1] << 16) + pntBuf[i];		// px_msrx
                i3 = (pntBuf[i + 3] << 16) + pntBuf[i + 2];	// py_msry
                i7 = (pntBuf[i + 5] << 16) + pntBuf[i + 4];	// w
                i += 6;
                i5 = (pntBuf[i + 1] << 16) + pntBuf[i];		// h
                i += 2;

                // Inverting keeps alpha opaque and complements the RGB of all three colors.
                if(styl != 0) {
                    i0 = invertColor(i0);
                    i2 = invertColor(i2);
                    i4 = invertColor(i4);
                }
                // Y maps to the top edge and the height grows downward from there.
                Y = scale(relVF - i3);

                rect = new Rect(scale(i9), Y, scale(i9 + i7), Y + scale(i5));

                // A left cut of n/256 moves the left edge right; e.g. width 400 and cut 64 give
                // 100 pixels. It also forces the vertical direction and sets the end color to the
                // start color plus 2.
                if(i8 > 0) {
                    int width = rect.width();
                    int dI = width * i8 / 256;

                    rect.left += dI;
                    i0++;
                    i2 = i0 + 1;
                    i6 = 11;    // rel = 11
                    i4 = i2;
                }

                int sX, sY, eX, eY;
                // 12 runs diagonally from bottom-left to top-right, 11 from top to bottom, and any
                // other value from left to right.
                switch(i6) {
                    case 12:        // rel == 12
                        sX = rect.left;
                        sY = rect.bottom;
                        eX = rect.right;
                        eY = rect.top;
                        break;
                    case 11:        // rel == 11
                        i0 = i4;
                        sX = 0;
                        sY = rect.top;
                        eX = 0;
                        eY = rect.bottom;
                        break;
                    default:
                        sX = rect.left;
                        sY = 0;
                        eX = rect.right;
                        eY = 0;
                        break;
                }

                // A middle color with zero RGB selects the two-color gradient; otherwise all three
                // colors are used.
                int twoColors[] = { i0, i4 };       // Start, End color
                int threeColors[] = { i0, i2, i4 };   // Start, Middle, End color

                PNT.setStyle(Paint.Style.FILL);
                if(i0 != lastColor) {
                    PNT.setColor(i0);
                    lastColor = i0;
                }
                PNT.setShader(new LinearGradient(sX, sY, eX, eY,
                        ((i2 & 0xFFFFFF) == 0) ? twoColors : threeColors,
                        null, Shader.TileMode.MIRROR));
                canvas.drawRect(rect, PNT);
                // Clearing the shader keeps later fills in this pass and later passes plain.
                PNT.setShader(null);
            }

        }   // for(i = 0 ..
        lastFntRef = -1;

        // A fixed status value, returned whatever the buffer held.
        return 999;
    }

    public static int jPaintNow(char[] in, int len2, byte[] bin, int len22, int paintOption) {
        // A new drawing drops any highlight overlay and resets App.onPage.
        removeImgView(); App.onPage = 0;
        switch(paintOption) {
            case 0:
                // Only the main buffer triggers a layout pass and replaces the image data; buffer
                // 1 waits for a later redraw.
                App.ClView().requestLayout();
                pntBuf0 = in;
                pntCnt0 = len2;
                bmBuf = bin;
                break;
            case 1:
                pntBuf1 = in;
                pntCnt1 = len2;
                break;
        }
// ................................ Exit .....................................
        return 222;
    }

    public static int jScaleCanvas(int gotoY, float scale, float docHeight1) {
        docHeight = (int) docHeight1;
        viewscale = scale;

        App.ClView().requestLayout();
        if(gotoY >= 0)
            App.ClScrollView().scrollTo(0, gotoY);
// ................................ Exit .....................................
        return 777;
    }

    public static int jScrollTo(int y) {// jScrollTo(Y)
        removeImgView();
        App.ClScrollView().scrollTo(0, y);
// ................................ Exit .....................................
        return 777;
    }

    /**
     * Builds 256 consecutive chars from firstChar, e.g. 32 gives chars 32 to 287, and measures
     * them at the unscaled size. retFloat needs at least 260 slots, since the font metrics go into
     * slots 256 to 259.
     */
    public static int jGetCharWidthW(int fntRef, int firstChar, int lastChar, float[] retFloat) {
        char chr;
        char[] chars = new char[256];

        setTypeFace(fntRef, false);
       	int j = 0; chr = (char) firstChar;
        while(j < 256){ chars[j++] = chr++; }
        PNT.getTextWidths(chars, 0, 255, retFloat);
	    Paint.FontMetrics metrics = PNT.getFontMetrics();
        retFloat[256] = metrics.leading;   // leading
        // Ascent is negated so callers get a positive height above the baseline.
        retFloat[257] = -metrics.ascent;   // ascent
        retFloat[258] = metrics.descent;   // descent
        retFloat[259] = metrics.top;       // top

        return(1);
    }

    /**
     * Measures at the unscaled font size and passes the per-char widths to clc.jBACKmeasureString,
     * returning whatever that gives back.
     */
    public static int jMeasureString(int fontRefNr, char[] chars, int count) {
        setTypeFace(fontRefNr, false);		// fast, does not scale
        float[] widths = new float[count];
        PNT.getTextWidths(chars, 0, count, widths);
        return clc.jBACKmeasureString(widths);
    }

    /* ----------------------------------- canvas ----------------------------------------- */

    public static int jQueryInt(int typ) {
        int i= 0;
// out: year in the high 16 bits, day of year in the low 16 bits
        if(typ == 100) {
            Calendar d = Calendar.getInstance();

            String str = new SimpleDateFormat("y").format(
                    d.getTime());
            int thisYear = Integer.parseInt(str);
            thisYear = thisYear << 16;

            str = new SimpleDateFormat("D").format(
                    d.getTime());
            thisYear = thisYear + Integer.parseInt(str);
            i = thisYear;
        }

        /* query ScrollPosition */
        if(typ == 101) {
            // The current vertical scroll of the main scroll view, in pixels.
            i = App.ClScrollView().getScrollY();
        }
        return(i);
    }

    /**
     * jflg 3 is the only value that marks the highlight overlay as present.
     */
    public static boolean hasImgView() { return (jflg == 3); }

    public static void removeImgView() {
        if(jflg == 3) {
            App.thisLayout.removeView(imgView); jflg = 0;
        }
    }

    @SuppressWarnings("deprecation")
    public static int jPaintHiLight(int sx, int sy, int x, int y) {
// ................................ jHILIGHT ................................
        jr = new Rect(sx, sy, sx + x, sy + y);
        // Widens the box by a fifth of its height on each side; e.g. height 50 adds 10 left and 10
        // right.
        jr.left -= y / 5; jr.right += y / 5;

        Bitmap bmp = Bitmap.createBitmap(jr.width(), jr.height(), Bitmap.Config.ARGB_4444);
        Paint pn = new Paint();
        pn.setStyle(Paint.Style.FILL);
        pn.setColor(0xffffff00);
        Canvas cv = new Canvas(bmp);
        RectF rc = new RectF();
        rc.right = jr.width(); rc.bottom = jr.height();
        // A corner radius of half the height gives a pill shape with fully round ends.
        cv.drawRoundRect(rc, rc.height()/2, rc.height()/2, pn);
        // The old overlay is detached before a new one is made, so only one highlight is ever in
        // the layout.
        if(hasImgView())
            App.thisLayout.removeView(imgView);

        imgView = new ImageView(App.thisContext);
        imgView.setImageBitmap(bmp);
        // The image is drawn yellow and shown at half alpha over the content below it.
        imgView.setAlpha(0.5f);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(jr.width(), jr.height());
        p.leftMargin = jr.left;
        p.topMargin = jr.top;
        App.thisLayout.addView(imgView, p);

        jflg = 3;
// ................................ Exit .....................................
        return 333;
    }

    public static int jPutPreference(int value, int vcmd) {
        //SAVE PREFs

        SharedPreferences.Editor ed = App.thisContext.getSharedPreferences("RabCalPref", Context.MODE_PRIVATE).edit();
        switch(vcmd) {
            case 1 : ed.putInt("PREFLNG", value); break;
            case 2 : ed.putInt("LNGMASK", value); break;
            case 3 : ed.putInt("FLAGS", value); break;
            case 4 : ed.putInt("PREFKBD", value); break;
        }
        // commit writes synchronously, so a following jGetPreference sees the new value.
        ed.commit();
// ................................ Exit .....................................
        return 0;
    }

    /**
     * Reads the key chosen by vcmd from the same file; a missing key or an unknown vcmd returns 0.
     */
    public static int jGetPreference(int vcmd) {
        int i = 0;
        SharedPreferences pref = App.thisContext.getSharedPreferences("RabCalPref",Context.MODE_PRIVATE);
        switch(vcmd) {
            case 1 : i = pref.getInt("PREFLNG",0); break;
            case 2 : i = pref.getInt("LNGMASK",0); break;
            case 3 : i = pref.getInt("FLAGS",0); break;
            case 4 : i = pref.getInt("PREFKBD",0); break;
        }
// ................................ Exit .....................................
        return i;
    }

    public static int jRunString(char[] str_in, int _in) {
        String sIn = String.copyValueOf(str_in);
        // A leading '$' marks "$label$a$b", which opens a maps directions view to a,b with the
        // label in parentheses; e.g. "$Home$1.5$2.5" gives destination 1.5,2.5 (Home). It needs at
        // least three parts, or ss[2] is out of range.
        if(sIn.charAt(0) == '$') {
            sIn = sIn.substring(1);
            String[] ss = sIn.split("\\$");
            String url = "http://maps.google.com/maps?daddr=" + ss[1] + "," + ss[2] + " (" + ss[0] + ")";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            App.thisContext.startActivity(intent);
        }else{
            // Any other string is opened as a URI with a view intent through the main activity.
            Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(sIn));
			App.thisMain.startActivity(i);
        }
        return 333;
    }

    public static int jCommand(int _x, int vcmd) {
        int ret = 0;
// vcmd = 0 : InvalidateCanvas
// vcmd = 1 : ScrollView-Invalidate
// vcmd = 5 : _x=backcolor
// vcmd = 10 : invokeCMDVIEW(sx,_y)
// vcmd = 15 : removeCMDVIEW()
        switch(vcmd) {
            case 0 : App.ClView().invalidate(); break;
            case 1 : App.ClScrollView().invalidate(); break;
            case 5 : App.backgroundColor = _x; break;
            // The command view is offered half the screen height as both its starting Y and its
            // height limit.
            case 10 : invokeCmdView(0,App.screenY/2,App.screenY/2,_x); break;
            case 11 : invokeKbdView(0,0); break;
            case 12 : kbdView.invalidate(); break;
            case 13 : removeKbdView(); break;
            case 14 : invokeKbdView(1,0); break;
            case 15 : removeCmdView(); break;
            case 20 : App.thisMain.remakeFilesDir(); break;
            case 30 : clc.removeView(); App.ClView().invalidate(); break;
            case 41 : ret = App.screenY; break;
        }
// ................................ Exit .....................................
        return ret;
    }

    public static int jPlayFile(char[] str_fname, int _len, int actionCode) {

        String str = String.copyValueOf(str_fname);

        Log.v("CL", "jPlayFile: " + str + ", cmd: " + actionCode);
// Player
        if(playFlg == 0) {
            playFlg = 1;
            player = new MediaPlayer();

            player.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            MainActivity.storePath("", 10);
                        }
                    });
        }

        if(actionCode == 0) {   // '&' from assets, '=' from the app's sounds folder
            // reset returns the player to its idle state, which setDataSource requires whatever
            // state it was in.
            player.reset();
            if(str.charAt(0) == '&') {
                // replace changes every '&', not just the first; e.g. "&/a" becomes "mp3/a",
                // opened from assets.
                str = str.replace("&", "mp3");
                try {

                    AssetFileDescriptor afd = App.thisAsset.openFd(str);
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    // The descriptor can be closed once setDataSource has been handed the file.
                    afd.close();
                    player.prepare();
                    player.start();
                } catch(Exception a) {
                    a.printStackTrace();
                }
            }else if(str.charAt(0) == '=') {
                // Strips every '=' and looks under the sounds folder of the app's files directory;
                // e.g. "=/a" becomes files/sounds/a. Both branches return 444 even when playback
                // failed.
                str = str.replace("=", "");
                String strTmp = App.thisContext.getFilesDir().getPath() + "/sounds" + str;
                try {
                    player.setDataSource(strTmp);
                    player.prepare();
                    player.start();
                } catch(IOException a) {
                    a.printStackTrace();
                }
            }
            return 444;
        }

        if(actionCode == 1) {   // From full-path
            player.reset();
            try {
                player.setDataSource(str);
                player.prepare();
                player.start();
            } catch(IOException a) {
                a.printStackTrace();
            }
            return 555;
        }

// 2:start/pause toggle, 4:pause, 5:resume, 6:getCurrentPosition, 7:getDuration, 8:skip forward, 9:skip back
        if(actionCode == 2) {
            // Returns 3 after pausing and 2 after starting, so the caller learns the new state.
            if(player.isPlaying()) {
                player.pause();
                return 3;
            }
            player.start();
            return 2;
        }
        if(actionCode == 4) {
            // Returns 4 only when playback was running; otherwise control falls to the end and
            // returns 0. Code 5 follows the same rule with return value 5.
            if(player.isPlaying()) {
                player.pause();
                return 4;
            }
        }
        if(actionCode == 5) {
            if(player.isPlaying() == false) {
                player.start();
                return 5;
            }
        }
        if(actionCode == 6) {	// jPlayFile("xxxx", 0, 6)
            // Both position and duration are in milliseconds.
            return player.getCurrentPosition();
        }
        if(actionCode == 7) {	// jPlayFile("xxxx", 0, 7)
            return player.getDuration();
        }
        if(actionCode == 8) {	// jPlayFile("xxxx", 0, 8)
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            // Each skip is 1/25 of the whole track; e.g. a 100000 ms track moves 4000 ms. Code 9
            // moves back by the same amount.
            player.seekTo(position + (duration / 25));
            return 333;
        }
        if(actionCode == 9) {	// jPlayFile("xxxx", 0, 9)
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            player.seekTo(position - (duration / 25));
            return 333;
        }
// "xxx", 0, 20 DELETE-File
        if(actionCode == 20) {
            // Code 20 deletes the named file and returns 0 whether or not the delete worked.
            File f = new File(str);
            f.delete();
        }
// ................................ Exit .....................................
        return 0;
    }

    public static int jFileCommand(char[] str_fname, int _len, int actionCode) {
        String str = String.copyValueOf(str_fname);

        Log.v("HH", "jFileCommand: " + str + ", cmd: " + actionCode);
//	jFileCommand("c:/dev/xxx", 0, 1)
//	actionCode(10) = DELETE_file
        // local files for operations
        if(actionCode == 1) {
            // Code 1 copies the asset into Collection under its own name.
            copyAsset(str, "Collection", 0);
		}
        if(actionCode == 2) {
            // Code 2 copies into Praylist under the next number after MainActivity.praylistHigh.
            copyAsset(str, "Praylist", MainActivity.praylistHigh + 1);
        }
        if(actionCode == 10) {
            // The name is relative to the app's files directory, and the listing is rebuilt only
            // when the delete succeeds.
            str = App.thisContext.getFilesDir().getPath()+'/'+str;
            File f = new File(str);
            if(f.delete()) App.thisMain.remakeFilesDir();
        }
        return 0;
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; the caller must close both streams.
        byte[] buffer = new byte[1024]; int read;
        while((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    private static void copyAsset(String aName, String newDir, int count) {
        AssetManager assetManager = App.thisContext.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String path = App.thisContext.getFilesDir().getPath();

        // count 0 keeps the asset name, otherwise the file is numbered
        String newFileName = aName.substring(aName.lastIndexOf("/") + 1);
        // e.g. count 7 gives "0007.rab".
        if(count != 0) newFileName = String.format("%04d",count) + ".rab";
        newFileName = path + "/" + newDir + "/" + newFileName;
        Log.v("HH", "COPYASSET: "+newFileName);
        // On an IOException nothing is listed as copied, the directory is not refreshed, a partly
        // written file is deleted, and both streams are still closed in finally.
        try {
            in = assetManager.open(aName);
            out = new FileOutputStream(newFileName);
            copyFile(in, out);
	        App.thisMain.remakeFilesDir();
	    } catch(IOException a) {
            a.printStackTrace();
            if(out != null) new File(newFileName).delete();
        } finally {
            if(in != null) {
                try { in.close(); } catch(IOException a) {}
            }
            if(out != null) {
                try { out.close(); } catch(IOException a) {}
            }
        }
    }
//--------------------------------------------------------------------------
    
    public static float abs(float in) {
        // Zero and negative inputs take the first branch, so the result is never negative.
        if(in <= 0) return 0f - in;
        else return in;
    }

    /**
     * Complements only the RGB bits and forces alpha to opaque; e.g. 0x80FF0000 becomes
     * 0xFF00FFFF.
     */
    public static int invertColor(int i) {
        int tmp = 0xffffff - (i & 0xffffff);
        return 0xff000000 | tmp;
    }
}
