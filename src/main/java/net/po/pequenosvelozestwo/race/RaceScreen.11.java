package net.po.pequenosvelozestwo.race;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import java.net.InetAddress;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Platform;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.network.ClientConnection;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.core.network.ServerConnection;
import net.po.enceladus.core.sound.SoundParams;
import net.po.enceladus.core.Texture;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.NumberLabel;
import net.po.enceladus.scene.Overlay;
import net.po.enceladus.scene.SceneNode;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.Sprite;
import net.po.enceladus.scene.TextLabel;
import net.po.enceladus.scene.TimeLabel;
import net.po.enceladus.scene.elements.Marker;
import net.po.enceladus.scene.elements.Transition;
import net.po.enceladus.graphics.scene.ChoiceDialog;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.game.RaceRecord;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.cars.CarModel;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.TimeRecord;
import net.po.pequenosvelozestwo.track.TrackBase;

/**
 * Race scene: it owns the per-race state, the touch, tilt and controller input, and the network
 * handshake that moves all players into the same mode. The static fields are shared with other
 * screens and must be set before the scene starts.
 */
public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {
	public static boolean optionFlag;
	public static int raceStage;
	public static int selectedTrack;
	public static CupBase currentCup;
	public static CareerSave career;
	public static ConnectionManager controller;
	public static int selectedCar;
	public static long raceTime;
	public static TrackBase currentTrack;
	public static boolean careerMode;
	public static boolean challengeMode;
	private static final String player2Label = GameSettings.getString(net.po.pequenosvelozestwo.R.string.racing_player2);
	private static final String challenge20Text = GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_challenge20);
	private static final String challenge30Text = GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_challenge30);
	private static final String challengeUnlockedText = GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_challengeUnlocked);
	private static final String endDialogText;
	private static final String pauseText;
	private static final String restartText;
	private static final String resumeText;
	private static final String quitText;
	private static final String waitingText;
	private static final String disconnectedText;
	public static byte packetType;
	private static byte commandByte;
	public static int screenMode;
	private static float[] tempVector;
	protected static TimeRecord timeRecord;
	public static boolean raceOver;
	public static boolean splitScreen;
	public static boolean networkRace;
	private static boolean hasSaveLoaded;
	public static boolean raceStarted;
	public static long player2Device;
	public static long player2Controller;
	public static RaceRecord raceRecord;
	public static int opponentCount;
	public static Color[] playerColors;
	public static final CarModel[] carModels;
	public static final String[] opponentNames;
	public static Challenge challenge;
	public static boolean inputBlocked;
	public static final int[] scoreTable;
	private ChoiceDialog leftPanel;
	private ChoiceDialog resultDialog;
	private Texture playerIconTexture;
	private Texture player2IconTexture;
	private long targetTime;
	private long challengeTime;
	private boolean resultsShown;
	private Texture emptyTexture;
	private Racer gridCar1;
	private Racer gridCar2;
	private Racer gridCar3;
	private Racer gridCar4;
	private Racer gridCar5;
	private Racer gridCar6;
	private Racer gridCar7;
	private Racer gridCar8;
	private float steering;
	private float throttle;
	private float brakeInput;
	private float speedRatio;
	private float cameraX;
	private float cameraY;
	private float cameraZ;
	private float cameraShake;
	private float cameraShakeSpeed;
	private float lateralOffset;
	private float lateralVelocity;
	private float cameraRoll;
	private float cameraTargetX;
	private float cameraTargetY;
	private float cameraTargetZ;
	private float boostLevel;
	private float boostTime;
	private Marker[] startMarkers;
	private int elapsedTime;
	private boolean lapRecorded;
	private SceneObject cameraRig;
	private SceneObject cameraTarget;
	private float tiltSensitivity;
	private byte pendingMode;
	private int steerAreaLeft;
	private int steerAreaRight;
	private int steerAreaTop;
	private int steerAreaBottom;
	private int controlMode;
	private int startCountdown = 0;
	private TimeLabel currentTimeLabel;
	private TimeLabel bestTimeLabel;
	private TimeLabel lastLapLabel;
	private NumberLabel positionLabel;
	private Sprite playerIcon;
	private NumberLabel player2PositionLabel;
	private Sprite player2Icon;
	private TextLabel racerCountLabel;
	private TextLabel player2RacerCountLabel;
	private Sprite steerLeftButton;
	private Sprite steerRightButton;
	private Sprite steeringWheel;
	private Sprite accelerateButton;
	private Sprite brakeButton;
	private Sprite boostButton;
	private Sprite p2LeftButton;
	private Sprite p2RightButton;
	private Sprite p2AccelerateButton;
	private Sprite p2BrakeButton;
	private Sprite p2BoostButton;
	private Sprite splitDivider;
	private Sprite timePanel;
	private TextLabel continueLabel;
	private TextLabel infoLabel;
	private Transition topTransition;
	private Transition bottomTransition;
	private Transition sideTransition;
	private Sprite medal1Icon;
	private Sprite medal2Icon;
	private Sprite medal3Icon;
	private Sprite p2LapBox;
	private Sprite p2PositionBox;
	private Sprite timeBox;
	private Sprite p2Background;
	private Sprite bestTimeBox;
	private Sprite recordIcon;
	private Overlay fadeOverlay;
	private TextLabel messageLabel;
	private Racer[] cars;
	private Racer[] aiCars;
	private long[] finishTimes;
	private long[][] lapTimes;
	private int checkpointCount;
	private boolean countdownDone;
	private boolean goShown;
	private boolean lapShown;
	private boolean finalLapShown;
	private boolean finishShown;
	private int lapIndex;
	private int messageTimer;
	private long challengeTargetTime;
	private int finishDelay;
	private int tickCount;
	private int wheelCenterX;
	private int wheelCenterY;
	private boolean useWheel;
	private long lapStartTime;
	private long lastLapTime;
	private boolean paused;
	private boolean recordShown;
	private boolean wrongWayShown;
	private byte[] playerStates;
	private byte sentMode;
	private int playerIndex;
	private int player2Index;
	private boolean showIntro;
	private GameProgress raceProgress;

	/**
	 * Resets every per-race value so a restart behaves like a first start. The grid placement
	 * below relies on cars, aiCars, startMarkers and lapTimes already being built.
	 */
	@Override
	protected final void onStart() {
		boolean showBoostButton = true;
		inputBlocked = false;
		fadeOverlay.visible = false;
		fadeOverlay.alpha = 0.6F;
		controlMode = raceProgress.control;
		// In split screen, player2Device of -2 selects mode 5. Any other device selects mode 6,
		// which hides all on-screen controls further down.
		if (screenMode == 2) {
			if (player2Device == -2L) {
				controlMode = 5;
			} else {
				controlMode = 6;
			}
		}
		int size = GameSettings.controllers.size();
		// On-screen touch controls are only used off television and when touch is not hidden or no
		// controller is connected. Otherwise mode 6 replaces whatever was chosen above.
		if (!Platform.isTelevision && (raceProgress.hideTouch == 0 || size <= 0)) {
			continueLabel.setText(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_touchcontinue));
		} else {
			controlMode = 6;
			continueLabel.setText(GameSettings.getString(net.po.pequenosvelozestwo.R.string.race_startcontinue));
		}
		resetInput();
		elapsedTime = 0;
		finishDelay = 0;
		tickCount = 0;
		cameraTargetX = 0.0F;
		cameraTargetZ = 0.0F;
		cameraTargetY = 0.0F;
		cameraX = 0.0F;
		cameraZ = 0.0F;
		cameraY = 0.0F;
		if (challenge != null) {
			// A challenge restarts from its initial value on every restart, not only the first
			// time.
			challenge.current = challenge.initial;
		}
		raceTime = 0L;
		startCountdown = 6;
		throttle = 0.0F;
		brakeInput = 0.0F;
		speedRatio = 0.0F;
		cameraShake = 0.0F;
		cameraShakeSpeed = 0.0F;
		lateralOffset = 0.0F;
		lateralVelocity = 0.0F;
		cameraRoll = 0.0F;
		boostLevel = 0.0F;
		boostTime = 0.0F;
		raceStarted = false;
		raceStage = 0;
		raceOver = false;
		steering = 0.0F;
		steeringWheel.rotationZ = 0.0F;
		steerRightButton.color = Color.DEFAULT;
		steerLeftButton.color = Color.DEFAULT;
		accelerateButton.color = Color.DEFAULT;
		brakeButton.color = Color.DEFAULT;
		boostButton.color = Color.DEFAULT;
		p2RightButton.color = Color.DEFAULT;
		p2LeftButton.color = Color.DEFAULT;
		p2AccelerateButton.color = Color.DEFAULT;
		p2BrakeButton.color = Color.DEFAULT;
		p2BoostButton.color = Color.DEFAULT;
		resultDialog.message.setText(endDialogText);
		resultDialog.getConfirmButton().visible = true;
		resultDialog.getCancelButton().visible = true;
		messageTimer = 0;
		lapIndex = 0;
		paused = false;
		leftPanel.hide();
		resultDialog.hide();
		resultsShown = false;
		countdownDone = false;
		lapShown = false;
		finalLapShown = false;
		wrongWayShown = false;
		recordShown = false;
		finishShown = false;
		goShown = false;
		continueLabel.visible = false;
		topTransition.progress = 0.0F;
		topTransition.close();
		playerIcon.visible = !challengeMode;
		bottomTransition.progress = 0.0F;
		bottomTransition.open();
		sideTransition.progress = 0.0F;
		sideTransition.open();
		// The total counts the player plus opponents, e.g. 7 opponents show "/8".
		racerCountLabel.setText("/" + (opponentCount + 1));
		messageLabel.setText("");
		messageLabel.visible = false;
		lapStartTime = 0L;
		lastLapTime = -1L;
		lapRecorded = false;
		recordIcon.visible = false;
		medal1Icon.texture = emptyTexture;
		medal1Icon.visible = false;
		medal2Icon.texture = emptyTexture;
		medal2Icon.visible = false;
		medal3Icon.texture = emptyTexture;
		medal3Icon.visible = false;
		currentTimeLabel.minutes = 0L;
		currentTimeLabel.seconds = 0L;
		currentTimeLabel.centiseconds = 0L;
		if (challengeMode) {
			if (challenge != null && challenge.hasNoTarget) {
				targetTime = 0L;
			} else {
				targetTime = challengeTargetTime;
			}
		} else {
			targetTime = currentTrack.bestLapTime;
		}
		if (challenge != null) {
			challengeTime = 0L;
		}
		// Splits the milliseconds into a time label, e.g. 83456 ms gives 1 min, 23 s and 45 cs.
		bestTimeLabel.minutes = targetTime / 60000L;
		long minutesMs = bestTimeLabel.minutes * 60000L;
		bestTimeLabel.seconds = (targetTime - minutesMs) / 1000L;
		long secondsMs = bestTimeLabel.seconds * 1000L;
		bestTimeLabel.centiseconds = (targetTime - secondsMs - minutesMs) / 10L;
		// A negative target time could leave negative centiseconds, so they are clamped to zero.
		if (bestTimeLabel.centiseconds < 0L) {
			bestTimeLabel.centiseconds = 0L;
		}
		for (int i = 0; i < cars.length; i++) {
			// Challenges race cars[0] alone. Network races hide cars beyond the AI count.
			if (challengeMode && i > 0) {
				cars[i].visible = false;
			}
			if (networkRace && i >= aiCars.length) {
				cars[i].visible = false;
			}
			cars[i].setLowerLimit(currentTrack.lowerLimit);
			cars[i].reset();
			// Assumes checkpointCount is at least 1; with 0 every car would start on checkpoint
			// -1.
			cars[i].checkpoint = checkpointCount - 1;
			finishTimes[i] = 0L;
			// lapTimes needs at least 99 rows, one per lap, with a column per car.
			for (int lap = 0; lap < 99; lap++) {
				lapTimes[lap][i] = 0L;
			}
		}
		pendingMode = 4;
		sentMode = 4;
		for (int i = 0; i < aiCars.length; i++) {
			aiCars[i].reset();
			// aiCars[i] pairs with connections[i - 1] because slot 0 is this device. The i > 0
			// check also keeps the index from going negative. Active remote players get state 4
			// and all others get 2.
			if (hasSaveLoaded && i > 0 && controller.connections[i - 1].active) {
				playerStates[i] = 4;
			} else {
				playerStates[i] = 2;
			}
		}
		if (networkRace) {
			// players fill the grid slots that are normally taken by cars[0]
			int playerCount = 0;
			// opponentNames must be at least as long as connections.
			for (int i = 0; i < controller.connections.length; i++) {
				if (opponentNames[i] != null && opponentNames[i].length() > 0) {
					playerCount++;
				}
			}
			// With 2, 3 or 4 players, cars[0] takes grid slot 2, 3 or 4. The other slots are
			// filled from cars[2] upward in order. For 3 players that gives cars[1], cars[2],
			// cars[0], cars[3] in slots 1 to 4.
			gridCar1 = cars[1];
			int next;
			if (playerCount == 2) {
				gridCar2 = cars[0];
				next = 2;
			} else {
				gridCar2 = cars[2];
				next = 3;
			}
			if (playerCount == 3) {
				gridCar3 = cars[0];
			} else {
				gridCar3 = cars[next];
				next++;
			}
			if (playerCount == 4) {
				gridCar4 = cars[0];
			} else {
				gridCar4 = cars[next];
			}
			gridCar5 = cars[4];
			gridCar6 = cars[5];
			gridCar7 = cars[6];
			gridCar8 = cars[7];
		} else if (!challengeMode) {
			// Split screen puts both players, cars[1] and cars[0], at the back of the grid. A
			// single player starts last in cars[0]. A challenge puts cars[0] in front.
			if (screenMode == 2) {
				gridCar1 = cars[2];
				gridCar2 = cars[3];
				gridCar3 = cars[4];
				gridCar4 = cars[5];
				gridCar5 = cars[6];
				gridCar6 = cars[7];
				gridCar7 = cars[1];
				gridCar8 = cars[0];
			} else {
				gridCar1 = cars[1];
				gridCar2 = cars[2];
				gridCar3 = cars[3];
				gridCar4 = cars[4];
				gridCar5 = cars[5];
				gridCar6 = cars[6];
				gridCar7 = cars[7];
				gridCar8 = cars[0];
			}
		} else {
			gridCar1 = cars[0];
			gridCar2 = cars[1];
			gridCar3 = cars[2];
			gridCar4 = cars[3];
			gridCar5 = cars[4];
			gridCar6 = cars[5];
			gridCar7 = cars[6];
			gridCar8 = cars[7];
		}
		Marker[] startMarkers = this.startMarkers;
		int slot = 0;
		// Markers are taken in order, one per grid slot. Markers after the eighth are ignored, and
		// with fewer than eight the remaining cars stay where reset() put them.
		for (Marker marker : startMarkers) {
			SceneNode node = marker.getNode();
			float posX = node.x;
			float posY = node.y;
			float posZ = node.z;
			float rotationY = currentTrack.rotationY;
			if (slot == 0) {
				gridCar1.setPosition(posX, posY, posZ);
				gridCar1.rotationY = rotationY;
				gridCar1.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 1) {
				gridCar2.setPosition(posX, posY, posZ);
				gridCar2.rotationY = rotationY;
				gridCar2.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 2) {
				gridCar3.setPosition(posX, posY, posZ);
				gridCar3.rotationY = rotationY;
				gridCar3.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 3) {
				gridCar4.setPosition(posX, posY, posZ);
				gridCar4.rotationY = rotationY;
				gridCar4.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 4) {
				gridCar5.setPosition(posX, posY, posZ);
				gridCar5.rotationY = rotationY;
				gridCar5.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 5) {
				gridCar6.setPosition(posX, posY, posZ);
				gridCar6.rotationY = rotationY;
				gridCar6.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 6) {
				gridCar7.setPosition(posX, posY, posZ);
				gridCar7.rotationY = rotationY;
				gridCar7.setVelocity(0.0F, 0.0F, 0.0F);
			}
			if (slot == 7) {
				gridCar8.setPosition(posX, posY, posZ);
				gridCar8.rotationY = rotationY;
				gridCar8.setVelocity(0.0F, 0.0F, 0.0F);
			}
			slot++;
		}
		cars[playerIndex].updateTransform();
		updatePositions();
		// Setting lastProgress equal to progress after placement means the first comparison sees
		// no movement from the grid.
		for (int i = 0; i < cars.length; i++) {
			cars[i].lastProgress = cars[i].progress;
		}
		positionLabel.value = cars[playerIndex].rank + 1;
		playerIcon.texture = playerIconTexture;
		if (screenMode == 2) {
			cars[player2Index].displayName = player2Label;
			player2PositionLabel.value = cars[player2Index].rank + 1;
			player2Icon.texture = player2IconTexture;
			player2RacerCountLabel.setText("/" + (opponentCount + 1));
			splitDivider.visible = true;
			player2PositionLabel.visible = true;
			player2Icon.visible = true;
			player2RacerCountLabel.visible = true;
			p2Background.visible = true;
			timeBox.visible = false;
			bestTimeBox.visible = false;
			currentTimeLabel.visible = false;
			bestTimeLabel.visible = false;
			lastLapLabel.visible = false;
			timePanel.visible = false;
		} else {
			player2PositionLabel.visible = false;
			player2Icon.visible = false;
			player2RacerCountLabel.visible = false;
			splitDivider.visible = false;
			p2Background.visible = false;
			p2PositionBox.visible = false;
			p2LapBox.visible = false;
			timeBox.visible = true;
			bestTimeBox.visible = true;
			currentTimeLabel.visible = true;
			bestTimeLabel.visible = true;
			lastLapLabel.visible = false;
			timePanel.visible = true;
		}
		// Player 2 touch buttons appear only when no controller is assigned to player 2. Their
		// boost button is never shown.
		if (screenMode == 2 && player2Controller <= 0L) {
			p2RightButton.visible = true;
			p2LeftButton.visible = true;
			p2AccelerateButton.visible = true;
			p2BrakeButton.visible = true;
			p2BoostButton.visible = false;
		} else {
			p2RightButton.visible = false;
			p2LeftButton.visible = false;
			p2AccelerateButton.visible = false;
			p2BrakeButton.visible = false;
			p2BoostButton.visible = false;
		}
		// Modes 1 and 3 steer with the wheel, mode 6 shows no touch controls, and every other mode
		// uses left and right buttons. Boost shows only in mode 2.
		if (controlMode != 1 && controlMode != 3 && controlMode != 6) {
			steerRightButton.visible = true;
			steerLeftButton.visible = true;
			steeringWheel.visible = false;
			boostButton.visible = controlMode != 2 ? false : showBoostButton;
			useWheel = false;
		} else if (controlMode != 6) {
			useWheel = true;
			steerRightButton.visible = false;
			steerLeftButton.visible = false;
			steeringWheel.visible = true;
			boostButton.visible = false;
			// touch area that steers the wheel
			if (controlMode == 3) {
				// Mode 3 steers from the left half of the screen, e.g. up to x = 640 at 1280 wide.
				// Vertically it spans from half a wheel width above the wheel to 1.5 widths below
				// its top.
				steerAreaLeft = 0;
				steerAreaRight = (int) (GameSettings.screenWidth * 0.5F);
				steerAreaTop = (int) (steeringWheel.y - steeringWheel.width * 0.5F);
				steerAreaBottom = (int) (steeringWheel.y + steeringWheel.width * 1.5F);
			} else if (controlMode == 1) {
				// Mode 1 steers by tilt, so this area is just the wheel's own bounds.
				steerAreaLeft = (int) steeringWheel.x;
				steerAreaRight = (int) (steeringWheel.x + steeringWheel.width);
				steerAreaTop = (int) steeringWheel.y;
				steerAreaBottom = (int) (steeringWheel.y + steeringWheel.height);
			}
		} else {
			steerRightButton.visible = false;
			steerLeftButton.visible = false;
			accelerateButton.visible = false;
			brakeButton.visible = false;
			boostButton.visible = false;
			steeringWheel.visible = false;
		}
		wheelCenterX = (int) (steeringWheel.x + steeringWheel.width * 0.5F);
		wheelCenterY = (int) (steeringWheel.y + steeringWheel.height * 0.5F);
		cameraRig.rotationX = 0.0F;
		cameraRig.rotationY = 0.0F;
		cameraRig.rotationZ = 0.0F;
		cameraRig.setVelocity(0.0F, 0.0F, 0.0F);
		cameraTarget.rotationX = 0.0F;
		cameraTarget.rotationY = 0.0F;
		cameraTarget.rotationZ = 0.0F;
		cameraTarget.setVelocity(0.0F, 0.0F, 0.0F);
		updateHud();
		// The intro reverses the transitions set above: the top one opens and the bottom one
		// closes.
		if (showIntro) {
			topTransition.open();
			bottomTransition.close();
		}
		// Replay data is static, so it is cleared here or the last race's frames would carry over.
		ReplayData.frames.clear();
		ReplayData.events.clear();
		ReplayData.checkpoints.clear();
		ReplayData.startTime = 0L;
		ReplayData.endTime = 0L;
		ReplayData.label = "";
	}

	/**
	 * Each of these setters turns on at most one mode flag and clears the other, so both are never
	 * true together.
	 */
	public static void setTimeAttackMode() {
		careerMode = true;
		challengeMode = false;
	}

	public static void setChallengeMode() {
		careerMode = false;
		challengeMode = true;
	}

	public static void clearModes() {
		careerMode = false;
		challengeMode = false;
	}

	@Override
	public final void onSelected(InputControl control) {
		// finishRace runs before the switch so its results exist when "raceOver" opens.
		if (control == continueButton) {
			finishRace();
			resultDialog.hide();
			ScreenSwitcher.switchTo("raceOver");
		}
		if (control == resumeButton) {
			leftPanel.hide();
			engineSound.resume();
			brakeSound.resume();
			for (int i = 0; i < cars.length; i++) {
				// Only sounds that onRestart paused while playing are resumed.
				if (gestureSensors[i].isPlaying()) {
					gestureSensors[i].resume();
				}
			}
			paused = false;
		}
		if (control == calibrateButton) {
			// current tilt becomes the neutral position
			GameSettings.tiltCalibration = gesF[2] * 57.295776F;
			calibrateDialog.hide();
			pendingMode = 2;
			paused = false;
		}
		if (control == exitButton) {
			leftPanel.hide();
			launchNextScreen();
			paused = false;
		}
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// The angle is clamped to [-89, 89], and anything below -89 stays at the -89 default.
		float angle = -89.0F;
		if (controlMode == 1) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Buffers are sized from the first event of each sensor and reused after that.
				if (gesA == null) {
					gesA = new float[event.values.length];
				}
				System.arraycopy(event.values, 0, gesA, 0, gesA.length);
			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				if (gesB == null) {
					gesB = new float[event.values.length];
				}
				System.arraycopy(event.values, 0, gesB, 0, gesB.length);
			}

			// Orientation is computed only once both an accelerometer and a magnetic reading have
			// arrived.
			if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) && gesA != null && gesB != null) {
				SensorManager.getRotationMatrix(gesC, gesE, gesA, gesB);
				// Swapping Y for Z gives the orientation of a device held upright rather than
				// lying flat.
				SensorManager.remapCoordinateSystem(gesC, SensorManager.AXIS_X, SensorManager.AXIS_Z, gesD);
				SensorManager.getOrientation(gesD, gesF);

				// A calibration of 360 degrees or more leaves steering unchanged.
				if (GameSettings.tiltCalibration < 360.0F) {
					float rawAngle = -(gesF[2] * 57.295776F - GameSettings.tiltCalibration);
					if (!(rawAngle < -89.0F)) {
						angle = rawAngle;
					}
					if (angle > 89.0F) {
						angle = 89.0F;
					}

					// inside the dead zone the car drives straight
					steering = (angle < tiltDeadZone && angle > -tiltDeadZone ? 0.0F : angle) * tiltSensitivity;
					// Scales steering by 1.6 before clamping. An angle of 20 at sensitivity 0.025
					// gives 0.5 and then 0.8, while anything past about 0.625 clamps to 1.
					steering = (float) (steering + steering * 0.6);
					if (steering > 1.0F) {
						steering = 1.0F;
					}
					if (steering < -1.0F) {
						steering = -1.0F;
					}

					// Full steering turns the wheel 90 degrees.
					steeringWheel.rotationZ = -steering * 90.0F;
				}
			}
		}
	}

	@Override
	public final void onDeselected(InputControl control) {

	}

	@Override
	public final void onRestart() {
		// Pauses the race and its sounds. Pitch is zeroed on every car sound, whether or not it is
		// playing.
		paused = true;

		engineSound.pause();
		brakeSound.pause();

		if (leftPanel.visible == false) {
			leftPanel.show();
		}

		for (int i = 0; i < cars.length; i++) {
			SoundParams params = gestureSensors[i].params;
			if (params != null) {
				params.pitch = 0.0f;
			}
			if (gestureSensors[i].isPlaying()) {
				gestureSensors[i].pause();
			}
		}
	}

	/**
	 * Challenges form three groups of nine. The career is finished when every one of the first 27
	 * has at least one star, and perfect when all have 3. The minimum starts at 3, so more than 3
	 * stars counts as 3.
	 */
	private void checkChallenges() {
		if (career.challenges.length > 3) {
			int minValue = 3;
			for (int i = 0; i < 9; i++)
				minValue = Math.min(career.challenges[i + 0 * 9].stars, minValue);

			int minValue1 = 3;
			for (int i = 0; i < 9; i++)
				minValue1 = Math.min(career.challenges[i + 1 * 9].stars, minValue1);

			int minValue2 = 3;
			for (int i = 0; i < 9; i++)
				minValue2 = Math.min(career.challenges[i + 2 * 9].stars, minValue2);

			if (minValue2 > 0 && minValue1 > 0 && minValue > 0) {
				raceProgress.finished = true;
				raceResult2.allCompleted = true;

				if (minValue2 == 3 && minValue1 == 3 && minValue == 3) {
					raceResult2.allPerfect = true;
				}
			}
		}
	}

	@Override
	public final void onUdpData(byte[] values, InetAddress source) {
		if (values == null || values.length < 2) {
			return;
		}
		// UDP packets are handled under the scene lock. Without a loaded save a packet is read as
		// a client packet, with one as a host packet.
		synchronized (this) {
			if (values[1] == headerByte && hasSaveLoaded == false) {
				// values[0] == 0 marks a control packet whose code is in values[2], so the length
				// must be above 2 first. Code 3 moves to mode 3.
				if (values[0] == 0 && values.length > 2 && values[2] == 3) {
					pendingMode = 3;
				}
				if (values[0] == commandByte) {
					readFullState(values);
				}
			}
			if (values[1] == headerByte && hasSaveLoaded) {
				if (values[0] == commandByteTwo) {
					readPlayerUpdate(values);
				}
			}
		}
	}

	@Override
	public final void onClientData(byte[] values) {
		if (values == null || values.length < 2) {
			return;
		}
		if (values[1] == headerByte && hasSaveLoaded == false) {
			if (values[0] == 0 && values.length > 2) {
				if (values[2] == 3) {
					pendingMode = 3;
				}
				// Code 5 or 6 from the host ends the race on this client.
				if (values[2] == 5 || values[2] == 6) {
					launchNextScreen();
				}
			}

			if (values[0] == commandByte && hasSaveLoaded == false) {
				readFullState(values);

				// A full state packet can itself set mode 5, and the client then leaves at once.
				if (pendingMode == 5) {
					launchNextScreen();
				}
			}
		}
	}

	@Override
	public final void onConnectionData(byte[] values, ServerConnection connection) {
		if (values == null || values.length < 2) {
			return;
		}
		if (values[1] == headerByte && hasSaveLoaded) {
			if (values[0] == 0 && values.length > 2) {
				if (values[2] == 2) {
					// State 2 marks this connection as ready.
					connection.state = 2;

					// once every connection is ready, tell all clients
					if (controller.allConnectionsReady((byte) 2)) {
						commandBuffer[0] = 0;
						commandBuffer[1] = headerByte;
						commandBuffer[2] = 3;

						controller.broadcast(commandBuffer);

						// The host enters mode 3 together with the broadcast so host and clients
						// switch at once.
						pendingMode = 3;
					}
				}
			}

			if (values[0] == commandByteTwo) {
				readPlayerUpdate(values);

				// A player update whose third byte is 2 also counts as ready.
				if (values.length > 2 && values[2] == 2) {
					connection.state = 2;

					if (controller.allConnectionsReady((byte) 2)) {
						commandBuffer[0] = 0;
						commandBuffer[1] = headerByte;
						commandBuffer[2] = 3;

						controller.broadcast(commandBuffer);

						pendingMode = 3;
					}
				}
			}
		}
	}

	@Override
	public final void onConnectionClosed(ServerConnection connection) {
		connection.close();

		int alive = 0;
		for (int i = 0; i < controller.connections.length; i++) {
			if (controller.connections[i].isConnected()) {
				alive++;
			}
		}

		// The scene is left only when no connection is still alive.
		if (alive == 0) {
			ScreenSwitcher.switchTo(gameMode);
		}
	}

	@Override
	public final void onClientClosed() {
		ScreenSwitcher.switchTo(gameMode);
	}

	@Override
	public final void onConnectionAccepted(ServerConnection connection) {
		// Connections arriving during a race are closed at once.
		connection.close();
	}

	@Override
	public final void onClientConnected(ClientConnection connection) {
	}

	@Override
	public final void onConnectFailed() {
	}

}
