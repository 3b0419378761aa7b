/*
 * Lets the player choose a ghost to race against, fetches that ghost's lap record and then
 * switches to the racing scene. onStop lays out every element from the screen size, and release
 * also calls it. initialize builds the two render layers and registers this scene as the listener
 * of every button. Presses arrive in onSelected: the four choice buttons form one selection group,
 * and accept raises the overlay flag that onLoad checks. After a short delay onLoad uploads a
 * serialized request for the chosen slot, stores any decoded reply in RaceScreen.bestLap and
 * requests the racing scene.
 */
package net.po.pequenosvelozestwo.race;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.zip.GZIPInputStream;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.http.NetworkUtils;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.ElementGroup;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.track.TimeRecord;

public final class GhostSelectScene extends Scene implements ControlListener
{
	private SceneObject2 backgroundImage = new SceneObject2( null, 0f, 0f );
	private SceneObject2 controlPanel;
	
	private TextLabel2 loadingLabel;
	private TextShape backButton;
	private TextShape acceptButton;
	private TextShape onlineButton;
	private TextLabel2 titleLabel;
	private TextLabel2 playerNameLabel;
	private TextLabel2 trackLabel;
	
	private TextShape firstGhostButton;
	private TextShape secondGhostButton;
	private TextShape thirdGhostButton;
	private TextShape yoursButton;
	/**
	 * Holds the yours button and the three ghost buttons; its selected child decides in onLoad
	 * which slot, if any, is requested.
	 */
	private ElementGroup ghostChoices;
	/**
	 * Kept apart from the button so onStop can rebuild the yours text, with the class and best
	 * time appended, every time it lays out.
	 */
	private String yoursText;
	
	private SceneObject2 leftFrame = new SceneObject2();
	private SceneObject2 rightFrame = new SceneObject2();
	private SceneObject2 topFrame = new SceneObject2();
	private SceneObject2 bottomFrame = new SceneObject2();
	
	/**
	 * Full-screen quad whose dirty flag also serves as the accept signal: onSelected sets it,
	 * onLoad counts calls while it is set, and release clears it.
	 */
	private Quad2 overlay;
	private boolean pendingSelection = false;
	
	private GameProgress playerProfile;
	
	private SceneRenderer foregroundLayer;
	private SceneRenderer backgroundLayer;
	
	/**
	 * Pads each time field to two digits, so 5 seconds prints as 05.
	 */
	private DecimalFormat timeFormat = new DecimalFormat( "00" );
	
	/**
	 * Counts onLoad calls made while the overlay flag is set; only release resets it.
	 */
	private int waitFrames = 0;

	/**
	 * Creates a new scene instance.
	 * @param host the scene host
	 */
	public GhostSelectScene( SceneManager host )
	{
		super( host );
		
		playerNameLabel = new TextLabel2( "", 0f, 0f );
		controlPanel = new SceneObject2();
		overlay = new Quad2( 0, 0, 1, 1 );
		loadingLabel = new TextLabel2( GameSettings.getString( R.string.gen_loading ), 0f, 0f );
		backButton = new TextShape( GameSettings.getString( R.string.gen_back ), 0f, 0f, 200f, 30f );
		acceptButton = new TextShape( GameSettings.getString( R.string.gen_accept ), 0f, 0f, 200f, 30f );
		titleLabel = new TextLabel2( GameSettings.getString( R.string.ghost_selection ), 0f, 0f );
		trackLabel = new TextLabel2( GameSettings.getString( R.string.gen_track ), 0f, 0f );
		ghostChoices = new ElementGroup();
		onlineButton = new TextShape( GameSettings.getString( R.string.ghost_online ), 0f, 0f, 0f, 0f );
		yoursText = GameSettings.getString( R.string.ghost_yours );
		yoursButton = new TextShape( GameSettings.getString( R.string.ghost_yours ), 0f, 0f, 0f, 0f );
		firstGhostButton = new TextShape( "-", 0f, 0f, 0f, 0f );
		secondGhostButton = new TextShape( "-", 0f, 0f, 0f, 0f );
		thirdGhostButton = new TextShape( "-", 0f, 0f, 0f, 0f );
		
		playerProfile = GameApp.getProgress(); 
	}

