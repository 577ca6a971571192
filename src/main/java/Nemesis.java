import javax.microedition.lcdui.Display;

import ngame.midlet.RegisteredMIDlet;

/**
 * The entry-point of the application.
 */
public class Nemesis extends RegisteredMIDlet{

    mainCanvas canvas;
    Display display;

    public Nemesis(){
        super.appName = "Nemesis";
        // getDisplay needs the MIDlet instance, so it is fetched once here and reused on every
        // start.
        display = Display.getDisplay(this);
    }

    /*
     * Creates the canvas on first start and shows it.
     */
    public void startRegisteredApp() throws javax.microedition.midlet.MIDletStateChangeException{

		// The canvas is built only on the first start, so resuming after a pause shows the same
		// game state.
		if( canvas == null ){
			canvas = new mainCanvas(this);
			canvas.repaint();
		}
		display.setCurrent(canvas);
    }

    /*
     * If the game is running, stop the game timer task and switch to the pause screen.
     */
    public void pauseApp()
    {
        // Only the play screen is paused; other screens are left unchanged.
        if (canvas.screenType == mainCanvas.screen_play)
        {
            canvas.menuSelect = 0;
            try
            {
                // Cancelling stops the game updates; the empty catch lets the pause screen still
                // be set if cancel throws.
                canvas.scrolltimertask.cancel();
            }
            catch (Exception e){}

            canvas.screenType = mainCanvas.screen_ingameoption;
            canvas.repaint();
        }
    }
}
