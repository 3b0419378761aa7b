/*
 * Fills the inherited CarModel fields with fixed values for the armored "Avenger" heavy car
 * whenever initStats runs. It computes nothing and calls nothing else.
 */
package net.po.pequenosvelozestwo.cars;

public final class AvengerCar extends CarModel {
	
	@Override
	public final void initStats() {
		name = "Avenger";
		modelFile = "cars/car_ttr5.jet";
		category = "Heavy Car";
		gripFactor = 0.50f;
		armored = true;
		basePower = 0.45f;
		topSpeed = 0.42f;
		downforceBase = 0.0590f;
		wheelbase = 2.62f;
		steeringBase = 0.0056f;
		stabilityBase = 0.14f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.30f;
		mass = 2600;
		price = 70000;
	}
}