	/**
	 * Returns the scene to its state before accept by clearing the wait counter and both loading
	 * flags, then reuses onStop to redo the layout and reset the selection to the yours button.
	 */
	@Override
	public final void release()
	{
		waitFrames = 0;
		loadingLabel.dirty = false;
		overlay.dirty = false;
		overlay.color = Color.BLACK;
		this.onStop();
	}

	/**
	 * Places every element as fractions of the current screen size and resets the selection, so it
	 * must run again after any change to GameSettings.screenWidth or screenHeight. It reads
	 * RaceScreen.currentTrack and RaceScreen.playerModel, which must be set before it runs.
	 */
	@Override
	public final void onStop()
	{
		backgroundImage.setSize( GameSettings.screenWidth, GameSettings.screenHeight );
		backgroundImage.x =  0f;
		backgroundImage.y = 0f;
		
		controlPanel.setSize( GameSettings.screenWidth * 0.36f, GameSettings.screenHeight * 0.55f );
		controlPanel.x =  GameSettings.screenWidth * 0.32f;
		controlPanel.y = GameSettings.screenHeight * 0.7f;

		playerNameLabel.setScale( GameSettings.screenHeight * 0.07f );
		playerNameLabel.x = GameSettings.screenWidth * 0.5f;
		playerNameLabel.y = GameSettings.screenHeight * 0.95f;
		playerNameLabel.alignment = 2;
		
		// Each visit starts on the player's own entry and clears the dirty flag of the three ghost
		// buttons, which only the online button sets again.
		ghostChoices.selectChild( yoursButton );
		yoursButton.dirty = true;
		
		firstGhostButton.dirty = false;
		secondGhostButton.dirty = false;
		thirdGhostButton.dirty = false;
		
		titleLabel.setScale( GameSettings.screenHeight * 0.12f );
		titleLabel.x = GameSettings.screenWidth * 0.5f;
		titleLabel.y = titleLabel.getScale();
		titleLabel.alignment = 2;
		titleLabel.setText( GameSettings.getString( R.string.ghost_selection ) );
		
		loadingLabel.setScale( GameSettings.screenHeight * 0.12f );
		loadingLabel.x = GameSettings.screenWidth * 0.5f;
		loadingLabel.y = GameSettings.screenHeight * 0.5f;
		loadingLabel.alignment = 2;
		
		overlay.scaleX = GameSettings.screenWidth;
		overlay.scaleY = GameSettings.screenHeight;
		overlay.scale = 0.6f;
		
		// buttonOffset marks the area below the title, and diferencia is an eighth of the height
		// left under it; with a 480-pixel screen and getScale returning the 57.6 set above,
		// buttonOffset is 115.2 and diferencia is 45.6.
		float buttonOffset = titleLabel.y + titleLabel.getScale();
		float diferencia = ( GameSettings.screenHeight - buttonOffset ) / 8f;
		
		leftFrame.x = -GameSettings.screenWidth * 0.07f;
		leftFrame.y = 0f;
		leftFrame.right = GameSettings.screenWidth * 0.4f;
		leftFrame.top = GameSettings.screenHeight;
		
		rightFrame.x = GameSettings.screenWidth * 0.67f;
		rightFrame.y = 0f;
		rightFrame.right = GameSettings.screenWidth * 0.4f;
		rightFrame.top = GameSettings.screenHeight;
		
		topFrame.x = GameSettings.screenWidth * 0.05f;
		topFrame.y = GameSettings.screenHeight * 0.02f;
		topFrame.right = GameSettings.screenWidth * 0.9f;
		topFrame.top = GameSettings.screenHeight * 0.2f;
		
		bottomFrame.x = 0f;
		bottomFrame.y = GameSettings.screenHeight * 0.22f;
		bottomFrame.right = GameSettings.screenWidth;
		bottomFrame.top = GameSettings.screenHeight * 0.64f;
		
		trackLabel.x = GameSettings.screenWidth * 0.05f;
		trackLabel.y = buttonOffset * 1.1f;
		trackLabel.top = diferencia * 0.9f;
		trackLabel.right = GameSettings.screenWidth * 0.95f;
		trackLabel.setText( RaceScreen.currentTrack.name );
		trackLabel.setScale( GameSettings.screenHeight * 0.09f );
		
		onlineButton.x = GameSettings.screenWidth * 0.5f;
		onlineButton.y = buttonOffset;
		onlineButton.top = GameSettings.screenHeight * 0.12f;
		onlineButton.right = GameSettings.screenWidth * 0.4f;
		onlineButton.setTextScale( GameSettings.screenHeight * 0.07f );
		
		ghostChoices.x = GameSettings.screenWidth * 0.1f;
		ghostChoices.y = buttonOffset + diferencia * 2f;
		ghostChoices.right = GameSettings.screenWidth * 0.8f;
		ghostChoices.top = diferencia * 4f;
		
		// The four choice buttons form a two-by-two grid: yours and first in the left column at
		// 0.1 of the width, second and third in the right column at 0.6, with rows 1.3 and 2.6
		// times diferencia below buttonOffset.
		yoursButton.x = GameSettings.screenWidth * 0.1f;
		yoursButton.y = buttonOffset + diferencia * 1.3f;
		yoursButton.setSize( GameSettings.screenWidth * 0.3f, diferencia * 1.3f );
		yoursButton.getLabel2().setAlignment( 2 );
		yoursButton.getLabel2().setScale( diferencia * 0.6f );
		
		firstGhostButton.x = GameSettings.screenWidth * 0.1f;
		firstGhostButton.y = buttonOffset + diferencia * 2.6f;
		firstGhostButton.setSize( GameSettings.screenWidth * 0.3f, diferencia * 1.3f );
		firstGhostButton.getLabel2().setAlignment( 2 );
		firstGhostButton.getLabel2().setScale( diferencia * 0.6f );
		
		secondGhostButton.x = GameSettings.screenWidth * 0.6f;
		secondGhostButton.y = buttonOffset + diferencia * 1.3f;
		secondGhostButton.setSize( GameSettings.screenWidth * 0.3f, diferencia * 1.3f );
		secondGhostButton.getLabel2().setAlignment( 2 );
		secondGhostButton.getLabel2().setScale( diferencia * 0.6f );
		
		thirdGhostButton.x = GameSettings.screenWidth * 0.6f;
		thirdGhostButton.y = buttonOffset + diferencia * 2.6f;
		thirdGhostButton.setSize( GameSettings.screenWidth * 0.3f, diferencia * 1.3f );
		thirdGhostButton.getLabel2().setAlignment( 2 );
		thirdGhostButton.getLabel2().setScale( diferencia * 0.6f );
		
		backButton.x = GameSettings.screenWidth * 0.02f;
		backButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		backButton.top = GameSettings.screenHeight * 0.12f;
		backButton.right = GameSettings.screenWidth * 0.3f;
		backButton.setTextScale( GameSettings.screenHeight * 0.07f );
		
		acceptButton.x = GameSettings.screenWidth * 0.68f;
		acceptButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		acceptButton.top = GameSettings.screenHeight * 0.12f;
		acceptButton.right = GameSettings.screenWidth * 0.3f;
		acceptButton.setTextScale( GameSettings.screenHeight * 0.07f );
		
		onlineButton.getLabel2().alignment = 2;
		backButton.getLabel2().alignment = 2;
		acceptButton.getLabel2().alignment = 2;
		
		//Obtener el tiempo del jugador
		
		String clase = RaceScreen.playerModel.label;
		String clases = RaceScreen.playerModel.label;
		
		long minutos;
		long segundos;
		long decimas;
		
		// The best lap field is picked by the car label; any label other than C, B or A leaves
		// tiempo at 0 and so shows the placeholder.
		long tiempo = 0;
		
		if( "C".equals( clase ) )
		{
			tiempo = RaceScreen.currentTrack.bestLapTimeTTC;
		}
		
		if( "B".equals( clase ) )
		{
			tiempo = RaceScreen.currentTrack.bestLapTimeTTB;
		}
		
		if( "A".equals( clase ) )
		{
			tiempo = RaceScreen.currentTrack.bestLapTimeTTA;
		}
		
		// tiempo is split as milliseconds into minutes, seconds and hundredths: 83456 gives 1, 23
		// and 45, shown as 01:23:45.
		minutos = tiempo / 60000;
		segundos = ( tiempo - minutos * 60000 ) / 1000;
		decimas = ( tiempo - segundos * 1000 - minutos * 60000 ) / 10;
		
		// The placeholder is shown whenever all three fields come out zero, which covers a missing
		// record and any time under 10 milliseconds.
		if( minutos == 0 && segundos == 0 && decimas == 0  )
		{
			yoursButton.setText( yoursText + "(" + clases + ")" + "\n   --:--:--"  );
		}
		else
		{
			String minuto = timeFormat.format( minutos );
			String segundo = timeFormat.format( segundos );
			String decima = timeFormat.format( decimas );
		
			yoursButton.setText( yoursText + "(" + clases + ")" + "\n    " + minuto + ":" + segundo + ":" + decima  );
        }
	}

