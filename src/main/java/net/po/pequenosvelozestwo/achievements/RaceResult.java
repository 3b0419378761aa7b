package net.po.pequenosvelozestwo.achievements;

/**
 * One race as the race screen reports it; AchievementTracker.addRecord folds it into the totals.
 */
public final class RaceResult {
   public int trackIndex;
   public int carModel;
   public int difficulty;
   public int position;
   public boolean skipped;
   public boolean cupWon;
   public boolean ledAllLaps;
   public boolean cleanRace;
   public boolean timeTrial;
   public int cleanLaps;
   public int turboTicks;
   public int brakeTicks;
   public int airTicks;
   public long credits;
   public int distance;
   public int brakingTime;
   public int jumps;
   public int bumps;
   public int slides;
}
