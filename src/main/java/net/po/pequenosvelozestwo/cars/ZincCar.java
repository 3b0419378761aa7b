/*
 * Sets the Zinc's turbocharged super-car stats for CarModel, leaving photos empty.
 */
package net.po.pequenosvelozestwo.cars;

public final class ZincCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Zinc";
		modelFile = "cars/car20_mini.jet";
		gripFactor = 0.55f;
		category = "Super Car";
		turbocharged = true;
		
		basePower = 0.48f;
		topSpeed = 0.45f;
		// Two downforce units give calcDownforce 0.057 and take 0.48 × 0.4 × 0.05 = 0.0096 off
		// calcPower.
		downforceBase = 0.056f;
		wheelbase = 2.635f;
		steeringBase = 0.0055f;
		stabilityBase = 0.14f;
		dragCoefficient = 0.0410f;
		suspensionBase = 0.32f;
		mass = 1500;
		price = 100000;				
	}
}
