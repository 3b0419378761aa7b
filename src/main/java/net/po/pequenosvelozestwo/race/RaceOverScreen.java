/*
 * Builds the results screen shown after a race. It composes the outcome text and spins a trophy,
 * medal or stopwatch model in a lit 3D layer. In career mode it also pages through earnings,
 * unlocks and achievements lines. initialize builds three layers (background 0, 3D scene 1, UI 2)
 * and registers the buttons. load picks and loads the model from the finishing position, release
 * writes the texts and aims the camera (calling onStop for layout), onLoad advances the spin and
 * unload frees what load took. The race outcome comes from static fields on RaceScreen, and the
 * page lists and earnings total are public statics of this class that are read here but not filled
 * here.
 */
package net.po.pequenosvelozestwo.race;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.gameservices.google.POGameServiceActivity;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.Challenge;

/**
 * Implements ControlListener so the four buttons registered in initialize report back through
 * onSelected.
 */
public final class RaceOverScreen extends Scene implements ControlListener {
	
	/**
	 * Every user-facing string is looked up once, when the class is first initialised, so it keeps
	 * the language in effect at that moment. Titles are built by joining these pieces, so spacing
	 * comes from the resources themselves, apart from the leading space release adds to player
	 * names.
	 */
	private static final String msgNotFinished = GameSettings.getString(R.string.raceover_youDidntMakeIt), msgBestTimeBeaten = GameSettings
			.getString(R.string.raceover_bestTimeBeaten), msgWellDone = GameSettings.getString(R.string.raceover_wellDone),
			msgCongratulations = GameSettings.getString(R.string.raceover_congratulations), msgWon = GameSettings
					.getString(R.string.raceover_won), msgFinishEighth = GameSettings.getString(R.string.raceover_finishEighth),
			msgFinishSeventh = GameSettings.getString(R.string.raceover_finishSeventh), msgFinishSixth = GameSettings
					.getString(R.string.raceover_finishSixth), msgFinishFifth = GameSettings.getString(R.string.raceover_finishFifth),
			msgFinishFourth = GameSettings.getString(R.string.raceover_finishFourth), msgFinishThird = GameSettings
					.getString(R.string.raceover_finishThird), msgFinishSecond = GameSettings.getString(R.string.raceover_finishSecond),
			msgBetterLuck = GameSettings.getString(R.string.raceover_betterLuck), msgKeepTrying = GameSettings
					.getString(R.string.raceover_keePTrying), msgChallengeAchieved = GameSettings
					.getString(R.string.raceover_challengeAchieved), msgGlobalRankingLoading = GameSettings
					.getString(R.string.raceover_globalRankingLoading), textGlobalRanking = GameSettings
					.getString(R.string.raceover_globalRanking), textGlobalRankingNotFound = GameSettings
					.getString(R.string.raceover_globalRankingNotFound), textGlobalRankingError = GameSettings
					.getString(R.string.raceover_globalRankingError), textGoldTrophy = GameSettings
					.getString(R.string.raceover_goldTrophy), textSilverTrophy = GameSettings
					.getString(R.string.raceover_silverTrophy), textBronzeTrophy = GameSettings
					.getString(R.string.raceover_bronzeTrophy), textPlayer2 = GameSettings
					.getString(R.string.raceover_player2), textPlayer1 = GameSettings.getString(R.string.raceover_player1),
			textYouve = GameSettings.getString(R.string.raceover_youve), textBestTime = GameSettings.getString(R.string.raceover_bestTime),
			textPoints = GameSettings.getString(R.string.gen_points), textCup = GameSettings.getString(R.string.gen_cup),
			textRaceMode = GameSettings.getString(R.string.career_raceMode);
	
	/**
	 * RGB tints applied to the loaded model in load: gold for first, silver for second and for the
	 * medals and stopwatch, bronze for third.
	 */
	private static final Color bronzeColor = new Color(0.41f, 0.17f, 0.0f), silverColor = new Color(0.74f, 0.74f, 0.74f), goldColor = new Color(
			0.97f, 0.72f, 0.22f);
	
	/**
	 * Chosen in release from GameProgress.dificulty: 0 gives easy, 1 normal, and any other value
	 * hard.
	 */
	private static final String textHard = GameSettings.getString(R.string.gen_hard), textNormal = GameSettings.getString(R.string.gen_normal),
			textEasy = GameSettings.getString(R.string.gen_easy);
	
	/**
	 * Pads to at least two digits, so 5 prints as 05 and 123 stays 123; used for every part of the
	 * mm:ss:cc times.
	 */
	private DecimalFormat twoDigitFormat = new DecimalFormat("00");
	
	/**
	 * Registered in initialize as components 0, 1 and 2: backgroundLayer, the lit 3D scene holding
	 * the model, and uiLayer with the labels and buttons.
	 */
	private SceneRenderer uiLayer, backgroundLayer, scene;
	/**
	 * trophyModel starts empty and is replaced by the result of ObjectLoader.loadObject in load;
	 * unload swaps in a fresh empty one. sceneCamera is the lit object built in initialize, and
	 * release overwrites its position.
	 */
	private SceneObject trophyModel = new SceneObject(0, 0, 0), sceneCamera;
	
	/**
	 * resultTitle carries the outcome message, statusText the mode, track or cup line, and
	 * resultSubtitle the career ranking line; onStop places subtitle and status at the same spot.
	 */
	private TextLabel2 resultTitle = new TextLabel2("", 0, 0), resultSubtitle = new TextLabel2("", 0, 0), statusText = new TextLabel2("", 0, 0);
	
