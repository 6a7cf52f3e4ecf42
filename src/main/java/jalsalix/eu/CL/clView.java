package jalsalix.eu.CL;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/*
	 * The page view: draws buffer 0 over the background color
	 */

public class clView extends View {
    public clView(Context context) {
        super(context);
    }

    // The height is the document's: y 0 lands at docHeight pixels, so the ScrollView can scroll
    // where the engine asks.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), clj.docHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(App.backgroundColor);
        clj.runPaint(canvas, 0);
    }
}
