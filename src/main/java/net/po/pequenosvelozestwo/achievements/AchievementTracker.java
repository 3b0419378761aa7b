/*
 * Keeps lifetime racing statistics and turns them into unlock flags for seven categories of five
 * achievements each, then reports those flags to the game service. addRecord folds each finished
 * race into counters. updateAchievements recomputes every flag from those counters, from
 * GameProgress track and car state and from the three career save slots. submitAchievements and
 * submitChangedAchievements run that recomputation and then push unlocks while the service is
 * connected. The static tables are shared by all instances and re-created by the constructor, and
 * writeObject and readObject persist the counters in one fixed order that both must follow.
 */
package net.po.pequenosvelozestwo.achievements;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.ObjectSerializer;
import net.po.enceladus.core.gameservices.google.POGameServiceActivity;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;

/**
 * Serialization goes through the ObjectSerializer methods, which take the tracker as an argument
 * or return a new one.
 */
public final class AchievementTracker implements ObjectSerializer
{
  /**
   * The length of this array, seven, sets the first dimension of the four static tables below, and
   * the constructor gives each category five slots.
   */
  public static String[] categoryNames = new String[] {
    "1 - First Steps",
    "2 - Practice Makes Perfect",
    "3 - Hard Mode",
    "4 - Race addiction",
    "5 - Statistics",
    "6 - Car Collector",
    "7 - Career Master"
  };
  
  /**
   * Both totals are reset and recounted on every updateAchievements call, so they reach 35 and the
   * number of set flags.
   */
  public static int totalAchievements = 0;
  public static int unlockedAchievements = 0;
  /**
   * Indexed as [category][slot], and the same pair indexes descriptions and googleIds.
   */
  public static boolean[][] unlocked = new boolean[categoryNames.length][];
  /**
   * Snapshot of unlocked taken by submitChangedAchievements just before recomputing, so it can
   * tell which slots changed.
   */
  private static boolean[][] previouslyUnlocked = new boolean[categoryNames.length][];
  public static String[][] descriptions = new String[categoryNames.length][];
  private static String[][] googleIds = new String[categoryNames.length][];

  private int airTime, pausedTime;
  private long credits;
  private int bestSingleGain;
  private int noTurboWins, noBrakeWins;
  public int saveVersion;
  private int skippedCount, distance, brakingTime;
  private int totalAirTicks, jumpCount, trackFlagCount, bumps;
  private int slideCount, turboFreeWins, cleanRaces, cleanLaps;
  private int crashFreeCount, nitroCount, turboTime;
  /**
   * Identity guard: addRecord ignores a record only when it is the same object as the one passed
   * last time.
   */
  private RaceResult lastRecord = null;
  /**
   * Cups won per cup index, where a cup owns six consecutive track indexes. The sum over all cups
   * is the "levels" total used by several achievements.
   */
  public int[] cupProgress = new int[8];
  private boolean hardRaceWon = false;
  public boolean hardCupWon = false;
  public boolean careerCompleted = false;
  public boolean careerAllGold = false;
  private boolean bonusFlag = false;
  /**
   * Not written to the stream; readObject rebuilds it from trackWinCounts.
   */
  private transient int raceWins = 0;
  public int goldCount = 0;
  /**
   * Per-track tables hold 48 entries, which is eight cups of six tracks each.
   */
  private int[] trackClears = new int[48];
  private int[] raceCounts = new int[48];
  private int[] trackWinCounts = new int[48];
  /**
   * Per-cup totals are not stored either; readObject derives them from the per-track tables.
   */
  private transient int[] cupWinCounts = new int[8];
  private transient int[] cupRaceCounts = new int[8];
  /**
   * Indexed directly by RaceResult.carModel.
   */
  private int[] modelCounts = new int[24];

