package net.po.pequenosvelozestwo.race;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.AnimatedValue;
import net.po.enceladus.scene.Animation;
import net.po.enceladus.scene.AnimationSet;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.ObjectGroup;
import net.po.enceladus.scene.ParticlePool;
import net.po.enceladus.scene.SceneColor;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.scene.TextLabelGroup;
import net.po.enceladus.command.CommandRegistry;
import net.po.enceladus.command.SpriteGroup;
import net.po.enceladus.graphics.scene.ChoiceDialog;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.track.TrackBase;

public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {

    private SpriteGroup boostGauge;
    private TextLabel2 hintLabelA;
    private SpriteGroup particleEffect1;
    private TextLabel2 trackLabelC;
    private TextLabel2 trackLabelB;

    private TextLabel2 trackLabelA;
    private static final String okDialogText;
    private ChoiceDialog miniMapPanel;
    private TextShape miniMapOkButton;

    private static final String okLabel = GameSettings.getString(R.string.gen_ok);

    private static final String startText;
    private static final String lapTimeLabel;

    private CommandRegistry turboLayer;

    private ChoiceDialog leftPanel;
    private TextShape leftYesButton;
    private TextShape leftNoButton;
    private ChoiceDialog raceEndDialog;
    private TextShape raceEndYesButton;
    private TextShape raceEndNoButton;
    public static int frameDivisor;
    private boolean initialized2;

    private ParticlePool particleEmitter;

    private SceneObject2 gridCell10;

    private Frustum mapViewport;
    private TextLabel2 cupStandingsLabel;
    private CommandRegistry shadowLayer;
    private SceneObject[] cameraRigs;
    private SceneRenderer mapCamera = null;
    private TextLabel2 boostButtonB;
    private TextLabel2 boostButtonA;
    private float[] skyboxUvs;
    private AnimatedValue racerPosition1;
    private CommandRegistry spawnLayer;

    private SceneObject2 centerButton;
    private SceneObject2 hudButtonJ;
    private AnimatedValue racerPosition2;
    private SceneObject sceneCameras;
    private TextLabel2 playerNameLabel5;

    private TextLabel2 playerNameLabel7;

    private AnimatedValue endPos;
    private SceneObject2 clutchButton;
    private AnimatedValue speedometer;
    private AnimatedValue racerPosition5;
    private TextLabel2 playerNameLabel4;

    private Frustum leftTouch;
    private TextLabel2 playerNameLabel6;
    private TextLabel2 playerNameLabel2;
    private SceneObject2 boostTwoPad;
    private SceneObject2 hudButtonA;
    private SceneObject2 hudButtonB;
    private SceneObject2 controlsAlphaButton;
    private SceneObject2 hudButtonF;
    private SceneObject2 hudButtonH;
    private SceneObject2 hudButtonK;

    private TextLabel2 playerNameLabel8;

    private SceneObject2 hudButtonG;
    private SceneObject2 boostPad;
    private SceneObject2 altHandbrakeButton;
    private AnimatedValue fuelGauge;
    private SceneObject2 positionValue;
    private CommandRegistry waypointLayer;
    private SceneObject2 gearButton;
    private CommandRegistry trackLayer;

    private TextLabel2 playerNameLabel3;
    private TextLabel2 playerNameLabel1;

    private TextureSprite smokeTexture;
    private TextureSprite sparkTexture;
    private TextLabel2 countdownText;
    private HashMap textureCache;
    private float[] skyboxVertices;

    private Animation brakeButton;
    private SceneObject2 brakeIcon;

    public static TrackBase currentTrack;

    private SceneObject2 gridCell1;
    private SceneObject2 centerCounter;
    private SceneObject2 gridCell3;
    private SceneObject2 gridCell4;
    private SceneObject2 gridCell5;
    private SceneObject2 gridCell6;
    private SceneObject2 gridCell7;
    private SceneObject2 gridCell8;
    private SceneObject2 gridCell9;

    private SceneRenderer leftCamera = null;
    private SceneObject2 gridCell11;
    private SceneObject2 gridCell12;
    private TextLabel2 messageText;

    private AnimatedValue racerPosition3;
    private AnimatedValue racerPosition4;
    private AnimatedValue racerPosition6;
    private AnimatedValue racerPosition7;
    private AnimatedValue racerPosition8;
    private Animation infoLabel1;
    private Animation infoLabel3;
    private Animation infoLabel2;
    private Animation infoLabel4;
    private CommandRegistry cameraLayer;
    private CommandRegistry wallLayer;
    private CommandRegistry vWallLayer;
    private SpriteGroup particleEffect2;

    private CommandRegistry switchWallLayer;
    private CommandRegistry sectorLayer;
    private TextLabel carSlot2;
    private TextLabel carSlot1;
    private TextLabel carSlot3;
    private TextLabel carSlot4;
    private TextLabel carSlot5;
    private TextLabel carSlot6;
    private TextLabel carSlot7;
    private TextLabel carSlot8;
    private Animation infoLabel6;
    private Animation infoLabel8;
    private Animation infoLabel5;

    private Animation hudOffset;
    private TextureSprite fireBlastTexture;
    private Animation infoLabel7;

    private net.po.pequenosvelozestwo.achievements.Debris effectsManager;

    /**
     * Builds the scene. Two lit 3D renderers share one camera rig, and an orthographic UI renderer
     * holds the HUD, labels, animations and dialogs. The particle pool is built here too. A
     * missing resource surfaces as EngineRuntimeException.
     */
    @Override
    public final void f() {
        SceneRenderer uiCam = new SceneRenderer(0, 0);
        leftCamera = new SceneRenderer(1, SceneRenderer.MODE_SECOND);
        mapCamera = new SceneRenderer(1, SceneRenderer.MODE_SECOND);
        HashSet loaded = new HashSet();

        loaded.add("GT-I9100");
        loaded.add("GT-I9300");
        loaded.add("SM-G900M");
        loaded.add("SHIELD");

        sectorLayer.locked = true;
        // Layers are registered under these string keys. A lookup with any other spelling returns
        // null.
        textureCache.put("track", trackLayer);
        textureCache.put("turbo", turboLayer);
        textureCache.put("shmap", shadowLayer);
        textureCache.put("wall", wallLayer);
        textureCache.put("sall", switchWallLayer);
        textureCache.put("vall", vWallLayer);
        textureCache.put("sector", sectorLayer);
        textureCache.put("spawn", spawnLayer);
        textureCache.put("waypt", waypointLayer);
        textureCache.put("cam", cameraLayer);

        try {

            // This single rig object is added to both leftCamera and mapCamera below, so changes
            // to it show in both views.
            cameraRigs[0] = new SceneObject(0.0f, 0.0f, 0.0f, true, 0);
            setCameraVectors(skyboxVertices, skyboxUvs, tempVertices);
            sceneCameras = ObjectLoader.loadObject(sceneCameras, "skybox.jet", null, null, null, null, 400.0f, null);

            smokeTexture = ObjectLoader.getTexture("smoke.jpg");
            fireBlastTexture = ObjectLoader.getTexture("fireBlast.jpg");
            sparkTexture = ObjectLoader.getTexture("spark.png");

            sceneCameras.setVisible(true);
            sceneCameras.setPitch(-25.0f);
            sceneCameras.setShaded(false);
            sceneCameras.setPosition(0f, -15f, 0);

            trackLayer.locked = true;
            turboLayer.locked = true;
            wallLayer.locked = true;
            switchWallLayer.locked = true;
            vWallLayer.locked = true;

            clearColor = SceneColor.DEFAULT;

        } catch (IOException e) {
            Log.e("Ex", "Falha carregando... " + e);
            // The exception is rethrown unchecked, so the method needs no throws clause; the IO
            // message is kept in the text.
            throw new EngineRuntimeException("Resource not found: " + e.getMessage());
        }

        // These are static fields, so every ChoiceDialog shares them. They are set before the
        // three dialogs below are created.
        ChoiceDialog.yesLabel = GameSettings.getString(R.string.gen_yes);
        ChoiceDialog.noLabel = GameSettings.getString(R.string.gen_no);

      leftPanel = new ChoiceDialog(lapTimeLabel, this);

      leftYesButton = leftPanel.getYesButton();
        leftNoButton = leftPanel.getNoButton();

        leftPanel.addListener(this);
        // Text scale is 9% of screen height, so a screenHeight of 1080 gives 97.2.
        leftYesButton.setTextScale(GameSettings.screenHeight * 0.09f);
        leftNoButton.setTextScale(GameSettings.screenHeight * 0.09f);

        // No is sized from Yes before Yes itself shrinks, so both end at 0.8 × the original Yes
        // size. Swapping these two lines would leave No at 0.64.
        leftNoButton.size = leftYesButton.size * 0.8f;
        leftYesButton.size = leftYesButton.size * 0.8f;

      raceEndDialog = new ChoiceDialog(startText, this);

      raceEndYesButton = raceEndDialog.getYesButton();
        raceEndNoButton = raceEndDialog.getNoButton();

        raceEndDialog.addListener(this);
        raceEndYesButton.setTextScale(GameSettings.screenHeight * 0.09f);
        raceEndNoButton.setTextScale(GameSettings.screenHeight * 0.09f);

        raceEndNoButton.size = leftYesButton.size * 0.8f;
        raceEndYesButton.size = leftYesButton.size * 0.8f;

        miniMapPanel = new ChoiceDialog(okDialogText, this);

        miniMapOkButton = miniMapPanel.getYesButton();

        // Only the yes button is used here, and it carries the OK text.
        miniMapOkButton.setText(okLabel);

        miniMapPanel.expand();

        miniMapPanel.addListener(this);

        effectsManager =  new net.po.pequenosvelozestwo.achievements.Debris(smokeTexture, null, null, null, fireBlastTexture, sparkTexture, 0, 0, 0);
        // The pool is sized 400 and fed by effectsManager, which holds the smoke, fire-blast and
        // spark textures loaded above.
        particleEmitter = new ParticlePool(400, effectsManager, 0, 0, 0);

        uiCam.enableOrthographic(true);

        ObjectGroup topGroup = new ObjectGroup(new SceneObject2[]{
                gridCell1,
                centerCounter,
                gridCell3,
                hudButtonB,
                hudButtonA,
                boostPad,
                altHandbrakeButton,
                clutchButton,

                gearButton,
                centerButton,
                controlsAlphaButton,
                hudButtonG,
                hudButtonF,
                boostTwoPad,
                hudButtonJ,
                hudButtonK,
                hudButtonH,
                positionValue,
                brakeIcon,
                gridCell12
        });

        ObjectGroup bottomGroup = new ObjectGroup(new SceneObject2[]{
                gridCell11,
                gridCell4,
                gridCell6,
                gridCell5,
                gridCell7,
                gridCell8,
                gridCell9,
                gridCell10
        });

        bottomGroup.persistent = true;

        uiCam.addObject(bottomGroup);
        uiCam.addObject(topGroup);

        TextLabelGroup trackLabels = new TextLabelGroup(new TextLabel2[]{
            messageText,
                boostButtonA,
                boostButtonB,
                hintLabelA,
                cupStandingsLabel,
                countdownText,
                carSlot1, carSlot2, carSlot3, carSlot4,
                carSlot5, carSlot6, carSlot7, carSlot8,
                playerNameLabel1, playerNameLabel2,
                playerNameLabel3, playerNameLabel4, playerNameLabel5,
                playerNameLabel6, playerNameLabel6, playerNameLabel7,
                trackLabelA, trackLabelB, trackLabelC
        });

        boostButtonA.active = true;

        uiCam.addObject(trackLabels);

        uiCam.addObject(speedometer);
        uiCam.addObject(endPos);
        uiCam.addObject(fuelGauge);
        uiCam.addObject(racerPosition1);
        uiCam.addObject(racerPosition2);
        uiCam.addObject(racerPosition3);
        uiCam.addObject(racerPosition4);
        uiCam.addObject(racerPosition5);
        uiCam.addObject(racerPosition6);
        uiCam.addObject(racerPosition7);
        uiCam.addObject(racerPosition8);

        uiCam.addObject(new AnimationSet(new Animation[]{
            infoLabel1,
            infoLabel2,
            infoLabel3,
            infoLabel4,
                infoLabel7,
                infoLabel8,
                infoLabel5,
                infoLabel6,
                hudOffset,
                brakeButton
        }));

        uiCam.addObject(leftPanel);
        uiCam.addObject(raceEndDialog);
        uiCam.addObject(miniMapPanel);

        // This list and the two below hold the same objects already placed in uiCam's groups. A
        // change made through either path reaches the same instance.
        particleEffect2.sprites = new SceneObject2[]{
                hintLabelA,
                carSlot1, carSlot2, carSlot3,
                carSlot4,
                carSlot5,
                carSlot6,
                carSlot7, carSlot8, racerPosition1,
                racerPosition2, racerPosition3, racerPosition4,
                racerPosition5,
                racerPosition6,
                racerPosition7,
                racerPosition8
        };

        boostGauge.sprites = new SceneObject2[]{cupStandingsLabel,
                playerNameLabel1,
                playerNameLabel2,
                playerNameLabel3,
                playerNameLabel4,
                playerNameLabel5,
                playerNameLabel6,
                playerNameLabel7,
                playerNameLabel8,

                infoLabel1,
                infoLabel2,
                infoLabel3,
                infoLabel4,
                infoLabel5,
                infoLabel6,
                infoLabel7,
                infoLabel8

        };

        particleEffect1.sprites = new SceneObject2[]{
                speedometer,
                endPos,
                fuelGauge,
                hudOffset,
                positionValue,
                brakeButton,
                brakeIcon,
                gridCell8,
                gridCell11,
                gridCell9,
                gridCell10,
                boostButtonA,
                boostButtonB,
                messageText,
                gridCell4,
                gridCell6,
                gridCell5,
                gridCell7,
                trackLabelA,
                trackLabelB,
                trackLabelC,

                hudButtonB,
                hudButtonA,
                boostPad,
                altHandbrakeButton,
                clutchButton,

                gearButton,
                centerButton,
                controlsAlphaButton,
                hudButtonG,
                hudButtonF,

                boostTwoPad,
                hudButtonJ,
                hudButtonK,
                hudButtonH};

        uiCam.enableOrthographic(true);

        leftTouch = leftCamera.getCamera();
        mapViewport = mapCamera.getCamera();

        // Both 3D views use the same wide angle of 60 and, below, the same scale2 of 60.
        leftTouch.setWideAngle(60);
        mapViewport.setWideAngle(60);

        // Iluminacao
        leftCamera.enableLighting(true);
        leftCamera.scale2 = 60;
        leftCamera.markProjectionDirty();
        leftCamera.addObject(cameraRigs[0]);

        // Iluminacao
        mapCamera.enableLighting(true);
        mapCamera.scale2 = 60;
        mapCamera.markProjectionDirty();
        mapCamera.addObject(cameraRigs[0]);
        // The two 3D views take slots 0 and 1, and the UI takes slot 2.
        setComponent(0, leftCamera);
        setComponent(1, mapCamera);
        setComponent(2, uiCam);

        // Set last, so an exception anywhere above leaves it false.
        initialized2 = true;
    }

    // Rola os textos para cima; ao sair o ultimo, volta para "careerMain".
    private void scrollCredits() {
        // Each slot moves up 2 units per call. Once it passes -20% of screen height, it wraps to
        // the bottom edge and takes the next name. With screenHeight 720 the wrap happens below
        // -144, about 432 calls after the slot starts at the bottom. currentLap stops at the last
        // index, so later wraps repeat the last name. An empty carNames throws on the first wrap.
        carSlot1.scrollY -= 2;
        if (carSlot1.scrollY < -GameSettings.screenHeight * 0.2f) {
            carSlot1.scrollY = GameSettings.screenHeight;
            carSlot1.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot2.scrollY -= 2;
        if (carSlot2.scrollY < -GameSettings.screenHeight * 0.2f) {
            carSlot2.scrollY = GameSettings.screenHeight;
            carSlot2.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot3.scrollY -= 2;
        if (carSlot3.scrollY < -GameSettings.screenHeight * 0.2f) {
            carSlot3.scrollY = GameSettings.screenHeight;
            carSlot3.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot4.scrollY -= 2;
        if (carSlot4.scrollY < -GameSettings.screenHeight * 0.2f) {
            carSlot4.scrollY = GameSettings.screenHeight;
            carSlot4.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot5.scrollY -= 2;
        if (carSlot5.scrollY < -GameSettings.screenHeight * 0.2f) {
            carSlot5.scrollY = GameSettings.screenHeight;
            carSlot5.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        carSlot6.scrollY -= 2;
        // Slot 6 wraps only while names remain, so after the last name it keeps rising.
        if (carSlot6.scrollY < -GameSettings.screenHeight * 0.2f && currentLap < carNames.length - 1) {
            carSlot6.scrollY = GameSettings.screenHeight;
            carSlot6.setText(carNames[currentLap]);
            if (currentLap < carNames.length - 1) {
                currentLap++;
            }
        }

        // With screenHeight 720 this is reached about 720 calls after slot 6 last wrapped, once it
        // has travelled from 720 to below -720.
        if (carSlot6.scrollY < -GameSettings.screenHeight) {
            Navigator.navigate("careerMain");
        }
    }

    /**
     * Writes this player's state into playerUpdateWriter from position 0. The header is command,
     * protocol tag, state and player index, one byte each. Then come the int time, four floats,
     * three shorts, the float speed, and fuel and gear as bytes: 36 bytes in all. The player index
     * is controller.connectionCount, which also picks the car in cars. readPlayerUpdate reads the
     * fields in the same order.
     */
    private void writePlayerUpdate() {
        // modelo: comando, protocolo, estado, indice do jogador, tempo, posX, posY, posZ,
        // yaw, steer, throttle, brake, speed, fuel, gear

        ((Buffer) playerUpdateWriter).rewind();

        playerUpdateWriter.put(playerUpdateCommand);
        playerUpdateWriter.put(protocolTag);
        playerUpdateWriter.put(lastState);
        playerUpdateWriter.put((byte) controller.connectionCount);

        playerUpdateWriter.putInt((int) lapStartTime);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].posX);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].posY);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].posZ);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].yaw);
        // Steer, throttle and brake inputs are narrowed to 16 bits before sending.
        playerUpdateWriter.putShort((short) cars[controller.connectionCount].steerInput);
        playerUpdateWriter.putShort((short) cars[controller.connectionCount].throttleInput);
        playerUpdateWriter.putShort((short) cars[controller.connectionCount].brakeInput);
        playerUpdateWriter.putFloat(cars[controller.connectionCount].speed);
        // Fuel is sent as fuel × 128 in one byte, so it must stay in [0, 1). 0.5 becomes 64, while
        // 1.0 becomes 128 and wraps to -128.
        playerUpdateWriter.put((byte) (cars[controller.connectionCount].fuel * 128));
        playerUpdateWriter.put(cars[controller.connectionCount].gear);
    }

    /**
     * Applies one player datagram to aiCars[slot]. dgData must be at least playerUpdateData.length
     * bytes long, or arraycopy throws. A packet whose command or protocol tag differs is dropped
     * with no effect.
     */
    private void readPlayerUpdate(byte[] dgData) {
        System.arraycopy(dgData, 0, playerUpdateData, 0,
                playerUpdateData.length);
        synchronized (aiCars) {
            playerUpdateReader = ByteBuffer.wrap(playerUpdateData, 0, playerUpdateData.length);
            ((Buffer) playerUpdateReader).rewind();

            byte command = playerUpdateReader.get();
            byte protocol = playerUpdateReader.get();

            if (playerUpdateCommand == command && protocol == protocolTag) {
                byte state = playerUpdateReader.get();
                byte slot = playerUpdateReader.get();

                // A slot outside either array ends the read before anything is stored.
                if (slot < 0 || slot >= carStates.length || slot >= aiCars.length) {
                    return;
                }

                // The state is stored before the null check below, so a slot with no car still
                // counts toward the check that follows.
                carStates[slot] = state;

                // This is checked after every state write. Whichever of slots 1, 2 and 3 reports
                // state 2 last sets pendingMode to 3; slot 0 is not consulted.
                if (carStates[1] == 2 && carStates[2] == 2 && carStates[3] == 2) {
                    pendingMode = (byte) 3;
                }

                int timestamp = playerUpdateReader.getInt();

                if (aiCars[slot] == null) {
                    return;
                }

                aiCars[slot].raceTime = timestamp;

                aiCars[slot].updated = true;

                aiCars[slot].posX = playerUpdateReader.getFloat();
                aiCars[slot].posY = playerUpdateReader.getFloat();
                aiCars[slot].posZ = playerUpdateReader.getFloat();
                aiCars[slot].yaw = playerUpdateReader.getFloat();
                aiCars[slot].steerInput = playerUpdateReader.getShort();
                aiCars[slot].throttleInput = playerUpdateReader.getShort();
                aiCars[slot].brakeInput = playerUpdateReader.getShort();
                aiCars[slot].speed = playerUpdateReader.getFloat();
                // Reverses the ×128 encoding, so 64 gives 0.5. A sent value above 127 arrives
                // negative, so 128 decodes as -1.0.
                aiCars[slot].fuel = playerUpdateReader.get() / 128.0f;
                aiCars[slot].gear = playerUpdateReader.get();
            }

        }
    }

    // estrutura "modelo": comando, protocolo, modo, tempo, estado de cada carro, hash
    private void prepareSaveData() {
        ((Buffer) fullStateWriter).rewind();

        // Packs the full race state into fullStateWriter from position 0. The header is command,
        // protocol tag, pendingMode and the int time, 7 bytes in all. Each car then takes 43
        // bytes, and one hash byte ends the packet. With four cars that is 7 + 4 × 43 + 1 = 180
        // bytes. readFullState reads the same fields in the same order, so the two must change
        // together.
        fullStateWriter.put(commandByte);
        fullStateWriter.put(protocolTag);
        fullStateWriter.put(pendingMode);
        fullStateWriter.putInt((int) lapStartTime);

        // Each compound += narrows the sum back to a byte. The fraction is dropped and the value
        // wraps past 127: 0 + 3.7f gives 3, and 120 + 10 gives -126. brakeInput, speed and gear
        // are written to the packet but left out of the hash.
        byte validationHash = 0;
        // The loop is bounded by aiCars.length but reads cars[j], so cars must hold at least as
        // many entries as aiCars.
        for (int j = 0; j < aiCars.length; j++) {

            validationHash += cars[j].posX;
            validationHash += cars[j].posY;
            validationHash += cars[j].posZ;

            validationHash += cars[j].yaw;

            validationHash += cars[j].velX;
            validationHash += cars[j].velY;
            validationHash += cars[j].velZ;

            validationHash += (short) cars[j].steerInput;
            validationHash += (short) cars[j].throttleInput;
            validationHash += cars[j].fuel;

            fullStateWriter.putFloat(cars[j].posX);
            fullStateWriter.putFloat(cars[j].posY);
            fullStateWriter.putFloat(cars[j].posZ);

            fullStateWriter.putFloat(cars[j].yaw);

            fullStateWriter.putFloat(cars[j].velX);
            fullStateWriter.putFloat(cars[j].velY);
            fullStateWriter.putFloat(cars[j].velZ);
            fullStateWriter.putShort((short) cars[j].steerInput);
            fullStateWriter.putShort((short) cars[j].throttleInput);
            fullStateWriter.putShort((short) cars[j].brakeInput);

            fullStateWriter.putFloat(cars[j].speed);
            fullStateWriter.putFloat(cars[j].fuel);
            fullStateWriter.put(cars[j].gear);
        }

        fullStateWriter.put(validationHash);
    }

    /**
     * Unpacks a datagram built by prepareSaveData into aiCars. dgData must be at least
     * fullStateData.length bytes long, or arraycopy throws. Only a matching command byte and
     * protocol tag are applied; any other packet is ignored. Every aiCars entry must be non-null,
     * as each one is written without a check.
     */
    private void readFullState(byte[] dgData) {
        System.arraycopy(dgData, 0, fullStateData, 0, fullStateData.length);
        // Locking aiCars keeps these writes from interleaving with any other code that
        // synchronizes on the same array.
        synchronized (aiCars) {
            fullStateReader = ByteBuffer.wrap(fullStateData, 0, fullStateData.length);

            ((Buffer) fullStateReader).rewind();

            byte command = fullStateReader.get();
            byte protocol = fullStateReader.get();

            if (commandByte == command && protocol == protocolTag) {
                // pendingMode is overwritten from the packet whenever the command and tag match.
                pendingMode = fullStateReader.get();
                int tickCount = fullStateReader.getInt();

                byte validationHash = 0;
                for (int j = 0; j < aiCars.length; j++) {
                    // Every car takes the same time from the packet header.
                    aiCars[j].raceTime = tickCount;

                    aiCars[j].posX = fullStateReader.getFloat();

                    aiCars[j].updated = true;

                    aiCars[j].posY = fullStateReader.getFloat();
                    aiCars[j].posZ = fullStateReader.getFloat();

                    aiCars[j].yaw = fullStateReader.getFloat();

                    aiCars[j].velX = fullStateReader.getFloat();
                    aiCars[j].velY = fullStateReader.getFloat();
                    aiCars[j].velZ = fullStateReader.getFloat();

                    aiCars[j].steerInput = fullStateReader.getShort();
                    aiCars[j].throttleInput = fullStateReader.getShort();
                    aiCars[j].brakeInput = fullStateReader.getShort();

                    aiCars[j].speed = fullStateReader.getFloat();
                    aiCars[j].fuel = fullStateReader.getFloat();

                    validationHash += aiCars[j].posX;
                    validationHash += aiCars[j].posY;
                    validationHash += aiCars[j].posZ;

                    validationHash += aiCars[j].yaw;

                    validationHash += aiCars[j].velX;
                    validationHash += aiCars[j].velY;
                    validationHash += aiCars[j].velZ;

                    validationHash += aiCars[j].steerInput;
                    validationHash += aiCars[j].throttleInput;
                    validationHash += aiCars[j].fuel;

                    // Gear is read last for each car, matching the byte order of the writer.
                    aiCars[j].gear = fullStateReader.get();
                }

                // hash recebido; lido mas nao conferido
                validationHash = fullStateReader.get();
                return;
            }

        }
    }
}
