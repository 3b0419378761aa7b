/*
 * Shows the career slot menu: three save slots read from the shared CareerSlots object, each drawn
 * as a button with a career name, completion percentage, current car and a class badge, plus back,
 * load/create and delete actions and a yes/cancel confirmation dialog. Layout is computed from the
 * screen size in onStop, textures are fetched in load and dropped in unload, and initialize builds
 * three render layers and registers the screen as listener on every button. User picks arrive in
 * onSelected, which records selectedSlot and switches objects' dirty flags on and off. Load/create
 * hands the chosen CareerSave to CareerScreen or CarTuningScreen through their static fields and
 * requests another scene by name, while delete removes the slot's file and calls refreshSlots to
 * redraw. release re-lays out and refreshes the slots using the badge textures that load assigns.
 */
package net.po.pequenosvelozestwo.race;

import java.io.IOException;
import java.text.DecimalFormat;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.QuadSprite;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.CareerSlots;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.cars.CarModel;

public final class CareerMenuScreen extends Scene implements ControlListener {
	private TextureSprite imgBeginner, imgAmateur, imgPro, imgNone;
	private SceneRenderer backgroundLayer, mainLayer, dialogLayer;
	/**
	 * Covers the whole screen on the background layer; onStop sizes it to the screen, and both
	 * initialize and load give it back.jpg.
	 */
	private SceneObject2 backgroundSprite = new SceneObject2(null, 0, 0);

