/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. It keeps the sound data and
 * hands it on to the host's MIDP 2.0 media player for playback. Only what the game uses is here.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound
{
	public static final int FORMAT_WAV = 5;

	private byte[] data;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(byte[] data, int type)
	{
		this.data = data;
	}

	/**
	 * Plays the data once through the host's player, which closes itself at the end; the game
	 * asks for one play only.
	 */
	public void play(int loops)
	{
		try
		{
			// loops is ignored and the data plays once; in the Nokia API it sets how many times
			// the sound plays.
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
			player.start();
		}
		catch (Exception e)
		{
		}
	}
}
