package net.po.pequenosvelozestwo.race;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.core.sound.PooledSound;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class RaceScreen extends Scene implements ControlListener,
		ConnectionListener {

	public static boolean careerMode;

	public static  ConnectionManager controller;

	public static  TrackBase currentTrack;
	private final static String playerLabel = 
			GameSettings.getString(R.string.racing_player2);
	private final static String lapsLabel = 
			GameSettings.getString(R.string.gen_laps);
	private final static String bronzeAchievedLabel = 
			GameSettings.getString(R.string.race_bronzeAchieved);
	private final static String cleanLapBonusLabel = 
			GameSettings.getString(R.string.race_cleanLapBonus);
	private final static String challenge30Label = 
			GameSettings.getString(R.string.race_challenge30);
	private final static String lapTimeLabel;
	private final static String bestTimeLabel;
	private final static String bestText;
	private final static String raceResultLabel;
	private final static String[] carNames;
	public static int frameDivisor;
	private static float[] scratchValues;

	public static boolean endingShown;
	public static boolean aiEnabled;
	public static long playerTwoId;
	public static CarSetup carPaint;
	public static CarSetup carPaintAlt;

	public final static int[] checkpointTimes;
	private Racer firstRacer;
	private Racer playerCar1;
	private Racer playerCar2;
	private Racer fourthRacer;
	private Racer fifthRacer;
	private Racer playerCar5;
	private Racer playerCar6;
	private Racer eighthRacer;
	private TriangleMesh[] staticMeshesC;
	private boolean autoReplay;
	private PooledSound engineSound;
	private PooledSound brakeSound;
	private Frustum leftTouch;
	private Frustum mapViewport;
	
	private SceneRenderer leftCamera = null;
	private SceneRenderer mapCamera = null;

	private final float[] cameraOffset = { 0, 0, 0 };

	private float[] dataBuffer = new float[] {
			0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};

	private int velocityScratch2 = 0;

	private SceneObject2 hudButtonA;
	private SceneObject2 hudButtonB;
	private SceneObject2 centerButton;
	private SceneObject2 gearButton;

	private Racer[] cars;
	private int cameraIndex;
	private int cameraIndexAlt;
	private long lapStartTime;
	private boolean orderChanged;
	private int playerIndex;
	private int opponentIndex;


	private boolean introMode;


	/**
	 * Update engine and brake sound volume and pitch.
	 */
	private final void updateEngineSounds() {
		if (this.engineSound.isPlaying()) {
			Racer racer = this.cars[this.playerIndex];
			if (this.introMode) {
				// In intro mode the sound follows a different car every 600 time units; with eight
				// cars, steps 1 to 7 map to cars 6 down to 0, so 1300 gives step 2 and car 5.
				int ndx = (int) (this.lapStartTime / 600.0);
				ndx %= this.cars.length;
				if (ndx > 0) {
					ndx = 7 - ndx;
				}
				racer = this.cars[ndx];
			}
			// updateOpponents sets turnRate equal to boostLevel for each car it places, so for
			// such a car the rate is speed * 2 + 0.5; speed 0.5 gives 1.5.
			float rate = (racer.turnRate - racer.boostLevel)
					* 0.8f + racer.speed * 2;
			rate += 0.5f;
			this.engineSound.setRate(rate);
			float volume = 0;

			//volume rating
			float ax = this.cars[0].speed;
			float ay = this.cars[0].baseGrip;
			ax = ax / ay;
			if (ax < 0.3f) {
				ax = 0.3f;
			}
			if (ax > 1.0f) {
				ax = 1.0f;
			}
			ax *= (15.0f - this.cars[0].boostLevel) / 15.0f;

			// From a distance of 15 or more ax is not positive, so the engine is silent.
			if (ax > 0) {
				volume += ax;
			}
			this.engineSound.setVolume(volume * 0.9f);
		} //end if playing
		if (this.brakeSound.isPlaying()) {
			float rate = 0;
			float volume;

			// average over the opponents that are within audible range
			float volumeSum = 0;
			int count = 0;

			// An opponent counts only when its camera distance is strictly between 0 and 15.
			// Distances 3 and 9 give 0.8 and 0.4, so the volume is 1.2 / 2 * 0.6 = 0.36.
			volume = (15.0f - this.cars[1].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[1].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[2].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[2].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[3].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[3].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[4].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[4].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[5].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[5].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[6].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[6].speed * 2;
				count++;
			}
			volume = (15.0f - this.cars[7].boostLevel) / 15.0f;
			if (volume > 0 && volume < 1.0f) {
				volumeSum += volume;
				rate += this.cars[7].speed * 2;
				count++;
			}

			volumeSum /= count;
			volumeSum *= 0.6f;
			this.brakeSound.setVolume(volumeSum);

			rate /= count;
			rate *= 0.8f;
			rate += 0.5f;
			this.brakeSound.setRate(rate);
		}
	}

	/**
	 * Position the race cameras and the sound listener.
	 */
	private final void updateOpponents()
	{
		Racer o;
		int ndx;
		int lapNdx = 0;
		Racer[] list = this.cars;
		int index4 = this.playerIndex;
		if (this.introMode) {
			lapNdx = (int) (this.lapStartTime / 600.0);
			lapNdx %= this.cars.length;
			// lapNdx ends as the position within the current 600-unit intro step, so 1300 gives
			// 100.
			lapNdx = (int) (this.lapStartTime % 600);
			if (lapNdx > 0) {
				list = this.cars;
			} else {
				list = this.cars;
			}
		}
		// Both cameras start disabled; only the later branches enable them, so they stay off while
		// the onboard views are used.
		this.leftCamera.setEnabled(false);
		this.mapCamera.setEnabled(false);
		int viewportNdx = this.cameraIndex;
		// Pass 0 drives the player's viewport; every other pass uses mapViewport and the car at
		// opponentIndex.
		for (int viewports = 0; viewports < frameDivisor; viewports++) {

			Frustum viewport = null;
			if (viewports == 0) {
				viewport = this.leftTouch;
				o = this.cars[this.playerIndex];
				viewportNdx = this.cameraIndex;
			} else {
				viewport = this.mapViewport;
				o = this.cars[this.opponentIndex];
				viewportNdx = this.cameraIndexAlt;
			}

			// Before time 150, unless autoReplay is set, the zoom-out view in the final else is
			// used. At time 90 that gives distance 0.6 and height -1.25.
			if (this.autoReplay || this.lapStartTime >= 150) {
				if (!this.introMode && !o.raceStarted) {
					if (viewportNdx == 1) {
						viewport.attachTo(o);
						viewport.setPerspective(true);
						// Reads the history slot after historyIndex, wrapping to 0 at
						// historyLength; with length 10 and index 9 it reads slot 0.
						ndx = o.historyIndex + 1;
						if (ndx >= o.historyLength) {
							ndx = 0;
						}
						viewport.setTarget(
								o.throttleHistory[ndx], -0.25f,
								o.steerHistory[ndx]);
						viewport.setDistance(o.radius * 0.5f);
						viewport.setHeightOffset(-0.8f);
					} else if (viewportNdx == 0) {
						viewport.attachTo(o);
						viewport.setPerspective(true);
						ndx = o.historyIndex + 1;
						if (ndx >= o.historyLength) {
							ndx = 0;
						}
						viewport.setTarget(
								o.throttleHistory[ndx], -0.15f,
								o.steerHistory[ndx]);
						viewport.setDistance(0.6f);
						viewport.setHeightOffset(-1.6f);
					} else if (viewportNdx == 2) {
						viewport.attachTo(o);
						viewport.setPerspective(true);
						ndx = o.historyIndex + 1;
						if (ndx >= o.historyLength) {
							ndx = 0;
						}
						viewport.setTarget(
								o.throttleHistory[ndx], -0.4f,
								o.steerHistory[ndx]);
						viewport.setDistance(0.9f);
						viewport.setHeightOffset(-3.5f);
					}  else if (viewportNdx == 0xFFFF) {
						float mx = o.speed
								* o.forwardX;
						float my = o.speed
								* o.forwardY;
						float mz = o.speed
								* o.forwardZ;
						viewport.setPosition(o.x + mx,
								o.y + my, o.z + mz);

						viewport.setTarget(
								o.forwardX, -o.forwardY,
								o.forwardZ);

						viewport.setPerspective(true);

						//chase camera
						viewport.setHeightOffset(o.radius);
						viewport.setDistance(o.radius * 0.5f);
					}
				} else {
					this.leftCamera.setEnabled(true);
					this.mapCamera.setEnabled(true);
					if (this.introMode && lapNdx < 500) {
						viewport.setPosition(o.x + o.anchor.offsetX + o.rotationX,
								o.y + o.anchor.offsetY, o.z + o.anchor.offsetZ + o.rotationZ);
						viewport.setPerspective(true);
						ndx = o.historyIndex;
						int ndx2 = o.historyLength;
						viewport.setTarget(
								o.forwardX, o.forwardY, o.forwardZ);
						viewport.setHeightOffset(1.5f);
						// Pulls back as the intro step advances; lapNdx 300 gives 0.35.
						viewport.setDistance(0.1f + (lapNdx / 1200.0f));
						viewport.followRacer(o);
						viewport.setEffectIntensity(lapNdx / 500 * 10);
					} else if (this.staticMeshesC.length > 0) {
						// pick the track camera nearest to the car
						float rx = o.x;
						float rz = o.z;
						float dz2 = 0;
						float minDist = Float.MAX_VALUE;
						TriangleMesh tri = null;
						// Picks the track camera nearest in the XZ plane by squared distance. On a
						// tie the lower index wins, because the comparison is strict.
						for (int cameraNdx = 0; cameraNdx < this.staticMeshesC.length; cameraNdx++) {
							tri = this.staticMeshesC[cameraNdx];
							MeshPart mat =
									tri.getMaterial();
							float recordX = mat.centerX;
							float recordY = mat.centerZ;
							float carXDelta = rx - recordX;
							float carYDelta = rz - recordY;
							float carDistance = carYDelta * carYDelta +
									carXDelta * carXDelta;
							float carDelta = carDistance;
							if (minDist > carDelta) {
								minDist = carDelta;
								dz2 = cameraNdx;
							}
						}
						// downforce holds the squared distance, not a force; it lowers the
						// attached camera below, so 100 gives a height of -1.6.
						o.downforce = minDist;
						viewportNdx = (int) dz2;
						TriangleMesh mesh = this.staticMeshesC[viewportNdx];
						MeshPart material =
								mesh.getMaterial();
						viewport.setPosition(material.centerX,
								material.centerY, material.centerZ);
						viewport.setPerspective(true);

						viewport.followRacer(o);

						// Cameras with flags 1 stay fixed and only follow; the others are attached
						// to the car.
						if (mesh.flags == 1) {
							viewport.setHeightOffset(4.0f);
						} else {
							viewport.attachTo(o);
							viewport.setHeightOffset(-1.0f +
									(o.downforce * -0.006f));
						}

					} else if (this.staticMeshesC.length == 0) {
						float reference = o.speed;
						reference *= o.forwardX;
						float mz = o.speed;
						mz *= o.forwardY;
						float mx = o.speed * o.forwardZ;
						viewport.setPosition(reference + o.x,
								mz + o.y, mx + o.z);
						viewport.setPerspective(true);

						viewport.setOffset(0, 1.5f, 0);
						viewport.setHeightOffset(
								-o.radius * 3);
						if (o.forwardY > 0) {
							viewport.setDistance(0.5f + o.forwardY);
						} else {
							viewport.setDistance(0.5f
									+ (o.forwardY * -2));
						}
						viewport.verticalOffset -= 0.4f;
					}
				}
			} else {
				this.leftCamera.setEnabled(true);
				viewport.attachTo(o);
				viewport.setPerspective(true);
				viewport.setOffset(0, 1.2f, 0);
				if (this.introMode) {
					viewport.setHeightOffset(-2.5f);
				} else {
					viewport.setHeightOffset(-0.8f - this.lapStartTime / 200.0f);
				}
				viewport.setDistance(0.4f + this.lapStartTime / 450.0f);
				viewport.verticalOffset -= 0.2f;
			}

			// The clamp runs before the distance below, so that distance is measured from the
			// clamped position.
			if (viewport.y < currentTrack.lowerLimit) {
				viewport.y = currentTrack.lowerLimit;
			}

			float dx = viewport.x - o.x;
			float dy = viewport.y - o.y;
			float dz = viewport.z - o.z;
			// boostLevel and turnRate are overwritten with the camera-to-car distance;
			// updateEngineSounds reads boostLevel as this distance.
			o.boostLevel = (float) Math.sqrt((dx * dx)
					+ (dy * dy) + (dz * dz));
			o.turnRate = o.boostLevel;

		}

		// The sound listener always sits on the player's car, in intro mode as well.
		o = this.cars[this.playerIndex];
		SoundManager.listenerX = o.x;
		SoundManager.listenerY = o.y;
		SoundManager.listenerZ = o.z;
		SoundManager.panFactor = this.leftTouch.speedY;
	}

	/**
	 * Sort all racers.
	 */
	private final void sortRacePositions() {
		// One pass of adjacent compare-and-swap over the eight slots. A car can drop several
		// places in one call but climb only one. While a car is running it goes behind a neighbour
		// with a higher rankScore. When both are done, the later lapStartTime goes behind.
		// orderChanged is only ever set here, never cleared.
		Racer temp;
		if (!this.firstRacer.pitDone &&
				this.firstRacer.rankScore <
				this.playerCar1.rankScore) {
			temp = this.firstRacer;
			this.firstRacer = this.playerCar1;
			this.playerCar1 = temp;
			orderChanged =
					true;
		}

		if (this.firstRacer.pitDone &&
				this.playerCar1.pitDone &&
				this.firstRacer.lapStartTime >
				this.playerCar1.lapStartTime)
		{
			temp = this.firstRacer;
			this.firstRacer = this.playerCar1;
			this.playerCar1 =
					temp;
			orderChanged = true;
		}

		if (!this.playerCar1.pitDone &&
				this.playerCar1.rankScore <
				this.playerCar2.rankScore) {
			temp = this.playerCar1;
			this.playerCar1 = this.playerCar2;
			this.playerCar2 = temp;
			orderChanged =
					true;
		}

		if (this.playerCar1.pitDone &&
				this.playerCar2.pitDone &&
				this.playerCar1.lapStartTime >
				this.playerCar2.lapStartTime)
		{
			temp = this.playerCar1;
			this.playerCar1 = this.playerCar2;
			this.playerCar2 =
					temp;
			orderChanged = true;
		}

		if (!this.playerCar2.pitDone && this.playerCar2.rankScore <
				this.fourthRacer.rankScore)
		{
			temp = this.playerCar2;
			this.playerCar2 = this.fourthRacer;
			this.fourthRacer = temp;
			orderChanged =
					true;
		}

		if (this.playerCar2.pitDone &&
				this.fourthRacer.pitDone &&
				this.playerCar2.lapStartTime >
				this.fourthRacer.lapStartTime)
		{
			temp = this.playerCar2;
			this.playerCar2 = this.fourthRacer;
			this.fourthRacer = temp;
			orderChanged = true;
		}

		// Places five to eight are sorted and positions assigned only when AI is off or there is
		// no controller; otherwise only the first four slots are reordered and gear is left
		// unchanged.
		if (!aiEnabled || controller == null) {
			if (!this.fourthRacer.pitDone &&
					this.fourthRacer.rankScore <
					this.fifthRacer.rankScore)
			{
				temp = this.fourthRacer;
				this.fourthRacer = this.fifthRacer;
				this.fifthRacer = temp;
				orderChanged = true;
			}

			if (this.fourthRacer.pitDone &&
					this.fifthRacer.pitDone &&
					this.fourthRacer.lapStartTime >
					this.fifthRacer.lapStartTime)
			{
				temp = this.fourthRacer;
				this.fourthRacer =
						this.fifthRacer;
				this.fifthRacer = temp;
				orderChanged = true;
			}

			if (!this.fifthRacer.pitDone &&
					this.fifthRacer.rankScore <
					this.playerCar5.rankScore)
			{
				temp = this.fifthRacer;
				this.fifthRacer = this.playerCar5;
				this.playerCar5 = temp;
				orderChanged = true;
			}

			if (this.fifthRacer.pitDone &&
					this.playerCar5.pitDone &&
					this.fifthRacer.lapStartTime >
					this.playerCar5.lapStartTime)
			{
				temp = this.fifthRacer;
				this.fifthRacer = this.playerCar5;
				this.playerCar5 = temp;
				orderChanged = true;
			}

			if (!this.playerCar5.pitDone &&
					this.playerCar5.rankScore <
					this.playerCar6.rankScore)
			{
				temp = this.playerCar5;
				this.playerCar5 = this.playerCar6;
				this.playerCar6 = temp;
				orderChanged =
						true;
			}

			if (this.playerCar5.pitDone &&
					this.playerCar6.pitDone &&
					this.playerCar5.lapStartTime >
					this.playerCar6.lapStartTime)
			{
				temp = this.playerCar5;
				this.playerCar5 = this.playerCar6;
				this.playerCar6 = temp;
				orderChanged = true;
			}

			if (!this.playerCar6.pitDone &&
					this.playerCar6.rankScore <
					this.eighthRacer.rankScore)
			{
				temp = this.playerCar6;
				this.playerCar6 = this.eighthRacer;
				this.eighthRacer = temp;
				orderChanged = true;
			}
			if (this.playerCar6.pitDone &&
					this.eighthRacer.pitDone &&
					this.playerCar6.lapStartTime >
					this.eighthRacer.lapStartTime)
			{
				temp = this.playerCar6;
				this.playerCar6 = this.eighthRacer;
				this.eighthRacer = temp;
				orderChanged = true;
			}

			// After the pass, gear holds each racer's race position, 1 to 8.
			this.firstRacer.gear = 1;
			this.playerCar1.gear = 2;
			this.playerCar2.gear = 3;
			this.fourthRacer.gear = 4;
			this.fifthRacer.gear = 5;
			this.playerCar5.gear = 6;
			this.playerCar6.gear = 7;
			this.eighthRacer.gear = 8;
		}
	}

}
