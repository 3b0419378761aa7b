/*
 * Runs the career hub scene. On each entry, release rebuilds the garage wheel, the tier view and
 * the layout from the static careerData. After that, onSelected and onDeselected pick challenges,
 * buy upgrades, switch cars or hand off to other scenes. The chosen challenge is held in selected,
 * which showTier and the challenge buttons set and showInfo renders. Every change to money,
 * upgrade levels or the current car is written back through saveCareer. Racing or buying a car
 * passes the same CareerSave to RaceScreen or CarTuningScreen through their static fields.
 */
package net.po.pequenosvelozestwo.race;

import java.io.IOException;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.cars.CarModel;

/**
 * Career main screen: lists the career's challenges tier by tier, starts the chosen challenge,
 * spends the career's money on upgrades and cars, and saves the career to its slot file each time
 * it is entered or changed.
 */
public final class CareerScreen extends Scene implements ControlListener {
	/**
	 * The career being played. The career menu sets it before it opens this screen.
	 */
	public static CareerSave careerData;
	/**
	 * Scene that back returns to. The career menu names itself here.
	 */
	public static String pendingCareerName;

	/**
	 * Each upgrade step costs this times the level it reaches, so level 5 costs 5000.
	 */
	private static final int UPGRADE_PRICE = 1000;
	private static final String lockedText = GameSettings.getString(R.string.gen_locked);
	private static final String noMoneyText = GameSettings.getString(R.string.car_notEnoughMoney);
	/**
	 * Index order matches upgradeLevel and buyUpgrade: 0 speed, 1 handling, 2 acceleration, 3
	 * turbo.
	 */
	private static final String[] upgradeNames = { GameSettings.getString(R.string.car_speed), GameSettings.getString(R.string.car_handle),
			GameSettings.getString(R.string.car_accel), GameSettings.getString(R.string.career_turbo) };

