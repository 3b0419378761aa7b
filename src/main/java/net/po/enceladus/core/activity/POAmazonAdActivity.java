/*
 * Pressing back never finishes this activity; it only hides the engine's touch overlay, and does
 * nothing while no engine is set.
 */
package net.po.enceladus.core.activity;

import net.po.enceladus.core.GameEngine;

public class POAmazonAdActivity extends POActivity
{	
	@Override
	public void onBackPressed()
	{
		if (engine != null)
			GameEngine.hideTouchOverlay();
	}
}
