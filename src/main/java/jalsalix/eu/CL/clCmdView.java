package jalsalix.eu.CL;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/*
	 * Command View: draws buffer 1 (secondary draw) over the page
	 */

public class clCmdView extends View {
    static int docHeight, viewHeight;
    private final int ivX;              // width the engine loaded the view with
    private int left, top;              // current view position

    public clCmdView(Context context, int ivX) {
        super(context);
        this.ivX = ivX;
        clj.cmdFlg = 1;
    }

    public void storePosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public void release() {
        clj.cmdFlg = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clj.runPaint(canvas, 1);
    }
}
