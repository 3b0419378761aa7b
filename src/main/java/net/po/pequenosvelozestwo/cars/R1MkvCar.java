/*
 * Sets the R1-MKV hyper-car stats for CarModel, leaving photos empty and the drive, turbo and
 * armor flags false.
 */
package net.po.pequenosvelozestwo.cars;

public final class R1MkvCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "R1-MKV";
		modelFile = "cars/car14_mini.jet";
		gripFactor = 0.60f;
		category = "Hyper Car";
		
		basePower = 0.51f;
		topSpeed = 0.45f;
		downforceBase = 0.0610f;
		wheelbase = 2.64f;
		steeringBase = 0.0058f;
		stabilityBase = 0.15f;
		// applyTuning turns this into steerRate as 0.044 × 1.2 = 0.0528, before the 0.95 factor in
		// applyUpgrades.
		dragCoefficient = 0.0440f;
		suspensionBase = 0.32f;
		mass = 1500;
		price = 150000;				
	}
}
