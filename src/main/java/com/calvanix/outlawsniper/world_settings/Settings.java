package com.calvanix.outlawsniper.world_settings;

import com.calvanix.outlawsniper.coordinate_manipulation.Coord;

/**
 * Java inlines static final primitive constants into every class that reads them, so changing one
 * needs a full rebuild.
 */
public class Settings {

    //final maximum number of frames per second
    public final static int maxFramesPS            = 100;

    public final static int normalYDegree          = 35;

    //this is the offset by which the view is scrolled (moved) in pixels
    public final static int offsetSpeedInPixels    = 15;

    //This is the size of the CCSprite
    public static final int targetWidth            = 150;
    public static final int targetHeight           = 150;
    public static final int opponentWidth          = 120;
    public static final int opponentHeight         = 90;

    public static final int SHAKE_THRESHOLD        = 800;



    //Specify the world size below, this will represent the dimension width and height.
    public final static int worldWidth             = 2000; //pixel
    /**
     * Both start positions use x = 1000, the middle of the 2000-pixel width, and y values 50 and
     * 100 inside this height.
     */
    public final static int worldHeight            = 200;  //pixel

    //Initial viewport position in pixels
    public final static int viewportInitialX       = 900;
    public final static int viewportInitialY       = 900;

    //What placement the opponent will take at start of level
    public final static Coord initialOpponentPosition = new Coord(1000, 50);

    //What placement the target will take at start of level
    public final static Coord initialTargetPosition = new Coord(1000, 100);

    public final static boolean initialDirection = true;

    public final static boolean trackShots          = true;


}
