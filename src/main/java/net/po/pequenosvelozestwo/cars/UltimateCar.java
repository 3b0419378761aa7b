/*
 * Sets the Ultimate's formula-car stats, model file and price for CarModel's tuning and scoring.
 */
package net.po.pequenosvelozestwo.cars;

public final class UltimateCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Ultimate";
		modelFile = "cars/car13_mini.jet";
		category = "Formula Car";
		gripFactor = 0.50f;
		
		basePower = 0.560f;
		topSpeed = 0.50f;
		downforceBase = 0.0710f;
		wheelbase = 2.655f;
		steeringBase = 0.0068f;
		// calcScore adds 100 × 0.5 × 0.22 = 11 for this stability base.
		stabilityBase = 0.22f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.33f;
		mass = 650;
		price = 500000;				
	}
}