	private SceneObject2 backgroundSprite = new SceneObject2();
	
	/**
	 * Of these, only totalEarnings2 is read in this class, as the number on the earnings page.
	 */
	public static long bestScore, totalEarnings2;
	public static String raceName;
	
	/**
	 * Lines for the three career pages, read back as Strings; a page has eight left slots, so a
	 * list longer than eight would index past leftSlots.
	 */
	public static final List earningsLines = new ArrayList(), unlockLines = new ArrayList(), achievementLines = new ArrayList();
	
	/**
	 * Array order is page order: pageIndex 1 shows earningsLines, 2 unlockLines and 3
	 * achievementLines. lineGroups.length (3) is the last page before Continue leaves.
	 */
	private static final List[] lineGroups = { earningsLines, unlockLines, achievementLines };
	
	/**
	 * Heading for the career pages; its flag stays off on the result page.
	 */
	private TextLabel2 earningsTitle = new TextLabel2("", 0, 0);
	
	private SceneObject2 framesSprite = new SceneObject2();
	
	/**
	 * Two columns of eight rows laid out in onStop; only the left column receives text in
	 * onSelected.
	 */
	private TextLabel2 leftSlot1 = new TextLabel2("1", 0, 0), leftSlot2 = new TextLabel2("2", 0, 0), leftSlot3 = new TextLabel2("3", 0, 0),
			leftSlot4 = new TextLabel2("4", 0, 0), leftSlot5 = new TextLabel2("5", 0, 0), leftSlot6 = new TextLabel2("6", 0, 0),
			leftSlot7 = new TextLabel2("5", 0, 0), leftSlot8 = new TextLabel2("6", 0, 0), rightSlot1 = new TextLabel2("1", 0, 0),
			rightSlot2 = new TextLabel2("2", 0, 0), rightSlot3 = new TextLabel2("3", 0, 0), rightSlot4 = new TextLabel2("4", 0, 0),
			rightSlot5 = new TextLabel2("5", 0, 0), rightSlot6 = new TextLabel2("6", 0, 0), rightSlot7 = new TextLabel2("5", 0, 0),
			rightSlot8 = new TextLabel2("6", 0, 0);
	
	/**
	 * Let the pages and hideRankSlots loop by index; slot i sits at row i of the layout.
	 */
	private TextLabel2 leftSlots[] = new TextLabel2[] { leftSlot1, leftSlot2, leftSlot3, leftSlot4, leftSlot5, leftSlot6, leftSlot7,
			leftSlot8 }, rightSlots[] = new TextLabel2[] { rightSlot1, rightSlot2, rightSlot3, rightSlot4, rightSlot5, rightSlot6,
			rightSlot7, rightSlot8 };
	
	/**
	 * Both start with the same total text; totalEarnings is overwritten with the number on the
	 * earnings page.
	 */
	private TextLabel2 totalLabel = new TextLabel2(GameSettings.getString(R.string.raceover_total), 0, 0), totalEarnings = new TextLabel2(
			GameSettings.getString(R.string.raceover_total), 0, 0);
	
	/**
	 * The side frames share frames.png, while framesSprite uses frames2.png; all four sprites live
	 * in the background layer.
	 */
	private SceneObject2 leftFrames = new SceneObject2(), rightFrames = new SceneObject2();
	
	/**
	 * 0 is the result page and 1 to 3 are the career pages from lineGroups; release resets it to
	 * 0.
	 */
	private int pageIndex = 0;
	
