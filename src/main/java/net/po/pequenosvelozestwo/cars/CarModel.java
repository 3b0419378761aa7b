/*
 * Holds a car's base stats, which each subclass fills in through initStats, and turns them, a
 * CarSetup's unit choices and CareerSave upgrade levels into a Racer's physics values. Either
 * tuning method writes fields on the racer, then applyUpgrades scales some of them, so the base
 * floats stay at their defaults until initStats sets them. calcPower, calcDownforce, calcSteering
 * and calcSuspension map setup units linearly onto base values, and calcScore sums them into one
 * integer rating.
 */
package net.po.pequenosvelozestwo.cars;

import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.Racer;

/*
 * 
 * Define os dados do carro.
 * 
 */
public abstract class CarModel {
	
	public String name;
	public String category = "Super Car"; // car category type, like Super Car, Muscle Car
	public String modelFile;
	public String description;
	public String[] photos = new String[0]; // photo file names
	public String shadowImage = "shadow.png";
	public long price;

	public float gripFactor = 1.0f;
	
	public float mass = 1000;
	public boolean turbocharged = false;
	public boolean fourWheelDrive = false;
	public boolean armored = false;
	
	public float basePower;
	public float topSpeed;
	public float accelFactor;
	public float brakeFactor;
	public float downforceBase;
	public float tractionBase;
	public float wheelbase;
	public float steeringBase;
	public float stabilityBase;
	public float dragCoefficient;
	public float suspensionBase;
		
	/**
	 * Per-unit increments that the calc methods add to the matching base value for each setup
	 * unit.
	 */
	private float steeringStep = 0.0001f;
	private float suspensionStep = 0.005f;
	private float downforceStep = 0.0005f;
	
	private int engineLevel = 0;
	private int handlingLevel = 0;
	private int tireLevel = 0;
	
	/**
	 * Marked transient, so serializers that honour the modifier leave it out.
	 */
	public transient boolean locked = true;
	public String label;
	
	public CarModel() {
		String[] racerNames = {"Dark Wasp", "Blue Arrow", "The Pearl"};
	}
	
	/**
	 * Subclasses set their fixed stats here; call it before tuning or scoring, since every calc
	 * method reads the base fields.
	 */
	public abstract void initStats();

	/**
	 * Cap for each CareerSave level; applyUpgrades clamps higher stored values in place, so it
	 * changes the save object it is given.
	 */
	public static final int MAX_UPGRADE_LEVEL = 5;
	
	/**
	 * Applies fixed base multipliers first, then per-level gains when data is present. With null
	 * data only the base multipliers apply. Example: handlLevel 5 makes rollingResistance 1.20 ×
	 * 1.10 = 1.32 times the tuned value, and speedLevel 3 raises baseGrip by 3%. Levels below zero
	 * are not clamped, so they lower the values.
	 */
	private static void applyUpgrades(Racer racer, CareerSave data){   	 
    	// Apply car base upgrades
    	racer.rollingResistance *= 1.20f;
    	
    	racer.steerAssist *= 1.08f;
    	racer.steerRate *= 0.95f;
    	racer.steerDeadzone *= 0.18f;
    	
    	// Apply upgrades
    	if (data != null) {
    		if (data.speedLevel > MAX_UPGRADE_LEVEL) data.speedLevel = MAX_UPGRADE_LEVEL;
    		if (data.handlLevel > MAX_UPGRADE_LEVEL) data.handlLevel = MAX_UPGRADE_LEVEL;
    		if (data.turboLevel > MAX_UPGRADE_LEVEL) data.turboLevel = MAX_UPGRADE_LEVEL;    		
    		if (data.accelLevel > MAX_UPGRADE_LEVEL) data.accelLevel = MAX_UPGRADE_LEVEL;
    		// 最多能够提升5 * 1%
			racer.baseGrip = racer.baseGrip * (1 + data.speedLevel * 0.01f);
			racer.gripMultiplier *= (float) (1 + data.turboLevel * 0.01f); // turbo -> grip
			// 最多提升 5%
			racer.throttleRate *= (float) (1 + data.accelLevel * 0.01f);
			// 最多提升10%
			racer.rollingResistance *= (float) (1  + data.handlLevel * 0.02f);
    	}    	
	}

	/**
	 * carSize 1 scales by 1.3, 2 by 1.35, and any other value, zero included, by 1.25. Setup units
	 * are cast to byte, so values outside -128..127 wrap. Example: Advantage, engine 5, downforce
	 * 0, size 0 gives baseGrip 0.47 × 1.25 = 0.5875. applyUpgrades runs last and multiplies on top
	 * of these assignments.
	 */
	public final void applyTuning(Racer racer, CarSetup setup, CareerSave data, int carSize){
		// power scale depends on car size
		float cross = 1.25f;
		if (carSize == 1) {
			cross = 1.3f;
		}
		if (carSize == 2) {
			cross = 1.35f;
		}
		racer.baseGrip 				= calcPower((byte)setup.engineUnits, (byte)setup.downforceUnits) * cross;  
		racer.massFactor			= gripFactor;
		racer.gripMultiplier		= topSpeed;
		racer.topSpeed				= topSpeed;
		racer.steerSensitivity = (float)((accelFactor) * cross);
		racer.wheelOffsetG			= brakeFactor;
		racer.rollingResistance		= calcDownforce((byte)setup.downforceUnits);
		racer.driftFactor			= tractionBase;
		racer.steerAssist			= wheelbase;
		racer.throttleRate			= steeringBase;
		racer.brakeRate				= stabilityBase;
		racer.steerRate				= (float)(dragCoefficient * 1.2f);
		racer.steerDeadzone			= 	calcSuspension((byte)setup.suspensionUnits);
		racer.brakeLimit 			= mass;
		
		applyUpgrades(racer, data);
	}
	
