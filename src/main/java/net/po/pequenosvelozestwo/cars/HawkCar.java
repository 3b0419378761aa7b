/*
 * Sets the Hawk's armored heavy-car stats for CarModel; both tuning methods pass its 2200 mass as
 * racer.brakeLimit.
 */
package net.po.pequenosvelozestwo.cars;

public final class HawkCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		name = "Hawk";
		modelFile = "cars/car_ttr1.jet";
		gripFactor = 0.5f;
		category = "Heavy Car";
		armored = true;
		
		// calcPower gives 0.3825 at zero engine units.
		basePower = 0.450f;
		topSpeed = 0.42f;
		downforceBase = 0.060f;
		wheelbase = 2.62f;
		steeringBase = 0.0053f;
		stabilityBase = 0.13f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.30f;
		mass = 2200;
		price = 80000;				
	}
}
