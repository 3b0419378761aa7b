/*
 * Fills in the Advantage's fixed stats, photo list, model file and price for CarModel, whose calc
 * and tuning methods read these base values.
 */
package net.po.pequenosvelozestwo.cars;

public final class AdvantageCar extends CarModel {
	
	@Override
	public final void initStats() {
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		photos = new String[] {"car6_mini.jpg", "car6_mini2.jpg", "car6_mini3.jpg", "car6_mini4.jpg", "car6_mini5.jpg" };
		
		name = "Advantage";
		modelFile = "cars/car6_mini.jet";
		category = "Super Car";
		gripFactor = 0.60f;
		
		// calcPower gives 0.3995 here at zero engine units and 0.47 at five.
		basePower = 0.47f;
		topSpeed = 0.45f;
		downforceBase = 0.0560f;
		wheelbase = 2.635f;
		steeringBase = 0.0055f;
		stabilityBase = 0.16f;
		dragCoefficient = 0.0410f;
		suspensionBase = 0.31f;
		mass = 1800;
		price = 110000;				
	}
}
