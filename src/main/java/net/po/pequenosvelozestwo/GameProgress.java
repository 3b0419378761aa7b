/*
 * Holds the player's saved settings, unlock flags and career/track/cup state, together with static
 * catalogs of all tracks, cars and car colors. The constructor sets defaults for a new player.
 * GameApp then calls initialize after loading or creating an instance; initialize rebuilds missing
 * tracks or cups, configures them and labels every car. The static catalogs are built in the
 * static initializer, and the constructor depends on them because it sizes tracksLock from
 * allTracks. The other static helpers map tracks to catalog and cup indexes, pack random car
 * codes, and hand out palette colors without repeats until resetColors.
 */
package net.po.pequenosvelozestwo;

import java.io.Serializable;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.scene.Color;
import net.po.pequenosvelozestwo.achievements.CareerSlots;
import net.po.pequenosvelozestwo.cars.CarModel;
import net.po.pequenosvelozestwo.cars.Ft101Car;
import net.po.pequenosvelozestwo.cars.MuscleCar;
import net.po.pequenosvelozestwo.track.BedroomTrack01;
import net.po.pequenosvelozestwo.track.BedroomTrack02;
import net.po.pequenosvelozestwo.track.BedroomTrack04;
import net.po.pequenosvelozestwo.track.BedroomTrack05;
import net.po.pequenosvelozestwo.track.BedroomTrack06;
import net.po.pequenosvelozestwo.track.Bedroom3Track;
import net.po.pequenosvelozestwo.track.DustTrapTrack;
import net.po.pequenosvelozestwo.track.GameOn1Track;
import net.po.pequenosvelozestwo.track.GameOn2BonusTrack;
import net.po.pequenosvelozestwo.track.GameOn2Track;
import net.po.pequenosvelozestwo.track.GameOn2Track00;
import net.po.pequenosvelozestwo.track.GameOn2Track00Alt;
import net.po.pequenosvelozestwo.track.GameOn2Track26;
import net.po.pequenosvelozestwo.track.GameOn3Track;
import net.po.pequenosvelozestwo.track.GameOn4Track;
import net.po.pequenosvelozestwo.track.GarageTrack31;
import net.po.pequenosvelozestwo.track.GarageTrack32;
import net.po.pequenosvelozestwo.track.GarageTrack33;
import net.po.pequenosvelozestwo.track.GarageTrack34;
import net.po.pequenosvelozestwo.track.Kitchen2Track;
import net.po.pequenosvelozestwo.track.Kitchen3Track;
import net.po.pequenosvelozestwo.track.Kitchen4Track;
import net.po.pequenosvelozestwo.track.KitchenTrack19;
import net.po.pequenosvelozestwo.track.LivingRoomTrack06;
import net.po.pequenosvelozestwo.track.LivingRoomTrack07;
import net.po.pequenosvelozestwo.track.LivingRoomTrack09;
import net.po.pequenosvelozestwo.track.LivingRoomTrack10;
import net.po.pequenosvelozestwo.track.MiniRacers1Track;
import net.po.pequenosvelozestwo.track.MiniRacersTrack13;
import net.po.pequenosvelozestwo.track.MiniRacersTrack14;
import net.po.pequenosvelozestwo.track.MiniRacersTrack15;
import net.po.pequenosvelozestwo.track.MiniRacersTrack16;
import net.po.pequenosvelozestwo.track.MiniRacersTrack17;
import net.po.pequenosvelozestwo.track.MiniRacersTrack17Alt;
import net.po.pequenosvelozestwo.track.MiniRacersTrack18;
import net.po.pequenosvelozestwo.track.MiniRacersTrack18Alt;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class GameProgress implements Serializable
{
    public boolean steeringAssist;
    public boolean allCarsUnlocked;
    public boolean allTracksUnlocked;
    public boolean allUnlocked;
    public boolean dClassUnlocked;
    public boolean carPack1Unlocked;
    public boolean carPack2Unlocked;
    public boolean signedin;
    public int dificulty;
    public int sound;
    public int control;
    public int sensitivity;
    public int detail;
    public int camera;
    public int currentClass;
    public int currentCarModel;
    public Color currentColor;
    public int currentMaterial;
    public int invertButtons;
    public int closeButtons;
    public float controlsAlpha;
    public int level;
    /**
     * Lock flags indexed like the catalogs: carsLock has 24 entries, and tracksLock has one entry
     * per allTracks entry (42).
     */
    public boolean[] carsLock;
    public boolean[] tracksLock;
    public boolean[] matLock;
    public boolean aClassLock;
    public boolean bClassLock;
    public boolean matBLock;
    public boolean matCLock;
    public boolean matDLock;
    public int hideTouch;
    /**
     * Lets Java deserialization accept saved data written by builds with this same value.
     */
    public static String[] trackNames;
    public static CarModel[][] cupTracks;
    private static final long serialVersionUID = 1L;
    public boolean fog;
    public static CareerSlots gameData;
    public static boolean hintsEnabled;
    public static boolean adsEnabled;
    /**
     * Set once the expansion file has been opened.
     */
    public static boolean expansionLoaded;
    public static String donationPrefix;
    public static String donationKeyOne;
    public static String donationKeyTwo;
    public static String allCarsKey;
    public static String dClassKey;
    public static String tracksUnlockKey;
    public static String allKey;
    public static String carPack1Key;
    public static String carPack2Key;
    public boolean endingShown;
    public boolean finished;
    public static TrackBase[] allTracks;
    public static transient CarModel[] allCars;
    public static transient CarModel[] carGroup1;
    public static transient CarModel[] carGroup2;
    public static transient CarModel[] carGroup3;
    public static transient CarModel[] carGroup4;
    public String playerName;
    // Static, as the challenges read it; SaveSerializer still saves and loads its records.
    public static TrackBase[] tracks;
    public net.po.pequenosvelozestwo.cup.CupBase[] cups;
    private static Color[] palette;
    /**
     * One flag per palette entry, set by getRandomColor and cleared by resetColors.
     */
    private static boolean[] colorUsed;
    public static final Color defaultColor;
    
    /**
     * Defaults for a player with no save. Every class and material-tier lock starts true, and
     * every carsLock, tracksLock and matLock entry starts false.
     */
    public GameProgress() {
        this.steeringAssist = true;
        this.allCarsUnlocked = false;
        this.allTracksUnlocked = false;
        this.allUnlocked = false;
        this.dClassUnlocked = false;
        this.carPack1Unlocked = false;
        this.carPack2Unlocked = false;
        this.signedin = false;
        this.dificulty = 1;
        this.sound = 1;
        this.control = 5;
        this.sensitivity = 2;
        this.detail = 2;
        this.camera = 2;
        this.currentClass = 0;
        this.currentCarModel = 0;
        this.currentColor = new Color(Color.WHITE);
        this.currentMaterial = 0;
        this.invertButtons = 0;
        this.closeButtons = 1;
        this.controlsAlpha = 0.6f;
        this.level = 0;
        this.carsLock = new boolean[24];
        // Reads the static allTracks, which the static initializer has already filled.
        this.tracksLock = new boolean[GameProgress.allTracks.length];
        this.matLock = new boolean[8];
        this.aClassLock = true;
        this.bClassLock = true;
        this.matBLock = true;
        this.matCLock = true;
        this.matDLock = true;
        this.hideTouch = 1;
        // Matches GameApp.defaultDetailLevel for unlisted devices: 3 above SDK 10, otherwise 2.
        if (GameSettings.sdkVersion > 10) {
            this.detail = 3;
        }
    }
    
    // Returns true when tracks or cups had to be created anew
    public final boolean initialize() {
        boolean hasChanges = false;
        // A loaded alpha below 0.3 is treated as unusable and reset to the 0.6 default.
        if (this.controlsAlpha < 0.3f) {
            this.controlsAlpha = 0.6f;
        }
        if (this.tracks == null) {
            this.tracks = new TrackBase[] { new BedroomTrack01(), new BedroomTrack02(), new Bedroom3Track(), new BedroomTrack04(), new BedroomTrack05(), new BedroomTrack06(), new LivingRoomTrack06(), new LivingRoomTrack07(), new LivingRoomTrack09(), new LivingRoomTrack10(), new MiniRacersTrack17(), new MiniRacersTrack18(), new MiniRacersTrack13(), new MiniRacersTrack14(), new MiniRacersTrack15(), new MiniRacersTrack16(), new MiniRacersTrack17Alt(), new MiniRacersTrack18Alt(), new KitchenTrack19(), new Kitchen2Track(), new Kitchen3Track(), new Kitchen4Track(), new MiniRacers1Track(), new DustTrapTrack(), new GameOn1Track(), new GameOn2Track(), new GameOn3Track(), new GameOn4Track(), new GameOn2BonusTrack(), new GameOn2Track26(), new GarageTrack31(), new GarageTrack32(), new GarageTrack33(), new GarageTrack34(), new GameOn2Track00(), new GameOn2Track00Alt(), new BedroomTrack01(), new BedroomTrack01(), new BedroomTrack01(), new BedroomTrack01(), new BedroomTrack01(), new BedroomTrack01() };
            hasChanges = true;
        }
        // Cups are rebuilt when missing or when fewer than six are stored. Each new cup receives
        // this progress.
        if (this.cups == null || this.cups.length < 6) {
            this.cups = new net.po.pequenosvelozestwo.cup.CupBase[] { new net.po.pequenosvelozestwo.cup.BedroomCup(this), new net.po.pequenosvelozestwo.cup.LivingRoomCup(this), new net.po.pequenosvelozestwo.cup.MiniRacingCup(this), new net.po.pequenosvelozestwo.cup.KitchenCup(this), new net.po.pequenosvelozestwo.cup.GameRoomCup(this), new net.po.pequenosvelozestwo.cup.GarageCup(this) };
            hasChanges = true;
        }
        // Null track entries are skipped. Every cup then recomputes its track locks from this
        // progress.
        for (final TrackBase track : this.tracks) {
            if (track != null) {
                track.configure();
            }
        }
        for (final net.po.pequenosvelozestwo.cup.CupBase cup : this.cups) {
            cup.updateTrackLocks(this);
        }
        // Walks all 32 cars, initialising their stats and setting a tier label from the index.
        // Indexes 0–7 get "C", 8–15 "B" and 16–23 "A". Indexes 24–31 keep the initial "C": index
        // 20 becomes "A", index 26 stays "C".
        for (int carIndex = 0; carIndex < GameProgress.allCars.length; ++carIndex) {
            final CarModel car = GameProgress.allCars[carIndex];
            car.initStats();
            String tierLabel = "C";
            if (carIndex >= 8) {
                tierLabel = ((carIndex < 16) ? "B" : ((carIndex < 24) ? "A" : tierLabel));
            }
            car.label = tierLabel;
        }
        return hasChanges;
    }
    
    // Random class index in the upper bits, random variant (0-3) in the low nibble
    public static int packCarCode(final int maxClass) {
        // Math.random is below 1.0, so this clamp and the one for the class only guard the
        // boundary.
        int nibble = (int)(4.0 * Math.random());
        if (nibble >= 4) {
            nibble = 3;
        }
        if (maxClass > 0) {
            int classNibble = (int)(maxClass * Math.random());
            if (classNibble >= maxClass) {
                classNibble = maxClass - 1;
            }
            nibble = (classNibble << 4 | (nibble & 0xF));
        }
        return nibble;
    }
    
    /**
     * Advances currentIndex from 0 until at least startIndex steps are taken and it rests on an
     * unused color, skipping used entries on the way and wrapping at the end. With 18 colors, none
     * used, and startIndex 3, it stops on palette[3]. If the step count reaches three times the
     * palette length, as when all colors are used, palette[0] is returned and nothing is marked.
     */
    public static Color getRandomColor() {
        int startIndex = (int)(GameProgress.palette.length * Math.random());
        final int maxTries = GameProgress.palette.length * 3;
        int currentIndex = 0;
        int searchCount;
        for (searchCount = 0; searchCount < startIndex || GameProgress.colorUsed[currentIndex]; ++searchCount) {
            ++currentIndex;
            if (currentIndex >= GameProgress.palette.length) {
                currentIndex = 0;
            }
            while (GameProgress.colorUsed[currentIndex] && searchCount < maxTries) {
                ++searchCount;
                ++currentIndex;
                if (currentIndex >= GameProgress.palette.length) {
                    currentIndex = 0;
                }
            }
            if (searchCount >= maxTries) {
                return GameProgress.palette[0];
            }
        }
        // Marks the color so later calls skip it until resetColors.
        GameProgress.colorUsed[currentIndex] = true;
        return GameProgress.palette[currentIndex];
    }
    
    public static void resetColors() {
        for (int i = 0; i < GameProgress.colorUsed.length; ++i) {
            GameProgress.colorUsed[i] = false;
        }
    }
    
    /**
     * Matches by jetFile rather than by identity, so a separate instance of the same track still
     * finds its index. A track that is not found returns 0, the same as the first track.
     */
    public static int indexOfTrack(final TrackBase track) {
        for (int i = 0; i < GameProgress.allTracks.length; ++i) {
            if (track.jetFile.equals(GameProgress.allTracks[i].jetFile)) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Groups catalog indexes in sixes: index 13 gives (13 − 1) / 6, which is 2. A track that is
     * not found gives 0.
     */
    public static int cupIndexOfTrack(final TrackBase track) {
        for (int i = 0; i < GameProgress.allTracks.length; ++i) {
            if (track.jetFile.equals(GameProgress.allTracks[i].jetFile)) {
                return (i - i % 6) / 6;
            }
        }
        return 0;
    }
    
    /**
     * A track is enabled exactly when its tracksLock flag is false. Null tracks are skipped.
     */
    public static void updateTrackLocks(final GameProgress progress) {
        for (int i = 0; i < progress.tracks.length; ++i) {
            if (progress.tracks[i] != null) {
                progress.tracks[i].enabled = !progress.tracksLock[i];
            }
        }
    }
    
    static {
        GameProgress.hintsEnabled = true;
        GameProgress.adsEnabled = true;
        GameProgress.donationPrefix = "tlr2_donate";
        GameProgress.donationKeyOne = "tlr2_donate_1";
        GameProgress.donationKeyTwo = "tlr2_donate_2";
        GameProgress.allCarsKey = "tlr_unlock_cars";
        GameProgress.dClassKey = "tlr_d_class_cars";
        GameProgress.tracksUnlockKey = "tlr_unlock_tracks";
        GameProgress.allKey = "tlr2_unlock_all";
        GameProgress.carPack1Key = "tlr_carpack_1";
        GameProgress.carPack2Key = "tlr_carpack_2";
        // The catalog order defines the indexes used by indexOfTrack, cupIndexOfTrack and
        // tracksLock.
        GameProgress.allTracks = new TrackBase[] { new BedroomTrack01(), new BedroomTrack02(), new Bedroom3Track(), new BedroomTrack04(), new BedroomTrack05(), new BedroomTrack06(), new LivingRoomTrack06(), new LivingRoomTrack07(), new LivingRoomTrack09(), new LivingRoomTrack10(), new MiniRacersTrack17(), new MiniRacersTrack18(), new MiniRacersTrack13(), new MiniRacersTrack14(), new MiniRacersTrack15(), new MiniRacersTrack16(), new MiniRacersTrack17Alt(), new MiniRacersTrack18Alt(), new KitchenTrack19(), new Kitchen2Track(), new Kitchen3Track(), new Kitchen4Track(), new MiniRacers1Track(), new DustTrapTrack(), new GameOn1Track(), new GameOn2Track(), new GameOn3Track(), new GameOn4Track(), new GameOn2BonusTrack(), new GameOn2Track26(), new GarageTrack31(), new GarageTrack32(), new GarageTrack33(), new GarageTrack34(), new GameOn2Track00(), new GameOn2Track00Alt(), new GameOn2Track26(), new GameOn2Track26(), new GameOn2Track26(), new GameOn2Track26(), new GameOn2Track26(), new GameOn2Track26() };
        GameProgress.allCars = new CarModel[] { new MuscleCar(), new net.po.pequenosvelozestwo.cars.SpeedsterCar(), new net.po.pequenosvelozestwo.cars.PantheraCar(), new net.po.pequenosvelozestwo.cars.EnergyCar(), new net.po.pequenosvelozestwo.cars.EclairCar(), new net.po.pequenosvelozestwo.cars.NewtonCar(), new net.po.pequenosvelozestwo.cars.EagleCar(), new net.po.pequenosvelozestwo.cars.HayaiRwdCar(), new net.po.pequenosvelozestwo.cars.AdvantageCar(), new Ft101Car(), new net.po.pequenosvelozestwo.cars.GladiatoreCar(), new net.po.pequenosvelozestwo.cars.ZincCar(), new net.po.pequenosvelozestwo.cars.PowerSCar(), new net.po.pequenosvelozestwo.cars.MinotauroCar(), new net.po.pequenosvelozestwo.cars.R1MkvCar(), new net.po.pequenosvelozestwo.cars.BulletCar(), new net.po.pequenosvelozestwo.cars.VeloceCar(), new net.po.pequenosvelozestwo.cars.KamikazeCar(), new net.po.pequenosvelozestwo.cars.ProtonCar(), new net.po.pequenosvelozestwo.cars.JOneSCar(), new net.po.pequenosvelozestwo.cars.Gp60Car(), new net.po.pequenosvelozestwo.cars.Gp80Car(), new net.po.pequenosvelozestwo.cars.PraezisionCar(), new net.po.pequenosvelozestwo.cars.UltimateCar(), new net.po.pequenosvelozestwo.cars.TankCar(), new net.po.pequenosvelozestwo.cars.ThorCar(), new net.po.pequenosvelozestwo.cars.CerberusCar(), new net.po.pequenosvelozestwo.cars.AvengerCar(), new net.po.pequenosvelozestwo.cars.MercenaryCar(), new net.po.pequenosvelozestwo.cars.UltimateCar2(), new net.po.pequenosvelozestwo.cars.UnnamedCar(), new net.po.pequenosvelozestwo.cars.HawkCar() };
        // Each group lists catalog cars in display order. Group 1 uses indexes 0–7, group 2 uses
        // 8–15, group 3 uses 16–23, and group 4 uses six of 24–31.
        GameProgress.carGroup1 = new CarModel[] { GameProgress.allCars[0], GameProgress.allCars[1], GameProgress.allCars[4], GameProgress.allCars[2], GameProgress.allCars[7], GameProgress.allCars[5], GameProgress.allCars[6], GameProgress.allCars[3] };
        GameProgress.carGroup2 = new CarModel[] { GameProgress.allCars[8], GameProgress.allCars[11], GameProgress.allCars[9], GameProgress.allCars[10], GameProgress.allCars[12], GameProgress.allCars[15], GameProgress.allCars[13], GameProgress.allCars[14] };
        GameProgress.carGroup3 = new CarModel[] { GameProgress.allCars[16], GameProgress.allCars[17], GameProgress.allCars[18], GameProgress.allCars[22], GameProgress.allCars[19], GameProgress.allCars[20], GameProgress.allCars[21], GameProgress.allCars[23] };
        GameProgress.carGroup4 = new CarModel[] { GameProgress.allCars[24], GameProgress.allCars[25], GameProgress.allCars[26], GameProgress.allCars[27], GameProgress.allCars[28], GameProgress.allCars[31] };
        GameProgress.palette = new Color[] { new Color(0.8f, 0.0f, 0.0f), new Color(0.0f, 0.8f, 0.0f), new Color(0.0f, 0.0f, 0.8f), new Color(1.0f, 1.0f, 1.0f), new Color(0.0f, 0.0f, 0.0f), new Color(0.8f, 0.8f, 0.0f), new Color(0.0f, 0.8f, 0.8f), new Color(0.8f, 0.0f, 0.8f), new Color(0.4f, 0.0f, 0.0f), new Color(0.0f, 0.4f, 0.0f), new Color(0.0f, 0.0f, 0.4f), new Color(0.66f, 0.66f, 0.66f), new Color(0.33f, 0.33f, 0.33f), new Color(0.8f, 0.4f, 0.0f), new Color(0.4f, 0.2f, 0.0f), new Color(0.0f, 0.4f, 0.8f), new Color(0.0f, 0.8f, 0.4f), new Color(0.8f, 0.4f, 0.8f) };
        // Sized from the palette, so the two always have the same length (18).
        GameProgress.colorUsed = new boolean[GameProgress.palette.length];
        defaultColor = new Color(Color.WHITE);
    }
}
