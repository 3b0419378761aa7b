package net.po.pequenosvelozestwo.race;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import net.po.enceladus.core.EngineState;
import net.po.enceladus.core.Platform;
import net.po.enceladus.core.Screen;
import net.po.enceladus.core.audio.Sound;
import net.po.enceladus.core.audio.SoundInstance;
import net.po.enceladus.core.network.Connection;
import net.po.enceladus.core.network.NetworkListener;
import net.po.enceladus.core.shaders.ShaderSet;
import net.po.enceladus.core.Texture;
import net.po.enceladus.math.Rotation;
import net.po.enceladus.scene.Camera;
import net.po.enceladus.scene.Lighting;
import net.po.enceladus.scene.Model;
import net.po.enceladus.scene.ParticleSystem;
import net.po.enceladus.scene.TimeLabel;
import net.po.enceladus.scene.panels.ScrollPanel;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.scene.view.Dialog;
import net.po.enceladus.scene.view.Projection;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.game.Car;
import net.po.pequenosvelozestwo.game.CarColor;
import net.po.pequenosvelozestwo.game.Career;
import net.po.pequenosvelozestwo.game.RaceStats;
import net.po.pequenosvelozestwo.game.RecordSession;
import net.po.pequenosvelozestwo.game.TrailParticle;
import net.po.pequenosvelozestwo.game.ghost.GhostFrame;
import net.po.pequenosvelozestwo.game.ghost.GhostLap;
import net.po.pequenosvelozestwo.game.ghost.GhostSession;
import net.po.pequenosvelozestwo.game.track.TrackRecord;

/**
 * Race screen. onLoad runs the whole per-tick update: start lights, input, network blending,
 * particles, the ghost lap, shadows and the post-race result panels.
 */
public final class RaceScreen extends Screen implements ControlListener, NetworkListener {
   public static int countdown;
   public static Model followCamera;
   public static TrackRecord trackSave;
   public static Career career;
   private static RaceStats raceResult;
   public static Connection controller;
   public static GhostSession currentTrack;
   public static boolean hasMultipleTracks;
   public static boolean challengeMode;
   private static final String playerLabel = Platform.getString(R.string.racing_player2);
   private static final String lapsLabel = Platform.getString(R.string.gen_laps);
   private static final String bronzeAchievedLabel = Platform.getString(R.string.race_bronzeAchieved);
   private static final String goldAchievedLabel = Platform.getString(R.string.race_goldAchieved);
   private static final String cleanLapBonusLabel = Platform.getString(R.string.race_cleanLapBonus);
   private static final String challenge20Text = Platform.getString(R.string.race_challenge20);
   private static final String challenge30Label = Platform.getString(R.string.race_challenge30);
   private static final String challengeUnlockedText = Platform.getString(R.string.race_challengeUnlocked);
   private static final String lapTimeLabel;
   private static final String bestText;
   private static final String leftLabel;
   private static final String resultText;
   public static byte cameraMode;
   private static final String[] carNames;
   public static int playerCount;
   private static float[] orientationCache;
   private static float[] positionCache;
   private static float[] velocityCache;
   private static float[] rotationCache;
   private static float[] scaleCache;
   protected static GhostLap bestLap;
   public static boolean onlineMode;
   private static boolean hasSaveLoaded;
   public static boolean placedFlag;
   public static long playerOneId;
   public static long playerTwoId;
   public static CarColor carPaint;
   public static CarColor carPaintAlt;
   public static int currentRank;
   public static RecordSession activeSession;
   /**
    * Static, so championship totals outlive a single RaceScreen instance.
    */
   public static final int[] pointTotals;
   private static int[] tallyA;
   private static int[] tallyB;
   private static int[] tallyC;
   private ByteBuffer stateBuffer;
   private ByteBuffer stateBufferIn;
   private GhostFrame[] lapData;
   private ScrollPanel scrollingPanel;
   private Dialog pauseDialog;
   private Texture lightTexture1;
   private Texture lightTexture2;
   private Texture lightTexture3;
   private ArrayList carList;
   private float cameraStep;
   private boolean cellPlayerFlag;
   private Texture lightTexture4;
   private Texture lightTexture5;
   private Texture lightTexture6;
   private Texture lightTexture7;
   private Texture lightTexture8;
   private Texture greenLight;
   private Texture rightLight;
   private Car firstRacer;
   private Car secondRacer;
   private Car thirdRacer;
   private Car fourthRacer;
   private Car fifthRacer;
   private Car sixthRacer;
   private Car seventhRacer;
   private Car eighthRacer;
   private Car lapSlotOne;
   private Car lapSlotTwo;
   private Car lapSlotThree;
   private Car lapSlotFour;
   private Car lapSlotFive;
   private Car lapSlotSix;
   private Car lapSlotSeven;
   private float steerInput;
   private float throttleInput;
   private float boostInput;
   private float nitroInput;
   private float tiltX;
   private float tiltAxisY;
   private float tiltAxisZ;
   private float steerInputTwo;
   private float throttleInputTwo;
   private float boostInputTwo;
   private float nitroInputTwo;
   private float tiltXTwo;
   private float tiltYTwo;
   private float tiltZTwo;
   private boolean autoReplay;
   private Sound engineSound;
   private Sound brakeSound;
   private Sound hornSound;
   private Camera leftTouch;
   private byte pendingMode;
   private ParticleSystem particles;
   private int buttonMode;
   private boolean benchmarkMode = false;
   private Projection leftCamera = null;
   private Projection mapCamera = null;
   private Texture envMetalTexture = null;
   private byte[] commandBuffer = new byte[3];
   private byte[] dataBuffer = new byte[40];
   private byte[] rawBuffer = new byte[182];
   private byte[] altDataBuffer = new byte[40];
   private byte[] altRawBuffer = new byte[182];
   /**
    * ByteBuffer.wrap shares rawBuffer, so writes through this view land in the array that is sent.
    */
   private ByteBuffer rawBufferView = ByteBuffer.wrap(rawBuffer, 0, 182);
   private ByteBuffer dataBufferView = ByteBuffer.wrap(dataBuffer, 0, 40);
   private GhostFrame[] lapData2 = null;
   /**
    * Shared scratch output for Rotation calls, so the per-tick rotation work allocates nothing.
    */
   private float[] offsetScratch = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
   private float[] velocityScratch3 = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
   private float[] offsetScratch2 = new float[]{0.0F, 0.0F};
   private int scratchIndex = 0;
   private TimeLabel raceClock;
   private TimeLabel lapClock;
   private TimeLabel messageClock;

