/*
 * Runs a screen on which two players each pick an input entry from GameSettings.touches, using one
 * option wheel per player, and on accept hands their choices to the race. The constructor builds
 * labels, buttons and frames. initialize loads textures, creates both wheels and puts everything
 * into two layers. load fills the wheels and the scores table and binds textures. release sets the
 * difficulty text and calls onStop, which places every element as a fraction of the screen size.
 * onDeselected keeps the two wheels off the same entry, and onSelected turns the chosen indices
 * into player ids and requests "cupMenu".
 */
package net.po.pequenosvelozestwo.race;

import android.annotation.SuppressLint;

import java.io.IOException;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.Touch;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.sprite.BubbleLayout;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;

/**
 * The same instance listens to both wheels and both buttons, so onSelected and onDeselected
 * compare the sender by reference to tell the controls apart.
 */
public final class ControllerMenuScreen extends Scene implements ControlListener
{
	/**
	 * Objetos
	 * 
	 */
	private TextLabel2 difficultyLabel;
	
	private SceneRenderer rootLayer;
	private SceneRenderer contentLayer;
	
	//componentes de interfaz de usuario
	private SceneObject2 background;
	
	/**
	 * Six (u,v) pairs form two triangles that cover the whole width and the half of the texture
	 * with v from 0.5 to 1.
	 */
	private static final float[] uvSliceA =
	{	
		0,1,
		1,1,
		1,.5f,
		
		0,1,
		1,.5f,
		0,.5f
	};
	
	/**
	 * Same triangle layout as uvSliceA, but over the other half of the texture, with v from 0 to
	 * 0.5.
	 */
	private static final float[] uvSliceB =
	{	
		0,.5f,
		1,.5f,
		1,0,
		
		0,.5f,
		1,0,
		0,0
	};
	
	private TextShape backButton;
	private TextShape acceptButton;
	
	/**
	 * Both wheels stay null until initialize creates them, so onStop and load may only run after
	 * initialize.
	 */
	private OptionWheel p1Selector;
	private OptionWheel p2Selector;
	
	private TextLabel2 titleLabel; 
	private TextLabel2 p1ControllerLabel;
	private TextLabel2 p2ControllerLabel;
	
	private TextLabel2 playerNameLabel;
	
	//panel de seleccion de controles
	private SceneObject2 controllerPanel;
	/**
	 * Marcos del panel
	 */
	private SceneObject2 leftFrame;
	private SceneObject2 rightFrame;
	private SceneObject2 topFrame;
	private SceneObject2 bottomFrame;
	/**
	 * Identificadores de los controles disponibles
	 */
	private long[] scores;
	/**
	 * profile
	 */
	private GameProgress profile;
	/**
	 * Constructor que deja la clase en espera hasta que se cargue
	 * @param host
	 */
	public ControllerMenuScreen(SceneManager host)
	{
		// Labels start at position 0,0, and the difficulty label starts with the easy text; onStop
		// sets the real positions later.
		super(host);
		
		background = new SceneObject2(null,0,0);
		difficultyLabel = new TextLabel2(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_easy),0,0);
		p1ControllerLabel = new TextLabel2(GameSettings.getString(R.string.gen_p1Controller),0,0);
		p2ControllerLabel = new TextLabel2(GameSettings.getString(R.string.gen_p2Controller),0,0);
		backButton = new TextShape(GameSettings.getString(R.string.gen_back),0,0,200,30);
		acceptButton = new TextShape(GameSettings.getString(R.string.gen_accept),0,0,200,30);
		titleLabel = new TextLabel2(GameSettings.getString(R.string.controller_selection),0,0);
		playerNameLabel = new TextLabel2("",0,0);
		
		controllerPanel = new SceneObject2();
		
		//inicializar marcos para los paneles
		leftFrame = new SceneObject2();
		rightFrame = new SceneObject2();
		topFrame = new SceneObject2();
		bottomFrame = new SceneObject2();
		
