/*
 * Sets the FT-101's base stats, five photo names and price, which CarModel's calc methods and
 * applyTuning read after initStats runs.
 */
package net.po.pequenosvelozestwo.cars;

public final class Ft101Car extends CarModel {
	
	@Override
	public final void initStats() {
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		photos = new String[] {"car7_mini.jpg", "car7_mini2.jpg", "car7_mini3.jpg", "car7_mini4.jpg", "car7_mini5.jpg" };
		
		name = "FT-101";
		modelFile = "cars/car7_mini.jet";
		category = "Super Car";
		gripFactor = 0.80f;
		
		// Zero engine units yield 0.85 × 0.50 = 0.425 from calcPower.
		basePower = 0.50f;
		topSpeed = 0.45f;
		downforceBase = 0.0540f;
		wheelbase = 2.635f;
		steeringBase = 0.0056f;
		stabilityBase = 0.14f;
		dragCoefficient = 0.0410f;
		suspensionBase = 0.32f;
		mass = 1800;
		price = 90000;				
	}
}
