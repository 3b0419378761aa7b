/*
 * Sets the Thor's armored heavy-car stats for CarModel, with photos left empty and mass 2900
 * copied to brakeLimit when tuning.
 */
package net.po.pequenosvelozestwo.cars;

public final class ThorCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Thor";
		modelFile = "cars/car_ttr3.jet";
		gripFactor = 0.50f;
		category = "Heavy Car";
		armored = true;
		
		basePower = 0.44f;
		topSpeed = 0.42f;
		// Four downforce units make calcDownforce 0.058.
		downforceBase = 0.056f;
		wheelbase = 2.62f;
		steeringBase = 0.0057f;
		stabilityBase = 0.14f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.30f;
		mass = 2900;
		price = 60000;				
	}
}