	/**
	 * Does nothing until accept sets the overlay flag, then counts calls. Because waitFrames
	 * starts at 0 and must exceed 10, the twelfth call after accept does the blocking upload and
	 * download and then requests the racing scene.
	 */
	@Override
	public final void onLoad()
	{
		if( overlay.dirty && waitFrames > 10 )
		{
			// Cleared first so that every failing path, including an exception, ends with no ghost
			// record.
			RaceScreen.bestLap = null;
			try
			{
				TimeRecord record = new TimeRecord();
				InputControl elemento = ghostChoices.getSelectedChild();
				
				// Choosing the yours entry skips the network entirely and races with no ghost
				// record.
				if( elemento != yoursButton )
				{
					// Each ghost button maps to slot 0, 1 or 2.
					if( elemento == firstGhostButton ) record.slot = 0;
					if( elemento == secondGhostButton ) record.slot = 1;
					if( elemento == thirdGhostButton ) record.slot = 2;			
					
					ByteArrayOutputStream salida = new ByteArrayOutputStream();
					
					record.trackIndex = RaceScreen.trackIndex;
					
					// Finds the player's car by reference in GameProgress.allCars; if it is not
					// there the index stays 0.
					int indice = 0;
					for( int i = 0; i < GameProgress.allCars.length; i++ ) if( RaceScreen.playerModel == GameProgress.allCars[ i ] ) indice = i;
					
					record.carModel = indice;
					
					// The request record is serialized into memory and sent as the upload body.
					ObjectLoader.writeSerialized( salida, record );
					
					ByteArrayInputStream entrada = new ByteArrayInputStream( salida.toByteArray() );
					
					// The slot is also sent as the pos query value, so the second ghost button
					// sends pos=1.
					String http = GameSettings.serverUrl + "/tl_getscore.do?pos=" + record.slot;
					
					InputStream recepcion = NetworkUtils.uploadData( http, entrada );
					
					// A reply is read only when bytes are already available. It must be a GZIP
					// stream holding one serialized TimeRecord; otherwise the read or the cast
					// throws and the catch clears bestLap.
					if ( recepcion != null && recepcion.available() > 0 )
					{
						ObjectInputStream entradaData = new ObjectLoader.SaveInputStream( new GZIPInputStream( recepcion ) );
						RaceScreen.bestLap = (TimeRecord)entradaData.readObject();
					}
				}
				else
				{
					RaceScreen.bestLap = null;
				}
			}
			catch( Exception e )
			{
				RaceScreen.bestLap = null;
			}
			
			// Reached on every path once the wait is over, whether or not a record was obtained.
			host.requestScene( "racing" );
		}
		else
		{
			if( overlay.dirty ) waitFrames++;
		}
	}

