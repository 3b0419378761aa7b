/*
 * Holds one car's configuration (model index, material, color, upgrade levels, unit counts, tire
 * flags and name) and writes it to and reads it from object streams field by field. Four static
 * factories build named cars from a slot index 0 to 7. Each starts from a fresh instance, so any
 * field a case leaves alone keeps its declared default. Three helpers split and join two 4-bit
 * values in one int. The read method must consume fields in exactly the order the write method
 * emits them.
 */
package net.po.pequenosvelozestwo.achievements;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.po.enceladus.core.ObjectSerializer;
import net.po.enceladus.scene.Color;

public final class CarSetup implements Serializable, ObjectSerializer {
	private static final long serialVersionUID = -6442896495326579106L;

	public int material;
	public int modelIndex;

	/**
	 * Presets override only engineUnits, plus downforceUnits in two slots of presetOne; every
	 * other upgrade and unit value stays at these defaults.
	 */
	public int engineUpgrade = 1;
	public int weightReductionUpgrade = 1;
	public int downforceUpgrade = 1;
	public int engineUnits = 5;
	public int downforceUnits = 5;
	public int suspensionUnits = 1;
	public int tireType = 1;

	public boolean tireSoft = false;
	public boolean tireMedium = true;
	public boolean tireHard = false;

	public boolean initialized = false;

	/**
	 * Presets assign these instances directly, not copies, so changing the fields of one setup's
	 * color in place changes every setup built with that color.
	 */
	private static Color colorWhite;
	private static Color colorBlack;
	private static Color colorYellow;
	private static Color colorMagenta;
	private static Color colorDarkRed;
	private static Color colorDarkGreen;
	private static Color colorGray;
	private static Color colorPink;
	private static Color colorGold;

	static {
		new Color(0.8f, 0.0f, 0.0f);
		new Color(0.0f, 0.8f, 0.0f);
		new Color(0.0f, 0.0f, 0.8f);
		colorWhite = new Color(1.0f, 1.0f, 1.0f);
		colorBlack = new Color(0.0f, 0.0f, 0.0f);
		colorYellow = new Color(0.8f, 0.8f, 0.0f);
		new Color(0.0f, 0.8f, 0.8f);
		colorMagenta = new Color(0.8f, 0.0f, 0.8f);
		colorDarkRed = new Color(0.4f, 0.0f, 0.0f);
		colorDarkGreen = new Color(0.0f, 0.4f, 0.0f);
		new Color(0.0f, 0.0f, 0.4f);
		colorGray = new Color(0.66f, 0.66f, 0.66f);
		new Color(0.33f, 0.33f, 0.33f);
		new Color(0.8f, 0.4f, 0.0f);
		new Color(0.4f, 0.2f, 0.0f);
		new Color(0.0f, 0.4f, 0.8f);
		new Color(0.0f, 0.8f, 0.4f);
		colorPink = new Color(0.8f, 0.4f, 0.8f);
		colorGold = new Color(0.9f, 0.7f, 0.3f);
	}

	public String name = "";

	/**
	 * Each new instance owns its own white color, which presets replace with a shared palette
	 * entry.
	 */
	public Color color = new Color(Color.WHITE);

	/**
	 * An index outside 0 to 7 matches no case and returns a default setup: empty name, model 0,
	 * material 0, white color. Slot 0, for example, gives model 23 with engineUnits 4 and
	 * downforceUnits 2.
	 */
	public static CarSetup presetOne(int i) {
		CarSetup setup = new CarSetup();

		switch (i) {
		case 0:
			setup.name = "Helios";
			setup.modelIndex = 23;
			setup.material = 2;
			setup.color = colorGold;
			setup.engineUnits = 4;
			setup.downforceUnits = 2;
			break;
		case 1:
			setup.name = "Silver Star";
			setup.modelIndex = 22;
			setup.material = 2;
			setup.color = colorGray;
			setup.engineUnits = 5;
			break;
		case 2:
			setup.name = "Red Knight";
			setup.modelIndex = 23;
			setup.material = 2;
			setup.color = colorDarkRed;
			setup.engineUnits = 4;
			setup.downforceUnits = 2;
			break;
		case 3:
			setup.name = "Michele Spd";
			setup.modelIndex = 17;
			setup.material = 2;
			setup.color = colorMagenta;
			setup.engineUnits = 5;
			break;
		case 4:
			setup.name = "Jimmy Hill";
			setup.modelIndex = 16;
			setup.material = 0;
			setup.color = colorDarkGreen;
			setup.engineUnits = 5;
			break;
		case 5:
			setup.name = "The Sting";
			setup.modelIndex = 16;
			setup.material = 0;
			setup.color = colorWhite;
			setup.engineUnits = 5;
			break;
		case 6:
			setup.name = "Chronos";
			setup.modelIndex = 16;
			setup.material = 0;
			setup.color = colorYellow;
			setup.engineUnits = 5;
			break;
		case 7:
			setup.name = "Janet";
			setup.modelIndex = 17;
			setup.material = 0;
			setup.color = colorBlack;
			setup.engineUnits = 5;
			break;
		}

		return setup;
	}

