/*
 * Sets the Eagle's fixed stats for CarModel's tuning and scoring, with four-wheel drive on and no
 * photos listed.
 */
package net.po.pequenosvelozestwo.cars;

public final class EagleCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Eagle";
		modelFile = "cars/car23_mini.jet";
		category = "Classic Car, Super Car";
		fourWheelDrive = true;
		gripFactor = 0.60f;
		
		basePower = 0.47f;
		topSpeed = 0.42f;
		// calcDownforce adds 0.0005 per unit, so two units give 0.060.
		downforceBase = 0.0590f;
		wheelbase = 2.62f;
		steeringBase = 0.0058f;
		stabilityBase = 0.15f;
		dragCoefficient = 0.0450f;
		suspensionBase = 0.30f;
		mass = 800;
		price = 115000;				
	}
}
