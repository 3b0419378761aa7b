package net.po.pequenosvelozestwo.race;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.sound.PooledSound;
import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.Model;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.EntityGroup;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.scene.ParticlePool;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.SpriteState;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.RaceResult;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.achievements.cars.CarModel;
import net.po.pequenosvelozestwo.track.TimeRecord;
import net.po.pequenosvelozestwo.track.TrackBase;
import net.po.pequenosvelozestwo.achievements.track.TrackPose;

/**
 * The race scene. Its static fields are set by other screens before load() runs and describe the
 * mode, cars and track for the next race.
 */
public final class RaceScreen extends net.po.enceladus.core.Scene implements net.po.enceladus.graphics.scene.ControlListener, net.po.enceladus.core.network.ConnectionListener{
	
	
		public static boolean careerMode;
			
		public static int countdown;
		public static Color defaultColor;
		public static int defaultMaterial;
		
		public static CarModel playerModel, opponentModel;	
		public static CareerSave career;
		
		private static RaceResult raceResult;
		public static ConnectionManager controller;
		private static boolean ghostMode;
		public static int screenMode;
		
		public static int endTier;
		public static long lastTouchTime;
		public static TrackBase currentTrack;
		
		public static boolean hasMultipleTracks;	
		public static boolean challengeMode;	
	
		
		private static final String carUnlockedMessage = net.po.enceladus.core.GameSettings.getString(R.string.race_carUnlocked);
		private static final String keepTryingMessage = net.po.enceladus.core.GameSettings.getString(R.string.race_keepTrying);
		
		private static final String firstLapText;
		private static final String lastLapText;
		private static final String boostText;
		private static final String shortcutText;
		private static final String lapTimeLabel;
		private static final String bestTimeLabel;
		private static final String bestText;
		private static final String raceResultLabel;
		private static final String leftLabel;
		private static final String finishText;
		private static final String resultText;
		private static final String gearImageName;
		private static final String handbrakeImageName;
		
		
		public static byte cameraMode;
				
		public static int frameDivisor;
		
		private static float[] gridValuesA;
		private static float[] gridValuesB;
		private static float[] gridValuesC;
		private static float[] gridValuesD;
		private static float[] gridValuesE;
		private static float[] frameCoordsA;
		private static float[] frameCoordsC;
		private static float[] frameCoordsB;
		private static float[] frameCoordsD;
		protected static TimeRecord bestLap;
		private static TimeRecord defaultBestLap;
		
		public static boolean cellEnabled;
		public static boolean endingShown;
		public static boolean aiEnabled;
		private static boolean hasSaveLoaded;
		public static boolean placedFlag;			
		public static long playerOneId, playerTwoId;
		
		public static CarSetup carPaint;
		public static CarSetup carPaintAlt;
		private static CarSetup[] carSetups;
		private static int[] excludedSlots;	
		public static int lapTarget;
		/**
		 * Grid slot index per racer, filled during load while skipping excludedSlots.
		 */
		private static int[] slotAssignments;
		public static Color[] avatars;
		/**
		 * Each entry packs a photo-skin index in its high nibble and a metal finish in its low
		 * nibble.
		 */
		public static int[] opponentMaterials;
		
		
		public static final CarModel[] carModels;
		
		public static final String[] opponentNames;

		
		public static net.po.pequenosvelozestwo.achievements.Challenge activeSession;


		private TrackPose[] lapData;
		
		
		private TextShape frameShapeA;
		private TextShape frameShapeB;
		
		
		private TextureSprite firstPlaceIcon;
		private TextureSprite bestTimer;
		private TextureSprite thirdPlaceIcon;
		private ArrayList carList;
		private EntityGroup rightRearWheel;
		private EntityGroup leftRearWheel;
		private EntityGroup rightFrontWheel;
		private EntityGroup leftFrontWheel;
		private EntityGroup rightFrontProtector;
		private EntityGroup leftFrontProtector;
		private EntityGroup lightOffGroup;
		private EntityGroup lightOnGroup;
		private EntityGroup wheelGroup;
		private EntityGroup othersGroup;
		private TextureSprite fourthPlaceIcon;
		private TextureSprite fifthPlaceIcon;
		private TextureSprite sixthPlaceIcon;
		private TextureSprite seventhPlaceIcon;
		private TextureSprite eighthPlaceIcon;
		private TextureSprite greenLight;
		private TextureSprite carSprite;
		private TextureSprite leftLight;
		private TextureSprite rightLight;
		private TriangleMesh[] startZones, obstacleZones, staticMeshesC, finishZones, boostZones, physicsBodies, checkpointZones, skyMeshes;
		private PooledSound engineSound, brakeSound, hornSound;
		private ParticlePool particleEmitter;
		private boolean benchmarkMode = false;
		private SceneRenderer leftCamera = null;
		private SceneRenderer mapCamera = null;
		private TextureSprite envMetalTexture = null;
		private TrackPose[] lapData2 = null;
		private float[] hitBuffer = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		private TextLabel2 trackLabelA;
		private TextLabel2 trackLabelB;
		private TextLabel2 trackLabelC;
		private SceneObject2 hudButtonA;
		private SceneObject2 hudButtonB;
		private SceneObject2 centerButton;
		private SceneObject2 gearButton;
		private SceneObject2 boostPad;
		private SceneObject2 altHandbrakeButton;
		private SceneObject2 clutchButton;
		private SceneObject2 hudButtonF;
		private SceneObject2 hudButtonG;
		private SceneObject2 hudButtonH;
		private SceneObject2 boostTwoPad;
		private SceneObject2 hudButtonJ;
		private boolean[] carVisible;