	/**
	 * Builds layer 0 for the background and layer 1 for everything else, groups the choice buttons
	 * and wires the listeners. A failure to load the background texture is rethrown as
	 * EngineRuntimeException and stops setup.
	 */
	@Override
	protected final void initialize()
	{
		backgroundLayer = new SceneRenderer( 0, 0 );
		foregroundLayer = new SceneRenderer( 1, 0 );
		
		try
		{
			//Textures are loaded here and then mapped unto objects
			
			TextureSprite backTexture = ObjectLoader.getTexture( "back.jpg" );
			backgroundImage.clipRegion = backTexture;
			
			//Group components
			ghostChoices.addChild( yoursButton );
			ghostChoices.addChild( firstGhostButton );
			ghostChoices.addChild( secondGhostButton );
			ghostChoices.addChild( thirdGhostButton );
			
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new EngineRuntimeException( e );
		}
		
		backgroundLayer.addObject( backgroundImage );
		
		foregroundLayer.addObject( topFrame );
		foregroundLayer.addObject( bottomFrame );
		foregroundLayer.addObject( leftFrame );
		foregroundLayer.addObject( rightFrame );
		
		foregroundLayer.addObject( controlPanel );
		foregroundLayer.addObject( titleLabel );
		foregroundLayer.addObject( playerNameLabel );
		
		foregroundLayer.addObject( trackLabel );
		foregroundLayer.addObject( onlineButton );
		
		
		// The three ghost buttons are added to the layer directly as well as through the group;
		// the yours button is added only through the group.
		foregroundLayer.addObject( ghostChoices );
		foregroundLayer.addObject( firstGhostButton );
		foregroundLayer.addObject( secondGhostButton );
		foregroundLayer.addObject( thirdGhostButton );
		
		foregroundLayer.addObject( acceptButton );
		foregroundLayer.addObject( backButton );
		
		foregroundLayer.addObject( overlay );
		foregroundLayer.addObject( loadingLabel );
		
		//Add listeners (buttons)
		backButton.addListener( this );
		acceptButton.addListener( this );
		onlineButton.addListener( this );
		yoursButton.addListener( this );
		firstGhostButton.addListener( this );
		secondGhostButton.addListener( this );
		thirdGhostButton.addListener( this );
		
		//Apply renderer components
		this.setComponent( 0, backgroundLayer );
		this.setComponent( 1, foregroundLayer );
		
		//Dispose and request update
		this.dispose();
		this.invalidateContext();
		
	}

