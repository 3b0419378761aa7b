/*
 * Fills the inherited CarModel fields with fixed values for the armored "Cerberus" heavy car
 * whenever initStats runs. It differs from Avenger only in power, downforce, steering, stability,
 * mass and price.
 */
package net.po.pequenosvelozestwo.cars;

public final class CerberusCar extends CarModel {
	
	@Override
	public final void initStats() {
		name = "Cerberus";
		modelFile = "cars/car_ttr4.jet";
		category = "Heavy Car";
		gripFactor = 0.50f;
		armored = true;
		basePower = 0.44f;
		topSpeed = 0.42f;
		downforceBase = 0.0580f;
		wheelbase = 2.62f;
		steeringBase = 0.0054f;
		stabilityBase = 0.13f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.30f;
		mass = 3000;
		price = 60000;
	}
}
