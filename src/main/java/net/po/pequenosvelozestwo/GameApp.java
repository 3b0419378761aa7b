/*
 * Sets up the game's scenes and loads, holds and saves its persistent state. setupScenes runs
 * loadProgress first, because the detail level and sensor switch it applies come from the loaded
 * GameProgress. loadProgress fills the shared static fields (progress, stats, license settings,
 * five profile strings and three career slots) from storage through ObjectLoader. It falls back to
 * fresh defaults whenever nothing is stored. The getters hand those statics to the scenes, and
 * saveAll, saveStats and saveSettings write them back under the same storage names. Those names
 * and the device detail table are fixed in the static initializer.
 */
package net.po.pequenosvelozestwo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.billing.BillingManager;
import net.po.enceladus.core.license.LicenseResponse;
import net.po.pequenosvelozestwo.achievements.AchievementTracker;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.CareerSlots;
import net.po.pequenosvelozestwo.race.AchievementsScreen;
import net.po.pequenosvelozestwo.race.CarTuningScreen;
import net.po.pequenosvelozestwo.race.CareerMenuScreen;
import net.po.pequenosvelozestwo.race.CareerScreen;
import net.po.pequenosvelozestwo.race.ClassMenu;
import net.po.pequenosvelozestwo.race.ControllerMenuScreen;
import net.po.pequenosvelozestwo.race.CupSelectMenu;
import net.po.pequenosvelozestwo.race.GhostSelectScene;
import net.po.pequenosvelozestwo.race.MainMenuScreen;
import net.po.pequenosvelozestwo.race.MultiplayerScreen;
import net.po.pequenosvelozestwo.race.OptionsScreen;
import net.po.pequenosvelozestwo.race.RaceOverScreen;
import net.po.pequenosvelozestwo.race.RaceScreen;
import net.po.pequenosvelozestwo.race.SplashScene;
import net.po.pequenosvelozestwo.race.StoreScreen;
import net.po.pequenosvelozestwo.race.TrackSelectMenu;
import net.po.pequenosvelozestwo.race.TvAdjustScene;

public final class GameApp extends SceneManager
{
    /**
     * Storage name under which GameProgress is read and written, always together with syncLock.
     */
    private static String primaryKey;
    /**
     * Storage name of the AchievementTracker, used by loadProgress, saveAll and saveStats.
     */
    private static String secondaryKey;
    /**
     * Storage name of the LicenseResponse that loadProgress puts into GameEngine.settings.
     */
    private static String tertiaryKey;
    /**
     * cfgKey1 to cfgKey5 are the storage names of the five strings below; loadProgress and
     * saveSettings must pair each key with the same field.
     */
    private static String cfgKey1;
    private static String cfgKey2;
    private static String cfgKey3;
    private static String cfgKey4;
    private static String cfgKey5;
    public static String playerProfileKey;
    public static String profileKeyTwo;
    public static String profileKeyThree;
    public static String profileKeyFour;
    /**
     * Shared state filled by loadProgress; null until it has run.
     */
    private static GameProgress progress;
    private static AchievementTracker stats;
    private static CareerSlots gameData;
    private static String extraSetting;
    /**
     * Passed as the third argument to every progress load and save; created in the static
     * initializer before any of them can run.
     */
    private static SaveSerializer syncLock;
    public static boolean debugMode;
    // Devices with a fixed detail level
    private static Map deviceTable;
    
    /**
     * Allocates 17 scene slots, then fills indexes 0 to 16 with one scene each. If any constructor
     * throws, the error is printed and the scenes after it stay unset.
     */
    @Override
	public final void setupScenes() {
		createScenes(17);
        // Must come before the next two lines, which read progress.detail and progress.control.
        loadProgress();
        GameSettings.glVersion = GameApp.progress.detail;
        // Sensors are on only for control mode 1. Fresh progress defaults to mode 5, so sensors
        // start off.
        setSensorsEnabled(GameApp.progress.control == 1);
        try {
            // The splash scene is given "menu", the name registered for scene 2.
            addScene(0, "opening", new SplashScene(this, "menu"));
            addScene(1, "racing", new RaceScreen(this));
            addScene(2, "menu", new MainMenuScreen(this));
            addScene(3, "options", new OptionsScreen(this));
            addScene(4, "cupMenu", new CupSelectMenu(this));
            addScene(5, "trackMenu", new TrackSelectMenu(this));
            addScene(6, "carMenu", new CarTuningScreen(this));
            addScene(7, "ghostMenu", new GhostSelectScene(this));
            addScene(8, "raceOver", new RaceOverScreen(this));
            addScene(9, "classMenu", new ClassMenu(this));
            addScene(10, "multiplayer", new MultiplayerScreen(this));
            addScene(11, "careerMain", new CareerScreen(this));
            addScene(12, "careerMenu", new CareerMenuScreen(this));
            addScene(13, "achievements", new AchievementsScreen(this));
            addScene(14, "store", new StoreScreen(this));
            addScene(15, "controllerMenu", new ControllerMenuScreen(this));
            addScene(16, "tvadjustScene", new TvAdjustScene(this, "menu"));
        }
        catch (Throwable t) {
            System.out.println(t);
        }
    }
    
