/*
 * Converts a GameProgress save to and from Java object streams as a fixed sequence of ints, longs,
 * booleans, a float, UTF strings and one serialized Color, with no field names in the stream.
 * writeObject and readObject must visit the same fields in the same order with the same types, so
 * a field added, removed or moved in one method needs the identical change in the other. After
 * reading, readObject also rebuilds lock state: it forces some car and track slots available, then
 * copies the result onto the static GameProgress.allCars entries and onto each track's enabled
 * flag.
 */
package net.po.pequenosvelozestwo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.po.enceladus.scene.Color;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectSerializer;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.TrackBase;

/**
 * Holds no state of its own; everything it touches lives in the GameProgress passed in or in the
 * static GameProgress.allCars list.
 */
public final class SaveSerializer
implements ObjectSerializer {
    /**
     * The argument is cast to GameProgress, so any other type fails with ClassCastException, and
     * initialize() is called on it before the first field is written.
     */
    @Override
    public final void writeObject(Object object, ObjectOutputStream objectOutputStream) throws IOException {
        int n;
        GameProgress gameProgress = (GameProgress)object;
        gameProgress.initialize();
        objectOutputStream.writeInt(gameProgress.dificulty);
        objectOutputStream.writeInt(gameProgress.sound);
        objectOutputStream.writeInt(gameProgress.control);
        objectOutputStream.writeInt(gameProgress.sensitivity);
        // Detail is written before camera, the same order readObject uses for these two ints.
        n = gameProgress.detail;
        int n2 = gameProgress.camera;
        objectOutputStream.writeInt(n);
        objectOutputStream.writeInt(n2);
        objectOutputStream.writeObject(gameProgress.currentColor);
        objectOutputStream.writeInt(gameProgress.currentMaterial);
        objectOutputStream.writeInt(gameProgress.invertButtons);
        objectOutputStream.writeInt(gameProgress.closeButtons);
        objectOutputStream.writeInt(gameProgress.level);
        objectOutputStream.writeBoolean(gameProgress.allCarsUnlocked);
        objectOutputStream.writeInt(gameProgress.currentClass);
        objectOutputStream.writeInt(gameProgress.currentCarModel);
        objectOutputStream.writeFloat(gameProgress.controlsAlpha);
        // Track count prefix; readObject reads it back as the number of existing track entries to
        // overwrite, in array order.
        objectOutputStream.writeInt(gameProgress.tracks.length);
        TrackBase[] arrtrackBase = gameProgress.tracks;
        int n3 = arrtrackBase.length;
        for (n = 0; n < n3; ++n) {
            TrackBase trackBase = arrtrackBase[n];
            objectOutputStream.writeLong(trackBase.bestTime);
            objectOutputStream.writeLong(trackBase.bestLapTime);
            objectOutputStream.writeLong(trackBase.bestLapTimeTTC);
            objectOutputStream.writeLong(trackBase.bestLapTimeTTB);
            objectOutputStream.writeLong(trackBase.bestLapTimeTTA);
            objectOutputStream.writeInt(trackBase.eMedal);
            objectOutputStream.writeInt(trackBase.mMedal);
            objectOutputStream.writeInt(trackBase.hMedal);
            // writeUTF throws on null, so missing names are replaced by empty strings inside the
            // live TrackBase itself, meaning a save also changes the in-memory progress.
            if (trackBase.player == null) {
                trackBase.player = "";
            }
            if (trackBase.carName == null) {
                trackBase.carName = "";
            }
            objectOutputStream.writeUTF(trackBase.player);
            objectOutputStream.writeUTF(trackBase.carName);
        }
        objectOutputStream.writeBoolean(gameProgress.allTracksUnlocked);
        objectOutputStream.writeInt(gameProgress.cups.length);
        CupBase[] arrcupBase = gameProgress.cups;
        n3 = arrcupBase.length;
        for (n = 0; n < n3; ++n) {
            CupBase cupBase = arrcupBase[n];
            objectOutputStream.writeInt(cupBase.star);
            objectOutputStream.writeInt(cupBase.eMedal);
            objectOutputStream.writeInt(cupBase.mMedal);
            objectOutputStream.writeInt(cupBase.hMedal);
            objectOutputStream.writeInt(cupBase.mostPts);
            objectOutputStream.writeInt(cupBase.diffIndicator);
        }
        n = 0;
        // Exactly 24 car flags with no length prefix; readObject reads the same fixed 24, so
        // carsLock must hold at least 24 entries.
        while (n < 24) {
            objectOutputStream.writeBoolean(gameProgress.carsLock[n]);
            ++n;
        }
        objectOutputStream.writeBoolean(gameProgress.bClassLock);
        objectOutputStream.writeBoolean(gameProgress.aClassLock);
        n = 0;
        // The track flag count is taken from tracks.length again rather than stored separately;
        // readObject uses its own tracks.length, so both sides line up only when their track
        // arrays are the same size.
        while (n < gameProgress.tracks.length) {
            objectOutputStream.writeBoolean(gameProgress.tracksLock[n]);
            ++n;
        }
        objectOutputStream.writeBoolean(gameProgress.allUnlocked);
        objectOutputStream.writeBoolean(gameProgress.matBLock);
        objectOutputStream.writeBoolean(gameProgress.matCLock);
        objectOutputStream.writeBoolean(gameProgress.matDLock);
        objectOutputStream.writeBoolean(gameProgress.fog);
        objectOutputStream.writeBoolean(gameProgress.endingShown);
        objectOutputStream.writeBoolean(gameProgress.finished);
        // Same null guard as the per-track names, since writeUTF cannot write null.
        if (gameProgress.playerName == null) {
            gameProgress.playerName = "";
        }
        objectOutputStream.writeUTF(gameProgress.playerName);
        objectOutputStream.writeInt(gameProgress.hideTouch);
        objectOutputStream.writeBoolean(gameProgress.dClassUnlocked);
        objectOutputStream.writeBoolean(gameProgress.carPack1Unlocked);
        objectOutputStream.writeBoolean(gameProgress.signedin);
        objectOutputStream.writeBoolean(gameProgress.carPack2Unlocked);
        objectOutputStream.writeBoolean(gameProgress.steeringAssist);
    }

    @Override
    public final Object readObject(ObjectInputStream objectInputStream) {
        int n;
        int n3;
        // closeButtons and control are set before initialize() and are only kept if reading stops
        // before their own values are read; control defaults to 2 in TV mode and 5 otherwise.
        GameProgress gameProgress = new GameProgress();
        gameProgress.closeButtons = 1;
        int n4 = GameSettings.tvMode ? 2 : 5;
        gameProgress.control = n4;
        gameProgress.initialize();
        // Any exception in this block, such as a short stream, is printed and swallowed: fields
        // already read keep their stream values, the rest keep defaults, and the unlock processing
        // below still runs.
        try {
            gameProgress.dificulty = objectInputStream.readInt();
            gameProgress.sound = objectInputStream.readInt();
            gameProgress.control = objectInputStream.readInt();
            gameProgress.sensitivity = objectInputStream.readInt();
            gameProgress.detail = objectInputStream.readInt();
            gameProgress.camera = objectInputStream.readInt();
            // Deserializing the Color can throw ClassNotFoundException or ClassCastException, both
            // caught below.
            gameProgress.currentColor = (Color)objectInputStream.readObject();
            gameProgress.currentMaterial = objectInputStream.readInt();
            gameProgress.invertButtons = objectInputStream.readInt();
            gameProgress.closeButtons = objectInputStream.readInt();
            gameProgress.level = objectInputStream.readInt();
            gameProgress.allCarsUnlocked = objectInputStream.readBoolean();
            gameProgress.currentClass = objectInputStream.readInt();
            gameProgress.currentCarModel = objectInputStream.readInt();
            gameProgress.controlsAlpha = objectInputStream.readFloat();
            // Entries are updated in place; a stored count smaller than the array leaves later
            // tracks at defaults, while a larger one fails on indexing and ends reading through
            // the catch.
            n3 = objectInputStream.readInt();
            for (n4 = 0; n4 < n3; ++n4) {
                TrackBase trackBase = gameProgress.tracks[n4];
                trackBase.bestTime = objectInputStream.readLong();
                trackBase.bestLapTime = objectInputStream.readLong();
                trackBase.bestLapTimeTTC = objectInputStream.readLong();
                trackBase.bestLapTimeTTB = objectInputStream.readLong();
                trackBase.bestLapTimeTTA = objectInputStream.readLong();
                trackBase.eMedal = objectInputStream.readInt();
                trackBase.mMedal = objectInputStream.readInt();
                trackBase.hMedal = objectInputStream.readInt();
                trackBase.player = objectInputStream.readUTF();
                trackBase.carName = objectInputStream.readUTF();
            }
            gameProgress.allTracksUnlocked = objectInputStream.readBoolean();
            n3 = objectInputStream.readInt();
            n4 = 0;
            while (n4 < n3) {
                CupBase cupBase = gameProgress.cups[n4];
                cupBase.star = objectInputStream.readInt();
                cupBase.eMedal = objectInputStream.readInt();
                cupBase.mMedal = objectInputStream.readInt();
                cupBase.hMedal = objectInputStream.readInt();
                cupBase.mostPts = objectInputStream.readInt();
                cupBase.diffIndicator = objectInputStream.readInt();
                ++n4;
            }
            n = 0;
            // Fixed 24 flags, mirroring the writer.
            while (n < 24) {
                gameProgress.carsLock[n] = objectInputStream.readBoolean();
                ++n;
            }
            gameProgress.bClassLock = objectInputStream.readBoolean();
            gameProgress.aClassLock = objectInputStream.readBoolean();
            n4 = 0;
            // Reads as many flags as this GameProgress's tracks array holds, not the stored track
            // count.
            while (n4 < gameProgress.tracks.length) {
                gameProgress.tracksLock[n4] = objectInputStream.readBoolean();
                ++n4;
            }
            gameProgress.allUnlocked = objectInputStream.readBoolean();
            gameProgress.matBLock = objectInputStream.readBoolean();
            gameProgress.matCLock = objectInputStream.readBoolean();
            gameProgress.matDLock = objectInputStream.readBoolean();
            gameProgress.fog = objectInputStream.readBoolean();
            gameProgress.endingShown = objectInputStream.readBoolean();
            gameProgress.finished = objectInputStream.readBoolean();
            gameProgress.playerName = objectInputStream.readUTF();
            gameProgress.hideTouch = objectInputStream.readInt();
            gameProgress.dClassUnlocked = objectInputStream.readBoolean();
            gameProgress.carPack1Unlocked = objectInputStream.readBoolean();
            gameProgress.signedin = objectInputStream.readBoolean();
            gameProgress.carPack2Unlocked = objectInputStream.readBoolean();
            gameProgress.steeringAssist = objectInputStream.readBoolean();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Cars and tracks that are always available
        boolean[] arrbl = gameProgress.carsLock;
        // In these arrays true means available, as the negation at the locked assignment below
        // shows, so these slots are usable whatever the save holds.
        gameProgress.carsLock[16] = true;
        arrbl[8] = true;
        arrbl[2] = true;
        arrbl[1] = true;
        arrbl[0] = true;
        arrbl = gameProgress.tracksLock;
        arrbl[12] = true;
        arrbl[7] = true;
        arrbl[6] = true;
        arrbl[5] = true;
        arrbl[4] = true;
        arrbl[3] = true;
        arrbl[2] = true;
        arrbl[1] = true;
        arrbl[0] = true;
        // allUnlocked additionally opens track slots 30 through 33, so tracksLock needs at least
        // 34 entries.
        if (gameProgress.allUnlocked) {
            gameProgress.tracksLock[30] = true;
            gameProgress.tracksLock[31] = true;
            gameProgress.tracksLock[32] = true;
            gameProgress.tracksLock[33] = true;
        }
        // Cars beyond the saved lock list depend on the D class unlock
        n4 = 0;
        // Index below carsLock.length: locked is the inverse of the flag, so carsLock[0] true
        // gives allCars[0] unlocked. Index at or past that length: locked only when neither
        // dClassUnlocked nor allUnlocked is set. allCars must have at least 32 entries, and since
        // it is static, loading changes the car list seen everywhere.
        while (n4 < 32) {
            boolean bl = n4 >= gameProgress.carsLock.length ? !gameProgress.dClassUnlocked && !gameProgress.allUnlocked : !gameProgress.carsLock[n4];
            GameProgress.allCars[n4].locked = bl;
            ++n4;
        }
        // Runs after the per-index loop, so it overrides carsLock; for example carsLock[4] true
        // with carPack1Unlocked and allUnlocked both false still leaves allCars[4] locked, and
        // either flag being true unlocks all six.
        if (!gameProgress.carPack1Unlocked && !gameProgress.allUnlocked) {
            GameProgress.allCars[4].locked = true;
            GameProgress.allCars[5].locked = true;
            GameProgress.allCars[11].locked = true;
            GameProgress.allCars[13].locked = true;
            GameProgress.allCars[18].locked = true;
            GameProgress.allCars[21].locked = true;
        } else {
            GameProgress.allCars[4].locked = false;
            GameProgress.allCars[5].locked = false;
            GameProgress.allCars[11].locked = false;
            GameProgress.allCars[13].locked = false;
            GameProgress.allCars[18].locked = false;
            GameProgress.allCars[21].locked = false;
        }
        // Same override for the second pack's six indices, keyed on carPack2Unlocked or
        // allUnlocked.
        if (!gameProgress.carPack2Unlocked && !gameProgress.allUnlocked) {
            GameProgress.allCars[6].locked = true;
            GameProgress.allCars[12].locked = true;
            GameProgress.allCars[15].locked = true;
            GameProgress.allCars[19].locked = true;
            GameProgress.allCars[20].locked = true;
            GameProgress.allCars[7].locked = true;
        } else {
            GameProgress.allCars[6].locked = false;
            GameProgress.allCars[12].locked = false;
            GameProgress.allCars[15].locked = false;
            GameProgress.allCars[19].locked = false;
            GameProgress.allCars[20].locked = false;
            GameProgress.allCars[7].locked = false;
        }
        n4 = 0;
        // Null track slots are skipped; every other track is enabled exactly when its tracksLock
        // flag is true.
        while (n4 < gameProgress.tracks.length) {
            if (gameProgress.tracks[n4] != null) {
                gameProgress.tracks[n4].enabled = !gameProgress.tracksLock[n4];
            }
            ++n4;
        }
        // Returned even when reading failed part way, carrying the mix of read and default values
        // plus the forced unlocks.
        return gameProgress;
    }

}
