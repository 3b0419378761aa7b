/*
 * Sets the Gladiatore's base stats, model file and price for CarModel, leaving photos empty and
 * the drive, turbo and armor flags false.
 */
package net.po.pequenosvelozestwo.cars;

public final class GladiatoreCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Gladiatore";
		modelFile = "cars/car12_mini.jet";
		gripFactor = 0.70f;
		category = "Super Car";
		category = "Hyper Car";
		
		// calcPower spans 0.4165 to 0.49 over engine units zero to five.
		basePower = 0.49f;
		topSpeed = 0.45f;
		downforceBase = 0.0580f;
		wheelbase = 2.635f;
		steeringBase = 0.0057f;
		stabilityBase = 0.15f;
		dragCoefficient = 0.0410f;
		suspensionBase = 0.32f;
		mass = 1500;
		price = 120000;				
	}
}
