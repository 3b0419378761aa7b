/*
 * Base for a career challenge: a subclass's configure fills in mode, goals, target times and other
 * settings, and updateLabels runs it and turns the result into three goal labels. CareerSave sets
 * order, group, difficulty, minCompletion, price and rewardCars on each instance and persists only
 * unlocked, bestResult, stars and score; the transient markers matter only to Java serialization.
 */
package net.po.pequenosvelozestwo.achievements;

import java.text.DecimalFormat;

import net.po.pequenosvelozestwo.track.TrackBase;

public abstract class Challenge {
   public transient String label1;
   public transient String label2;
   public transient String label3;

   public transient static int STATE_NONE = 0;
   public transient static int STATE_OPEN = 1;

   public transient int index;
   public transient String description = "";
   public transient long bestRecord = Long.MAX_VALUE;

   public transient long reward;
   public int[] rewards;

   public transient long bestTime = -1;
   public transient long bestLap = -1;
   public transient long timeA;
   public transient long timeB;
   public transient long timeC;

   public transient long goal1 = 1;
   public transient long goal2 = 3;
   public transient long goal3 = 5;

   private transient static int DEFAULT_GROUP = 1;
   public transient int group = 0;

   /**
    * These four are the only challenge fields CareerSave writes and reads, in this order.
    */
   public boolean unlocked = false;
   public long bestResult = -1;
   public int stars = 0;
   public long score = 0;

   public boolean bonus = false;
   public transient boolean enabled;
   public transient boolean hidden;

   public transient long tickA = 0;
   public transient long tickB = 0;
   public transient long tickC = 0;

   public transient float minCompletion = -1;
   public transient float difficulty = -1;

   public transient int mode = 0; // 0 = position, otherwise time
   public transient int laps = 1;
   public transient int lapCount = 3;

   public transient String textA = "";
   public transient String textB = "";

   public transient int carA = -1;
   public transient int carB = -1;
   public transient int carC = -1;
   public transient int carD = -1;
   public transient int carE = -1;
   public transient int carF = -1;

   public transient int selectedCar = -1;

   public transient TrackBase track;
   public transient CarSetup[] rewardCars;
   /** When set, every opponent drives rewardCars[0]'s model (RaceScreen.load reads it). */
   public transient boolean uniformRewards;
   public boolean completed = false;

   public transient int order;

   public long price = 100;

   private static DecimalFormat levelFormat = new DecimalFormat("00");

   public Challenge() {
      int defaultGroup = DEFAULT_GROUP;
   }

   /**
    * Numbers other than 1–3 get a plain "th" suffix, e.g. 4 gives "4th".
    */
   public static String formatPosition(long position) {
      if (position == 1) {
         return "1st";
      } else if (position == 2) {
         return "2nd";
      } else if (position == 3) {
         return "3rd";
      } else {
         return position + "th";
      }
   }

   /**
    * Truncates to whole seconds: 125000 ms gives 2 minutes and 5 seconds, printed "02m:05s"; the
    * "00" pattern pads to two digits but does not cap, so 100 minutes prints three.
    */
   public static String formatTime(long millis) {
      long minutes = millis / 60000;
      long seconds = ((millis - minutes * 60000) / 1000);

      return levelFormat.format(minutes) + "m" + ":" + levelFormat.format(seconds) + "s";
   }

   protected abstract void configure();

   /**
    * configure must run first because the labels read the mode, goals and times it sets; with mode
    * 0 and the default goals they read "1st", "3rd+" and "5th+", otherwise they show timeA, timeB
    * and timeC.
    */
   public final void updateLabels() {
      this.configure();

      this.label1 = this.mode == 0 ? formatPosition(this.goal1) : formatTime(this.timeA);
      this.label2 = this.mode == 0 ? formatPosition(this.goal2) + "+" : formatTime(this.timeB);
      this.label3 = this.mode == 0 ? formatPosition(this.goal3) + "+" : formatTime(this.timeC);
   }
}
