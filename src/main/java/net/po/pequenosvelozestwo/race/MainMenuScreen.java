package net.po.pequenosvelozestwo.race;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.SceneObject2;
import net.po.pequenosvelozestwo.R;

/**
 * Main menu. Each button opens one mode; before it does, it sets the static mode flags that the
 * cup, track, car and race screens read, so every mode starts from the same state. Back leaves
 * the game, as on the opening screen.
 */
public final class MainMenuScreen extends Scene implements ControlListener {
	private SceneRenderer backgroundLayer, mainLayer;
	private SceneObject2 backgroundSprite = new SceneObject2(null, 0, 0);

	private TextShape careerButton = new TextShape(GameSettings.getString(R.string.menu_career), 0, 0, 200, 30);
	private TextShape singleRaceButton = new TextShape(GameSettings.getString(R.string.menu_singleRace), 0, 0, 200, 30);
	private TextShape singleTrackButton = new TextShape(GameSettings.getString(R.string.menu_singleTrack), 0, 0, 200, 30);
	private TextShape timeTrialButton = new TextShape(GameSettings.getString(R.string.menu_timeTrial), 0, 0, 200, 30);
	private TextShape twoPlayersButton = new TextShape(GameSettings.getString(R.string.menu_twoPlayers), 0, 0, 200, 30);
	private TextShape multiplayerButton = new TextShape(GameSettings.getString(R.string.mult_title), 0, 0, 200, 30);
	private TextShape optionsButton = new TextShape(GameSettings.getString(R.string.options_title), 0, 0, 200, 30);
	private TextShape achievementsButton = new TextShape(GameSettings.getString(R.string.ach_title), 0, 0, 200, 30);
	private TextShape storeButton = new TextShape(GameSettings.getString(R.string.menu_store), 0, 0, 200, 30);
	/**
	 * Three rows of three, filled row by row.
	 */
	private TextShape[] buttons = { careerButton, singleRaceButton, singleTrackButton, timeTrialButton, twoPlayersButton,
			multiplayerButton, optionsButton, achievementsButton, storeButton };

	public MainMenuScreen(final SceneManager sceneManager) {
		super(sceneManager);
	}

	@Override protected final void initialize() {
		backgroundLayer = new SceneRenderer(0, 0);
		mainLayer = new SceneRenderer(1, 0);
		backgroundLayer.addObject(backgroundSprite);
		for (TextShape button : buttons) {
			mainLayer.addObject(button);
			button.addListener(this);
		}
		setComponent(0, backgroundLayer);
		setComponent(1, mainLayer);
		dispose();
		invalidateContext();
	}

	@Override public final void load() {
		try {
			backgroundSprite.clipRegion = ObjectLoader.getTexture("back.jpg");
			final TextureSprite imgButton = ObjectLoader.getTexture("bts.png");
			for (TextShape button : buttons) {
				button.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
				button.replaceEffect(imgButton);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			throw new EngineRuntimeException(e);
		}
		invalidateContext();
	}

	@Override protected final void release() {
		onStop();
		mainLayer.selectChild(careerButton);
	}

	@Override public final void unload() {
		for (TextShape button : buttons) {
			button.release();
		}
	}

	@Override protected final void onStop() {
		backgroundSprite.setSize(GameSettings.screenWidth, GameSettings.screenHeight);
		backgroundSprite.x = 0;
		backgroundSprite.y = 0;
		// Columns at 0.04, 0.36 and 0.68 of the width, each 0.28 wide; rows at 0.2, 0.45 and 0.7
		// of the height.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].x = GameSettings.screenWidth * (0.04f + 0.32f * (i % 3));
			buttons[i].y = GameSettings.screenHeight * (0.2f + 0.25f * (i / 3));
			buttons[i].right = GameSettings.screenWidth * 0.28f;
			buttons[i].top = GameSettings.screenHeight * 0.15f;
			buttons[i].setTextScale(GameSettings.screenHeight * 0.07f);
			buttons[i].getLabel2().alignment = 2;
		}
	}

	@Override public final void onPurchaseCompleted(final KeyEventData keyEvent) {
		// 4 is the Android back key
		if (keyEvent.getKeyCode() == 4) {
			host.markPaused();
		}
	}

	@Override public final void onSelected(final InputControl control) {
		// One player, no career challenge and no ghost, unless the chosen mode says otherwise.
		RaceScreen.frameDivisor = 1;
		RaceScreen.ghostMode = false;
		RaceScreen.activeSession = null;
		RaceScreen.gameMode = "cupMenu";
		TrackSelectMenu.backScreen = "cupMenu";
		if (control == careerButton) {
			host.requestScene("careerMenu");
		} else if (control == singleRaceButton) {
			CupSelectMenu.enableClassMode();
			host.requestScene("cupMenu");
		} else if (control == singleTrackButton) {
			CupSelectMenu.enableTrackMode();
			host.requestScene("cupMenu");
		} else if (control == timeTrialButton) {
			// Time trial hides the medals, so the track menu sets challenge mode, and the car
			// menu then goes to the ghost menu.
			CupSelectMenu.enableTrackModeAlt();
			RaceScreen.ghostMode = true;
			host.requestScene("cupMenu");
		} else if (control == twoPlayersButton) {
			CupSelectMenu.enableTrackMode();
			RaceScreen.frameDivisor = 2;
			host.requestScene("controllerMenu");
		} else if (control == multiplayerButton) {
			host.requestScene("multiplayer");
		} else if (control == optionsButton) {
			host.requestScene("options");
		} else if (control == achievementsButton) {
			host.requestScene("achievements");
		} else if (control == storeButton) {
			host.requestScene("store");
		}
	}

	@Override public final void onDeselected(final InputControl control) {}
}
