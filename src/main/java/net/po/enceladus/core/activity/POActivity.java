/*
 * Activity base that forwards Android lifecycle events and activity results to the shared game
 * engine. Each callback calls the superclass method first, except onActivityResult, and then does
 * nothing more while the static engine is null.
 */
package net.po.enceladus.core.activity;

import android.app.Activity;
import android.content.Intent;

import net.po.enceladus.core.GameEngine;

public class POActivity extends Activity
{
	/**
	 * Static, so one engine is shared by every instance and subclass; nothing in this class
	 * assigns it.
	 */
	protected static GameEngine engine = null;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (engine != null)
			engine.resume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (engine != null)
			GameEngine.setupActivity(this);	
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (engine != null)
			engine.release();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (engine != null)
			GameEngine.onGameSuspended();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (engine != null)
			GameEngine.notifyGameStarted();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		if (engine != null)
			engine.pause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (engine != null)
			GameEngine.handleActivityResult(requestCode, resultCode, data);
	}
}
