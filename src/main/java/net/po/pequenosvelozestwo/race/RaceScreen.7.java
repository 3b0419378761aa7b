package net.po.pequenosvelozestwo.race;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.render.Model;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.AnimatedValue;
import net.po.enceladus.scene.Animation;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.ParticlePool;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.util.TrigMath;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.achievements.RaceResult;
import net.po.pequenosvelozestwo.achievements.cars.CarModel;
import net.po.pequenosvelozestwo.track.TimeRecord;
import net.po.pequenosvelozestwo.track.TrackBase;

/**
 * Race scene. updateRacers advances every car through one physics frame. Shared scratch arrays
 * such as hitBuffer and bestDistance are overwritten by each test, so a value read from them is
 * only good until the next raycast or collide call.
 */
public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {
	public static boolean careerMode;
	public static Color defaultColor;
	public static int defaultMaterial;
	public static CarModel playerModel;

	private static RaceResult raceResult;
	private static boolean ghostMode;

	public static int endTier;
	public static long lastTouchTime;
	public static TrackBase currentTrack;

	private final static String playerLabel = GameSettings.getString(R.string.racing_player2);
	private final static String lapsLabel = GameSettings.getString(R.string.gen_laps);
	private final static String okLabel = GameSettings.getString(R.string.gen_ok);
	private final static String bronzeAchievedLabel = GameSettings.getString(R.string.race_bronzeAchieved);
	private final static String goldAchievedLabel = GameSettings.getString(R.string.race_goldAchieved);
	private final static String cleanLapBonusLabel = GameSettings.getString(R.string.race_cleanLapBonus);
	private final static String cleanRaceBonusLabel = GameSettings.getString(R.string.race_cleanRaceBonus);
	private final static String challengeAchievedLabel = GameSettings.getString(R.string.race_challengeAchieved);
	private final static String challenge10Label = GameSettings.getString(R.string.race_challenge10);
	private final static String challenge20Text = GameSettings.getString(R.string.race_challenge20);
	private final static String challenge30Label = GameSettings.getString(R.string.race_challenge30);
	private final static String challengeUnlockedText = GameSettings.getString(R.string.race_challengeUnlocked);
	private final static String lastLapText;
	private final static String finishText;
	private final static String slowerLapText;
	private final static String fasterLapText;
	private final static String lapTimeLabel;
	private final static String bestText;
	private final static String resultText;

	private static byte commandByte;
	public static boolean challengeMode;
	private static final String[] carNames;

	public static int playerCount;
	private static float[] scratchA;
	private static float[] orientationCache;
	private static float[] scratchC;
	protected static TimeRecord bestLap;
	public static boolean cellEnabled;
	public static boolean aiEnabled;
	public static CarSetup carSetup;
	public static int totalLaps;
	public static Challenge activeSession;
	public static final int[] checkpointTimes;

	private long bestLapMillis;
	private long currentLapMillis;
	private boolean cellPlayerFlag;
	private TextureSprite leftLight;
	private Racer firstRacer;
	private final float[] cameraOffset = new float[] { 0.0f, 0.0f, 0.0f };

	private TriangleMesh[] startZones;
	private TriangleMesh[] obstacleZones;
	private TriangleMesh[] finishZones;
	private TriangleMesh[] boostZones;
	private TriangleMesh[] checkpointZones;

	private int finishedCars;
	private boolean autoReplay;
	private ParticlePool particleEmitter;

	private float[] hitBuffer = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private float[] scratchB = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private float[] bestDistance = new float[] { 0, 0 };
	private float[] velocityScratch = new float[] { 0, 0 };
	private float[] velocityScratch2 = new float[] { 0, 0 };
	private AnimatedValue lapAnim;
	private AnimatedValue bestLapAnim;
	private AnimatedValue currentLapAnim;

	private Animation lapCounterAnim;
	private Animation lapCounterAnimAlt;

	private TextLabel2 trackLabelA;
	private TextLabel2 trackLabelB;
	private TextLabel2 trackLabelC;
	private SceneObject2 boostPad;
	private SceneObject2 altHandbrakeButton;
	private SceneObject2 clutchButton;

	private SceneObject2 hudButtonF;
	private SceneObject2 hudButtonG;
	private SceneObject2 hudButtonH;

	private SceneObject2 boostTwoPad;
	private SceneObject2 hudButtonK;
	private SceneObject2 controlsAlphaButton;
	private TextLabel2 hintLabelA;
	private TextLabel2 cupStandingsLabel;

	private TextLabel carSlot1;
	private TextLabel carSlot2;

	private float[] positionScores;
	private boolean[] carVisible;

	private TextLabel2 playerNameLabel1;
	private TextLabel2 playerNameLabel3;
	private TextLabel2 playerNameLabel8;
	private AnimatedValue racerPosition1;
	private AnimatedValue racerPosition2;
	private AnimatedValue racerPosition3;
	private AnimatedValue racerPosition5;
	private AnimatedValue racerPosition6;
	private AnimatedValue racerPosition7;

	private Animation infoLabel3;
	private Animation infoLabel4;
	private Animation infoLabel5;
	private SceneObject2 gridCell12;
	private TextLabel2 messageText;
	private int activeSlot;
	private Racer[] cars;
	private Racer[] aiCars;
	private long[] lapElapsed;
	private float frameIntervalMs;

	/**
	 * Runs in a fixed order: car-to-car separation, ground contact, finish zones, wall contact,
	 * then checkpoints and laps. Ground and walls are tested against positions already pushed
	 * apart, and lap timing uses positions already corrected by the walls.
	 */
	private void updateRacers() {
		// Challenge mode steps only car 0. With aiEnabled the count becomes aiCars.length, but
		// cars is the array indexed, so cars must hold at least that many entries.
		int maxCars = challengeMode ? 1 : cars.length;
		if (aiEnabled) {
			maxCars = aiCars.length;
		}
		if (cars[playerIndex].frameCount > 3) {
			if(raceResult != null)
				raceResult.frameTally++;
		}
		for (int index = 0; index < maxCars; index++) {
			cars[index].offTrack = false;
		}
		// push overlapping cars apart and exchange momentum, up to three passes
		int collisionLimit = 3;
		boolean collided = true;
		while (collided && collisionLimit > 0) {
			collided = false;
			collisionLimit--;
			for (int first = 0; first < maxCars; first++) {
				cars[first].debugFlag = false;
				cars[first].stuck = false;
				cars[first].bestLap = 0;
				cars[first].wallHits = 0;
				// This is -Float.MAX_VALUE, so the first ground hit of the frame always replaces
				// it. longG then keeps the highest surface found.
				cars[first].longG = -3.4028235E38f;
				if (raceProgress.detail >= 3) {
					if (first == 0) {
						cars[0].setTrack(obstacleZones);
					} else {
						cars[first].setTrack(obstacleZones);
					}
				}
				Racer racer = cars[first];
				for (int second = first + 1; second < maxCars; second++) {

					Racer racer2 = cars[second];
					float reach = racer.bodyRadius + racer2.bodyRadius;
					float halfReach = 0.5f * reach;
					float quarterReach = 0.5f * halfReach;
					float dx = racer.posX - racer2.posX;
					float dz = racer.posZ - racer2.posZ;
					float dy = racer.posY - racer2.posY;
					// Cheap box rejection before the square root. The vertical gap must stay
					// within half the summed body radii, so cars stacked on different levels never
					// collide.
					if (!(dx > reach) && !(dx < -reach) && !(dz > reach) && !(dz < -reach) && !(dy < -halfReach) && !(dy > halfReach)
							&& (float) Math.sqrt(dx * dx + dz * dz) < reach) {
						collided = true;
						float frontFrontX = racer.posX + racer.frontOffset[0] - (racer2.posX + racer2.frontOffset[0]);
						float frontFrontZ = racer.posZ + racer.frontOffset[2] - (racer2.posZ + racer2.frontOffset[2]);
						float frontRearX = racer.posX + racer.frontOffset[0] - (racer2.posX + racer2.rearOffset[0]);
						float frontRearZ = racer.posZ + racer.frontOffset[2] - (racer2.posZ + racer2.rearOffset[2]);
						float rearFrontX = racer.posX + racer.rearOffset[0] - (racer2.posX + racer2.frontOffset[0]);
						float rearFrontZ = racer.posZ + racer.rearOffset[2] - (racer2.posZ + racer2.frontOffset[2]);
						float rearRearX = racer.posX + racer.rearOffset[0] - (racer2.posX + racer2.rearOffset[0]);
						float rearRearZ = racer.posZ + racer.rearOffset[2] - (racer2.posZ + racer2.rearOffset[2]);
						float frontFront = (float) Math.sqrt(frontFrontX * frontFrontX + frontFrontZ * frontFrontZ);
						float frontRear = (float) Math.sqrt(frontRearX * frontRearX + frontRearZ * frontRearZ);
						float rearFront = (float) Math.sqrt(rearFrontX * rearFrontX + rearFrontZ * rearFrontZ);
						float rearRear = (float) Math.sqrt(rearRearX * rearRearX + rearRearZ * rearRearZ);
						float contactRadius = racer.lateralGrip + racer2.lateralGrip;
						// Bodies overlap but no front or rear point is within the summed
						// lateralGrip. break ends this car's scan over its remaining partners for
						// this pass.
						if (!(frontFront < contactRadius) && !(frontRear < contactRadius) && !(rearFront < contactRadius)
								&& !(rearRear < contactRadius)) {
							break;
						}
						// pick the closest pair of contact points
						float overlap;
						if (frontFront < frontRear) {
							if (frontFront < rearFront) {
								if (frontFront < rearRear) {
									overlap = contactRadius - frontFront;
									bestDistance[0] = frontFrontX;
									bestDistance[1] = frontFrontZ;
								} else {
									overlap = contactRadius - rearRear;
									bestDistance[0] = rearRearX;
									bestDistance[1] = rearRearZ;
								}
							} else {
								if (rearFront < rearRear) {
									overlap = contactRadius - rearFront;
									bestDistance[0] = rearFrontX;
									bestDistance[1] = rearFrontZ;
								} else {
									bestDistance[0] = rearRearX;
									bestDistance[1] = rearRearZ;
									overlap = contactRadius - rearRear;
								}
							}
						} else {
							if (frontRear < rearFront) {
								if (frontRear < rearRear) {
									bestDistance[0] = frontRearX;
									bestDistance[1] = frontRearZ;
									overlap = contactRadius - frontRear;
								} else {
									bestDistance[0] = rearRearX;
									bestDistance[1] = rearRearZ;
									overlap = contactRadius - rearRear;
								}
							} else {
								if (rearFront < rearRear) {
									bestDistance[0] = rearFrontX;
									bestDistance[1] = rearFrontZ;
									overlap = contactRadius - rearFront;
								} else {
									bestDistance[0] = rearRearX;
									bestDistance[1] = rearRearZ;
									overlap = contactRadius - rearRear;
								}
							}
						}
						if (racer.playerControlled || racer2.playerControlled) {
							collisionCount++;
						}
						// bestDistance points from racer2 toward racer. Once normalised, each car
						// moves the full overlap in opposite directions, so the gap grows by twice
						// the overlap.
						TrigMath.normalize2D(bestDistance);
						racer.posX += bestDistance[0] * overlap;
						racer.posZ += bestDistance[1] * overlap;
						racer2.posX -= bestDistance[0] * overlap;
						racer2.posZ -= bestDistance[1] * overlap;
						racer.offTrack = true;
						racer2.offTrack = true;
						velocityScratch[0] = racer.velX;
						velocityScratch[1] = racer.velZ;
						velocityScratch2[0] = racer2.velX;
						velocityScratch2[1] = racer2.velZ;
						// Elastic exchange along the contact normal, with each car changed in
						// proportion to the other's mass. With both masses 1, racer at -1 along
						// the normal and racer2 at 0: impulse = 2*(-1-0)/2 = -1, so racer ends at
						// 0 and racer2 at -1. They swap normal speeds.
						float impulse = 2.0f * (TrigMath.dotProduct(velocityScratch, bestDistance) - TrigMath.dotProduct(velocityScratch2, bestDistance))
								/ (racer.mass + racer2.mass);
						velocityScratch[0] -= impulse * racer2.mass * bestDistance[0];
						velocityScratch[1] -= impulse * racer2.mass * bestDistance[1];
						velocityScratch2[0] += impulse * racer.mass * bestDistance[0];
						velocityScratch2[1] += impulse * racer.mass * bestDistance[1];
						racer2.velX = velocityScratch2[0];
						racer2.velZ = velocityScratch2[1];
						racer.velX = velocityScratch[0];
						racer.velZ = velocityScratch[1];
						float damping2 = -TrigMath.dot2D(velocityScratch2[0], velocityScratch2[0], racer2.dirX, racer2.dirZ);
						float damping1 = -TrigMath.dot2D(velocityScratch[0], velocityScratch[0], racer.dirX, racer.dirZ);
						racer2.throttle *= 1.0f - damping2;
						racer.throttle *= 1.0f - damping1;
						// frameTimer limits the crash sound to one trigger per 30 frames of that
						// car's timer. Volume is 2*overlap/quarterReach, clamped to [0.2, 1]. For
						// example, reach 2 gives quarterReach 0.5, and overlap 0.1 then gives
						// volume 0.4.
						if (racer.frameTimer > 30) {
							racer.frameTimer = 0;
							float volume = 2.0f * (overlap / quarterReach);
							if (volume > 1.0f) {
								volume = 1.0f;
							}
							if (volume < 0.2f) {
								volume = 0.2f;
							}
							// Priority falls as boost rises. An average boostLevel of 5 gives 50 -
							// 10 = 40.
							sparkEffects[first].priority = (int) (50.0f - 2.0f * (0.5f * (racer.boostLevel + racer2.boostLevel)));
							sparkEffects[first].rightVolume = volume;
							sparkEffects[first].leftVolume = 1.0f;
							sparkEffects[first].setStereoVolume(0.5f * (racer.posX + racer2.posX), 0.5f * (racer.posY + racer2.posY), 0.5f * (racer.posZ + racer2.posZ));
						}
						collided = true;
					}
				}
			}
		}
		// ground contact
		for (int carIndex = 0; carIndex < maxCars; carIndex++) {
			Racer racer = cars[carIndex];
			cars[carIndex].debugFlag = false;
			cars[carIndex].bestLap = 0;
			cars[carIndex].wallHits = 0;
			cars[carIndex].longG = -3.4028235E38f;
			float posX = racer.posX;
			float posZ = racer.posZ;
			float posY = racer.posY;
			float lastX = racer.lastX;
			float lastZ = racer.lastZ;
			float probeY = racer.lastY + racer.probeOffsetY;
			// Only meshes whose XZ bounds contain the car are raycast.
			for (int zoneIndex = 0; zoneIndex < startZones.length; zoneIndex++) {
				TriangleMesh zone = startZones[zoneIndex];
				if (posX >= zone.minX && posX <= zone.maxX && posZ >= zone.minZ && posZ <= zone.maxZ) {
					// The downward probe is at least 0.5 long. A car falling faster uses its fall
					// speed instead, so it cannot pass through a surface in one frame. velY -0.8
					// gives reach 0.8.
					float reach = 0.5f;
					if (racer.velY < 0.0f && -racer.velY > 0.5f) {
						reach = -racer.velY;
					}
					Model hit = zone.raycastSegment(posX, posY, posZ, reach, hitBuffer);
					if (hit == null) {
						// On a miss, a second ray from the previous XZ position into scratchB can
						// raise the tracked height and tilt. It never counts as landing.
						if (zone.raycast(lastX, probeY, lastZ, scratchB) != null && scratchB[0] > racer.longG) {
							racer.ghostBlend = scratchB[0];
							racer.longG = racer.ghostBlend;
							// The surface normal is rotated into the car's heading frame before
							// roll and pitch are taken, so the tilt follows the car's facing.
							TrigMath.rotateYAxis(-racer.heading, scratchB[1], scratchB[2], scratchB[3], cameraOffset);
							racer.rollAngle = TrigMath.atan2Degrees(cameraOffset[2], cameraOffset[1]) - 90.0f;
							racer.pitchAngle = TrigMath.atan2Degrees(cameraOffset[0], cameraOffset[1]) - 90.0f;
						}
					} else {
						int handle = hit.handle;
						float gap = racer.posY - hitBuffer[0];
						if (hitBuffer[0] > racer.longG) {
							racer.ghostBlend = hitBuffer[0];
							racer.longG = racer.ghostBlend;
							TrigMath.rotateYAxis(-racer.heading, hitBuffer[1], hitBuffer[2], hitBuffer[3], cameraOffset);
							racer.rollAngle = TrigMath.atan2Degrees(cameraOffset[2], cameraOffset[1]) - 90.0f;
							racer.pitchAngle = TrigMath.atan2Degrees(cameraOffset[0], cameraOffset[1]) - 90.0f;
						}
						// Landing needs the hit at or above the car's height, by no more than the
						// probe length.
						if (gap <= 0.0f && gap > -reach) {
							String description = hit.description;
							// A "w1" surface can only lower checkpointIndex to its frame. A "w2"
							// surface can only raise it.
							if (description.startsWith("w1") && racer.checkpointIndex > hit.frame) {
								racer.checkpointIndex = hit.frame;
							}
							if (description.startsWith("w2") && racer.checkpointIndex < hit.frame) {
								racer.checkpointIndex = hit.frame;
							}
							String name = hit.name;
							if (name.startsWith("floor")) {
								racer.landFrames++;
							}
							racer.posY = hitBuffer[0];
							if (racer.velY < -0.2f && autoReplay && racer.frameTimer > 15) {
								racer.frameTimer = 0;
								skidEffects[carIndex].priority = (int) (50.0f - 2.0f * racer.boostLevel);
								skidEffects[carIndex].leftVolume = 1.0f;
								skidEffects[carIndex].setStereoVolume(racer.posX, racer.posY, racer.posZ);
							}
							// Vertical speed restarts as the height change since groundY, capped
							// at 0.2. A step up launches the car by at most 0.2 per frame.
							racer.velY = racer.posY - racer.groundY;
							if (racer.velY > 0.2f) {
								racer.velY = 0.2f;
							}
							racer.frameCount = 0;
							cars[carIndex].finished = false;
							racer.setMode(1);
							TrigMath.rotateYAxis(-racer.heading, hitBuffer[1], hitBuffer[2], hitBuffer[3], cameraOffset);
							float roll = TrigMath.atan2Degrees(cameraOffset[2], cameraOffset[1]) - 90.0f;
							float pitch = TrigMath.atan2Degrees(cameraOffset[0], cameraOffset[1]) - 90.0f;
							// Exponential smoothing at 20% per frame. A roll jump from 0 to 10
							// shows as 2 after one frame and 3.6 after two.
							racer.smoothRoll = 0.2f * roll + 0.8f * racer.smoothRoll;
							racer.smoothPitch = 0.2f * pitch + 0.8f * racer.smoothPitch;
						}
						// bestLap counts ground meshes hit this frame and is reset above. After
						// the second hit, the remaining meshes are skipped.
						racer.bestLap++;
						if (racer.bestLap > 1) {
							break;
						}
					}
				}
			}
		}
		for (int zoneIndex = 0; zoneIndex < finishZones.length; zoneIndex++) {
			TriangleMesh zone = finishZones[zoneIndex];
			for (int carIndex = 0; carIndex < maxCars; carIndex++) {
				Racer racer = cars[carIndex];
				float posX = racer.posX;
				float posZ = racer.posZ;
				if (posX >= zone.minX && posX <= zone.maxX && posZ >= zone.minZ && posZ <= zone.maxZ) {
					// Any car inside a finish-zone box gets 50 boost frames and full throttle on
					// every frame it stays there.
					racer.boostFrames = 50;
					racer.throttle = 1.0f;
				}
			}

		}
		// wall hits
		for (int zoneIndex = 0; zoneIndex < boostZones.length; zoneIndex++) {
			TriangleMesh zone = boostZones[zoneIndex];
			for (int carIndex = 0; carIndex < maxCars; carIndex++) {
				Racer racer = cars[carIndex];
				// Each car gets at most two wall contacts per frame. Meshes of kind
				// TriangleMesh.nextId only collide with cars whose currentCheckpoint matches the
				// mesh's checkpoint.
				if (racer.wallHits >= 2 || zone.kind == TriangleMesh.nextId && zone.checkpoint != racer.currentCheckpoint) {
					continue;
				}
				// Positions are made relative to sweepFrom before the bounds test and the sphere
				// tests. The box is widened by the radius horizontally and by 0.6 of it
				// vertically.
				float relX = racer.posX - racer.sweepFromX;
				float relY = racer.posY - racer.sweepFromY;
				float relZ = racer.posZ - racer.sweepFromZ;
				float frontX = racer.frontOffset[0] + relX;
				float frontZ = racer.frontOffset[2] + relZ;
				float fromX = racer.sweepFromX;
				float fromY = racer.sweepFromY;
				float fromZ = racer.sweepFromZ;
				float radius = racer.bodyRadius * 0.5f;
				if (relX + radius < zone.minX || relX - radius > zone.maxX || 0.6f * radius + relY < zone.minY || relY - 0.6f * radius > zone.maxY || relZ + radius < zone.minZ || relZ - radius > zone.maxZ) {
					continue;
				}
				// The front sphere (0.9 of lateralGrip) is tried first. The body sphere is tried
				// only if the front misses, so one contact per mesh is resolved. Below,
				// hitBuffer[0..2] is used as the contact point, [3] as depth and [4..6] as the
				// normal.
				boolean frontHit = zone.collideSphere(frontX, relY, frontZ, fromX, fromY, fromZ, 0.9f * racer.lateralGrip, hitBuffer);
				boolean bodyHit = false;
				if (!frontHit) {
					bodyHit = zone.collideSphere(relX, relY, relZ, fromX, fromY, fromZ, radius, hitBuffer);
				}
				if (frontHit || bodyHit) {
					if (racer.playerControlled) {
						// finishedCars counts player wall contacts since the last lap. A nonzero
						// value denies the clean-lap count.
						finishedCars++;
					}
					racer.targetOffsetX = hitBuffer[4];
					racer.targetOffsetZ = hitBuffer[6];
					racer.stuck = true;
					float pushX = hitBuffer[4] * hitBuffer[3];
					float pushY = hitBuffer[5] * hitBuffer[3];
					float pushZ = hitBuffer[6] * hitBuffer[3];
					racer.posX += pushX;
					racer.posY += pushY;
					racer.posZ += pushZ;
					float sparkVelX = 0.3f * racer.velX + 0.1f * racer.speed * hitBuffer[4];
					float sparkVelY = 0.3f * racer.velY + 0.1f * racer.speed * hitBuffer[5];
					float sparkVelZ = 0.3f * racer.velZ + 0.1f * racer.speed * hitBuffer[6];
					// approach is the speed into the wall. Adding twice its normal component
					// reflects horizontal velocity, then 30% is lost. velX -1 against normal
					// (1,0,0): 0.7*(-1+2) = 0.7. Vertical velocity is not reflected.
					float approach = hitBuffer[4] * -racer.velX + hitBuffer[5] * -racer.velY + hitBuffer[6] * -racer.velZ;
					float approachX = approach * hitBuffer[4];
					float approachZ = approach * hitBuffer[6];
					racer.velX = 0.7f * (racer.velX + approachX * 2.0f);
					racer.velZ = 0.7f * (racer.velZ + approachZ * 2.0f);
					float damping = -TrigMath.dot2D(hitBuffer[4], hitBuffer[6], racer.dirX, racer.dirZ);
					racer.throttle *= 1.0f - damping;
					// Sparks scale with speed: 2 above 0.1, 4 above 0.15, 6 above 0.3, 8 above
					// 0.35.
					if (racer.speed > 0.1f) {
						particleEmitter.spawnMoving(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
						particleEmitter.spawnMoving(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
						if (racer.speed > 0.15f) {
							particleEmitter.spawnMoving(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
							particleEmitter.spawnMoving(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);

							if (racer.speed > 0.3f) {
								particleEmitter.spawnMoving(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
								particleEmitter.spawnMoving(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);

								if (racer.speed > 0.35f) {
									particleEmitter.spawnMoving(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
									particleEmitter.spawnMoving(7, hitBuffer[0], hitBuffer[1], hitBuffer[2], sparkVelX, sparkVelY, sparkVelZ);
								}
							}
						}
					}
					racer.wallHits++;
					if (racer.frameTimer > 10) {
						racer.frameTimer = 0;
						sparkEffects[carIndex].priority = (int) (50.0f - 2.0f * racer.boostLevel);
						// This is not clamped, so speeds above baseGrip give a volume above 1.
						sparkEffects[carIndex].rightVolume = racer.speed / racer.baseGrip;
						sparkEffects[carIndex].leftVolume = 1.0f;
						sparkEffects[carIndex].setStereoVolume(hitBuffer[0], hitBuffer[1], hitBuffer[2]);
					}
				}
			}
		}

		// checkpoints and lap counting
		int carIndex = 0;
		while (true) {
			if (carIndex >= maxCars) {
				break;
			}
			Racer racer = cars[carIndex];
			// Checkpoint indices wrap at carCount in both directions.
			int sector = racer.currentCheckpoint;
			int previous = sector - 1;
			int next = sector + 1;
			if (previous < 0) {
				previous = carCount - 1;
			}
			if (next >= carCount) {
				next = 0;
			}
			TriangleMesh mesh = checkpointZones[sector];
			TriangleMesh backMesh = checkpointZones[sector];
			float x = racer.posX;
			float y = racer.posY;
			float z = racer.posZ;
			float fromX = racer.sweepFromX;
			float fromY = racer.sweepFromY;
			float fromZ = racer.sweepFromZ;
			float radius = racer.bodyRadius;
			// The bounds are widened by 1 unit and checked at the current position and at the
			// offset position before the sweep test. A positive hitBuffer[7] means a forward
			// crossing.
			if ((x >= mesh.minX - 1.0f && x <= mesh.maxX + 1.0f && z >= mesh.minZ - 1.0f && z <= mesh.maxZ + 1.0f || x - fromX >= mesh.minX - 1.0f && x - fromX <= mesh.maxX + 1.0f
					&& z - fromZ >= mesh.minZ - 1.0f && z - fromZ <= mesh.maxZ + 1.0f) && mesh.crossSphere(x, y, z, fromX, fromY, fromZ, radius, hitBuffer)) {
				if (hitBuffer[7] > 0.0f) {
					racer.currentCheckpoint = next;
				}
				// Wrapping to checkpoint 0 marks a lap boundary.
				if (next == 0) {
					racer.currentLap++;
					racer.checkpointIndex = 0;
					racer.lapBonus += 0.3f;
					if (racer.lapBonus > 1.0f) {
						racer.lapBonus = 1.0f;
					}
					racer.checkpointCount = 0;
					// positionIndex counts laps already timed, so each lap is recorded once even
					// if currentLap is bumped again. It wraps at 100.
					if (racer.positionIndex < racer.currentLap) {
						int lap = racer.positionIndex;
						racer.positionIndex++;
						if (racer.positionIndex >= 100) {
							racer.positionIndex = 0;
						}
						// Removes the part of the frame spent past the line. With a 16 ms frame,
						// overshoot 0.05 and speed 0.2, that is 0.25 of a frame, or 4 ms.
						long lateTime = (long) (frameIntervalMs * (hitBuffer[3] / racer.speed));
						lapElapsed[carIndex] -= lateTime;
						if (!challengeMode) {
							long lapTime = lapElapsed[carIndex];
							lapTimes[lap][carIndex] = lapTime;
							lapElapsed[carIndex] = 0;

							// Splits milliseconds for display: 83456 becomes 1 minute, 23 seconds,
							// 45 hundredths.
							long minutes = lapTime / 60000;
							long wholeMillis = 60000 * minutes;
							long seconds = (lapTime - wholeMillis) / 1000;
							wholeMillis += 1000 * seconds;
							long hundredths = (lapTime - wholeMillis) / 10;
							// The late-time correction can push a very short lap below zero.
							if (hundredths < 0) {
								hundredths = 0;
							}
							if (racer.playerControlled && lap != totalLaps && (cars[opponentIndex].doneRacing || cars[playerIndex].doneRacing)) {
								cellPlayerFlag = true;
								autoThrottle = true;
								cameraIndex = 5;
								racer.playerControlled = false;
								racer.doneRacing = true;
							}
							if (carIndex == playerIndex && playerCount == 1) {
								currentLapAnim.elapsed = minutes;
								currentLapAnim.endTime = seconds;
								currentLapAnim.startTime = hundredths;
								currentLapAnim.dirty = true;
								currentLapAnim.color = Color.WHITE;
								messageText.setColor2(Color.WHITE);
								if (lap < totalLaps - 1 && !racer.pitDone) {
									if (lapTimes[lap][carIndex] < bestLapMillis) {
										messageText.setText(fasterLapText);
										currentLapAnim.color = Color.LIGHT_GREEN;
									} else {
										messageText.setText(slowerLapText);
									}
									messageText.dirty = true;
									activeSlot = 120;
								} else {
									messageText.dirty = true;
									messageText.setText(finishText);
									activeSlot = 120;
								}
							}
							if ((carIndex == playerIndex || carIndex == playerIndex && playerCount == 2) && lap == totalLaps - 1 && !racer.pitDone && !cellPlayerFlag) {
								messageText.setText(lastLapText);
								messageText.setColor2(Color.CREAM);
								messageText.dirty = true;
								activeSlot = 120;
							}
							if (carIndex == playerIndex) {
								if (firstRacer == racer) {
									raceResult.leadCount++;
								}
								// Car collisions since the previous lap. A clean run needs none of
								// these and no player wall contacts.
								int newCollisions = collisionCount - lastCollisionCount;
								lastCollisionCount = collisionCount;
								raceResult.collisionTotal += lastCollisionCount;
								raceResult.finishedTotal += finishedCars;
								if (finishedCars == 0 && newCollisions == 0) {
									raceResult.cleanRuns++;
								}
								finishedCars = 0;
							}
							// bestLapMillis 0 means no lap has been recorded yet, so the first lap
							// always sets it. The track records below use the same 0-means-unset
							// rule.
							if ((lapTimes[lap][carIndex] < bestLapMillis || bestLapMillis == 0) && !cellPlayerFlag && carIndex == playerIndex) {
								bestLapMillis = lapTimes[lap][carIndex];
								bestLapAnim.elapsed = minutes;
								bestLapAnim.endTime = seconds;
								bestLapAnim.startTime = hundredths;
								if (currentTrack.bestLapTime > bestLapMillis || currentTrack.bestLapTime == 0) {
									currentTrack.bestLapTime = bestLapMillis;
								}
							}
							// Sums rows 0 through totalLaps inclusive, so lapTimes needs
							// totalLaps+1 rows per car.
							if (lap == totalLaps && !cars[carIndex].pitDone) {
								cars[carIndex].pitDone = true;
								cars[carIndex].totalTime = 0;
								for (int lapIndex = 0; lapIndex <= totalLaps; lapIndex++) {
									cars[carIndex].totalTime += lapTimes[lapIndex][carIndex];
								}
								long totalMinutes = cars[carIndex].totalTime / 60000;
								long totalWholeMillis = 60000 * totalMinutes;
								long totalSeconds = (cars[carIndex].totalTime - totalWholeMillis) / 1000;
								totalWholeMillis += 1000 * totalSeconds;
								long totalHundredths = (cars[carIndex].totalTime - totalWholeMillis) / 10;
								cars[carIndex].timeA = totalHundredths;
								cars[carIndex].timeB = totalSeconds;
								cars[carIndex].timeC = totalMinutes;
							}
							if (carIndex == playerIndex) {
								if (racer.positionIndex <= totalLaps) {
									lapCounterAnim.timestamp = racer.positionIndex + 1;
								}
								if (lap == totalLaps && !cellPlayerFlag) {
									// With two players the race ends only once the other player is
									// also done. Otherwise only this car's control is released.
									if (playerCount == 1 || cars[opponentIndex].doneRacing) {
										cellPlayerFlag = true;
										autoThrottle = true;
									}
									raceResult.lapsCompleted += totalLaps;
									gridCell12.clipRegion = leftLight;
									gridCell12.dirty = true;
									for (int lapIndex = 0; lapIndex <= lap; lapIndex++) {
										currentLapMillis += lapTimes[lapIndex][carIndex];
									}
									if (currentTrack.bestTime > currentLapMillis || currentTrack.bestTime == 0) {
										currentTrack.bestTime = currentLapMillis;
									}
									raceResult.totalRaceTime = (int) (raceResult.totalRaceTime + currentLapMillis);
									cameraIndex = 5;
									cars[playerIndex].playerControlled = false;
									cars[playerIndex].doneRacing = true;
								}
							}
							if (carIndex == opponentIndex && playerCount == 2) {
								if (racer.positionIndex <= totalLaps) {
									lapCounterAnimAlt.timestamp = racer.positionIndex + 1;
								}
								if (lap == totalLaps && !cellPlayerFlag) {
									if (cars[playerIndex].doneRacing) {
										cellPlayerFlag = true;
										autoThrottle = true;
									}
									gridCell12.clipRegion = leftLight;
									gridCell12.dirty = true;
									for (int lapIndex = 0; lapIndex <= lap; lapIndex++) {
										currentLapMillis += lapTimes[lapIndex][carIndex];
									}
									if (currentTrack.bestTime > currentLapMillis || currentTrack.bestTime == 0) {
										currentTrack.bestTime = currentLapMillis;
									}
									cameraIndexAlt = 5;
									cars[opponentIndex].playerControlled = false;
									cars[opponentIndex].doneRacing = true;
								}
							}
						} else {
							// Challenge path. lapElapsed is cleared here only in ghost mode, so
							// otherwise the finishing time covers the whole race.
							if (carIndex == playerIndex) {
								if (lap == totalLaps - 1 && !racer.pitDone) {
									messageText.setText(lastLapText);
									messageText.dirty = true;
									activeSlot = 120;
								}
								if (racer.positionIndex <= totalLaps) {
									lapCounterAnim.timestamp = racer.positionIndex + 1;
								}
								lapTimes[lap][carIndex] = lapElapsed[carIndex];
								if ((lapTimes[lap][carIndex] < bestLapMillis || bestLapMillis == 0) && ghostMode && !cellPlayerFlag) {
									bestLapMillis = lapTimes[lap][carIndex];
									// Each threshold met or beaten turns its label SAGE. A lower
									// threshold implies the higher ones.
									if (bestLapMillis <= activeSession.timeA) {
										trackLabelA.color = Color.SAGE;
									}
									if (bestLapMillis <= activeSession.timeB) {
										trackLabelB.color = Color.SAGE;
									}
									if (bestLapMillis <= activeSession.timeC) {
										trackLabelC.color = Color.SAGE;
									}
									bestLapAnim.elapsed = bestLapMillis / 60000;
									bestLapAnim.endTime = (bestLapMillis - bestLapAnim.elapsed * 60000) / 1000;
									bestLapAnim.startTime = (bestLapMillis - bestLapAnim.elapsed * 60000 - bestLapAnim.endTime * 1000) / 10;
									if (bestLapAnim.startTime < 0) {
										bestLapAnim.startTime = 0;
									}
									if (currentTrack.bestLapTime > bestLapMillis || currentTrack.bestLapTime == 0) {
										currentTrack.bestLapTime = bestLapMillis;
									}
								}
								if (lap == totalLaps && !cellPlayerFlag) {
									lastTouchTime = lapElapsed[carIndex];
									if(activeSession != null && !ghostMode) {
										if (lastTouchTime <= activeSession.timeA) {
											trackLabelA.color = Color.SAGE;
										}
										if (lastTouchTime <= activeSession.timeB) {
											trackLabelB.color = Color.SAGE;
										}
										if (lastTouchTime <= activeSession.timeC) {
											trackLabelC.color = Color.SAGE;
										}
									}
									cellPlayerFlag = true;
									raceResult.lapsCompleted += totalLaps;
									raceResult.totalRaceTime = (int) (raceResult.totalRaceTime + lastTouchTime);
									autoThrottle = true;
									gridCell12.clipRegion = leftLight;
									gridCell12.dirty = true;
									if (bestLapTime > lastTouchTime || bestLapTime == 0) {
										cellEnabled = true;
										bestLap.bestTime = lastTouchTime;
										// Comparing from the literal means a null label matches
										// nothing and never throws.
										if ("A".equals(playerModel.label)) {
											currentTrack.bestLapTimeTTA = lastTouchTime;
										}
										if ("B".equals(playerModel.label)) {
											currentTrack.bestLapTimeTTB = lastTouchTime;
										}
										if ("C".equals(playerModel.label)) {
											currentTrack.bestLapTimeTTC = lastTouchTime;
										}

									}
									if (GameApp.isOnlineReady() && GameEngine.getGameServiceActivity() != null) {
										GameEngine.getGameServiceActivity();
									}
									cameraIndex = 5;
									cars[playerIndex].playerControlled = false;
									cars[playerIndex].doneRacing = true;
								}
								if (ghostMode) {
									lapElapsed[carIndex] = 0;
								}
							}
						}
					}
				}
			}
			// driving backwards over the checkpoint
			if ((x >= backMesh.minX - 1.0f && x <= backMesh.maxX + 1.0f && z >= backMesh.minZ - 1.0f && z <= backMesh.maxZ + 1.0f || x - fromX >= backMesh.minX - 1.0f && x - fromX <= backMesh.maxX + 1.0f
					&& z - fromZ >= backMesh.minZ - 1.0f && z - fromZ <= backMesh.maxZ + 1.0f) && backMesh.crossSphere(x, y, z, fromX, fromY, fromZ, radius, hitBuffer) && hitBuffer[7] < 0.0f) {
				if (racer.currentCheckpoint == 0) {
					racer.currentLap--;
				}
				racer.currentCheckpoint = previous;
			}

			carIndex++;
		}
	}

}
