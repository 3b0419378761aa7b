/*
 * Sets the Newton's turbocharged rally-car stats for CarModel, leaving photos empty and unset
 * fields such as accelFactor at zero.
 */
package net.po.pequenosvelozestwo.cars;

public final class NewtonCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Newton";
		modelFile = "cars/car21_mini.jet";
		category = "Rally Car";
		gripFactor = 0.60f;
		gripFactor = 0.80f;
		turbocharged = true;
		
		basePower = 0.42f;
		topSpeed = 0.42f;
		// Three downforce units make calcDownforce 0.0545.
		downforceBase = 0.0530f;
		wheelbase = 2.62f;
		steeringBase = 0.0051f;
		stabilityBase = 0.15f;
		dragCoefficient = 0.0440f;
		suspensionBase = 0.30f;
		mass = 1300;
		price = 55000;				
	}
}
