/*
 * Sets the Muscle car's stats, four photo names and model file for CarModel, including the low
 * steering and stability bases that feed calcScore.
 */
package net.po.pequenosvelozestwo.cars;

public final class MuscleCar extends CarModel {
	
	@Override
	public final void initStats() {
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		photos = new String[] {"car3_mini.jpg", "car3_mini2.jpg", "car3_mini3.jpg", "car3_mini4.jpg" };
		
		name = "Muscle";
		modelFile = "cars/car3_mini.jet";
		category = "Classic Car, Muscle Car";
		gripFactor = 0.80f;
		
		basePower = 0.44f;
		topSpeed = 0.42f;
		downforceBase = 0.0500f;
		wheelbase = 2.62f;
		// In calcScore this adds 20000 × 0.5 × 0.0048 = 48 to the power score.
		steeringBase = 0.0048f;
		stabilityBase = 0.11f;
		dragCoefficient = 0.0420f;
		suspensionBase = 0.30f;
		mass = 1600;
		price = 50000;				
	}
}
