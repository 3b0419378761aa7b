/*
 * Keeps one career's progress (money, XP, race statistics, upgrade levels, 30 car setups and 54
 * challenges) and saves it as a fixed sequence of primitives through ObjectSerializer. The
 * constructor builds a fresh career, gives each challenge its order, group, difficulty, minimum
 * completion and price, and calls its updateLabels. writeObject recomputes completionRate, then
 * writes cars 0–9, the scalar stats, a challenge count with four values per challenge, the
 * remaining fields and cars 10–29; readObject reads that same order into a new instance, so the
 * two methods must change together. Loading also marks the tracks of three-star challenges in the
 * shared GameProgress.
 */
package net.po.pequenosvelozestwo.achievements;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.po.enceladus.core.ObjectSerializer;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.challenges.FifthChallenge;
import net.po.pequenosvelozestwo.challenges.FirstChallenge;
import net.po.pequenosvelozestwo.challenges.FourthChallenge;
import net.po.pequenosvelozestwo.challenges.EighthChallenge;
import net.po.pequenosvelozestwo.challenges.NinthChallenge;
import net.po.pequenosvelozestwo.challenges.SecondChallenge;
import net.po.pequenosvelozestwo.challenges.SeventhChallenge;
import net.po.pequenosvelozestwo.challenges.SixthChallenge;
import net.po.pequenosvelozestwo.challenges.ThirdChallenge;
import net.po.pequenosvelozestwo.challenges2.Challenge10;
import net.po.pequenosvelozestwo.challenges2.Challenge11;
import net.po.pequenosvelozestwo.challenges2.Challenge12;
import net.po.pequenosvelozestwo.challenges2.Challenge13;
import net.po.pequenosvelozestwo.challenges2.Challenge14;
import net.po.pequenosvelozestwo.challenges2.Challenge15;
import net.po.pequenosvelozestwo.challenges2.Challenge16;
import net.po.pequenosvelozestwo.challenges2.Challenge17;
import net.po.pequenosvelozestwo.challenges2.Challenge18;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge19;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge20;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge21;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge22;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge23;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge24;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge25;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge26;
import net.po.pequenosvelozestwo.achievements.challenges.batch.Challenge27;
import net.po.pequenosvelozestwo.challenges3.Challenge28;
import net.po.pequenosvelozestwo.challenges3.Challenge29;
import net.po.pequenosvelozestwo.challenges3.Challenge30;
import net.po.pequenosvelozestwo.challenges3.Challenge31;
import net.po.pequenosvelozestwo.challenges3.Challenge32;
import net.po.pequenosvelozestwo.challenges3.Challenge33;
import net.po.pequenosvelozestwo.challenges3.Challenge34;
import net.po.pequenosvelozestwo.challenges3.Challenge35;
import net.po.pequenosvelozestwo.challenges3.Challenge36;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel37;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel38;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel39;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel40;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel41;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel42;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel43;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel44;
import net.po.pequenosvelozestwo.challenge.levels.ChallengeLevel45;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge46;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge47;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge48;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge49;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge50;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge51;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge52;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge53;
import net.po.pequenosvelozestwo.career.challenges.tier6.Challenge54;

public final class CareerSave implements Serializable, ObjectSerializer {
   private static final long serialVersionUID = 1L;

   public String dataFile;

   public float completionRate;
   public byte speedLevel;
   public byte handlLevel;
   public byte accelLevel;
   public byte turboLevel;
   public long money;
   public long xp;
   public long level;
   public String careerName;
   public long races;
   public int firstPlaces;
   public int secondPlaces;
   public int thirdPlaces;
   public long cupsWon;
   public long cleanLaps;
   public long cleanRaces;
   public long fastestLapRaces;
   public long turbosFired;
   public long wallsHit;
   public long lapWallHits;
   public long carBumps;

   public static int[] xpThresholds = {200, 600, 1200, 2000, 3000, 4400, 6100, 8400, 11400, 15000, 19400, 25000, 31500, 39000, 58000, 69000, 72000, 85000, 100000};

