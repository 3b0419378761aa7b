package net.po.pequenosvelozestwo.achievements;

/**
 * Three separate career saves. A slot stays null until one is assigned.
 */
public final class CareerSlots {
   public CareerSave a;
   public CareerSave b;
   public CareerSave c;
}
