/*
 * Fills the inherited CarModel fields with fixed values for the armored "Mercenary" heavy car
 * whenever initStats runs. It is the heaviest of the three heavy cars, at 3200.
 */
package net.po.pequenosvelozestwo.cars;

public final class MercenaryCar extends CarModel {
	
	@Override
	public final void initStats() {
		name = "Mercenary";
		modelFile = "cars/car_ttr6.jet";
		category = "Heavy Car";
		gripFactor = 0.50f;
		armored = true;
		basePower = 0.43f;
		topSpeed = 0.42f;
		downforceBase = 0.0570f;
		wheelbase = 2.62f;
		steeringBase = 0.0055f;
		stabilityBase = 0.13f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.30f;
		mass = 3200;
		price = 60000;
	}
}