	/**
	 * Only the slot buttons change this; cancel and delete leave it as it was, and load and yes
	 * act on whichever slot it last named.
	 */
	private int selectedSlot = -1;// -1 none | 0 slot 1 | 1 slot 2 | 2 slot 3
	/**
	 * Action buttons are built with the values 0, 0, 200, 30; onStop overwrites their position,
	 * top, right and text scale.
	 */
	private TextShape backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);
	private TextShape loadButton = new TextShape(GameSettings.getString(R.string.gen_load), 0, 0, 200, 30);
	private TextShape deleteButton = new TextShape(GameSettings.getString(R.string.gen_delete), 0, 0, 200, 30);
	/**
	 * createText and loadText are swapped onto loadButton depending on whether the chosen slot is
	 * empty.
	 */
	private String createText = GameSettings.getString(R.string.gen_create);
	private String loadText = GameSettings.getString(R.string.gen_load);
	private TextShape yesButton = new TextShape(GameSettings.getString(R.string.gen_yes), 0, 0, 200, 30);
	private TextShape cancelButton = new TextShape(GameSettings.getString(R.string.gen_cancel), 0, 0, 200, 30);
	private TextLabel2 careerLabel = new TextLabel2(GameSettings.getString(R.string.campaign_career), 0, 0);

	private SceneObject2 slotFrameA = new SceneObject2();
	private SceneObject2 slotFrameB = new SceneObject2();
	private SceneObject2 slotFrameC = new SceneObject2();
	private SceneObject2 slotFrameD = new SceneObject2();
	private TextLabel2 slot3Label = new TextLabel2(GameSettings.getString(R.string.campaign_slot3), 0, 0);
	private TextLabel2 slot2Label = new TextLabel2(GameSettings.getString(R.string.campaign_slot2), 0, 0);
	private TextLabel2 slot1Label = new TextLabel2(GameSettings.getString(R.string.campaign_slot1), 0, 0);
	private TextLabel2 slot3Name = new TextLabel2("", 0, 0);
	private TextLabel2 slot2Name = new TextLabel2("", 0, 0);
	private TextLabel2 slot1Name = new TextLabel2("", 0, 0);
	private TextLabel2 slot3Progress = new TextLabel2("", 0, 0);
	private TextLabel2 slot2Progress = new TextLabel2("", 0, 0);
	private TextLabel2 slot1Progress = new TextLabel2("", 0, 0);
	private TextLabel2 selectLabel = new TextLabel2(GameSettings.getString(R.string.campaign_select), 0, 0);
	private TextLabel2 confirmLabel = new TextLabel2(GameSettings.getString(R.string.campaign_confirm), 0, 0);
	/**
	 * Pattern 00.0 gives at least two integer digits and one decimal, so a rate of 5 prints as
	 * 05.0 and 42.37 as 42.4.
	 */
	private DecimalFormat percentFormat = new DecimalFormat("00.0");
	
	private TextLabel2 slot1Icon = new TextLabel2("", 0, 0);
	private TextLabel2 slot2Icon = new TextLabel2("", 0, 0);
	private TextLabel2 slot3Icon = new TextLabel2("", 0, 0);
	
	private TextLabel2 headerText = new TextLabel2("", 0, 0);

	private TextShape slot1Button = new TextShape("");
	private TextShape slot2Button = new TextShape("");
	private TextShape slot3Button = new TextShape("");

	/**
	 * Each highlight is sized 0.30 by 0.34 of the screen against its button's 0.26 by 0.28, placed
	 * 0.02 of the width and 0.03 of the height before it; only the chosen slot's highlight gets
	 * dirty set.
	 */
	private SceneObject2 slot1Highlight = new SceneObject2();
	private SceneObject2 slot2Highlight = new SceneObject2();
	private SceneObject2 slot3Highlight = new SceneObject2();

	/**
	 * Both are stretched to the screen in onStop and coloured black in release; fullScreenOverlay
	 * is switched together with loadingLabel while a scene change is pending, blockerOverlay
	 * together with the delete dialog.
	 */
	private QuadSprite fullScreenOverlay = new QuadSprite(0, 0, 1, 1);
	private QuadSprite blockerOverlay = new QuadSprite(0, 0, 1, 1);
	private TextLabel2 loadingLabel = new TextLabel2(GameSettings.getString(R.string.gen_loading), 0, 0);

	private SceneObject2 dialogFrame = new SceneObject2();
	/**
	 * gameProgress supplies the finished and ending flags and the player name for new careers;
	 * careerSlots holds slot1 to slot3, each a CareerSave or null for an empty slot.
	 */
	private GameProgress gameProgress = GameApp.getProgress();
	private CareerSlots careerSlots = GameApp.getGameData();

	// texture coordinate sets (two triangles each)
	static {
		float[] uvTopHalf = {0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.0F, 1.0F, 1.0F, 0.5F, 0.0F, 0.5F};
		float[] uvBottomHalf = {0.0F, 0.5F, 1.0F, 0.5F, 1.0F, 0.0F, 0.0F, 0.5F, 1.0F, 0.0F, 0.0F, 0.0F};
		float[] uvQuarter1 = {0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.75F, 0.0F, 1.0F, 1.0F, 0.75F, 0.0F, 0.75F};
		float[] uvQuarter2 = {0.0F, 0.75F, 1.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.0F, 0.5F};
		float[] uvQuarter3 = {0.0F, 0.5F, 1.0F, 0.5F, 1.0F, 0.25F, 0.0F, 0.5F, 1.0F, 0.25F, 0.0F, 0.25F};
		float[] uvQuarter4 = {0.0F, 0.25F, 1.0F, 0.25F, 1.0F, 0.0F, 0.0F, 0.25F, 1.0F, 0.0F, 0.0F, 0.0F};
	}

	/**
	 * Only passes the manager to Scene; objects are added to layers in initialize and textured in
	 * load.
	 */
	public CareerMenuScreen(final SceneManager sceneManager) {
		super(sceneManager);
	}

	@Override public final void release() {
		// Keeps the loading overlay on when the game is finished but its ending not yet shown, the
		// same case in which onLoad switches to the racing scene; otherwise both are switched off.
		if (isGameFinished()) {
			loadingLabel.dirty = true; fullScreenOverlay.dirty = true;
		} else {
			loadingLabel.dirty = false; fullScreenOverlay.dirty = false;
		}
		// onStop recomputes the layout, then refreshSlots rewrites slot text and badges and resets
		// flags, and focus is put on backButton last.
		fullScreenOverlay.color = Color.BLACK; blockerOverlay.color = Color.BLACK; onStop();
		refreshSlots(); mainLayer.selectChild(backButton);
	}
	/**
	 * Rebuilds each slot's display from careerSlots; the three blocks are identical apart from the
	 * slot they read. An occupied slot shows careerName and a line such as 42.4% (car name), with
	 * No Car when the allCars entry is null; an empty slot gets blank text and the imgNone badge.
	 */
	private void refreshSlots() {
		if (careerSlots.slot1 != null) {
			// A negative currentCar is clamped to 0 and written back into the save, so the cars
			// index below is never negative.
			if (careerSlots.slot1.currentCar < 0) careerSlots.slot1.currentCar = 0;
			final CarSetup carSetup = careerSlots.slot1.cars[careerSlots.slot1.currentCar]; final CarModel carModel = GameProgress.allCars[carSetup.modelIndex];
			final String carName = carModel != null ? carModel.name : "No Car";
			slot1Name.setText(careerSlots.slot1.careerName); slot1Progress.setText(percentFormat.format(careerSlots.slot1.completionRate) + "% (" + carName + ")");
			
			// The later check wins: a slot with challenges 1 and 2 unlocked ends with icon 2
			// (imgPro), one with only challenge 1 gets icon 1 (imgAmateur), and one with neither
			// keeps 0 (imgBeginner).
			int icon = 0;
			if (CareerScreen.hasUnlockedChallenge(careerSlots.slot1, 1)) icon = 1;
			if (CareerScreen.hasUnlockedChallenge(careerSlots.slot1, 2)) icon = 2;
			applySlotIcon(slot1Button, icon);
		} else {
			slot1Name.setText(""); slot1Progress.setText(""); slot1Button.replaceEffect(imgNone);
		}
		if (careerSlots.slot2 != null) {
			if (careerSlots.slot2.currentCar < 0) careerSlots.slot2.currentCar = 0;
			final CarSetup carSetup = careerSlots.slot2.cars[careerSlots.slot2.currentCar]; final CarModel carModel = GameProgress.allCars[carSetup.modelIndex];
			final String carName = carModel != null ? carModel.name : "No Car";
			slot2Name.setText(careerSlots.slot2.careerName); slot2Progress.setText(percentFormat.format(careerSlots.slot2.completionRate) + "% (" + carName + ")");
			
			int icon = 0;
			if (CareerScreen.hasUnlockedChallenge(careerSlots.slot2, 1)) icon = 1;
			if (CareerScreen.hasUnlockedChallenge(careerSlots.slot2, 2)) icon = 2;
			applySlotIcon(slot2Button, icon);
		} else {
			slot2Name.setText(""); slot2Progress.setText(""); slot2Button.replaceEffect(imgNone);
		}
		if (careerSlots.slot3 != null) {
			if (careerSlots.slot3.currentCar < 0) careerSlots.slot3.currentCar = 0;
			final CarSetup carSetup = careerSlots.slot3.cars[careerSlots.slot3.currentCar]; final CarModel carModel = GameProgress.allCars[carSetup.modelIndex];
			final String carName = carModel != null ? carModel.name : "No Car";
			slot3Name.setText(careerSlots.slot3.careerName); slot3Progress.setText(percentFormat.format(careerSlots.slot3.completionRate) + "% (" + carName + ")");
			
			int icon = 0;
			if (CareerScreen.hasUnlockedChallenge(careerSlots.slot3, 1)) icon = 1;
			if (CareerScreen.hasUnlockedChallenge(careerSlots.slot3, 2)) icon = 2;
			applySlotIcon(slot3Button, icon);
		} else {
			slot3Name.setText(""); slot3Progress.setText(""); slot3Button.replaceEffect(imgNone);
		}
		// Clears any highlight, action button and dialog flags, but selectedSlot keeps its value.
		resetVisibility();
	}
	/**
	 * Maps 0, 1 and 2 to the beginner, amateur and pro badges; any other index leaves the button's
	 * current texture in place.
	 */
	private void applySlotIcon(final TextShape slotButton, final int iconIndex) {
		if (iconIndex == 0) slotButton.replaceEffect(imgBeginner);
		if (iconIndex == 1) slotButton.replaceEffect(imgAmateur);
		if (iconIndex == 2) slotButton.replaceEffect(imgPro);
	}
	/**
	 * True only when progress is marked finished and its ending has not yet been shown.
	 */
	private boolean isGameFinished() {
		if (gameProgress.finished && !gameProgress.endingShown) {
			return true;
		}
		return false;
	}

	/**
	 * Places every object as a fraction of the screen size; for a 1280 by 720 screen slot1Button
	 * is 332.8 by 201.6 at (89.6, 252), with slot2 and slot3 at x 473.6 and 857.6.
	 */
	@Override public final void onStop() {
		backgroundSprite.setSize(GameSettings.screenWidth, GameSettings.screenHeight); backgroundSprite.x = 0; backgroundSprite.y = 0;
		// careerLabel's y equals its own scale, which ckHeight below relies on; alignment 2 is
		// used for every label this method places.
		careerLabel.setScale(GameSettings.screenHeight * 0.12f); careerLabel.x = GameSettings.screenWidth * 0.35f;
		careerLabel.y = careerLabel.getScale(); careerLabel.alignment = 2;
		loadingLabel.setScale(GameSettings.screenHeight * 0.12f); loadingLabel.x = GameSettings.screenWidth * 0.5f;
		loadingLabel.y = GameSettings.screenHeight * 0.5f; loadingLabel.alignment = 2;
		
		fullScreenOverlay.right = GameSettings.screenWidth; fullScreenOverlay.top = GameSettings.screenHeight; fullScreenOverlay.scale = 0.6f;
		blockerOverlay.right = GameSettings.screenWidth; blockerOverlay.top = GameSettings.screenHeight; blockerOverlay.scale = 0.6f;
		
		// Slot labels read the button's x, y, right and top, so each button must be sized and
		// placed before its labels: title at 1.1 of top, name at 0.15 and progress at 0.85, each
		// offset by half of right.
		slot1Button.setSize(GameSettings.screenWidth * 0.26f, GameSettings.screenHeight * 0.28f); slot1Button.x = GameSettings.screenWidth * 0.07f; slot1Button.y = GameSettings.screenHeight * 0.35f;
		slot1Highlight.setSize(GameSettings.screenWidth * 0.30f, GameSettings.screenHeight * 0.34f); slot1Highlight.x = GameSettings.screenWidth * 0.05f; slot1Highlight.y = GameSettings.screenHeight * 0.32f;
		slot1Label.x = slot1Button.x + slot1Button.right * 0.5f; slot1Label.y = slot1Button.y + slot1Button.top * 1.1f; slot1Label.setScale(slot1Button.top * 0.2f); slot1Label.alignment = 2;
		slot1Name.x = slot1Button.x + slot1Button.right * 0.5f; slot1Name.y = slot1Button.y + slot1Button.top * 0.15f; slot1Name.setScale(slot1Button.top * 0.2f); slot1Name.alignment = 2;
		slot1Progress.x = slot1Button.x + slot1Button.right * 0.5f; slot1Progress.y = slot1Button.y + slot1Button.top * 0.85f; slot1Progress.setScale(slot1Button.top * 0.2f); slot1Progress.alignment = 2;
		
		slot2Button.setSize(GameSettings.screenWidth * 0.26f, GameSettings.screenHeight * 0.28f); slot2Button.x = GameSettings.screenWidth * 0.37f; slot2Button.y = GameSettings.screenHeight * 0.35f;
		slot2Highlight.setSize(GameSettings.screenWidth * 0.30f, GameSettings.screenHeight * 0.34f); slot2Highlight.x = GameSettings.screenWidth * 0.35f; slot2Highlight.y = GameSettings.screenHeight * 0.32f;
		slot2Label.x = slot2Button.x + slot2Button.right * 0.5f; slot2Label.y = slot2Button.y + slot2Button.top * 1.1f; slot2Label.setScale(slot2Button.top * 0.2f); slot2Label.alignment = 2;
		slot2Name.x = slot2Button.x + slot2Button.right * 0.5f; slot2Name.y = slot2Button.y + slot2Button.top * 0.15f; slot2Name.setScale(slot2Button.top * 0.2f); slot2Name.alignment = 2;
		slot2Progress.x = slot2Button.x + slot2Button.right * 0.5f; slot2Progress.y = slot2Button.y + slot2Button.top * 0.85f; slot2Progress.setScale(slot2Button.top * 0.2f); slot2Progress.alignment = 2;
		
		slot3Button.setSize(GameSettings.screenWidth * 0.26f, GameSettings.screenHeight * 0.28f); slot3Button.x = GameSettings.screenWidth * 0.67f; slot3Button.y = GameSettings.screenHeight * 0.35f;
		slot3Highlight.setSize(GameSettings.screenWidth * 0.30f, GameSettings.screenHeight * 0.34f); slot3Highlight.x = GameSettings.screenWidth * 0.65f; slot3Highlight.y = GameSettings.screenHeight * 0.32f;
		slot3Label.x = slot3Button.x + slot3Button.right * 0.5f; slot3Label.y = slot3Button.y + slot3Button.top * 1.1f; slot3Label.setScale(slot3Button.top * 0.2f); slot3Label.alignment = 2;
		slot3Name.x = slot3Button.x + slot3Button.right * 0.5f; slot3Name.y = slot3Button.y + slot3Button.top * 0.15f; slot3Name.setScale(slot3Button.top * 0.2f); slot3Name.alignment = 2;
		slot3Progress.x = slot3Button.x + slot3Button.right * 0.5f; slot3Progress.y = slot3Button.y + slot3Button.top * 0.85f; slot3Progress.setScale(slot3Button.top * 0.2f); slot3Progress.alignment = 2;
		
		slot1Icon.setScale(slot1Button.top * 0.3f); slot1Icon.x = GameSettings.screenWidth * 0.05f; slot1Icon.y = GameSettings.screenHeight * 0.25f;
		slot2Icon.setScale(slot1Button.top * 0.2f); slot2Icon.x = GameSettings.screenWidth * 0.05f; slot2Icon.y = GameSettings.screenHeight * 0.35f;
		slot3Icon.setScale(slot1Button.top * 0.2f); slot3Icon.x = GameSettings.screenWidth * 0.05f; slot3Icon.y = GameSettings.screenHeight * 0.7f;
		
		headerText.setScale(GameSettings.screenHeight * 0.07f); headerText.x = GameSettings.screenWidth * 0.5f; headerText.y = GameSettings.screenHeight * 0.7f; headerText.alignment = 2;
		
		// careerLabel must be laid out above this: ckHeight is twice its scale, 0.24 of the
		// height, leaving frameSize at 0.76/8 = 0.095 of the height, e.g. 68.4 on a 720 high
		// screen; it scales selectLabel and confirmLabel.
		final float ckHeight = careerLabel.y + careerLabel.getScale();
		final float frameSize = (GameSettings.screenHeight - ckHeight) / 8;
		// slotFrameA starts 0.07 of the width left of the origin and slotFrameB at 0.67 of it;
		// both run the full screen height.
		slotFrameA.x = -GameSettings.screenWidth * 0.07f; slotFrameA.y = 0;
		slotFrameA.right = GameSettings.screenWidth * 0.4f; slotFrameA.top = GameSettings.screenHeight;
		slotFrameB.x = GameSettings.screenWidth * 0.67f; slotFrameB.y = 0;
		slotFrameB.right = GameSettings.screenWidth * 0.4f; slotFrameB.top = GameSettings.screenHeight;

		slotFrameC.x = GameSettings.screenWidth * 0.05f; slotFrameC.y = GameSettings.screenHeight * 0.02f; slotFrameC.right = GameSettings.screenWidth * 0.90f; slotFrameC.top = GameSettings.screenHeight * 0.20f;
		slotFrameD.x = 0; slotFrameD.y = GameSettings.screenHeight * 0.22f; slotFrameD.right = GameSettings.screenWidth; slotFrameD.top = GameSettings.screenHeight * 0.64f;

		dialogFrame.x = GameSettings.screenWidth * 0.08f; dialogFrame.y = GameSettings.screenHeight * 0.45f; dialogFrame.right = GameSettings.screenWidth * 0.84f; dialogFrame.top = GameSettings.screenHeight * 0.45f;
		selectLabel.x = GameSettings.screenWidth * 0.5f; selectLabel.y = GameSettings.screenHeight * 0.76f; selectLabel.setScale(frameSize * 0.95f); selectLabel.alignment = 2;
		confirmLabel.x = GameSettings.screenWidth * 0.5f; confirmLabel.y = GameSettings.screenHeight * 0.6f; confirmLabel.setScale(frameSize * 0.85f); confirmLabel.alignment = 2;
		// backButton and loadButton share y at 0.85 of the height at opposite sides; deleteButton
		// shares loadButton's x at 0.05 of the height, and yes and cancel sit side by side at 0.7.
		backButton.x = GameSettings.screenWidth * 0.02f; backButton.y = GameSettings.screenHeight * 0.85f;
		backButton.top = GameSettings.screenHeight * 0.12f; backButton.right = GameSettings.screenWidth * 0.30f;
		backButton.setTextScale(GameSettings.screenHeight * 0.07f);

		loadButton.x = GameSettings.screenWidth * 0.725f; loadButton.y = GameSettings.screenHeight * 0.85f;
		loadButton.top = GameSettings.screenHeight * 0.12f; loadButton.right = GameSettings.screenWidth * 0.25f;
		loadButton.setTextScale(GameSettings.screenHeight * 0.07f);

		deleteButton.x = GameSettings.screenWidth * 0.725f; deleteButton.y = GameSettings.screenHeight * 0.05f;
		deleteButton.top = GameSettings.screenHeight * 0.12f; deleteButton.right = GameSettings.screenWidth * 0.25f;
		deleteButton.setTextScale(GameSettings.screenHeight * 0.07f);

		yesButton.x = GameSettings.screenWidth * 0.2f; yesButton.y = GameSettings.screenHeight * 0.7f;
		yesButton.top = GameSettings.screenHeight * 0.12f; yesButton.right = GameSettings.screenWidth * 0.25f;
		yesButton.setTextScale(GameSettings.screenHeight * 0.07f);

		cancelButton.x = GameSettings.screenWidth * 0.55f; cancelButton.y = GameSettings.screenHeight * 0.7f;
		cancelButton.top = GameSettings.screenHeight * 0.12f; cancelButton.right = GameSettings.screenWidth * 0.25f;
		cancelButton.setTextScale(GameSettings.screenHeight * 0.07f);

		// The text inside the five action buttons uses the same alignment 2 as the free labels.
		backButton.getLabel2().alignment = 2;
		loadButton.getLabel2().alignment = 2;
		cancelButton.getLabel2().alignment = 2;
		yesButton.getLabel2().alignment = 2;
		deleteButton.getLabel2().alignment = 2;
	}
	/**
	 * When the game is finished but its ending not shown, this marks RaceScreen.endingShown, sets
	 * its gameMode to careerMenu and requests the racing scene at once, with the loading overlay
	 * on meanwhile.
	 */
	@Override public final void onLoad() {
		if (isGameFinished()) {
			loadingLabel.dirty = true; fullScreenOverlay.dirty = true; RaceScreen.endingShown = true;
			
			RaceScreen.gameMode = "careerMenu";
			host.requestScene("racing");
		}
	}
	/**
	 * Layers get indices 0, 1 and 2 and are registered with setComponent under the same numbers;
	 * the dialog objects live only on layer 2, apart from the slot content on layer 1.
	 */
	@Override protected final void initialize() {
		backgroundLayer = new SceneRenderer(0, 0);
		mainLayer = new SceneRenderer(1, 0);
		dialogLayer = new SceneRenderer(2, 0);
		// A texture failure is printed and rethrown as EngineRuntimeException, so initialize stops
		// there and nothing below runs.
		try {
			backgroundSprite.clipRegion = ObjectLoader.getTexture("back.jpg");
			dialogFrame.clipRegion = ObjectLoader.getTexture("frame.jpg");
		}
		catch (final Exception exc) {
			exc.printStackTrace(); throw new EngineRuntimeException(exc);
		}
		backgroundLayer.addObject(backgroundSprite);
		mainLayer.addObject(slotFrameC); mainLayer.addObject(slotFrameD);
		mainLayer.addObject(slotFrameA); mainLayer.addObject(slotFrameB);
		mainLayer.addObject(backButton);
		mainLayer.addObject(slot1Button); mainLayer.addObject(slot2Button); mainLayer.addObject(slot3Button);
		
		mainLayer.addObject(slot1Highlight); mainLayer.addObject(slot2Highlight); mainLayer.addObject(slot3Highlight);
		mainLayer.addObject(loadButton); mainLayer.addObject(deleteButton); mainLayer.addObject(careerLabel);
		mainLayer.addObject(headerText);
		
		mainLayer.addObject(slot1Label); mainLayer.addObject(slot2Label); mainLayer.addObject(slot3Label);
		mainLayer.addObject(slot1Name); mainLayer.addObject(slot2Name); mainLayer.addObject(slot3Name);
		mainLayer.addObject(slot1Progress); mainLayer.addObject(slot2Progress); mainLayer.addObject(slot3Progress);
		mainLayer.addObject(selectLabel);
		
		mainLayer.addObject(slot2Icon); mainLayer.addObject(slot3Icon); mainLayer.addObject(slot1Icon);
		
		mainLayer.addObject(blockerOverlay);
		dialogLayer.addObject(dialogFrame); dialogLayer.addObject(confirmLabel); dialogLayer.addObject(cancelButton); dialogLayer.addObject(yesButton);
		mainLayer.addObject(fullScreenOverlay); mainLayer.addObject(loadingLabel);

		// Every button reports to onSelected and onDeselected on this screen; a control added
		// without addListener gets no reaction.
		slot3Button.addListener(this); slot2Button.addListener(this); slot1Button.addListener(this);
		backButton.addListener(this); loadButton.addListener(this); deleteButton.addListener(this);
		cancelButton.addListener(this); yesButton.addListener(this);

		setComponent(0, backgroundLayer);
		setComponent(1, mainLayer);
		setComponent(2, dialogLayer);
		// Ends with resetVisibility so, among the objects it touches, only the slot buttons, their
		// labels and selectLabel start with dirty set.
		dispose();
		invalidateContext();
		resetVisibility();
	}

	/**
	 * Idle state of the menu: action buttons, dialog, blocker, highlights, icons and headerText
	 * off; slot buttons with their title, name and progress labels plus selectLabel on. Objects
	 * not listed, such as backButton, careerLabel, the frames and the loading overlay, keep their
	 * flags.
	 */
	private void resetVisibility() {
		loadButton.dirty = false;
		deleteButton.dirty = false;
		cancelButton.dirty = false;
		yesButton.dirty = false;
		slot2Icon.dirty = false;
		slot3Icon.dirty = false;
		slot1Icon.dirty = false;
		blockerOverlay.dirty = false;
		dialogFrame.dirty = false;
		headerText.dirty = false;

		slot3Button.dirty = true;
		slot2Button.dirty = true;
		slot1Button.dirty = true;

		slot1Highlight.dirty = false;
		slot2Highlight.dirty = false;
		slot3Highlight.dirty = false;

		selectLabel.dirty = true;
		confirmLabel.dirty = false;

		slot3Label.dirty = true;
		slot2Label.dirty = true;
		slot1Label.dirty = true;

		slot3Progress.dirty = true;
		slot2Progress.dirty = true;
		slot1Progress.dirty = true;

		slot3Name.dirty = true;
		slot2Name.dirty = true;
		slot1Name.dirty = true;
	}
	/**
	 * The slot frames share frames.png (A, B) and frames2.png (C, D), and the five action buttons
	 * share one bts.png texture. imgBeginner, imgAmateur, imgPro and imgNone stay null until this
	 * runs, and refreshSlots and applySlotIcon pass them to replaceEffect.
	 */
	@Override public final void load() {
		GameEngine.hasVertexShaders = true;
		backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		loadButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		deleteButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		cancelButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		yesButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		slotFrameA.uploadVertices(uvSliceD);
		slotFrameB.uploadVertices(uvSliceE);
		slotFrameC.uploadVertices(uvSliceA);
		slotFrameD.uploadVertices(uvSliceC);
		
		try {
			backgroundSprite.clipRegion = ObjectLoader.getTexture("back.jpg");
			final TextureSprite frames = ObjectLoader.getTexture("frames.png");
			final TextureSprite frames2 = ObjectLoader.getTexture("frames2.png");
			frames.active = false; frames2.active = false;
			slotFrameA.clipRegion = frames; slotFrameB.clipRegion = frames;
			slotFrameC.clipRegion = frames2; slotFrameD.clipRegion = frames2;
			dialogFrame.clipRegion = ObjectLoader.getTexture("frame.jpg");

			slot1Highlight.clipRegion = ObjectLoader.getTexture("masks.png");
			slot2Highlight.clipRegion = ObjectLoader.getTexture("masks.png");
			slot3Highlight.clipRegion = ObjectLoader.getTexture("masks.png");
			
			imgBeginner = ObjectLoader.getTexture("class_beg.png");
			imgAmateur = ObjectLoader.getTexture("class_ama.png");
			imgPro = ObjectLoader.getTexture("class_pro.png");
			imgNone = ObjectLoader.getTexture("class_n.png");
			
			// Each slot starts with the empty-slot badge until refreshSlots replaces it, and
			// mask.png is set over every slot button as its overlay.
			slot1Button.replaceEffect(ObjectLoader.getTexture("class_n.png"));
			slot2Button.replaceEffect(ObjectLoader.getTexture("class_n.png"));
			slot3Button.replaceEffect(ObjectLoader.getTexture("class_n.png"));
			
			slot1Button.setOverlayTexture(ObjectLoader.getTexture("mask.png"));
			slot2Button.setOverlayTexture(ObjectLoader.getTexture("mask.png"));
			slot3Button.setOverlayTexture(ObjectLoader.getTexture("mask.png"));

			final TextureSprite imgButton = ObjectLoader.getTexture("bts.png");
			backButton.replaceEffect(imgButton); loadButton.replaceEffect(imgButton);
			deleteButton.replaceEffect(imgButton); cancelButton.replaceEffect(imgButton);
			yesButton.replaceEffect(imgButton);
			
		} catch (final Exception e) {
			// Same handling as in initialize: the failure is printed and rethrown, ending load
			// early.
			e.printStackTrace(); throw new EngineRuntimeException(e);
		}
		invalidateContext();
	}
	@Override public final void onEnter() {}
	/**
	 * Releases the five action buttons and four frames and unloads seven textures named in load;
	 * back.jpg, frame.jpg, mask.png and bts.png are not unloaded here.
	 */
	@Override public final void unload() {
		backButton.release(); loadButton.release(); deleteButton.release();
		cancelButton.release(); yesButton.release();

		slotFrameA.release(); slotFrameB.release(); slotFrameC.release(); slotFrameD.release();
		ObjectLoader.unloadTexture("frames.png"); ObjectLoader.unloadTexture("frames2.png");
		ObjectLoader.unloadTexture("class_ama.png"); ObjectLoader.unloadTexture("class_beg.png"); ObjectLoader.unloadTexture("class_pro.png"); ObjectLoader.unloadTexture("class_n.png");
		ObjectLoader.unloadTexture("masks.png");
	}
	@Override public final void onMessage(final MotionEventData event) {}

	@Override public final void onPurchaseCompleted(final KeyEventData keyEvent) {
		// The key code is read once here and compared against the fixed codes below.
		final int keyCode = keyEvent.getKeyCode();
		// back key
		if (keyEvent.getKeyCode() == 4) {
			returnToMenu();
		}
		// The listed codes take two presses: the first moves focus to backButton, the next, with
		// backButton already focused, leaves through returnToMenu.
		if (keyCode == 97 || keyCode == 100 || keyCode == 13 || keyCode == 189) {
			if (mainLayer.getSelectedChild() != backButton) {
				mainLayer.selectChild(backButton);
			} else {
				returnToMenu();
			}
		}
	}

	/**
	 * Dispatches on the control that fired; the three slot branches are identical apart from the
	 * index and the slot they check.
	 */
	@Override public final void onSelected(final InputControl control) {
		if (control == backButton) {
			returnToMenu();
		}

		else if (control == slot1Button) {
			// A slot pick sets CareerScreen.pendingCareerName to careerMenu, stores the index,
			// switches on only that slot's highlight, shows loadButton, and shows deleteButton
			// only if the slot holds a save.
			CareerScreen.pendingCareerName = "careerMenu";
			selectedSlot = 0; slot1Highlight.dirty = true; slot2Highlight.dirty = false; slot3Highlight.dirty = false;
			loadButton.dirty = true; deleteButton.dirty = careerSlots.slot1 == null ? false : true;
			// An empty slot relabels loadButton with createText, an occupied one with loadText;
			// focus then moves to loadButton.
			if (careerSlots.slot1 == null) loadButton.setText(createText); else loadButton.setText(loadText);
			mainLayer.selectChild(loadButton);
		} else if (control == slot2Button) {
			CareerScreen.pendingCareerName = "careerMenu";
			selectedSlot = 1; slot1Highlight.dirty = false; slot2Highlight.dirty = true; slot3Highlight.dirty = false;
			loadButton.dirty = true; deleteButton.dirty = careerSlots.slot2 == null ? false : true;
			if (careerSlots.slot2 == null) loadButton.setText(createText); else loadButton.setText(loadText);
			mainLayer.selectChild(loadButton);
		} else if (control == slot3Button) {
			CareerScreen.pendingCareerName = "careerMenu";
			selectedSlot = 2; slot1Highlight.dirty = false; slot2Highlight.dirty = false; slot3Highlight.dirty = true;
			loadButton.dirty = true; deleteButton.dirty = careerSlots.slot3 == null ? false : true;
			if (careerSlots.slot3 == null) loadButton.setText(createText); else loadButton.setText(loadText);
			mainLayer.selectChild(loadButton);
		}

		else if (control == loadButton) {
			// An empty selected slot gets a fresh CareerSave tied to that slot's data file key and
			// creating is set; in each of the three cases the slot's save becomes
			// CareerScreen.careerData. With selectedSlot at -1 no branch runs and careerData keeps
			// what it held.
			boolean creating = false;
			if (selectedSlot == 0) {
				if (careerSlots.slot1 == null) {
					careerSlots.slot1 = new CareerSave(); careerSlots.slot1.dataFile = GameApp.getGameDataKey1(); creating = true;
				}
				CareerScreen.careerData = careerSlots.slot1;
			} else if (selectedSlot == 1) {
				if (careerSlots.slot2 == null) {
					careerSlots.slot2 = new CareerSave(); careerSlots.slot2.dataFile = GameApp.getGameDataKey2(); creating = true;
				}
				CareerScreen.careerData = careerSlots.slot2;
			} else if (selectedSlot == 2) {
				if (careerSlots.slot3 == null) {
					careerSlots.slot3 = new CareerSave(); careerSlots.slot3.dataFile = GameApp.getGameDataKey3(); creating = true;
				}
				CareerScreen.careerData = careerSlots.slot3;
			}
			// The loading overlay is switched on before the scene request on both paths.
			loadingLabel.dirty = true; fullScreenOverlay.dirty = true;

			// A new career takes the player's name and goes first to carMenu, with CarTuningScreen
			// set to return to careerMain at class 0; an existing one goes straight to careerMain.
			if (creating) {
				CareerScreen.careerData.careerName = gameProgress.playerName;
				CarTuningScreen.returnScreen = "careerMain";
				CarTuningScreen.career = CareerScreen.careerData; CarTuningScreen.currentClass = 0;
				host.requestScene("carMenu");
			} else {
				host.requestScene("careerMain");
			}
		} else if (control == deleteButton) {
			// Opens the confirmation: hides load and delete, shows blockerOverlay, the frame,
			// confirmLabel and both answers, and puts focus on cancelButton on dialogLayer.
			dialogFrame.dirty = true;
			blockerOverlay.dirty = true; deleteButton.dirty = false; loadButton.dirty = false;
			cancelButton.dirty = true; yesButton.dirty = true; confirmLabel.dirty = true; dialogLayer.selectChild(cancelButton);
		} else if (control == cancelButton) {
			// Closing the dialog also clears every highlight and hides load and delete, so a slot
			// must be picked again before acting; selectedSlot itself is not reset.
			dialogFrame.dirty = false; slot1Highlight.dirty = false; slot2Highlight.dirty = false; slot3Highlight.dirty = false;
			blockerOverlay.dirty = false; deleteButton.dirty = false; loadButton.dirty = false;
			cancelButton.dirty = false; yesButton.dirty = false; confirmLabel.dirty = false;
		} else if (control == yesButton) {
			// Only an occupied selected slot is removed: its data file is deleted and the slot set
			// to null, which refreshSlots then shows as empty. An exception from deleteFile is
			// caught and the slot is nulled anyway. For example, selectedSlot 1 with slot2 saved
			// deletes slot2.dataFile and clears slot2.
			if (selectedSlot == 0 && careerSlots.slot1 != null) {
				try {
					ObjectLoader.deleteFile(careerSlots.slot1.dataFile, null);
				} catch (final Exception exc) {
				}
				careerSlots.slot1 = null;
			} else if (selectedSlot == 1 && careerSlots.slot2 != null) {
				try {
					ObjectLoader.deleteFile(careerSlots.slot2.dataFile, null);
				} catch (final Exception exc) {
				}
				careerSlots.slot2 = null;
			} else if (selectedSlot == 2 && careerSlots.slot3 != null) {
				try {
					ObjectLoader.deleteFile(careerSlots.slot3.dataFile, null);
				} catch (final Exception exc) {
				}
				careerSlots.slot3 = null;
			}
			// Same dialog teardown as cancel, followed by refreshSlots to redraw slot text and
			// badges.
			dialogFrame.dirty = false; slot1Highlight.dirty = false; slot2Highlight.dirty = false; slot3Highlight.dirty = false;
			blockerOverlay.dirty = false; deleteButton.dirty = false; loadButton.dirty = false;
			cancelButton.dirty = false; yesButton.dirty = false; confirmLabel.dirty = false; refreshSlots();
		}
	}

	/**
	 * Shared exit for backButton and the key handler: requests the scene named menu.
	 */
	private void returnToMenu() {
		host.requestScene("menu");
	}

	@Override public final void onDeselected(final InputControl control) {}
}