   static {
      float[] multipliers = {1.0f, 1.1f, 1.2f, 1.3f, 1.4f};
      long[] firstValues = {5000L, 10000L, 15000L, 20000L, 25000L};
      long[] secondValues = {3000L, 6000L, 9000L, 12000L, 15000L};
      long[] thirdValues = {1500L, 3000L, 4500L, 6000L, 7500L};
      int[][] table = new int[5][];
      table[0] = new int[] {1, 0, 1, 0, 1};
      table[1] = new int[] {2, 1, 2, 0, 2};
      table[2] = new int[] {3, 3, 2, 3, 2};
      table[3] = new int[] {4, 3, 4, 3, 4};
      table[4] = new int[] {5, 4, 5, 4, 5};
   }

   /**
    * Position in this array is the challenge's identity: it becomes order, drives the scaling in
    * the constructor, decides which start unlocked (0, 1, 2, 27, 36) and is the only key for the
    * per-challenge records in the save stream, so inserting or reordering entries moves existing
    * saved results onto different challenges.
    */
   public Challenge[] challenges = new Challenge[] {
         new FirstChallenge(), new SecondChallenge(), new ThirdChallenge(), new FourthChallenge(),
         new FifthChallenge(), new SixthChallenge(), new SeventhChallenge(), new EighthChallenge(), new NinthChallenge(),
         new Challenge10(), new Challenge11(), new Challenge12(), new Challenge13(),
         new Challenge14(), new Challenge15(), new Challenge16(), new Challenge17(),
         new Challenge18(), new Challenge19(), new Challenge20(), new Challenge21(),
         new Challenge22(), new Challenge23(), new Challenge24(), new Challenge25(),
         new Challenge26(), new Challenge27(), new Challenge28(), new Challenge29(),
         new Challenge30(), new Challenge31(), new Challenge32(), new Challenge33(),
         new Challenge34(), new Challenge35(), new Challenge36(), new ChallengeLevel37(),
         new ChallengeLevel38(), new ChallengeLevel39(), new ChallengeLevel40(), new ChallengeLevel41(),
         new ChallengeLevel42(), new ChallengeLevel43(), new ChallengeLevel44(), new ChallengeLevel45(),
         new Challenge46(), new Challenge47(), new Challenge48(), new Challenge49(),
         new Challenge50(), new Challenge51(), new Challenge52(), new Challenge53(),
         new Challenge54()
   };

   public int currentCar;
   public int currentClass;
   public boolean finished;
   public boolean endingShown;

   /**
    * Thirty slots, all filled by the constructor; the stream stores slots 0–9 before the stats and
    * slots 10–29 after them.
    */
   public CarSetup[] cars = new CarSetup[30];