	/**
	 * The 200 by 30 size given here is replaced in onStop by sizes taken from the screen.
	 */
	private TextShape backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30), leaderboardButton = new TextShape(
			GameSettings.getString(R.string.career_leaderboard), 0, 0, 200, 30), tryAgainButton = new TextShape(GameSettings
			.getString(R.string.raceover_tryAgain), 0, 0, 200, 30), continueButton = new TextShape(GameSettings
			.getString(R.string.raceover_continue), 0, 0, 200, 30);
	
	/**
	 * Taken fresh from GameApp in release and used there only for the difficulty.
	 */
	private GameProgress progress;
	
	public RaceOverScreen(SceneManager sceneManager) {
		super(sceneManager);
	}
	
	/**
	 * Saves stats, aims the light and camera at the model, then decides the rank and writes every
	 * text. The model must already have been loaded by load, because the camera distance uses its
	 * bounds.
	 */
	@Override
	protected final void release() {
		GameApp.getStats().submitChangedAchievements();
		GameApp.saveStats();
		Frustum frustum = scene.getCamera();
		
		// One array supplies both the light position and the eye position; its fourth value is 0.
		float ambientLight[] = new float[] { -2.5f, 2.5f, 9.5f, 0.0f };
		sceneCamera.position = ambientLight;
		float lightX = ambientLight[0];
		float lightY = ambientLight[1];
		float lightZ = ambientLight[2];
		// Normalised light direction
		float magnitude = (float) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
		// For this vector the length is sqrt(6.25 + 6.25 + 90.25), about 10.14, so the direction
		// comes out near (-0.25, 0.25, 0.94).
		SceneObject.lightDirection = new float[] { lightX / magnitude, lightY / magnitude, lightZ / magnitude };
		// Built as a new array, so later writes to sceneCamera.position do not move the eye.
		SceneObject.eyePosition = new float[] { ambientLight[0], ambientLight[1], ambientLight[2] };
		// The camera starts at the model's position looking at it, then backs off by 80% of the
		// model's depth (a model 2 units deep puts it 1.6 back) before the fixed vertical shift
		// and two rotations.
		frustum.lookAt(trophyModel);
		frustum.copyPosition(trophyModel);
		frustum.moveForward(-(trophyModel.maxZ - trophyModel.minZ) * 0.8f);
		frustum.moveUp(-4.4f);
		frustum.rotate(1.1f, 0, 0);
		frustum.rotate(0, -0.3f, 0);
		progress = GameApp.getProgress();
		
		String difficultyLabel = progress.dificulty == 0 ? textEasy : progress.dificulty == 1 ? textNormal : textHard;
		// Single-player defaults: the title names the player with textYouve and adds no second
		// player; secondaryPosition is read only when frameDivisor is 2.
		String primaryPlayer = textYouve;
		String secondaryPlayer = "";
		int secondaryPosition = 5;
		int finishRank;
		// With hasMultipleTracks (the cup case, as statusText shows below) the rank is endTier.
		// With frameDivisor 2, the lower of finishTier and finishIndex leads the title. For
		// example, finishTier 3 and finishIndex 5 give rank 3 with player 1 first and player 2
		// appended at position 5. A tie also puts player 1 first.
		if (RaceScreen.hasMultipleTracks) {
			finishRank = RaceScreen.endTier;
		} else {
			if (RaceScreen.frameDivisor == 2) {
				finishRank = Math.min(RaceScreen.finishIndex, RaceScreen.finishTier);
				if (RaceScreen.finishTier == finishRank) {
					primaryPlayer = textPlayer1;
					secondaryPosition = RaceScreen.finishIndex;
					secondaryPlayer = textPlayer2;
				} else {
					primaryPlayer = textPlayer2;
					secondaryPosition = RaceScreen.finishTier;
					secondaryPlayer = textPlayer1;
				}
			} else {
				finishRank = RaceScreen.finishTier;
			}
		}
		trophyModel.dirty = true;
		// Indexed by RaceScreen.countdown, which must be 0 to 3: 0 appends nothing, 1 bronze, 2
		// silver, 3 gold.
		String trophyNames[] = new String[] { "", textBronzeTrophy, textSilverTrophy, textGoldTrophy };
		// onStop first lays out every label and sets the button flags for the current mode; the
		// lines after it then clear the slot, total and subtitle flags for the result page.
		onStop();
		hideRankSlots();
		totalLabel.dirty = false;
		totalEarnings.dirty = false;
		resultSubtitle.setText("");
		resultSubtitle.dirty = false;
		// Career shows the challenge outcome and a ranking-loading line. A top-5 score request
		// goes out only when online and the session has a non-empty description.
		if (RaceScreen.careerMode) {
			statusText.setText("");
			if (RaceScreen.placedFlag) {
				resultTitle.setText(new StringBuilder(String.valueOf(msgChallengeAchieved)).append(trophyNames[RaceScreen.countdown]).toString());
			} else {
				resultTitle.setText(msgKeepTrying);
			}
			resultSubtitle.setText(msgGlobalRankingLoading);
			resultSubtitle.dirty = true;
			if (GameApp.isOnlineReady() && RaceScreen.activeSession != null && RaceScreen.activeSession.description != null
					&& RaceScreen.activeSession.description.length() > 0) {
				GameEngine.getGameServiceActivity();
				POGameServiceActivity.loadTopScores(RaceScreen.activeSession.description, 5);
			}
		} else if (RaceScreen.challengeMode) {
			// The best time is picked by the player model label A, B or C; any other label leaves
			// it at 0, which prints as 00:00:00.
			long bestTime = 0L;
			if ("C".equals(RaceScreen.playerModel.label)) {
				bestTime = RaceScreen.currentTrack.bestLapTimeTTC;
			}
			if ("B".equals(RaceScreen.playerModel.label)) {
				bestTime = RaceScreen.currentTrack.bestLapTimeTTB;
			}
			if ("A".equals(RaceScreen.playerModel.label)) {
				bestTime = RaceScreen.currentTrack.bestLapTimeTTA;
			}
			// Times are in milliseconds, split into minutes, seconds and hundredths. For example,
			// 83456 gives 1 minute with 23456 left, 23 seconds, then (23456 - 23000) / 10 = 45,
			// shown as 01:23:45.
			long bestMinutes = bestTime / 60000;
			long remainingBest = bestTime - (bestMinutes * 1000 * 60);
			long bestSeconds = remainingBest / 1000;
			long bestCentiseconds = (remainingBest - (bestSeconds * 1000)) / 10;
			long deathTime = RaceScreen.lastTouchTime;
			long deathMinutes = deathTime / 60000;
			long remainingDeath = deathTime - (deathMinutes * 1000 * 60);
			long deathSeconds = remainingDeath / 1000;
			long deathCentiseconds = (remainingDeath - (deathSeconds * 1000)) / 10;
			// With cellEnabled the title carries only the best time; otherwise it shows
			// lastTouchTime and then the best time on a second line.
			if (RaceScreen.cellEnabled) {
				resultTitle.setText(new StringBuilder(String.valueOf(msgBestTimeBeaten)).append(twoDigitFormat.format(bestMinutes))
						.append(":").append(twoDigitFormat.format(bestSeconds)).append(":").append(twoDigitFormat.format(bestCentiseconds))
						.toString());
			} else {
				resultTitle.setText(new StringBuilder(String.valueOf(msgNotFinished)).append(twoDigitFormat.format(deathMinutes))
						.append(":").append(twoDigitFormat.format(deathSeconds)).append(":").append(twoDigitFormat.format(deathCentiseconds))
						.append("\n").append(textBestTime).append(":").append(twoDigitFormat.format(bestMinutes)).append(":")
						.append(twoDigitFormat.format(bestSeconds)).append(":").append(twoDigitFormat.format(bestCentiseconds)).toString());
			}
			statusText.setText(new StringBuilder(String.valueOf(textRaceMode)).append(": ").append(RaceScreen.currentTrack.name).append("(")
					.append(difficultyLabel).append(")").toString());
		} else {
			// The leading space keeps the name off the message before it; an empty secondaryPlayer
			// becomes a single space.
			if (!primaryPlayer.startsWith(" ")) {
				primaryPlayer = " " + primaryPlayer;
			}
			if (!secondaryPlayer.startsWith(" ")) {
				secondaryPlayer = " " + secondaryPlayer;
			}
			// Ranks 1 to 7 each have their own message; 8 and any other value, including 0 or
			// negative, take the eighth-place text. Rank 3 opens with a newline instead of a lead
			// message.
			if (finishRank == 1) {
				resultTitle.setText(new StringBuilder(String.valueOf(msgCongratulations)).append(primaryPlayer).append(msgWon).toString());
			} else if (finishRank == 2) {
				resultTitle.setText(new StringBuilder(String.valueOf(msgWellDone)).append(primaryPlayer).append(msgFinishSecond).toString());
			} else if (finishRank == 3) {
				resultTitle.setText("\n" + primaryPlayer + msgFinishThird);
			} else if (finishRank == 4) {
				resultTitle.setText(new StringBuilder(String.valueOf(msgBetterLuck)).append(primaryPlayer).append(msgFinishFourth)
						.toString());
			} else if (finishRank == 5) {
				resultTitle.setText(new StringBuilder(String.valueOf(msgBetterLuck)).append(primaryPlayer).append(msgFinishFifth).toString());
			} else if (finishRank == 6) {
				resultTitle.setText(new StringBuilder(String.valueOf(msgBetterLuck)).append(primaryPlayer).append(msgFinishSixth).toString());
			} else if (finishRank == 7) {
				resultTitle.setText(new StringBuilder(String.valueOf(msgBetterLuck)).append(primaryPlayer).append(msgFinishSeventh)
						.toString());
			} else {
				resultTitle.setText(new StringBuilder(String.valueOf(msgBetterLuck)).append(primaryPlayer).append(msgFinishEighth).toString());
			}
			// With frameDivisor 2 the other player's position is appended to the same title: 2 to
			// 7 by their messages, anything else as eighth. If hasMultipleTracks is also set, the
			// branch that sets these was skipped, so position 5 is appended with a blank name.
			if (RaceScreen.frameDivisor == 2) {
				if (secondaryPosition == 2) {
					resultTitle.setText(new StringBuilder(String.valueOf(resultTitle.getText())).append(secondaryPlayer)
							.append(msgFinishSecond).toString());
				} else if (secondaryPosition == 3) {
					resultTitle.setText(new StringBuilder(String.valueOf(resultTitle.getText())).append(secondaryPlayer)
							.append(msgFinishThird).toString());
				} else if (secondaryPosition == 4) {
					resultTitle.setText(new StringBuilder(String.valueOf(resultTitle.getText())).append(secondaryPlayer)
							.append(msgFinishFourth).toString());
				} else if (secondaryPosition == 5) {
					resultTitle.setText(new StringBuilder(String.valueOf(resultTitle.getText())).append(secondaryPlayer)
							.append(msgFinishFifth).toString());
				} else if (secondaryPosition == 6) {
					resultTitle.setText(new StringBuilder(String.valueOf(resultTitle.getText())).append(secondaryPlayer)
							.append(msgFinishSixth).toString());
				} else if (secondaryPosition == 7) {
					resultTitle.setText(new StringBuilder(String.valueOf(resultTitle.getText())).append(secondaryPlayer)
							.append(msgFinishSeventh).toString());
				} else {
					resultTitle.setText(new StringBuilder(String.valueOf(resultTitle.getText())).append(secondaryPlayer)
							.append(msgFinishEighth).toString());
				}
			}
			// Cup races show the cup name and the points held in checkpointTimes[0]; single races
			// show the track name with the difficulty in brackets.
			if (RaceScreen.hasMultipleTracks) {
				statusText.setText(new StringBuilder(String.valueOf(textCup)).append(": ").append(RaceScreen.trackSave.cupName).append("\n")
						.append(textPoints).append(":").append(RaceScreen.checkpointTimes[0]).toString());
			} else {
				statusText.setText(new StringBuilder(String.valueOf(textRaceMode)).append(": ").append(RaceScreen.currentTrack.name)
						.append("(").append(difficultyLabel).append(")").toString());
			}
		}
		// Initial focus matches the button onStop flags on for the mode: Continue in career mode,
		// Back otherwise.
		if (RaceScreen.careerMode) {
			uiLayer.selectChild(continueButton);
		} else {
			uiLayer.selectChild(backButton);
		}
		// Returns to the result page, so the next Continue starts paging from earnings.
		pageIndex = 0;
	}
	
	/**
	 * Clears the flag on all sixteen slot labels. Pages set it again only on the slots they fill,
	 * so rows left from an earlier, longer page are cleared.
	 */
	private final void hideRankSlots() {
		for (TextLabel2 leftSlot : leftSlots) {
			leftSlot.dirty = false;
		}
		for (TextLabel2 rightSlot : rightSlots) {
			rightSlot.dirty = false;
		}
	}
	
	/**
	 * Places and sizes every label, button and sprite as fractions of GameSettings.screenWidth and
	 * screenHeight. It also resets the title flags and the button flags for the current mode.
	 */
	@Override
	public final void onStop() {
		backgroundSprite.right = GameSettings.screenWidth;
		backgroundSprite.top = GameSettings.screenHeight;
		resultTitle.x = GameSettings.screenWidth * 0.75f;
		resultTitle.y = GameSettings.screenHeight * 0.45f;
		resultTitle.setScale(GameSettings.screenHeight * 0.09f);
		resultTitle.alignment = 2;
		earningsTitle.setScale((int) (GameSettings.screenHeight * 0.1));
		earningsTitle.x = GameSettings.screenWidth * 0.65f;
		earningsTitle.y = earningsTitle.getScale();
		earningsTitle.alignment = 2;
		// Rows start at 28% of the height and step by 0.6/11 of it. For a height of 480 that is
		// 134.4 and about 26.2, which puts row 8 near 317.7 and the total row, at 8.5 steps, near
		// 356.9.
		float slotY = GameSettings.screenHeight * 0.28f;
		float slotSpacing = GameSettings.screenHeight * 0.6f / 11.0f;
		leftSlot1.x = GameSettings.screenWidth * 0.5f;
		leftSlot1.y = slotY + slotSpacing * 0.0f;
		leftSlot1.setScale(GameSettings.screenHeight * 0.06f);
		rightSlot1.x = GameSettings.screenWidth * 0.7f;
		rightSlot1.y = slotY + slotSpacing * 0.0f;
		rightSlot1.setScale(GameSettings.screenHeight * 0.06f);
		leftSlot2.x = GameSettings.screenWidth * 0.5f;
		leftSlot2.y = slotY + slotSpacing * 1.0f;
		leftSlot2.setScale(GameSettings.screenHeight * 0.06f);
		rightSlot2.x = GameSettings.screenWidth * 0.7f;
		rightSlot2.y = slotY + slotSpacing * 1.0f;
		rightSlot2.setScale(GameSettings.screenHeight * 0.06f);
		leftSlot3.x = GameSettings.screenWidth * 0.5f;
		leftSlot3.y = slotY + slotSpacing * 2.0f;
		leftSlot3.setScale(GameSettings.screenHeight * 0.06f);
		rightSlot3.x = GameSettings.screenWidth * 0.7f;
		rightSlot3.y = slotY + slotSpacing * 2.0f;
		rightSlot3.setScale(GameSettings.screenHeight * 0.06f);
		leftSlot4.x = GameSettings.screenWidth * 0.5f;
		leftSlot4.y = slotY + slotSpacing * 3.0f;
		leftSlot4.setScale(GameSettings.screenHeight * 0.06f);
		rightSlot4.x = GameSettings.screenWidth * 0.7f;
		rightSlot4.y = slotY + slotSpacing * 3.0f;
		rightSlot4.setScale(GameSettings.screenHeight * 0.06f);
		leftSlot5.x = GameSettings.screenWidth * 0.5f;
		leftSlot5.y = slotY + slotSpacing * 4.0f;
		leftSlot5.setScale(GameSettings.screenHeight * 0.06f);
		rightSlot5.x = GameSettings.screenWidth * 0.7f;
		rightSlot5.y = slotY + slotSpacing * 4.0f;
		rightSlot5.setScale(GameSettings.screenHeight * 0.06f);
		leftSlot6.x = GameSettings.screenWidth * 0.5f;
		leftSlot6.y = slotY + slotSpacing * 5.0f;
		leftSlot6.setScale(GameSettings.screenHeight * 0.06f);
		rightSlot6.x = GameSettings.screenWidth * 0.7f;
		rightSlot6.y = slotY + slotSpacing * 5.0f;
		rightSlot6.setScale(GameSettings.screenHeight * 0.06f);
		leftSlot7.x = GameSettings.screenWidth * 0.5f;
		leftSlot7.y = slotY + slotSpacing * 6.0f;
		leftSlot7.setScale(GameSettings.screenHeight * 0.06f);
		rightSlot7.x = GameSettings.screenWidth * 0.7f;
		rightSlot7.y = slotY + slotSpacing * 6.0f;
		rightSlot7.setScale(GameSettings.screenHeight * 0.06f);
		leftSlot8.x = GameSettings.screenWidth * 0.5f;
		leftSlot8.y = slotY + slotSpacing * 7.0f;
		leftSlot8.setScale(GameSettings.screenHeight * 0.06f);
		rightSlot8.x = GameSettings.screenWidth * 0.7f;
		rightSlot8.y = slotY + slotSpacing * 7.0f;
		rightSlot8.setScale(GameSettings.screenHeight * 0.06f);
		totalLabel.x = GameSettings.screenWidth * 0.5f;
		totalLabel.y = slotY + slotSpacing * 8.5f;
		totalLabel.setScale(GameSettings.screenHeight * 0.07f);
		totalEarnings.x = GameSettings.screenWidth * 0.8f;
		totalEarnings.y = slotY + slotSpacing * 8.5f;
		totalEarnings.setScale(GameSettings.screenHeight * 0.07f);
		resultSubtitle.x = GameSettings.screenWidth * 0.75f;
		resultSubtitle.y = GameSettings.screenHeight * 0.75f;
		resultSubtitle.setScale(GameSettings.screenHeight * 0.07f);
		resultSubtitle.alignment = 2;
		statusText.x = GameSettings.screenWidth * 0.75f;
		statusText.y = GameSettings.screenHeight * 0.75f;
		statusText.setScale(GameSettings.screenHeight * 0.07f);
		statusText.alignment = 2;
		// Back and Leaderboard share the lower-left spot, and Try Again and Continue the
		// lower-right; the flags set below turn on at most one button of each pair.
		backButton.x = GameSettings.screenWidth * 0.1f;
		backButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		backButton.top = GameSettings.screenHeight * 0.12f;
		backButton.right = GameSettings.screenWidth * 0.3f;
		backButton.setTextScale(GameSettings.screenHeight * 0.07f);
		leaderboardButton.x = GameSettings.screenWidth * 0.1f;
		leaderboardButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		leaderboardButton.top = GameSettings.screenHeight * 0.12f;
		leaderboardButton.right = GameSettings.screenWidth * 0.3f;
		leaderboardButton.setTextScale(GameSettings.screenHeight * 0.07f);
		tryAgainButton.x = GameSettings.screenWidth * 0.6f;
		tryAgainButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		tryAgainButton.top = GameSettings.screenHeight * 0.12f;
		tryAgainButton.right = GameSettings.screenWidth * 0.3f;
		tryAgainButton.setTextScale(GameSettings.screenHeight * 0.07f);
		continueButton.x = GameSettings.screenWidth * 0.6f;
		continueButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		continueButton.top = GameSettings.screenHeight * 0.12f;
		continueButton.right = GameSettings.screenWidth * 0.3f;
		continueButton.setTextScale(GameSettings.screenHeight * 0.07f);
		// The left frame starts 7% past the left edge; both side frames are 40% of the width and
		// full height.
		leftFrames.x = -GameSettings.screenWidth * 0.07f;
		leftFrames.y = 0.0f;
		leftFrames.right = GameSettings.screenWidth * 0.4f;
		leftFrames.top = GameSettings.screenHeight;
		rightFrames.x = GameSettings.screenWidth * 0.67f;
		rightFrames.y = 0.0f;
		rightFrames.right = GameSettings.screenWidth * 0.4f;
		rightFrames.top = GameSettings.screenHeight;
		framesSprite.x = 0.0f;
		framesSprite.y = GameSettings.screenHeight * 0.22f;
		framesSprite.right = GameSettings.screenWidth;
		framesSprite.top = GameSettings.screenHeight * 0.64f;
		backButton.getLabel2().alignment = 2;
		leaderboardButton.getLabel2().alignment = 2;
		tryAgainButton.getLabel2().alignment = 2;
		continueButton.getLabel2().alignment = 2;
		// Career mode flags Continue on, and Leaderboard only when online. Other modes flag Back
		// on, and Try Again when AI is off or there is no controller.
		if (RaceScreen.careerMode) {
			backButton.dirty = false;
			leaderboardButton.dirty = GameApp.isOnlineReady();
			tryAgainButton.dirty = false;
			continueButton.dirty = true;
		} else {
			leaderboardButton.dirty = false;
			backButton.dirty = true;
			tryAgainButton.dirty = !RaceScreen.aiEnabled || RaceScreen.controller == null;
			continueButton.dirty = false;
		}
		// The result page uses resultTitle; earningsTitle stays off until a career page sets it.
		resultTitle.dirty = true;
		earningsTitle.dirty = false;
	}
	
	/**
	 * Adds 0.5 to the model's Y rotation on each call, so repeated calls keep it turning.
	 */
	@Override
	public final void onLoad() {
		trophyModel.rotationY = trophyModel.rotationY + 0.5f;
	}
	
	/**
	 * Loads textures and the single model that fits the result, then sets button and frame
	 * geometry and adds the model to the 3D scene. Failures outside the first texture group are
	 * rethrown as EngineRuntimeException.
	 */
	@Override
	public final void load() {
		try {
			GameEngine.hasVertexShaders = true;
			ObjectLoader.clearMaterials();
			// Failures in this group are caught and dropped, so loading continues to the model
			// even without the environment, background or button textures.
			try {
				scene.cameraTarget = ObjectLoader.getTexture("menuEnv.jpg");
				backgroundSprite.clipRegion = ObjectLoader.getTexture("back.jpg");
				TextureSprite bts = ObjectLoader.getTexture("bts.png");
				backButton.replaceEffect(bts);
				leaderboardButton.replaceEffect(bts);
				tryAgainButton.replaceEffect(bts);
				continueButton.replaceEffect(bts);
			} catch (Exception e) {
			}
			// placement picks the model, with a default of 7. Career maps countdown 3, 2, 1 to 1,
			// 2, 3 (countdown 2 loads the silver trophy) and anything else to 7. Challenge mode
			// gives -1, the stopwatch. Otherwise the cup or finish position is used directly.
			int placement = 7;
			if (RaceScreen.hasMultipleTracks) {
				placement = RaceScreen.endTier;
			} else if (!RaceScreen.challengeMode) {
				placement = RaceScreen.finishTier;
			}
			if (RaceScreen.careerMode) {
				if (RaceScreen.countdown == 3) {
					placement = 1;
				} else if (RaceScreen.countdown == 2) {
					placement = 2;
				} else if (RaceScreen.countdown == 1) {
					placement = 3;
				} else {
					placement = 7;
				}
			} else if (RaceScreen.challengeMode) {
				placement = -1;
			}
			// 1 to 3 are trophies and 4 to 6 are medals. For 7, 8 or any unmatched value no file
			// is loaded, and the empty trophyModel is still added to the scene below.
			if (placement == 3) {
				trophyModel = ObjectLoader.loadObject(trophyModel, "trophy_b.jet", null, null, null, null, 1.0f, null);
				trophyModel.setColor(bronzeColor);
			}
			if (placement == 2) {
				trophyModel = ObjectLoader.loadObject(trophyModel, "trophy_s.jet", null, null, null, null, 1.0f, null);
				trophyModel.setColor(silverColor);
			}
			if (placement == 1) {
				trophyModel = ObjectLoader.loadObject(trophyModel, "trophy_g.jet", null, null, null, null, 1.0f, null);
				trophyModel.setColor(goldColor);
			}
			if (placement == 4) {
				trophyModel = ObjectLoader.loadObject(trophyModel, "medal_1.jet", null, null, null, null, 1.0f, null);
				trophyModel.setColor(silverColor);
			}
			if (placement == 5) {
				trophyModel = ObjectLoader.loadObject(trophyModel, "medal_2.jet", null, null, null, null, 1.0f, null);
				trophyModel.setColor(silverColor);
			}
			if (placement == 6) {
				trophyModel = ObjectLoader.loadObject(trophyModel, "medal_3.jet", null, null, null, null, 1.0f, null);
				trophyModel.setColor(silverColor);
			}
			if (placement == -1) {
				trophyModel = ObjectLoader.loadObject(trophyModel, "stopwatch.jet", null, null, null, null, 1.0f, null);
				trophyModel.setColor(silverColor);
			}
			// Both frame textures are fetched by name, and unload releases them by the same names.
			TextureSprite frames = ObjectLoader.getTexture("frames.png");
			TextureSprite frames2 = ObjectLoader.getTexture("frames2.png");
			frames.active = false;
			frames2.active = false;
			leftFrames.clipRegion = frames;
			rightFrames.clipRegion = frames;
			framesSprite.clipRegion = frames2;
		} catch (Exception e2) {
			throw new EngineRuntimeException(e2);
		}
		backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		leaderboardButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		tryAgainButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		continueButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		leftFrames.uploadVertices(uvSliceD);
		rightFrames.uploadVertices(uvSliceE);
		framesSprite.uploadVertices(uvSliceC);
		// Added after loadObject has replaced trophyModel, so the scene holds the loaded instance;
		// unload removes this same one.
		scene.addObject(trophyModel);
	}
	
	@Override
	public final void unload() {
		ObjectLoader.releaseTexture(scene.cameraTarget);
		ObjectLoader.unloadTexture("frames.png");
		ObjectLoader.unloadTexture("frames2.png");
		ObjectLoader.unloadObject(trophyModel);
		backButton.release();
		leaderboardButton.release();
		tryAgainButton.release();
		continueButton.release();
		leftFrames.release();
		rightFrames.release();
		framesSprite.release();
		scene.removeObject(trophyModel);
		// A fresh empty object gives the next load a clean target, and a result with no placement
		// model carries nothing over.
		trophyModel = new SceneObject(0, 0, 0);
	}
	
	@Override
	public final void initialize() {
		// Three renderers numbered 0, 1 and 2; the 3D one uses MODE_SECOND and gets lighting
		// below.
		scene = new SceneRenderer(1, SceneRenderer.MODE_SECOND);
		backgroundLayer = new SceneRenderer(0, 0);
		uiLayer = new SceneRenderer(2, 0);
		try {
			// Built with the extra flag and its diffuse and ambient colours; the position set here
			// is replaced in release.
			sceneCamera = new SceneObject(0, 0, 0, true, 0);
			sceneCamera.position = new float[] { -1.5f, -0.6f, 1.5f, 0.0f };
			sceneCamera.diffuse = new float[] { 1.0f, 1.0f, 0.95f, 1.0f };
			sceneCamera.ambient = new float[] { 1.0f, 1.0f, 0.95f, 1.0f };
			scene.addObject(sceneCamera);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineRuntimeException(e);
		}
		scene.enableLighting(true);
		scene.markProjectionDirty();
		scene.scale2 = 60;
		// Every label and button is added once here; the pages later change only their text and
		// flags, never the layer contents.
		uiLayer.addObject(resultTitle);
		uiLayer.addObject(statusText);
		uiLayer.addObject(resultSubtitle);
		uiLayer.addObject(earningsTitle);
		uiLayer.addObject(leftSlot1);
		uiLayer.addObject(leftSlot2);
		uiLayer.addObject(leftSlot3);
		uiLayer.addObject(leftSlot4);
		uiLayer.addObject(leftSlot5);
		uiLayer.addObject(leftSlot6);
		uiLayer.addObject(leftSlot7);
		uiLayer.addObject(leftSlot8);
		uiLayer.addObject(rightSlot1);
		uiLayer.addObject(rightSlot2);
		uiLayer.addObject(rightSlot3);
		uiLayer.addObject(rightSlot4);
		uiLayer.addObject(rightSlot5);
		uiLayer.addObject(rightSlot6);
		uiLayer.addObject(rightSlot7);
		uiLayer.addObject(rightSlot8);
		uiLayer.addObject(totalLabel);
		uiLayer.addObject(totalEarnings);
		uiLayer.addObject(backButton);
		uiLayer.addObject(leaderboardButton);
		uiLayer.addObject(tryAgainButton);
		uiLayer.addObject(continueButton);
		// Selections on any of the four buttons come back to onSelected.
		backButton.addListener(this);
		leaderboardButton.addListener(this);
		tryAgainButton.addListener(this);
		continueButton.addListener(this);
		backgroundLayer.addObject(backgroundSprite);
		backgroundLayer.addObject(framesSprite);
		backgroundLayer.addObject(leftFrames);
		backgroundLayer.addObject(rightFrames);
		// Component indices match the layer numbers the renderers were created with above.
		setComponent(0, backgroundLayer);
		setComponent(1, scene);
		setComponent(2, uiLayer);
		dispose();
	}
	
	@Override
	public final void onEnter() {
		
	}
	
	@Override
	public final void onMessage(MotionEventData event) {
		
	}
	
	/**
	 * Maps key codes to button actions: code 4 acts as Back at once. For codes 97, 100, 13 and 189
	 * in career mode, or when Back has focus, the first press moves focus to Continue. A further
	 * press with Continue focused leaves through the Back path, so these keys never turn pages.
	 * Otherwise focus moves to Back.
	 */
	@Override
	public final void onPurchaseCompleted(KeyEventData keyEvent) {
		int keyCode = keyEvent.getKeyCode();
		if (keyCode == 4) {
			onSelected(backButton);
		}
		if (keyCode == 97 || keyCode == 100 || keyCode == 13 || keyCode == 189) {
			InputControl selectedControl = uiLayer.getSelectedChild();
			if (RaceScreen.careerMode || selectedControl == backButton) {
				if (selectedControl != continueButton) {
					uiLayer.selectChild(continueButton);
				} else {
					onSelected(backButton);
				}
			} else {
				uiLayer.selectChild(backButton);
			}
		}
	}
	
	@Override
	public final void onDeselected(InputControl inputControl) {
		
	}
	
	/**
	 * Back returns to RaceScreen.gameMode, Try Again requests the racing scene, Leaderboard opens
	 * the session's board, and Continue turns the career pages.
	 */
	@Override
	public final void onSelected(InputControl inputControl) {
		if (inputControl == backButton) {
			host.requestScene(RaceScreen.gameMode);
		}
		// Opens the board only when a session, a game service activity and a non-empty description
		// all exist.
		if (inputControl == leaderboardButton && RaceScreen.activeSession != null) {
			POGameServiceActivity pogsa = GameEngine.getGameServiceActivity();
			Challenge session = RaceScreen.activeSession;
			if (pogsa != null && session.description != null && session.description.length() > 0) {
				pogsa.showLeaderboard(session.description, 4200);
			}
		}
		if (inputControl == tryAgainButton) {
			host.requestScene("racing");
		}
		if (inputControl == continueButton) {
			// instance is read only when a page's list is empty, so a null activeSession fails
			// only then. A page is skipped only when its list is empty and selectedCar is 0 or
			// less. For example, with no earnings lines and two unlock lines, one press goes from
			// 0 past 1 to 2.
			Challenge instance = RaceScreen.activeSession;
			// Advance to the next results page, skipping empty ones
			do {
				pageIndex++;
				if (pageIndex > lineGroups.length) {
					break;
				}
			} while (lineGroups[pageIndex - 1].isEmpty() && instance.selectedCar <= 0);
			// Outside career mode, Continue always leaves the screen. In career mode it leaves
			// once pageIndex passes lineGroups.length, which is 3.
			if (!RaceScreen.careerMode || (pageIndex > lineGroups.length && pageIndex > 1)) {
				host.requestScene(RaceScreen.gameMode);
				return;
			}
			// Earnings page: turns off the result title and subtitle and turns on the total.
			if (pageIndex == 1) {
				resultTitle.dirty = false;
				resultSubtitle.dirty = false;
				earningsTitle.setText("Earnings");
				hideRankSlots();
				int slotIndex = 0;
				// Slots fill in list order from row 0; rows past the last line stay cleared by
				// hideRankSlots.
				for (Iterator iterator = earningsLines.iterator(); iterator.hasNext();) {
					String line = (String) iterator.next();
					leftSlots[slotIndex].setText(line);
					leftSlots[slotIndex].dirty = true;
					slotIndex++;
				}
				totalLabel.dirty = true;
				totalEarnings.dirty = true;
				// Shown as the plain number, with no grouping or currency.
				totalEarnings.setText(totalEarnings2 + "");
				earningsTitle.dirty = true;
			}
			// Unlocks and Achievements clear the result and total flags again, because a press can
			// land on either one straight from the result page when earlier lists are skipped.
			if (pageIndex == 2) {
				earningsTitle.setText("Unlocks");
				earningsTitle.dirty = true;
				hideRankSlots();
				int slotIndex = 0;
				for (Iterator iterator = unlockLines.iterator(); iterator.hasNext();) {
					String line = (String) iterator.next();
					leftSlots[slotIndex].setText(line);
					leftSlots[slotIndex].dirty = true;
					slotIndex++;
				}
				totalLabel.dirty = false;
				totalEarnings.dirty = false;
				resultTitle.dirty = false;
				resultSubtitle.dirty = false;
			}
			if (pageIndex == 3) {
				earningsTitle.setText("Achievements");
				earningsTitle.dirty = true;
				hideRankSlots();
				int slotIndex = 0;
				for (Iterator iterator = achievementLines.iterator(); iterator.hasNext();) {
					String line = (String) iterator.next();
					leftSlots[slotIndex].setText(line);
					leftSlots[slotIndex].dirty = true;
					slotIndex++;
				}
				totalLabel.dirty = false;
				totalEarnings.dirty = false;
				resultTitle.dirty = false;
				resultSubtitle.dirty = false;
				// Last page; the next press pushes pageIndex to 4, which breaks the loop and
				// leaves.
				return;
			}
		}
	}
}