	/**
	 * Same fallback to defaults for indexes outside 0 to 7; names repeat from presetOne but with
	 * other model indexes and materials.
	 */
	public static CarSetup presetTwo(int i) {
		CarSetup setup = new CarSetup();

		switch (i) {
		case 0:
			setup.name = "Michele Spd";
			setup.modelIndex = 14;
			setup.material = 2;
			setup.color = colorMagenta;
			setup.engineUnits = 5;
			break;
		case 1:
			setup.name = "Jimmy Hill";
			setup.modelIndex = 10;
			setup.material = 1;
			setup.color = colorDarkGreen;
			setup.engineUnits = 5;
			break;
		case 2:
			setup.name = "The Sting";
			setup.modelIndex = 10;
			setup.material = 0;
			setup.color = colorWhite;
			setup.engineUnits = 5;
			break;
		case 3:
			setup.name = "Chronos";
			setup.modelIndex = 9;
			setup.material = 1;
			setup.color = colorGray;
			setup.engineUnits = 5;
			break;
		case 4:
			setup.name = "Fast Jack";
			setup.modelIndex = 8;
			setup.material = 1;
			setup.color = colorYellow;
			setup.engineUnits = 5;
			break;
		case 5:
			setup.name = "Janet";
			setup.modelIndex = 9;
			setup.material = 3;
			setup.color = colorBlack;
			setup.engineUnits = 5;
			break;
		case 6:
			setup.name = "Capt. Slow";
			setup.modelIndex = 10;
			setup.material = 0;
			setup.color = colorWhite;
			setup.engineUnits = 5;
			break;
		case 7:
			setup.name = "Sakura";
			setup.modelIndex = 8;
			setup.material = 0;
			setup.color = colorPink;
			setup.engineUnits = 5;
			break;
		}

		return setup;
	}

	/**
	 * Same fallback as the other tables; model indexes repeat across slots, as slots 3, 4 and 5
	 * all use model 1.
	 */
	public static CarSetup presetThree(int i) {
		CarSetup setup = new CarSetup();

		switch (i) {
		case 0:
			setup.name = "Jimmy Hill";
			setup.material = 3;
			setup.modelIndex = 2;
			setup.color = colorDarkGreen;
			setup.engineUnits = 5;
			break;
		case 1:
			setup.name = "Chronos";
			setup.material = 1;
			setup.modelIndex = 3;
			setup.color = colorGray;
			setup.engineUnits = 5;
			break;
		case 2:
			setup.name = "Janet";
			setup.material = 1;
			setup.modelIndex = 0;
			setup.color = colorBlack;
			setup.engineUnits = 5;
			break;
		case 3:
			setup.name = "Sakura";
			setup.modelIndex = 1;
			setup.material = 3;
			setup.color = colorPink;
			setup.engineUnits = 5;
			break;
		case 4:
			setup.name = "Capt. Slow";
			setup.modelIndex = 1;
			setup.material = 3;
			setup.color = colorWhite;
			setup.engineUnits = 5;
			break;
		case 5:
			setup.name = "The Sting";
			setup.modelIndex = 1;
			setup.material = 0;
			setup.color = colorWhite;
			setup.engineUnits = 5;
			break;
		case 6:
			setup.name = "Slug Joe";
			setup.modelIndex = 2;
			setup.material = 0;
			setup.color = colorGray;
			setup.engineUnits = 5;
			break;
		case 7:
			setup.name = "Turbo";
			setup.modelIndex = 0;
			setup.material = 3;
			setup.color = colorYellow;
			setup.engineUnits = 5;
			break;
		}

		return setup;
	}

