/*
 * Sets the Power S stats for CarModel with four-wheel drive on; its category string lists two
 * types separated by a comma.
 */
package net.po.pequenosvelozestwo.cars;

public final class PowerSCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Power S";
		modelFile = "cars/car26_mini.jet";
		category = "Super Car, Muscle Car";
		fourWheelDrive = true;
		gripFactor = 0.60f;
		
		basePower = 0.49f;
		topSpeed = 0.45f;
		downforceBase = 0.0540f;
		wheelbase = 2.635f;
		steeringBase = 0.0057f;
		stabilityBase = 0.15f;
		dragCoefficient = 0.0400f;
		suspensionBase = 0.31f;
		// applyTuning copies this 1700 into racer.brakeLimit.
		mass = 1700;
		price = 130000;				
	}
}
