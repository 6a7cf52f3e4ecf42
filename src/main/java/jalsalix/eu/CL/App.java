package jalsalix.eu.CL;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/*
	 * Shared state of the cal app, filled by MainActivity at start
	 */

public class App {
    public static MainActivity thisMain;
    public static Context thisContext;          // the activity itself
    public static AssetManager thisAsset;
    public static RelativeLayout thisLayout;    // content view, overlays and the hilight go here

    public static int screenX, screenY;         // display pixels
    public static int isLandscape = 0;          // 1=wider than high
    public static int cmdViewX;                 // command view width: the shorter screen side
    public static int onPage = 0;
    public static int backgroundColor = 0xffffffff;

    static clView pageView;
    static ScrollView scrollView;

    public static clView ClView() { return pageView; }
    public static ScrollView ClScrollView() { return scrollView; }
}
