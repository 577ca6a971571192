import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite
	{

    public int            xPos = 0; // x position of sprite top left
    public int            yPos = 0; // y position of sprite top left
    public int            boundX = 0; // x position of sprite collision rectangle
    public int            boundY = 0; // y position of sprite collision rectangle
    public int            boundW = 0; // width position of sprite collision rectangle
    public int            boundH = 0; // height of sprite collision rectangle
    public boolean        visible = true; // is the sprite visible
    public Image          spriteImage; // the sprite's image
    public int     		  type; // sprite type
    public int            depth; // sprite distance from player(0 closest)
    public int            deltaX; // move x by delta per cycle
    public int            deltaY; // move y by delta per cycle
    public int            width; // width of sprite
    public int            height; // height of sprite
    public int            offset;
    /**
     * The timer counts from 0 to actionTime and then wraps back to 0.
     */
    public short            timer; // timer variable for animation
    public short            actionTime; // set to time before animation cycles
    /**
     * -1 means no removal pending; counts down to 0, and 0 marks the sprite for removal.
     */
    public short     		  removeSelfTime;
    public int            specialOffset;
    public int            lockCount;
    public boolean        lockDepth;
    public int				hitpoints;
/*
 * Initialise a sprite with an image, type, frame width, timer values, depth and hitpoints.
 * The height is taken from the image.
 */
    public Sprite( Image img, int t, int w, short tim, short act, int depth, int h )
	    {
	    // initialise values:
	    this.depth = depth;
	    type = t;
	    spriteImage = img;
	    timer = tim;
	    actionTime = act;
	    removeSelfTime = -1;
        width = w;
        height = spriteImage.getHeight();
        offset=0;
        deltaX = 0;
        deltaY = 0;
        specialOffset = 0;
        lockCount=0;
        lockDepth=false;
        hitpoints = h;
	    }

    // paint function:
    void paint( Graphics g )
	    {
	    g.setClip( xPos, yPos, width, height );
	    // The image is a horizontal strip of frames; shifting left by offset+specialOffset with
	    // the clip set to width shows just one frame.
	    g.drawImage( spriteImage, xPos - (offset + specialOffset), yPos, Graphics.TOP | Graphics.LEFT );
	    }

    // update yourself based on the action, and action times:
    // note that this can vary for your type of sprite
    public void updateSelf()
	    {
	    // increase timer size:
	    if ( timer == actionTime )
		    {
		    timer = 0;
		    }
	    else
		    {
		    timer++;
		    }
	    
	    if (removeSelfTime > 0)
	    	removeSelfTime--;
	    
	    // Types 121/122 move by the speed before clamping it to -5..5, and they grow deeper each
	    // tick unless locked, ending past depth 20.
	    if (type == 121 || type == 122)
	    {
	    	xPos += deltaX;
	    	yPos += deltaY;
	    	if (deltaX > 5)
	    		deltaX = 5;
	    	if (deltaX < -5)
	    		deltaX = -5;
	    	if (deltaY > 5)
	    		deltaY = 5;
	    	if (deltaY < -5)
	    		deltaY = -5;
	    	if (!lockDepth)
	    		depth++;
	    	if (depth > 20)
	    		removeSelfTime = 0;
	    }
	    
	    if (type == 119 || type == 120 || type == 104) // torpedo
	    {
	    	xPos += deltaX;
	    	yPos += deltaY;
	    	// Torpedoes get closer by one depth only on the tick where timer equals 1.
	    	if (timer == 1)
	    		depth--;
	    }
	    else if (type == 97) // enemy ship
	    {
	    	if (lockDepth)
	    	{
	    	}
	    	else
	    	{
	    		xPos += deltaX;
	    		yPos += deltaY;
	    		// At depth 0 the ship speeds up to 10 in its current direction; the sign of deltaX
	    		// selects the axis.
	    		if (depth == 0)
	    		{
	    			if (deltaX > 0)
	    				deltaX = 10;
	    			else if (deltaX == 0)
	    				deltaY = 10;
	    			else
	    				deltaX = -10;
	    		}
	    		else
	    			--depth;
	    	}
	    }
	    else if (type == 98 || type == 99) // enemy ship
	    {
	    	if (lockDepth)
	    	{
	    	
	    	}
	    	else
	    	{
		    	xPos += deltaX*2;
		    	yPos += deltaY*2;
		    	if (depth == 0)
		    	{
		    		if (deltaX > 0)
		    			deltaX = 5;
		    		else if (deltaX == 0)
		    			deltaY = 5;
		    		else
		    			deltaX = -5;
		    		
		    	}
		    	else if (timer == 1)
		    		--depth;
	    	}
	    }
	    // Also true for types below 97, which give a negative table index; depth must stay within
	    // 0..19 so that 9-depth/2 stays within 0..9.
	    if (type-97 < 3)
	    {
	    	// For example depth 4 gives column 7, so type 97 gets offset 64, width 18 and height
	    	// 22.
	    	offset = GraphicObjectManager.getOffset(type-97,9-depth/2);
	    	width = GraphicObjectManager.getWidth(type-97,9-depth/2);
	    	height = GraphicObjectManager.getHeight(type-97,9-depth/2);
	    }
	    // The collision box always covers the full frame once size has been updated.
	    setCollisionRectangle( 0, 0, width, height );
	    // remove once off screen
	    if (xPos+width < 0 || yPos+height < 0 || xPos > 176 || yPos > 80)
	    	removeSelfTime = 0;
	    }

    public int getCurrentDist()
    {
    	// Groups depth into bands: 0-4 gives 0, 5-10 gives 1, and more than 10 gives 2.
    	if (depth > 10)
    		return 2;
    	else if (depth > 4)
    		return 1;
    	else
    		return 0;
    }
    
    public int getCurrentWidth()
	    {
	    	return width;
	    }
 
    
    public int getCurrentHeight()
    {
    	return height;
    }

    
    public boolean isCollidingWith( Sprite sprite )
	    {
	    // Both boxes are inclusive, so sprites whose edges only touch still count as colliding.
	    if ( ( ( sprite.yPos+sprite.boundY+sprite.boundH ) < ( yPos+boundY ) ) || ( ( sprite.yPos+sprite.boundY ) > ( yPos+boundY+boundH ) )
	            || ( ( ( sprite.xPos+sprite.boundX+sprite.boundW ) < ( xPos+boundX ) ) || ( ( sprite.xPos+sprite.boundX ) > ( xPos+boundX+boundW ) ) ) )
		    {
		    // they don't overlap
		    return false;
		    }
	    //they do overlap
	    return true;
	    }

    public void setCollisionRectangle( int x, int y, int width, int height )
	    {
	    boundX = x;
	    boundY = y;
	    boundW = width;
	    boundH = height;
        
	    }

    //set Position
    public void setPosition( int x, int y )
	    {
	    xPos = x;
	    yPos = y;
	    }

    }