		// Sets up the race scene: cars, track layers, lights, controls and HUD.
		@Override
		public final void load() {
			
			GameEngine.hasVertexShaders = false;
			
			raceResult = new RaceResult();
			net.po.enceladus.core.ObjectLoader.clearMaterials();
			
			// endingShown is consumed here. It switches this load into intro mode and is saved to
			// progress, so the ending intro plays only once.
			if (endingShown){
				introMode = true;
				endingShown = false;
				
				raceProgress.endingShown = true;
				saveProgress();
				
			}else{
				
				introMode = false;
				
			}
			
			// Benchmark mode is enabled only when the player name is exactly this marker string.
			benchmarkMode = "benchmarkme#".equals(raceProgress.playerName);
			
			// Menu textures are released before the race assets load. The gc call that follows
			// lets that memory be reclaimed first.
			net.po.enceladus.core.ObjectLoader.unloadTexture("menuEnvMetal.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("menuEnv.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frame.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mask.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("bts.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mat1.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mat2.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mat3.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("mat4.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("back.jpg");
			net.po.enceladus.core.ObjectLoader.unloadTexture("title.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames2.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames3.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames4.png");
			net.po.enceladus.core.ObjectLoader.unloadTexture("frames5.png");
			
			
			System.gc();
			
			shadowLayer.setEnabled(true);
			
			if (playerModel == null) playerModel = GameProgress.carModelList[0]; 
			
			// Labels are cleared on every load. Only the challenge paths write them again.
			trackLabelA.setText("");
			trackLabelB.setText("");
			trackLabelC.setText("");
			
			
			// The intro always uses track 24, a fixed opponent lineup and 10 laps. It clears the
			// other mode flags so the code below treats it as a plain race.
			if (introMode){
				currentTrack = GameProgress.tracks[24]; 
				
				if (career != null){
					
					carPaint = career.cars[career.currentCar]; 
					playerModel = GameProgress.carModelList[ carPaint.modelIndex ]; 
					
				}else{
					
					playerModel = GameProgress.carModelListA[2]; 
					
				}
				
			
				carModels[6]= GameProgress.carModelListA[3];
				carModels[5]= GameProgress.carModelListA[3];
					
					
				carModels[4]= GameProgress.carModelListC[2];
					
				carModels[3]= GameProgress.carModelListB[2];
				carModels[2]= GameProgress.carModelListB[3];
				
				
				carModels[1]= GameProgress.carModelListC[2];
					
				carModels[0]= GameProgress.carModelListC[3];		
					
				careerMode = false;
				challengeMode = false;
				ghostMode = false;
				hasMultipleTracks = false;
				lapTarget = 10;	
				
			} else if (careerMode){
				
				currentTrack = activeSession.track; 
				carPaint = career.cars[career.currentCar]; 
				playerModel = GameProgress.carModelList[ carPaint.modelIndex ]; 
				
				
				// With uniformRewards, all seven opponents share one model. The player's own model
				// instance is used when the reward car's label matches the player's.
				if (activeSession.uniformRewards){
					
					carModels[0]= activeSession.rewardCars[0] != null? GameProgress.carModelList[ activeSession.rewardCars[0].modelIndex ] : null; 
					
					if (playerModel.label == carModels[0].label){
						
						for (int i = 0; i < carModels.length; i++)
							carModels[i]= playerModel;
						
					}else{
						
						for (int i = 0; i < carModels.length; i++)
							carModels[i]= carModels[0];
						
					}
					
				}else{
	
					
					// Slots without a reward car stay null here and are filled with model 0 after
					// the textures load.
					carModels[0]= activeSession.rewardCars[0] != null? GameProgress.carModelList[ activeSession.rewardCars[0].modelIndex ] : null; 
					
					carModels[1]= activeSession.rewardCars[1] != null? GameProgress.carModelList[ activeSession.rewardCars[1].modelIndex ] : null;
					
					carModels[2]= activeSession.rewardCars[2] != null? GameProgress.carModelList[ activeSession.rewardCars[2].modelIndex ] : null;
					
					
					carModels[3]= activeSession.rewardCars[3] != null? GameProgress.carModelList[ activeSession.rewardCars[3].modelIndex ] : null;
					
					carModels[4]= activeSession.rewardCars[4] != null? GameProgress.carModelList[ activeSession.rewardCars[4].modelIndex ] : null;
					
					carModels[5]= activeSession.rewardCars[5] != null? GameProgress.carModelList[ activeSession.rewardCars[5].modelIndex ] : null;
					
					carModels[6]= activeSession.rewardCars[6] != null? GameProgress.carModelList[ activeSession.rewardCars[6].modelIndex ] : null;
					
					
				}
					
				
				// A session counts as a challenge only while it is STATE_OPEN. Ghost mode
				// additionally needs the session to be completed.
				challengeMode = activeSession.mode == Challenge.STATE_OPEN;	
				ghostMode = activeSession.completed && challengeMode;					
				
				if (challengeMode){
					trackLabelA.setText("G: " + Challenge.formatTime(activeSession.timeA));
					trackLabelB.setText("S: " + Challenge.formatTime(activeSession.timeB));
				    trackLabelC.setText("B: " + Challenge.formatTime(activeSession.timeC));
					
					if (activeSession.selectedCar > 0){
						// 1800 poses are preallocated to record the lap, and only for sessions
						// with a selected car above 0.
						lapData = new TrackPose[1800];
						for (int i=0; i< lapData.length; i++) lapData[i] = new TrackPose();
					}
				}
				
				hasMultipleTracks = false;
				
				challengeMode = challengeMode;									
				lapTarget = activeSession.lapCount;
				
			}else { // single race		
		
				// Saved colour and material overwrite the player's paint only when aiEnabled is
				// false. The alternate paint always takes the defaults.
				if (!aiEnabled) 
					carPaint.color = raceProgress.currentColor; 
					
				carPaintAlt.color = defaultColor;
				
				if (!aiEnabled) 
					carPaint.material = raceProgress.currentMaterial;
					
				carPaintAlt.material = defaultMaterial;
				
				ghostMode = false;
				
				if (challengeMode){
											
						lapData = new TrackPose[1800];
						for (int i=0; i< lapData.length; i++) 
							lapData[i] = new TrackPose();
					
					// The best time is kept per car class A, B or C. Any other label leaves
					// bestLapTime as it was.
					if("C".equals(playerModel.label)) bestLapTime = currentTrack.bestLapTimeTTC;
					if("B".equals(playerModel.label)) bestLapTime = currentTrack.bestLapTimeTTB;
					if("A".equals(playerModel.label)) bestLapTime = currentTrack.bestLapTimeTTA;
					
					if (bestLapTime > 0)
						trackLabelA.setText(bestText);
					else
						trackLabelA.setText(bestTimeLabel);
					
					try {
						
						// The ghost is read from a file named "n_<label>_<ghostFile>". A failure
						// is only printed, and the null check below falls back to defaultBestLap.
						bestLap = (TimeRecord)net.po.enceladus.core.ObjectLoader.loadOrCreate( "n_"+playerModel.label+"_"+currentTrack.ghostFile,"/Android/data/net.po.pequenosvelozes/files/", TimeRecord.class);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					
					
					if (bestLap == null){
					
						bestLap = defaultBestLap;
						
					}else{
					
						String driverName = bestLap.playerName;
						
					}
					
					// lapData2 is replaced only when the record carries lap data. Otherwise it
					// keeps its current value.
					if (bestLap.lapData != null)lapData2 = bestLap.lapData;
					
					// In a single-race challenge the lap target comes from the track's difficulty.
					lapTarget = currentTrack.difficulty;
					
				}
				
			}
			
			raceResult.challenge = challengeMode;
			
			raceResult.carIndex = carPaint.modelIndex;
			
			if (carPaint.modelIndex >= 8){
				int modelIndex = carPaint.modelIndex;
			}
			
			raceResult.trackIndex = GameProgress.indexOfTrack(currentTrack);
			
			raceResult.cupIndex = GameProgress.cupIndexOfTrack(currentTrack);			
			
			
			
			try{
				
															
				greenLight = net.po.enceladus.core.ObjectLoader.getTexture("green.png");
				carSprite = net.po.enceladus.core.ObjectLoader.getTexture("red.png");
				leftLight = net.po.enceladus.core.ObjectLoader.getTexture(leftLabel);
				rightLight = net.po.enceladus.core.ObjectLoader.getTexture(raceResultLabel);
				firstPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("first.png");
				bestTimer = net.po.enceladus.core.ObjectLoader.getTexture("second.png");
				thirdPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("third.png");
				fourthPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("fourth.png");
				fifthPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("fifth.png");
				sixthPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("sixth.png");
				seventhPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("seventh.png");
				eighthPlaceIcon = net.po.enceladus.core.ObjectLoader.getTexture("eight.png");
				
				// Whenever a session exists, challengeMode is re-derived from it here, replacing
				// the value the single-race branch used above.
				if (activeSession != null){
				
					challengeMode = activeSession.mode == Challenge.STATE_OPEN;	
					
				}
				
				String endImageFile = resultText;
				
				// Challenges show finishText on all eight grid cells. Other races show resultText.
				if (challengeMode){
					
					endImageFile = finishText;					
					
				}
				
				gridCell8.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell11.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell6.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell4.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell7.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell5.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell9.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
				gridCell10.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(endImageFile);
								
			
				hudButtonA.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("leftbt.png");
				hudButtonF.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("leftbt.png");
				hudButtonB.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("rightbt.png");
				hudButtonG.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("rightbt.png");
				boostPad.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("turbo.png");
				boostTwoPad.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("turbo.png");
				altHandbrakeButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(handbrakeImageName);
				hudButtonJ.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(handbrakeImageName);
				gearButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(gearImageName);
				hudButtonH.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture(gearImageName);
				centerButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("wheel.png");
				clutchButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("boost.jpg");
				hudButtonK.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("boost.jpg");
				
				
				envMetalTexture = (currentTrack.envMetal != null)? net.po.enceladus.core.ObjectLoader.getTexture(currentTrack.envMetal) : null;
				
				
				controlsAlphaButton.clipRegion = net.po.enceladus.core.ObjectLoader.getTexture("camera.png");
				
				
				engineSound = net.po.enceladus.core.ObjectLoader.loadSound("engine.ogg");
				// The brake sound is a copy of the engine sample, and both get priority 100.
				brakeSound = engineSound.copy();
				engineSound.priority = 100;
				brakeSound.priority = 100;
				hornSound = net.po.enceladus.core.ObjectLoader.loadSound("horn.ogg");
				
				
				sparkEffects[0] = net.po.enceladus.core.ObjectLoader.loadSound("bump.ogg");				
				skidEffects[0] = net.po.enceladus.core.ObjectLoader.loadSound("ground.ogg");
				gestureSensors[0] = net.po.enceladus.core.ObjectLoader.loadSound("skid1.ogg");
				
				
				// Only slot 0 of each effect array is loaded. The other slots hold copies of it,
				// and the loop runs to gestureSensors.length, so all three arrays must be at least
				// that long.
				for (int j =1; j< gestureSensors.length; j++){											
					gestureSensors[j] = gestureSensors[0].copy();
					skidEffects[j] = skidEffects[0].copy();
					sparkEffects[j] = sparkEffects[0].copy();
				}				
					
				
				carModels2[0] = new SceneObject(0,0,0);
				// The flags are set on the instance handed to the loader, and the track object is
				// loaded at scale 1.7.
				carModels2[0].fixedTransform = true;
				carModels2[0].fixedLighting = true;
				carModels2[0] = net.po.enceladus.core.ObjectLoader.loadObject(carModels2[0],currentTrack.jetFile, null, textureCache, null, null, 1.7f, null);
				
				// In a challenge with a recorded ghost, every opponent slot takes the ghost's car
				// model, and slot 1 takes its material.
				if (challengeMode && bestLap.lapData != null){
					
					opponentMaterials[1] = bestLap.material;
					
					carModels[0] = GameProgress.carModelList[ bestLap.carModel ];
					carModels[1] = GameProgress.carModelList[ bestLap.carModel ];
					carModels[2] = GameProgress.carModelList[ bestLap.carModel ];
					carModels[3] = GameProgress.carModelList[ bestLap.carModel ];
					carModels[4] = GameProgress.carModelList[ bestLap.carModel ];
					carModels[5] = GameProgress.carModelList[ bestLap.carModel ];
					carModels[6] = GameProgress.carModelList[ bestLap.carModel ];
					
				}else if (carModels[0] == null){
					
					carModels[0] = GameProgress.carModelList[ 0 ];
				}
				
				if (carModels[1] == null)
					carModels[1] = GameProgress.carModelList[ 0 ];
				
				if (carModels[2] == null){
					
					carModels[2] = GameProgress.carModelList[ 0 ];
				}
				
				if (carModels[3] == null)
					carModels[3] = GameProgress.carModelList[ 0 ];
				
				if (carModels[4] == null){
					
					carModels[4] = GameProgress.carModelList[ 0 ];
				}
				
				if (carModels[5] == null)
					carModels[5] = GameProgress.carModelList[ 0 ];
				
				
				if (carModels[6] == null){
					
					carModels[6] = GameProgress.carModelList[ 0 ];
				}

				
				// hudSprites[0] shows the player's car, and hudSprites[rb] shows carModels[rb-1].
				// hudSprites therefore cannot be longer than carModels plus one.
				for (int rb=0; rb < hudSprites.length; rb++){
					
					if (rb ==0){
						hudSprites[rb] = new Quad(null, 0, 0, 0, (byte)0);	
						hudSprites[rb].texture = net.po.enceladus.core.ObjectLoader.getTexture(playerModel.thumbnailFile);
					
					}else{
					
						hudSprites[rb] = new Quad(null, 0, 0, 0, (byte)0);	
						hudSprites[rb].texture = net.po.enceladus.core.ObjectLoader.getTexture(carModels[rb-1].thumbnailFile);
					
					}
					
				}
				
				// The material byte packs two values. The high nibble picks a photo skin and the
				// low nibble (material & 15) picks the metal finish. For example, 0x23 selects
				// photos[2] as skin and metal finish 3.
				int photoCodeA = net.po.pequenosvelozestwo.achievements.CarSetup.highNibble(carPaint.material);
				
				int allocationLimit = (playerModel.photos == null? 1 : playerModel.photos.length);
				
				// A photo index past the model's photo list falls back to 0, meaning no skin. A
				// model with no photos gets a limit of 1, so only 0 passes.
				if (photoCodeA >= allocationLimit) photoCodeA = 0;
				
				String carTextureFile = null;
				String skinTextureFile = null;
				
				// A skin is loaded only together with photos[0] as its base texture. Index 0
				// leaves both null and the model keeps its own textures.
				if (photoCodeA > 0 && photoCodeA < allocationLimit){
					carTextureFile = playerModel.photos[0];
					skinTextureFile = playerModel.photos[photoCodeA];
				}
				
				
				
				cars[0] = new Racer(0,0,0);
				cars[0].setName("car0");
				cars[0] = (Racer)net.po.enceladus.core.ObjectLoader.loadObject(
									cars[0], 
									playerModel.modelFile, 
									carTextureFile, 
									skinTextureFile, 
			  						null, null, null, 0.25f, null);
				
			
				
				
				if (frameDivisor ==2){
					
					int photoCodeB = net.po.pequenosvelozestwo.achievements.CarSetup.highNibble(carPaintAlt.material);
					
					int allocationLimitB = (opponentModel.photos == null? 1 : opponentModel.photos.length);
					
					String photoMetal = null;
					String photoSkinB = null;
					
					if (photoCodeB > 0 && photoCodeB < allocationLimitB){
						photoMetal = opponentModel.photos[0];
						photoSkinB = opponentModel.photos[photoCodeB];	
					}
					
					cars[1] = new Racer(0,0,0);
					cars[1].setName("car1");
					cars[1] = (Racer)net.po.enceladus.core.ObjectLoader.loadObject(cars[1], opponentModel.modelFile, photoMetal, photoSkinB, null, null, null, 0.25f, null);
				
				}else{
					
					String photoMetalA = null;
					String photoSkinA = null;
					// Unlike the player path, this reads carModels[0].photos without a null check,
					// so every model that can land in slot 0 must have a non-null photos array.
					int ia = (opponentMaterials[1] >>> 4);
					if (ia >= carModels[0].photos.length) ia = 0;
					if (carModels[0].photos.length > 0 && ia > 0){
						photoMetalA = carModels[0].photos[0];
						photoSkinA = carModels[0].photos[ia];	
					}
					
					
					cars[1] = new Racer(0,0,0);
					cars[1].setName("car1");
					cars[1] = (Racer)net.po.enceladus.core.ObjectLoader.loadObject(cars[1], carModels[0].modelFile, photoMetalA, photoSkinA, null, null, null, 0.25f, null);
				
				}
				

				// Cars 2 to 7 use carModels[i-1], so car k (k >= 1) always uses carModels[k-1].
				// The HUD thumbnails at hudSprites[k] follow the same offset.
				for (int i = 2; i < 8; i++){				
	
					String photoMetalB = null;
					String photoSkinB = null;
					int ib = opponentMaterials[i] >>> 4;
					int ic = i-1;
					if (ib >= carModels[ic].photos.length) ib = 0;
					if (carModels[ic].photos.length > 0 && ib > 0){
						photoMetalB = carModels[ic].photos[0];
						photoSkinB = carModels[ic].photos[ib];	
					}
					
					cars[i] = new Racer(0,0,0);
					cars[i].setName("car"+i);
					cars[i] = (Racer)net.po.enceladus.core.ObjectLoader.loadObject(cars[i], carModels[ic].modelFile, photoMetalB, photoSkinB, null, null, null, 0.25f, null);
				}
				
				// Grid slot assignment. When frameDivisor is 2, entry 0 gets excludedSlots[1] and
				// the loop starts at 1. Each check advances e by at most one, and excludedSlots[0]
				// is tested before excludedSlots[1]. Example with excludedSlots {0,3} and
				// frameDivisor 1: entries 0 to 6 get 1 to 7. With frameDivisor 2: entry 0 gets 3,
				// and entries 1 to 6 get 1,2,4,5,6,7.
				int e = 0;
				int f = 0;
				
				
				if (frameDivisor == 2){
					
					slotAssignments[0] = excludedSlots[1];
					f=1;
					
				}
				
				
				// Hands out the remaining grid slots, skipping the excluded ones.
				for (int r = f; r < 7; r++){					
					
					if (e == excludedSlots[0]) e++;
					
					if ((frameDivisor == 2 && e == excludedSlots[1])) e++;
					
					slotAssignments[r] = e;
					e++;
					
				}
				
				
				Model[] airshipFaces = skyObject.getFaces();
				
				for (Model airshipModel: airshipFaces ){					
					airshipModel.getState().setTexture(net.po.enceladus.core.ObjectLoader.getTexture(currentTrack.sky));
				}
				
				
				String envFile = null;
				
				// The environment map falls back to the sky texture when the track defines none.
				if (currentTrack.env != null){
					envFile = currentTrack.env;
				}else{
					envFile = currentTrack.sky;
				}
				
				leftCamera.cameraTarget = net.po.enceladus.core.ObjectLoader.getTexture(envFile);
				mapCamera.cameraTarget = net.po.enceladus.core.ObjectLoader.getTexture(envFile);
				
				MeshPart lightSpot = carModels2[0].findMeshPart("light_pt_001");
				
				// The light direction comes from the track's "light_pt_001" part when it exists,
				// otherwise from the default position.
				if (lightSpot != null)
					setCameraVectors(new float[]{lightSpot.lightX,lightSpot.lightY,lightSpot.lightZ}, skyboxUvs, tempVertices);
				else
					setCameraVectors(defaultLightPosition, skyboxUvs, tempVertices);
			
			} catch(Exception exc) {
				
				exc.printStackTrace();
				
				// Any failure while loading assets aborts the scene as an EngineRuntimeException.
				throw new EngineRuntimeException(exc);
				
			}
			
				
			frameShapeB.setGeometry(frameCoordsA, frameCoordsB,frameCoordsC,frameCoordsD);
			frameShapeA.setGeometry(frameCoordsA, frameCoordsB,frameCoordsC,frameCoordsD);
			
			carList = new ArrayList();
			
			carList.add(cars[0]);
			carList.add(cars[1]);
			
			carList.add(cars[2]);
			carList.add(cars[3]);
			carList.add(cars[4]);
			carList.add(cars[5]);
			carList.add(cars[6]);
			carList.add(cars[7]);
			
			HashMap ht = trackLayer.getEntries();
			Iterator it = ht.values().iterator();
			ArrayList tres =  new ArrayList();
			
			while (it.hasNext()){ 
				ArrayList bp = (ArrayList)it.next();
				Iterator itb = bp.iterator();
				
				while (itb.hasNext()){
					TriangleMesh object = (TriangleMesh)itb.next();
					tres.add(object);
				}
			}
			
			// Start zones use ReverseNameComparator, while the other layers below rely on the
			// meshes' natural ordering.
			Collections.sort(tres, new ReverseNameComparator(this));
			startZones = (TriangleMesh[])tres.toArray(new TriangleMesh[0]);
			
			HashMap ht2 = shadowLayer.getEntries();
			Iterator it2 = ht2.values().iterator();
			ArrayList tres2 =  new ArrayList();
			
			while (it2.hasNext()){ 
				ArrayList bp = (ArrayList)it2.next();
				Iterator itb = bp.iterator();
				
				while (itb.hasNext()){
					TriangleMesh object = (TriangleMesh)itb.next();
					tres2.add(object);
				}
			}
			
			obstacleZones = (TriangleMesh[])tres2.toArray(new TriangleMesh[0]);
			
			HashMap ht3 = turboLayer.getEntries();
			Iterator it3 = ht3.values().iterator();
			ArrayList tres3 =  new ArrayList();
			
			while (it3.hasNext()){ 
				ArrayList bp = (ArrayList)it3.next();
				Iterator itb = bp.iterator();
				
				while (itb.hasNext()){
					TriangleMesh object = (TriangleMesh)itb.next();
					tres3.add(object);
					// Every turbo-layer mesh with a material owner gets programG and a fresh s
					// array of {0, 0.001}.
					final SpriteState os = object.getMaterial().getOwner();
					if (os != null){
						os.setShader(net.po.enceladus.core.shaders.ShaderManager.programG);
						os.s = new float[]{ 0f , 0.001f };
					}
				}
			}
			
			finishZones = (TriangleMesh[])tres3.toArray(new TriangleMesh[0]);
			
			HashMap hashMapXt = wallLayer.getEntries();
			Iterator iterXt = hashMapXt.values().iterator();
			ArrayList arrayListXt =  new ArrayList();
			
			while (iterXt.hasNext()){ 
				
				ArrayList arrayListY = (ArrayList)iterXt.next();
				Iterator iteratorY = arrayListY.iterator();
				
				while (iteratorY.hasNext()){
					TriangleMesh object = (TriangleMesh)iteratorY.next();
					arrayListXt.add(object);
				}
			}
			
			
			HashMap arrayListxY = switchWallLayer.getEntries();
			Iterator iterxY = arrayListxY.values().iterator();
			ArrayList listwY =  new ArrayList();
			
			while (iterxY.hasNext()){ 
				ArrayList arrayListY = (ArrayList)iterxY.next();
				Iterator iteratorx = arrayListY.iterator();
				
				while (iteratorx.hasNext()){
					TriangleMesh objects = (TriangleMesh)iteratorx.next();
					// Switch-wall meshes must be named with an integer, which becomes their id. A
					// non-numeric name throws NumberFormatException outside the try block and
					// aborts the load.
					objects.index = TriangleMesh.nextId;
					objects.id = Integer.parseInt(objects.name);
					listwY.add(objects);
					// These meshes are also collected in carBodyList, which is duplicated per
					// camera further down.
					carBodyList.add(objects);
				}
			}
			
			
			HashMap hashFinter = vWallLayer.getEntries();
			Iterator iteratorP = hashFinter.values().iterator();
			ArrayList bgooname =  new ArrayList();
			
			while (iteratorP.hasNext()){ 
				ArrayList arrayListX = (ArrayList)iteratorP.next();
				Iterator arrIt = arrayListX.iterator();
				while (arrIt.hasNext()){
					TriangleMesh object = (TriangleMesh)arrIt.next();
					bgooname.add(object);
				}
			}
			
			// Boost zones are the vWall meshes followed by the wall meshes, then the switch walls,
			// in that order.
			bgooname.addAll(arrayListXt);
			bgooname.addAll(listwY);
			boostZones = (TriangleMesh[])bgooname.toArray(new TriangleMesh[0]);
			
			HashMap minTextured = spawnLayer.getEntries();
			Iterator itmTextured = minTextured.values().iterator();
			ArrayList mTextured = new ArrayList();
			
			while (itmTextured.hasNext()){
				ArrayList arrayList = (ArrayList)itmTextured.next();
				Iterator itc = arrayList.iterator();
		
				while (itc.hasNext()){	
	
					TriangleMesh mesh = (TriangleMesh)itc.next();
					mTextured.add(mesh);
					
				}
			}
			
			Collections.sort(mTextured);
			physicsBodies = (TriangleMesh[])mTextured.toArray(new TriangleMesh[0]);
			
			HashMap checkpoints = sectorLayer.getEntries();
			Iterator itp = checkpoints.values().iterator();
			ArrayList bgloname =  new ArrayList();
			
			while (itp.hasNext()){ 
				ArrayList arrayListC = (ArrayList)itp.next();
				Iterator arrIt = arrayListC.iterator();
				while (arrIt.hasNext()){
					TriangleMesh object = (TriangleMesh)arrIt.next();
					bgloname.add(object);
				}
			}
			
			Collections.sort(bgloname);
			checkpointZones = (TriangleMesh[])bgloname.toArray(new TriangleMesh[0]);
			
			// carCount is set to the number of checkpoint zones, not the number of cars.
			carCount = checkpointZones.length;
			
			HashMap checkpointBoxes = waypointLayer.getEntries();
			Iterator itb = checkpointBoxes.values().iterator();
			ArrayList bgloname3 =  new ArrayList();
			
			while (itb.hasNext()){ 
				ArrayList arrayListCb = (ArrayList)itb.next();
				Iterator arrIt = arrayListCb.iterator();
				while (arrIt.hasNext()){
					TriangleMesh object = (TriangleMesh)arrIt.next();
					bgloname3.add(object);
				}
			}

			Collections.sort(bgloname3);
			skyMeshes = (TriangleMesh[])bgloname3.toArray(new TriangleMesh[0]);
			
			HashMap idBoxHt = cameraLayer.getEntries();
			Iterator idBoxIt = idBoxHt.values().iterator();
			ArrayList bgloname2 =  new ArrayList();
			
			while (idBoxIt.hasNext()){ 
				ArrayList arrayListCc = (ArrayList)idBoxIt.next();
				Iterator arrItc = arrayListCc.iterator();
				while (arrItc.hasNext()){
					TriangleMesh object = (TriangleMesh)arrItc.next();
					final String subStr = object.getName();
					// "sta" is tested first, so a name containing both "sta" and "dyn" gets flag
					// 1. Names with neither keep their current flags.
					if (subStr != null && subStr.contains("sta")) object.flags = 1;
					else if (subStr != null && subStr.contains("dyn")) object.flags = 0;
					bgloname2.add(object);
				}
			}
			
			Collections.sort(bgloname2);
			staticMeshesC = (TriangleMesh[])bgloname2.toArray(new TriangleMesh[0]);
			
			String[] staticGroups = new String[]{ "track", "grass", "shdrcv", "ground", "wall", "externalTrack"  };		
		
			// Shadow meshes are attached only at detail 3 or higher.
			if (raceProgress.detail >= 3){
								
				carModels2[0].setMeshes(obstacleZones, staticGroups);
				
				for (int i=0; i < cars.length; i++){
						
												
					if (cars[i] != null){
						
						cars[i].setMeshes(obstacleZones, null);
						
					}
						
					
				}
				
			}
			
				
			// Networked races control the car at index connectionCount. The first N cars are
			// locked, where N is the number of non-empty opponentNames among the connections.
			if (aiEnabled && controller != null){
				hasSaveLoaded = controller.connected;
				cars[controller.connectionCount].playerControlled = true;	
				playerIndex = controller.connectionCount;
				int controllerCount = 0;
				for (int i = 0; i < controller.connections.length; i++){
					if (opponentNames[i] !=null && opponentNames[i].length() > 0)						
						controllerCount++;
				}
				for (int i = 0; i < controllerCount; i++){					
					cars[i].locked = true;					
				}
			}else{			
				
				// Locally the player is car 0 and the opponent is car 1. Car 1 is
				// player-controlled only when frameDivisor is 2, and no car is player-controlled
				// during the intro.
				playerIndex = 0; opponentIndex = 1;
				hasSaveLoaded = false;
				cars[0].playerControlled = !introMode;
				if (frameDivisor == 2)
					cars[1].playerControlled = !introMode;
				else
			    	cars[1].playerControlled = false;
			    
			}
			
			// Driver name order: the career name first, then the saved player name. "Player" is
			// used when that name is null or empty.
			if (career != null)
				cars[playerIndex].driverName = career.careerName;
			else if (raceProgress.playerName == null || raceProgress.playerName.length() <= 0 )
				cars[playerIndex].driverName = "Player"; 
			else
				cars[playerIndex].driverName = raceProgress.playerName;
					 	

			cars[playerIndex].autoGearShift = raceProgress.steeringAssist;
			
			// Each AI car i gets a pace of startTotal - i*adjust. On difficulty 0, car 2 gets 0.91
			// - 2*0.05 = 0.81 and car 7 gets 0.56. On difficulty 2, car 7 gets 0.98 - 7*0.015 =
			// 0.875. Any dificulty value other than 0 or 1 uses the hardest pair.
			float adjust = (raceProgress.dificulty == 0)?0.05f:( (raceProgress.dificulty == 1)?0.03f:0.015f );
			float startTotal = (raceProgress.dificulty == 0)?0.91f:( (raceProgress.dificulty == 1)?0.95f:0.98f );
			if (careerMode){
				// Career sessions override both values with their own, falling back to 0.05 and
				// 0.91 when the session value is zero or less.
				adjust = activeSession.minCompletion > 0.0f ? activeSession.minCompletion :  0.05f;
				startTotal = (activeSession.difficulty > 0.0f ? activeSession.difficulty :  0.91f);
			}
			int activeDifficulty = careerMode? activeSession.laps : raceProgress.dificulty;
			
			// The intro gives every AI car the same pace of 1.0 by zeroing adjust.
			if (introMode){
				adjust = 0f;
				activeDifficulty = 0;
				startTotal = 1.0f;
			}
			
			// These overrides run in order, so an aiEnabled race always ends with activeDifficulty
			// 1, even in challenge mode.
			if (!careerMode && challengeMode) activeDifficulty = 2;
			
			if (aiEnabled) activeDifficulty = 1;		
			
			leftCamera.addObject(carModels2[0]);
			mapCamera.addObject(carModels2[0]);
						
			int rpi = -1;
			
			for (int i=0; i < cars.length; i++){
					
				cars[i].penaltyCount = i;
				cars[i].setTrack(skyMeshes);
					
				leftCamera.addObject(cars[i]);
				mapCamera.addObject(cars[i]);
					
				cars[i].prepare();
				
				hudSprites[i].uploadData();
				
				// The four wheel parts and both light groups are dereferenced without a check, so
				// every car model must contain them. Protectors and "others" are optional.
				rightFrontWheel = cars[i].findPart("RFWheel");
				rightFrontWheel.setEnabled(true);
				rightFrontWheel.updateBounds(false);
				rightFrontWheel.setDead();
				rightFrontWheel.setVisible(true);
				
				leftFrontWheel = cars[i].findPart("LFWheel");
				leftFrontWheel.setEnabled(true);
				leftFrontWheel.updateBounds(false);
				leftFrontWheel.setDead();
				leftFrontWheel.setVisible(true);
	
				leftRearWheel = cars[i].findPart("LBWheel");
				leftRearWheel.setEnabled(true);
				leftRearWheel.updateBounds(false);
				
				
				rightRearWheel = cars[i].findPart("RBWheel");
				rightRearWheel.setEnabled(true);
				rightRearWheel.updateBounds(false);
				
				lightOnGroup = cars[i].findPart("light_on");
				lightOnGroup.setEnabled(true);
				lightOnGroup.updateBounds(false);
				
				lightOffGroup = cars[i].findPart("light_off");
				lightOffGroup.setEnabled(true);
				lightOffGroup.updateBounds(false);

				lightOnGroup.setLit(false);
				
				
				lightOnGroup.setShader(net.po.enceladus.core.shaders.ShaderManager.programQ);
								
				if (GameSettings.shaderLevel > 2 && net.po.enceladus.core.shaders.ShaderManager.programD != null && raceProgress.detail > 2)
					lightOffGroup.setShader(net.po.enceladus.core.shaders.ShaderManager.programD);
				else if (GameSettings.effectsLevel > 2)
					lightOffGroup.setShader(net.po.enceladus.core.shaders.ShaderManager.programC);					
				else					
					lightOffGroup.setShader(net.po.enceladus.core.shaders.ShaderManager.programY);

			
				
				wheelGroup = cars[i].findParts(new String[]{ 	"others", 
																	 		"LFWheel", 
																     		"LBWheel", 
																      		"RFWheel",
																      		"RBWheel"
																	
																      	}
														);
				wheelGroup.setEnabled(true);
				wheelGroup.resetStates();
				wheelGroup.setVisible(false);
				
				othersGroup = cars[i].findPart("others");
				if (othersGroup != null){
					othersGroup.setEnabled(true);
					othersGroup.resetStates();
					othersGroup.setVisible(false);
				}
				
				rightFrontProtector = cars[i].findPart("RFProt");
				if (rightFrontProtector != null){
					rightFrontProtector.setEnabled(true);
					rightFrontProtector.updateBounds(false);
					rightFrontProtector.setDead();
					rightFrontProtector.setVisible(true);
					
					final Model protModel = cars[i].findModel("RFProt");
					
					if (protModel != null){
						
						final SpriteState protS = protModel.getState();
						protS.setTexture("rprot_metal");
						
						if ( GameSettings.effectsLevel > 3 && GameSettings.shaderLevel > 2)
							protS.setShader(net.po.enceladus.core.shaders.ShaderManager.programD);
						else if (GameSettings.effectsLevel > 2)
							protS.setShader(net.po.enceladus.core.shaders.ShaderManager.programC);					
						else					
							protS.setShader(net.po.enceladus.core.shaders.ShaderManager.programY);
						
						protS.s = new float[3];						
					}				
					
				}
				
				leftFrontProtector = cars[i].findPart("LFProt");
				if (leftFrontProtector != null){
					leftFrontProtector.setEnabled(true);
					leftFrontProtector.updateBounds(false);
					leftFrontProtector.setDead();
					leftFrontProtector.setVisible(true);
					
					final Model protModel = cars[i].findModel("LFProt");
					
					if (protModel != null){
						
						final SpriteState protS = protModel.getState();
						protS.setTexture("lprot_metal");
						
						if ( GameSettings.effectsLevel > 3 && GameSettings.shaderLevel > 2)
							protS.setShader(net.po.enceladus.core.shaders.ShaderManager.programD);
						else if (GameSettings.effectsLevel > 2)
							protS.setShader(net.po.enceladus.core.shaders.ShaderManager.programC);					
						else					
							protS.setShader(net.po.enceladus.core.shaders.ShaderManager.programY);
						
						protS.s = new float[3];							
					}				
					
				}

				
				
				
				// Front wheels and exhausts are passed crosswise: the RF part goes to the
				// left-named setter and the LF part to the right-named one. Rear wheels go to
				// same-side setters. lightOff goes to the right skid and light_on to the left.
				cars[i].setLeftExhaust(rightFrontProtector);
				cars[i].setRightExhaust(leftFrontProtector);
				
				cars[i].setEngineFx(wheelGroup);
				
				cars[i].setEngineFxSecondary(othersGroup);

				cars[i].setFrontLeftWheel(rightFrontWheel);
				cars[i].setFrontRightWheel(leftFrontWheel);
					
				cars[i].setRearLeftWheel(leftRearWheel);
				cars[i].setRearRightWheel(rightRearWheel);
					
				cars[i].setRightSkid(lightOffGroup);
				cars[i].setLeftSkid(lightOnGroup);
					
				final SpriteState too = cars[i].findModel("RFWheel").getState();
				final SpriteState tof = cars[i].findModel("LFWheel").getState();
				final SpriteState ooo = cars[i].findModel("RBWheel").getState();
				final SpriteState ofo = cars[i].findModel("LBWheel").getState();
				
				
				// Wheel shaders are replaced unless the model already uses programB or programW.
				// The choice depends on shader level, detail and whether programF exists.
				if (too.getShader() != net.po.enceladus.core.shaders.ShaderManager.programB && too.getShader() != net.po.enceladus.core.shaders.ShaderManager.programW){
					
					if (GameSettings.shaderLevel > 2 && net.po.enceladus.core.shaders.ShaderManager.programF != null && raceProgress.detail > 2){
						too.setShader(net.po.enceladus.core.shaders.ShaderManager.programF);
						tof.setShader(net.po.enceladus.core.shaders.ShaderManager.programF);
						ooo.setShader(net.po.enceladus.core.shaders.ShaderManager.programF);
						ofo.setShader(net.po.enceladus.core.shaders.ShaderManager.programF);					
					}else{
						too.setShader(net.po.enceladus.core.shaders.ShaderManager.programE);
						tof.setShader(net.po.enceladus.core.shaders.ShaderManager.programE);
						ooo.setShader(net.po.enceladus.core.shaders.ShaderManager.programE);
						ofo.setShader(net.po.enceladus.core.shaders.ShaderManager.programE);					
					}
					
					
				}
				
				
				// AI cars are every car except the player, and also except the opponent when
				// frameDivisor is 2. rpi counts AI cars from 0 and indexes rewardCars, carModels
				// and carSetups, while the pace below still uses the car index i.
				if (((i != playerIndex && frameDivisor ==1) || (frameDivisor ==2 && i != opponentIndex && i != playerIndex))){
					
					
					
					rpi++;
					
					if (activeSession != null){
						
						cars[i].driverName = activeSession.rewardCars[rpi].name;
						
						carModels[rpi].setupCar(cars[i], activeSession.rewardCars[rpi], null, activeDifficulty, (startTotal - i*adjust ), 1.0f, 1.0f, adjust);
						
						cars[i].setColor(activeSession.rewardCars[rpi].color);						
						// Only the low nibble reaches the metal finish. The high nibble was
						// already spent on the skin photo at load time.
						cars[i].applyMetalMaterial( activeSession.rewardCars[rpi].material & 15, envMetalTexture);
					}else{
					
						cars[i].driverName = CarSetup.presetThree(rpi).name;
						
						carModels[rpi].setupCar(cars[i], carSetups[rpi], null, activeDifficulty, (startTotal - i*adjust ), 1.0f, 1.0f, adjust);
						
						if (challengeMode && bestLap.lapData != null && bestLap.color != null){
							cars[i].setColor(bestLap.color);						
							cars[i].applyMetalMaterial( bestLap.material & 15, envMetalTexture);
						}else{
							cars[i].setColor(avatars[i]);
							cars[i].applyMetalMaterial( opponentMaterials[i] & 15, envMetalTexture);
						}
					}
						

					
				} else if (i == playerIndex){
					
					
						playerModel.applyTuning(cars[i], carPaint, career, activeDifficulty);
						cars[i].setColor(carPaint.color);
						cars[i].applyMetalMaterial( carPaint.material & 15, envMetalTexture);
						
				} else{
					
						playerModel.applyTuning(cars[i], carPaintAlt, career, activeDifficulty);
						cars[i].setColor(carPaintAlt.color);
						cars[i].applyMetalMaterial( carPaintAlt.material & 15, envMetalTexture);
					
				}
				
				
					
				if (aiEnabled && controller != null ){
					
					
					// Only cars with an index below the connection count take network names.
					if (i < controller.connections.length){
						if (opponentNames[i] != null && opponentNames[i].length() >0){
							carLabels[i].setText(opponentNames[i]);
							cars[i].driverName = opponentNames[i];
						}else{
							carLabels[i].setText(cars[i].driverName);
						}
						
					}
					
					
				} else {
					
					carLabels[i].setText(cars[i].driverName);
					
				}
					
				float minX = cars[i].minX;
				float maxX = cars[i].maxX; 
				float minZ = cars[i].minZ; 
				float maxZ = cars[i].maxZ;
				float minY = cars[i].minY;
				float maxY = cars[i].maxY;
				
				float rx = cars[i].radius;
				
									
				// Values derived from the bounding box. lateralGrip is the half-width. Offsets A/D
				// and B/E sit at the X and Y centres, C at 25% and F at 75% along Z. Example: minZ
				// -2 and maxZ 2 give C = -1 and F = 1.
				cars[i].lateralGrip = 0.5f*(maxX - minX);
				cars[i].wheelOffsetA = minX + 0.5f*(maxX - minX);
				cars[i].wheelOffsetB = minY + 0.5f*(maxY - minY);
				cars[i].wheelOffsetC = minZ + 0.25f*(maxZ - minZ);
				cars[i].wheelOffsetD = minX + 0.5f*(maxX - minX);
				cars[i].wheelOffsetE = minY + 0.5f*(maxY - minY);
				cars[i].wheelOffsetF = minZ + 0.75f*(maxZ - minZ);
	
			}
	
			
			leftCamera.addObject(skyObject);
			mapCamera.addObject(skyObject);
			
			// The saved camera choice resets to 0 when it is not below rewindSlots.
			cameraIndex = raceProgress.camera;			
			if (cameraIndex >= rewindSlots) 
				cameraIndex = 0;
			
			cameraIndexAlt = raceProgress.camera;
			if (cameraIndexAlt >= rewindSlots) 
				cameraIndexAlt = 0;				
			
			// Each carBodyList mesh is duplicated into two scene objects, one per camera, and the
			// original surface is hidden. The two views therefore never share an object.
			for (TriangleMesh t: carBodyList){
					
				final SceneObject cobj = new SceneObject(0,0,0);
				cobj.setParts(new MeshPart[]{ t.getMaterial().duplicate() });
				cobj.setFaces(new Model[]{ t.getSurface().copy() }); 
				
				final SceneObject cobjb = new SceneObject(0,0,0);
				cobjb.setParts(new MeshPart[]{ t.getMaterial().duplicate() });
				cobjb.setFaces(new Model[]{ t.getSurface().copy() }); 
				
				
				t.getSurface().visible = false;
				leftCamera.addObject(cobj);
				mapCamera.addObject(cobjb);
			}

			updateOpponents();
			
			if (raceProgress.detail > 0){
				leftCamera.addObject(hudSprites[0]);
				mapCamera.addObject(hudSprites[0]);
				carLabels[0].dirty = true;
				carVisible[0] = true;
				
				// In a career challenge, car 1's marker is shown only when a best-lap record
				// exists. No thumbnail is added for it.
				if (challengeMode && careerMode){
					
					if (challengeMode && bestLap!= null){
						carLabels[1].dirty = true;
						carVisible[1] = true;
					}else{
						carLabels[1].dirty = false;
						carVisible[1] = false;
					}
				}else{
					
					leftCamera.addObject(hudSprites[1]);
					mapCamera.addObject(hudSprites[1]);
					carLabels[1].dirty = true;					
					carVisible[1] = true;
							
				}

				if (!challengeMode){
				
					leftCamera.addObject(hudSprites[2]);
					mapCamera.addObject(hudSprites[2]);
					carLabels[2].dirty = true;
					carVisible[2] = true;
					
					leftCamera.addObject(hudSprites[3]);
					mapCamera.addObject(hudSprites[3]);
					carLabels[3].dirty = true;
					carVisible[3] = true;
					
					
					if (!aiEnabled){
					
						leftCamera.addObject(hudSprites[4]);
						mapCamera.addObject(hudSprites[4]);
						
						leftCamera.addObject(hudSprites[5]);
						mapCamera.addObject(hudSprites[5]);
						
						leftCamera.addObject(hudSprites[6]);
						mapCamera.addObject(hudSprites[6]);
						
						leftCamera.addObject(hudSprites[7]);
						mapCamera.addObject(hudSprites[7]);
						
						
						carLabels[4].dirty = true;
						carVisible[4] = true;
						carLabels[5].dirty = true;
						carVisible[5] = true;
						carLabels[6].dirty = true;
						carVisible[6] = true;
						carLabels[7].dirty = true;
						carVisible[7] = true;
						
						
					}else{
						carLabels[4].dirty = false;
						carVisible[4] = false;
						carLabels[5].dirty = false;
						carVisible[5] = false;
						carLabels[6].dirty = false;
						carVisible[6] = false;
						carLabels[7].dirty = false;
						carVisible[7] = false;
					}

				}else{
					carLabels[2].dirty = false;
					carVisible[2] = false;
					carLabels[3].dirty = false;
					carVisible[3] = false;
					carLabels[4].dirty = false;
					carVisible[4] = false;
					carLabels[5].dirty = false;
					carVisible[5] = false;
					carLabels[6].dirty = false;
					carVisible[6] = false;
					carLabels[7].dirty = false;
					carVisible[7] = false;
				}
				
				
				// The local player's own marker is always hidden.
				carLabels[playerIndex].dirty = false;
				carVisible[playerIndex] = false;
			}
			
			// Outside aiEnabled races this clears every label and visibility flag set above. Name
			// markers therefore show only in aiEnabled races, although the thumbnails are still
			// added to both cameras.
			if (!aiEnabled){
				carLabels[0].dirty = false;
				carLabels[1].dirty = false;
				carLabels[2].dirty = false;
				carLabels[3].dirty = false;
				carLabels[4].dirty = false;
				carLabels[5].dirty = false;
				carLabels[6].dirty = false;
				carLabels[7].dirty = false;
				carVisible[0] = false;
				carVisible[1] = false;
				carVisible[2] = false;
				carVisible[3] = false;
				carVisible[4] = false;
				carVisible[5] = false;
				carVisible[6] = false;
				carVisible[7] = false;
				
			}
		
			
			gridCell9.uploadVertices(gridValuesE);
			gridCell10.uploadVertices(gridValuesE);
			
			
			gridCell4.uploadVertices(gridValuesA);
			gridCell5.uploadVertices(gridValuesA);			

			gridCell8.uploadVertices(gridValuesC);
			gridCell11.uploadVertices(gridValuesD);
	
			
			gridCell6.uploadVertices(gridValuesB);
			gridCell7.uploadVertices(gridValuesB);
			
			
			
			leftCamera.addObject(particleEmitter);
			mapCamera.addObject(particleEmitter);
		
			
			invalidateContext();
			
			dispose();
		}
	
}
