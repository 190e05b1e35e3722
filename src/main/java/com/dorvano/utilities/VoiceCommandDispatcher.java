package com.dorvano.utilities;

import com.jackfelle.jfkit.data.Blocks;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Voice commands of a screen: each spoken phrase runs its block. Phrases match whatever their case
 * and surrounding spaces; a phrase registered again replaces the earlier block.
 */
public final class VoiceCommandDispatcher
{
	private final Map<String, Blocks.Block> commands = new LinkedHashMap<>();

	private static String keyOf(String phrase)
	{
		return phrase.trim().toLowerCase(Locale.ROOT);
	}

	public synchronized void registerCommand(String phrase, Blocks.Block block)
	{
		this.commands.put(keyOf(phrase), block);
	}

	/**
	 * The phrases registered, in the order they were first registered.
	 */
	public synchronized String[] getCommands()
	{
		return this.commands.keySet().toArray(new String[0]);
	}

	/**
	 * Runs the block of the spoken phrase. Returns false when no command has that phrase.
	 */
	public boolean dispatch(String phrase)
	{
		Blocks.Block block;
		synchronized (this)
		{
			block = (phrase == null) ? null : this.commands.get(keyOf(phrase));
		}
		if (block == null)
		{
			return false;
		}
		block.execute();
		return true;
	}
}