  public AchievementTracker()
  {
    // Every new instance replaces the shared static tables, so the flags read false until the next
    // updateAchievements call.
    for (int c = 0; c < categoryNames.length; c++)
    {
      previouslyUnlocked[c] = new boolean[5];
      unlocked[c] = new boolean[5];
      // These placeholder arrays are then replaced by the literals below. Each literal also holds
      // five entries, which the submit loops rely on because they iterate by previouslyUnlocked
      // lengths.
      descriptions[c] = new String[5];
      googleIds[c] = new String[5];
    }

    // FIRST STEPS
    descriptions[0] = new String[]
    {
      "Get your first gold in any career challenge",
      "Win your first race",
      "Win your first cup",
      "Complete your first time trial",
      "Unlock a car or track"
    };
    googleIds[0] = new String[]
    {
      "CgkIkNm07oMCEAIQAQ",
      "CgkIkNm07oMCEAIQAg",
      "CgkIkNm07oMCEAIQAw",
      "CgkIkNm07oMCEAIQBA",
      "CgkIkNm07oMCEAIQBQ"
    };

    // PRACTICE
    descriptions[1] = new String[]
    {
      "Complete a clean lap",
      "Complete a clean race",
      "Complete all laps of a race in first",
      "Win a race without using the car turbo",
      "Win a race without braking"
    };
    googleIds[1] = new String[]
    {
      "CgkIkNm07oMCEAIQIw",
      "CgkIkNm07oMCEAIQJA",
      "CgkIkNm07oMCEAIQJQ",
      "CgkIkNm07oMCEAIQJg",
      "CgkIkNm07oMCEAIQJw"
    };

    // HARD MODE
    descriptions[2] = new String[]
    {
      "Win a race on Hard",
      "Win a cup on Hard",
      "Complete career mode",
      "Complete career mode with all gold",
      "Win all races from the five career cups"
    };
    googleIds[2] = new String[]
    {
      "CgkIkNm07oMCEAIQKA",
      "CgkIkNm07oMCEAIQKQ",
      "CgkIkNm07oMCEAIQKg",
      "CgkIkNm07oMCEAIQKw",
      "CgkIkNm07oMCEAIQLA"
    };

    // CUPS / RACES
    descriptions[3] = new String[]
    {
      "Win 30 races",
      "Win 5 cups",
      "Win 75 races",
      "Win 15 cups",
      "Win 150 races"
    };
    googleIds[3] = new String[]
    {
      "CgkIkNm07oMCEAIQLQ",
      "CgkIkNm07oMCEAIQLg",
      "CgkIkNm07oMCEAIQLw",
      "CgkIkNm07oMCEAIQMA",
      "CgkIkNm07oMCEAIQMQ"
    };

    // updateAchievements checks these against counters kept in seconds: 3000 s of turbo is 50
    // minutes, and 600 s of air time is 10 minutes.
    descriptions[4] = new String[]
    {
      "Complete 500 races",
      "Bump into other cars 1000 times",
      "Get 2.000.000 credits from racing",
      "Accumulate 50 minutes of turbo time",
      "Accumulate 10 minutes of air time"
    };
    googleIds[4] = new String[]
    {
      "CgkIkNm07oMCEAIQMg",
      "CgkIkNm07oMCEAIQMw",
      "CgkIkNm07oMCEAIQNQ",
      "CgkIkNm07oMCEAIQNA",
      "CgkIkNm07oMCEAIQNg"
    };

    // CAR COLLECTOR
    descriptions[5] = new String[]
    {
      "Collect 2 car models in Career",
      "Collect 7 car models in Career",
      "Collect 18 car models in Career",
      "Buy the Ultimate in Career",
      "Buy a car from a car pack in Career"
    };
    googleIds[5] = new String[]
    {
      "CgkIkNm07oMCEAIQNw",
      "CgkIkNm07oMCEAIQOA",
      "CgkIkNm07oMCEAIQOQ",
      "CgkIkNm07oMCEAIQOg",
      "CgkIkNm07oMCEAIQOw"
    };

    // Levels are checked with strict comparisons, so level > 4 means level 5 or higher.
    descriptions[6] = new String[]
    {
      "Reach level 5 in Career",
      "Reach level 10 in Career",
      "Reach level 15 in Career",
      "Maximize a skill in Career",
      "Add points to all skills in Career"
    };
    googleIds[6] = new String[]
    {
      "CgkIkNm07oMCEAIQPA",
      "CgkIkNm07oMCEAIQPQ",
      "CgkIkNm07oMCEAIQPg",
      "CgkIkNm07oMCEAIQPw",
      "CgkIkNm07oMCEAIQQA"
    };
  }

