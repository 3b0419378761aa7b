package net.po.pequenosvelozestwo.race;

import android.util.Log;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.gameservices.google.POGameServiceActivity;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.scene.Color;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.AchievementTracker;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.RaceResult;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.achievements.cars.CarModel;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.CarPose;
import net.po.pequenosvelozestwo.track.TimeRecord;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {

	
	private boolean cellPlayerFlag;
	private byte[] rawBuffer = new byte[182];
	public static TrackBase currentTrack;
	private CarPose[] lapData;
	public static byte cameraMode;
	public static int trackIndex;
	protected static TimeRecord bestLap;
	
	private static RaceResult raceResult;

	private AchievementTracker raceResult2;

	public static long lastTouchTime;
	public static String gameMode;
	public static CarModel playerModel;
	private Racer firstRacer;
	private Racer playerCar1;
	private Racer playerCar2;
	private Racer fourthRacer;
	private Racer fifthRacer;
	private Racer playerCar5;
	private Racer playerCar6;
	private Racer lapSlotOne;
	private Racer lapSlotTwo;
	private Racer lapSlotThree;
	private Racer lapSlotFour;
	private Racer lapSlotFive;
	private Racer lapSlotSix;
	private Racer lapSlotSeven;
	public static Color defaultColor;
	public static int defaultMaterial;
	public static CarModel opponentModel;
	public static int finishTier;
	public static int endTier;

	public static ConnectionManager controller;
	private Racer[] cars;
	public static int screenMode;
	private static int[] tallyA;
	private static int[] tallyB;
	private static int[] tallyC;
	public static boolean endingShown;
	public static boolean cellEnabled;
	public static boolean placedFlag;
	public static int[] opponentMaterials;
	public static boolean hasMultipleTracks;

	private static final String lapsLabel = GameSettings.getString(R.string.gen_laps);
	private static final String hitsLabel = GameSettings.getString(R.string.gen_hits);
	private static final String silverAchievedLabel = GameSettings.getString(R.string.race_silverAchieved);
	private static final String bronzeAchievedLabel = GameSettings.getString(R.string.race_bronzeAchieved);
	private static final String goldAchievedLabel = GameSettings.getString(R.string.race_goldAchieved);
	private static final String cleanLapBonusLabel = GameSettings.getString(R.string.race_cleanLapBonus);
	private static final String cleanRaceBonusLabel = GameSettings.getString(R.string.race_cleanRaceBonus);
	private static final String challengeAchievedLabel = GameSettings.getString(R.string.race_challengeAchieved);
	private static final String challenge10Label = GameSettings.getString(R.string.race_challenge10);
	private static final String challenge20Text = GameSettings.getString(R.string.race_challenge20);
	private static final String challenge30Label = GameSettings.getString(R.string.race_challenge30);
	private static final String challengeUnlockedText = GameSettings.getString(R.string.race_challengeUnlocked);
	private static final String carUnlockedText = GameSettings.getString(R.string.race_carUnlocked);
	private static final String keepTryingText = GameSettings.getString(R.string.race_keepTrying);

	public static CupBase trackSave;

	public static int finishIndex;

	public static CareerSave career;
	public static boolean careerMode;
	public static int countdown;
	public static boolean challengeMode;
	private static boolean ghostMode;
	public static Challenge activeSession;
	public static int frameDivisor;
	private GameProgress raceProgress;
	public static boolean levelUpPending;
	private int playerIndex;
	private int opponentIndex;
	private int collisionCount;
	public static boolean recordGhost;
	private int lapCounter;
	public static long playerOneId;
	public static long playerTwoId;
	
	public static final int[] checkpointTimes;

	private long bestLapMillis;
	private long currentLapMillis;

	public static CarSetup carPaint;
	public static CarSetup carPaintAlt;
	public static Color[] avatars;
	
	private byte pendingMode;
	private static boolean hasSaveLoaded;

	@Override
    public final void onEnter() {
    }
    
    /**
     * Each tally array is assumed to be at least as long as checkpointTimes.
     */
    public static void resetLapTallies() {
    	trackIndex = 0;
    	for(int i = 0; i < RaceScreen.checkpointTimes.length; i++) {
    		RaceScreen.checkpointTimes[i] = 0;
    		RaceScreen.tallyB[i] = 0;
    		RaceScreen.tallyC[i] = 0;
    		RaceScreen.tallyA[i] = 0;
    	}
    }
    /**
     * The result is marked finished and saved before any screen change.
     */
    private void launchNextScreen() {
		raceResult.finished = true; 
		
		saveProgress();
    	if (careerMode) {
    		career.races++;
    		Navigator.navigateTo("careerMain");
    	} else {
			if ("multiplayer".equals(gameMode) && controller != null) {
				pendingMode = 5;
			} else {
	    		Navigator.navigateTo("menu");
	    		return;
    		}
			// The save data is broadcast while the channels are still open. The listeners are then
			// handed to the multiplayer screen before navigating, so any messages that arrive
			// after this point go to that screen.
			if (RaceScreen.hasSaveLoaded) {
				prepareSaveData();
				controller.broadcast(rawBuffer);
			}
			ConnectionListener handler = (ConnectionListener) Navigator.getScreen("multiplayer");
			controller.setClientListener(handler);
			controller.setUdpListener(handler);
    		controller.closeChannels();
    		for (int i=0; i<controller.connections.length;i++) {
    			controller.connections[i].setListener(handler);
    		}
    		Navigator.navigateTo(gameMode);
    	}    	
    }

	// Stores placings and medals, pays out career rewards and opens the race-over screen.
	private void finishRace() {
		// 3 = gold, 2 = silver, 1 = bronze, 0 = none
		int raceMedal;
		// Placing is decided by reference equality. Each of these Racer fields holds whichever car
		// sits at that position, and the medal value is 3 for first, 2 for second, 1 for third and
		// 0 otherwise.
		if (firstRacer == cars[playerIndex]) {
			raceMedal = 3;
		} else if (cars[playerIndex] == playerCar1) {
			raceMedal = 2;
		} else if (cars[playerIndex] == playerCar2) {
			raceMedal = 1;
		} else {
			raceMedal = 0;
		}
		int cupMedal;
		if (lapSlotOne == cars[playerIndex]) {
			cupMedal = 3;
		} else if (cars[playerIndex] == lapSlotTwo) {
			cupMedal = 2;
		} else if (cars[playerIndex] == lapSlotThree) {
			cupMedal = 1;
		} else {
			cupMedal = 0;
		}

		raceResult.noCollisions = raceResult.collisions == 0;
		raceResult.difficulty = careerMode ? RaceScreen.activeSession.laps : raceProgress.dificulty;
		if (raceResult.lapsCompleted == currentTrack.laps + 1) {
			raceResult.completedRace = true;
		}
		
		// 8 means the player was not found in any of the seven placing slots.
		finishTier = 8;
		endTier = 8;

		if (RaceScreen.checkpointTimes[0] == 28 && trackSave != null) {
			trackSave.star = 1;
		}

		if (raceMedal==3) {
			finishTier = 1;
		} else if (raceMedal==2) {
			finishTier = 2;
		} else if (raceMedal==1) {
			finishTier = 3;
		} else if (cars[playerIndex] == fourthRacer) {
			finishTier = 4;
		} else if (cars[playerIndex] == fifthRacer) { 
			finishTier = 5;
		} else if (cars[playerIndex] == playerCar5) { 
			finishTier = 6;
		} else if (cars[playerIndex] == playerCar6) {
			finishTier = 7;
		}
		raceResult.place = finishTier;

		finishIndex = 8;
		// The opponent's place is only looked up when screenMode is 2; otherwise finishIndex stays
		// at 8.
		if (screenMode == 2) {
			if (cars[opponentIndex] == firstRacer) {
				finishIndex = 1;
			} else if (cars[opponentIndex] == playerCar1) {
				finishIndex = 2;
			} else if (cars[opponentIndex] == playerCar2) {
				finishIndex = 3;
			} else if (cars[opponentIndex] == fourthRacer) {
				finishIndex = 4;
			} else if (cars[opponentIndex] == fifthRacer) {
				finishIndex = 5;
			} else if (cars[opponentIndex] == playerCar5) {
				finishIndex = 6;
			} else if (cars[opponentIndex] == playerCar6) {
				finishIndex = 7;
			}
		}
		
		if (cupMedal==3) {
			endTier = 1;
		} else if (cupMedal==2) {
			endTier = 2;
		} else if (cupMedal==1) {
			endTier = 3;
		} else if (cars[playerIndex] == lapSlotFour) {
			endTier = 4;
		} else if (cars[playerIndex] == lapSlotFive) {
			endTier = 5;
		} else if (cars[playerIndex] == lapSlotSix) {
			endTier = 6;
		} else if (cars[playerIndex] == lapSlotSeven) {
			endTier = 7;
		}
		if (cars[opponentIndex] != lapSlotOne && cars[opponentIndex] != lapSlotTwo && cars[opponentIndex] != lapSlotThree && cars[opponentIndex] != lapSlotFour && cars[opponentIndex] != lapSlotFive && cars[opponentIndex] != lapSlotSix) {
			// no effect beyond the array lookups
		}

		// The cup tally and the hard-cup flag are only updated when cellEnabled is set.
		if (cellEnabled) {
			raceResult.gold = endTier == 1;
			
			if (raceResult.gold) {
				raceResult2.cupProgress[raceResult.slot]++;
				raceResult2.hardCupWon = raceResult2.hardCupWon || raceProgress.dificulty == 2;
			}
		}
		
		// Medal records are only raised, never lowered. Winning on a harder difficulty also raises
		// the records for every easier difficulty. Cup records change only when cellEnabled is
		// set.
		if (raceProgress.dificulty==0) {
			if (currentTrack.eMedal < raceMedal) {
				currentTrack.eMedal = raceMedal;
			}
    		if (cellEnabled) {
    			if (trackSave.eMedal < cupMedal) {
    				trackSave.eMedal = cupMedal;
    			}
    		}
		}
		if (raceProgress.dificulty==1) {
			if (currentTrack.mMedal < raceMedal) {
				currentTrack.mMedal = raceMedal;
			}
    		if (cellEnabled) {
    			if (trackSave.mMedal < cupMedal) {
    				trackSave.mMedal = cupMedal;
    			}
    		}
			if (currentTrack.eMedal < raceMedal) {
				currentTrack.eMedal = raceMedal;
			}
    		if (cellEnabled) {
    			if (trackSave.eMedal < cupMedal) {
    				trackSave.eMedal = cupMedal;
    			}
    		}
		}
		if (raceProgress.dificulty==2) {
			if (currentTrack.hMedal < raceMedal) {
				currentTrack.hMedal = raceMedal;
			}
    		if (cellEnabled) {
    			if (trackSave.hMedal < cupMedal) {
    				trackSave.hMedal = cupMedal;
    			}
    		}
			if (currentTrack.mMedal < raceMedal) {
				currentTrack.mMedal = raceMedal;
			}
    		if (cellEnabled) {
    			if (trackSave.mMedal < cupMedal) {
    				trackSave.mMedal = cupMedal;
    			}
    		}
			if (currentTrack.eMedal < raceMedal) {
				currentTrack.eMedal = raceMedal;
			}
    		if (cellEnabled) {
    			if (trackSave.eMedal < cupMedal) {
    				trackSave.eMedal = cupMedal;
    			}
    		}
		}
		placedFlag = false;
		countdown = 0;
		if (careerMode && activeSession != null && career != null) {
			long xpBonus = 0;
			long cashWon = 0;
			String goalLabel = "";
			if (activeSession.mode == Challenge.STATE_OPEN ) {
				// The score is a time, so lower is better. A completed session is judged on
				// bestLapMillis, any other on lastTouchTime.
				long score = activeSession.completed ? bestLapMillis : lastTouchTime;
				long aTime = activeSession.timeA;
				long bTime = lastTouchTime;
				// The tiers are tested from widest to narrowest, so a better result overwrites
				// goalLabel and countdown but adds to cashWon. A score inside all three limits
				// collects tickC + tickB + tickA. Stars are only ever raised, never lowered.
				if (score <= activeSession.timeC) {
					cashWon += activeSession.tickC;
					career.thirdPlaces++;
					goalLabel = bronzeAchievedLabel;
					placedFlag = true;
					countdown = 1;
					if (activeSession.stars <= 0) {
						activeSession.stars = 1;
					}
				}
				if (score <= activeSession.timeB) {
					cashWon += activeSession.tickB;
					career.secondPlaces++;
					goalLabel = silverAchievedLabel;
					placedFlag = true;
					countdown = 2;
					if (activeSession.stars < 2) {
						activeSession.stars = 2;
					}
				}
				if (score <= activeSession.timeA) {
					cashWon += activeSession.tickA;
					career.firstPlaces++;
					goalLabel = goldAchievedLabel;
					placedFlag = true;
					countdown = 3;
					if (activeSession.stars < 3) {
						activeSession.stars = 3;
					}
				}
			}
			if (activeSession.mode != Challenge.STATE_OPEN ) {
				// A lower finishTier is a better place. Tiers accumulate here the same way as with
				// the time limits above.
				if (finishTier <= activeSession.goal3) {
					cashWon += activeSession.tickC;
					career.thirdPlaces++;
					goalLabel = bronzeAchievedLabel;
					placedFlag = true;
					countdown = 1;
					if (activeSession.stars <= 0) {
						activeSession.stars = 1;
					}
				}
				if (finishTier <= activeSession.goal2) {
					cashWon += activeSession.tickB;
					career.secondPlaces++;
					goalLabel = silverAchievedLabel;
					placedFlag = true;
					countdown = 2;
					if (activeSession.stars < 2) {
						activeSession.stars = 2;
					}
				}
				if (finishTier <= activeSession.goal1) {
					cashWon += activeSession.tickA;
					career.firstPlaces++;
					goalLabel = goldAchievedLabel;
					placedFlag = true;
					countdown = 3;
					if (activeSession.stars < 3) {
						activeSession.stars = 3;
					}
				}
			}
			if (placedFlag) {
				RaceOverScreen.earningsLines.add(goalLabel);
			}
			long xpGained;
			// countdown holds the highest tier reached, 0 to 3. XP is 100%, 70%, 30% or 10% of
			// rewardBase, so a rewardBase of 1000 gives 700 for silver.
			if (countdown == 3) {
				int indexLocked = GameProgress.indexOfTrack(activeSession.track);
    			// A gold result sets the track's tracksLock entry to true and then refreshes the
    			// other locks from raceProgress.
    			raceProgress.tracksLock[indexLocked] = true;
    			GameProgress.updateTrackLocks(raceProgress);
    			raceResult2.goldCount++;
    			xpGained = activeSession.rewardBase;
			} else if (countdown == 2) {
				xpGained = (long) (activeSession.rewardBase * 0.7f);
			} else if (countdown == 1) {
				xpGained = (long) (activeSession.rewardBase * 0.3f);
			} else {
				xpGained = (long) (activeSession.rewardBase * 0.1f);
			}
			// Clean laps each add 5% of the tier cash. For example, 2000 cash with 3 clean laps
			// gives 300.
			long lapBonus = (long) (cashWon * (raceResult.cleanLapCount * 0.05f));
			// Up to 5 hits are allowed. Each hit under that adds 2% of tickA, so 2 hits with a
			// tickA of 1000 add 3 * 0.02 * 1000 = 60. Compound assignment truncates the double
			// result back into the long.
			long cleanRaceHits = 5 - collisionCount;
			if (cleanRaceHits < 0) {
				cleanRaceHits = 0;
			}
			if (cleanRaceHits > 0 && activeSession.mode != Challenge.STATE_OPEN) {
				lapBonus += cleanRaceHits * 0.02 * activeSession.tickA;
				RaceOverScreen.earningsLines.add(cleanRaceBonusLabel + " (" + hitsLabel + ": " + collisionCount + ")");
				xpBonus = (long) (xpGained * 0.05);
			}
			if (raceResult.cleanLapCount > 0) {
				RaceOverScreen.earningsLines.add(cleanLapBonusLabel + " (" + lapsLabel + ": " + raceResult.cleanLapCount + ")");
			}
			if (placedFlag) {
				RaceOverScreen.raceName = challengeAchievedLabel;
				// An index of 0 means no linked challenge. Each newly unlocked challenge or car
				// adds 5% of xpGained to the XP bonus, and each challenge also adds 10% of cashWon
				// to lapBonus.
				if (activeSession.carA > 0 && !career.challenges[activeSession.carA].unlocked) {
					Challenge challenge10 = career.challenges[activeSession.carA];
					challenge10.unlocked = true;
					RaceOverScreen.unlockLines.add(challengeUnlockedText);
					RaceOverScreen.unlockLines.add("       " + challenge10.textA);
					lapBonus += cashWon * 0.1f;
					RaceOverScreen.earningsLines.add(challenge10Label);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carB > 0 && !career.challenges[activeSession.carB].unlocked) {
					Challenge challenge20 = career.challenges[activeSession.carB];
					challenge20.unlocked = true;
					RaceOverScreen.unlockLines.add(challengeUnlockedText);
					RaceOverScreen.unlockLines.add("       " + challenge20.textA);
					lapBonus += cashWon * 0.1f;
					RaceOverScreen.earningsLines.add(challenge20Text);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carC > 0 && !career.challenges[activeSession.carC].unlocked) {
					Challenge challenge30 = career.challenges[activeSession.carC];
					challenge30.unlocked = true;
					RaceOverScreen.unlockLines.add(challengeUnlockedText);
					RaceOverScreen.unlockLines.add("       " + challenge30.textA);
					lapBonus += cashWon * 0.1f;
					RaceOverScreen.earningsLines.add(challenge30Label);
					xpBonus += xpGained * 0.05;
				}
				// A true entry in carsLock marks the car as unlocked. This block only runs the
				// first time the car is unlocked.
				if (activeSession.carD > 0 && !raceProgress.carsLock[activeSession.carD]) {
					CarModel car1 = GameProgress.carModels[activeSession.carD];
					raceProgress.carsLock[activeSession.carD] = true;
					car1.ready = false;
					RaceOverScreen.unlockLines.add(carUnlockedText);
					RaceOverScreen.unlockLines.add("       " + car1.name);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carE > 0 && !raceProgress.carsLock[activeSession.carE]) {
					CarModel car2 = GameProgress.carModels[activeSession.carE];
					raceProgress.carsLock[activeSession.carE] = true;
					car2.ready = false;
					RaceOverScreen.unlockLines.add(carUnlockedText);
					RaceOverScreen.unlockLines.add("       " + car2.name);
					xpBonus += xpGained * 0.05;
				}
				if (activeSession.carF > 0 && !raceProgress.carsLock[activeSession.carF]) {
					CarModel car3 = GameProgress.carModels[activeSession.carF];
					raceProgress.carsLock[activeSession.carF] = true;
					car3.ready = false;
					RaceOverScreen.unlockLines.add(carUnlockedText);
					RaceOverScreen.unlockLines.add("       " + car3.name);
					xpBonus += xpGained * 0.05;
				}
			} else {
				RaceOverScreen.raceName = keepTryingText;
			}
			long totalWon = cashWon + lapBonus;
			raceResult.totalEarnings = totalWon;
			career.money += totalWon;
			// Money is capped at 10,000,000 after each payout.
			if (career.money > 10000000) {
				career.money = 10000000;
			}
			career.races++;
			RaceOverScreen.totalEarnings2 = totalWon;
			RaceOverScreen.bestScore = lapBonus;
			career.xp += xpGained + xpBonus;
			if (career.level > CareerSave.xpThresholds.length) {
				career.xp = 0;
			}
			// Converts XP into levels, carrying the remainder forward. The threshold for the
			// current level is at index level - 1, and XP must strictly exceed it. For example, at
			// level 1 with 2500 XP and thresholds 1000 and 2000, one pass leaves 1500 XP at level
			// 2, and the loop stops because 1500 does not exceed 2000. The loop never raises the
			// level past xpThresholds.length.
			while (career.level < CareerSave.xpThresholds.length && career.xp > CareerSave.xpThresholds[(int)(career.level - 1)]) {
				career.xp -= CareerSave.xpThresholds[(int)(career.level - 1)];
				career.level++;
				levelUpPending = true;
			}
			if (career.level > CareerSave.xpThresholds.length) {
				career.xp = 0;
			}
			checkChallenges();
		}
		// This save runs whether or not the race was in career mode, so medal and lock changes are
		// kept either way.
		saveProgress();
		POGameServiceActivity gameService = GameEngine.getGameServiceActivity();
		// A score is submitted only when the game service is connected, cloud saving is on and the
		// session has a non-empty description. The submitted time depends on the mode: ghost uses
		// the best lap, challenge uses lastTouchTime, anything else uses the current lap.
		if (activeSession != null && gameService != null && POGameServiceActivity.isConnected() && GameProgress.cloudEnabled) {
			if (activeSession.description != null && activeSession.description.length() > 0) {
				if (ghostMode) {
					POGameServiceActivity.submitScore(activeSession.description,bestLapMillis);
				} else if (challengeMode){ 
					POGameServiceActivity.submitScore(activeSession.description,lastTouchTime);
				} else {
					POGameServiceActivity.submitScore(activeSession.description,currentLapMillis);
				}
			}
		}
    	
		Navigator.navigateTo("raceOver");
	}
	
	/**
	 * Save failures are only printed, and the race continues regardless.
	 */
	private void saveProgress() {
		try {
			Log.e("OM", "Saving");
			ObjectLoader.saveWithWriter(GameApp.getPrimaryKey(), null, GameApp.getSyncLock(), raceProgress);
			// The race record is appended and saved only while endingShown is false.
			if (!endingShown) {
				raceResult2.addRecord(raceResult);
				ObjectLoader.saveWithWriter(GameApp.getSecondaryKey(), null, raceResult2, raceResult2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A ghost is written only for a non-career challenge race where cellPlayerFlag and
		// recordGhost are both set.
		if (careerMode || !challengeMode || !cellPlayerFlag || !recordGhost) {
			return;
		}
		TimeRecord record = new TimeRecord();
		// The last model with a matching name wins. If none matches, carModel keeps its default
		// value.
		for (int i=0; i< GameProgress.carModels.length; i++) {
			if (playerModel.name.equals(GameProgress.carModels[i].name)) {
				record.carModel = i;
			}
		}
		record.lapData = lapData; 
		record.color = carPaint.color;
		record.material = carPaint.material;
		record.playerName = raceProgress.playerName;
		record.trackIndex = trackIndex;
		record.version = currentTrack.version;
		record.lapDataSize = lapCounter;
		record.cellplayer = true;
		// The checksum is computed after every field above has been filled in.
		record.computeCrc();
		try {
			ObjectLoader.saveObject("n_"+playerModel.label+"_"+currentTrack.ghostFile, "/Android/data/net.po.pequenosvelozes/files/", record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
