/*
 * Sets the Tank's armored heavy-car stats for CarModel; its 3500 mass goes to racer.brakeLimit in
 * both tuning methods.
 */
package net.po.pequenosvelozestwo.cars;

public final class TankCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Tank";
		modelFile = "cars/car_ttr2.jet";
		gripFactor = 0.50f;
		category = "Heavy Car";
		armored = true;
		
		// calcPower gives 0.374 at zero engine units.
		basePower = 0.44f;
		topSpeed = 0.42f;
		downforceBase = 0.0570f;
		wheelbase = 2.62f;
		steeringBase = 0.0055f;
		stabilityBase = 0.13f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.30f;
		mass = 3500;
		price = 60000;				
	}
}
