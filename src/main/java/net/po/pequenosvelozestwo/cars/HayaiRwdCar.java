/*
 * Sets the Hayai RWD's stats for CarModel; with no category assignment it keeps the inherited
 * Super Car.
 */
package net.po.pequenosvelozestwo.cars;

public final class HayaiRwdCar extends CarModel {
	
	@Override
	public final void initStats() {				
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Hayai RWD";
		modelFile = "cars/car28_mini.jet";
		gripFactor = 0.80f;
		fourWheelDrive = true;
		
		basePower = 0.420f;
		topSpeed = 0.42f;
		// Two downforce units make calcDownforce 0.0555.
		downforceBase = 0.05450f;
		wheelbase = 2.62f;
		steeringBase = 0.0051f;
		stabilityBase = 0.14f;
		dragCoefficient = 0.045f;
		suspensionBase = 0.30f;
		mass = 1500;
		price = 55000;				
	}
}
