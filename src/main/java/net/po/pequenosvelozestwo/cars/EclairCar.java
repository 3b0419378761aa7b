/*
 * Sets the Eclair's rally-car stats for CarModel and marks it turbocharged; no photos are listed,
 * so the inherited empty array stays.
 */
package net.po.pequenosvelozestwo.cars;

public final class EclairCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Eclair";
		modelFile = "cars/car10_mini.jet";
		category = "Rally Car";
		gripFactor = 0.80f;
		turbocharged = true;
		
		// With five engine units and no downforce, calcPower returns the full 0.41.
		basePower = 0.41f;
		topSpeed = 0.42f;
		downforceBase = 0.0540f;
		wheelbase = 2.62f;
		steeringBase = 0.0054f;
		stabilityBase = 0.14f;
		dragCoefficient = 0.0450f;
		suspensionBase = 0.30f;
		mass = 1500;
		price = 49000;				
	}
}
