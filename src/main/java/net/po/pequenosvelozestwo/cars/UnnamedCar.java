/*
 * Fills the inherited CarModel fields with fixed values for the "Unnamed" super car whenever
 * initStats runs. Like Panthera, it never assigns armored, so that field keeps the value CarModel
 * gives it.
 */
package net.po.pequenosvelozestwo.cars;

public final class UnnamedCar extends CarModel {
	
	@Override
	public final void initStats() {
		name = "Unnamed";
		modelFile = "cars/car4_mini.jet";
		category = "Super Car";
		gripFactor = 0.80f;
		basePower = 0.42f;
		topSpeed = 0.42f;
		downforceBase = 0.0530f;
		wheelbase = 2.62f;
		steeringBase = 0.0051f;
		stabilityBase = 0.13f;
		dragCoefficient = 0.0440f;
		suspensionBase = 0.30f;
		mass = 1500;
		price = 55000;
	}
}
