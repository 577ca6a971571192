package ngame.midlet;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The base class of the maker's MIDlets: the host's start is handed on to startRegisteredApp, and
 * exit ends the MIDlet.
 */
public abstract class RegisteredMIDlet extends MIDlet
{
	protected String appName;

	protected void startApp() throws MIDletStateChangeException
	{
		startRegisteredApp();
	}

	public abstract void startRegisteredApp() throws MIDletStateChangeException;

	protected void destroyApp(boolean unconditional)
	{
	}

	public void exit()
	{
		// notifyDestroyed does not call destroyApp, so the cleanup is run here first.
		destroyApp(true);
		notifyDestroyed();
	}
}
