/*
 * Fills the inherited CarModel fields with fixed values for the "Panthera" super car whenever
 * initStats runs. It never assigns armored, so that field keeps whatever value CarModel gives it.
 */
package net.po.pequenosvelozestwo.cars;

public final class PantheraCar extends CarModel {
	
	@Override
	public final void initStats() {
		name = "Panthera";
		modelFile = "cars/car1_mini.jet";
		category = "Super Car";
		gripFactor = 0.80f;
		basePower = 0.43f;
		topSpeed = 0.42f;
		downforceBase = 0.0520f;
		wheelbase = 2.62f;
		steeringBase = 0.0050f;
		stabilityBase = 0.12f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.30f;
		mass = 1550;
		price = 50000;
	}
}