    /**
     * Loads every stored object in five independent try blocks, so a failure in one still lets the
     * others run. Returns the progress object, which a first launch creates anew.
     */
    public static GameProgress loadProgress() {
        try {
            // A null result means nothing is stored, so defaults are built: closeButtons 1,
            // control 5, and a detail level and fog chosen from the device model.
            if ((progress = (GameProgress)ObjectLoader.loadWithReader(primaryKey, null, syncLock)) == null) {
                progress = new GameProgress();
                progress.closeButtons = 1;
                progress.control = 5;
                progress.detail = defaultDetailLevel();
                progress.fog = isHighEndDevice();
            }
        }
        catch (Throwable t) {
            System.out.println(t);
        }
        try {
            stats = new AchievementTracker();
            // The fresh tracker is passed as the third argument, and a new one replaces a null
            // result.
            if ((stats = (AchievementTracker)ObjectLoader.loadWithReader(secondaryKey, null, stats)) == null) {
                stats = new AchievementTracker();
            }
            // A career already marked finished in progress forces careerCompleted in the stats.
            // This keeps the two in agreement even when the stats file is new.
            if (GameApp.progress.finished) {
                stats.careerCompleted = true;
            }
        }
        catch (Throwable err) {
            err.printStackTrace();
            System.out.println(err);
        }
        try {
            // Loaded from tertiaryKey with a fixed directory path, or created when absent.
            GameEngine.settings = (LicenseResponse)ObjectLoader.loadOrCreate(tertiaryKey, "/Android/data/net.po.pequenosvelozes/files/", LicenseResponse.class);
        }
        catch (Throwable err2) {
            System.out.println(err2);
        }
        try {
            // Note the crossed mapping: cfgKey2 feeds profileKeyFour and cfgKey3 feeds
            // profileKeyTwo. saveSettings uses the same pairing, so the values round-trip. Any
            // exception here is dropped silently.
            GameApp.playerProfileKey = (String)ObjectLoader.loadOrCreate(GameApp.cfgKey1, String.class);
            GameApp.profileKeyFour = (String)ObjectLoader.loadOrCreate(GameApp.cfgKey2, String.class);
            GameApp.profileKeyTwo = (String)ObjectLoader.loadOrCreate(GameApp.cfgKey3, String.class);
            GameApp.profileKeyThree = (String)ObjectLoader.loadOrCreate(GameApp.cfgKey4, String.class);
            GameApp.extraSetting = (String)ObjectLoader.loadOrCreate(GameApp.cfgKey5, String.class);
        }
        catch (Exception ex) {}
        try {
            // initialize returns true when tracks or cups had to be rebuilt. In that case the
            // device-dependent settings are reset and progress is saved at once, so the rebuilt
            // data reaches storage.
            if (progress.initialize()) {
                progress.closeButtons = 1;
                progress.detail = defaultDetailLevel();
                progress.fog = isHighEndDevice();
                ObjectLoader.saveWithWriter(primaryKey, null, GameApp.syncLock, progress);
            }
        }
        catch (Throwable err3) {
            System.out.println(err3);
        }
        try {
            GameSettings.activity.getFilesDir();
            // The same CareerSave instance is the third argument for all three slot loads.
            CareerSave temp = new CareerSave();
            (gameData = new CareerSlots()).slot1 = (CareerSave)ObjectLoader.loadWithReader("gamedata1", null, temp);
            if (gameData.slot1 != null) {
                gameData.slot1.dataFile = "gamedata1";
            }
            gameData.slot2 = (CareerSave)ObjectLoader.loadWithReader("gamedata2", null, temp);
            if (gameData.slot2 != null) {
                gameData.slot2.dataFile = "gamedata2";
            }
            gameData.slot3 = (CareerSave)ObjectLoader.loadWithReader("gamedata3", null, temp);
            if (gameData.slot3 != null) {
                gameData.slot3.dataFile = "gamedata3";
            }
            // Published to GameProgress so code there reaches the slots without going through
            // GameApp.
            GameProgress.gameData = gameData;
        }
        catch (Throwable err4) {
            System.out.println(err4);
        }
        return progress;
    }
    