	/**
	 * Applies the player name and all textures. Unlike initialize, it prints and swallows a
	 * loading failure, so the elements handled after the failing call keep their previous
	 * textures.
	 */
	@Override
	public final void load()
	{
		playerNameLabel.setText( playerProfile.playerName );
		
		try
		{
			//Button setup
			TextureSprite template = ObjectLoader.getTexture( "bts.png" );

			//Render effects
			yoursButton.replaceEffect( template );
			firstGhostButton.replaceEffect( template );
			secondGhostButton.replaceEffect( template );
			thirdGhostButton.replaceEffect( template );
			backButton.replaceEffect( template );
			acceptButton.replaceEffect( template );
			onlineButton.replaceEffect( template );
			
			//Slicing
			backButton.setGeometry( uvSliceF, uvSliceH, uvSliceG, uvSliceI );
			acceptButton.setGeometry( uvSliceF, uvSliceH, uvSliceG, uvSliceI );
			onlineButton.setGeometry( uvSliceF, uvSliceH, uvSliceG, uvSliceI );
			yoursButton.setGeometry( uvSliceF, uvSliceH, uvSliceG, uvSliceI );
			firstGhostButton.setGeometry( uvSliceF, uvSliceH, uvSliceG, uvSliceI );
			secondGhostButton.setGeometry( uvSliceF, uvSliceH, uvSliceG, uvSliceI );
			thirdGhostButton.setGeometry( uvSliceF, uvSliceH, uvSliceG, uvSliceI );
			
			//Fondo
			TextureSprite backTexture = ObjectLoader.getTexture( "back.jpg" );
			backgroundImage.clipRegion = backTexture;
			
			//Frames
			TextureSprite marcos = ObjectLoader.getTexture( "frames.png" );
			TextureSprite marcos2 = ObjectLoader.getTexture( "frames2.png" );
			marcos.active = false;
			marcos2.active = false;
	
			leftFrame.clipRegion = marcos;
			rightFrame.clipRegion = marcos;
			
			topFrame.clipRegion = marcos2;
			bottomFrame.clipRegion = marcos2;
			
			controlPanel.clipRegion = ObjectLoader.getTexture( "cpanel.png" );
			
			//Slicing frames
			leftFrame.uploadVertices( uvSliceD );
			rightFrame.uploadVertices( uvSliceE );
			
			topFrame.uploadVertices( uvSliceA );
			bottomFrame.uploadVertices( uvSliceC );
		}
		catch( Exception e ) { e.printStackTrace(); }
	}