  /**
   * Recomputes the flags even when offline, then re-sends every flag that is set, not only new
   * ones.
   */
  public final void submitAchievements()
  {
    POGameServiceActivity activity = GameEngine.getGameServiceActivity();
    updateAchievements();
    // Unlocks are sent only when a service activity exists and is connected. Otherwise the flags
    // are still updated locally.
    if (activity != null && POGameServiceActivity.isConnected())
    {
      for (int c = 0; c < previouslyUnlocked.length; c++)
      {
        for (int b = 0; b < previouslyUnlocked[c].length; b++)
        if (unlocked[c][b])
          POGameServiceActivity.unlockAchievement(googleIds[c][b]);
      }
    }
  }

  /**
   * The snapshot is taken whether or not the service is connected. A change found while offline is
   * therefore already in previouslyUnlocked on the next call, and only submitAchievements sends it
   * again.
   */
  public final void submitChangedAchievements()
  {
    POGameServiceActivity activity = GameEngine.getGameServiceActivity();
    for (int c = 0; c < previouslyUnlocked.length; c++)
    {
      for (int b = 0; b < previouslyUnlocked[c].length; b++)
        previouslyUnlocked[c][b] = unlocked[c][b];
    }

    updateAchievements();
    if (activity != null && POGameServiceActivity.isConnected())
    {
      for (int c = 0; c < previouslyUnlocked.length; c++)
      {
        // Example: if cleanRaces went from 0 to 1 since the last call, slot [1][1] differs and
        // gets exactly one unlockAchievement call.
        for (int b = 0; b < previouslyUnlocked[c].length; b++)
          if (previouslyUnlocked[c][b] != unlocked[c][b])
            POGameServiceActivity.unlockAchievement(googleIds[c][b]);
      }
    }
  }

