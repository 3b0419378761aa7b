package net.po.pequenosvelozestwo.race;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.Texture.ConnectionListener;
import net.po.enceladus.scene.AnimatedValue;
import net.po.enceladus.scene.Animation;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.scene.graphics.Camera;
import net.po.enceladus.graphics.scene.ChoiceDialog;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.Challenge;

/**
 * The race scene. It lays out one or two cameras, the touch zones used for input, and the HUD. All
 * zone edges are in screen pixels.
 */
public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {
	public static int countdown;
	public static CareerSave career;
	public static long lastTouchTime;

	private static final String playerLabel = GameSettings.getString(R.string.racing_player2);
	private static final String leftLabel;
	private static final String finishText;
	private static final String[] carNames;

	// 2 means split screen with two players
	public static int frameDivisor;
	public static boolean placedFlag;
	public static Challenge activeSession;
	public static final int[] checkpointTimes;

	// touch zones, edges given as left/right x and top/bottom y
	private float stickLeftX;
	private float stickRightX;
	private float stickLeftY;
	private float stickRightY;
	private float pedalLeftX;
	private float pedalRightX;
	private float pedalLeftY;
	private float pedalRightY;
	private float brakeX;
	private float brakeEndX;
	private float steerTopY;
	private float steerBottomY;
	private float gearX;
	private float gearEndX;
	private float gearTopY;
	private ChoiceDialog pauseDialog;
	private ChoiceDialog quitDialog;
	private ChoiceDialog finishDialog;
	private float gearBottomY;
	private float nitroX;
	private float nitroEndX;
	private float nitroTopY;
	private float nitroBottomY;

	// touch zones of the second player
	private float stickLeftX2;
	private float stickRightX2;
	private float stickLeftY2;
	private float stickRightY2;
	private float pedalLeftX2;
	private float pedalRightX2;
	private float pedalLeftY2;
	private float pedalRightY2;
	private float brakeX2;
	private float brakeEndX2;
	private float steerTopY2;
	private float steerBottomY2;
	private float nitroX2;
	private float nitroEndX2;
	private float gearTopY2;
	private float gearBottomY2;
	private float gearX2;
	private float gearEndX2;
	private float nitroTopY2;
	private float nitroBottomY2;

	private float margin;
	private float sensitivity;
	private float toqueSpeed;
	private int buttonMode;
	private Camera cameraA = null;
	private Camera cameraB = null;
	private int currentLap = 0;

	private AnimatedValue statusValue;
	private AnimatedValue statusValue2;
	private AnimatedValue centerValue;
	private Animation positionLabel;
	private SceneObject2 hudOffset;
	private Animation positionLabel2;
	private SceneObject2 hudOffset2;
	private TextLabel2 boostButtonA;
	private TextLabel2 boostButtonB;
	private TextLabel2 trackLabelA;
	private TextLabel2 trackLabelB;
	private TextLabel2 trackLabelC;
	private SceneObject2 hudButtonA;
	private SceneObject2 hudButtonB;
	private SceneObject2 centerButton;
	private SceneObject2 gearButton;
	private SceneObject2 boostPad;
	private SceneObject2 altHandbrakeButton;
	private SceneObject2 fillBar2;
	private SceneObject2 hudButtonF;
	private SceneObject2 hudButtonG;
	private SceneObject2 hudButtonH;
	private SceneObject2 boostTwoPad;
	private SceneObject2 hudButtonJ;
	private SceneObject2 fillBar;
	private SceneObject2 controlsAlphaButton;
	private TextLabel2 hintLabelA;
	private TextLabel2 cupStandingsLabel;
	private TextLabel2 centerLabel;
	private TextLabel carSlot1;
	private TextLabel carSlot2;
	private TextLabel carSlot3;
	private TextLabel carSlot4;
	private TextLabel carSlot5;
	private TextLabel carSlot6;
	private TextLabel carSlot7;
	private TextLabel carSlot8;
	private TextLabel2 playerNameLabel1;
	private TextLabel2 playerNameLabel2;
	private TextLabel2 playerNameLabel3;
	private TextLabel2 playerNameLabel4;
	private TextLabel2 playerNameLabel5;
	private TextLabel2 playerNameLabel6;
	private TextLabel2 playerNameLabel7;
	private TextLabel2 playerNameLabel8;
	private AnimatedValue carValue1;
	private AnimatedValue carValue2;
	private AnimatedValue carValue3;
	private AnimatedValue carValue4;
	private AnimatedValue carValue5;
	private AnimatedValue carValue6;
	private AnimatedValue carValue7;
	private AnimatedValue carValue8;
	private Animation infoLabel1;
	private Animation infoLabel2;
	private Animation infoLabel3;
	private Animation infoLabel4;
	private Animation infoLabel5;
	private Animation infoLabel6;
	private Animation infoLabel7;
	private Animation infoLabel8;
	private SceneObject2 gridCell1;
	private SceneObject2 centerCounter;
	private SceneObject2 gridCell3;
	private SceneObject2 gridCell4;
	private SceneObject2 gridCell5;
	private SceneObject2 gridCell7;
	private SceneObject2 gridCell8;
	private SceneObject2 hudButtonK;
	private SceneObject2 gridCell10;
	private SceneObject2 gridCell11;
	private SceneObject2 gridCell9;
	private SceneObject2 gridCell12;
	private Quad2 progressBar;
	private TextLabel2 messageText;
	private boolean introMode;
	private GameProgress raceProgress;

	/**
	 * Recomputes the cameras, every touch zone and every HUD position from GameSettings.width and
	 * height, so it must run again whenever those change. It reads raceProgress, frameDivisor,
	 * buttonMode and introMode, and it dereferences every camera, dialog and label, so all of them
	 * must be set before the first call.
	 */
	@Override
	public final void onResize() {
		// split screen: each camera renders one half of the display
		if (frameDivisor == 2) {
			// The same horizontal half-extent is used in both modes. Only the vertical extent
			// changes, halving to ±4.25 in split screen. For example, at 1920x1080 the half-width
			// is 8.5 * 1080 / 1920 ≈ 4.78.
			float orthoHalfWidth = 8.5f * GameSettings.height / GameSettings.width;
			cameraA.orthoBottom = -4.25f;
			cameraA.orthoTop = 4.25f;
			cameraB.orthoBottom = -4.25f;
			cameraB.orthoTop = 4.25f;
			cameraA.orthoLeft = -orthoHalfWidth;
			cameraA.orthoRight = orthoHalfWidth;
			cameraB.orthoLeft = -orthoHalfWidth;
			cameraB.orthoRight = orthoHalfWidth;
			cameraA.setViewport(0, 0, (int) (GameSettings.width * 0.5f), (int) GameSettings.height);
			cameraB.setViewport((int) (GameSettings.width * 0.5f), 0, (int) GameSettings.width, (int) GameSettings.height);
			// Code that reads aspectRatio afterwards sees the ratio of one half-viewport. At
			// 1920x1080 this is 0.889 instead of 1.778.
			GameSettings.aspectRatio = GameSettings.width * 0.5f / GameSettings.height;
			// cameraB renders only in split screen; the single-player branch switches it off.
			cameraB.active = true;
		} else {
			float orthoHalfWidth = 8.5f * GameSettings.height / GameSettings.width;
			cameraA.orthoBottom = -8.5f;
			cameraA.orthoTop = 8.5f;
			cameraB.orthoBottom = -8.5f;
			cameraB.orthoTop = 8.5f;
			cameraA.orthoLeft = -orthoHalfWidth;
			cameraA.orthoRight = orthoHalfWidth;
			cameraB.orthoLeft = -orthoHalfWidth;
			cameraB.orthoRight = orthoHalfWidth;
			cameraA.setViewport(0, 0, (int) GameSettings.width, (int) GameSettings.height);
			GameSettings.aspectRatio = GameSettings.width / GameSettings.height;
			cameraB.active = false;
		}
		// Both cameras are marked even when only one is active, so cameraB's new bounds apply as
		// soon as split screen turns it on.
		cameraA.markProjectionDirty();
		cameraB.markProjectionDirty();

		sensitivity = raceProgress.sensitivity;
		// Stored settings 3, 2 and 1 map to 30, 50 and 80. Any other value, including 0 or an
		// out-of-range number, falls through to 100.
		if (sensitivity == 3.0f) {
			sensitivity = 30.0f;
		} else if (sensitivity == 2.0f) {
			sensitivity = 50.0f;
		} else if (sensitivity == 1.0f) {
			sensitivity = 80.0f;
		} else {
			sensitivity = 100.0f;
		}
		toqueSpeed = sensitivity * 0.07f;
		// toqueSpeed must be taken from the mapped value before it is inverted. For example, a
		// setting of 3 maps to 30, giving toqueSpeed 2.1 and sensitivity 1/30 ≈ 0.033. A setting
		// of 0 maps to 100, giving 7.0 and 0.01.
		sensitivity = 1.0f / sensitivity;

		// All on-screen controls share one alpha. HUD labels are not affected.
		float controlsAlpha = raceProgress.controlsAlpha;
		controlsAlphaButton.alpha = controlsAlpha;
		boostPad.alpha = controlsAlpha;
		altHandbrakeButton.alpha = controlsAlpha;
		gearButton.alpha = controlsAlpha;
		hudButtonB.alpha = controlsAlpha;
		hudButtonA.alpha = controlsAlpha;
		boostTwoPad.alpha = controlsAlpha;
		hudButtonJ.alpha = controlsAlpha;
		hudButtonH.alpha = controlsAlpha;
		hudButtonG.alpha = controlsAlpha;
		hudButtonF.alpha = controlsAlpha;
		centerButton.alpha = controlsAlpha;

		// Each option is on only when its stored value is exactly 1.
		boolean swapControls = (raceProgress.invertButtons == 1);
		boolean closeControls = (raceProgress.closeButtons == 1);

		// Button modes 2, 3, 5 and 6 use the compact layout in the else branch. Every other mode
		// splits the screen into half-width zones.
		if (buttonMode != 2 && buttonMode != 5 && buttonMode != 6 && buttonMode != 3) {
			float defaultBtnSize = GameSettings.buttonSize * 0.8f;
			// The size is first capped at a quarter of the height, then raised to at least 0.4 of
			// buttonSize, then capped at a fifth of the width. The width cap is applied last, so
			// it wins over the minimum. For example, with buttonSize 200 and a 1920x1080 screen
			// this gives min(270, 160) = 160.
			float maxBtnSize = Math.min(GameSettings.height * 0.25f, defaultBtnSize);
			if (maxBtnSize < GameSettings.buttonSize * 0.4f) {
				maxBtnSize = GameSettings.buttonSize * 0.4f;
			}
			if (maxBtnSize > GameSettings.width * 0.2f) {
				maxBtnSize = GameSettings.width * 0.2f;
			}

			stickLeftX = GameSettings.width * 0.5f;
			stickRightX = stickLeftX + GameSettings.width * 0.5f;
			stickLeftY = GameSettings.height * 0.75f;
			stickRightY = stickLeftY + GameSettings.height * 0.25f;

			pedalLeftX = 0.0f;
			pedalRightX = 0.0f + GameSettings.width * 0.5f;
			pedalLeftY = GameSettings.height * 0.75f;
			pedalRightY = pedalLeftY + GameSettings.height * 0.25f;

			hudButtonA.width = maxBtnSize;
			hudButtonA.height = GameSettings.height * 0.25f;
			hudButtonA.x = hudButtonA.width * 0.5f;
			hudButtonA.y = GameSettings.height - hudButtonA.height;

			hudButtonB.width = maxBtnSize;
			hudButtonB.height = GameSettings.height * 0.25f;
			hudButtonB.x = GameSettings.width - hudButtonB.width * 1.5f;
			hudButtonB.y = GameSettings.height - hudButtonB.height;

			gearButton.width = maxBtnSize;
			gearButton.height = GameSettings.height * 0.25f;
			gearButton.y = GameSettings.height - hudButtonA.height * 2.0f;

			boostPad.width = maxBtnSize;
			boostPad.height = GameSettings.height * 0.25f;
			boostPad.y = GameSettings.height - hudButtonA.height * 2.0f;

			// In this layout the nitro zone has zero height.
			steerTopY = GameSettings.height * 0.5f;
			steerBottomY = steerTopY + GameSettings.height * 0.25f;
			nitroTopY = 0.0f;
			nitroBottomY = 0.0f;
			gearTopY = GameSettings.height * 0.5f;
			gearBottomY = gearTopY + GameSettings.height * 0.25f;

			// Swapping exchanges the brake and gear halves and the x positions of their buttons.
			// This row spans 0.5 to 0.75 of the height, directly above the stick and pedal row.
			if (swapControls) {
				brakeX = GameSettings.width * 0.5f;
				brakeEndX = brakeX + GameSettings.width * 0.5f;
				gearX = 0.0f;
				gearEndX = gearX + GameSettings.width * 0.5f;

				gearButton.x = GameSettings.width - gearButton.width * 1.5f;
				boostPad.x = hudButtonA.width * 0.5f;
			} else {
				gearX = GameSettings.width * 0.5f;
				gearEndX = gearX + GameSettings.width * 0.5f;
				brakeX = 0.0f;
				brakeEndX = brakeX + GameSettings.width * 0.5f;

				boostPad.x = GameSettings.width - boostPad.width * 1.5f;
				gearButton.x = hudButtonA.width * 0.5f;
			}
		} else {
			float defaultBtnSize = GameSettings.buttonSize * 0.8f;
			// Here the cap is 14.5% of the width instead of a quarter of the height, because the
			// compact buttons sit side by side.
			float maxBtnSize = Math.min(GameSettings.width * 0.145f, defaultBtnSize);
			if (maxBtnSize < GameSettings.buttonSize * 0.4f) {
				maxBtnSize = GameSettings.buttonSize * 0.4f;
			}
			if (maxBtnSize > GameSettings.width * 0.2f) {
				maxBtnSize = GameSettings.width * 0.2f;
			}

			float xScale;
			// In split screen both the button size and every width fraction are halved, so player
			// one's controls fit in the left half.
			if (frameDivisor == 2) {
				maxBtnSize = 0.5f * maxBtnSize;
				xScale = 0.5f;
			} else {
				xScale = 1.0f;
			}

			hudButtonA.width = maxBtnSize;
			hudButtonA.height = GameSettings.height * 0.25f;
			hudButtonA.x = hudButtonA.width * 0.25f;
			// The bottom row spans 0.73 to 0.98 of the height, and the upper row spans 0.48 to
			// 0.73.
			hudButtonA.y = GameSettings.height - GameSettings.height * 0.27f;

			hudButtonB.width = maxBtnSize;
			hudButtonB.height = GameSettings.height * 0.25f;
			hudButtonB.y = GameSettings.height - GameSettings.height * 0.27f;

			pedalLeftX = 0.0f;
			pedalRightX = 0.0f + GameSettings.width * 0.25f * xScale;
			pedalLeftY = GameSettings.height - GameSettings.height * 0.27f;
			pedalRightY = pedalLeftY + GameSettings.height * 0.25f;

			stickLeftY = GameSettings.height - GameSettings.height * 0.27f;
			stickRightY = stickLeftY + GameSettings.height * 0.25f;

			if (closeControls) {
				// Packed buttons keep a gap of 0.2 button widths between them. Each zone boundary
				// sits 0.1 widths before the next button, splitting that gap.
				hudButtonB.x = hudButtonA.x + hudButtonA.width + hudButtonA.width * 0.2f;
				pedalRightX = hudButtonB.x - hudButtonA.width * 0.1f;
				stickLeftX = pedalRightX + hudButtonA.width * 0.2f;
				// pedalLeftX is always 0 in this branch, so adding pedalRightX makes the stick
				// zone exactly as wide as the pedal zone. For example, with a button width of 160,
				// button A sits at x 40 and button B at 232, so pedalRightX is 216, stickLeftX is
				// 248 and stickRightX is 464.
				stickRightX = stickLeftX + pedalRightX;
			} else {
				hudButtonB.x = GameSettings.width * 0.5f * xScale - hudButtonB.width * 1.25f;
				stickLeftX = GameSettings.width * 0.25f * xScale;
				stickRightX = stickLeftX + GameSettings.width * 0.25f * xScale;
			}

			gearButton.width = maxBtnSize;
			gearButton.height = GameSettings.height * 0.25f;
			gearButton.y = GameSettings.height - GameSettings.height * 0.27f;

			SceneObject2 gearLevel2Button;
			// Mode 2 swaps the roles of the two objects. In mode 2 altHandbrakeButton sits in the
			// bottom row next to the gear button and boostPad sits in the upper row; every other
			// compact mode does the reverse.
			if (buttonMode == 2) {
				gearLevel2Button = altHandbrakeButton;
			} else {
				gearLevel2Button = boostPad;
			}

			SceneObject2 gearLevel3Button;
			if (buttonMode == 2) {
				gearLevel3Button = boostPad;
			} else {
				gearLevel3Button = altHandbrakeButton;
			}

			gearLevel3Button.width = maxBtnSize;
			gearLevel3Button.height = GameSettings.height * 0.25f;
			gearLevel3Button.y = GameSettings.height - GameSettings.height * 0.52f;

			gearLevel2Button.width = maxBtnSize;
			gearLevel2Button.height = GameSettings.height * 0.25f;
			gearLevel2Button.y = GameSettings.height - GameSettings.height * 0.27f;

			steerTopY = GameSettings.height - GameSettings.height * 0.27f;
			steerBottomY = steerTopY + GameSettings.height * 0.25f;
			float secondPairTopY = GameSettings.height - GameSettings.height * 0.27f;
			float secondPairBottomY = GameSettings.height * 0.25f + secondPairTopY;
			float thirdPairTopY = GameSettings.height - GameSettings.height * 0.52f;
			float thirdPairBottomY = GameSettings.height * 0.25f + thirdPairTopY;
			// The zones follow the same swap. In mode 2 the nitro zone is in the bottom row and
			// the gear zone above it; otherwise the gear zone is in the bottom row.
			if (buttonMode == 2) {
				nitroTopY = secondPairTopY;
				nitroBottomY = secondPairBottomY;
				gearTopY = thirdPairTopY;
				gearBottomY = thirdPairBottomY;
			} else {
				gearTopY = secondPairTopY;
				gearBottomY = secondPairBottomY;
				nitroTopY = thirdPairTopY;
				nitroBottomY = thirdPairBottomY;
			}

			if (swapControls) {
				gearButton.x = GameSettings.width * xScale - gearButton.width * 1.25f;
				brakeX = gearButton.x - gearButton.width * 0.1f;
				brakeEndX = GameSettings.width * xScale;

				if (closeControls) {
					gearLevel2Button.x = gearButton.x - gearButton.width - gearButton.width * 0.2f;
					nitroX = gearLevel2Button.x - gearLevel2Button.width * 0.1f;
					nitroEndX = brakeX;
				} else {
					gearLevel2Button.x = GameSettings.width * xScale * 0.5f + gearLevel2Button.width * 0.25f;
					nitroX = gearLevel2Button.x - gearLevel2Button.width * 0.1f;
					nitroEndX = GameSettings.width * xScale * 0.75f;
					// This overwrites the brakeX set above, so the brake zone starts exactly where
					// the nitro zone ends, at three quarters of the region. It must stay after the
					// first brakeX assignment or the two zones would leave a gap.
					brakeX = nitroEndX;
				}
			} else {
				gearLevel2Button.x = GameSettings.width * xScale - gearLevel2Button.width * 1.25f;
				nitroX = gearLevel2Button.x - gearLevel2Button.width * 0.1f;
				nitroEndX = GameSettings.width * xScale;

				if (closeControls) {
					gearButton.x = gearLevel2Button.x - gearLevel2Button.width - gearLevel2Button.width * 0.2f;
					brakeX = gearButton.x - gearButton.width * 0.1f;
					brakeEndX = nitroX;
				} else {
					gearButton.x = GameSettings.width * xScale * 0.5f + gearButton.width * 0.25f;
					brakeX = gearButton.x - gearButton.width * 0.1f;
					brakeEndX = GameSettings.width * xScale * 0.75f;
					// This overwrites the nitroX set at the top of this branch, so the nitro zone
					// starts exactly where the brake zone ends. It must stay after that first
					// assignment.
					nitroX = brakeEndX;
				}
			}

			if (buttonMode == 2) {
				// In mode 2 the upper button is centred between the two bottom-row buttons. Its
				// zone runs from there to the screen's right edge, because gearX + (width - gearX)
				// equals width. In other modes the gear zone copies the nitro zone's x range.
				gearLevel3Button.x = (gearLevel2Button.x + gearButton.x) * 0.5f;
				gearX = (gearLevel2Button.x + gearButton.x) * 0.5f;
				gearEndX = gearX + (GameSettings.width - gearX);
			} else {
				gearX = nitroX;
				gearEndX = nitroEndX;
			}

			// Player two mirrors player one shifted by half the screen. Nothing in this block
			// depends on buttonMode: the gear zone is always in the bottom row, the nitro zone
			// above it, and hudButtonJ is centred as in mode 2.
			if (frameDivisor == 2) {
				// second player's controls sit on the right half of the screen
				float rightHalfX = GameSettings.width * 0.5f;

				hudButtonF.width = maxBtnSize;
				hudButtonF.height = GameSettings.height * 0.25f;
				hudButtonF.x = hudButtonF.width * 0.25f + rightHalfX;
				hudButtonF.y = GameSettings.height - GameSettings.height * 0.27f;

				hudButtonG.width = maxBtnSize;
				hudButtonG.height = GameSettings.height * 0.25f;
				hudButtonG.y = GameSettings.height - GameSettings.height * 0.27f;

				pedalLeftX2 = 0.0f + rightHalfX;
				pedalRightX2 = pedalLeftX2 + GameSettings.width * 0.25f * xScale;
				pedalLeftY2 = GameSettings.height - GameSettings.height * 0.27f;
				pedalRightY2 = pedalLeftY2 + GameSettings.height * 0.25f;

				stickLeftY2 = GameSettings.height - GameSettings.height * 0.27f;
				stickRightY2 = stickLeftY2 + GameSettings.height * 0.25f;

				if (closeControls) {
					hudButtonG.x = hudButtonF.x + hudButtonF.width + hudButtonF.width * 0.2f;
					pedalRightX2 = hudButtonG.x - hudButtonF.width * 0.1f;
					stickLeftX2 = pedalRightX2 + hudButtonF.width * 0.2f;
					// pedalLeftX2 is not 0 here, so the pedal zone's width is taken as a
					// difference to give the stick zone the same width.
					stickRightX2 = stickLeftX2 + (pedalRightX2 - pedalLeftX2);
				} else {
					hudButtonG.x = GameSettings.width * 0.5f * xScale - hudButtonG.width * 1.25f + rightHalfX;
					stickLeftX2 = GameSettings.width * 0.25f * xScale + rightHalfX;
					stickRightX2 = stickLeftX2 + GameSettings.width * 0.25f * xScale;
				}

				hudButtonH.width = maxBtnSize;
				hudButtonH.height = GameSettings.height * 0.25f;
				hudButtonH.y = GameSettings.height - GameSettings.height * 0.27f;

				boostTwoPad.width = maxBtnSize;
				boostTwoPad.height = GameSettings.height * 0.25f;
				boostTwoPad.y = GameSettings.height - GameSettings.height * 0.27f;

				hudButtonJ.width = maxBtnSize;
				hudButtonJ.height = GameSettings.height * 0.25f;
				hudButtonJ.y = GameSettings.height - GameSettings.height * 0.52f;

				steerTopY2 = GameSettings.height - GameSettings.height * 0.27f;
				steerBottomY2 = steerTopY + GameSettings.height * 0.25f;
				gearTopY2 = GameSettings.height - GameSettings.height * 0.27f;
				gearBottomY2 = gearTopY2 + GameSettings.height * 0.25f;
				nitroTopY2 = GameSettings.height - GameSettings.height * 0.52f;
				nitroBottomY2 = nitroTopY2 + GameSettings.height * 0.25f;

				if (swapControls) {
					hudButtonH.x = GameSettings.width * xScale - hudButtonH.width * 1.25f + rightHalfX;
					brakeX2 = hudButtonH.x - hudButtonH.width * 0.1f;
					brakeEndX2 = GameSettings.width * xScale + rightHalfX;

					if (closeControls) {
						boostTwoPad.x = hudButtonH.x - hudButtonH.width - hudButtonH.width * 0.2f;
						nitroX2 = boostTwoPad.x - boostTwoPad.width * 0.1f;
						nitroEndX2 = brakeX2;
					} else {
						boostTwoPad.x = GameSettings.width * xScale * 0.5f + boostTwoPad.width * 0.25f + rightHalfX;
						nitroX2 = boostTwoPad.x - boostTwoPad.width * 0.1f;
						nitroEndX2 = GameSettings.width * xScale * 0.75f + rightHalfX;
						brakeX2 = nitroEndX2;
					}
				} else {
					boostTwoPad.x = GameSettings.width * xScale - boostTwoPad.width * 1.25f + rightHalfX;
					nitroX2 = boostTwoPad.x - boostTwoPad.width * 0.1f;
					nitroEndX2 = GameSettings.width * xScale + rightHalfX;

					if (closeControls) {
						hudButtonH.x = boostTwoPad.x - boostTwoPad.width - boostTwoPad.width * 0.2f;
						brakeX2 = hudButtonH.x - hudButtonH.width * 0.1f;
						brakeEndX2 = nitroX2;
					} else {
						hudButtonH.x = GameSettings.width * xScale * 0.5f + hudButtonH.width * 0.25f + rightHalfX;
						brakeX2 = hudButtonH.x - hudButtonH.width * 0.1f;
						brakeEndX2 = GameSettings.width * xScale * 0.75f + rightHalfX;
						nitroX2 = brakeEndX2;
					}
				}

				hudButtonJ.x = (boostTwoPad.x + hudButtonH.x) * 0.5f;
				gearX2 = (boostTwoPad.x + hudButtonH.x) * 0.5f;
				// This always ends at the full screen width, not at the scaled region.
				gearEndX2 = gearX2 + (GameSettings.width - gearX2);
			}
		}

		if (buttonMode == 3) {
			// Mode 3 centres this button at a quarter of the width instead of the middle. In both
			// cases its y depends on hudButtonB.height, which every layout above sets to a quarter
			// of the height, so this must run after them.
			centerButton.width = GameSettings.height * 0.25f;
			centerButton.height = GameSettings.height * 0.25f;
			centerButton.x = GameSettings.width * 0.25f - centerButton.width * 0.5f;
			centerButton.y = GameSettings.height - hudButtonB.height;
		} else {
			centerButton.width = GameSettings.height * 0.25f;
			centerButton.height = GameSettings.height * 0.25f;
			centerButton.x = GameSettings.width * 0.5f - centerButton.width * 0.5f;
			centerButton.y = GameSettings.height - hudButtonB.height;
		}

		// The dialogs always cover the full screen, even in split screen.
		pauseDialog.width = GameSettings.width;
		pauseDialog.height = GameSettings.height;
		quitDialog.width = GameSettings.width;
		quitDialog.height = GameSettings.height;
		finishDialog.width = GameSettings.width;
		finishDialog.height = GameSettings.height;

		margin = GameSettings.width * 0.05f;

		// The results panel and its rows are placed past the right edge, starting at 1.05 to 1.75
		// widths, so they stay outside the visible area unless moved.
		progressBar.setBounds(GameSettings.width * 1.05f, GameSettings.height * 0.12f, GameSettings.width * 0.9f, GameSettings.height * 0.85f);
		progressBar.setColor(Color.BLACK);

		carSlot1.x = GameSettings.width * 1.15f;
		carSlot2.x = GameSettings.width * 1.15f;
		carSlot3.x = GameSettings.width * 1.15f;
		carSlot4.x = GameSettings.width * 1.15f;
		carSlot5.x = GameSettings.width * 1.15f;
		carSlot6.x = GameSettings.width * 1.15f;
		carSlot7.x = GameSettings.width * 1.15f;
		carSlot8.x = GameSettings.width * 1.15f;

		carValue1.x = GameSettings.width * 1.65f;
		carValue2.x = GameSettings.width * 1.65f;
		carValue3.x = GameSettings.width * 1.65f;
		carValue4.x = GameSettings.width * 1.65f;
		carValue5.x = GameSettings.width * 1.65f;
		carValue6.x = GameSettings.width * 1.65f;
		carValue7.x = GameSettings.width * 1.65f;
		carValue8.x = GameSettings.width * 1.65f;

		playerNameLabel1.x = GameSettings.width * 1.15f;
		playerNameLabel2.x = GameSettings.width * 1.15f;
		playerNameLabel3.x = GameSettings.width * 1.15f;
		playerNameLabel4.x = GameSettings.width * 1.15f;
		playerNameLabel5.x = GameSettings.width * 1.15f;
		playerNameLabel6.x = GameSettings.width * 1.15f;
		playerNameLabel7.x = GameSettings.width * 1.15f;
		playerNameLabel8.x = GameSettings.width * 1.15f;

		infoLabel1.x = GameSettings.width * 1.75f;
		infoLabel2.x = GameSettings.width * 1.75f;
		infoLabel3.x = GameSettings.width * 1.75f;
		infoLabel4.x = GameSettings.width * 1.75f;
		infoLabel5.x = GameSettings.width * 1.75f;
		infoLabel6.x = GameSettings.width * 1.75f;
		infoLabel7.x = GameSettings.width * 1.75f;
		infoLabel8.x = GameSettings.width * 1.75f;

		infoLabel1.alignment = 2;
		infoLabel2.alignment = 2;
		infoLabel3.alignment = 2;
		infoLabel4.alignment = 2;
		infoLabel5.alignment = 2;
		infoLabel6.alignment = 2;
		infoLabel7.alignment = 2;
		infoLabel8.alignment = 2;

		hintLabelA.x = GameSettings.width * 1.15f;
		cupStandingsLabel.x = GameSettings.width * 1.15f;

		hintLabelA.y = GameSettings.height * 0.01f;
		cupStandingsLabel.y = GameSettings.height * 0.01f;

		hintLabelA.setTextSize(GameSettings.height * 0.12f);
		cupStandingsLabel.setTextSize(GameSettings.height * 0.12f);

		centerLabel.x = GameSettings.width * 0.5f;
		centerLabel.y = GameSettings.height * 0.15f;
		centerLabel.setTextSize(GameSettings.height * 0.1f);
		centerLabel.alignment = 2;

		// In intro mode the slots move to 0.15 widths but sit at 1.0 to 2.4 heights in steps of
		// 0.2, which is below the visible area. carNames must hold at least eight entries.
		if (introMode) {
			carSlot1.x = GameSettings.width * 0.15f;
			carSlot2.x = GameSettings.width * 0.15f;
			carSlot3.x = GameSettings.width * 0.15f;
			carSlot4.x = GameSettings.width * 0.15f;
			carSlot5.x = GameSettings.width * 0.15f;
			carSlot6.x = GameSettings.width * 0.15f;
			carSlot7.x = GameSettings.width * 0.15f;
			carSlot8.x = GameSettings.width * 0.15f;
			carSlot1.y = GameSettings.height;
			carSlot2.y = GameSettings.height * 1.2f;
			carSlot3.y = GameSettings.height * 1.4f;
			carSlot4.y = GameSettings.height * 1.6f;
			carSlot5.y = GameSettings.height * 1.8f;
			carSlot6.y = GameSettings.height * 2.0f;
			carSlot7.y = GameSettings.height * 2.2f;
			carSlot8.y = GameSettings.height * 2.4f;
			carSlot1.setText(carNames[0]);
			carSlot2.setText(carNames[1]);
			carSlot3.setText(carNames[2]);
			carSlot4.setText(carNames[3]);
			carSlot5.setText(carNames[4]);
			carSlot6.setText(carNames[5]);
			carSlot7.setText(carNames[6]);
			carSlot8.setText(carNames[7]);
			carSlot1.setTextSize(GameSettings.height * 0.07f);
			carSlot2.setTextSize(GameSettings.height * 0.07f);
			carSlot3.setTextSize(GameSettings.height * 0.07f);
			carSlot4.setTextSize(GameSettings.height * 0.07f);
			carSlot5.setTextSize(GameSettings.height * 0.07f);
			carSlot6.setTextSize(GameSettings.height * 0.07f);
			carSlot7.setTextSize(GameSettings.height * 0.07f);
			carSlot8.setTextSize(GameSettings.height * 0.07f);

			currentLap = 6;
		} else {
			// Normal rows step by 0.1 of the height, from 0.16 to 0.86.
			carSlot1.y = GameSettings.height * 0.16f;
			carSlot2.y = GameSettings.height * 0.26f;
			carSlot3.y = GameSettings.height * 0.36f;
			carSlot4.y = GameSettings.height * 0.46f;
			carSlot5.y = GameSettings.height * 0.56f;
			carSlot6.y = GameSettings.height * 0.66f;
			carSlot7.y = GameSettings.height * 0.76f;
			carSlot8.y = GameSettings.height * 0.86f;
			carSlot1.setTextSize(GameSettings.height * 0.09f);
			carSlot2.setTextSize(GameSettings.height * 0.09f);
			carSlot3.setTextSize(GameSettings.height * 0.09f);
			carSlot4.setTextSize(GameSettings.height * 0.09f);
			carSlot5.setTextSize(GameSettings.height * 0.09f);
			carSlot6.setTextSize(GameSettings.height * 0.09f);
			carSlot7.setTextSize(GameSettings.height * 0.09f);
			carSlot8.setTextSize(GameSettings.height * 0.09f);
		}

		// The values, names and info labels copy the slot rows, so these lines must follow both
		// branches above.
		carValue1.y = carSlot1.y;
		carValue2.y = carSlot2.y;
		carValue3.y = carSlot3.y;
		carValue4.y = carSlot4.y;
		carValue5.y = carSlot5.y;
		carValue6.y = carSlot6.y;
		carValue7.y = carSlot7.y;
		carValue8.y = carSlot8.y;

		playerNameLabel1.y = carSlot1.y;
		playerNameLabel2.y = carSlot2.y;
		playerNameLabel3.y = carSlot3.y;
		playerNameLabel4.y = carSlot4.y;
		playerNameLabel5.y = carSlot5.y;
		playerNameLabel6.y = carSlot6.y;
		playerNameLabel7.y = carSlot7.y;
		playerNameLabel8.y = carSlot8.y;

		infoLabel1.y = carSlot1.y;
		infoLabel2.y = carSlot2.y;
		infoLabel3.y = carSlot3.y;
		infoLabel4.y = carSlot4.y;
		infoLabel5.y = carSlot5.y;
		infoLabel6.y = carSlot6.y;
		infoLabel7.y = carSlot7.y;
		infoLabel8.y = carSlot8.y;

		carValue1.setTextSize(GameSettings.height * 0.09f);
		carValue2.setTextSize(GameSettings.height * 0.09f);
		carValue3.setTextSize(GameSettings.height * 0.09f);
		carValue4.setTextSize(GameSettings.height * 0.09f);
		carValue5.setTextSize(GameSettings.height * 0.09f);
		carValue6.setTextSize(GameSettings.height * 0.09f);
		carValue7.setTextSize(GameSettings.height * 0.09f);
		carValue8.setTextSize(GameSettings.height * 0.09f);

		playerNameLabel1.setTextSize(GameSettings.height * 0.09f);
		playerNameLabel2.setTextSize(GameSettings.height * 0.09f);
		playerNameLabel3.setTextSize(GameSettings.height * 0.09f);
		playerNameLabel4.setTextSize(GameSettings.height * 0.09f);
		playerNameLabel5.setTextSize(GameSettings.height * 0.09f);
		playerNameLabel6.setTextSize(GameSettings.height * 0.09f);
		playerNameLabel7.setTextSize(GameSettings.height * 0.09f);
		playerNameLabel8.setTextSize(GameSettings.height * 0.09f);

		infoLabel1.setTextSize(GameSettings.height * 0.09f);
		infoLabel2.setTextSize(GameSettings.height * 0.09f);
		infoLabel3.setTextSize(GameSettings.height * 0.09f);
		infoLabel4.setTextSize(GameSettings.height * 0.09f);
		infoLabel5.setTextSize(GameSettings.height * 0.09f);
		infoLabel6.setTextSize(GameSettings.height * 0.09f);
		infoLabel7.setTextSize(GameSettings.height * 0.09f);
		infoLabel8.setTextSize(GameSettings.height * 0.09f);

		// These three cells are squares sized from the width and centred at 0.4, 0.5 and 0.6 of
		// the width.
		gridCell1.x = GameSettings.width * 0.4f - GameSettings.width * 0.05f;
		gridCell1.y = GameSettings.height * 0.3f;
		gridCell1.setSize(GameSettings.width * 0.1f, GameSettings.width * 0.1f);

		centerCounter.x = GameSettings.width * 0.5f - GameSettings.width * 0.05f;
		centerCounter.y = GameSettings.height * 0.3f;
		centerCounter.setSize(GameSettings.width * 0.1f, GameSettings.width * 0.1f);

		gridCell3.x = GameSettings.width * 0.6f - GameSettings.width * 0.05f;
		gridCell3.y = GameSettings.height * 0.3f;
		gridCell3.setSize(GameSettings.width * 0.1f, GameSettings.width * 0.1f);

		gridCell12.x = GameSettings.width * 0.5f - GameSettings.width * 0.25f;
		gridCell12.y = GameSettings.height * 0.2f;
		gridCell12.setSize(GameSettings.width * 0.5f, GameSettings.width * 0.25f);

		// HUD unit size, clamped between a minimum and the text size limit
		float size = frameDivisor == 2 ? GameSettings.height * 0.07f : GameSettings.height * 0.09f;
		float spacing = GameSettings.width * 0.053f;
		float maxSize = GameSettings.textSize * 0.3f;
		float minSize = GameSettings.height * 0.05f;
		// The clamp applies the minimum last, so 5% of the height wins over the textSize cap. For
		// example, at height 1080 with textSize 200, the candidates are 97.2, a cap of 60 and a
		// floor of 54, giving 60 and a statsWidth of 300.
		float sizeUnit = Math.max(Math.min(size, maxSize), minSize);

		float statsWidth = sizeUnit * 5.0f;
		hudButtonK.x = GameSettings.width - (statsWidth + spacing);
		hudButtonK.y = GameSettings.height * 0.01f;
		hudButtonK.width = statsWidth;
		hudButtonK.height = sizeUnit;

		statusValue.x = GameSettings.width - 0.95f * statsWidth;
		statusValue.y = GameSettings.height * 0.03f + 0.7f * sizeUnit;
		statusValue.setTextSize(0.8f * sizeUnit);

		gridCell9.x = GameSettings.width - (statsWidth + spacing);
		gridCell9.y = GameSettings.height * 0.01f + 2.0f * sizeUnit;
		gridCell9.width = statsWidth;
		gridCell9.height = sizeUnit;

		gridCell10.x = GameSettings.width - (statsWidth + spacing);
		// In split screen these rows move to the top edge instead of sitting four units down.
		gridCell10.y = (frameDivisor == 2 ? 0.0f : 4.0f * sizeUnit) + 0.01f * GameSettings.height;
		gridCell10.width = statsWidth;
		gridCell10.height = sizeUnit;

		// In split screen this cell and fillBar2 shift left by half the width, which puts them at
		// the right edge of the left half.
		gridCell11.x = GameSettings.width - (frameDivisor == 2 ? GameSettings.width * 0.5f : 0.0f) - (statsWidth + spacing);
		gridCell11.y = (frameDivisor == 2 ? 0.0f : 4.0f * sizeUnit) + 0.01f * GameSettings.height;
		gridCell11.width = statsWidth;
		gridCell11.height = sizeUnit;

		fillBar2.height = gridCell10.height * 0.18f;
		fillBar2.x = GameSettings.width - (frameDivisor == 2 ? GameSettings.width * 0.5f : 0.0f) - (0.59f * statsWidth + spacing);
		// The bar is 18% as tall as its cell and starts 58% of the way down it.
		fillBar2.y = (frameDivisor == 2 ? 0.0f : 4.0f * sizeUnit) + 0.01f * GameSettings.height + gridCell10.height * 0.58f;
		fillBar2.width = 1.0f;

		fillBar.height = gridCell10.height * 0.18f;
		fillBar.x = GameSettings.width - (spacing + 0.59f * statsWidth);
		fillBar.y = (frameDivisor == 2 ? 0.0f : 4.0f * sizeUnit) + 0.01f * GameSettings.height + gridCell10.height * 0.58f;
		fillBar.width = 1.0f;

		statusValue2.x = GameSettings.width - 0.95f * statsWidth;
		statusValue2.y = GameSettings.height * 0.03f + 2.7f * sizeUnit;
		statusValue2.setTextSize(0.8f * sizeUnit);

		gridCell4.x = GameSettings.width * 0.053f;
		gridCell4.y = GameSettings.height * 0.01f;
		gridCell4.width = statsWidth;
		gridCell4.height = sizeUnit;

		gridCell5.x = GameSettings.width * 0.553f;
		gridCell5.y = GameSettings.height * 0.01f;
		gridCell5.width = statsWidth;
		gridCell5.height = sizeUnit;

		positionLabel.x = GameSettings.width * 0.03f;
		positionLabel.y = GameSettings.height * 0.03f + 0.5f * sizeUnit;
		positionLabel.setTextSize(1.4f * sizeUnit);

		positionLabel2.x = GameSettings.width * 0.53f;
		positionLabel2.y = GameSettings.height * 0.03f + 0.5f * sizeUnit;
		positionLabel2.setTextSize(1.4f * sizeUnit);

		boostButtonA.x = GameSettings.width * 0.05f + sizeUnit;
		boostButtonA.y = GameSettings.height * 0.03f + sizeUnit;
		boostButtonA.setTextSize(0.7f * sizeUnit);

		boostButtonB.x = GameSettings.width * 0.55f + sizeUnit;
		boostButtonB.y = GameSettings.height * 0.03f + sizeUnit;
		boostButtonB.setTextSize(0.7f * sizeUnit);

		centerValue.x = GameSettings.width * 0.38f;
		centerValue.y = GameSettings.height * 0.1f;
		centerValue.setTextSize(0.7f * sizeUnit);

		messageText.x = GameSettings.width * 0.42f;
		messageText.y = GameSettings.height * 0.02f;
		messageText.setTextSize(0.8f * sizeUnit);
		messageText.setAnchor(0);

		controlsAlphaButton.width = GameSettings.height * 0.15f;
		controlsAlphaButton.height = GameSettings.height * 0.15f;
		controlsAlphaButton.x = GameSettings.width * 0.3f;
		controlsAlphaButton.y = GameSettings.height * 0.03f;

		gridCell7.x = GameSettings.width * 0.05f;
		gridCell7.y = GameSettings.height * 0.01f + 2.0f * sizeUnit;
		gridCell7.width = statsWidth;
		gridCell7.height = sizeUnit;

		gridCell8.x = GameSettings.width * 0.55f;
		gridCell8.y = GameSettings.height * 0.01f + 2.0f * sizeUnit;
		gridCell8.width = statsWidth;
		gridCell8.height = sizeUnit;

		trackLabelA.setColor(Color.WHITE);
		trackLabelA.x = GameSettings.width * 0.08f;
		trackLabelA.y = GameSettings.height * 0.01f + 3.0f * sizeUnit;
		trackLabelA.setTextSize(0.7f * sizeUnit);

		trackLabelB.setColor(Color.WHITE);
		trackLabelB.x = GameSettings.width * 0.08f;
		trackLabelB.y = GameSettings.height * 0.01f + 3.6f * sizeUnit;
		trackLabelB.setTextSize(0.7f * sizeUnit);

		trackLabelC.setColor(Color.WHITE);
		trackLabelC.x = GameSettings.width * 0.08f;
		trackLabelC.y = GameSettings.height * 0.01f + 4.2f * sizeUnit;
		trackLabelC.setTextSize(0.7f * sizeUnit);

		hudOffset.x = GameSettings.width * 0.05f;
		hudOffset.y = GameSettings.height * 0.03f + 2.3f * sizeUnit;
		hudOffset.width = GameSettings.width * 0.15f;
		hudOffset.height = GameSettings.width * 0.12f;

		hudOffset2.x = GameSettings.width * 0.55f;
		hudOffset2.y = GameSettings.height * 0.03f + sizeUnit * 2.3f;
		hudOffset2.width = GameSettings.width * 0.15f;
		hudOffset2.height = GameSettings.width * 0.12f;
	}
}
