/*
 * Sets the GP-80's formula-car stats for CarModel with turbocharged on, leaving photos empty.
 */
package net.po.pequenosvelozestwo.cars;

public final class Gp80Car extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "GP-80";
		modelFile = "cars/car22_mini.jet";
		category = "Classic Formula, Formula Car";
		gripFactor = 0.60f;
		gripFactor = 0.50f;
		turbocharged = true;
		
		basePower = 0.575f;
		topSpeed = 0.50f;
		// calcDownforce starts from 0.069 and adds 0.0005 per unit, so five units give 0.0715.
		downforceBase = 0.0690f;
		wheelbase = 2.655f;
		steeringBase = 0.0067f;
		stabilityBase = 0.20f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.33f;
		mass = 700;
		price = 470000;				
	}
}
