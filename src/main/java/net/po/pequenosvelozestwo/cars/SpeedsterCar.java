/*
 * Sets the Speedster's stats, four photo names and model file for CarModel, whose methods read
 * these base values once initStats has run.
 */
package net.po.pequenosvelozestwo.cars;

public final class SpeedsterCar extends CarModel {
	
	@Override
	public final void initStats() {
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		photos = new String[] {"car5_mini.jpg", "car5_mini2.jpg", "car5_mini3.jpg", "car5_mini4.jpg" };
		
		name = "Speedster";
		modelFile = "cars/car5_mini.jet";
		category = "Super Car";
		gripFactor = 0.80f;
		
		// Zero engine units give calcPower 0.35275.
		basePower = 0.415f;
		topSpeed = 0.42f;
		downforceBase = 0.0540f;
		wheelbase = 2.62f;
		steeringBase = 0.0053f;
		stabilityBase = 0.12f;
		dragCoefficient = 0.0440f;
		suspensionBase = 0.30f;
		mass = 1500;
		price = 50000;				
	}
}
