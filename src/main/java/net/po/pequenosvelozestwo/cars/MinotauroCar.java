/*
 * Sets the Minotauro's turbocharged hyper-car stats for CarModel's calc, tuning and scoring
 * methods.
 */
package net.po.pequenosvelozestwo.cars;

public final class MinotauroCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Minotauro";
		modelFile = "cars/car18_mini.jet";
		gripFactor = 0.50f;
		category = "Hyper Car";
		turbocharged = true;
		
		// Five engine and five downforce units make calcPower 0.51 − 0.0255 = 0.4845.
		basePower = 0.51f;
		topSpeed = 0.45f;
		downforceBase = 0.0600f;
		wheelbase = 2.64f;
		steeringBase = 0.0060f;
		stabilityBase = 0.15f;
		dragCoefficient = 0.0430f;
		suspensionBase = 0.32f;
		mass = 1700;
		price = 155000;				
	}
}
