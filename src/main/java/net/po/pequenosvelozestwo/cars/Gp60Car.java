/*
 * Sets the GP-60's formula-car stats for CarModel with four-wheel drive on; its 600 mass goes
 * straight into racer.brakeLimit in applyTuning.
 */
package net.po.pequenosvelozestwo.cars;

public final class Gp60Car extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "GP-60";
		modelFile = "cars/car27_mini.jet";
		category = "Classic Formula, Formula Car";
		gripFactor = 0.50f;
		fourWheelDrive = true;
		
		// Zero engine units give 0.4845 from calcPower.
		basePower = 0.570f;
		topSpeed = 0.50f;
		downforceBase = 0.0610f;
		wheelbase = 2.630f;
		steeringBase = 0.0068f;
		stabilityBase = 0.26f;
		dragCoefficient = 0.0420f;
		suspensionBase = 0.31f;
		mass = 600;
		price = 400000;				
	}
}