   @Override
   public final void onLoad() {
      // When refreshPending is set (the pause dialog at tick 10), offline play stops updating.
      // Online play keeps ticking so state is still sent.
      if (!refreshPending || onlineMode) {
         ++frameTicks;
         // Network sends start on tick 11. Before the full save is loaded only the 40-byte player
         // update goes out; after it, the 182-byte full state does.
         if (frameTicks > 10L) {
            if (onlineMode) {
               if (!hasSaveLoaded) {
                  writePlayerUpdate();
                  controller.sendPlayerData(dataBuffer);
               } else {
                  prepareSaveData();
                  controller.sendFullState(rawBuffer);
               }

               // Online, the rest of the tick is skipped until pendingMode reaches 3, and the
               // screen reports lastState 2 meanwhile.
               if (pendingMode != 3) {
                  lastState = 2;
                  return;
               }
            }

            // Online, before the save is loaded, raceProgress is not counted locally. It follows
            // the network clock instead (see the assignment from elapsedTime below).
            if (!onlineMode || hasSaveLoaded) {
               ++raceProgress;
            }
         }

         if (benchmarkMode) {
            debugLabel.setText("/" + (currentRank + 1) + " FPS: " + EngineState.fps + " BPS: " + EngineState.bps);
         }

         // Runs exactly once, on tick 10. The dialog path sets refreshPending, which halts offline
         // updates through the check at the top.
         if (frameTicks == 10L) {
            if (!cellPlayerFlag && Platform.screenHeight > 360.0F && buttonMode == 1) {
               pauseDialog.visible = true;
               refreshPending = true;
            } else {
               pendingMode = 2;
            }
         }

         if (overlayShown && autoReplay) {
            scrollCredits();
         }

         // A full speedRatio fills half the frame. For example, ratio 0.5 on a 200-pixel frame
         // gives 50 pixels.
         speedBar.width = racers[playerOneIndex].speedRatio * speedBarFrame.width * 0.5F;
         if (playerCount == 2) {
            speedBarTwo.width = racers[playerTwoIndex].speedRatio * speedBarFrame.width * 0.5F;
         }

         // Camera distance is recomputed each tick, with the previous value kept. It drives
         // name-tag fade and size and skid sound priority.
         float dt = leftTouch.x - racers[0].x;
         float dx = leftTouch.y - racers[0].y;
         float dy = leftTouch.z - racers[0].z;
         racers[0].prevCameraDistance = racers[0].cameraDistance;
         racers[0].cameraDistance = (float)Math.sqrt((double)(dt * dt + dx * dx + dy * dy));
         dt = leftTouch.x - racers[1].x;
         dx = leftTouch.y - racers[1].y;
         dy = leftTouch.z - racers[1].z;
         racers[1].prevCameraDistance = racers[1].cameraDistance;
         racers[1].cameraDistance = (float)Math.sqrt((double)(dt * dt + dx * dx + dy * dy));
         if (ShaderSet.standard.params.length > 0) {
            ShaderSet.standard.params[0] = 0.3F;
         }

         // In challenge mode only racers 0 and 1 are tracked, so the other entries are skipped.
         if (!challengeMode) {
            for(int i = 2; i < racers.length; ++i) {
               dt = leftTouch.x - racers[i].x;
               dx = leftTouch.y - racers[i].y;
               dy = leftTouch.z - racers[i].z;
               racers[i].prevCameraDistance = racers[i].cameraDistance;
               racers[i].cameraDistance = (float)Math.sqrt((double)(dt * dt + dx * dx + dy * dy));
            }
         }

         refreshSlots();
         // activeSlot counts ticks down to 0. The message and its clock are hidden on the tick it
         // reaches 0.
         if (activeSlot > 0) {
            --activeSlot;
            if (activeSlot == 0) {
               messageText.visible = false;
               messageClock.visible = false;
            }
         }

         updateOpponents();
         if (!autoReplay) {
            // The start sequence is driven by raceProgress. 50–149 shows the ready sign and starts
            // the engine loops, then one red light is added at each of 150, 200 and 250. At 300
            // all three turn green and the race begins. Each step tests its own visibility so it
            // fires only once.
            if (raceProgress >= 50L && raceProgress < 150L && !readySign.visible) {
               readySign.texture = this.rightLight;
               readySign.visible = true;
               if (!this.engineSound.isPlaying()) {
                  this.engineSound.setPosition(0.0F);
                  this.engineSound.loop();
               }

               if (!this.brakeSound.isPlaying()) {
                  this.brakeSound.setPosition(0.0F);
                  this.brakeSound.loop();
               }
            }

            if (raceProgress >= 150L && raceProgress < 200L && !startLightLeft.visible) {
               readySign.visible = false;
               this.hornSound.pitch = 1.0F;
               this.hornSound.start();
               startLightLeft.visible = true;
            }

            if (raceProgress >= 200L && raceProgress < 250L && !startLightMiddle.visible) {
               this.hornSound.pitch = 1.0F;
               this.hornSound.start();
               startLightMiddle.visible = true;
            }

            if (raceProgress >= 250L && raceProgress < 300L && !startLightRight.visible) {
               this.hornSound.pitch = 1.0F;
               this.hornSound.start();
               startLightRight.visible = true;
            }

            // From here on autoReplay means the race is running; it gates timing, input and
            // physics.
            if (raceProgress >= 300L && !autoReplay) {
               this.hornSound.pitch = 1.3F;
               this.hornSound.start();
               startLightLeft.texture = this.greenLight;
               startLightMiddle.texture = this.greenLight;
               startLightRight.texture = this.greenLight;
               autoReplay = true;
            }
         }

         if (autoReplay) {
            if (!this.engineSound.isPlaying()) {
               this.engineSound.setPosition(0.0F);
               this.engineSound.loop();
            }

            if (!this.brakeSound.isPlaying()) {
               this.brakeSound.setPosition(0.0F);
               this.brakeSound.loop();
            }

            if (!cellPlayerFlag) {
               this.lapElapsed[0] += frameStep;
            }

            // Opponents' times stop accumulating once their lapsCompleted exceeds currentRank,
            // which freezes their finishing time.
            if (!challengeMode) {
               if (racers[1].lapsCompleted <= currentRank) {
                  this.lapElapsed[1] += frameStep;
               }

               if (racers[2].lapsCompleted <= currentRank) {
                  this.lapElapsed[2] += frameStep;
               }

               if (racers[3].lapsCompleted <= currentRank) {
                  this.lapElapsed[3] += frameStep;
               }

               if (racers[4].lapsCompleted <= currentRank) {
                  this.lapElapsed[4] += frameStep;
               }

               if (racers[5].lapsCompleted <= currentRank) {
                  this.lapElapsed[5] += frameStep;
               }

               if (racers[6].lapsCompleted <= currentRank) {
                  this.lapElapsed[6] += frameStep;
               }

               if (racers[7].lapsCompleted <= currentRank) {
                  this.lapElapsed[7] += frameStep;
               }
            }

            // lapElapsed is in milliseconds. For example, 125430 gives 2 minutes, 5 seconds and 43
            // hundredths.
            this.raceClock.minutes = this.lapElapsed[0] / 60000L;
            this.raceClock.seconds = (this.lapElapsed[0] - this.raceClock.minutes * 60000L) / 1000L;
            this.raceClock.hundredths = (this.lapElapsed[0] - this.raceClock.seconds * 1000L - this.raceClock.minutes * 60000L) / 10L;
            // In single-player, unless buttonMode is 2 or manual throttle is set, nitroInput is
            // held at 1. With throttle at 0 the car is then put in reverse by the check below.
            if (playerCount != 2 && buttonMode != 2 && !EngineState.manualThrottle) {
               this.nitroInput = 1.0F;
            }

            if (racers[playerOneIndex].controllable) {
               // Touch/button and tilt inputs are merged with max, so either source can drive
               // throttle and nitro.
               this.throttleInput = Math.max(this.throttleInput, this.tiltAxisY);
               this.nitroInput = Math.max(this.nitroInput, this.tiltAxisZ);
               if (this.throttleInput == 0.0F && (this.nitroInput > 0.0F || this.boostInput > 0.0F)) {
                  racers[playerOneIndex].setReverse(true);
               } else {
                  racers[playerOneIndex].setReverse(false);
               }

               if (this.throttleInput > 0.0F) {
                  ++raceResult.throttleFrames;
               }

               racers[playerOneIndex].setThrottle(this.throttleInput);
               if (this.boostInput > 0.0F) {
                  ++raceResult.boostFrames;
                  racers[playerOneIndex].setBoost(true);
               } else {
                  racers[playerOneIndex].setBoost(false);
               }

               // Tilt inside ±0.05 counts as centred, and the on-screen steering is used instead:
               // analog for buttonMode 1 or 3, digital otherwise.
               if (!(this.tiltX > 0.05) && !(this.tiltX < -0.05)) {
                  if (buttonMode != 1 && buttonMode != 3) {
                     racers[playerOneIndex].steerDigital(this.steerInput);
                  } else {
                     racers[playerOneIndex].steerAnalog(this.steerInput);
                  }
               } else {
                  racers[playerOneIndex].steerAnalog(this.tiltX);
               }
            }

            // playerTwoId == -2 holds the second player's nitro at 1, the same way the first
            // player's is held above.
            if (playerTwoId == -2L) {
               this.nitroInputTwo = 1.0F;
            }

            if (playerCount == 2 && racers[playerTwoIndex].controllable) {
               this.throttleInputTwo = Math.max(this.throttleInputTwo, this.tiltYTwo);
               this.nitroInputTwo = Math.max(this.nitroInputTwo, this.tiltZTwo);
               if (this.throttleInputTwo == 0.0F && (this.nitroInputTwo > 0.0F || this.boostInputTwo > 0.0F)) {
                  racers[playerTwoIndex].setReverse(true);
               } else {
                  racers[playerTwoIndex].setReverse(false);
               }

               byte brakeStrength = 0;
               float stickY = this.throttleInputTwo;
               if (stickY > 0.0F) {
                  brakeStrength = 1;
               } else if (stickY == 0.0F) {
                  brakeStrength = 0;
               } else {
                  brakeStrength = -1;
               }

               racers[playerTwoIndex].setThrottle(this.throttleInputTwo);
               if (this.boostInputTwo > 0.0F) {
                  racers[playerTwoIndex].setBoost(true);
               } else {
                  racers[playerTwoIndex].setBoost(false);
               }

               if (!(this.tiltXTwo > 0.05) && !(this.tiltXTwo < -0.05)) {
                  racers[playerTwoIndex].steerDigital(this.steerInputTwo);
               } else {
                  racers[playerTwoIndex].steerAnalog(this.tiltXTwo);
               }
            }

            // Start lights are cleared at 350, 50 ticks after going green.
            if (!cellPlayerFlag && raceProgress >= 350L) {
               startLightLeft.visible = false;
               startLightMiddle.visible = false;
               startLightRight.visible = false;
            }
         }

         if (onlineMode) {
            // Blend the other players' cars towards their latest network state
            synchronized(networkStates) {
               for(int r = 0; r < networkStates.length; ++r) {
                  if (autoReplay) {
                     racers[r].syncNetwork(hasSaveLoaded, cellPlayerFlag && playerOneIndex == r);
                  }

                  racers[r].setRacing(autoReplay);
                  // Never blends the local player's own car. Before the full state is loaded every
                  // remote car is blended; after that, only cars marked networkReady are blended.
                  // Stale states (timestamp not newer than elapsedTime) are ignored.
                  if (r != playerOneIndex && (!hasSaveLoaded || racers[r].networkReady) && networkStates[r].timestamp > elapsedTime) {
                     // Position and velocity move 30% of the way toward the network value each
                     // tick, for example x = 10 and network 20 gives 13. Rotation, steering and
                     // the other pose fields snap directly.
                     racers[r].x = racers[r].x * 0.7F + networkStates[r].x * 0.3F;
                     racers[r].y = racers[r].y * 0.7F + networkStates[r].y * 0.3F;
                     racers[r].z = racers[r].z * 0.7F + networkStates[r].z * 0.3F;
                     racers[r].velocityX = racers[r].velocityX * 0.7F + networkStates[r].velocityX * 0.3F;
                     racers[r].velocityY = racers[r].velocityY * 0.7F + networkStates[r].velocityY * 0.3F;
                     racers[r].velocityZ = racers[r].velocityZ * 0.7F + networkStates[r].velocityZ * 0.3F;
                     racers[r].rotX = networkStates[r].rotX;
                     racers[r].rotY = networkStates[r].rotY;
                     racers[r].rotZ = networkStates[r].rotZ;
                     racers[r].steerAngle = networkStates[r].steerAngle;
                     racers[r].wheelSpin = networkStates[r].wheelSpin;
                     racers[r].bodyTilt = networkStates[r].bodyTilt;
                     racers[r].engineLoad = networkStates[r].engineLoad;
                     racers[r].applyNetworkState();
                  }
               }

               // Advanced only after the blend loop. Loop entries are filtered by timestamp >
               // elapsedTime, so updating it first would drop the newest state of slot 0.
               if (networkStates[0].timestamp > elapsedTime) {
                  elapsedTime = networkStates[0].timestamp;
                  if (!hasSaveLoaded) {
                     raceProgress = elapsedTime;
                  }
               }
            }
         }

         leftCamera.update();
         mapCamera.update();

         // Projects a point above each car (offset plus height, w = 1) to place its name tag. Tags
         // behind the camera (negative depth), before progress 150, under the overlay, or in the
         // results phase are hidden.
         for(int i = 0; i < racers.length; ++i) {
            this.projectionPoint[0] = racers[i].x + racers[i].tagOffsetX;
            this.projectionPoint[1] = racers[i].y + racers[i].tagOffsetY + racers[i].height;
            this.projectionPoint[2] = racers[i].z;
            this.projectionPoint[3] = 1.0F;
            leftCamera.project(this.projectionPoint);
            mapCamera.project(this.projectionPoint);
            nameTags[i].x = this.projectionPoint[0];
            nameTags[i].y = this.projectionPoint[1];
            nameTags[i].z = 1.0F;
            if (!(this.projectionPoint[2] < 0.0F) && raceProgress >= 150L && !overlayShown && !cellPlayerFlag) {
               nameTags[i].visible = nameTagEnabled[i];
            } else {
               nameTags[i].visible = false;
            }

            nameTags[i].align = 2;
            // Fades 3% per distance unit and is fully transparent from about 33.3. Size shrinks 2%
            // per unit; for example, at distance 10 on an 800-wide screen, alpha is 0.7 and size
            // is 19.2.
            nameTags[i].alpha = Math.max(0.0F, 1.0F - racers[i].cameraDistance * 0.03F);
            nameTags[i].setSize(Platform.screenWidth * 0.03F * (1.0F - racers[i].cameraDistance * 0.02F));
            // In challenge mode only racer 0 gets physics and effects; racer 1 is placed from the
            // ghost data. Offline physics runs here, while online cars are advanced through
            // syncNetwork.
            if (!challengeMode || i <= 0) {
               if (!onlineMode) {
                  if (autoReplay) {
                     racers[i].updatePhysics();
                  }

                  racers[i].setRacing(autoReplay);
               }

               ++racers[i].trailAge;
               boolean emitTrail = false;
               float f1x = 0.0F;
               float f1y = 0.0F;
               float f1z = 0.0F;
               float f2x = 0.0F;
               float f2y = 0.0F;
               float f2z = 0.0F;
               // Skid marks need either drifting above 0.1 speedRatio or an active skidTimer, with
               // at least three wheels down. Only the right-hand wheels emit.
               if ((racers[i].drifting && racers[i].speedRatio > 0.1F || racers[i].skidTimer > 0) && racers[i].airborneWheels < 2) {
                  emitTrail = true;
                  Rotation.rotate(racers[i].rotX, racers[i].rotY, racers[i].rotZ, racers[i].frontRightWheel.x, racers[i].frontRightWheel.y, racers[i].frontRightWheel.z, this.offsetScratch);
                  f1x = this.offsetScratch[0] + racers[i].x;
                  f1y = this.offsetScratch[1] + racers[i].y;
                  f1z = this.offsetScratch[2] + racers[i].z;
                  particles.emit(6, f1x, f1y, f1z);
                  Rotation.rotate(racers[i].rotX, racers[i].rotY, racers[i].rotZ, racers[i].rearRightWheel.x, racers[i].rearRightWheel.y, racers[i].rearRightWheel.z, this.offsetScratch);
                  f2x = this.offsetScratch[0] + racers[i].x;
                  f2y = this.offsetScratch[1] + racers[i].y;
                  f2z = this.offsetScratch[2] + racers[i].z;
                  particles.emit(6, f2x, f2y, f2z);
                  if (racers[i].hasSkidTrail) {
                     // Fill the gap since the last frame with evenly spaced skid particles
                     float dx1 = f2x - racers[i].lastRearSkidX;
                     float dy1 = f2y - racers[i].lastRearSkidY;
                     float dz1 = f2z - racers[i].lastRearSkidZ;
                     float dx2 = f1x - racers[i].lastFrontSkidX;
                     float dy2 = f1y - racers[i].lastFrontSkidY;
                     float dz2 = f1z - racers[i].lastFrontSkidZ;
                     // Adds one interpolated particle for every 0.1 units travelled since the last
                     // frame, halved below detail 3. For example, a 0.55 gap gives a count of 5 (2
                     // at low detail), and the loop below places 4 particles at 0.2, 0.4, 0.6 and
                     // 0.8 of the way back toward last frame's point.
                     int INTERP_DIV = (int)(Math.sqrt((double)(dx1 * dx1 + dy1 * dy1 + dz1 * dz1)) / (double)0.1F);
                     int INTERP_DIV2 = (int)(Math.sqrt((double)(dx2 * dx2 + dy2 * dy2 + dz2 * dz2)) / (double)0.1F);
                     if (settings.detail < 3) {
                        INTERP_DIV /= 2;
                        INTERP_DIV2 /= 2;
                     }

                     // 1.0F / int is float division, so a count of 0 (gap under 0.1, or under 0.2
                     // at low detail) gives infinity rather than an ArithmeticException, and the
                     // loop emits nothing.
                     double INTERP_INV = 1.0F / INTERP_DIV;
                     double INTERP_INV2 = 1.0F / INTERP_DIV2;

                     for(int ix = 1; ix < INTERP_DIV; ++ix) {
                        float iLerp = (float)((double)ix * INTERP_INV);
                        TrailParticle trail = (TrailParticle)particles.emit(6, f2x - iLerp * dx1, f2y - iLerp * dy1, f2z - iLerp * dz1);
                        if (trail != null) {
                           trail.setFade(iLerp);
                        }
                     }

                     for(int ix = 1; ix < INTERP_DIV2; ++ix) {
                        float iLerp = (float)((double)ix * INTERP_INV2);
                        TrailParticle trail = (TrailParticle)particles.emit(6, f1x - iLerp * dx2, f1y - iLerp * dy2, f1z - iLerp * dz2);
                        if (trail != null) {
                           trail.setFade(iLerp);
                        }
                     }
                  }

                  // Stored so next tick can bridge the gap. Clearing hasSkidTrail when skidding
                  // stops prevents a bridge across the pause.
                  racers[i].lastRearSkidX = f2x;
                  racers[i].lastRearSkidY = f2y;
                  racers[i].lastRearSkidZ = f2z;
                  racers[i].lastFrontSkidX = f1x;
                  racers[i].lastFrontSkidY = f1y;
                  racers[i].lastFrontSkidZ = f1z;
                  racers[i].hasSkidTrail = true;
               } else {
                  racers[i].hasSkidTrail = false;
               }

               // Sound volume scales with speed / maxSpeed, at 0.6 for the listener's car and 0.4
               // for others in single-player. Priority drops 2 per distance unit, for example 30
               // at distance 10.
               if (racers[i].skidIntensity > 0) {
                  if (!skidSounds[i].isPlaying()) {
                     float volume = 0.6F;
                     if (playerCount == 1 && i != playerOneIndex) {
                        volume = 0.4F;
                     }

                     skidSounds[i].volume = volume * (racers[i].speed / racers[i].maxSpeed);
                     skidSounds[i].priority = (int)(50.0F - racers[i].cameraDistance * 2.0F);
                     skidSounds[i].playAt(racers[i].x, racers[i].y, racers[i].z);
                  }

                  // The playing instance follows the car and its volume is refreshed every tick.
                  SoundInstance instance = skidSounds[i].instance;
                  if (instance != null) {
                     instance.x = racers[i].x;
                     instance.y = racers[i].y;
                     instance.z = racers[i].z;
                     float volume = 0.6F;
                     if (playerCount == 1 && i != playerOneIndex) {
                        volume = 0.4F;
                     }

                     instance.volume = volume * (racers[i].speed / racers[i].maxSpeed);
                  }

                  if (settings.detail > 0) {
                     // Reuses the wheel points already computed for the skid trail this tick;
                     // otherwise it computes them here.
                     if (!emitTrail) {
                        Rotation.rotateInverse(racers[i].rotX, racers[i].rotY, racers[i].rotZ, racers[i].frontRightWheel.x, racers[i].frontRightWheel.y, racers[i].frontRightWheel.z, this.offsetScratch);
                        f1x = racers[i].x + this.offsetScratch[0];
                        f1y = this.offsetScratch[1] + racers[i].y;
                        f1z = this.offsetScratch[2] + racers[i].z;
                     }

                     particles.emit(0, f1x, f1y, f1z);
                     if (!emitTrail) {
                        Rotation.rotateInverse(racers[i].rotX, racers[i].rotY, racers[i].rotZ, racers[i].rearRightWheel.x, racers[i].rearRightWheel.y, racers[i].rearRightWheel.z, this.offsetScratch);
                        f2x = this.offsetScratch[0] + racers[i].x;
                        f2y = this.offsetScratch[1] + racers[i].y;
                        f2z = this.offsetScratch[2] + racers[i].z;
                     }

                     particles.emit(0, f2x, f2y, f2z);
                     if (racers[i].hasDustTrail) {
                        // Fill the gap since the last frame with evenly spaced dust particles
                        float dx1 = f2x - racers[i].lastRearDustX;
                        float dy1 = f2y - racers[i].lastRearDustY;
                        float dz1 = f2z - racers[i].lastRearDustZ;
                        float dx2 = f1x - racers[i].lastFrontDustX;
                        float dy2 = f1y - racers[i].lastFrontDustY;
                        float dz2 = f1z - racers[i].lastFrontDustZ;
                        // Same spacing rule as the skid trail: one particle per 0.1 units, halved
                        // below detail 3, and none when the gap is shorter than that.
                        int INTERP_DIV = (int)(Math.sqrt((double)(dx1 * dx1 + dy1 * dy1 + dz1 * dz1)) / (double)0.1F);
                        int INTERP_DIV2 = (int)(Math.sqrt((double)(dx2 * dx2 + dy2 * dy2 + dz2 * dz2)) / (double)0.1F);
                        if (settings.detail < 3) {
                           INTERP_DIV /= 2;
                           INTERP_DIV2 /= 2;
                        }

                        double INTERP_INV = 1.0F / INTERP_DIV;
                        double INTERP_INV2 = 1.0F / INTERP_DIV2;

                        for(int ix = 1; ix < INTERP_DIV; ++ix) {
                           float lerpFactor = (float)((double)ix * INTERP_INV);
                           TrailParticle taillightP = (TrailParticle)particles.emit(0, f2x - lerpFactor * dx1, f2y - lerpFactor * dy1, f2z - lerpFactor * dz1);
                           if (taillightP != null) {
                              taillightP.setFade(lerpFactor);
                           }
                        }

                        for(int ix = 1; ix < INTERP_DIV2; ++ix) {
                           float lerpFactor = (float)((double)ix * INTERP_INV2);
                           TrailParticle taillightP = (TrailParticle)particles.emit(0, f1x - lerpFactor * dx2, f1y - lerpFactor * dy2, f1z - lerpFactor * dz2);
                           if (taillightP != null) {
                              taillightP.setFade(lerpFactor);
                           }
                        }
                     }

                     racers[i].lastRearDustX = f2x;
                     racers[i].lastRearDustY = f2y;
                     racers[i].lastRearDustZ = f2z;
                     racers[i].lastFrontDustX = f1x;
                     racers[i].lastFrontDustY = f1y;
                     racers[i].lastFrontDustZ = f1z;
                     racers[i].hasDustTrail = true;
                     // trailAge is incremented every tick above and only reset while dust is
                     // emitted.
                     racers[i].trailAge = 0;
                  } else {
                     racers[i].hasDustTrail = false;
                  }
               } else {
                  // No skid intensity means the sound is silenced and stopped and the dust trail
                  // is broken, so no bridge is drawn next time.
                  racers[i].hasDustTrail = false;
                  SoundInstance instance = skidSounds[i].instance;
                  if (instance != null) {
                     instance.volume = 0.0F;
                  }

                  skidSounds[i].stop();
               }
            }
         }

         particles.update(this.leftTouch);
         afterParticleUpdate();
         preShadowUpdate();
         if (autoReplay && challengeMode && !cellPlayerFlag) {
            // The ghost car replays the best lap, stored as one frame every fifth tick
            if (lapIndex < 1799 && this.lapData2 != null && lapIndex < bestLap.lapDataSize) {
               // Ghost frames are five ticks apart, so f is the position within the current pair.
               // At frameCount 7, f = 0.4, and the ghost sits 60% at frame lapIndex and 40% at
               // lapIndex + 1.
               float f = (float)(frameCount % 5) / 5.0F;
               dt = 1.0F - f;
               dx = (this.lapData2[lapIndex + 1].px - this.lapData2[lapIndex].px) * 0.1F;
               dy = (this.lapData2[lapIndex + 1].py - this.lapData2[lapIndex].py) * 0.1F;
               float dz = (this.lapData2[lapIndex + 1].pz - this.lapData2[lapIndex].pz) * 0.1F;
               racers[1].speed = (float)Math.sqrt((double)(dx * dx + dz * dz + dy * dy));
               racers[1].x = this.lapData2[lapIndex].px * dt + this.lapData2[lapIndex + 1].px * f;
               racers[1].y = this.lapData2[lapIndex].py * dt + this.lapData2[lapIndex + 1].py * f;
               racers[1].z = this.lapData2[lapIndex].pz * dt + this.lapData2[lapIndex + 1].pz * f;
               racers[1].rotX = this.lapData2[lapIndex].rx * dt + this.lapData2[lapIndex + 1].rx * f;
               racers[1].rotY = this.lapData2[lapIndex].ry * dt + this.lapData2[lapIndex + 1].ry * f;
               racers[1].rotZ = this.lapData2[lapIndex].rz * dt + this.lapData2[lapIndex + 1].rz * f;
               racers[1].updateTransform();
               racers[1].alpha = 0.5F;
               racers[1].ghost = true;
               racers[1].visible = true;
            } else {
               racers[1].visible = false;
               shadows[1].visible = false;
            }

            // Record the player's lap for a later ghost
            if ((activeSession == null || activeSession.entryCount <= 0) && frameCount % 5 == 0 && lapIndex < 1800) {
               // Allocated once on first use and then overwritten in place for the rest of the
               // race.
               if (this.lapData == null) {
                  this.lapData = new GhostFrame[1800];

                  for(int i = 0; i < this.lapData.length; ++i) {
                     this.lapData[i] = new GhostFrame();
                  }
               }

               this.lapData[lapIndex].px = racers[0].x;
               this.lapData[lapIndex].py = racers[0].y;
               this.lapData[lapIndex].pz = racers[0].z;
               this.lapData[lapIndex].rx = racers[0].rotX;
               this.lapData[lapIndex].ry = racers[0].rotY;
               this.lapData[lapIndex].rz = racers[0].rotZ;
            }

            // Counting happens after both the replay read and the recording write. Each slot is
            // therefore written on the first tick of its five-tick window, and the replay shows
            // that same slot exactly (f = 0) on that tick. Moving this above them shifts the ghost
            // by one tick.
            ++frameCount;
            if (frameCount % 5 == 0) {
               ++lapIndex;
            }
         }

         // Builds each shadow as a quad from the four wheel points scaled by 2.1. It is tilted to
         // the ground pitch and roll and turned with the car's yaw. In challenge mode only the
         // player and the ghost have one.
         if (settings.detail > 0) {
            // Shadow quad from the four wheel corners, pushed along the light direction
            for(int dim = 0; dim < racers.length; ++dim) {
               if (!challengeMode || dim <= 1) {
                  float shadowRayLen = 2.1F;
                  shadows[dim].rotX = -racers[dim].groundPitch;
                  shadows[dim].rotY = racers[dim].rotY;
                  shadows[dim].rotZ = racers[dim].groundRoll;
                  // The base height is the lower of car height and ground height. The quad is
                  // pushed along the light by a quarter of the gap between that base and the car's
                  // top.
                  float shadowYmin = racers[dim].y;
                  float shadowYmax = shadowYmin + racers[dim].shadowHeight;
                  float shadowWatermark = racers[dim].groundHeight;
                  if (!(shadowYmin < shadowWatermark)) {
                     shadowYmin = shadowWatermark;
                  }

                  float shadowRx = shadows[dim].rotX;
                  float shadowRy = racers[dim].rotY;
                  float shadowRz = shadows[dim].rotZ;
                  float shadowDist = (shadowYmax - shadowYmin) * 0.25F;
                  float hitFL = racers[dim].frontLeftWheel.y * shadowRayLen - shadowYmin;
                  float hitFR = racers[dim].frontRightWheel.y * shadowRayLen - shadowYmin;
                  float hitRL = racers[dim].rearLeftWheel.y * shadowRayLen - shadowYmin;
                  float hitRR = racers[dim].rearRightWheel.y * shadowRayLen - shadowYmin;
                  Rotation.rotate(shadowRx, shadowRy, shadowRz, racers[dim].frontLeftWheel.x * shadowRayLen, racers[dim].frontLeftWheel.y * shadowRayLen, racers[dim].frontLeftWheel.z * shadowRayLen, this.velocityScratch1);
                  Rotation.rotate(shadowRx, shadowRy, shadowRz, racers[dim].rearLeftWheel.x * shadowRayLen, racers[dim].rearLeftWheel.y * shadowRayLen, racers[dim].rearLeftWheel.z * shadowRayLen, this.velocityScratch3);
                  Rotation.rotate(shadowRx, shadowRy, shadowRz, racers[dim].frontRightWheel.x * shadowRayLen, racers[dim].frontRightWheel.y * shadowRayLen, racers[dim].frontRightWheel.z * shadowRayLen, this.velocityScratch4);
                  Rotation.rotate(shadowRx, shadowRy, shadowRz, racers[dim].rearRightWheel.x * shadowRayLen, racers[dim].rearRightWheel.y * shadowRayLen, racers[dim].rearRightWheel.z * shadowRayLen, this.velocityScratch5);
                  float rearRightX = racers[dim].x + this.velocityScratch5[0] - Lighting.direction[0] * shadowDist;
                  // The 0.01 lift keeps the quad just above the ground surface to avoid depth
                  // fighting.
                  float rearRightY = this.velocityScratch5[1] - hitRR + 0.01F;
                  float rearRightZ = racers[dim].z + this.velocityScratch5[2] + Lighting.direction[2] * shadowDist;
                  float frontRightX = racers[dim].x + this.velocityScratch4[0] - Lighting.direction[0] * shadowDist;
                  float frontRightY = this.velocityScratch4[1] - hitFR + 0.01F;
                  float frontRightZ = racers[dim].z + this.velocityScratch4[2] + Lighting.direction[2] * shadowDist;
                  float rearLeftX = racers[dim].x + this.velocityScratch3[0] - Lighting.direction[0] * shadowDist;
                  float rearLeftY = this.velocityScratch3[1] - hitRL + 0.01F;
                  float rearLeftZ = racers[dim].z + this.velocityScratch3[2] + Lighting.direction[2] * shadowDist;
                  float frontLeftX = racers[dim].x + this.velocityScratch1[0] - Lighting.direction[0] * shadowDist;
                  float frontLeftY = this.velocityScratch1[1] - hitFL + 0.01F;
                  float frontLeftZ = shadowDist * Lighting.direction[2] + (racers[dim].z + this.velocityScratch1[2]);
                  // Two triangles, rear-right/front-right/front-left and
                  // rear-right/front-left/rear-left, fill the 18 vertex floats.
                  shadows[dim].vertices[0] = rearRightX;
                  shadows[dim].vertices[1] = rearRightY;
                  shadows[dim].vertices[2] = rearRightZ;
                  shadows[dim].vertices[3] = frontRightX;
                  shadows[dim].vertices[4] = frontRightY;
                  shadows[dim].vertices[5] = frontRightZ;
                  shadows[dim].vertices[6] = frontLeftX;
                  shadows[dim].vertices[7] = frontLeftY;
                  shadows[dim].vertices[8] = frontLeftZ;
                  shadows[dim].vertices[9] = rearRightX;
                  shadows[dim].vertices[10] = rearRightY;
                  shadows[dim].vertices[11] = rearRightZ;
                  shadows[dim].vertices[12] = frontLeftX;
                  shadows[dim].vertices[13] = frontLeftY;
                  shadows[dim].vertices[14] = frontLeftZ;
                  shadows[dim].vertices[15] = rearLeftX;
                  shadows[dim].vertices[16] = rearLeftY;
                  shadows[dim].vertices[17] = rearLeftZ;
               }
            }
         }

         if (!challengeMode && !cellPlayerFlag) {
            // firstRacer…eighthRacer hold the cars in finishing order, as the result labels show.
            // The icon shows the player's place; with no match, the previous icon stays.
            if (racers[playerOneIndex] == this.firstRacer) {
               Car.playerCarNumber = 1;
               carIcon.texture = this.lightTexture1;
            } else if (racers[playerOneIndex] == this.secondRacer) {
               Car.playerCarNumber = 2;
               carIcon.texture = this.lightTexture2;
            } else if (racers[playerOneIndex] == this.thirdRacer) {
               Car.playerCarNumber = 3;
               carIcon.texture = this.lightTexture3;
            } else if (racers[playerOneIndex] == this.fourthRacer) {
               Car.playerCarNumber = 4;
               carIcon.texture = this.lightTexture4;
            } else if (racers[playerOneIndex] == this.fifthRacer) {
               Car.playerCarNumber = 5;
               carIcon.texture = this.lightTexture5;
            } else if (racers[playerOneIndex] == this.sixthRacer) {
               Car.playerCarNumber = 6;
               carIcon.texture = this.lightTexture6;
            } else if (racers[playerOneIndex] == this.seventhRacer) {
               Car.playerCarNumber = 7;
               carIcon.texture = this.lightTexture7;
            } else if (racers[playerOneIndex] == this.eighthRacer) {
               Car.playerCarNumber = 8;
               carIcon.texture = this.lightTexture8;
            }

            if (playerCount == 2) {
               if (racers[playerTwoIndex] == this.firstRacer) {
                  carIconTwo.texture = this.lightTexture1;
               } else if (racers[playerTwoIndex] == this.secondRacer) {
                  carIconTwo.texture = this.lightTexture2;
               } else if (racers[playerTwoIndex] == this.thirdRacer) {
                  carIconTwo.texture = this.lightTexture3;
               } else if (racers[playerTwoIndex] == this.fourthRacer) {
                  carIconTwo.texture = this.lightTexture4;
               } else if (racers[playerTwoIndex] == this.fifthRacer) {
                  carIconTwo.texture = this.lightTexture5;
               } else if (racers[playerTwoIndex] == this.sixthRacer) {
                  carIconTwo.texture = this.lightTexture6;
               } else if (racers[playerTwoIndex] == this.seventhRacer) {
                  carIconTwo.texture = this.lightTexture7;
               } else if (racers[playerTwoIndex] == this.eighthRacer) {
                  carIconTwo.texture = this.lightTexture8;
               }
            }
         }

         // In the results phase a stage advances every 251 ticks. Outside challenge mode the
         // stages run throttle → boost, then to nitro (with several tracks) or to scrolling
         // standings (single track), and nitro → scrolling championship. In challenge mode
         // throttle goes straight to scrolling the race panel.
         if (cellPlayerFlag) {
            ++this.autoResetTimer;
            if (this.autoResetTimer > 250) {
               if (!challengeMode) {
                  if (autoThrottle) {
                     autoThrottle = false;
                     autoBoost = true;
                  } else if (autoBoost && hasMultipleTracks) {
                     autoNitro = true;
                     autoBoost = false;
                  } else if (autoBoost && !hasMultipleTracks) {
                     canAdvanceTrack = true;
                     this.scrollingPanel = this.standingsPanel;
                     autoBoost = false;
                  } else if (autoNitro) {
                     autoNitro = false;
                     this.scrollingPanel = this.championshipPanel;
                     canAdvanceTrack = true;
                  }
               } else if (autoThrottle) {
                  this.scrollingPanel = this.racePanel;
                  autoThrottle = false;
                  canAdvanceTrack = true;
               }

               this.autoResetTimer = 0;
            }

            // Runs once per race because of pointsAwarded. Places 1–8 score 7, 5, 3, 2, 1, 0, 0,
            // 0, added to the total for each car's carId.
            if (autoNitro && !pointsAwarded) {
               pointsAwarded = true;
               int tempPts = 7;
               int tempT = 5;
               int tempMR = 3;
               int tempSR = 2;
               int tempTone4 = 0;
               int tempTone5 = 0;
               int tempTone6 = 0;
               if (hasMultipleTracks) {
                  for(int i = 0; i < pointTotals.length; ++i) {
                     if (this.firstRacer.carId == i) {
                        pointTotals[i] += tempPts;
                     }

                     if (this.secondRacer.carId == i) {
                        pointTotals[i] += tempT;
                     }

                     if (this.thirdRacer.carId == i) {
                        pointTotals[i] += tempMR;
                     }

                     if (this.fourthRacer.carId == i) {
                        pointTotals[i] += tempSR;
                     }

                     if (this.fifthRacer.carId == i) {
                        ++pointTotals[i];
                     }

                     if (this.sixthRacer.carId == i) {
                        pointTotals[i] += tempTone4;
                     }

                     if (this.seventhRacer.carId == i) {
                        pointTotals[i] += tempTone5;
                     }

                     if (this.eighthRacer.carId == i) {
                        pointTotals[i] += tempTone6;
                     }
                  }

                  // Copied by index, so racers[i] is taken to be the car whose carId is i. Tallies
                  // are copied before this race's increments below, so the sort sees earlier
                  // counts.
                  for(int i = 0; i < pointTotals.length; ++i) {
                     racers[i].points = pointTotals[i];
                     racers[i].firstPlaces = tallyA[i];
                     racers[i].secondPlaces = tallyB[i];
                     racers[i].thirdPlaces = tallyC[i];
                  }

                  // Ordering comes from Car's compareTo. carList must hold at least eight cars or
                  // get(7) throws.
                  Collections.sort(this.carList);
                  this.lapSlotOne = (Car)this.carList.get(0);
                  this.lapSlotTwo = (Car)this.carList.get(1);
                  this.lapSlotThree = (Car)this.carList.get(2);
                  this.lapSlotFour = (Car)this.carList.get(3);
                  this.lapSlotFive = (Car)this.carList.get(4);
                  this.lapSlotSix = (Car)this.carList.get(5);
                  this.lapSlotSeven = (Car)this.carList.get(6);
                  this.carList.get(7);
                  this.lapCounter.setText("1- " + ((Car)this.carList.get(0)).driverName);
                  ++tallyA[((Car)this.carList.get(0)).carId];
                  this.checkpointIndex.setText("2- " + ((Car)this.carList.get(1)).driverName);
                  ++tallyB[((Car)this.carList.get(1)).carId];
                  this.standingLabel3.setText("3- " + ((Car)this.carList.get(2)).driverName);
                  ++tallyC[((Car)this.carList.get(2)).carId];
                  this.standingLabel4.setText("4- " + ((Car)this.carList.get(3)).driverName);
                  this.standingLabel5.setText("5- " + ((Car)this.carList.get(4)).driverName);
                  this.standingLabel6.setText("6- " + ((Car)this.carList.get(5)).driverName);
                  this.standingLabel7.setText("7- " + ((Car)this.carList.get(6)).driverName);
                  this.standingLabel8.setText("8- " + ((Car)this.carList.get(7)).driverName);
                  this.standingPoints1.value = ((Car)this.carList.get(0)).points;
                  this.standingPoints2.value = ((Car)this.carList.get(1)).points;
                  this.standingPoints3.value = ((Car)this.carList.get(2)).points;
                  this.standingPoints4.value = ((Car)this.carList.get(3)).points;
                  this.standingPoints5.value = ((Car)this.carList.get(4)).points;
                  this.standingPoints6.value = ((Car)this.carList.get(5)).points;
                  this.standingPoints7.value = ((Car)this.carList.get(6)).points;
                  this.standingPoints8.value = ((Car)this.carList.get(7)).points;
               }
            }

            // Scrolls the chosen panel left by cameraStep each tick until it is two screen widths
            // off. Then the continue button appears, immediately if no panel was chosen.
            if (canAdvanceTrack) {
               readySign.visible = false;
               if (this.scrollingPanel != null && this.scrollingPanel.offsetX > -Platform.screenWidth * 2.0F) {
                  this.scrollingPanel.move(-this.cameraStep, 0.0F);
               } else {
                  continueButton.visible = true;
               }
            }

            if (autoNitro) {
               if (this.racePanel.active) {
                  this.racePanel.hide();
               }

               if (!this.championshipPanel.active) {
                  this.championshipPanel.show();
               }

               if (this.standingsPanel.offsetX > -Platform.screenWidth * 2.0F) {
                  this.standingsPanel.move(-this.cameraStep, 0.0F);
                  this.championshipPanel.move(-this.cameraStep, 0.0F);
               }
            }

            if (autoBoost) {
               readySign.visible = false;
               if (!this.standingsPanel.active) {
                  this.standingsPanel.show();
               }

               // The race panel slides out one screen width and is then hidden, with standings
               // moving alongside.
               if (this.racePanel.offsetX > -Platform.screenWidth) {
                  this.racePanel.move(-this.cameraStep, 0.0F);
                  this.standingsPanel.move(-this.cameraStep, 0.0F);
               } else {
                  this.racePanel.hide();
               }

               // Labels are written once per results phase unless resultsDirty asks for a rewrite.
               if (!resultsShown || resultsDirty) {
                  resultsDirty = false;
                  resultsShown = true;
                  this.resultLabel1.setText("1- " + this.firstRacer.driverName);
                  this.resultLabel2.setText("2- " + this.secondRacer.driverName);
                  this.resultLabel3.setText("3- " + this.thirdRacer.driverName);
                  this.resultLabel4.setText("4- " + this.fourthRacer.driverName);
                  // Online with a controller only the top four are listed; places 5–8 and their
                  // colour swatches are hidden.
                  if (onlineMode && controller != null) {
                     this.resultLabel5.visible = false;
                     this.resultLabel6.visible = false;
                     this.resultLabel7.visible = false;
                     this.resultLabel8.visible = false;
                  } else {
                     this.resultLabel5.visible = true;
                     this.resultLabel6.visible = true;
                     this.resultLabel7.visible = true;
                     this.resultLabel8.visible = true;
                     this.resultLabel5.setText("5- " + this.fifthRacer.driverName);
                     this.resultLabel6.setText("6- " + this.sixthRacer.driverName);
                     this.resultLabel7.setText("7- " + this.seventhRacer.driverName);
                     this.resultLabel8.setText("8- " + this.eighthRacer.driverName);
                  }
               }

               this.resultColor1.red = this.firstRacer.colorRed;
               this.resultColor1.green = this.firstRacer.colorGreen;
               this.resultColor1.blue = this.firstRacer.colorBlue;
               this.resultColor2.red = this.secondRacer.colorRed;
               this.resultColor2.green = this.secondRacer.colorGreen;
               this.resultColor2.blue = this.secondRacer.colorBlue;
               this.resultColor3.red = this.thirdRacer.colorRed;
               this.resultColor3.green = this.thirdRacer.colorGreen;
               this.resultColor3.blue = this.thirdRacer.colorBlue;
               this.resultColor4.red = this.fourthRacer.colorRed;
               this.resultColor4.green = this.fourthRacer.colorGreen;
               this.resultColor4.blue = this.fourthRacer.colorBlue;
               this.resultColor5.red = this.fifthRacer.colorRed;
               this.resultColor5.green = this.fifthRacer.colorGreen;
               this.resultColor5.blue = this.fifthRacer.colorBlue;
               this.resultColor6.red = this.sixthRacer.colorRed;
               this.resultColor6.green = this.sixthRacer.colorGreen;
               this.resultColor6.blue = this.sixthRacer.colorBlue;
               this.resultColor7.red = this.seventhRacer.colorRed;
               this.resultColor7.green = this.seventhRacer.colorGreen;
               this.resultColor7.blue = this.seventhRacer.colorBlue;
               this.resultColor8.red = this.eighthRacer.colorRed;
               this.resultColor8.green = this.eighthRacer.colorGreen;
               this.resultColor8.blue = this.eighthRacer.colorBlue;
               if (onlineMode && controller != null) {
                  this.resultColor5.visible = false;
                  this.resultColor6.visible = false;
                  this.resultColor7.visible = false;
                  this.resultColor8.visible = false;
                  return;
               }

               this.resultColor5.visible = true;
               this.resultColor6.visible = true;
               this.resultColor7.visible = true;
               this.resultColor8.visible = true;
            }
         }

         return;
      }
   }

}
