/*
 * Fills the inherited CarModel fields with fixed values for the "Ultimate II" formula car whenever
 * initStats runs. It has the lowest mass, 650, and the highest price, 520000, of the cars here.
 */
package net.po.pequenosvelozestwo.cars;

public final class UltimateCar2 extends CarModel {
	
	@Override
	public final void initStats() {
		name = "Ultimate II";
		modelFile = "cars/car2_mini.jet";
		category = "Formula Car";
		gripFactor = 0.50f;
		basePower = 0.570f;
		topSpeed = 0.50f;
		downforceBase = 0.0720f;
		wheelbase = 2.655f;
		steeringBase = 0.0069f;
		stabilityBase = 0.22f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.33f;
		mass = 650;
		price = 520000;
	}
}
