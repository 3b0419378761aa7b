/*
 * Holds up to three independent CareerSave records, one per field, each null until assigned.
 */
package net.po.pequenosvelozestwo.achievements;

public final class CareerSlots {
   public CareerSave slot1;
   public CareerSave slot2;
   public CareerSave slot3;
}
