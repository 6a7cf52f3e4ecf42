package jalsalix.eu.CL;

import java.util.ArrayList;
import java.util.List;

/*
	 * Stand-in for the app's native engine, whose C library is not part of this project.
	 * It paints nothing itself: it answers what clj and MainActivity ask of it, plainly.
	 */

public class clc {
    private static int docHeight, viewHeight;   // of the overlay loaded last
    // What storePath was handed, in order, as "code:path"
    public static final List<String> stored = new ArrayList<>();

    // 2 = document height, 3 = view height of the overlay loaded last; others 0
    public static int ccall(int what, int arg) {
        if(what == 2) return docHeight;
        if(what == 3) return viewHeight;
        return 0;
    }

    public static int jBACKmeasureString(float[] widths) {
        float sum = 0;
        for(float w : widths) sum += w;
        return Math.round(sum);
    }

    // Drops the page: clj gets an empty page
    public static void removeView() {
        clj.jPaintNow(new char[0], 0, new byte[0], 0, 0);
    }

    public static int loadCommandView(int viewX, int pXi, int sx, int mY) {
        docHeight = viewHeight = mY;
        return viewX;
    }

    public static int loadKeyboardView(int viewX, int sx) {
        docHeight = viewHeight = viewX / 2;
        return viewX;
    }

    public static void storePath(String path, int code) {
        stored.add(code + ":" + path);
    }
}
