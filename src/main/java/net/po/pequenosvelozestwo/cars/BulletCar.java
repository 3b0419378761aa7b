/*
 * Sets the Bullet's fixed stats for CarModel with four-wheel drive on; fields left unset, such as
 * photos and accelFactor, keep CarModel's defaults.
 */
package net.po.pequenosvelozestwo.cars;

public final class BulletCar extends CarModel {
	
	@Override
	public final void initStats() {			
		String[] racerNames = {"The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow", "Jack2", "Cpt Slow2" };
		
		name = "Bullet";
		modelFile = "cars/car24_mini.jet";
		category = "Hyper Car";
		gripFactor = 0.60f;
		fourWheelDrive = true;
		
		// calcPower gives 0.4675 at zero engine units.
		basePower = 0.55f;
		topSpeed = 0.45f;
		downforceBase = 0.0550f;
		wheelbase = 2.600f;
		steeringBase = 0.0060f;
		stabilityBase = 0.15f;
		dragCoefficient = 0.0400f;
		suspensionBase = 0.32f;
		mass = 1500;
		price = 200000;				
	}
}
