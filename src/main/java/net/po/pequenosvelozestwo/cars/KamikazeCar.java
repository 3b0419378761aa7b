/*
 * Sets the Kamikaze's GT stats, model file and price for CarModel, which reads them when tuning a
 * racer or scoring a setup.
 */
package net.po.pequenosvelozestwo.cars;

public final class KamikazeCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
				
		name = "Kamikaze";
		modelFile = "cars/car11_mini.jet";
		category = "Classic GT, GT Car";
		gripFactor = 0.60f;
		
		// Zero engine units give calcPower about 0.4718.
		basePower = 0.555f;
		topSpeed = 0.50f;
		downforceBase = 0.0630f;
		wheelbase = 2.650f;
		steeringBase = 0.0062f;
		stabilityBase = 0.17f;
		dragCoefficient = 0.0420f;
		suspensionBase = 0.32f;
		mass = 1100;
		price = 350000;				
	}
}
