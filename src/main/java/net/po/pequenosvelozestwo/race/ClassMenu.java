/*
 * A scene where the player picks a car class, sees which of its cars are available, and sets race
 * rules (same class or same car, and lap count) before the carMenu scene is requested. initialize
 * builds the two renderers and the three option wheels, and load fills the class wheel and
 * textures. release syncs the widgets with saved progress and the race globals, and onStop lays
 * everything out as fractions of the screen size. Input arrives through the ControlListener
 * callbacks: moving the class wheel refreshes the car list, badge and store prompt, and accepting
 * writes the choices into static fields of CarTuningScreen and RaceScreen. The class index is
 * shared through saveData.currentClass, CarTuningScreen.currentClass and the class wheel's
 * selection.
 */
package net.po.pequenosvelozestwo.race;

import java.io.IOException;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.SpriteGroup;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.cars.CarModel;

/**
 * One listener serves every wheel and button the scene creates, so onSelected and onDeselected
 * tell the sources apart by comparing references against these fields.
 */
public final class ClassMenu extends Scene implements ControlListener {

	/**
	 * Registered as component 0 and holding only the full-screen background; contentPanel is
	 * component 1, holds every other widget and is where selectChild moves focus.
	 */
	private SceneRenderer root;
	private SceneRenderer contentPanel;

	/**
	 * The four class badge textures are loaded in load, swapped into classBadgeHolder by
	 * onDeselected and released in unload.
	 */
	private TextureSprite classC2Icon;
	private TextureSprite classCIcon;
	private TextureSprite classBIcon;
	private TextureSprite classAIcon;
	
	/**
	 * The three wheels are created in initialize rather than in the constructor, so release,
	 * onStop and load all depend on initialize having run first.
	 */
	private OptionWheel carSelector;
	private OptionWheel sameClassSelector;
	private OptionWheel lapsSelector;
	private SceneObject2 backgroundPanel;
	private TextShape carsButton;
	/**
	 * carsGroup holds the eight car slot labels and rulesGroup the two rule wheels; release and
	 * the carsButton handler keep one group shown and the other hidden.
	 */
	private SpriteGroup carsGroup;
	private SpriteGroup rulesGroup;
	private String lockedLabel;
	private String carPack1Label;
	private String carPack2Label;
	private String difficultyLabel;
	private String easyLabel;
	private String normalLabel;
	private String hardLabel;
	private TextLabel2 difficultyButton;
	private TextShape backButton;
	private TextShape acceptButton;
	private Quad2 storeIcon;
	private TextLabel2 getAtStoreLabel;
	private TextShape storeButton;
	private TextLabel2 titleLabel;
	private TextLabel2 subtitleLabel;
	private SceneObject2 controlPanel;
	private SceneObject2 classBadgeHolder;
	private SceneObject2 leftFrame;
	private SceneObject2 rightFrame;
	private SceneObject2 leftFrame2;
	private SceneObject2 rightFrame2;
	private TextLabel2 carSlot1;
	private TextLabel2 carSlot2;
	private TextLabel2 carSlot3;
	private TextLabel2 carSlot4;
	private TextLabel2 carSlot5;
	private TextLabel2 carSlot6;
	private TextLabel2 carSlot7;
	private TextLabel2 carSlot8;
	/**
	 * Aliases carSlot1 to carSlot8 in that order, so showClass fills them by index and a class can
	 * list at most eight cars.
	 */
	private TextLabel2[] carSlots;
	/**
	 * Taken once at construction and kept for the scene's life; showClass, release and
	 * onDeselected read its flags, and release may write currentClass back into it.
	 */
	private GameProgress saveData;

	/**
	 * Scene name used by openTrackMenu, which both the back button and key code 4 reach.
	 */
	public static String trackMenuName = "trackMenu";