	@Override
	public final void onEnter() {}

	/**
	 * Releases the seven buttons and the four frame objects.
	 */
	@Override
	public final void unload()
	{
		backButton.release();
		acceptButton.release();
		onlineButton.release();
		yoursButton.release();
		firstGhostButton.release();
		secondGhostButton.release();
		thirdGhostButton.release();
		
		leftFrame.release();
		rightFrame.release();
		topFrame.release();
		bottomFrame.release();
	}

	@Override
	public final void onMessage( MotionEventData e ) {}


	@Override
	public final void onDeselected( InputControl control ) {}


	/**
	 * Handles key input. Key 4 leaves for the car menu. For each listed code, the first press
	 * moves the foreground selection to the back button and a second press activates it.
	 */
	@Override
	public final void onPurchaseCompleted( KeyEventData key )
	{
		int keyCode = key.getKeyCode();
		
		// 4 is the Android back key
		if ( keyCode == 4 ) this.openCarMenu();
		
		if( keyCode == 97 || keyCode == 100 || keyCode == 13 ||
			keyCode == 189 )
		{
			
			if( foregroundLayer.getSelectedChild() != backButton )
			{
				foregroundLayer.selectChild( backButton );
			}
			else
			{
				this.onSelected( backButton );
			}
		}
		
	}


	/**
	 * Every button of this scene reports here. A ghost button only changes the group selection.
	 * Accept raises the flags that onLoad waits for, so the download happens in onLoad rather than
	 * here.
	 */
	@Override
	public final void onSelected( InputControl control )
	{
		if ( control == backButton ) this.openCarMenu();
		
		if( control == yoursButton )
		{
			ghostChoices.selectChild( yoursButton );
		}
		
		if( control == firstGhostButton )
		{
			ghostChoices.selectChild( firstGhostButton );
		}
		
		if( control == secondGhostButton )
		{
			ghostChoices.selectChild( secondGhostButton );
		}
		
		if( control == thirdGhostButton )
		{
			ghostChoices.selectChild( thirdGhostButton );
		}
		
		if( control == acceptButton )
		{
			overlay.dirty = true;
			loadingLabel.dirty = true;
		}
		
		if( control == onlineButton )
		{
			// the server's ghosts, picked by slot
			firstGhostButton.dirty = true;
			secondGhostButton.dirty = true;
			thirdGhostButton.dirty = true;
		}
	}
	
	/**
	 * Shared by the back button and key 4.
	 */
	private void openCarMenu()
	{
		host.requestScene( "carMenu" ); //Forzar siguiente escena
	}

}
