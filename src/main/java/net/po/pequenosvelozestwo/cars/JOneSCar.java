/*
 * Sets the J-One S formula-car stats for CarModel, with four-wheel drive on, no photos, and mass
 * 700 that the tuning methods copy to brakeLimit.
 */
package net.po.pequenosvelozestwo.cars;

public final class JOneSCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "J-One S";
		modelFile = "cars/car25_mini.jet";
		category = "Formula Car";
		gripFactor = 0.50f;
		fourWheelDrive = true;
		
		// Five engine units give calcPower the full 0.56.
		basePower = 0.560f;
		topSpeed = 0.50f;
		downforceBase = 0.0710f;
		wheelbase = 2.655f;
		steeringBase = 0.0062f;
		stabilityBase = 0.19f;
		dragCoefficient = 0.0410f;
		suspensionBase = 0.33f;
		mass = 700;
		price = 450000;				
	}
}