	public ClassMenu(SceneManager manager) {
		super(manager);
		backgroundPanel = new SceneObject2(null, 0, 0);
		carsButton = new TextShape(GameSettings.getString(R.string.gen_cars), 0, 0, 200, 30);
		carsGroup = new SpriteGroup();
		rulesGroup = new SpriteGroup();
		// The locked placeholder is wrapped in parentheses once here, matching the hard-coded pack
		// labels below.
		lockedLabel = "(" + GameSettings.getString(R.string.gen_locked) + ")";
		carPack1Label = "(Car Pack 1)";
		carPack2Label = "(Car Pack 2)";
		difficultyLabel = GameSettings.getString(R.string.gen_curDiff);
		easyLabel = GameSettings.getString(R.string.gen_easy);
		normalLabel = GameSettings.getString(R.string.gen_normal);
		hardLabel = GameSettings.getString(R.string.gen_hard);
		// Starts with the easy wording; release replaces it according to saveData.dificulty.
		difficultyButton = new TextLabel2(difficultyLabel + " " + easyLabel, 0, 0);
		backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);
		acceptButton = new TextShape(GameSettings.getString(R.string.gen_accept), 0, 0, 200, 30);
		storeIcon = new Quad2(0, 0, 0, 0);
		getAtStoreLabel = new TextLabel2(GameSettings.getString(R.string.gen_getAtStore), 0, 0);
		storeButton = new TextShape(GameSettings.getString(R.string.menu_store), 0, 0, 200, 30);
		titleLabel = new TextLabel2(GameSettings.getString(R.string.cls_title), 0, 0);
		subtitleLabel = new TextLabel2("", 0, 0);
		controlPanel = new SceneObject2();
		classBadgeHolder = new SceneObject2();
		leftFrame = new SceneObject2();
		rightFrame = new SceneObject2();
		leftFrame2 = new SceneObject2();
		rightFrame2 = new SceneObject2();
		carSlot1 = new TextLabel2("", 0, 0);
		carSlot2 = new TextLabel2("", 0, 0);
		carSlot3 = new TextLabel2("", 0, 0);
		carSlot4 = new TextLabel2("", 0, 0);
		carSlot5 = new TextLabel2("", 0, 0);
		carSlot6 = new TextLabel2("", 0, 0);
		carSlot7 = new TextLabel2("", 0, 0);
		carSlot8 = new TextLabel2("", 0, 0);
		carSlots = new TextLabel2[] {carSlot1, carSlot2, carSlot3, carSlot4, carSlot5, carSlot6, carSlot7, carSlot8};
		saveData = GameApp.getProgress();
	}

	@Override
	public final void release() {
		// Outside challenge mode the rule wheels are shown, carsButton is flagged and reset to the
		// cars text, and the laps wheel is preset from the current track; in challenge mode only
		// the car list is shown and the carsButton flag is cleared.
		if (!RaceScreen.challengeMode) {
			carsGroup.hide();
			rulesGroup.show();
			carsButton.dirty = true;
			carsButton.setText(GameSettings.getString(R.string.gen_cars));
			// Lap ids run one above the stored count: a track with laps 2 selects id "3", and
			// accepting parses that choice and subtracts one, giving back 2.
			lapsSelector.selectById("" + (RaceScreen.currentTrack.laps + 1));
		}
		else {
			carsButton.dirty = false;
			rulesGroup.hide();
			carsGroup.show();
		}
		// A saved class index at or past the class list length is reset to 0 before it is copied
		// into CarTuningScreen and the wheel, so both start from the same valid index.
		if (saveData.currentClass >= GameProgress.trackNames.length) {
			saveData.currentClass = 0;
		}
		CarTuningScreen.currentClass = saveData.currentClass;
		carSelector.setSelectedIndex(CarTuningScreen.currentClass);
		showClass(CarTuningScreen.currentClass);
		// Calls the handler the wheel fires after a change, which runs showClass again with the
		// wheel's own index and also sets the badge and the store prompt flags.
		onDeselected(carSelector);
		// Any value other than 0, 1 or 2 leaves the label with the text it already had.
		if (saveData.dificulty == 0) {
			difficultyButton.setText(difficultyLabel + " " + easyLabel);
		}
		if (saveData.dificulty == 1) {
			difficultyButton.setText(difficultyLabel + " " + normalLabel);
		}
		if (saveData.dificulty == 2) {
			difficultyButton.setText(difficultyLabel + " " + hardLabel);
		}
		// Layout is recomputed for the current screen size each time, before focus is put on the
		// class wheel.
		onStop();
		contentPanel.selectChild(carSelector);
	}

	/**
	 * Recomputes the locked flag on the shared CarModel objects in GameProgress.allCars, then
	 * writes the chosen class's cars into the slots: names in white, placeholders in gray. Because
	 * the flag lives on shared objects, any other code reading CarModel.locked sees the result of
	 * the latest call.
	 */
	private void showClass(int classIndex) {
		// Same clamp as in release: an index at or past trackNames.length falls back to 0, and the
		// cars are then taken from cupTracks at that index.
		classIndex = classIndex >= GameProgress.trackNames.length ? 0 : classIndex;
		CarModel[] cars = GameProgress.cupTracks[classIndex];
		int slot = 0;

		int i;
		// All eight slots are blanked first, so a class with fewer cars than the one shown before
		// leaves no stale names behind.
		for (i = 0; i < carSlots.length; ++i) {
			carSlots[i].setText("");
		}

		// Gives the first 32 cars their base flag. A car whose index lies past the saved carsLock
		// array is locked unless dClassUnlocked or allUnlocked is set; any other car is locked
		// when its carsLock entry is false and allCarsUnlocked is not set. Example: with a
		// carsLock of length 24, cars 24 to 31 stay locked until dClassUnlocked or allUnlocked is
		// true.
		for (i = 0; i < 32; ++i) {
			
			if (i >= saveData.carsLock.length) {
				CarModel car = GameProgress.allCars[i];
				boolean locked;
				if (!saveData.dClassUnlocked && !saveData.allUnlocked) {
					locked = true;
				}
				else {
					locked = false;
				}
				car.locked = locked;
			}
			else {
				CarModel car = GameProgress.allCars[i];
				boolean locked;
				if (!saveData.carsLock[i] && !saveData.allCarsUnlocked) {
					locked = true;
				} else {
					locked = false;
				}
				car.locked = locked;
			}
		}

		// Cars of the first car pack
		if (!saveData.carPack1Unlocked && !saveData.allUnlocked) {
			// These assignments run after the base loop, so for these six indices they replace
			// whatever it set; either carPack1Unlocked or allUnlocked clears all six at once.
			GameProgress.allCars[4].locked = true;
			GameProgress.allCars[5].locked = true;
			GameProgress.allCars[11].locked = true;
			GameProgress.allCars[13].locked = true;
			GameProgress.allCars[18].locked = true;
			GameProgress.allCars[21].locked = true;
		} else {
			GameProgress.allCars[4].locked = false;
			GameProgress.allCars[5].locked = false;
			GameProgress.allCars[11].locked = false;
			GameProgress.allCars[13].locked = false;
			GameProgress.allCars[18].locked = false;
			GameProgress.allCars[21].locked = false;
		}

		// Cars of the second car pack
		if (!saveData.carPack2Unlocked && !saveData.allUnlocked) {
			// Works like the first pack block, but for its own six indices and keyed on
			// carPack2Unlocked or allUnlocked.
			GameProgress.allCars[6].locked = true;
			GameProgress.allCars[12].locked = true;
			GameProgress.allCars[15].locked = true;
			GameProgress.allCars[19].locked = true;
			GameProgress.allCars[20].locked = true;
			GameProgress.allCars[7].locked = true;
		} else {
			GameProgress.allCars[6].locked = false;
			GameProgress.allCars[12].locked = false;
			GameProgress.allCars[15].locked = false;
			GameProgress.allCars[19].locked = false;
			GameProgress.allCars[20].locked = false;
			GameProgress.allCars[7].locked = false;
		}

		// A car is shown as a placeholder only when its flag is set and neither allCarsUnlocked
		// nor allUnlocked is true. The placeholder follows the car's own properties: turbocharged
		// gives carPack1Label, otherwise fourWheelDrive gives carPack2Label, otherwise
		// lockedLabel; a car with both properties gets the first.
		for (i = 0; i < cars.length; ++i) {
			if (cars[i].locked && !saveData.allCarsUnlocked && !saveData.allUnlocked || slot >= carSlots.length) {
				if (cars[i].turbocharged) {
					carSlots[slot].setText(carPack1Label);
				} else if (cars[i].fourWheelDrive) {
					carSlots[slot].setText(carPack2Label);
				} else {
					carSlots[slot].setText(lockedLabel);
				}

				carSlots[slot].setColor2(Color.GRAY);
				++slot;
			} else {
				carSlots[slot].setText(cars[i].name);
				carSlots[slot].setColor2(Color.WHITE);
				++slot;
			}
		}
	}

	@Override
	public final void onStop() {
		// Every position and size is a fraction of GameSettings.screenWidth and screenHeight, so
		// calling this again after a size change rebuilds the whole layout.
		backgroundPanel.setSize(GameSettings.screenWidth, GameSettings.screenHeight);
		backgroundPanel.x = 0;
		backgroundPanel.y = 0;
		titleLabel.setScale(GameSettings.screenHeight * 0.12f);
		titleLabel.x = GameSettings.screenWidth * 0.35f;
		titleLabel.y = titleLabel.getScale();
		titleLabel.alignment = 2;
		leftFrame.x = -GameSettings.screenWidth * 0.07f;
		leftFrame.y = 0;
		leftFrame.right = GameSettings.screenWidth * 0.4f;
		leftFrame.top = GameSettings.screenHeight;
		rightFrame.x = GameSettings.screenWidth * 0.67f;
		rightFrame.y = 0;
		rightFrame.right = GameSettings.screenWidth * 0.4f;
		rightFrame.top = GameSettings.screenHeight;
		leftFrame2.x = GameSettings.screenWidth * 0.05f;
		leftFrame2.y = GameSettings.screenHeight * 0.02f;
		leftFrame2.right = GameSettings.screenWidth * 0.9f;
		leftFrame2.top = GameSettings.screenHeight * 0.2f;
		rightFrame2.x = 0;
		rightFrame2.y = GameSettings.screenHeight * 0.22f;
		rightFrame2.right = GameSettings.screenWidth;
		rightFrame2.top = GameSettings.screenHeight * 0.64f;
		controlPanel.setSize(GameSettings.screenWidth * 0.36f, GameSettings.screenHeight * 0.55f);
		controlPanel.x = GameSettings.screenWidth * 0.32f;
		controlPanel.y = GameSettings.screenHeight * 0.7f;
		classBadgeHolder.setSize(GameSettings.screenWidth * 0.4f, GameSettings.screenHeight * 0.35f);
		classBadgeHolder.x = GameSettings.screenWidth * 0.5f;
		classBadgeHolder.y = GameSettings.screenHeight * 0.38f;
		subtitleLabel.setScale(GameSettings.screenHeight * 0.07f);
		subtitleLabel.x = GameSettings.screenWidth * 0.5f;
		subtitleLabel.y = GameSettings.screenHeight * 0.95f;
		subtitleLabel.alignment = 2;
		// Rows below the title are laid out in eighths of the remaining height
		float contentTop = titleLabel.y + titleLabel.getScale();
		// On a 480-pixel-high screen the title scale and y are both 57.6, contentTop is 115.2 and
		// rowHeight is (480 − 115.2) / 8 = 45.6, so the first car slot sits at 115.2 + 1.8 × 45.6
		// = 197.28.
		float rowHeight = (GameSettings.screenHeight - contentTop) / 8.0F;
		sameClassSelector.x = GameSettings.screenWidth * 0.05f;
		sameClassSelector.y = contentTop + 1.9F * rowHeight;
		sameClassSelector.top = rowHeight * 0.6F;
		sameClassSelector.right = GameSettings.screenWidth * 0.46f;
		lapsSelector.x = GameSettings.screenWidth * 0.05f;
		lapsSelector.y = contentTop + 3.3F * rowHeight;
		lapsSelector.top = rowHeight * 0.6F;
		lapsSelector.right = GameSettings.screenWidth * 0.46f;
		// Two columns of four slots, at 10% and 32% of the width, with rows 0.8 rowHeight apart
		// from 1.8 to 4.2 rows; slots 1 to 4 form the left column and 5 to 8 the right, in the
		// order showClass fills them.
		carSlot1.x = GameSettings.screenWidth * 0.1f;
		carSlot1.y = contentTop + 1.8F * rowHeight;
		carSlot1.setScale(rowHeight * 0.65F);
		carSlot2.x = GameSettings.screenWidth * 0.1f;
		carSlot2.y = contentTop + 2.6F * rowHeight;
		carSlot2.setScale(rowHeight * 0.65F);
		carSlot3.x = GameSettings.screenWidth * 0.1f;
		carSlot3.y = contentTop + 3.4F * rowHeight;
		carSlot3.setScale(rowHeight * 0.65F);
		carSlot4.x = GameSettings.screenWidth * 0.1f;
		carSlot4.y = contentTop + 4.2F * rowHeight;
		carSlot4.setScale(rowHeight * 0.65F);
		carSlot5.x = GameSettings.screenWidth * 0.32f;
		carSlot5.y = contentTop + 1.8F * rowHeight;
		carSlot5.setScale(rowHeight * 0.65F);
		carSlot6.x = GameSettings.screenWidth * 0.32f;
		carSlot6.y = contentTop + 2.6F * rowHeight;
		carSlot6.setScale(rowHeight * 0.65F);
		carSlot7.x = GameSettings.screenWidth * 0.32f;
		carSlot7.y = contentTop + 3.4F * rowHeight;
		carSlot7.setScale(rowHeight * 0.65F);
		carSlot8.x = GameSettings.screenWidth * 0.32f;
		carSlot8.y = contentTop + 4.2F * rowHeight;
		carSlot8.setScale(rowHeight * 0.65F);
		carSelector.x = GameSettings.screenWidth * 0.04f;
		carSelector.y = contentTop + 0.5F * rowHeight;
		carSelector.top = rowHeight * 0.9F;
		carSelector.right = GameSettings.screenWidth * 0.6f;
		carsButton.x = GameSettings.screenWidth * 0.65f;
		// Unlike the other content widgets, carsButton's y scales contentTop by 1.1 instead of
		// adding a multiple of rowHeight.
		carsButton.y = contentTop * 1.1F;
		carsButton.top = GameSettings.screenHeight * 0.12f;
		carsButton.right = GameSettings.screenWidth * 0.25f;
		carsButton.setTextScale(GameSettings.screenHeight * 0.07f);
		// columnWidth is 40% of the width split into thirds and is used only for difficultyButton:
		// 0.55w + 1.5 × 0.4w / 3 = 0.75w, which is 600 on an 800-pixel-wide screen.
		float columnWidth = GameSettings.screenWidth * 0.4F / 3.0F;
		getAtStoreLabel.x = GameSettings.screenWidth * 0.3f;
		getAtStoreLabel.y = contentTop + 3.0F * rowHeight;
		getAtStoreLabel.setScale(rowHeight * 0.75F);
		getAtStoreLabel.alignment = 2;
		// The store icon spans 1.5 to 5.4 rows down and 6% to 50% of the width, the same region as
		// the car slot columns and the rule wheels.
		storeIcon.color = Color.BLACK;
		storeIcon.x = GameSettings.screenWidth * 0.06f;
		storeIcon.y = contentTop + 1.5F * rowHeight;
		storeIcon.setSize(GameSettings.screenWidth * 0.44f, 3.9F * rowHeight);
		difficultyButton.x = GameSettings.screenWidth * 0.55f + columnWidth + columnWidth * 0.5F;
		difficultyButton.y = contentTop + 5.5F * rowHeight;
		difficultyButton.setScale(rowHeight * 0.65F);
		difficultyButton.alignment = 2;
		backButton.x = GameSettings.screenWidth * 0.02f;
		// Back and accept share a bottom row at 85% of the height, back at the left edge and
		// accept at 68% of the width; storeButton sits higher, at 63%.
		backButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		backButton.top = GameSettings.screenHeight * 0.12f;
		backButton.right = GameSettings.screenWidth * 0.3f;
		backButton.setTextScale(GameSettings.screenHeight * 0.07f);
		acceptButton.x = GameSettings.screenWidth * 0.68f;
		acceptButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		acceptButton.top = GameSettings.screenHeight * 0.12f;
		acceptButton.right = GameSettings.screenWidth * 0.3f;
		acceptButton.setTextScale(GameSettings.screenHeight * 0.07f);
		storeButton.x = GameSettings.screenWidth * 0.14f;
		storeButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.37f;
		storeButton.top = GameSettings.screenHeight * 0.12f;
		storeButton.right = GameSettings.screenWidth * 0.3f;
		storeButton.setTextScale(GameSettings.screenHeight * 0.07f);
		// Each button's inner label gets the same alignment value 2 used for the title, subtitle,
		// store label and difficulty label.
		carsButton.getLabel2().alignment = 2;
		backButton.getLabel2().alignment = 2;
		acceptButton.getLabel2().alignment = 2;
		storeButton.getLabel2().alignment = 2;
	}

	/**
	 * Nothing happens on this callback; the scene's work lives in initialize, load and release.
	 */
	@Override
	public final void onLoad() {
	}

	@Override
	protected final void initialize() {
		this.root = new SceneRenderer(0, 0);
		this.contentPanel = new SceneRenderer(1, 0);

		// Any failure while loading the arrow textures or building the widgets is printed and
		// rethrown as EngineRuntimeException, so a missing asset stops the scene here, whereas
		// load only prints its failures.
		try {
			this.backgroundPanel.clipRegion = ObjectLoader.getTexture("back.jpg");
			TextureSprite rightArrow = ObjectLoader.getTexture("right.png");
			TextureSprite leftArrow = ObjectLoader.getTexture("left.png");
			TextureSprite rightArrowFocused = ObjectLoader.getTexture("right_f.png");
			TextureSprite leftArrowFocused = ObjectLoader.getTexture("left_f.png");
			// The class wheel starts with four entries; load resizes it to trackNames.length and
			// fills in its labels and ids.
			this.carSelector = new OptionWheel(4, 0, 0, 200, 30);
			this.carSelector.addListener(this);
			// All three wheels get the plain arrows through bindPrevious and bindNext and the
			// focused variants through unbindPrevious and unbindNext.
			this.carSelector.bindPrevious(leftArrow);
			this.carSelector.bindNext(rightArrow);
			this.carSelector.unbindPrevious(leftArrowFocused);
			this.carSelector.unbindNext(rightArrowFocused);
			this.carSelector.snapDistance = GameSettings.screenWidth * 0.1F;
			this.carSelector.setGradient(Color.WHITE);
			this.carSelector.itemSpacing = GameSettings.screenWidth * 0.06F;
			this.sameClassSelector = new OptionWheel(2, 0, 0, 200, 30);
			this.sameClassSelector.addListener(this);
			this.sameClassSelector.bindPrevious(leftArrow);
			this.sameClassSelector.bindNext(rightArrow);
			this.sameClassSelector.unbindPrevious(leftArrowFocused);
			this.sameClassSelector.unbindNext(rightArrowFocused);
			this.sameClassSelector.snapDistance = GameSettings.screenWidth * 0.07F;
			this.sameClassSelector.setGradient(Color.WHITE);
			// The ids are "0" for same class and "1" for same car; the accept handler sets
			// fixedCarPick only for "1".
			this.sameClassSelector.setButton(0, GameSettings.getString(R.string.cls_sameClass), "0");
			this.sameClassSelector.setButton(1, GameSettings.getString(R.string.cls_sameCar), "1");
			this.sameClassSelector.itemSpacing = GameSettings.screenWidth * 0.035F;
			this.lapsSelector = new OptionWheel(5, 0, 0, 200, 30);
			this.lapsSelector.addListener(this);
			this.lapsSelector.bindPrevious(leftArrow);
			this.lapsSelector.bindNext(rightArrow);
			this.lapsSelector.unbindPrevious(leftArrowFocused);
			this.lapsSelector.unbindNext(rightArrowFocused);
			this.lapsSelector.snapDistance = GameSettings.screenWidth * 0.07F;
			this.lapsSelector.setGradient(Color.WHITE);
			// Five lap choices with ids "3" to "7", which matches release's selectById(laps + 1)
			// for tracks storing 2 to 6 laps.
			this.lapsSelector.setButton(0, "3 " + GameSettings.getString(R.string.race_laps), "3");
			this.lapsSelector.setButton(1, "4 " + GameSettings.getString(R.string.race_laps), "4");
			this.lapsSelector.setButton(2, "5 " + GameSettings.getString(R.string.race_laps), "5");
			this.lapsSelector.setButton(3, "6 " + GameSettings.getString(R.string.race_laps), "6");
			this.lapsSelector.setButton(4, "7 " + GameSettings.getString(R.string.race_laps), "7");
			this.lapsSelector.itemSpacing = GameSettings.screenWidth * 0.035F;
			this.carsGroup.sprites = new SceneObject2[] {carSlot1, carSlot2, carSlot3, carSlot4, carSlot5, carSlot6, carSlot7, carSlot8};
			this.rulesGroup.sprites = new SceneObject2[] {sameClassSelector, lapsSelector};
			// The background is the only object in root; everything else goes into contentPanel.
			this.root.addObject(this.backgroundPanel);
			this.contentPanel.addObject(this.leftFrame2);
			this.contentPanel.addObject(this.rightFrame2);
			this.contentPanel.addObject(this.leftFrame);
			this.contentPanel.addObject(this.rightFrame);
			this.contentPanel.addObject(this.classBadgeHolder);
			this.contentPanel.addObject(this.controlPanel);
			this.contentPanel.addObject(this.titleLabel);
			this.contentPanel.addObject(this.subtitleLabel);
			this.contentPanel.addObject(this.carSelector);
			this.contentPanel.addObject(this.carsButton);
			this.contentPanel.addObject(this.sameClassSelector);
			this.contentPanel.addObject(this.lapsSelector);
			this.contentPanel.addObject(this.carSlot1);
			this.contentPanel.addObject(this.carSlot2);
			this.contentPanel.addObject(this.carSlot3);
			this.contentPanel.addObject(this.carSlot4);
			this.contentPanel.addObject(this.carSlot5);
			this.contentPanel.addObject(this.carSlot6);
			this.contentPanel.addObject(this.carSlot7);
			this.contentPanel.addObject(this.carSlot8);
			this.contentPanel.addObject(this.storeIcon);
			this.contentPanel.addObject(this.getAtStoreLabel);
			this.contentPanel.addObject(this.storeButton);
			this.contentPanel.addObject(this.acceptButton);
			this.contentPanel.addObject(this.backButton);
			this.contentPanel.addObject(this.difficultyButton);
			// Only the four buttons are registered here; each wheel was registered right after it
			// was built.
			this.backButton.addListener(this);
			this.acceptButton.addListener(this);
			this.carsButton.addListener(this);
			this.storeButton.addListener(this);
			setComponent(0, this.root);
			setComponent(1, this.contentPanel);
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineRuntimeException(e);
		}
	}

	@Override
	public final void load() {

		// The player name is refreshed from saveData on every load.
		subtitleLabel.setText(saveData.playerName);
		leftFrame.uploadVertices(uvSliceD);
		rightFrame.uploadVertices(uvSliceE);
		leftFrame2.uploadVertices(uvSliceA);
		rightFrame2.uploadVertices(uvSliceC);
		backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		acceptButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		carsButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		storeButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);

		// One wheel button per class name, with the index as a string ("0", "1", ...) as its id,
		// so entries line up with GameProgress.trackNames and cupTracks.
		int carPackCount = GameProgress.trackNames.length;
		carSelector.setButtonCount(carPackCount);

		for (int i = 0; i < carPackCount; ++i) {
			carSelector.setButton(i, GameProgress.trackNames[i], new StringBuilder(String.valueOf(i)).toString());
		}

		// Texture failures here are only printed, so the scene carries on with whatever textures
		// were assigned before the failing call.
		try {
			TextureSprite buttonTexture = ObjectLoader.getTexture("bts.png");
			this.backButton.replaceEffect(buttonTexture);
			this.acceptButton.replaceEffect(buttonTexture);
			this.carsButton.replaceEffect(buttonTexture);
			this.storeButton.replaceEffect(buttonTexture);
			TextureSprite background = ObjectLoader.getTexture("back.jpg");
			this.backgroundPanel.clipRegion = background;
			TextureSprite frames = ObjectLoader.getTexture("frames.png");
			TextureSprite frames2 = ObjectLoader.getTexture("frames2.png");
			frames.active = false;
			frames2.active = false;
			this.leftFrame.clipRegion = frames;
			this.rightFrame.clipRegion = frames;
			this.leftFrame2.clipRegion = frames2;
			this.rightFrame2.clipRegion = frames2;
			this.controlPanel.clipRegion = ObjectLoader.getTexture("cpanel.png");
			this.classC2Icon = ObjectLoader.getTexture("class_c2.png");
			this.classCIcon = ObjectLoader.getTexture("class_c.png");
			this.classBIcon = ObjectLoader.getTexture("class_b.png");
			this.classAIcon = ObjectLoader.getTexture("class_a.png");
			// The class C badge is the default until onDeselected picks the badge for the wheel's
			// index.
			this.classBadgeHolder.clipRegion = this.classCIcon;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onEnter() {
	}

	@Override
	public final void unload() {
		// Releases the button and frame objects and the four class badge textures that load
		// obtained.
		this.backButton.release();
		this.acceptButton.release();
		this.carsButton.release();
		this.storeButton.release();
		this.leftFrame.release();
		this.rightFrame.release();
		this.leftFrame2.release();
		this.rightFrame2.release();
		ObjectLoader.releaseTexture(this.classC2Icon);
		ObjectLoader.releaseTexture(this.classCIcon);
		ObjectLoader.releaseTexture(this.classBIcon);
		ObjectLoader.releaseTexture(this.classAIcon);
	}

	@Override
	public final void onMessage(MotionEventData event) {
	}

	@Override
	public final void onPurchaseCompleted(KeyEventData event) {
		// Key code 4 requests the track menu directly. For the other four codes, the first press
		// moves focus to the back button, and a press while it is already focused runs onSelected
		// on it.
		int keyCode = event.getKeyCode();
		if (keyCode == 4) {
			this.openTrackMenu();
		}

		if (keyCode == 97 || keyCode == 100 || keyCode == 13 || keyCode == 189) {
			if (this.contentPanel.getSelectedChild() != this.backButton) {
				this.contentPanel.selectChild(this.backButton);
			} else {
				this.onSelected(this.backButton);
			}
		}

	}

	@Override
	public final void onSelected(InputControl control) {
		// Separate ifs compare by reference, and a control can equal at most one of these fields,
		// so only one branch runs per call.
		if (control == backButton) {this.openTrackMenu();
		}if (control == carsButton) {
			// When the rules are visible, the press shows the cars instead and the button text
			// switches to the rules wording; the next press reverses both.
			if (rulesGroup.visible) {
				carsButton.setText(GameSettings.getString(R.string.gen_rules));
				rulesGroup.hide();
				carsGroup.show();
			}
			else {
				carsButton.setText(GameSettings.getString(R.string.gen_cars));
				carsGroup.hide();
				rulesGroup.show();
			}
		}
		if (control == storeButton) {
			host.requestScene("store");
		}
		if (control == acceptButton) {
			// Accept copies the choices into statics that other screens read: the class index, the
			// same-car flag from id "1", the lap count minus one and returnScreen "classMenu".
			// Example: choosing id "5" sets totalLaps to 4. Integer.parseInt throws
			// NumberFormatException if the selected string is not a plain integer.
			int classIndex = carSelector.selectedIndex2;
			String sameCarId = sameClassSelector.getSelectedLabel();
			String lapsId = lapsSelector.getSelectedLabel();
			if ("1".equals(sameCarId)) {
				CarTuningScreen.fixedCarPick = true;
			}
			else {
				CarTuningScreen.fixedCarPick = false;
			}
			RaceScreen.totalLaps = Integer.parseInt(lapsId) - 1;
			CarTuningScreen.returnScreen = "classMenu";
			CarTuningScreen.currentClass = classIndex;
			host.requestScene("carMenu");
		}
	}

	private void openTrackMenu() {
		host.requestScene(trackMenuName);
	}

	@Override
	public final void onDeselected(InputControl control) {
		// Only the class wheel is handled; changes on the other wheels take effect only when
		// accept reads them.
		if (control == carSelector) {
			int classIndex = carSelector.selectedIndex2;
			this.showClass(classIndex);
			// Index 0 maps to classCIcon, 1 to classBIcon, 2 to classAIcon and 3 to classC2Icon;
			// any other index keeps the badge already shown.
			if (classIndex == 0) {
				this.classBadgeHolder.clipRegion = this.classCIcon;
			}

			if (classIndex == 1) {
				this.classBadgeHolder.clipRegion = this.classBIcon;
			}

			if (classIndex == 2) {
				this.classBadgeHolder.clipRegion = this.classAIcon;
			}

			if (classIndex == 3) {
				this.classBadgeHolder.clipRegion = this.classC2Icon;
			}

			// The fourth class has to be bought in the store
			if (classIndex == 3 && !this.saveData.dClassUnlocked && !this.saveData.allUnlocked) {
				// When class 3 is locked, the store label, button and icon have dirty set and
				// acceptButton has it cleared; otherwise each flag is flipped, so the store trio
				// and acceptButton always hold opposite values.
				this.getAtStoreLabel.dirty = true;
				this.storeButton.dirty = true;
				this.storeIcon.dirty = true;
				this.acceptButton.dirty = false;
			} else {
				this.getAtStoreLabel.dirty = false;
				this.storeButton.dirty = false;
				this.storeIcon.dirty = false;
				this.acceptButton.dirty = true;
			}
		}

	}

	static {
		float[] colors = new float[] {0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
		trackMenuName = "trackMenu";
	}
}