  private void updateAchievements()
  {
    int c;

    // Sums
    int levels = 0;
    // Total cups won across all eight cups, counted by addRecord through cupProgress.
    for (c = 0; c < 8; c++)
      levels += cupProgress[c];

    int tt = 0;
    // Total time-trial completions over all 48 tracks.
    for (c = 0; c < 48; c++)
      tt += trackClears[c];

    GameProgress progress = GameApp.getProgress();
    int unlockedTracks = 0;
    int unlockedCars = 0;
    for (c = 0; c < progress.tracks.length; c++)
    {
      // The listed indexes are left out of the count. Any other track whose enabled flag is false
      // adds to unlockedTracks.
      boolean forbidden = c == 0 || c == 1 || c == 2 || c == 3 || c == 6 || c == 7 || c == 12;
      if (!forbidden && !progress.tracks[c].enabled)
        unlockedTracks++;
    }

    for (c = 0; c < GameProgress.allCars.length; c++)
    {
      // Cars 0, 1, 8 and 16 are left out. Any other car that is not locked counts.
      boolean forbidden = c == 0 || c == 1 || c == 8 || c == 16;
      if (!forbidden && !GameProgress.allCars[c].locked)
        unlockedCars++;
    }

    int fc = 0;
    for (c = 0; c < raceCounts.length; c++)
      fc += raceCounts[c];

    CareerSlots data = GameApp.getGameData();
    // Up to three career slots; null slots are skipped below.
    CareerSave[] list = new CareerSave[] { data.slot1, data.slot2, data.slot3 };

    boolean lv2 = false;
    boolean lv7 = false;
    boolean lv22 = false;
    boolean level15Ok = false;
    boolean start23Ok = false;
    boolean aceCarPack = false;
    boolean level5Ok = false;
    boolean level10Ok = false;
    boolean effectsOk = false;
    boolean allEffectsOk = false;

    for (c = 0; c < list.length; c++)
    {
      CareerSave curSave = list[c];
      if (curSave != null)
      {
        // The |= accumulates across slots, so a flag turns true if any single slot qualifies.
        effectsOk |= curSave.turboLevel == 5 || curSave.handlLevel == 5
          || curSave.accelLevel == 5 || curSave.speedLevel == 5;

        allEffectsOk |= curSave.turboLevel > 0 && curSave.handlLevel > 0
          && curSave.accelLevel > 0 && curSave.speedLevel > 0;

        level5Ok |= curSave.level > 4;
        level10Ok |= curSave.level > 9;
        level15Ok |= curSave.level > 14;
        CarSetup[] owned = curSave.cars;

        int owned2 = 0;
        for (int i = 0; i < owned.length; i++)
        {
          // Null or uninitialized entries do not count as owned cars.
          if (owned[i] != null && owned[i].initialized)
          {
            owned2++;
            int model = owned[i].modelIndex;

            if (model == 23)
              start23Ok = true;

            // Owning one of these model indexes, or any index above 23, in any slot sets the
            // car-pack flag.
            if (model == 4 || model == 5 || model == 11 || model == 13
              || model == 18 || model == 21 || model > 23)
            {
              aceCarPack = true;
            }
          }
        }

        // Cars are counted per slot, not summed across slots: more than 1, 6 and 17 mean at least
        // 2, 7 and 18 models in one slot.
        lv2 = lv2 || owned2 > 1;
        lv7 = lv7 || owned2 > 6;
        lv22 |= owned2 > 17;
      }
    }

    // Every track of the first five cups must have been won at least once.
    boolean allCareerRacesWon = true;
    for (c = 0; c < 5; c++)
      for (int i = 0; i < progress.cups[c].tracks.length; i++)
        allCareerRacesWon &= trackWinCounts[GameProgress.indexOfTrack(progress.cups[c].tracks[i])] > 0;

    // Every slot is assigned from scratch on each call, so a flag follows the current counters
    // rather than staying latched.
    unlocked[0][0] = goldCount > 0;
    unlocked[0][1] = raceWins > 0;
    unlocked[0][2] = levels > 0;
    unlocked[0][3] = tt > 0;
    unlocked[0][4] = unlockedTracks > 0 || unlockedCars > 0;

    unlocked[1][0] = cleanLaps > 0;
    unlocked[1][1] = cleanRaces > 0;
    unlocked[1][2] = turboFreeWins > 0;
    unlocked[1][3] = noTurboWins > 0;
    unlocked[1][4] = noBrakeWins > 0;

    unlocked[2][0] = hardRaceWon;
    unlocked[2][1] = hardCupWon;
    unlocked[2][2] = careerCompleted;
    unlocked[2][3] = careerAllGold;
    unlocked[2][4] = allCareerRacesWon;

    // The comparisons are strict: the first slot needs 31 wins and the second needs 6 cups won.
    unlocked[3][0] = raceWins > 30;
    unlocked[3][1] = levels > 5;
    unlocked[3][2] = raceWins > 75;
    unlocked[3][3] = levels > 15;
    unlocked[3][4] = raceWins > 150;

    unlocked[4][0] = fc > 500;
    unlocked[4][1] = bumps > 1000;
    unlocked[4][2] = credits > 2000000L;
    // turboTime and airTime hold seconds, because addRecord divides ticks by 30.
    unlocked[4][3] = turboTime > 3000;
    unlocked[4][4] = airTime > 600;

    unlocked[5][0] = lv2;
    unlocked[5][1] = lv7;
    unlocked[5][2] = lv22;
    unlocked[5][3] = start23Ok;
    unlocked[5][4] = aceCarPack;

    unlocked[6][0] = level5Ok;
    unlocked[6][1] = level10Ok;
    unlocked[6][2] = level15Ok;
    unlocked[6][3] = effectsOk;
    unlocked[6][4] = allEffectsOk;

    // Recounts over the whole table, giving 7 × 5 = 35 slots in total.
    totalAchievements = 0;
    unlockedAchievements = 0;
    for (c = 0; c < unlocked.length; c++)
    {
      for (int b = 0; b < unlocked[c].length; b++)
      {
        totalAchievements++;
        if (unlocked[c][b])
          unlockedAchievements++;
      }
    }
  }

