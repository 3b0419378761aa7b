/*
 * Sets the Proton's turbocharged GT stats and price for CarModel's tuning and scoring methods.
 */
package net.po.pequenosvelozestwo.cars;

public final class ProtonCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
				
		name = "Proton";
		modelFile = "cars/car19_mini.jet";
		category = "Classic GT, GT Car";
		gripFactor = 0.60f;
		turbocharged = true;
		
		basePower = 0.540f;
		topSpeed = 0.50f;
		downforceBase = 0.0650f;
		wheelbase = 2.650f;
		steeringBase = 0.0061f;
		stabilityBase = 0.17f;
		dragCoefficient = 0.0420f;
		// calcSuspension gives 0.30 plus 0.005 per unit, so 0.325 at five.
		suspensionBase = 0.30f;
		mass = 1200;
		price = 320000;				
	}
}