	/**
	 * Gives each slot the same name, material and color as presetThree but takes the model index
	 * from the caller; an out-of-range slot ignores model and leaves modelIndex at 0.
	 */
	public static CarSetup presetWithModel(int i, int model) {
		CarSetup setup = new CarSetup();

		switch (i) {
		case 0:
			setup.name = "Jimmy Hill";
			setup.material = 3;
			setup.modelIndex = model;
			setup.color = colorDarkGreen;
			setup.engineUnits = 5;
			break;
		case 1:
			setup.name = "Chronos";
			setup.material = 1;
			setup.modelIndex = model;
			setup.color = colorGray;
			setup.engineUnits = 5;
			break;
		case 2:
			setup.name = "Janet";
			setup.material = 1;
			setup.modelIndex = model;
			setup.color = colorBlack;
			setup.engineUnits = 5;
			break;
		case 3:
			setup.name = "Sakura";
			setup.material = 3;
			setup.modelIndex = model;
			setup.color = colorPink;
			setup.engineUnits = 5;
			break;
		case 4:
			setup.name = "Capt. Slow";
			setup.material = 3;
			setup.modelIndex = model;
			setup.color = colorWhite;
			setup.engineUnits = 5;
			break;
		case 5:
			setup.name = "The Sting";
			setup.material = 0;
			setup.modelIndex = model;
			setup.color = colorWhite;
			setup.engineUnits = 5;
			break;
		case 6:
			setup.name = "Slug Joe";
			setup.material = 0;
			setup.modelIndex = model;
			setup.color = colorGray;
			setup.engineUnits = 5;
			break;
		case 7:
			setup.name = "Turbo";
			setup.material = 3;
			setup.modelIndex = model;
			setup.color = colorYellow;
			setup.engineUnits = 5;
			break;
		}

		return setup;
	}

	/**
	 * The shift is not masked, so every bit above the low four is returned: 42 (binary 101010)
	 * gives 2. An unsigned shift turns a negative input positive.
	 */
	public static int highNibble(int value) {
		return (value >>> 4);
	}

	/**
	 * 42 gives 10.
	 */
	public static int lowNibble(int value) {
		return value & 15;
	}

	/**
	 * Reverses the two helpers when high is 0 to 15: packNibbles(10, 2) is 10 | 32 = 42. High is
	 * not masked, so a value above 15 carries into higher bits.
	 */
	public static int packNibbles(int low, int high) {
		return (low & 15) | (high << 4);
	}

	@Override
	public final void writeObject(Object o, ObjectOutputStream out) throws IOException {
		out.writeObject(color);
		out.writeInt(material);
		out.writeInt(modelIndex);

		out.writeInt(engineUpgrade);
		out.writeInt(weightReductionUpgrade);
		out.writeInt(downforceUpgrade);
		out.writeInt(engineUnits);
		out.writeInt(downforceUnits);
		out.writeInt(suspensionUnits);
		out.writeInt(tireType);

		out.writeBoolean(tireSoft);
		out.writeBoolean(tireMedium);
		out.writeBoolean(tireHard);
		out.writeBoolean(initialized);

		out.writeUTF(name);
	}

	@Override
	public final Object readObject(ObjectInputStream in) throws IOException {
		try {
			// If the color's class cannot be found, the exception is swallowed and color keeps its
			// current value.
			color = (Color) in.readObject();
		} catch (ClassNotFoundException e) {
		}

		material = in.readInt();
		modelIndex = in.readInt();

		engineUpgrade = in.readInt();
		weightReductionUpgrade = in.readInt();
		downforceUpgrade = in.readInt();

		engineUnits = in.readInt();
		downforceUnits = in.readInt();
		suspensionUnits = in.readInt();
		tireType = in.readInt();

		tireSoft = in.readBoolean();
		tireMedium = in.readBoolean();
		tireHard = in.readBoolean();
		initialized = in.readBoolean();

		name = in.readUTF();

		return this;
	}

}
