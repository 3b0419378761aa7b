/*
 * Sets the Energy's fixed stats, four photo names and model file for CarModel's tuning, scoring
 * and display.
 */
package net.po.pequenosvelozestwo.cars;

public final class EnergyCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		photos = new String[] {"car15_mini.jpg", "car15_mini2.jpg", "car15_mini3.jpg", "car15_mini4.jpg" };
		
		name = "Energy";
		modelFile = "cars/car15_mini.jet";
		category = "Super Car";
		gripFactor = 0.80f;
		
		basePower = 0.43f;
		topSpeed = 0.42f;
		downforceBase = 0.0550f;
		wheelbase = 2.62f;
		steeringBase = 0.0052f;
		stabilityBase = 0.12f;
		dragCoefficient = 0.0450f;
		// calcSuspension adds 0.005 per unit, so three units give 0.315.
		suspensionBase = 0.30f;
		mass = 1500;
		price = 60000;				
	}
}