  public final void addRecord(RaceResult record)
  {
    int trackIndex = record.trackIndex;
    // Integer division by six: track 13 gives (13 - 1) / 6 = 2, the third cup.
    int cupIndex = (trackIndex - (trackIndex % 6)) / 6;
    if (lastRecord != record)
    {
      // A skipped race bypasses the win, cup and clean counters, but its credits, distance and
      // other totals below are still added.
      if (record.skipped)
      {
        skippedCount++;
      }
      else
      {
        // A win needs first place and a track index inside the 48-entry tables.
        if (record.position == 1 && trackIndex >= 0 && trackIndex < raceCounts.length)
        {
          trackWinCounts[trackIndex]++;
          cupWinCounts[cupIndex]++;
          raceWins++;
        }
        if (record.cupWon)
          cupProgress[cupIndex]++;
        if (record.ledAllLaps)
          turboFreeWins++;
        if (record.cleanRace)
          cleanRaces++;
        if (record.turboTicks == 0 && record.position == 1)
          noTurboWins++;
        if (record.brakeTicks == 0 && record.position == 1)
          noBrakeWins++;
        if (record.timeTrial)
          trackClears[trackIndex]++;

        totalAirTicks += 0;
      }
      // Ticks become whole seconds per race, and the remainder is dropped each time: 45 ticks add
      // 1 second.
      airTime += (int)(record.airTicks/(float)30.0);
      credits += record.credits;
      // Running maximum of credits earned in a single race.
      bestSingleGain = bestSingleGain > record.credits ? bestSingleGain : (int)record.credits;
      distance += record.distance;
      brakingTime += record.brakingTime;
      jumpCount += record.jumps;
      // Latches true after any first place at difficulty 2.
      hardRaceWon = hardRaceWon || (record.position == 1 && record.difficulty == 2);
      trackFlagCount += 0;
      bumps += record.bumps;
      slideCount += record.slides;
      cleanLaps += record.cleanLaps;
      crashFreeCount += 0;
      nitroCount += 0;
      // Same conversion as air time: 59 turbo ticks add 1 second.
      turboTime = (int)(turboTime + record.turboTicks/(float)30.0);
      pausedTime = (int)(pausedTime + record.brakeTicks/(float)30.0);
      modelCounts[record.carModel]++;

      // Race counts use the same bounds check as wins, so an index outside 0 to 47 is not counted
      // here.
      if (trackIndex >= 0 && trackIndex < raceCounts.length)
      {
        raceCounts[trackIndex]++;
        cupRaceCounts[cupIndex]++;
      }

      // Stored so that passing the same record again becomes a no-op.
      lastRecord = record;
    }
  }

  /**
   * The fields come from obj, but saveVersion comes from this. The write order must match
   * readObject exactly, because nothing in the stream labels the values.
   */
  @Override
  public final void writeObject(Object obj, ObjectOutputStream stream)
  {
    try
    {
      AchievementTracker tracker = (AchievementTracker)obj;
      stream.writeInt(tracker.skippedCount);
      stream.writeInt(tracker.distance);
      stream.writeInt(tracker.brakingTime);
      stream.writeInt(tracker.totalAirTicks);
      stream.writeInt(tracker.jumpCount);
      stream.writeInt(tracker.trackFlagCount);
      stream.writeInt(tracker.bumps);
      stream.writeInt(tracker.slideCount);
      stream.writeInt(tracker.turboFreeWins);
      stream.writeInt(tracker.cleanLaps);
      stream.writeInt(tracker.cleanRaces);
      stream.writeInt(tracker.crashFreeCount);
      stream.writeInt(tracker.nitroCount);
      stream.writeInt(tracker.turboTime);
      stream.writeInt(tracker.pausedTime);
      stream.writeInt(tracker.bestSingleGain);
      stream.writeInt(tracker.airTime);
      stream.writeInt(tracker.noBrakeWins);
      stream.writeInt(tracker.noTurboWins);
      stream.writeInt(tracker.goldCount);
      stream.writeLong(tracker.credits);
      stream.writeBoolean(tracker.hardRaceWon);
      stream.writeBoolean(tracker.hardCupWon);
      stream.writeBoolean(tracker.careerCompleted);
      stream.writeBoolean(tracker.careerAllGold);
      stream.writeBoolean(tracker.bonusFlag);
      stream.writeInt(this.saveVersion);

      int c;

      // The arrays are written in this order: cupProgress (8), raceCounts (48), trackClears (48),
      // trackWinCounts (48), modelCounts (24).
      for (c = 0; c < tracker.cupProgress.length; c++)
        stream.writeInt(tracker.cupProgress[c]);
      for (c = 0; c < tracker.raceCounts.length; c++)
        stream.writeInt(tracker.raceCounts[c]);
      for (c = 0; c < tracker.trackClears.length; c++)
        stream.writeInt(tracker.trackClears[c]);
      for (c = 0; c < tracker.trackWinCounts.length; c++)
        stream.writeInt(tracker.trackWinCounts[c]);
      for (c = 0; c < tracker.modelCounts.length; c++)
        stream.writeInt(tracker.modelCounts[c]);
    }
    catch (Exception e)
    {
      // Exceptions are printed and swallowed, so the stream can end partway through with no error
      // reaching the caller.
      e.printStackTrace();
    }
  }

