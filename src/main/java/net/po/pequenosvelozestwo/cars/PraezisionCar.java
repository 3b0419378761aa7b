/*
 * Sets the Präzision's GT-car stats for CarModel; the tuning methods copy its 0.40 gripFactor to
 * racer.massFactor.
 */
package net.po.pequenosvelozestwo.cars;

public final class PraezisionCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Präzision";
		modelFile = "cars/car16_mini.jet";
		category = "GT Car";
		gripFactor = 0.40f;
		
		// Zero engine units give calcPower 0.46325.
		basePower = 0.545f;
		topSpeed = 0.50f;
		downforceBase = 0.0670f;
		wheelbase = 2.655f;
		steeringBase = 0.0062f;
		stabilityBase = 0.19f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.32f;
		mass = 1100;
		price = 450000;				
	}
}
