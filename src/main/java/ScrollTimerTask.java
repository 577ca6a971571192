import java.util.TimerTask;

class ScrollTimerTask extends TimerTask // handle events in the game
{
	private mainCanvas canvas;
	private int      splashType;
	private int		timeCount=0;
	
	/**
	 * type picks the run branch: 0-3 and 5 switch screens once and cancel, 4 repeats every tick.
	 */
	public ScrollTimerTask(mainCanvas c, int type)
	{
		canvas = c;
		splashType = type;
	}
	public void run()
	{
		switch (splashType)
		{
			// Cancel first so this one-shot task never fires again after switching screens.
			case 0: cancel(); // cancel scroll stop task
			canvas.screenType = mainCanvas.screen_paramount;
			break;
			
			case 1: cancel(); // cancel scroll stop task
			
			canvas.screenType = mainCanvas.screen_actvision;
			break;
			
			case 2: // cancel scroll stop task
			cancel();
			canvas.screenType = mainCanvas.screen_intro;
			break;
			
			case 3: // cancel scroll stop task
			cancel();
			canvas.screenType = mainCanvas.screen_startmenu;
			break;
			
			case 4:
			if (canvas.screenType == mainCanvas.screen_newsector)
			{
				canvas.updateDock(); // update action
				canvas.updateStars();
			}
			else
			{
				// Every 201 ticks the counter resets and a garbage collection is requested.
				if (timeCount==200)
				{
					timeCount=0;
					System.gc();
				}
				else
					timeCount++;
				
				canvas.updateSector(); // update action
			}
			break;
			
			case 5:
			cancel(); // cancel scroll stop task
			canvas.screenType = mainCanvas.screen_ngame;
			break;

			
			default:
			break;
		}
		// repaint on screen
		canvas.repaint();
		// Checked after every tick, whatever the task type.
		if (canvas.continueCounter >= 99)
			canvas.EndGame();
	}
}