  /**
   * Constructing the result also resets the shared static tables. If reading fails, a partly
   * filled tracker is still returned.
   */
  @Override
  public final Object readObject(ObjectInputStream stream)
  {
    AchievementTracker tracker = new AchievementTracker();
    try
    {
      tracker.skippedCount = stream.readInt();
      tracker.distance = stream.readInt();
      tracker.brakingTime = stream.readInt();
      tracker.totalAirTicks = stream.readInt();
      tracker.jumpCount = stream.readInt();
      tracker.trackFlagCount = stream.readInt();
      tracker.bumps = stream.readInt();
      tracker.slideCount = stream.readInt();
      tracker.turboFreeWins = stream.readInt();
      tracker.cleanLaps = stream.readInt();
      tracker.cleanRaces = stream.readInt();
      tracker.crashFreeCount = stream.readInt();
      tracker.nitroCount = stream.readInt();
      tracker.turboTime = stream.readInt();
      tracker.pausedTime = stream.readInt();
      tracker.bestSingleGain = stream.readInt();
      tracker.airTime = stream.readInt();
      tracker.noBrakeWins = stream.readInt();
      tracker.noTurboWins = stream.readInt();
      tracker.goldCount = stream.readInt();
      tracker.credits = stream.readLong();
      tracker.hardRaceWon = stream.readBoolean();
      tracker.hardCupWon = stream.readBoolean();
      tracker.careerCompleted = stream.readBoolean();
      tracker.careerAllGold = stream.readBoolean();
      tracker.bonusFlag = stream.readBoolean();
      tracker.saveVersion = stream.readInt();

      int c;

      for (c = 0; c < tracker.cupProgress.length; c++)
        tracker.cupProgress[c] = stream.readInt();
      for (c = 0; c < tracker.raceCounts.length; c++)
        tracker.raceCounts[c] = stream.readInt();
      for (c = 0; c < tracker.trackClears.length; c++)
        tracker.trackClears[c] = stream.readInt();

      // Per-cup totals are not stored; rebuild them from the per-track counts
      for (c = 0; c < tracker.cupRaceCounts.length; c++)
      {
        // Example: cup 2 sums raceCounts[12] through raceCounts[17].
        int sum = 0;
        for (int i = 0; i < 6; i++)
          sum += tracker.raceCounts[c * 6 + i];
        tracker.cupRaceCounts[c] = sum;
      }

      // Read after trackClears to match the write order. The rebuilding loop above consumes no
      // stream data.
      for (c = 0; c < tracker.trackWinCounts.length; c++)
        tracker.trackWinCounts[c] = stream.readInt();

      for (c = 0; c < tracker.cupWinCounts.length; c++)
      {
        // Each cup's win total is also added to raceWins, which restores the transient counter.
        int local = 0;
        for (int i = 0; i < 6; i++)
        {
          local += tracker.trackWinCounts[c * 6 + i];
        }
        tracker.cupWinCounts[c] = local;
        tracker.raceWins += local;
      }

      // Read last, mirroring writeObject.
      for (c = 0; c < tracker.modelCounts.length; c++)
        tracker.modelCounts[c] = stream.readInt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return tracker;
  }
}