    /**
     * True only for a model listed in deviceTable with level 4. Unlisted models give false.
     */
    public static boolean isHighEndDevice() {
        String deviceModel = GameSettings.deviceModel;
        return GameApp.deviceTable.containsKey(deviceModel) && ((Integer)GameApp.deviceTable.get(deviceModel)).intValue() == 4;
    }
    
    /**
     * The default is 3 when sdkVersion is above 10 and 2 otherwise. A listed model overrides it
     * with its table value: a listed model on SDK 9 gets 4, not 2.
     */
    private static int defaultDetailLevel() {
        final String deviceModel = GameSettings.deviceModel;
        int n = (GameSettings.sdkVersion > 10) ? 3 : 2;
        if (GameApp.deviceTable.containsKey(deviceModel)) {
            n = ((Integer)GameApp.deviceTable.get(deviceModel)).intValue();
        }
        return n;
    }
    
    public static GameProgress getProgress() {
        return GameApp.progress;
    }
    
    public static AchievementTracker getStats() {
        return GameApp.stats;
    }
    
    public static String getSecondaryKey() {
        return GameApp.secondaryKey;
    }
    
    public static String getPrimaryKey() {
        return GameApp.primaryKey;
    }
    
    /**
     * These three names match the ones loadProgress reads the career slots from.
     */
    public static String getGameDataKey1() {
        return "gamedata1";
    }
    
    public static String getGameDataKey2() {
        return "gamedata2";
    }
    
    public static String getGameDataKey3() {
        return "gamedata3";
    }
    
    public static CareerSlots getGameData() {
        return GameApp.gameData;
    }
    
    public static SaveSerializer getSyncLock() {
        return GameApp.syncLock;
    }
    
    /**
     * Writes progress with syncLock, then stats. Each write has its own try block.
     */
    public static void saveAll() {
        try {
            ObjectLoader.saveWithWriter(GameApp.primaryKey, null, GameApp.syncLock, GameApp.progress);
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
        try {
            // stats is passed as its own third argument, while progress uses syncLock. Errors are
            // printed, and a throw in the first save does not skip the second.
            ObjectLoader.saveWithWriter(GameApp.secondaryKey, null, GameApp.stats, GameApp.stats);
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }
    
    /**
     * Writes only the stats, with the same arguments saveAll uses for them.
     */
    public static void saveStats() {
        try {
            ObjectLoader.saveWithWriter(GameApp.secondaryKey, null, GameApp.stats, GameApp.stats);
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }
    
    /**
     * Writes the five profile strings in the key pairing loadProgress reads back. All five share
     * one try block, so a failed write skips the ones after it.
     */
    public static void saveSettings() {
        try {
            ObjectLoader.saveObject(GameApp.cfgKey1, (Serializable)GameApp.playerProfileKey);
            ObjectLoader.saveObject(GameApp.cfgKey2, (Serializable)GameApp.profileKeyFour);
            ObjectLoader.saveObject(GameApp.cfgKey3, (Serializable)GameApp.profileKeyTwo);
            ObjectLoader.saveObject(GameApp.cfgKey4, (Serializable)GameApp.profileKeyThree);
            ObjectLoader.saveObject(GameApp.cfgKey5, (Serializable)GameApp.extraSetting);
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }
    
    /**
     * True only when a game service activity exists and BillingManager.isAmazonStore() returns
     * false.
     */
    public static boolean isOnlineReady() {
        return GameEngine.getGameServiceActivity() != null && !BillingManager.isAmazonStore();
    }
    
    static {
        GameApp.primaryKey = "config";
        GameApp.secondaryKey = "config2";
        GameApp.tertiaryKey = "config3";
        GameApp.cfgKey1 = "cfg1";
        GameApp.cfgKey2 = "cfg2";
        GameApp.cfgKey3 = "cfg3";
        GameApp.cfgKey4 = "cfg4";
        GameApp.cfgKey5 = "cfg5";
        // Created here so syncLock exists before setupScenes or loadProgress can use it.
        GameApp.syncLock = new SaveSerializer();
        GameApp.debugMode = false;
        (GameApp.deviceTable = new HashMap()).put("GT-I9100", Integer.valueOf(4));
        GameApp.deviceTable.put("GT-I9300", Integer.valueOf(4));
        GameApp.deviceTable.put("GT-N7000", Integer.valueOf(4));
        GameApp.deviceTable.put("TF201", Integer.valueOf(4));
        GameApp.deviceTable.put("SHIELD", Integer.valueOf(4));
        GameApp.deviceTable.put("NEXUS 7", Integer.valueOf(4));
    }
}
