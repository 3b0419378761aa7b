/*
 * Runs a menu scene where the player picks a cup from an option wheel and sees its tracks, lock
 * state, preview image and, in class mode, the medals won per difficulty, then goes back or
 * continues. initialize builds the wheel and fills two render layers, load fetches textures,
 * onStop lays everything out from the screen size, and release resets the menu to the first cup
 * and then calls onStop. onDeselected, when given the wheel, refreshes the preview, tracks and
 * trophies, and onSelected handles the two buttons. Three static flags, set by the enable methods,
 * decide where accept leads and whether trophies appear.
 */
package net.po.pequenosvelozestwo.race;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.TrackBase;

/**
* Cup selection menu.
* Shows an option wheel with the available cups (with a preview image of the selected cup), the tracks of the selected cup,
* the trophies won in it, and the "back" and "accept" buttons.
*/

public final class CupSelectMenu
extends Scene
implements ControlListener {	
	//--- Cup menu images ---
	private TextureSprite goldTrophyImage;
	private TextureSprite silverTrophyImage;
	private TextureSprite bronzeTrophyImage;

	/**
	 * Preview images for wheel indexes 0 to 5, fetched in load and picked in onDeselected;
	 * lockedImage takes their place for a locked cup.
	 */
	private TextureSprite cup1Image;
	private TextureSprite cup2Image;
	private TextureSprite cup3Image;
	private TextureSprite cup4Image;
	private TextureSprite cup5Image;
	private TextureSprite cup6Image;
	private TextureSprite lockedImage;
	//--- Cup menu controls ---
	private OptionWheel cupList;
	//--- Cup menu visual components ---
	private SceneRenderer backgroundLayer;
	private SceneRenderer stage;
	//--- General GUI components ---
	private SceneObject2 background;
	private SceneObject2 easyTrophySlot;
	private SceneObject2 normalTrophySlot;
	private SceneObject2 hardTrophySlot;
	/**
	 * Shown in a trophy slot whenever the medal value is anything other than 1, 2 or 3.
	 */
	private TextureSprite noTrophyImage;
	//--- Trophies GUI components ---
	private String lockedLabelText;
	private TextLabel2 easyLabel;
	private TextLabel2 normalLabel;
	private TextLabel2 hardLabel;
	private TextLabel2 currentDifficultyLabel;
	private TextShape backButton;
	private TextShape acceptButton;
	private TextLabel2 titleLabel;
	private TextLabel2 trackLabel1;
	private TextLabel2 trackLabel2;
	private TextLabel2 trackLabel3;
	private TextLabel2 trackLabel4;
	private TextLabel2 trackLabel5;
	private TextLabel2 trackLabel6;
	private TextLabel2 playerNameLabel;
	private SceneObject2 panel;
	private SceneObject2 cupPreview;
	private SceneObject2 upperFrameLeft;
	private SceneObject2 upperFrameRight;
	private SceneObject2 lowerFrameLeft;
	private SceneObject2 lowerFrameRight;
	//--- Session ---
	private GameProgress session;
	//--- Cups to manage ---
	private CupBase[] cups;
	//--- Track and class modes ---
	private static boolean classMode = false;
	/**
	 * Together with classMode these form the mode; each enable method leaves exactly one set, all
	 * start false, and being static they keep their values across instances and scene changes, so
	 * accept does nothing until an enable method has run.
	 */
	private static boolean trackMode = false;
	private static boolean trackModeAlt = false;
	
	
	/**
	* Creates the cup menu and all its components.
	*/		
	public CupSelectMenu(SceneManager manager) {
		super(manager);
		
		// Widgets start at the origin, and onStop gives them their real positions and sizes; the
		// option wheel is not built here but in initialize, so onStop and release must not run
		// before initialize.
		background = new SceneObject2(null, 0, 0);
		easyTrophySlot = new SceneObject2(null, 0, 0);
		normalTrophySlot = new SceneObject2(null, 0, 0);
		hardTrophySlot = new SceneObject2(null, 0, 0);		
		lockedLabelText = "(" + GameSettings.getString(R.string.gen_locked) + ")";
		easyLabel = new TextLabel2(GameSettings.getString(R.string.gen_easy), 0, 0);
		normalLabel = new TextLabel2(GameSettings.getString(R.string.gen_normal), 0, 0);
		hardLabel = new TextLabel2(GameSettings.getString(R.string.gen_hard), 0, 0);
		// Starts with the easy text; release rewrites it from the session difficulty.
		currentDifficultyLabel = new TextLabel2(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_easy), 0, 0);
		backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);
		acceptButton = new TextShape(GameSettings.getString(R.string.gen_accept), 0, 0, 200, 30);
		titleLabel = new TextLabel2(GameSettings.getString(R.string.cup_selection), 0, 0);
		// Placeholder text only: initialize clears these labels and showTracks fills them with
		// track names.
		trackLabel1 = new TextLabel2("1", 0, 0);
		trackLabel2 = new TextLabel2("2", 0, 0);
		trackLabel3 = new TextLabel2("3", 0, 0);
		trackLabel4 = new TextLabel2("4", 0, 0);
		trackLabel5 = new TextLabel2("5", 0, 0);
		trackLabel6 = new TextLabel2("6", 0, 0);
		playerNameLabel = new TextLabel2("", 0, 0);
		panel = new SceneObject2();
		cupPreview = new SceneObject2();
		upperFrameLeft = new SceneObject2();
		upperFrameRight = new SceneObject2();
		lowerFrameLeft = new SceneObject2();
		lowerFrameRight = new SceneObject2();
				
		// cups is the same array object as session.cups, so later changes to its entries are seen
		// here without reassigning the field.
		session = GameApp.getProgress();
		cups = session.cups;
	}	
	
	/**
	* {@inheritDoc}
	*/		
	@Override
	public final void release() {		
		// Back to the first cup: wheel index 0, accept shown, and track labels cleared before
		// showTracks(0), because showTracks leaves a slot untouched for a repeated or absent
		// track.
		cupList.setSelectedIndex(0);
		acceptButton.visible = true;
		
		trackLabel1.setText("");
		trackLabel2.setText("");
		trackLabel3.setText("");
		trackLabel4.setText("");
		trackLabel5.setText("");
		trackLabel6.setText("");
		
		showTracks(0);
		
		// A difficulty other than 0, 1 or 2 leaves the label as it was.
		if(session.dificulty == 0) {
			currentDifficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_easy));
		}
		
		if(session.dificulty == 1) {
			currentDifficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_normal));
		}
			
		if(session.dificulty == 2) {
			currentDifficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_hard));
		}
		
		// Trophy slots and their labels are visible only in class mode; onDeselected never changes
		// their visibility, so a mode set after release takes effect only at the next release.
		if(!classMode) {
			easyTrophySlot.visible = false;
			normalTrophySlot.visible = false;
			hardTrophySlot.visible = false;
			easyLabel.visible = false;
			normalLabel.visible = false;
			hardLabel.visible = false;
		}else {
			easyTrophySlot.visible = true;
			normalTrophySlot.visible = true;
			hardTrophySlot.visible = true;
			easyLabel.visible = true;
			normalLabel.visible = true;
			hardLabel.visible = true;
			// Medal 3 gives gold, 2 silver and 1 bronze, and any other value keeps the no-trophy
			// image set first; these are cup 0's medals, matching the reset wheel index.
			easyTrophySlot.clipRegion = noTrophyImage;
			if(cups[0].eMedal == 3) {
				easyTrophySlot.clipRegion = goldTrophyImage;
			}
			
			if(cups[0].eMedal == 2) {
				easyTrophySlot.clipRegion = silverTrophyImage;
			}
			
			if(cups[0].eMedal == 1) {
				easyTrophySlot.clipRegion = bronzeTrophyImage;
			}
	
			normalTrophySlot.clipRegion = noTrophyImage;
			if(cups[0].mMedal == 3) {
				normalTrophySlot.clipRegion = goldTrophyImage;
			}
				
			if(cups[0].mMedal == 2) {
				normalTrophySlot.clipRegion = silverTrophyImage;
			}
				
			if(cups[0].mMedal == 1) {
				normalTrophySlot.clipRegion = bronzeTrophyImage;
			}
			
			hardTrophySlot.clipRegion = noTrophyImage;
			if(cups[0].hMedal == 3) {
				hardTrophySlot.clipRegion = goldTrophyImage;
			}
					
			if(cups[0].hMedal == 2) {
				hardTrophySlot.clipRegion = silverTrophyImage;
			}
					
			if(cups[0].hMedal == 1) {
				hardTrophySlot.clipRegion = bronzeTrophyImage;
			}
		}
		
		// The layout is reapplied for the current screen size before the wheel is given selection.
		onStop();
		
		stage.selectChild(cupList);		
	}
	
	/**
	* {@inheritDoc}
	*/		
	@Override
	public final void onStop() {
		// Every position and size is a fraction of the current screen size, so calling this again
		// after a size change rescales the whole menu.
		background.setSize(GameSettings.screenWidth, GameSettings.screenHeight);
		background.x = 0;
		background.y = 0;
		
		// The title is 12% of the screen height tall and sits at y equal to that height, and offY
		// is one title height lower. On a 1280x720 screen the scale is 86.4 and offY is 172.8, so
		// div is (720 - 172.8) / 8 = 68.4.
		titleLabel.setScale(GameSettings.screenHeight * 0.12f);
		titleLabel.x = GameSettings.screenWidth * 0.35f;
		titleLabel.y = titleLabel.getScale();
		titleLabel.alignment = 2;
		
		panel.setSize(GameSettings.screenWidth * 0.36f, GameSettings.screenHeight * 0.55f);
		panel.x = GameSettings.screenWidth * 0.32f;
		panel.y = GameSettings.screenHeight * 0.70f;

		cupPreview.setSize(GameSettings.screenWidth * 0.4f, GameSettings.screenHeight * 0.35f);
		cupPreview.x = GameSettings.screenWidth * 0.5f;
		cupPreview.y = GameSettings.screenHeight * 0.38f;
		
		playerNameLabel.setScale(GameSettings.screenHeight * 0.07f);
		playerNameLabel.x = GameSettings.screenWidth * 0.5f;
		playerNameLabel.y = GameSettings.screenHeight * 0.95f;
		playerNameLabel.alignment = 2;
		
		float offY = titleLabel.y + titleLabel.getScale();
		// div splits the space under the title into eight rows: the wheel sits half a row down and
		// is 0.9 of a row high, tracks take rows 1.7 to 3.7, trophies 4.5 and the difficulty label
		// 5.5.
		float div = (GameSettings.screenHeight - offY) / 8f;
		
		upperFrameLeft.x = -GameSettings.screenWidth * 0.07f;
		upperFrameLeft.y = 0;
		upperFrameLeft.right = GameSettings.screenWidth * 0.4f;
		upperFrameLeft.top = GameSettings.screenHeight;
		
		upperFrameRight.x = GameSettings.screenWidth * 0.67f;
		upperFrameRight.y = 0;
		upperFrameRight.right = GameSettings.screenWidth * 0.4f;
		upperFrameRight.top = GameSettings.screenHeight;
		
		lowerFrameLeft.x = GameSettings.screenWidth * 0.05f;
		lowerFrameLeft.y = GameSettings.screenHeight * 0.02f;
		lowerFrameLeft.right = GameSettings.screenWidth * 0.9f;
		lowerFrameLeft.top = GameSettings.screenHeight * 0.2f;
		
		lowerFrameRight.x = 0;
		lowerFrameRight.y = GameSettings.screenHeight * 0.22f;
		lowerFrameRight.right = GameSettings.screenWidth;
		lowerFrameRight.top = GameSettings.screenHeight * 0.64f;
		
		cupList.x = GameSettings.screenWidth * 0.04f;
		cupList.y = offY + 0.5f * div;
		cupList.top = 0.9f * div;
		cupList.right = GameSettings.screenWidth * 0.92f;
		
		// Tracks 1 to 3 form a column at 10% of the width and tracks 4 to 6 one at 32%, one row
		// apart; in the 720-pixel example each gets a text scale of 0.65 * 68.4 = 44.46.
		trackLabel1.x = GameSettings.screenWidth * 0.1f;
		trackLabel1.y = offY + 1.7f * div;
		trackLabel1.setScale(div * 0.65f);
		
		trackLabel2.x = GameSettings.screenWidth * 0.1f;
		trackLabel2.y = offY + 2.7f * div;
		trackLabel2.setScale(div * 0.65f);
		
		trackLabel3.x = GameSettings.screenWidth * 0.1f;
		trackLabel3.y = offY + 3.7f * div;
		trackLabel3.setScale(div * 0.65f);
		
		trackLabel4.x = GameSettings.screenWidth * 0.32f;
		trackLabel4.y = offY + 1.7f * div;
		trackLabel4.setScale(div * 0.65f);
		
		trackLabel5.x = GameSettings.screenWidth * 0.32f;
		trackLabel5.y = offY + 2.7f * div;
		trackLabel5.setScale(div * 0.65f);
		
		trackLabel6.x = GameSettings.screenWidth * 0.32f;
		trackLabel6.y = offY + 3.7f * div;
		trackLabel6.setScale(div * 0.65f);

		// x2 is a third of a quarter of the width (106.67 on a 1280-wide screen). It serves as
		// both sides of each square trophy slot and as the step between the easy, normal and hard
		// slots, and each label is placed at its slot's centre point.
		float x2 = GameSettings.screenWidth * 0.25f;
		x2 = x2 / 3f;
		easyTrophySlot.x = GameSettings.screenWidth * 0.1f;
		easyTrophySlot.y = offY + 4.5f * div;
		easyTrophySlot.setSize(x2, x2);
		easyLabel.x = easyTrophySlot.x + x2 * 0.5f;
		easyLabel.y = easyTrophySlot.y + x2 * 0.5f;
		easyLabel.setScale(div * 0.5f);
		easyLabel.alignment = 2;
		
		normalTrophySlot.x = GameSettings.screenWidth * 0.1f + x2;
		normalTrophySlot.y = offY + 4.5f * div;
		normalTrophySlot.setSize(x2, x2);
		normalLabel.x = normalTrophySlot.x + x2 * 0.5f;
		normalLabel.y = normalTrophySlot.y + x2 * 0.5f;
		normalLabel.setScale(div * 0.5f);
		normalLabel.alignment = 2;
		
		hardTrophySlot.x = GameSettings.screenWidth * 0.1f + x2 * 2f;
		hardTrophySlot.y = offY + 4.5f * div;
		hardTrophySlot.setSize(x2, x2);	
		hardLabel.x = hardTrophySlot.x + x2 * 0.5f;
		hardLabel.y = hardTrophySlot.y + x2 * 0.5f;
		hardLabel.setScale(div * 0.5f);
		hardLabel.alignment = 2;
		
		// x2 is reused as a third of 40% of the width; at 1280 that is 170.67, which puts the
		// label at 704 + 170.67 + 85.33 = 960.
		x2 = GameSettings.screenWidth * 0.4f / 3f;
		currentDifficultyLabel.x = GameSettings.screenWidth * 0.55f + x2 + (x2 * 0.5f);
		currentDifficultyLabel.y = offY + 5.5f * div;
		currentDifficultyLabel.setScale(div * 0.65f);
		currentDifficultyLabel.alignment = 2;
		
		// Both buttons share y, top, right and text scale; only x differs, at 2% of the width for
		// back and 68% for accept.
		backButton.x = GameSettings.screenWidth * 0.02f;
		backButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		backButton.top = GameSettings.screenHeight * 0.12f;
		backButton.right = GameSettings.screenWidth * 0.3f;
		backButton.setTextScale(GameSettings.screenHeight * 0.07f);
		
		acceptButton.x = GameSettings.screenWidth * 0.68f;
		acceptButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		acceptButton.top = GameSettings.screenHeight * 0.12f;
		acceptButton.right = GameSettings.screenWidth * 0.3f;
		acceptButton.setTextScale(GameSettings.screenHeight * 0.07f);
		
		backButton.getLabel2().alignment = 2;
		acceptButton.getLabel2().alignment = 2;
	}
	
	/**
	* {@inheritDoc}
	*/			
	@Override
	public final void onLoad() {
	}
	
	/**
	* Creates all cup menu components (controls, images and labels).
	*/		
	@Override
	protected final void initialize() {
		// Layer 0 holds only the background and layer 1 holds every other widget; they are
		// installed in those component slots at the end.
		backgroundLayer = new SceneRenderer(0, 0);
		stage = new SceneRenderer(1, 0);
		
		//--- Load main components ---
		TextureSprite downButtonImage = null;
		TextureSprite upButtonImage = null;
		TextureSprite downFocusButtonImage = null;
		TextureSprite upFocusButtonImage = null;
		
		// If any arrow texture fails to load, the trace is printed and the error is rethrown as
		// EngineRuntimeException, so the scene is not built without the arrows.
		try {
			downButtonImage = ObjectLoader.getTexture("right.png");
			upButtonImage = ObjectLoader.getTexture("left.png");
			downFocusButtonImage = ObjectLoader.getTexture("right_f.png");
			upFocusButtonImage = ObjectLoader.getTexture("left_f.png");
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new EngineRuntimeException(e);
		}
		// The sixth cup is offered only when the session has allUnlocked; cups must have at least
		// as many entries as the wheel, since the loop below reads cups[i] for each item.
		int cupItems = 5;
		if(session.allUnlocked) {
			cupItems = 6;
		}
		cupList = new OptionWheel(cupItems, 0, 0, 200, 30);
		cupList.addListener(this);
		
		cupList.bindPrevious(upButtonImage);
		cupList.bindNext(downButtonImage);
		cupList.unbindPrevious(upFocusButtonImage);
		cupList.unbindNext(downFocusButtonImage);
		cupList.snapDistance = GameSettings.screenWidth * 0.1f;
		cupList.setGradient(Color.WHITE);
		//--- Cup options ---
		for(int i=0; i<cupItems; i++) {
			// Each wheel item shows the cup name and carries its own index as the string value.
			cupList.setButton(i, cups[i].cupName, i+"");
		}

		trackLabel1.setText("");
		trackLabel2.setText("");
		trackLabel3.setText("");
		trackLabel4.setText("");
		trackLabel5.setText("");
		trackLabel6.setText("");
		
		cupList.itemSpacing = GameSettings.screenWidth * 0.06f;
		
		//--- Populate layers ---
		backgroundLayer.addObject(background);
		stage.addObject(lowerFrameLeft);
		stage.addObject(lowerFrameRight);
		stage.addObject(upperFrameLeft);
		stage.addObject(upperFrameRight);
		stage.addObject(cupPreview);
		stage.addObject(panel);
		stage.addObject(titleLabel);
		stage.addObject(playerNameLabel);
		stage.addObject(cupList);
		stage.addObject(trackLabel1);
		stage.addObject(trackLabel2);
		stage.addObject(trackLabel3);
		stage.addObject(trackLabel4);
		stage.addObject(trackLabel5);
		stage.addObject(trackLabel6);
		stage.addObject(acceptButton);
		stage.addObject(backButton);
		stage.addObject(easyTrophySlot);
		stage.addObject(normalTrophySlot);
		stage.addObject(hardTrophySlot);
		
		stage.addObject(currentDifficultyLabel);
		stage.addObject(easyLabel);
		stage.addObject(normalLabel);
		stage.addObject(hardLabel);
		
		// With the wheel's listener added above, this menu now receives callbacks from all three
		// controls.
		backButton.addListener(this);
		acceptButton.addListener(this);
				
		setComponent(0, backgroundLayer);
		setComponent(1, stage);
		
		dispose();

		invalidateContext();
	}
	
	/**
	* {@inheritDoc}
	*/			
	@Override
	public final void load() {
		// The player name is read from the session on every load, so a changed name shows on the
		// next load.
		playerNameLabel.setText(session.playerName);
		
		backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		acceptButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		
		upperFrameLeft.uploadVertices(uvSliceD);
		upperFrameRight.uploadVertices(uvSliceE);
		lowerFrameLeft.uploadVertices(uvSliceA);
		lowerFrameRight.uploadVertices(uvSliceC);
		
		// All textures load in one try block: if one fails, those after it are skipped and the
		// exception is swallowed, so their fields keep their earlier values, null on a first load.
		try {
			TextureSprite btSheet = ObjectLoader.getTexture("bts.png");
			backButton.replaceEffect(btSheet);
			acceptButton.replaceEffect(btSheet);
			
			noTrophyImage = ObjectLoader.getTexture("trophynn.png");
			goldTrophyImage = ObjectLoader.getTexture("trophygd.png");
			silverTrophyImage = ObjectLoader.getTexture("trophysl.png");
			bronzeTrophyImage = ObjectLoader.getTexture("trophybr.png");
			background.clipRegion = ObjectLoader.getTexture("back.jpg");
			
			// The frame sheets are shared: both upper frames draw from the first and both lower
			// frames from the second.
			TextureSprite frameSheet1 = ObjectLoader.getTexture("frames.png");
			TextureSprite frameSheet2 = ObjectLoader.getTexture("frames2.png");
			frameSheet1.active = false;
			frameSheet2.active = false;
			upperFrameLeft.clipRegion = frameSheet1;
			upperFrameRight.clipRegion = frameSheet1;
			lowerFrameLeft.clipRegion = frameSheet2;
			lowerFrameRight.clipRegion = frameSheet2;
			
			panel.clipRegion = ObjectLoader.getTexture("cpanel.png");
			cup1Image = ObjectLoader.getTexture("cup1.png");
			cup2Image = ObjectLoader.getTexture("cup2.png");
			cup3Image = ObjectLoader.getTexture("cup3.png");
			cup4Image = ObjectLoader.getTexture("cup4.png");
			cup5Image = ObjectLoader.getTexture("cup5.png");
			cup6Image = ObjectLoader.getTexture("cup6.png");
			
			lockedImage = ObjectLoader.getTexture("locked.png");
			
			cup1Image.active = false;
			cup2Image.active = false;
			cup3Image.active = false;
			cup4Image.active = false;
			cup5Image.active = false;
			cup6Image.active = false;
			lockedImage.active = false;
			
			// The preview starts on the first cup's image, fetched again by name rather than
			// through cup1Image.
			cupPreview.clipRegion = ObjectLoader.getTexture("cup1.png");
		}catch(Exception e){
			// Textures that fail to load are left unset
		}
		
		invalidateContext();
	}
	
	/**
	* {@inheritDoc}
	*/			
	@Override
	public final void onEnter() {
	}
	
	/**
	* {@inheritDoc}
	*/			
	@Override
	public final void unload() {
		// Unloads by the same names used in load the cup, locked and trophy images, and releases
		// the buttons and the four frames.
		backButton.release();
		acceptButton.release();
				
		ObjectLoader.unloadTexture("cup1.png");
		ObjectLoader.unloadTexture("cup2.png");
		ObjectLoader.unloadTexture("cup3.png");
		ObjectLoader.unloadTexture("cup4.png");
		ObjectLoader.unloadTexture("cup5.png");
		ObjectLoader.unloadTexture("cup6.png");
		ObjectLoader.unloadTexture("locked.png");
		ObjectLoader.unloadTexture("trophynn.png");
		ObjectLoader.unloadTexture("trophygd.png");
		ObjectLoader.unloadTexture("trophysl.png");
		ObjectLoader.unloadTexture("trophybr.png");
		
		upperFrameLeft.release();
		upperFrameRight.release();
		lowerFrameLeft.release();
		lowerFrameRight.release();
	}
	
	/**
	* {@inheritDoc}
	*/			
	@Override
	public final void onMessage(MotionEventData event) {
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	public final void onPurchaseCompleted(KeyEventData event) {
		int code = event.getKeyCode();
		
		// Key code 4 goes straight back to the menu scene.
		if(code == 4) {
			returnToMenu();
		}
		
		//--- Keyboard control, focus the back button or activate it when already focused ---
		if(code == 97 || code == 100 || code == 13 || code == 189) {
			if(stage.getSelectedChild() != backButton) {
				stage.selectChild(backButton);
			}else {
				// A second press while back already has focus goes through onSelected, which
				// requests the menu scene.
				onSelected(backButton);
			}
		}
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	public final void onSelected(final InputControl control) {
		// Back always leaves for the menu scene, while accept acts only in the active mode; with
		// all three flags false it does nothing.
		if(control == backButton) {
			returnToMenu();
		}
		
		// In class mode the race starts from the chosen cup's first track: RaceScreen state is
		// reset and set up, the cup is stored as trackSave, and "cupMenu" is recorded for
		// ClassMenu, all before the class menu scene is requested.
		if(control == acceptButton && classMode) {
			int index = cupList.selectedIndex2;
			
			RaceScreen.currentTrack = cups[index].tracks[0];
			RaceScreen.resetLapTallies();
			RaceScreen.setTimeAttackMode();
			RaceScreen.trackSave = cups[index];
			
			ClassMenu.trackMenuName = "cupMenu";
			host.requestScene("classMenu");		                
        }
		
		// Both track modes open the track menu with the chosen cup as its track set; trackMode
		// shows medals there and trackModeAlt hides them.
		if(control == acceptButton && (trackMode || trackModeAlt)) {
			int index = cupList.selectedIndex2;
			
			if(trackMode) {
				TrackSelectMenu.showMedals();
			}else {
				TrackSelectMenu.hideMedals();
			}
			
			TrackSelectMenu.trackSet = cups[index];
			TrackSelectMenu.backScreen = "cupMenu";
			host.requestScene("trackMenu");		                
        }
	}

	/**
	 * Shared by the key handler and the back button.
	 */
	private void returnToMenu() {
		host.requestScene("menu");
	}

	/**
	* {@inheritDoc}
	*/		
	@Override
	public final void onDeselected(final InputControl control) {
		// Only the wheel is handled here. Accept is hidden first and shown again only when the
		// chosen cup is found unlocked, so a locked cup leaves no accept button.
		boolean locked = false;
		
		if(control == cupList) {
			acceptButton.visible = false;
			
			int index = cupList.selectedIndex2;			
			trackLabel1.setText("");
			trackLabel2.setText("");
			trackLabel3.setText("");
			trackLabel4.setText("");
			trackLabel5.setText("");
			trackLabel6.setText("");
			
			//--- In class mode one flagged track locks the cup, otherwise all tracks must be flagged ---
			if(classMode) {
				// In class mode a single flagged track locks the cup: flags false, true, false
				// give locked here, while the other modes leave the same cup open because one of
				// its tracks is unflagged.
				CupBase cBase = cups[index];
				
				if(!session.allTracksUnlocked && !session.allUnlocked) {
					boolean exit = false;
					for(int i=0; i<cBase.tracks.length && !exit; i++) {
						TrackBase track = cBase.tracks[i];
						
						if(track.enabled) {
							exit = true;
							
							locked = true;
						}
					}
				}
				
				if(locked) {
					cupPreview.clipRegion = lockedImage;
				}else {
					// This is reached with no flagged track when the unlock flags are off, so the
					// loop sets locked back to false at the first track; only a cup with no tracks
					// stays locked.
					if(!session.allTracksUnlocked && !session.allUnlocked) {
						CupBase cBase2 = cups[index];
						
						locked = true;
						boolean exit = false;
						for(int i=0; i<cBase2.tracks.length && !exit; i++) {
							TrackBase track = cBase2.tracks[i];
							
							if(!track.enabled) {
								exit = true;
								
								locked = false;
							}
						}
					}
					
					if(locked) {
						cupPreview.clipRegion = lockedImage;
					}else {
						acceptButton.visible = true;
						
						// Indexes 0 to 5 map to cup1Image through cup6Image; any other index keeps
						// the previous preview.
						if(index == 0) {
							cupPreview.clipRegion = cup1Image;
						}
							
						if(index == 1) {
							cupPreview.clipRegion = cup2Image;
						}
							
						if(index == 2) {
							cupPreview.clipRegion = cup3Image;
						}
							
						if(index == 3) {
							cupPreview.clipRegion = cup4Image;
						}
							
						if(index == 4) {
							cupPreview.clipRegion = cup5Image;
						}
							
						if(index == 5) {
							cupPreview.clipRegion = cup6Image;
						}
					}
				}
			}else {
				// In the other modes locked starts true and clears at the first unflagged track:
				// flags true, true, false unlock at index 2, while all flagged keep the cup
				// locked. Either session unlock flag skips the check.
				if(!session.allTracksUnlocked && !session.allUnlocked) {
					CupBase cBase2 = cups[index];
					
					locked = true;
					boolean exit = false;
					for(int i=0; i<cBase2.tracks.length && !exit; i++) {
						TrackBase track = cBase2.tracks[i];
						
						if(!track.enabled) {
							exit = true;
							
							locked = false;
						}
					}
				}
				if(locked) {
					cupPreview.clipRegion = lockedImage;
				}else {
					acceptButton.visible = true;
					
					if(index == 0) {
						cupPreview.clipRegion = cup1Image;
					}
							
					if(index == 1) {
						cupPreview.clipRegion = cup2Image;
					}
							
					if(index == 2) {
						cupPreview.clipRegion = cup3Image;
					}
							
					if(index == 3) {
						cupPreview.clipRegion = cup4Image;
					}
							
					if(index == 4) {
						cupPreview.clipRegion = cup5Image;
					}
							
					if(index == 5) {
						cupPreview.clipRegion = cup6Image;
					}
				}
			}
			
			// The labels were cleared above, so any slot that showTracks skips stays empty.
			showTracks(index);
			
			if(classMode) {
				// Same medal mapping as in release, here applied to the chosen cup.
				easyTrophySlot.clipRegion = noTrophyImage;
				if(cups[index].eMedal == 3) {
					easyTrophySlot.clipRegion = goldTrophyImage;
				}
				
				if(cups[index].eMedal == 2) {
					easyTrophySlot.clipRegion = silverTrophyImage;
				}
				
				if(cups[index].eMedal == 1) {
					easyTrophySlot.clipRegion = bronzeTrophyImage;
				}
		
				normalTrophySlot.clipRegion = noTrophyImage;
				if(cups[index].mMedal == 3) {
					normalTrophySlot.clipRegion = goldTrophyImage;
				}
						
				if(cups[index].mMedal == 2) {
					normalTrophySlot.clipRegion = silverTrophyImage;
				}
						
				if(cups[index].mMedal == 1) {
					normalTrophySlot.clipRegion = bronzeTrophyImage;
				}
		
				hardTrophySlot.clipRegion = noTrophyImage;
				if(cups[index].hMedal == 3) {
					hardTrophySlot.clipRegion = goldTrophyImage;
				}
						
				if(cups[index].hMedal == 2) {
					hardTrophySlot.clipRegion = silverTrophyImage;
				}
						
				if(cups[index].hMedal == 1) {
					hardTrophySlot.clipRegion = bronzeTrophyImage;
				}
			}
		}
	}

	/**
	 * Fills up to six labels from the cup's tracks, skipping any track equal to one already
	 * placed, so a repeated track leaves its slot as the caller left it. Indexes 0 to 2 are read
	 * without a length check, so each cup needs at least three tracks; indexes 3 to 5 are read
	 * only when present.
	 */
	private void showTracks(int index) {
		Set<TrackBase> trackList = new HashSet<TrackBase>();
		
		CupBase cBase2 = cups[index];
		
		// The first track needs no duplicate check because the set is still empty.
		TrackBase track1 = cBase2.tracks[0];
		trackList.add(track1);
		
		setTrackLabel(trackLabel1, track1);
		
		TrackBase track2 = null;
		if(!trackList.contains(cBase2.tracks[1])) {
			track2 = cBase2.tracks[1];
			trackList.add(track2);
			setTrackLabel(trackLabel2, track2);
		}
		
		
		TrackBase track3 = null;
		if(!trackList.contains(cBase2.tracks[2])) {
			track3 = cBase2.tracks[2];
			trackList.add(track3);
			setTrackLabel(trackLabel3, track3);
		}
		
		
		TrackBase track4 = null;
		if(cBase2.tracks.length > 3 && !trackList.contains(cBase2.tracks[3])) {
			track4 = cBase2.tracks[3];
			trackList.add(track4);
			
			setTrackLabel(trackLabel4, track4);
		}
		
		
		TrackBase track5 = null;
		if(cBase2.tracks.length > 4 && !trackList.contains(cBase2.tracks[4])) {
			track5 = cBase2.tracks[4];
			trackList.add(track5);
			setTrackLabel(trackLabel5, track5);
		}
		
		
		TrackBase track6 = null;
		if(cBase2.tracks.length > 5 && !trackList.contains(cBase2.tracks[5])) {
			track6 = cBase2.tracks[5];
			trackList.add(track6);
			setTrackLabel(trackLabel6, track6);
		}					
	}

	/**
	 * A track's name shows in white when its enabled flag is false or either session unlock flag
	 * is set; otherwise the locked text shows in gray. The same flag counts toward locking the cup
	 * in onDeselected.
	 */
	private void setTrackLabel(TextLabel2 label, TrackBase track) {
		if(!track.enabled || session.allTracksUnlocked || session.allUnlocked) {
			label.setText(track.name);
			label.setColor2(Color.WHITE);
		}else {
			label.setText(lockedLabelText);
			label.setColor2(Color.GRAY);
		}
	}

	/**
	 * Each enable method sets one flag and clears the other two; release reads classMode, so
	 * calling one after release keeps the previous trophy visibility until the next release.
	 */
	public static void enableClassMode() {
		classMode = true;
		trackMode = false;
		trackModeAlt = false;
	}
	
	/**
	 * Accept will open the track menu with medals hidden.
	 */
	public static void enableTrackModeAlt() {
		classMode = false;
		trackMode = false;
		trackModeAlt = true;
	}
	
	/**
	 * Accept will open the track menu with medals shown.
	 */
	public static void enableTrackMode() {
		classMode = false;
		trackMode = true;
		trackModeAlt = false;
	}
}
