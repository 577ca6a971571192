import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GraphicObjectManager
	{
    private Graphics      g; // Graphics buffer;
    private Sprite        tempSprite; // temp variable
    //save background colour here:
    private int           red, green, blue;
    private mainCanvas      canvas; // calling canvas
    
    /**
     * Outer index is the sprite type minus 97 (0..2), inner index is 9-depth/2, so depth 0 reads
     * column 9, the largest width.
     */
    private static final int[][]       widths =
	    {
	        { 2, 5, 7, 9, 11, 14, 16, 18, 21, 23 },
	        { 8, 17, 27, 34, 43, 51, 60, 68, 77, 84 },
	        { 7, 14, 21, 28, 36, 43, 50, 57, 64, 71 } };
    
    private static final int[][]       heights =
	    {
	        { 2, 5, 8, 11, 13, 16, 19, 22, 24, 27 },
	        { 2, 5, 9, 12, 15, 18, 21, 24, 27, 30 },
	        { 5, 9, 14, 18, 23, 27, 32, 36, 41, 44 } };
    
    /**
     * Each offset is the running sum of the earlier widths in its row, e.g. row 0 column 3 is
     * 2+5+7 = 14; widths and offsets must change together.
     */
    private static final int[][]       offsets =
	    {
	        { 0, 2, 7, 14, 23, 34, 48, 64, 82, 103 },
	        { 0, 8, 25, 52, 86, 129, 180, 240, 308, 385 },
	        { 0, 7, 21, 42, 70, 106, 149, 199, 256, 320 } };

    //constructer, requires reference to canvas andimage buffer:
    public GraphicObjectManager( mainCanvas c, Image img )
	    {
	    // set internal data:
	    canvas = c;
	    // All sprites are drawn into this image's Graphics, never onto the screen directly.
	    g = img.getGraphics();
	    red = 0;
	    green = 0;
	    blue = 0;
	    }

    //set background colour(usually done at initialisation:
    public void setBackGround( int r, int gren, int b )
	    {
	    red = r;
	    green = gren;
	    blue = b;
	    }

    /**
     * @return Returns the width.
     */
    public static int getWidth( int type, int depth )
	    {
	    return widths[type][depth];
	    }

    /**
     * @return Returns the height.
     */
    public static int getHeight( int type, int depth )
	    {
	    return heights[type][depth];
	    }
    
    /**
     * type and depth are used as direct indexes with no range check, so type outside 0..2 or depth
     * outside 0..9 throws ArrayIndexOutOfBoundsException.
     */
    public static int getOffset( int type, int depth )
    {
    return offsets[type][depth];
    }
    
    // paint all targets onto the image buffer
    public void paint()
	    {
	    // Any Error or Exception during the loop ends the whole frame silently, so the sprites
	    // after the failing one are not drawn.
	    try
		    {
		    try
			    {
			    // Only the first sprite_count entries of the container are drawn, in array order,
			    // so later entries paint over earlier ones.
			    for ( int actioncounter = 0 ; actioncounter < canvas.sprite_count ; actioncounter++  )
				    {
				    // paint each sprite
				    tempSprite = canvas.sprite_container[actioncounter];
				    // Sprite.paint changes the clip on this shared Graphics and does not restore
				    // it.
				    tempSprite.paint( g );
				    }
			    }
		    catch ( Error ex )
			    {

			    }
		    }
	    catch ( Exception ex )
		    {
		    }
	    }
    }