	/**
	 * backgroundLayer becomes component 0 and mainLayer component 1 in initialize.
	 */
	private SceneRenderer backgroundLayer, mainLayer;
	private SceneObject2 backgroundSprite = new SceneObject2(null, 0, 0);
	private TextLabel2 careerLabel = new TextLabel2("", 0, 0);
	private TextLabel2 moneyLabel = new TextLabel2("", 0, 0);
	private TextLabel2 infoLabel = new TextLabel2("", 0, 0);
	private OptionWheel tierWheel;
	private OptionWheel carWheel;
	/**
	 * One button per challenge of the shown tier. showTier reads careerData.challenges[tier * 9 +
	 * i], so six tiers need at least 54 challenges.
	 */
	private TextShape[] challengeButtons = new TextShape[9];
	/**
	 * Speed, handling, acceleration and turbo, in CareerSave's order.
	 */
	private TextShape[] upgradeButtons = new TextShape[4];
	private TextShape backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);
	private TextShape buyCarButton = new TextShape(GameSettings.getString(R.string.car_buy), 0, 0, 200, 30);
	private TextShape raceButton = new TextShape(GameSettings.getString(R.string.gen_accept), 0, 0, 200, 30);
	/**
	 * This is the challenge the race button starts, and null disables racing. showTier picks the
	 * first unlocked challenge with fewer than three stars, while a challenge button can pick any
	 * unlocked one, even a fully starred one.
	 */
	private Challenge selected;
	/**
	 * carSlots[i] is the garage slot shown at carWheel item i.
	 */
	private int[] carSlots = new int[0];

	/**
	 * Buttons are created here, before initialize adds them to mainLayer and load gives them their
	 * texture.
	 */
	public CareerScreen(final SceneManager sceneManager) {
		super(sceneManager);
		for (int i = 0; i < challengeButtons.length; i++) {
			challengeButtons[i] = new TextShape("", 0, 0, 200, 30);
		}
		for (int i = 0; i < upgradeButtons.length; i++) {
			upgradeButtons[i] = new TextShape("", 0, 0, 200, 30);
		}
	}

	/**
	 * True when the career has an unlocked challenge in the given tier (CareerSave groups 0 to 5).
	 */
	public static boolean hasUnlockedChallenge(final CareerSave career, final int tier) {
		// Scans every challenge and matches on group rather than array position. An empty list
		// gives false.
		for (Challenge ch : career.challenges) {
			if (ch.group == tier && ch.unlocked) return true;
		}
		return false;
	}

	@Override protected final void initialize() {
		backgroundLayer = new SceneRenderer(0, 0);
		mainLayer = new SceneRenderer(1, 0);
		TextureSprite left, right, leftFocus, rightFocus;
		// If an arrow texture fails to load, the scene stops with an EngineRuntimeException
		// instead of showing wheels without arrows.
		try {
			left = ObjectLoader.getTexture("left.png");
			right = ObjectLoader.getTexture("right.png");
			leftFocus = ObjectLoader.getTexture("left_f.png");
			rightFocus = ObjectLoader.getTexture("right_f.png");
		} catch (final Exception e) {
			e.printStackTrace();
			throw new EngineRuntimeException(e);
		}
		final String tierText = GameSettings.getString(R.string.career_tier);
		tierWheel = new OptionWheel(6, 0, 0, 200, 30);
		// Labels read tier 1 to 6, while each item's value is the zero-based index that showTier
		// uses.
		for (int i = 0; i < 6; i++) tierWheel.setButton(i, tierText + " " + (i + 1), i + "");
		// Starts with a single item, and release resizes it to the garage contents.
		carWheel = new OptionWheel(1, 0, 0, 200, 30);
		for (OptionWheel wheel : new OptionWheel[] { tierWheel, carWheel }) {
			wheel.addListener(this);
			wheel.bindPrevious(left);
			wheel.bindNext(right);
			wheel.unbindPrevious(leftFocus);
			wheel.unbindNext(rightFocus);
			// Both wheels share this screen as listener and the same arrow textures, and snap
			// within a tenth of the screen width.
			wheel.snapDistance = GameSettings.screenWidth * 0.1f;
			wheel.setGradient(Color.WHITE);
		}
		backgroundLayer.addObject(backgroundSprite);
		mainLayer.addObject(careerLabel);
		mainLayer.addObject(moneyLabel);
		mainLayer.addObject(infoLabel);
		mainLayer.addObject(tierWheel);
		mainLayer.addObject(carWheel);
		for (TextShape button : allButtons()) {
			mainLayer.addObject(button);
			button.addListener(this);
		}
		setComponent(0, backgroundLayer);
		setComponent(1, mainLayer);
		dispose();
		invalidateContext();
	}

	private TextShape[] allButtons() {
		// Sixteen entries: nine challenge buttons, four upgrade buttons, then back, buy-car and
		// race. A new array is built on every call.
		final TextShape[] all = new TextShape[challengeButtons.length + upgradeButtons.length + 3];
		System.arraycopy(challengeButtons, 0, all, 0, challengeButtons.length);
		System.arraycopy(upgradeButtons, 0, all, challengeButtons.length, upgradeButtons.length);
		all[all.length - 3] = backButton;
		all[all.length - 2] = buyCarButton;
		all[all.length - 1] = raceButton;
		return all;
	}

	@Override public final void load() {
		try {
			backgroundSprite.clipRegion = ObjectLoader.getTexture("back.jpg");
			final TextureSprite imgButton = ObjectLoader.getTexture("bts.png");
			// Every button gets the same texture and slicing.
			for (TextShape button : allButtons()) {
				button.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
				button.replaceEffect(imgButton);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			throw new EngineRuntimeException(e);
		}
		invalidateContext();
	}

	/**
	 * Entering the screen saves the career, so a race's stars, unlocks and money reach the slot
	 * file. The tier wheel keeps the tier shown last.
	 */
	@Override protected final void release() {
		// With no career there is nothing to show, and onLoad then sends the player to the career
		// menu.
		if (careerData == null) return;
		saveCareer();
		careerLabel.setText(careerData.careerName);
		int count = 0;
		for (CarSetup car : careerData.cars) if (car.initialized) count++;
		carSlots = new int[count];
		// The wheel always keeps at least one item. With an empty garage it shows a blank item and
		// carSlots stays empty, which makes onDeselected ignore wheel changes.
		carWheel.setButtonCount(Math.max(count, 1));
		if (count == 0) carWheel.setButton(0, "", "0");
		carWheel.setSelectedIndex(0);
		count = 0;
		// The second pass fills wheel items in garage order and moves the selection onto the
		// current car. For example, with slots 0 and 2 filled and currentCar 2, carSlots is {0, 2}
		// and item 1 is selected.
		for (int i = 0; i < careerData.cars.length; i++) {
			if (!careerData.cars[i].initialized) continue;
			if (i == careerData.currentCar) carWheel.setSelectedIndex(count);
			carSlots[count] = i;
			carWheel.setButton(count++, careerData.cars[i].name, i + "");
		}
		showTier();
		// Layout runs on every entry, so positions follow the current screen size.
		onStop();
		mainLayer.selectChild(raceButton);
	}

	/**
	 * Entered with no career, as after the ending on a fresh start: the career menu picks one.
	 */
	@Override public final void onLoad() {
		if (careerData == null) host.requestScene("careerMenu");
	}

	private void saveCareer() {
		try {
			ObjectLoader.saveWithWriter(careerData.dataFile, null, careerData, careerData);
		} catch (final IOException e) {
			// A failed write is only printed, and the screen carries on with the unsaved state in
			// memory.
			e.printStackTrace();
		}
	}

	private void showTier() {
		final int tier = tierWheel.selectedIndex2;
		selected = null;
		for (int i = 0; i < challengeButtons.length; i++) {
			// Challenges are read in blocks of nine. For example, tier 2 with button 4 is
			// challenge index 22, labelled 23.
			final Challenge ch = careerData.challenges[tier * 9 + i];
			String stars = "";
			for (int s = 0; s < ch.stars; s++) stars += "*";
			challengeButtons[i].setText(ch.unlocked ? (tier * 9 + i + 1) + " " + stars : lockedText);
			// If the tier is fully starred or fully locked, nothing is selected and racing is
			// disabled.
			if (selected == null && ch.unlocked && ch.stars < 3) selected = ch;
		}
		// An empty message clears any earlier not-enough-money notice.
		showInfo("");
	}

	private void showInfo(final String message) {
		moneyLabel.setText(careerData.money + " Cr");
		for (int i = 0; i < upgradeButtons.length; i++) {
			upgradeButtons[i].setText(upgradeNames[i] + " " + upgradeLevel(i) + "/" + CarModel.MAX_UPGRADE_LEVEL);
		}
		// The race button's dirty flag follows whether a challenge is selected.
		raceButton.dirty = selected != null;
		infoLabel.setText(selected == null ? message
				: selected.textA + "\n" + selected.textB + "\n" + selected.label1 + " / " + selected.label2 + " / " + selected.label3 + "\n" + message);
	}

	private int upgradeLevel(final int upgrade) {
		// Any index other than 0, 1 or 2 reads the turbo level.
		return upgrade == 0 ? careerData.speedLevel : upgrade == 1 ? careerData.handlLevel : upgrade == 2 ? careerData.accelLevel : careerData.turboLevel;
	}

	/**
	 * Buys the next level of one upgrade when the career can pay for it.
	 */
	private void buyUpgrade(final int upgrade) {
		// The price grows with the target level. For example, speed at level 2 costs 3000 to reach
		// level 3; with 2500 Cr the notice shows and nothing changes.
		final int level = upgradeLevel(upgrade) + 1;
		// At the maximum level the click does nothing and shows no message.
		if (level > CarModel.MAX_UPGRADE_LEVEL) return;
		// The cast keeps the price product in long arithmetic for the comparison and the
		// subtraction.
		if (careerData.money < (long) UPGRADE_PRICE * level) {
			showInfo(noMoneyText);
			return;
		}
		careerData.money -= (long) UPGRADE_PRICE * level;
		if (upgrade == 0) careerData.speedLevel++;
		if (upgrade == 1) careerData.handlLevel++;
		if (upgrade == 2) careerData.accelLevel++;
		if (upgrade == 3) careerData.turboLevel++;
		// The purchase is saved right away, before the labels refresh.
		saveCareer();
		showInfo("");
	}

	@Override protected final void onStop() {
		final float w = GameSettings.screenWidth, h = GameSettings.screenHeight;
		backgroundSprite.setSize(w, h);
		backgroundSprite.x = 0;
		backgroundSprite.y = 0;
		careerLabel.setScale(h * 0.1f);
		careerLabel.x = w * 0.02f;
		careerLabel.y = careerLabel.getScale();
		moneyLabel.setScale(h * 0.08f);
		moneyLabel.x = w * 0.6f;
		moneyLabel.y = moneyLabel.getScale();
		tierWheel.x = w * 0.02f;
		tierWheel.y = h * 0.14f;
		tierWheel.top = h * 0.1f;
		tierWheel.right = w * 0.46f;
		tierWheel.itemSpacing = w * 0.05f;
		carWheel.x = w * 0.52f;
		carWheel.y = h * 0.14f;
		carWheel.top = h * 0.1f;
		carWheel.right = w * 0.46f;
		carWheel.itemSpacing = w * 0.05f;
		// Challenges in a 3 x 3 grid on the left, upgrades in a 2 x 2 grid on the right.
		for (int i = 0; i < challengeButtons.length; i++) {
			// Column is i % 3 and row is i / 3, so button 5 sits at 0.33 of the width and 0.44 of
			// the height.
			place(challengeButtons[i], w * (0.02f + 0.155f * (i % 3)), h * (0.27f + 0.17f * (i / 3)), w * 0.15f);
		}
		infoLabel.setScale(h * 0.045f);
		infoLabel.x = w * 0.52f;
		infoLabel.y = h * 0.3f;
		for (int i = 0; i < upgradeButtons.length; i++) {
			// Column is i % 2 and row is i / 2, so upgrade 3 sits at 0.755 of the width and 0.70
			// of the height.
			place(upgradeButtons[i], w * (0.52f + 0.235f * (i % 2)), h * (0.56f + 0.14f * (i / 2)), w * 0.225f);
		}
		place(backButton, w * 0.02f, h * 0.85f, w * 0.3f);
		place(buyCarButton, w * 0.35f, h * 0.85f, w * 0.3f);
		place(raceButton, w * 0.68f, h * 0.85f, w * 0.3f);
	}

	private static void place(final TextShape button, final float x, final float y, final float width) {
		button.x = x;
		button.y = y;
		button.right = width;
		// top and text scale are the same fractions of the screen height for every button; only x,
		// y and width vary per call.
		button.top = GameSettings.screenHeight * 0.12f;
		button.setTextScale(GameSettings.screenHeight * 0.06f);
		button.getLabel2().alignment = 2;
	}

	@Override public final void unload() {
		// Releases the same sixteen buttons that load textured.
		for (TextShape button : allButtons()) button.release();
	}

	/**
	 * The back key goes through onSelected, so it behaves exactly like the back button.
	 */
	@Override public final void onPurchaseCompleted(final KeyEventData keyEvent) {
		// 4 is the Android back key
		if (keyEvent.getKeyCode() == 4) onSelected(backButton);
	}

	@Override public final void onSelected(final InputControl control) {
		if (control == backButton) {
			// Leaves without saving, because release saved on entry and every later change was
			// saved as it happened.
			host.requestScene(pendingCareerName);
		} else if (control == buyCarButton) {
			// The car menu charges the career, stores the car in the garage and comes back here.
			CarTuningScreen.career = careerData;
			CarTuningScreen.returnScreen = "careerMain";
			// The car class offered follows the tier but is capped at 2, so tier index 4 opens
			// class 2.
			CarTuningScreen.currentClass = Math.min(tierWheel.selectedIndex2, 2);
			host.requestScene("carMenu");
		} else if (control == raceButton && selected != null) {
			RaceScreen.activeSession = selected;
			RaceScreen.career = careerData;
			RaceScreen.currentTrack = selected.track;
			// gameMode is set to this scene's name, careerMain, the same name the car menu is told
			// to return to.
			RaceScreen.gameMode = "careerMain";
			RaceScreen.frameDivisor = 1;
			RaceScreen.careerMode = true;
			host.requestScene("racing");
		}
		// These loops run after the branches above for every control. A locked challenge button
		// changes nothing.
		for (int i = 0; i < challengeButtons.length; i++) {
			final Challenge ch = careerData.challenges[tierWheel.selectedIndex2 * 9 + i];
			if (control == challengeButtons[i] && ch.unlocked) {
				selected = ch;
				showInfo("");
			}
		}
		for (int i = 0; i < upgradeButtons.length; i++) {
			if (control == upgradeButtons[i]) buyUpgrade(i);
		}
	}

	/**
	 * Wheel changes: the tier wheel shows another tier, the car wheel picks the garage car to race.
	 */
	@Override public final void onDeselected(final InputControl control) {
		if (control == tierWheel) {
			// A new tier resets the selection to that tier's first unlocked challenge with fewer
			// than three stars.
			showTier();
		} else if (control == carWheel && carSlots.length > 0) {
			// Maps the wheel index to a garage slot through carSlots and saves the choice at once.
			careerData.currentCar = carSlots[carWheel.selectedIndex2];
			saveCareer();
		}
	}
}
