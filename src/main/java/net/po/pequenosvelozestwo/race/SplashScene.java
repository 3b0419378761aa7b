/*
 * Shows two logos and a credit label, then hands over to the scene chosen in the constructor once
 * onLoad has run three times GameSettings.updatesPerSecond. onLoad counts its calls and drives the
 * logo scales through grow, hold and shrink phases. onStop places everything from the screen size,
 * and release resets the animation before calling it. Any touch or any key other than 4 skips
 * straight ahead.
 */
package net.po.pequenosvelozestwo.race;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.settings.RenderSettings;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.pequenosvelozestwo.R;

/**
 * Scene that maps to the splash screen.
 * 
 */
public final class SplashScene extends Scene
{

	private SceneObject2 publicLogo = new SceneObject2( null, 0f, 0f );
	private SceneObject2 gameLogo = new SceneObject2( null, 0f, 0f );
	
	private TextLabel2 gameByLabel = new TextLabel2( GameSettings.getString( R.string.gen_gameBy ), 0f, 0f );
	
	private SceneRenderer rootGroup;
	
	private int frameCount = 0;
	
	private String nextScene;
	
	/**
	 * Creates a new splash scene.
	 * 
	 * @param host scene manager for this scene
	 */
	public SplashScene( SceneManager host, String escena )
	{
		super( host );
		
		RenderSettings config = null;
		
		try
		{
			// A stored tvconfig applies its overscan fix at once. When TV mode is on and no config
			// could be read, including when loading throws, the next scene becomes tvadjustScene
			// instead of escena.
			config = (RenderSettings)ObjectLoader.loadQuietly("tvconfig", null);
			if(config != null) GameSettings.uiScale = config.overscanFix;
		}
		catch(Exception e) {}
		
		this.nextScene = (GameSettings.tvMode && config == null) ? "tvadjustScene" : escena;
	}

	@Override
	protected final void release()
	{
		frameCount = 0;
		publicLogo.opacity = 1f;
		publicLogo.scale = 0f;
		gameLogo.scale = 0f;
		this.onStop();
	}

	@Override
	public final void onStop()
	{
		publicLogo.setSize( GameSettings.screenWidth * 0.5f, GameSettings.screenWidth * 0.5f );
		gameLogo.setSize( GameSettings.screenWidth * 0.2f, GameSettings.screenWidth * 0.2f );
		
		gameByLabel.x = GameSettings.screenWidth * 0.1f;
		gameByLabel.y = GameSettings.screenHeight * 0.05f;
		gameByLabel.setScale( GameSettings.screenHeight * 0.1f );
		
		// Centres each logo on a point by subtracting half of its right value: publicLogo on 0.4
		// of the width and 0.55 of the height, gameLogo on 0.8 and 0.85.
		publicLogo.x = GameSettings.screenWidth * 0.4f - publicLogo.right * 0.5f;
		gameLogo.x = GameSettings.screenWidth * 0.8f - gameLogo.right * 0.5f;
		
		publicLogo.y = GameSettings.screenHeight * 0.55f - publicLogo.right * 0.5f;
		gameLogo.y = GameSettings.screenHeight * 0.85f - gameLogo.right * 0.5f;
		
	}

	@Override
	public final void onLoad()
	{
		// With updatesPerSecond 30, both logos grow by 0.08 on calls 1 to 29 and reach the cap of
		// 1 at call 13, then hold until call 60. They shrink from call 61, so gameLogo reaches 0
		// at call 80 and publicLogo is near 0.4 when call 90 requests the next scene.
		frameCount++;
		
		// Requested again on every later call until the host switches scenes.
		if( frameCount >= GameSettings.updatesPerSecond * 3 )
		{
			host.requestScene( nextScene ); //Forzar siguiente escena
		}
		
		//Animar logo
		if( frameCount < GameSettings.updatesPerSecond )
		{
			publicLogo.scale += 0.08;
			gameLogo.scale += 0.08;
		}
		
		if( frameCount > GameSettings.updatesPerSecond << 1 )
		{
			publicLogo.scale -= 0.02;
			gameLogo.scale -= 0.05;
		}
		
		// The clamps keep both scales between 0 and 1 whatever the step sizes.
		if( publicLogo.scale > 1f ) publicLogo.scale = 1f;
		if( gameLogo.scale > 1f ) gameLogo.scale = 1f;
		
		if( publicLogo.scale < 0f ) publicLogo.scale = 0f;
		if( gameLogo.scale < 0f ) gameLogo.scale = 0f;
		
		publicLogo.opacity += 0.001;
	}

	@Override
	public final void load()
	{
		
	}

	/**
	 * Loads both logo textures and four sounds up front; any failure is rethrown and stops setup.
	 */
	@Override
	public final void initialize()
	{
		rootGroup = new SceneRenderer( 0, 0 );
		
		try
		{
			publicLogo.clipRegion = ObjectLoader.getTexture( "public.png" );
			gameLogo.clipRegion = ObjectLoader.getTexture( "logo.png" );
			
			//Load sounds
			ObjectLoader.loadSound( "horn.ogg" );
			ObjectLoader.loadSound( "bump.ogg" );
			ObjectLoader.loadSound( "ground.ogg" );
			ObjectLoader.loadSound( "skid1.ogg" );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new EngineRuntimeException( e );
		}
		
		rootGroup.addObject( gameLogo );
		rootGroup.addObject( publicLogo );
		rootGroup.addObject( gameByLabel );
		
		this.setComponent( 0, rootGroup );
		
		//Dispose and request update
		this.dispose();
		this.invalidateContext();
		
	}

	@Override
	public final void onEnter()
	{
	}

	/**
	 * Only the two logo textures are unloaded; the sounds loaded in initialize are not touched
	 * here.
	 */
	@Override
	public final void unload()
	{
		ObjectLoader.unloadTexture( "logo.png" );
		ObjectLoader.unloadTexture( "public.png" );
	}

	@Override
	public final void onMessage(MotionEventData e)
	{
		host.requestScene( nextScene ); //Forzar siguiente escena
	}

	/**
	 * Key 4 pauses the host instead of advancing; any other key skips the splash.
	 */
	@Override
	public final void onPurchaseCompleted( KeyEventData key )
	{
		// 4 is the Android back key
		if( key.getKeyCode() == 4 )
		{
			host.markPaused();
		}
		else
		{
			host.requestScene( nextScene ); //Forzar siguiente escena	
		}
	}

}
