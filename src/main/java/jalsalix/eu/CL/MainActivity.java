package jalsalix.eu.CL;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.Arrays;

/*
	 * Launcher: fills App, shows the page view in a ScrollView and hands the files to the engine
	 */

public class MainActivity extends Activity {
    public static int praylistHigh = 0;     // highest NNNN of Praylist/NNNN.rab, 0=none

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.thisMain = this;
        App.thisContext = this;
        App.thisAsset = getAssets();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        App.screenX = dm.widthPixels;
        App.screenY = dm.heightPixels;
        App.isLandscape = (App.screenX > App.screenY) ? 1 : 0;
        App.cmdViewX = Math.min(App.screenX, App.screenY);

        new clj();      // creates the Paint
        App.pageView = new clView(this);
        App.scrollView = new ScrollView(this);
        App.scrollView.addView(App.pageView);
        App.thisLayout = new RelativeLayout(this);
        App.thisLayout.addView(App.scrollView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(App.thisLayout);

        remakeFilesDir();
    }

    // The engine answers the view's width, 0=no view
    public int loadCommandView(int viewX, int pXi, int sx, int mY) {
        return clc.loadCommandView(viewX, pXi, sx, mY);
    }

    public int loadKeyboardView(int viewX, int sx) {
        return clc.loadKeyboardView(viewX, sx);
    }

    /**
     * Makes Collection and Praylist when missing and hands the engine each file's path relative
     * to the files dir, with code 1 for Collection and 2 for Praylist as in jFileCommand.
     */
    public void remakeFilesDir() {
        String[] dirs = { "Collection", "Praylist" };
        praylistHigh = 0;
        for(int code = 1; code <= 2; code++) {
            File dir = new File(getFilesDir(), dirs[code - 1]);
            dir.mkdirs();
            String[] names = dir.list();
            Arrays.sort(names);
            for(String name : names) {
                if(code == 2 && name.matches("\\d{4}\\.rab"))
                    praylistHigh = Math.max(praylistHigh, Integer.parseInt(name.substring(0, 4)));
                storePath(dirs[code - 1] + "/" + name, code);
            }
        }
    }

    // Hands a path or an event to the engine: 1 Collection file, 2 Praylist file, 10 playback ended
    public static void storePath(String path, int code) {
        clc.storePath(path, code);
    }
}