	/**
	 * Same mapping as applyTuning, but offset scales power and steerSensitivity. gearPowerUp and
	 * gearPowerDown get the extra power that grip adds. It passes null to applyUpgrades, so save
	 * levels never apply here. Example: power 0.47, cross 1.25, offset 1, grip 0.2 gives baseGrip
	 * 0.5875 and gearPowerUp 0.1175.
	 */
	public final void applyTuningWithOffsets(Racer racer, CarSetup setup, CareerSave data, int carSize, float offset, float pOff, float force, float grip) {
		// power scale depends on car size
		float cross = 1.25f;
		if (carSize == 1) {
			cross = 1.3f;
		}
		if (carSize == 2) {
			cross = 1.35f;
		}
		racer.baseGrip 				= calcPower((byte)setup.engineUnits, (byte)setup.downforceUnits) * cross * offset;
		// Works out to power × cross × grip, up to float rounding.
		racer.gearPowerUp = calcPower((byte)setup.engineUnits, (byte)setup.downforceUnits) * cross * (offset + grip) - racer.baseGrip;
		racer.gearPowerDown = racer.gearPowerUp;
		racer.massFactor			= gripFactor;
		racer.gripMultiplier		= topSpeed;
		racer.topSpeed				= topSpeed;
		racer.steerSensitivity = (float)((accelFactor) * cross * offset);
		racer.wheelOffsetG			= brakeFactor;
		racer.rollingResistance		= calcDownforce((byte)setup.downforceUnits);
		racer.driftFactor			= tractionBase;
		racer.steerAssist			= wheelbase;
		racer.throttleRate			= steeringBase;
		racer.brakeRate				= stabilityBase;
		racer.steerRate				= (float)(dragCoefficient * 1.2f);
		racer.steerDeadzone			= calcSuspension((byte)setup.suspensionUnits);
		racer.brakeLimit 			= mass;
		applyUpgrades(racer, null);
	}
	
	/**
	 * Engine units 0..5 give 85%..100% of basePower, and each downforce unit costs 1%. Example:
	 * basePower 0.5, engine 5, downforce 5 gives 0.425 + 0.075 − 0.025 = 0.475. Units are not
	 * range-checked, so values above 5 keep scaling linearly.
	 */
	public final float calcPower(byte engineUnits, byte downforceUnits){
		float power = basePower * 0.85f + 
				  basePower * 0.15f * (engineUnits / 5f) ;
		power -= basePower * (downforceUnits / 5f) * 0.05f;
		return power;
	}
	
	/**
	 * Example: base 0.056 with 4 units gives 0.058.
	 */
	public final float calcDownforce(byte downforceUnits){
		return downforceBase + downforceUnits * downforceStep;
	}
	
	public final float calcSteering(byte steeringUnits) {
		return steeringBase + steeringUnits * steeringStep;
	}
	
	/**
	 * Example: base 0.30 with 2 units gives 0.31.
	 */
	public final float calcSuspension(byte suspensionUnits) {
		return suspensionBase + suspensionUnits * suspensionStep;
	}
	
	/**
	 * Passes downforce first, which matches calcScore's parameter order.
	 */
	public final int scoreFor(CarSetup setup){
		return calcScore(setup.downforceUnits, setup.engineUnits, setup.suspensionUnits);
	}
	
	/**
	 * Example, Advantage with all units zero: power 199.75 + 55 = 254.75, downforce 28, suspension
	 * 31, stability 8. Half the sum is 160.875, which the int cast truncates to 160.
	 */
	public final int calcScore(int downforceUnits, int engineUnits, int suspensionUnits) {
		float powerScore = 500f * calcPower((byte)engineUnits, (byte)downforceUnits) + 20000 * 0.5f * steeringBase;
		float downforceScore = 500f * calcDownforce((byte)downforceUnits);
		float suspensionScore = 100f * calcSuspension((byte)suspensionUnits);
		float stabilityScore = 100f * 0.5f * stabilityBase;
		// Adds 10% per downforce unit on top of calcDownforce's own rise, so 4 units multiply the
		// score by 1.4.
		downforceScore = downforceScore + (downforceScore * downforceUnits * 0.1f);
		
		return (int)(0.5f * (powerScore + (powerScore * 0 * 0.15f) + downforceScore  + (downforceScore * 0 * 0.15f) +
				suspensionScore + (suspensionScore * 0 * 0.15f) +
				stabilityScore));
	}

}