		//perfil
		scores = new long[99];
		// The profile supplies both the player name shown in load and the difficulty read in
		// release.
		profile = GameApp.getProgress();
	}
	/**
	 * Actualiza el texto de la dificultad y recoloca los elementos
	 */
	@Override
	public final void release(){
		
		//y actualizar el texto indicando la dificultad seleccionada
		if(profile.dificulty == 0)
		{
			// The three checks are independent ifs; a difficulty outside 0..2 leaves the previous
			// text, which is the easy text from the constructor.
			difficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_easy));
		}
		if(profile.dificulty == 1)
		{
			difficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_normal));
		}
		if(profile.dificulty == 2)
		{
			difficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_hard));
		}
		
		// The difficulty text changes the label's content, so layout is redone right after.
		onStop();
	}
	
	/**
	 * Places every element from the current screen size; it reads p1Selector and p2Selector, so
	 * calling it before initialize throws a NullPointerException.
	 */
	@Override
	public final void onStop(){
		
		//acomodar la posicion y el tamaño de todos los elementos
		background.setSize(GameSettings.screenWidth,GameSettings.screenHeight);
		background.x =0;
		background.y=0;
		
		//titulo
		titleLabel.setScale(GameSettings.screenHeight*0.12f);
		titleLabel.x = GameSettings.screenWidth*0.5f;
		// The title's y equals its own scale, so it sits one text height below the top edge.
		titleLabel.y = titleLabel.getScale();
		titleLabel.alignment = 2;
		
		controllerPanel.setSize(GameSettings.screenWidth*0.36f,GameSettings.screenHeight*0.55f);
		controllerPanel.x = GameSettings.screenWidth*0.32f;
		controllerPanel.y = GameSettings.screenHeight*0.7f;
		
		//nombre de jugador
		playerNameLabel.setScale(GameSettings.screenHeight*0.07f);
		playerNameLabel.x = GameSettings.screenWidth*0.5f;
		playerNameLabel.y = GameSettings.screenHeight*0.95f;
		playerNameLabel.alignment = 2;
		//espacio vertical bajo el titulo
		float spaceh = GameSettings.screenHeight - (titleLabel.y + titleLabel.getScale());
		// The space under the title is cut into eight ticks; with a height of 480 the title scale
		// is 57.6, spaceh is 480 - 115.2 = 364.8 and layoutTick is 45.6.
		float layoutTick = spaceh/8;
		float columnWidth = GameSettings.screenWidth*0.4f/3;
		
		//marco iquierdo
		leftFrame.x  = -GameSettings.screenWidth*0.07f;//movida hacia la izquierda
		leftFrame.y = 0;
		leftFrame.right = GameSettings.screenWidth*0.4f;
		leftFrame.top = GameSettings.screenHeight;
		
		//marco derecho
		rightFrame.x  = GameSettings.screenWidth*0.67f;//movida hacia la derecha
		rightFrame.y = 0;
		rightFrame.right = GameSettings.screenWidth*0.4f;
		rightFrame.top = GameSettings.screenHeight;
		
		//marco superior
		topFrame.x = GameSettings.screenWidth*0.05f;
		topFrame.y = GameSettings.screenHeight*0.02f;
		topFrame.right = GameSettings.screenWidth*0.9f;
		topFrame.top = GameSettings.screenHeight*0.2f;
		
		//marco inferior
		bottomFrame.x = 0;
		bottomFrame.y = GameSettings.screenHeight*0.22f;
		bottomFrame.right = GameSettings.screenWidth;
		bottomFrame.top = GameSettings.screenHeight*0.64f;
		
		//etiqueta de texto
		p1ControllerLabel.setScale(GameSettings.screenHeight*0.07f);
		// Rows hang below the title at 0.3, 1.3, 2.7 and 3.7 ticks; with the numbers above, the
		// player one label lands at 115.2 + 13.68 = 128.88.
		p1ControllerLabel.y = (titleLabel.y + titleLabel.getScale())+(layoutTick * 0.3f);
		p1ControllerLabel.x = GameSettings.screenWidth*0.05f;
		
		p1Selector.x = 0;
		p1Selector.y = (titleLabel.y + titleLabel.getScale())+(layoutTick * 1.3f);
		p1Selector.top = layoutTick*0.9f;
		p1Selector.right = GameSettings.screenWidth;
		
		//etiqueta de texto
		p2ControllerLabel.setScale(GameSettings.screenHeight*0.07f);
		p2ControllerLabel.y = (titleLabel.y + titleLabel.getScale())+(layoutTick * 2.7f);
		p2ControllerLabel.x = GameSettings.screenWidth*0.05f;
		
		p2Selector.x = 0;
		p2Selector.y = (titleLabel.y + titleLabel.getScale())+(layoutTick * 3.7f);
		p2Selector.top = layoutTick*0.9f;
		p2Selector.right = GameSettings.screenWidth;
		
		//etiqueta indicando la dificultad seleccionada
		difficultyLabel.x =   columnWidth*0.5f + (GameSettings.screenWidth*0.55f + columnWidth);
		difficultyLabel.y = 	(titleLabel.y + titleLabel.getScale())+layoutTick*5.5f;
		difficultyLabel.setScale(layoutTick*0.65f);
		difficultyLabel.alignment = 2;
		
		//boton de atras
		backButton.x = GameSettings.screenWidth*0.02f;
		// Both buttons sit 15% of the height above the bottom edge and are 12% of the height tall.
		backButton.y = GameSettings.screenHeight - GameSettings.screenHeight*0.15f;
		backButton.top = GameSettings.screenHeight*0.12f;
		backButton.right = GameSettings.screenWidth*0.3f;
		backButton.setTextScale(GameSettings.screenHeight*0.07f);
		
		//boton de aceptar
		acceptButton.x = GameSettings.screenWidth*0.68f;
		acceptButton.y = GameSettings.screenHeight - GameSettings.screenHeight*0.15f;
		acceptButton.top = GameSettings.screenHeight*0.12f;
		acceptButton.right = GameSettings.screenWidth*0.3f;
		acceptButton.setTextScale(GameSettings.screenHeight*0.07f);
		
		backButton.getLabel2().alignment = 2;
		acceptButton.getLabel2().alignment = 2;
	}
	
	/**
	 * Builds the two layers and both wheels; any texture failure here is wrapped in
	 * EngineRuntimeException, so the scene does not go on without the arrow images.
	 */
	@SuppressLint("NewApi")
	@Override
	protected final void initialize(){
		
		//crear una capa
		rootLayer = new SceneRenderer(0,0);
		contentLayer = new SceneRenderer(1,0);
		//el fondo
		try {
			
			background.clipRegion = ObjectLoader.getTexture("back.jpg");
			
			//cargar las imagines del control deportivo
			TextureSprite right = ObjectLoader.getTexture("right.png");
			TextureSprite left = ObjectLoader.getTexture("left.png");
			TextureSprite rightFocus = ObjectLoader.getTexture("right_f.png");
			TextureSprite leftFocus = ObjectLoader.getTexture("left_f.png");
			
			// Each wheel starts with one slot per entry in GameSettings.touches; load sets the
			// count again after refreshing the input devices.
			int items = getEntryCount();
			
			//primera opcion de control de jugador
			p1Selector = new OptionWheel(items, 0, 0, 200, 30);
			p1Selector.addListener(this);
			p1Selector.bindPrevious(left);
			p1Selector.bindNext(right);
			p1Selector.unbindPrevious(leftFocus);
			p1Selector.unbindNext(rightFocus);
			p1Selector.snapDistance = GameSettings.screenWidth * 0.1f;
			p1Selector.setGradient(Color.WHITE);
			// Only the first wheel gets the dark gray highlight, and only when its clip region is
			// a BubbleLayout.
			if (p1Selector.clipRegion instanceof BubbleLayout)
			{
				((BubbleLayout) p1Selector.clipRegion).styleHighlight = Color.DARK_GRAY;
			}
			// Both wheels share this spacing of 5% of the screen width.
			final float spacer = GameSettings.screenWidth * 0.05f;
			p1Selector.itemSpacing = spacer;
			
			//opcion dos de control
			p2Selector = new OptionWheel(items, 0, 0, 200, 30);
			p2Selector.addListener(this);
			p2Selector.bindPrevious(left);
			p2Selector.bindNext(right);
			p2Selector.unbindPrevious(leftFocus);
			p2Selector.unbindNext(rightFocus);
			p2Selector.snapDistance = GameSettings.screenWidth * 0.1f;
			p2Selector.setGradient(Color.WHITE);
			p2Selector.itemSpacing = spacer;
		
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineRuntimeException(e);
		}
		
		rootLayer.addObject(background);
		
		//capa de estructura
		contentLayer.addObject(topFrame);
		contentLayer.addObject(bottomFrame);
		contentLayer.addObject(leftFrame);
		contentLayer.addObject(rightFrame);
		contentLayer.addObject(controllerPanel);
		contentLayer.addObject(titleLabel);
		contentLayer.addObject(playerNameLabel);
		
		contentLayer.addObject(p1ControllerLabel);
		contentLayer.addObject(p2ControllerLabel);
		contentLayer.addObject(p1Selector);
		contentLayer.addObject(p2Selector);
		
		contentLayer.addObject(acceptButton);
		contentLayer.addObject(backButton);
		contentLayer.addObject(difficultyLabel);
		
		backButton.addListener(this);
		acceptButton.addListener(this);
		
		// Index 0 holds the background layer and index 1 holds the content layer above it.
		setComponent(0, rootLayer);
		setComponent(1, contentLayer);
		
		dispose();
		invalidateContext();
	}
	
	/**
	 * Runs after initialize: it refreshes the list of input devices, refills both wheels from it
	 * and binds the frame and button textures; texture errors here are caught and ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	public final void load(){
		
		//coger el nombre de jugador desde el inicio
		playerNameLabel.setText(profile.playerName);
		
		//coordenadas de textura de los marcos y botones
		leftFrame.uploadVertices(uvSliceD);
		rightFrame.uploadVertices(uvSliceE);
		
		topFrame.uploadVertices(Scene.uvSliceA);
		bottomFrame.uploadVertices(uvSliceC);
		
		backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		acceptButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		
		// Refreshing first means the count and labels below come from the current device list, not
		// the one seen in initialize.
		GameEngine.refreshInputDevices();

		int items = getEntryCount();

		p1Selector.setButtonCount(items);
		p2Selector.setButtonCount(items);
		
		//registrar los controles disponibles
		if(GameSettings.sdkVersion >= 9)
		{
			//llenar los controles
			int idx = 0;
			for(Touch t : GameSettings.touches)
			{
				// The value passed with each entry is its index as text; this loop only runs on
				// SDK version 9 or higher, otherwise the wheels have their count but no labels and
				// scores stays all zero.
				p1Selector.setButton(idx, t.getText(), "" + idx);
				p2Selector.setButton(idx, t.getText(), "" + idx);
				// scores maps a wheel index to the timestamp of that entry's touch, and onSelected
				// reads it back as the player id.
				scores[idx] = t.getTimestamp();
				idx++;
			}
		}
		
		// The wheels start on different entries, 0 and 1, so the two players do not begin on the
		// same choice.
		p1Selector.setSelectedIndex(0);
		p2Selector.setSelectedIndex(1);
		
		try
		{
			//opciones de los botones
			TextureSprite btsBack = ObjectLoader.getTexture("bts.png");
			backButton.setTexture(btsBack);
			acceptButton.setTexture(btsBack);
			
			background.clipRegion = ObjectLoader.getTexture("back.jpg");
			
			TextureSprite borderTexture = ObjectLoader.getTexture("frames.png");
			TextureSprite frameTexture =  ObjectLoader.getTexture("frames2.png");
			// Both frame textures are marked inactive before they are assigned to the four frames.
			borderTexture.active = false;
			frameTexture.active = false;
			
			leftFrame.clipRegion = borderTexture;
			rightFrame.clipRegion = borderTexture;
			topFrame.clipRegion = frameTexture;
			bottomFrame.clipRegion = frameTexture;
			
			controllerPanel.clipRegion = ObjectLoader.getTexture("cpanel.png");
			
		}catch(Exception e)
		{
			
		}
		invalidateContext();
	}
	//retornar la cantidad de opciones disponibles
	private static int getEntryCount()
	{
		// Counted from the shared GameSettings.touches list, so the result follows whatever
		// refreshInputDevices left there.
		return GameSettings.touches.size();
	}
	
	@Override
	public final void onLoad(){
		
	}
	
	@Override
	public final void unload(){
		// Releases the frames and buttons that load set up; the wheels, labels and background are
		// not released here.
		leftFrame.release();
		rightFrame.release();
		topFrame.release();
		bottomFrame.release();
		
		backButton.release();
		acceptButton.release();
		
		ObjectLoader.unloadTexture("modes.png");
	}
	
	@Override
	public final void onMessage(MotionEventData e){
		
	}
	
	@Override
	public final void onPurchaseCompleted(KeyEventData e)
	{
		// Key code 4 leaves for "menu" in the same way as the back button.
		if(e.getKeyCode() == 4)
		{
			goToMenu();
		}
	}
	
	@Override
	public final void onSelected(InputControl b){
		if(b == backButton)
		{
			goToMenu();
		}
		
		// The two checks are separate ifs, not else-if; since one control can't be both buttons,
		// at most one of them runs.
		if(b == acceptButton)
		{
			// selectedIndex2 indexes scores, so with entries 0 and 2 chosen, the player ids become
			// scores[0] and scores[2].
			final int id1 = p1Selector.selectedIndex2;
			final int id2 = p2Selector.selectedIndex2;
			
			// Sets the name TrackSelectMenu uses for its back screen before "cupMenu" is
			// requested.
			TrackSelectMenu.backScreen = "controllerMenu";
			RaceScreen.playerOneId = scores[id1];
			RaceScreen.playerTwoId = scores[id2];
			
			host.requestScene("cupMenu");
		}
	}
	
	private void goToMenu()
	{
		host.requestScene("menu");
	}
	/**
	 * Si los 2 jugadores seleccionan el mismo elemento se avanza uno de los selectores;
	 * con menos de 2 elementos se vuelve al menu
	 */
	@Override
	public final void onDeselected(InputControl b)
	{
		// Runs when a control reports a deselection; the number of entries in the first wheel
		// decides what happens.
		final int id = p1Selector.selectedIndex2;
		final int id2 = p2Selector.selectedIndex2;
		
		// With exactly two entries, the other wheel is advanced, since only one free entry is left
		// for it. With more than two, the wheel that just moved is advanced again past the shared
		// entry. With fewer than two, the screen returns to "menu" whichever control sent the
		// event.
		if(p1Selector.buttons.length == 2)
		{
			if(id == id2)
			{
				if(b == p1Selector)
				{
					p2Selector.advance();
				}
				if(b == p2Selector)
				{
					p1Selector.advance();
				}
			}
		}
		
		else if(p1Selector.buttons.length > 2)
		{
			if(id == id2)
			{
				if(b == p1Selector)
				{
					p1Selector.advance();
				}
				if(b == p2Selector)
				{
					p2Selector.advance();
				}
			}
		}
		else
			goToMenu();
	}
}
