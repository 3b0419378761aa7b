/*
 * Sets the Veloce's race-car stats, four photo names and model file for CarModel, which reads them
 * in its calc and tuning methods.
 */
package net.po.pequenosvelozestwo.cars;

public final class VeloceCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		photos = new String[] {"car8_mini.jpg", "car8_mini2.jpg", "car8_mini3.jpg", "car8_mini4.jpg" };
		
		name = "Veloce";
		modelFile = "cars/car8_mini.jet";
		category = "Race Car";
		gripFactor = 0.50f;
		
		// calcPower runs from 0.4505 at zero engine units to 0.53 at five.
		basePower = 0.53f;
		topSpeed = 0.50f;
		downforceBase = 0.0620f;
		wheelbase = 2.650f;
		steeringBase = 0.0062f;
		stabilityBase = 0.16f;
		dragCoefficient = 0.0420f;
		suspensionBase = 0.31f;
		mass = 1100;
		price = 300000;				
	}
}
