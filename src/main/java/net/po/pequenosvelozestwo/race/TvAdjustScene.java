/*
 * Lets the player tune GameSettings.uiScale to fit a TV screen and stores the result. load reads
 * the saved tvconfig, or a default RenderSettings when none exists, and applies its overscan fix.
 * Touches and arrow keys then change the scale by 0.01 per event. Accept, or any other key, saves
 * the current scale back to tvconfig and moves on to nextScene. onStop places the edge markers,
 * the labels and the button from the screen size.
 */
package net.po.pequenosvelozestwo.race;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.settings.RenderSettings;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.pequenosvelozestwo.R;

/**
 * Scene for adjusting the screen overscan on TVs.
 * 
 */
public final class TvAdjustScene extends Scene implements ControlListener
{
	private SceneObject2 leftMarker = new SceneObject2( null, 0f, 0f );
	private SceneObject2 topMarker = new SceneObject2( null, 0f, 0f );
	private SceneObject2 invalidMarker = new SceneObject2( null, 0f, 0f );
	
	private TextShape acceptButton = new TextShape( GameSettings.getString( R.string.gen_accept ) );
	private TextLabel2 adjustLabel = new TextLabel2( GameSettings.getString( R.string.gen_adjustScreen ), 0f, 0f );
	private TextLabel2 invalidAdjustLabel = new TextLabel2( GameSettings.getString( R.string.gen_invalidAdjustScreen ), 0f, 0f );
	
	/**
	 * Static, so every new instance overwrites the target scene for all instances.
	 */
	public static String nextScene;
	
	private SceneRenderer renderer;
	/**
	 * Read in load and written by saveAndExit; it stays null if load throws before reading it.
	 */
	private RenderSettings config = null;
	
	/**
	 * Creates a new TV adjust scene.
	 * 
	 * @param host scene manager for this scene
	 */
	public TvAdjustScene( SceneManager host, String escena )
	{
		super( host );
		nextScene = escena;
	}

	@Override
	protected final void release()
	{
		leftMarker.scale = 1f;
		topMarker.scale = 1f;
		invalidMarker.scale = 1f;
		this.onStop();
	}

	@Override
	public final void onStop()
	{
		adjustLabel.setBounds( GameSettings.screenWidth * 0.2f, GameSettings.screenHeight * 0.28f, GameSettings.screenHeight * 0.05f );
		invalidAdjustLabel.setBounds( GameSettings.screenWidth * 0.3f, GameSettings.screenHeight * 0.67f, GameSettings.screenHeight * 0.05f );
		
		// One sixth of 0.8 of the height: on a 720-pixel screen this is 96, so the last two sizes
		// passed to acceptButton are 86.4 and 48.
		float buttonVOffset = GameSettings.screenHeight * 0.8f / 6f; 
		
		acceptButton.setBounds( GameSettings.screenWidth * 0.7f, GameSettings.screenHeight * 0.8f, GameSettings.screenWidth * 0.25f, buttonVOffset * 0.9f, buttonVOffset * 0.5f, 2 );
		
		// Both marker dimensions come from the screen width, so the markers stay square.
		float lbXDim = GameSettings.screenWidth * 0.12f;
		float lbYDim = GameSettings.screenWidth * 0.12f;
		
		// leftMarker sits at the left edge, centred vertically, and topMarker at the top edge,
		// centred horizontally.
		leftMarker.setBounds( GameSettings.screenWidth * 0f, GameSettings.screenHeight * 0.5f - lbYDim * 0.5f, lbXDim, lbYDim );
		topMarker.setBounds( GameSettings.screenWidth * 0.5f - lbXDim * 0.5f, GameSettings.screenHeight * 0f, lbXDim, lbYDim );
		invalidMarker.setBounds( GameSettings.screenWidth * 0.2f, GameSettings.screenHeight * 0.65f, GameSettings.screenWidth * 0.08f, GameSettings.screenWidth * 0.08f );
	}

	@Override
	public final void onLoad() {}

	@Override
	public final void load()
	{
		try
		{
			leftMarker.clipRegion = ObjectLoader.getTexture( "circleMarker.png" );
			topMarker.clipRegion = ObjectLoader.getTexture( "circleMarker.png" );
			invalidMarker.clipRegion = ObjectLoader.getTexture( "invalidMarker.png" );
			
			TextureSprite bigButton = ObjectLoader.getTexture( "bts.png" );
			
			acceptButton.replaceEffect( bigButton );
			acceptButton.setGeometry( uvSliceF, uvSliceH, uvSliceG, uvSliceI );
			
			// With no stored tvconfig a fresh RenderSettings is used, so uiScale takes that
			// object's default overscanFix.
			config = (RenderSettings)ObjectLoader.loadQuietly("tvconfig", null);
			if(config == null) config = new RenderSettings();
			
			GameSettings.uiScale = config.overscanFix;
			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void initialize()
	{
		renderer = new SceneRenderer( 0, 0 );

		renderer.addObject( invalidMarker );
		renderer.addObject( topMarker );
		renderer.addObject( leftMarker );
		
		renderer.addObject( adjustLabel );
		renderer.addObject( invalidAdjustLabel );
		
		renderer.addObject( acceptButton );
		acceptButton.addListener( this );
		
		this.setComponent( 0, renderer );
		
		//Dispose and request update
		this.dispose();
		this.invalidateContext();
		
	}

	@Override
	public final void onEnter()  {}

	@Override
	public final void unload()
	{
		ObjectLoader.unloadTexture( "circleMarker.png" );
		ObjectLoader.unloadTexture( "invalidMarker.png" );
		
		acceptButton.release();
	}

	/**
	 * Only events with y below 0.8 of the height count, which excludes the band where the accept
	 * button is placed. The right half shrinks the scale and the left half enlarges it, by 0.01
	 * per event.
	 */
	@Override
	public final void onMessage(MotionEventData e)
	{
		if( e.getY() < GameSettings.screenHeight * 0.8f )
		{
			if( e.getX() > GameSettings.screenWidth * 0.5 )
			{
				GameSettings.decreaseScale( 0.01f );
			}
			else
			{
				GameSettings.increaseScale( 0.01f );
			}
		}
	}

	@Override
	public final void onSelected( InputControl control )
	{
		if ( control == acceptButton ) this.saveAndExit();
	}

	@Override
	public final void onDeselected( InputControl control ) {}

	/**
	 * Right or down shrinks the scale and left or up enlarges it; every other key saves and exits.
	 */
	@Override
	public final void onPurchaseCompleted( KeyEventData key )
	{
		// Android D-pad key codes: 19 up, 20 down, 21 left, 22 right
		if( key.getKeyCode() == 22 || key.getKeyCode() == 20 )
		{
			GameSettings.decreaseScale( 0.01f );
		}
		else if( key.getKeyCode() == 21 || key.getKeyCode() == 19 )
		{
			GameSettings.increaseScale( 0.01f );
		}
		else
		{
			this.saveAndExit();
		}
	}
	
	/**
	 * Builds a default config if load never produced one. A failed save is only printed and the
	 * scene still switches, and the adjusted uiScale stays in effect in GameSettings either way.
	 */
	private void saveAndExit()
	{
		try
		{
			if(config == null) config = new RenderSettings();
			config.overscanFix = GameSettings.uiScale;
			ObjectLoader.saveObject("tvconfig", config);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		host.requestScene( nextScene );		
	}

}