   public CareerSave() {
      this.completionRate = 0;
      // Buys one of the class C cars that are always unlocked (Muscle, Speedster, Panthera: 50000
      // each).
      this.money = 50000L;
      this.xp = 0;
      this.level = 1;

      this.careerName = null;
      this.races = 0;
      this.firstPlaces = 0;
      this.secondPlaces = 0;
      this.thirdPlaces = 0;
      this.cupsWon = 0;
      this.cleanLaps = 0;
      this.cleanRaces = 0;
      this.fastestLapRaces = 0;
      this.turbosFired = 0;
      this.wallsHit = 0;
      this.lapWallHits = 0;
      this.carBumps = 0;

      this.currentCar = -1;
      this.currentClass = 0;
      this.finished = false;
      this.endingShown = false;

      this.speedLevel = 0;
      this.handlLevel = 0;
      this.accelLevel = 0;
      this.turboLevel = 0;

      for (int i = 0; i < cars.length; i++) {
         cars[i] = new CarSetup();
      }

      // index drives difficulty, minCompletion and price; through challenge 26 it equals i, and
      // the blocks below rescale it from i at 27 and at 36.
      int group = 0;
      int index = 0;
      for (int i = 0; i < challenges.length; i++) {

         // restart the scaling index at the first challenge of each later tier
         if (i >= 27) {
            if (index < 36) {
               // index carries over from the previous pass and stays under 36 across 27–35, so
               // this gives (i-27)*3: i=27 gives 0, i=28 gives 3, i=35 gives 24.
               index = (i - 27) * 3;
            }
         }
         // For i=36 the block above has just set index to 27, which is under 45, so it is replaced
         // by (i-36)*3 = 0; i=37 likewise gets 3.
         if (i >= 36) {
            if (index < 45) {
               index = (i - 36) * 3;
            }
         }
         if (i >= 45) {
            if (index < 54) {
               index = (i - 45) * 3;
            }
         }

         Challenge ch = challenges[i];
         ch.order = i;
         ch.group = group;
         // Linear in index: index 0 gives difficulty 0.92 and minCompletion 0.035; index 3
         // (challenge 28 or 37) gives about 0.9244 and 0.0333.
         ch.difficulty = 0.92f + 0.0014814801f * index;
         ch.minCompletion = 0.035f + -0.00055555557f * index;
         index++;

         // Tested after the increment and after group was assigned, so challenges 0–8 get group 0,
         // 9–17 group 1 and 18–26 group 2.
         if (index % 9 == 0) {
            group++;
         }

         // Allocated before updateLabels, which runs the subclass's configure, so configure sees
         // an empty 8-slot array rather than null.
         ch.rewardCars = new CarSetup[8];

         ch.updateLabels();
         
         // Uses the already-incremented index and runs after configure, so it replaces any price
         // configure set: challenge 0 (index 1) costs (0+1)*100+10 = 110, challenge 9 (index 10)
         // costs 2*100+100 = 300.
         ch.price = ((index / 10) + 1) * 100 + (10L * index);
      }

      // A new career opens only the first three challenges plus 27 and 36; readObject re-forces
      // the last two after loading.
      challenges[0].unlocked = true;
      challenges[1].unlocked = true;
      challenges[2].unlocked = true;
      challenges[27].unlocked = true;
      challenges[36].unlocked = true;
   }

   /**
    * Has no body; calling it still makes the JVM load and initialize the class, running the
    * xpThresholds initializer and the static block.
    */
   public static void warmUp() {}

   @Override
   public final Object readObject(ObjectInputStream in) throws IOException {
      CareerSave data = new CareerSave();

      for (int i = 0; i < 10; i++) {
         CarSetup car = data.cars[i];
         if (car == null) {
            car = new CarSetup();
            data.cars[i] = car;
         }
         car.readObject(in);
      }

      // An IOException past this point is caught and dropped: fields read so far keep their loaded
      // values and the rest keep constructor defaults, so a stream ending after currentCar yields
      // challenges in their default state.
      try {
         data.completionRate = in.readFloat();
         data.money = in.readLong();
         data.xp = in.readLong();
         data.level = in.readLong();
         data.races = in.readLong();
         data.firstPlaces = in.readInt();
         data.secondPlaces = in.readInt();
         data.thirdPlaces = in.readInt();
         data.cupsWon = in.readLong();
         data.cleanLaps = in.readLong();
         data.cleanRaces = in.readLong();
         data.fastestLapRaces = in.readLong();
         data.turbosFired = in.readLong();
         data.wallsHit = in.readLong();
         data.lapWallHits = in.readLong();
         data.carBumps = in.readLong();
         data.currentCar = in.readInt();

         // Count written by writeObject; it indexes into challenges, so it must not exceed 54, and
         // a smaller count leaves later challenges at their constructor state.
         int size = in.readInt();

         GameProgress progress = GameApp.getProgress();

         for (int i = 0; i < size; i++) {
            data.challenges[i].unlocked = in.readBoolean();
            data.challenges[i].bestResult = in.readLong();
            data.challenges[i].stars = in.readInt();
            data.challenges[i].score = in.readLong();

            // A three-star challenge sets its track's entry in the shared GameProgress.tracksLock,
            // so loading a career changes app-wide state, not just the returned object.
            if (data.challenges[i].stars == 3) {
               int index = GameProgress.indexOfTrack(data.challenges[i].track);
               progress.tracksLock[index] = true;
            }
         }

         // Called once, after every loaded flag has been set.
         GameProgress.updateTrackLocks(progress);

         data.currentClass = in.readInt();
         data.finished = in.readBoolean();
         data.endingShown = in.readBoolean();
         data.careerName = in.readUTF();

         data.speedLevel = in.readByte();
         data.handlLevel = in.readByte();
         data.accelLevel = in.readByte();
         data.turboLevel = in.readByte();

         for (int i = 0; i < 20; i++) {
            CarSetup car = data.cars[i + 10];
            if (car == null) {
               car = new CarSetup();
               data.cars[i + 10] = car;
            }
            car.readObject(in);
         }
      } catch (IOException ex) {
      }

      // readUTF does not return null, so null here means reading stopped before the name.
      if (data.careerName == null)
         data.careerName = "Career";

      // Applied after the stored flags, so challenges 27 and 36 open whatever the save says, while
      // 0–2 keep their stored value.
      data.challenges[27].unlocked = true;
      data.challenges[36].unlocked = true;

      return data;
   }

