/*
 * Runs the main game activity with GameSettings.tvMode set before its onCreate, so the whole setup
 * sees TV mode.
 */
package net.po.pequenosvelozestwo;

import android.os.Bundle;

import net.po.enceladus.core.GameSettings;

public class PequenosVelozes2TV extends PequenosVelozes2
{	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		GameSettings.tvMode = true;
				
		super.onCreate(savedInstanceState);	
	}
}