   @Override
   public final void writeObject(Object object, ObjectOutputStream out) throws IOException {
      CareerSave data = (CareerSave) object;

      float comp = 0;
      for (int i = 0; i < 27; i++) {
         if (data.challenges[i].stars == 3)
            comp += 1.0f;
         if (data.challenges[i].stars == 2)
            comp += 0.67f;
         if (data.challenges[i].stars == 1)
            comp += 0.33f;
      }

      // Only the first 27 challenges count: nine at three stars and nine at one star give (9 +
      // 9*0.33)/27*100 ≈ 44.33, and all 27 at three stars give 100.
      data.completionRate = (comp / 27.0f) * 100.0f;

      // Slots 0–9 are written outside the try, so a failure here reaches the caller; a null slot
      // gets a new CarSetup, and slot 0 is also named.
      for (int i = 0; i < 10; i++) {
         CarSetup car = data.cars[i];

         if (car == null) {
            car = new CarSetup();
            data.cars[i] = car;

            if (i == 0 && car.initialized == false) {
               car.initialized = true;
               car.name = "My First Car";

            }
         }

         car.writeObject(car, out);
      }

      // From here IOExceptions are caught and dropped, so the caller gets no error if the rest of
      // the write fails.
      try {
         out.writeFloat(data.completionRate);
         out.writeLong(data.money);
         out.writeLong(data.xp);
         out.writeLong(data.level);
         out.writeLong(data.races);
         out.writeInt(data.firstPlaces);
         out.writeInt(data.secondPlaces);
         out.writeInt(data.thirdPlaces);
         out.writeLong(data.cupsWon);
         out.writeLong(data.cleanLaps);
         out.writeLong(data.cleanRaces);
         out.writeLong(data.fastestLapRaces);
         out.writeLong(data.turbosFired);
         out.writeLong(data.wallsHit);
         out.writeLong(data.lapWallHits);
         out.writeLong(data.carBumps);
         out.writeInt(data.currentCar);

         // The live array length, which readObject uses as the number of four-value records that
         // follow.
         out.writeInt(data.challenges.length);

         for (int i = 0; i < data.challenges.length; i++) {
            out.writeBoolean(data.challenges[i].unlocked);
            out.writeLong(data.challenges[i].bestResult);
            out.writeInt(data.challenges[i].stars);
            out.writeLong(data.challenges[i].score);
         }

         out.writeInt(data.currentClass);
         out.writeBoolean(data.finished);
         out.writeBoolean(data.endingShown);
         out.writeUTF(data.careerName);

         out.writeByte(data.speedLevel);
         out.writeByte(data.handlLevel);
         out.writeByte(data.accelLevel);
         out.writeByte(data.turboLevel);

         for (int i = 0; i < 20; i++) {
            CarSetup car = data.cars[i + 10];

            if (car == null) {
               car = new CarSetup();
               data.cars[i + 10] = car;

               // In this loop i==0 is slot 10, since it covers slots 10–29.
               if (i == 0 && car.initialized == false) {
                  car.initialized = true;
                  car.name = "My First Car";
               }
            }

            car.writeObject(car, out);
         }
      } catch (IOException ex) {
      }
   }
}
