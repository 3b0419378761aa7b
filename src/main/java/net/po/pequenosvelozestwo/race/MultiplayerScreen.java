/*
 * Runs a LAN multiplayer lobby for a racing game: the player hosts or joins, a joining device
 * lists games announced over UDP, and both sides exchange colon-separated text messages through a
 * ConnectionManager until the host starts the race. screenState selects which widget set shows,
 * and each show or reset method sets it together with widget visibility. The per-frame onLoad
 * spins car previews, sends timed announcements and status, and polls WiFi. startRace copies cars,
 * colors, names and track into RaceScreen statics and hands connection callbacks to the racing
 * scene; release takes them back when the screen returns.
 */
package net.po.pequenosvelozestwo.race;

import android.content.Intent;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.http.NetworkUtils;
import net.po.enceladus.core.gameservices.google.POGameServiceActivity;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.network.ClientConnection;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.core.network.ConnectionManager;
import net.po.enceladus.core.network.MulticastChannel;
import net.po.enceladus.core.network.ServerConnection;
import net.po.enceladus.errors.EngineException;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.SpriteGroup;
import net.po.enceladus.command.SpriteState;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.MenuItem;
import net.po.pequenosvelozestwo.cars.CarModel;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.TrackBase;
import net.po.pequenosvelozestwo.upgrade.CarUpgradeScreen;

/**
 * Receives widget callbacks (onSelected, onDeselected) through ControlListener and network
 * callbacks through ConnectionListener. The same instance listens to every button, spinner and
 * connection until startRace hands the connection callbacks to the racing scene.
 */
public final class MultiplayerScreen extends CarUpgradeScreen implements ControlListener, ConnectionListener
{
    /**
     * Shared multicast channel for announcements. A hosting lobby enqueues a GM message on it
     * every 30 frames, and leaving from the menu or WiFi screen stops and closes it when it is
     * non-null.
     */
    public static MulticastChannel netListener;
    /**
     * Localized texts are read once when the class is loaded and reused by every instance.
     */
    private static final String waitingText = GameSettings.getString(R.string.mult_waiting);
    private static final String carClassLabel = GameSettings.getString(R.string.gen_carClass);
    private static final String trackLabel = GameSettings.getString(R.string.gen_track);
    private static final String cupLabel = GameSettings.getString(R.string.gen_cup);
    private static final String lapsLabel = GameSettings.getString(R.string.gen_laps);
    private static final String connectionFailedText = GameSettings.getString(R.string.mult_connectionFailed);
    private static final String readyText = GameSettings.getString(R.string.mult_ready);
    private static final String changeCarText = GameSettings.getString(R.string.mult_changeCar);
    private static final String startGameText = GameSettings.getString(R.string.mult_startGame);
    private static final String carMenuTitle = GameSettings.getString(R.string.mult_carMenu);
    private static final String settingsTitle = GameSettings.getString(R.string.mult_settings);
    /**
     * Static, so the choice survives between screen instances and trips to the race. It indexes
     * GameProgress.cupTracks, and the lobby label shows 0 as C, 1 as B and any other value as A.
     */
    public static int carClass = 0;
    /**
     * Lap choice from the laps spinner, whose entries run from 2 to 6; startRace stores one less
     * in RaceScreen.totalLaps.
     */
    public static int laps = 4;
    /**
     * Cup and track positions within the profile's cups; a client receives both in GU messages.
     */
    public static int cupIndex = 0;
    public static int trackIndex = 0;
    /**
     * Car position inside cupTracks[carClass]. A class change in showLobby or in a GU message
     * resets it to 0, since positions do not carry over between class arrays.
     */
    private static int carIndex = 0;
    /**
     * Row this device occupies in the four-row player table: 0 for the host and after resetToMenu,
     * and the value sent by the host in a PP message for a client.
     */
    private static int playerSlot = 0;

    /**
     * Resolved cup and track objects behind the displayed names; refreshLabels replaces them only
     * when the static indices are in range.
     */
    private static CupBase currentCup = null;
    private static TrackBase currentTrack = null;

    /**
     * uiRenderer draws the 2D widgets, overlayRenderer the stat bars plus the loading fade, and
     * carRenderer the lit car previews.
     */
    private SceneRenderer uiRenderer;
    private SceneRenderer overlayRenderer;
    private SceneRenderer carRenderer;

    private OptionWheel carWheel;
    private OptionWheel cupSpinner;
    private OptionWheel trackSpinner;
    private OptionWheel classSpinner;
    private OptionWheel lapsSpinner;
    /**
     * Environment texture given to metal parts for materials 0 and 3 in applyMetalMaterial.
     */
    private TextureSprite metalEnvTexture;

    /**
     * Counts onLoad calls and is never reset; periodic work keys off its multiples of 30, 120 and
     * 150.
     */
    private int frameCounter = 0;

    /**
     * TCP port used when a join button connects to the address it was filled from.
     */
    int port = 42442;
    private SceneObject2 backdrop = new SceneObject2(null, 0.0f, 0.0f);
    private TextShape backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape startButton = new TextShape(MultiplayerScreen.startGameText, 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape wifiButton = new TextShape(GameSettings.getString(R.string.gen_wifisettings), 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape yourCarButton = new TextShape(GameSettings.getString(R.string.mult_yourCar), 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape settingsButton = new TextShape(GameSettings.getString(R.string.mult_settings), 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape joinButton = new TextShape(GameSettings.getString(R.string.mult_join), 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape hostButton = new TextShape(GameSettings.getString(R.string.mult_host), 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape joinSlot1 = new TextShape(MultiplayerScreen.waitingText, 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape joinSlot2 = new TextShape(MultiplayerScreen.waitingText, 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape joinSlot3 = new TextShape(MultiplayerScreen.waitingText, 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape paintButton = new TextShape(GameSettings.getString(R.string.car_paint), 0.0f, 0.0f, 200.0f, 30.0f);
    private TextShape tuningButton = new TextShape(GameSettings.getString(R.string.car_tuning), 0.0f, 0.0f, 200.0f, 30.0f);
    /**
     * Parallel with joinAddresses: button i connects to joinAddresses[i], and a hidden button
     * marks a free entry for onUdpData.
     */
    private TextShape[] joinSlots = { this.joinSlot1, this.joinSlot2, this.joinSlot3 };
    private InetAddress[] joinAddresses = new InetAddress[3];
    /**
     * Maps a host address string to the join button showing it, so repeated announcements from one
     * host fill only one button. Every show and reset method clears it.
     */
    private HashMap addressToSlot = new HashMap<>();
    /**
     * One-element array because applyCarStats takes an array of models.
     */
    private CarModel[] selectedModels = new CarModel[1];
    /**
     * Decorative frame panels; load gives them vertices and textures and onStop positions them.
     */
    private SceneObject2 framesLeft = new SceneObject2();
    private SceneObject2 framesRight = new SceneObject2();
    private SceneObject2 framesTop = new SceneObject2();
    private SceneObject2 bottomBand = new SceneObject2();
    /**
     * Shared by both roles: host code uses its server connections and broadcastText, client code
     * its client socket and sendText.
     */
    ConnectionManager connectionManager = null;
    /**
     * Widget groups shown and hidden together: introAnims holds the tuning sliders, gauges and
     * stat bars, lobbyAnims the color picker and material buttons, raceAnims the player table and
     * race info. raceAnims.visible also decides whether remote car previews are revealed when
     * player data arrives.
     */
    private SpriteGroup introAnims = new SpriteGroup();
    private SpriteGroup lobbyAnims = new SpriteGroup();
    private SpriteGroup raceAnims = new SpriteGroup();
    private TextLabel2 cupInfo = new TextLabel2(GameSettings.getString(R.string.gen_cup), 0.0f, 0.0f);
    private TextLabel2 trackInfo = new TextLabel2(GameSettings.getString(R.string.gen_track), 0.0f, 0.0f);
    private TextLabel2 classInfo = new TextLabel2(GameSettings.getString(R.string.gen_carClass), 0.0f, 0.0f);
    private TextLabel2 lapsInfo = new TextLabel2(GameSettings.getString(R.string.gen_laps), 0.0f, 0.0f);
    private TextLabel2 titleLabel = new TextLabel2(GameSettings.getString(R.string.mult_title), 0.0f, 0.0f);
    private TextLabel2 cupHeader = new TextLabel2(GameSettings.getString(R.string.gen_cup), 0.0f, 0.0f);
    private TextLabel2 trackHeader = new TextLabel2(GameSettings.getString(R.string.gen_track), 0.0f, 0.0f);
    private TextLabel2 classHeader = new TextLabel2(GameSettings.getString(R.string.gen_carClass), 0.0f, 0.0f);
    private TextLabel2 lapsHeader = new TextLabel2(GameSettings.getString(R.string.gen_laps), 0.0f, 0.0f);
    private TextLabel2 searchingLabel = new TextLabel2("Looking for games", 0.0f, 0.0f);
    private TextLabel2 wifiWarningLabel = new TextLabel2("LAN games require a connected WiFi.\nDo you want to setup WiFi?", 0.0f, 0.0f);
    /**
     * Animated searching text; onLoad shows entry frameCounter % 120 / 30, which steps through 0
     * to 3, one step every 30 frames.
     */
    private String[] searchingFrames = { "Looking for games", "Looking for games.", "Looking for games..", "Looking for games...", "Looking for games" };
    private TextLabel2 statusLabel = new TextLabel2("", 0.0f, 0.0f);
    /**
     * Frames counted after the fade appears; onLoad switches to the racing scene once it passes
     * 10.
     */
    private int waitTicks;
    private Quad2 fadeQuad = new Quad2(0, 0, 1, 1);
    private TextLabel2 loadingLabel = new TextLabel2(GameSettings.getString(R.string.gen_loading), 0.0f, 0.0f);
    /**
     * 0 host/join menu, 1 lobby, 2 race settings, 3 car select, 4 searching for hosts, 5 WiFi
     * missing. Back-button handling and camera framing branch on it.
     */
    private int screenState;
    /**
     * Client's ready toggle, sent as the fourth CU field; release clears it on each entry.
     */
    private boolean readyFlag;
    /**
     * Role chosen on the menu. The message handlers ignore traffic meant for the other role, and
     * resetToMenu uses it to decide what to close.
     */
    private boolean hostMode;
    private boolean pendingFlag;
    private TextLabel2 playersHeader = new TextLabel2("Players", 0.0f, 0.0f);
    private TextLabel2 carHeader = new TextLabel2("(Car)", 0.0f, 0.0f);
    private TextLabel2 playerName1;
    private TextLabel2 playerName2;
    private TextLabel2 playerName3;
    private TextLabel2 playerName4;
    private TextLabel2 playerScore1;
    private TextLabel2 playerScore2;
    private TextLabel2 playerScore3;
    private TextLabel2 playerScore4;
    private TextLabel2 playerCar1;
    private TextLabel2 playerCar2;
    private TextLabel2 playerCar3;
    private TextLabel2 playerCar4;
    /**
     * Host-side entries for up to three clients; entry i is shown in table row i+1. MenuItem
     * fields are reused: title is the name, id the car, selected the ready flag, selectedColor the
     * ARGB paint, borderColor the material, backColor the score, icon the server connection and
     * textColor the assigned slot.
     */
    private MenuItem[] remotePlayers;
    /**
     * Client-side copies of each row's paint and material from PL messages, indexed by slot 0 to
     * 3. A null color marks an empty row, and startRace copies only non-null entries.
     */
    private Color[] remoteColors;
    private int[] remoteMaterialIds;
    /**
     * True while LAN play is running. When false, onLoad skips network work and instead retries
     * setup every 150 frames while WiFi is connected.
     */
    private boolean netActive;
    /**
     * Set on a client when the host's PP reply arrives; it stops the CC registration from being
     * resent every 30 frames.
     */
    private boolean joinPending;
    /**
     * Six car positions for a race: entry 0 becomes RaceScreen.playerModel and entries 1 to 5
     * become RaceScreen.carModels 0 to 4.
     */
    private final int[] raceSettings;
    /**
     * Reused buffer for the three-byte broadcast that ends sendPlayerList.
     */
    private final byte[] statusBytes = new byte[3];
    private CarSetup carSetup = new CarSetup();
    /**
     * One preview object per table row, lined up by load and spun by onLoad; carSlotNodes is
     * filled with the same four references at construction.
     */
    private SceneObject[] carPreviews;
    private SceneObject[] carSlotNodes;
    /**
     * Row label arrays, so row i can be addressed by index; row 0 is the host.
     */
    private TextLabel2[] playerNameLabels;
    private TextLabel2[] playerScoreLabels;
    private TextLabel2[] playerCarLabels;
    private CupBase[] cups;
    GameProgress profile;
    /**
     * Game identifier carried in GM announcements; onUdpData lists only announcements whose third
     * field parses to this value.
     */
    private int gameId = 257;
    /**
     * Light for the car renderer; initialize also derives the global light direction from its
     * position.
     */
    private SceneObject lightSource = new SceneObject(0.0f, 0.0f, 0.0f, true, 0);

    /**
     * Builds the label arrays and selects the profile's first cup and its first track, so the
     * profile must hold at least one cup with at least one track.
     */
    public MultiplayerScreen(final SceneManager sceneManager) {
        super(sceneManager);
        this.screenState = 0;
        this.readyFlag = false;
        this.hostMode = false;
        this.pendingFlag = false;
        this.playerName1 = new TextLabel2("- - - - - - ", 0.0f, 0.0f);
        this.playerName2 = new TextLabel2("- - - - - - ", 0.0f, 0.0f);
        this.playerName3 = new TextLabel2("- - - - - - ", 0.0f, 0.0f);
        this.playerName4 = new TextLabel2("- - - - - - ", 0.0f, 0.0f);
        this.playerScore1 = new TextLabel2("- - - ", 0.0f, 0.0f);
        this.playerScore2 = new TextLabel2("- - - ", 0.0f, 0.0f);
        this.playerScore3 = new TextLabel2("- - - ", 0.0f, 0.0f);
        this.playerScore4 = new TextLabel2("- - - ", 0.0f, 0.0f);
        this.playerCar1 = new TextLabel2("- - - - - - ", 0.0f, 0.0f);
        this.playerCar2 = new TextLabel2("- - - - - - ", 0.0f, 0.0f);
        this.playerCar3 = new TextLabel2("- - - - - - ", 0.0f, 0.0f);
        this.playerCar4 = new TextLabel2("- - - - - - ", 0.0f, 0.0f);
        this.remotePlayers = new MenuItem[3];
        this.remoteColors = new Color[4];
        this.remoteMaterialIds = new int[4];
        this.netActive = false;
        this.joinPending = false;
        this.raceSettings = new int[6];
        // Four previews, one for each table row 0 to 3.
        this.carPreviews = new SceneObject[] { new SceneObject(0.0f, 0.0f, 0.0f), new SceneObject(0.0f, 0.0f, 0.0f), new SceneObject(0.0f, 0.0f, 0.0f), new SceneObject(0.0f, 0.0f, 0.0f) };
        this.carSlotNodes = new SceneObject[] { this.carPreviews[0], this.carPreviews[1], this.carPreviews[2], this.carPreviews[3] };
        this.playerNameLabels = new TextLabel2[] { this.playerName1, this.playerName2, this.playerName3, this.playerName4 };
        this.playerScoreLabels = new TextLabel2[] { this.playerScore1, this.playerScore2, this.playerScore3, this.playerScore4 };
        this.playerCarLabels = new TextLabel2[] { this.playerCar1, this.playerCar2, this.playerCar3, this.playerCar4 };
        this.profile = GameApp.getProgress();
        this.cups = this.profile.cups;
        MultiplayerScreen.currentCup = this.cups[0];
        MultiplayerScreen.currentTrack = MultiplayerScreen.currentCup.tracks[0];
    }

    /**
     * Runs each time the screen is shown: restores paint and material from the profile, then
     * either starts LAN play at the menu when no session is live, or, when a session survived a
     * race, takes back the connection callbacks and reopens the lobby. Afterwards it resets
     * tuning, refreshes labels and lays out the widgets.
     */
    @Override
    public final void release() {
        this.readyFlag = false;
        // This reuses the setup object held by RaceScreen, so the tuning assignments below change
        // that same object.
        this.carSetup = RaceScreen.carPaint;
        carInfo = this.profile.currentColor;
        selectedPackIndex = this.profile.currentMaterial;
        try {
            // A session counts as live when the client socket is connected or the manager's
            // connected flag is set. The host sets that flag when it starts a race, so a host
            // returns straight to its lobby after racing.
            if (this.connectionManager == null || (!this.connectionManager.client.isConnected() && !this.connectionManager.connected)) {
                // netActive stays false until setup succeeds, so on failure onLoad keeps retrying
                // while the catch shows the WiFi screen.
                this.netActive = false;
                this.startLanHost();
                this.resetToMenu();
                this.netActive = true;
            }
            else {
                // startRace pointed these callbacks at the racing scene; without rebinding, lobby
                // messages would keep going there.
                this.connectionManager.setClientListener(this);
                this.connectionManager.setUdpListener(this);
                this.connectionManager.startChannels();
                for (int i = 0; i < this.connectionManager.connections.length; ++i) {
                    this.connectionManager.connections[i].setListener(this);
                }
                // Clearing every remote ready flag keeps the host's start button hidden until all
                // clients confirm again.
                for (final MenuItem menuItem : this.remotePlayers) {
                    if (menuItem != null) {
                        menuItem.selected = false;
                    }
                }
                this.showLobby();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.enterDisconnectedState();
        }
        // Tuning units reset to fixed values of 3, 5 and 5 on each entry.
        this.carSetup.downforceUnits = 3;
        this.carSetup.engineUnits = 5;
        this.carSetup.suspensionUnits = 5;
        this.refreshLabels();
        // Without a live session the remote entries are stale, so rows 1 to 3 are dropped and
        // every placeholder restored.
        if (this.connectionManager == null || (!this.connectionManager.client.isConnected() && !this.connectionManager.connected)) {
            this.remotePlayers[0] = null;
            this.remotePlayers[1] = null;
            this.remotePlayers[2] = null;
            this.clearPlayerLabels();
        }
        this.waitTicks = 0;
        this.loadingLabel.visible = false;
        this.fadeQuad.visible = false;
        this.fadeQuad.color = Color.BLACK;
        // onStop here computes the position of every widget for the current screen size.
        this.onStop();
    }

    /**
     * Used by entry, by the host button and by the WiFi retry in onLoad; it starts a
     * MulticastJoinThread bound to this screen and returns at once.
     */
    private void startLanHost() {
        new MulticastJoinThread(this).start();
    }

    /**
     * The placeholder text must stay exactly as written: startRace compares names with "- - - - -
     * - " to turn empty rows into empty names.
     */
    private void clearPlayerLabels() {
        this.playerName1.setText("- - - - - - ");
        this.playerName2.setText("- - - - - - ");
        this.playerName3.setText("- - - - - - ");
        this.playerName4.setText("- - - - - - ");
        this.playerScore1.setText("- - - ");
        this.playerScore2.setText("- - - ");
        this.playerScore3.setText("- - - ");
        this.playerScore4.setText("- - - ");
        this.playerCar1.setText("- - - - - - ");
        this.playerCar2.setText("- - - - - - ");
        this.playerCar3.setText("- - - - - - ");
        this.playerCar4.setText("- - - - - - ");
    }

    /**
     * Rewrites the race-info labels and the car and score columns from the static choices, then
     * moves each spinner and the car wheel to match. Out-of-range cup or track indices keep the
     * previous cup and track names.
     */
    private void refreshLabels() {
        if (MultiplayerScreen.cupIndex >= 0 && MultiplayerScreen.cupIndex < this.cups.length && MultiplayerScreen.trackIndex >= 0 && MultiplayerScreen.trackIndex < this.cups[MultiplayerScreen.cupIndex].tracks.length) {
            MultiplayerScreen.currentTrack = (MultiplayerScreen.currentCup = this.cups[MultiplayerScreen.cupIndex]).tracks[MultiplayerScreen.trackIndex];
        }
        this.cupInfo.setText(new StringBuilder(String.valueOf(MultiplayerScreen.cupLabel)).append(": ").append(MultiplayerScreen.currentCup.cupName).toString());
        this.trackInfo.setText(new StringBuilder(String.valueOf(MultiplayerScreen.trackLabel)).append(": ").append(MultiplayerScreen.currentTrack.name).toString());
        this.classInfo.setText(new StringBuilder(String.valueOf(MultiplayerScreen.carClassLabel)).append((MultiplayerScreen.carClass == 0) ? ": C" : ((MultiplayerScreen.carClass == 1) ? ": B" : ": A")).toString());
        this.lapsInfo.setText(new StringBuilder().append(MultiplayerScreen.lapsLabel).append(": ").append(MultiplayerScreen.laps).toString());
        // cupTracks is indexed by class and yields that class's car list.
        final CarModel[] array = GameProgress.cupTracks[MultiplayerScreen.carClass];
        // The host owns every row: its own car in row 0 and each remote entry in row i+1. A client
        // rewrites only its own row, since the other rows come from PL messages.
        if (this.hostMode) {
            final CarModel carModel = array[MultiplayerScreen.carIndex];
            this.playerCar1.setText("(" + carModel.name + ")");
            this.playerScore1.setText(new StringBuilder().append(carModel.scoreFor(this.carSetup)).toString());
            for (int i = 0; i < this.remotePlayers.length; ++i) {
                final MenuItem menuItem = this.remotePlayers[i];
                if (menuItem != null) {
                    int id = menuItem.id;
                    // A remote car id outside the class list falls back to car 0; for example id 7
                    // in a five-car class shows car 0.
                    if (!isIndex(id, array.length)) {
                        id = 0;
                    }
                    final CarModel carModel2 = array[id];
                    this.playerCarLabels[i + 1].setText("(" + carModel2.name + ")");
                    // backColor carries the score the client reported, not a color.
                    this.playerScoreLabels[i + 1].setText(new StringBuilder().append(menuItem.backColor).toString());
                    this.carSlotNodes[i + 1].setColor(new Color(this.remotePlayers[i].selectedColor));
                    applyMetalMaterial(this.carSlotNodes[i + 1], this.remotePlayers[i].borderColor, this.metalEnvTexture);
                    // Remote previews are revealed only while the player table is on screen.
                    if (this.raceAnims.visible) {
                        this.carSlotNodes[i + 1].visible = true;
                    }
                }
            }
        }
        else {
            final CarModel carModel3 = array[MultiplayerScreen.carIndex];
            this.playerCarLabels[MultiplayerScreen.playerSlot].setText("(" + carModel3.name + ")");
            this.playerScoreLabels[MultiplayerScreen.playerSlot].setText(new StringBuilder().append(carModel3.scoreFor(this.carSetup)).toString());
        }
        // Ids are decimal index strings, matching the ids given to the cup, track and laps buttons
        // in initialize and onDeselected.
        this.cupSpinner.selectById(new StringBuilder().append(MultiplayerScreen.cupIndex).toString());
        this.trackSpinner.selectById(new StringBuilder().append(MultiplayerScreen.trackIndex).toString());
        this.classSpinner.selectById(new StringBuilder().append(MultiplayerScreen.carClass).toString());
        this.lapsSpinner.selectById("" + MultiplayerScreen.laps);
        this.carWheel.setSelectedIndex(MultiplayerScreen.carIndex);
    }

    /**
     * Positions every widget from the screen's width and height; release calls it on each entry.
     */
    @Override
    public final void onStop() {
        this.backdrop.setSize(GameSettings.width, GameSettings.height);
        this.backdrop.x = 0.0f;
        this.backdrop.y = 0.0f;
        this.titleLabel.setScale(GameSettings.height * 0.12f);
        this.titleLabel.x = GameSettings.width * 0.35f;
        this.titleLabel.y = this.titleLabel.getScale();
        this.titleLabel.alignment = 2;
        this.loadingLabel.setScale(GameSettings.height * 0.12f);
        this.loadingLabel.x = GameSettings.width * 0.5f;
        this.loadingLabel.y = GameSettings.height * 0.5f;
        this.loadingLabel.alignment = 2;
        this.fadeQuad.right = GameSettings.width;
        this.fadeQuad.top = GameSettings.height;
        this.fadeQuad.scale = 0.6f;
        // Worked example for a 720-pixel height: the title scale is 0.12h = 86.4 and the title
        // sits at y 86.4, so contentTop = 86.4 + 103.68 = 190.08, bottomMargin = 90 and rowHeight
        // = (720 - 190.08 - 90) * 0.15 ≈ 65.99.
        final float bottomMargin = GameSettings.height / 8.0f;
        final float contentTop = this.titleLabel.y + this.titleLabel.getScale() * 1.2f;
        final float rowHeight = (GameSettings.height - contentTop - bottomMargin) * 0.15f;
        // statsTop is 0.24h, 172.8 at 720 pixels, and the remaining height is split into eight
        // steps of 68.4, both passed to the inherited layoutWidgets.
        final float statsTop = this.titleLabel.y + this.titleLabel.getScale();
        final float statsSpacing = (GameSettings.height - statsTop) / 8.0f;
        this.layoutWidgets(GameSettings.screenWidth * 0.435f, statsTop, statsSpacing);
        this.performanceLabel.setScale(GameSettings.height * 0.058f);
        this.performanceLabel.x = GameSettings.width * 0.69f;
        this.performanceLabel.y = GameSettings.height * 0.8f;
        this.paintButton.x = GameSettings.width * 0.67f;
        this.paintButton.y = GameSettings.height * 0.25f;
        this.paintButton.top = GameSettings.height * 0.12f;
        this.paintButton.right = GameSettings.width * 0.14f;
        this.paintButton.setTextScale(GameSettings.height * 0.07f);
        this.tuningButton.x = GameSettings.width * 0.83f;
        this.tuningButton.y = GameSettings.height * 0.25f;
        this.tuningButton.top = GameSettings.height * 0.12f;
        this.tuningButton.right = GameSettings.width * 0.14f;
        this.tuningButton.setTextScale(GameSettings.height * 0.07f);
        this.paintButton.getLabel2().alignment = 2;
        this.tuningButton.getLabel2().alignment = 2;
        // A negative x pushes the left frame partly off screen.
        this.framesLeft.x = -GameSettings.width * 0.07f;
        this.framesLeft.y = 0.0f;
        this.framesLeft.right = GameSettings.width * 0.4f;
        this.framesLeft.top = GameSettings.height;
        this.framesRight.x = GameSettings.width * 0.67f;
        this.framesRight.y = 0.0f;
        this.framesRight.right = GameSettings.width * 0.4f;
        this.framesRight.top = GameSettings.height;
        this.framesTop.x = GameSettings.width * 0.05f;
        this.framesTop.y = GameSettings.height * 0.02f;
        this.framesTop.right = GameSettings.width * 0.9f;
        this.framesTop.top = GameSettings.height * 0.2f;
        this.bottomBand.x = 0.0f;
        this.bottomBand.y = GameSettings.height * 0.22f;
        this.bottomBand.right = GameSettings.width;
        this.bottomBand.top = GameSettings.height * 0.64f;
        // textSize is 0.06h, 43.2 at 720 pixels; each header is drawn at 1.1 times that size and
        // sits one textSize above its spinner.
        final float textSize = GameSettings.height * 0.06f;
        this.carWheel.x = 0.0f;
        this.carWheel.y = contentTop;
        this.carWheel.top = 0.9f * rowHeight;
        this.carWheel.right = GameSettings.width * 0.65f;
        this.cupHeader.x = GameSettings.width * 0.05f;
        this.cupHeader.y = contentTop;
        this.cupHeader.setScale(1.1f * textSize);
        this.cupSpinner.x = GameSettings.width * 0.02f;
        this.cupSpinner.y = contentTop + textSize;
        this.cupSpinner.top = 0.8f * rowHeight;
        this.cupSpinner.right = GameSettings.width * 0.55f;
        this.trackHeader.x = GameSettings.width * 0.05f;
        // Second-row controls sit rowHeight + textSize below contentTop: 190.08 + 65.99 + 43.2 ≈
        // 299.3 at 720 pixels.
        this.trackHeader.y = rowHeight + textSize + contentTop;
        this.trackHeader.setScale(1.1f * textSize);
        this.trackSpinner.x = GameSettings.width * 0.02f;
        this.trackSpinner.y = rowHeight + textSize + contentTop + textSize;
        this.trackSpinner.top = 0.8f * rowHeight;
        this.trackSpinner.right = GameSettings.width * 0.55f;
        this.classHeader.x = GameSettings.width * 0.65f;
        this.classHeader.y = contentTop;
        this.classHeader.setScale(1.1f * textSize);
        this.classSpinner.x = GameSettings.width * 0.62f;
        this.classSpinner.y = contentTop + textSize;
        this.classSpinner.top = 0.8f * rowHeight;
        this.classSpinner.right = GameSettings.width * 0.35f;
        this.lapsHeader.x = GameSettings.width * 0.65f;
        this.lapsHeader.y = rowHeight + textSize + contentTop;
        this.lapsHeader.setScale(1.1f * textSize);
        this.lapsSpinner.x = GameSettings.width * 0.62f;
        this.lapsSpinner.y = rowHeight + textSize + contentTop + textSize;
        this.lapsSpinner.top = 0.8f * rowHeight;
        this.lapsSpinner.right = GameSettings.width * 0.35f;
        this.cupSpinner.itemSpacing = 0.6f * rowHeight;
        this.trackSpinner.itemSpacing = 0.6f * rowHeight;
        this.classSpinner.itemSpacing = 0.6f * rowHeight;
        this.lapsSpinner.itemSpacing = 0.6f * rowHeight;
        this.playersHeader.x = GameSettings.width * 0.08f;
        this.playersHeader.y = 1.1f * contentTop;
        this.playersHeader.setScale(1.2f * textSize);
        this.carHeader.x = GameSettings.width * 0.35f;
        this.carHeader.y = 1.1f * contentTop;
        this.carHeader.setScale(1.2f * textSize);
        // Table rows sit at multiples 1, 1.6, 2.2 and 2.8 of (rowHeight + textSize) below
        // contentTop; at 720 pixels that is about 299.3, 364.8, 430.3 and 495.8.
        this.playerName1.x = GameSettings.width * 0.08f;
        this.playerName1.y = rowHeight + textSize + contentTop;
        this.playerName1.setScale(textSize);
        this.playerName2.x = GameSettings.width * 0.08f;
        this.playerName2.y = (rowHeight + textSize) * 1.6f + contentTop;
        this.playerName2.setScale(textSize);
        this.playerName3.x = GameSettings.width * 0.08f;
        this.playerName3.y = (rowHeight + textSize) * 2.2f + contentTop;
        this.playerName3.setScale(textSize);
        this.playerName4.x = GameSettings.width * 0.08f;
        this.playerName4.y = (rowHeight + textSize) * 2.8f + contentTop;
        this.playerName4.setScale(textSize);
        this.playerCar1.x = GameSettings.width * 0.35f;
        this.playerCar1.y = rowHeight + textSize + contentTop;
        this.playerCar1.setScale(textSize);
        this.playerCar2.x = GameSettings.width * 0.35f;
        this.playerCar2.y = (rowHeight + textSize) * 1.6f + contentTop;
        this.playerCar2.setScale(textSize);
        this.playerCar3.x = GameSettings.width * 0.35f;
        this.playerCar3.y = (rowHeight + textSize) * 2.2f + contentTop;
        this.playerCar3.setScale(textSize);
        this.playerCar4.x = GameSettings.width * 0.35f;
        this.playerCar4.y = (rowHeight + textSize) * 2.8f + contentTop;
        this.playerCar4.setScale(textSize);
        this.playerScore1.x = GameSettings.width * 0.5f;
        this.playerScore1.y = rowHeight + textSize + contentTop;
        this.playerScore1.setScale(textSize);
        this.playerScore2.x = GameSettings.width * 0.5f;
        this.playerScore2.y = (rowHeight + textSize) * 1.6f + contentTop;
        this.playerScore2.setScale(textSize);
        this.playerScore3.x = GameSettings.width * 0.5f;
        this.playerScore3.y = (rowHeight + textSize) * 2.2f + contentTop;
        this.playerScore3.setScale(textSize);
        this.playerScore4.x = GameSettings.width * 0.5f;
        this.playerScore4.y = (rowHeight + textSize) * 2.8f + contentTop;
        this.playerScore4.setScale(textSize);
        // Back and start share the bottom row, 0.15h above the bottom edge, at opposite sides.
        this.backButton.x = GameSettings.width * 0.02f;
        this.backButton.y = GameSettings.height - GameSettings.height * 0.15f;
        this.backButton.top = GameSettings.height * 0.12f;
        this.backButton.right = GameSettings.width * 0.3f;
        this.backButton.setTextScale(GameSettings.height * 0.07f);
        this.startButton.x = GameSettings.width * 0.68f;
        this.startButton.y = GameSettings.height - GameSettings.height * 0.15f;
        this.startButton.top = GameSettings.height * 0.12f;
        this.startButton.right = GameSettings.width * 0.3f;
        this.startButton.setTextScale(GameSettings.height * 0.07f);
        // Race-info rows reuse the player-table heights in a right-hand column at 0.7w.
        this.cupInfo.x = GameSettings.width * 0.7f;
        this.cupInfo.y = rowHeight + textSize + contentTop;
        this.cupInfo.setScale(textSize);
        this.trackInfo.x = GameSettings.width * 0.7f;
        this.trackInfo.y = (rowHeight + textSize) * 1.6f + contentTop;
        this.trackInfo.setScale(textSize);
        this.classInfo.x = GameSettings.width * 0.7f;
        this.classInfo.y = (rowHeight + textSize) * 2.2f + contentTop;
        this.classInfo.setScale(textSize);
        this.lapsInfo.x = GameSettings.width * 0.7f;
        this.lapsInfo.y = (rowHeight + textSize) * 2.8f + contentTop;
        this.lapsInfo.setScale(textSize);
        this.yourCarButton.x = GameSettings.width * 0.78f;
        this.yourCarButton.y = contentTop;
        this.yourCarButton.top = GameSettings.height * 0.12f;
        this.yourCarButton.right = GameSettings.width * 0.18f;
        this.yourCarButton.setTextScale(GameSettings.height * 0.07f);
        this.settingsButton.x = GameSettings.width * 0.57f;
        this.settingsButton.y = contentTop;
        this.settingsButton.top = GameSettings.height * 0.12f;
        this.settingsButton.right = GameSettings.width * 0.18f;
        this.settingsButton.setTextScale(GameSettings.height * 0.07f);
        this.statusLabel.setScale(GameSettings.height * 0.07f);
        this.statusLabel.x = GameSettings.width * 0.5f;
        this.statusLabel.y = 1.2f * contentTop;
        this.statusLabel.alignment = 2;
        // Join and host share the join-slot column: slot 2 uses the join button's height and slot
        // 3 the host button's.
        this.joinButton.x = GameSettings.width * 0.3f;
        this.joinButton.y = rowHeight + textSize + contentTop;
        this.joinButton.top = GameSettings.height * 0.12f;
        this.joinButton.right = GameSettings.width * 0.4f;
        this.joinButton.setTextScale(GameSettings.height * 0.07f);
        this.hostButton.x = GameSettings.width * 0.3f;
        this.hostButton.y = (rowHeight + textSize) * 2.0f + contentTop;
        this.hostButton.top = GameSettings.height * 0.12f;
        this.hostButton.right = GameSettings.width * 0.4f;
        this.hostButton.setTextScale(GameSettings.height * 0.07f);
        this.searchingLabel.setScale(GameSettings.height * 0.07f);
        this.searchingLabel.x = GameSettings.width * 0.5f;
        this.searchingLabel.y = (rowHeight + textSize) * 1.5f + contentTop;
        this.searchingLabel.alignment = 2;
        this.wifiButton.x = GameSettings.width * 0.36f;
        this.wifiButton.y = (rowHeight + textSize) * 1.8f + contentTop;
        this.wifiButton.top = GameSettings.height * 0.12f;
        this.wifiButton.right = GameSettings.width * 0.28f;
        this.wifiButton.setTextScale(GameSettings.height * 0.07f);
        this.wifiWarningLabel.setScale(GameSettings.height * 0.08f);
        this.wifiWarningLabel.x = GameSettings.width * 0.5f;
        this.wifiWarningLabel.y = rowHeight + textSize + contentTop;
        this.wifiWarningLabel.alignment = 2;
        this.joinSlot1.x = GameSettings.width * 0.3f;
        this.joinSlot1.y = contentTop;
        this.joinSlot1.top = GameSettings.height * 0.12f;
        this.joinSlot1.right = GameSettings.width * 0.4f;
        this.joinSlot1.setTextScale(GameSettings.height * 0.07f);
        this.joinSlot2.x = GameSettings.width * 0.3f;
        this.joinSlot2.y = rowHeight + textSize + contentTop;
        this.joinSlot2.top = GameSettings.height * 0.12f;
        this.joinSlot2.right = GameSettings.width * 0.4f;
        this.joinSlot2.setTextScale(GameSettings.height * 0.07f);
        this.joinSlot3.x = GameSettings.width * 0.3f;
        this.joinSlot3.y = (rowHeight + textSize) * 2.0f + contentTop;
        this.joinSlot3.top = GameSettings.height * 0.12f;
        this.joinSlot3.right = GameSettings.width * 0.4f;
        this.joinSlot3.setTextScale(GameSettings.height * 0.07f);
        this.backButton.getLabel2().alignment = 2;
        this.startButton.getLabel2().alignment = 2;
        this.settingsButton.getLabel2().alignment = 2;
        this.yourCarButton.getLabel2().alignment = 2;
        this.wifiButton.getLabel2().alignment = 2;
        this.joinButton.getLabel2().alignment = 2;
        this.hostButton.getLabel2().alignment = 2;
        this.joinSlot1.getLabel2().alignment = 2;
        this.joinSlot2.getLabel2().alignment = 2;
        this.joinSlot3.getLabel2().alignment = 2;
    }

    /**
     * Per-frame update: spins the previews, frames the camera for the lobby or car view, and runs
     * timed network work keyed to frameCounter. The fade started by the start button or a GS
     * message ends here with the switch to the racing scene.
     */
    @Override
    public final void onLoad() {
        this.carRenderer.visible = true;
        for (int i = 0; i < 4; ++i) {
            // Half a degree per frame, wrapped so the angle stays below 360.
            this.carPreviews[i].rotationY += 0.5f;
            if (this.carPreviews[i].rotationY >= 360.0f) {
                final SceneObject sceneObject = this.carPreviews[i];
                sceneObject.rotationY -= 360.0f;
            }
        }
        final Frustum camera = this.carRenderer.getCamera();
        // Lobby view: restores the own preview to scale 1 after the car screen's 4 and aims at
        // preview 0, the first of the row that load placed from x 0 to -2.7.
        if (this.screenState == 1) {
            this.carPreviews[MultiplayerScreen.playerSlot].scale = 1.0f;
            camera.lookAt(this.carPreviews[0]);
            camera.rotate(-0.5f, 0, 0);
            camera.moveForward(-1.0f);
            camera.rotate(0, 0, 1.8f);
            camera.offsetX = 0.0f; camera.offsetY = -0.3f; camera.offsetZ = 1.0f;
            camera.moveForward(-2.0f);
        }
        // Car-select view: enlarges the own preview fourfold and aims the camera at that preview
        // rather than at preview 0.
        if (this.screenState == 3) {
            this.carPreviews[MultiplayerScreen.playerSlot].scale = 4.0f;
            camera.lookAt(this.carPreviews[MultiplayerScreen.playerSlot]);
            camera.moveForward(-6.0f);
            camera.rotate(0, 0, -4.1f);
            camera.rotate(1.0f, 0, 0);
        }
        ++this.frameCounter;
        if (this.netActive) {
            // Every 30 frames a host lobby announces "GM:<name>'s game:<gameId>:<class>";
            // searching clients read the second field as button text and the third as the game id.
            if (this.screenState == 1 && this.frameCounter % 30 == 0 && this.hostMode) {
                MultiplayerScreen.netListener.enqueue(("GM:" + this.profile.playerName + "'s game:" + this.gameId + ":" + MultiplayerScreen.carClass).getBytes());
            }
            this.searchingLabel.setText(this.searchingFrames[this.frameCounter % 120 / 30]);
            // Trace: waitTicks is 0 when the fade appears, reaches 11 over the next 11 frames, and
            // on the 12th visible frame the game mode is set and the racing scene requested.
            if (this.fadeQuad.visible && this.waitTicks > 10) {
                RaceScreen.gameMode = "multiplayer";
                this.host.requestScene("racing");
            }
            else if (this.fadeQuad.visible) {
                ++this.waitTicks;
            }
            if (this.screenState == 1) {
                if (this.hostMode) {
                    // Every 150 frames the host drops entries whose connection reports
                    // disconnected, then rebroadcasts the player list.
                    if (this.frameCounter % 150 == 0) {
                        for (int l = 0; l < this.remotePlayers.length; ++l) {
                            final MenuItem menuItem = this.remotePlayers[l];
                            if (menuItem != null && !menuItem.icon.connected) {
                                this.remotePlayers[l] = null;
                            }
                        }
                        this.sendPlayerList();
                    }
                    if (this.frameCounter % 120 == 0) {
                        // Every 120 frames the host resends the settings as
                        // GU:0:0:cup:track:class:laps, seven fields, the count onClientData
                        // requires.
                        this.connectionManager.broadcastText("GU:0:0:" + MultiplayerScreen.cupIndex + ":" + MultiplayerScreen.trackIndex + ":" + MultiplayerScreen.carClass + ":" + MultiplayerScreen.laps);
                    }
                    // n stays 1 only while every occupied slot is ready, and n2 counts occupied
                    // slots; start shows only with at least one client and all of them ready. For
                    // example entries ready, empty, not ready give n2 = 2 and n = 0, so start
                    // stays hidden.
                    final MenuItem[] remotePlayers = this.remotePlayers;
                    int n = 1;
                    int n2 = 0;
                    for (int length = remotePlayers.length, i2 = 0; i2 < length; ++i2) {
                        final MenuItem menuItem2 = remotePlayers[i2];
                        if (menuItem2 != null) {
                            ++n2;
                            if (n != 0 && menuItem2.selected) {
                                n = 1;
                            }
                            else {
                                n = 0;
                            }
                        }
                    }
                    boolean visible2;
                    if (n2 > 0 && n != 0) {
                        visible2 = true;
                    }
                    else {
                        visible2 = false;
                    }
                    this.startButton.visible = visible2;
                }
                else if (!this.joinPending && this.frameCounter % 30 == 0 && this.connectionManager.client.isConnected()) {
                    try {
                        final int scoreFor = GameProgress.cupTracks[MultiplayerScreen.carClass][MultiplayerScreen.carIndex].scoreFor(this.carSetup);
                        final ConnectionManager connectionManager = this.connectionManager;
                        final StringBuilder sb = new StringBuilder("CC:");
                        final String playerName = this.profile.playerName;
                        final StringBuilder sb2 = new StringBuilder(String.valueOf(sb.append(playerName).toString()));
                        final String s = ":";
                        final StringBuilder sb3 = new StringBuilder(String.valueOf(sb2.append(s).toString()));
                        final int carIndex = MultiplayerScreen.carIndex;
                        final StringBuilder sb4 = new StringBuilder(String.valueOf(sb3.append(carIndex).toString()));
                        final String s2 = ":";
                        final StringBuilder sb5 = new StringBuilder(String.valueOf(sb4.append(s2).toString()));
                        final int argb = carInfo.toArgb();
                        final StringBuilder sb6 = new StringBuilder(String.valueOf(sb5.append(argb).toString()));
                        final String s3 = ":";
                        final StringBuilder sb7 = new StringBuilder(String.valueOf(sb6.append(s3).toString()));
                        final int packIndex = selectedPackIndex;
                        final StringBuilder sb8 = new StringBuilder(String.valueOf(sb7.append(packIndex).toString()));
                        final String s4 = ":";
                        final String string = sb8.append(s4).toString();
                        final int n3 = scoreFor;
                        connectionManager.sendText(string + n3);
                    }
                    catch (Exception ex2) {}
                }
            }
            // WiFi is checked every 150 frames; losing it stops network work and shows the WiFi
            // screen.
            if (this.frameCounter % 150 == 0 && !NetworkUtils.isWifiConnected()) {
                this.netActive = false;
                this.enterDisconnectedState();
            }
        }
        else if (this.frameCounter % 150 == 0 && NetworkUtils.isWifiConnected()) {
            try {
                this.startLanHost();
                this.netActive = true;
                this.resetToMenu();
            }
            catch (Exception ex) {
                this.netActive = false;
                this.enterDisconnectedState();
            }
        }
    }

    /**
     * State 5: hides everything except the WiFi warning and the WiFi settings button, leaving the
     * back button as it was; back from this state leaves for the main menu.
     */
    private void enterDisconnectedState() {
        this.screenState = 5;
        this.introAnims.hide();
        this.lobbyAnims.hide();
        this.raceAnims.hide();
        this.carSlotNodes[0].visible = false;
        this.carSlotNodes[1].visible = false;
        this.carSlotNodes[2].visible = false;
        this.carSlotNodes[3].visible = false;
        this.joinButton.visible = false;
        this.hostButton.visible = false;
        this.wifiWarningLabel.visible = true;
        this.searchingLabel.visible = false;
        this.statusLabel.visible = false;
        this.addressToSlot.clear();
        this.joinSlot1.visible = false;
        this.joinSlot2.visible = false;
        this.joinSlot3.visible = false;
        this.titleLabel.setText("LAN Game");
        this.yourCarButton.visible = false;
        this.wifiButton.visible = true;
        this.settingsButton.visible = false;
        this.startButton.visible = false;
        this.playersHeader.visible = false;
        this.carHeader.visible = false;
        this.cupHeader.visible = false;
        this.trackHeader.visible = false;
        this.classHeader.visible = false;
        this.lapsHeader.visible = false;
        this.carWheel.visible = false;
        this.cupSpinner.visible = false;
        this.trackSpinner.visible = false;
        this.classSpinner.visible = false;
        this.lapsSpinner.visible = false;
    }

    /**
     * State 0: clears the table, own slot, car and ready flag and shows the join and host buttons.
     * The existing session is closed by role: a host closes all server connections, a client only
     * its socket.
     */
    private void resetToMenu() {
        this.screenState = 0;
        this.introAnims.hide();
        this.lobbyAnims.hide();
        this.raceAnims.hide();
        this.carSlotNodes[0].visible = false;
        this.carSlotNodes[1].visible = false;
        this.carSlotNodes[2].visible = false;
        this.carSlotNodes[3].visible = false;
        this.clearPlayerLabels();
        this.joinPending = false;
        // Slot 0 and car 0 are the defaults for the next host or join.
        MultiplayerScreen.playerSlot = 0;
        MultiplayerScreen.carIndex = 0;
        this.readyFlag = false;
        this.playerCar1.setText("- - - - - - ");
        this.playerCar2.setText("- - - - - - ");
        this.playerCar3.setText("- - - - - - ");
        this.playerCar4.setText("- - - - - - ");
        this.joinButton.visible = true;
        this.hostButton.visible = true;
        this.wifiWarningLabel.visible = false;
        this.searchingLabel.visible = false;
        this.statusLabel.visible = true;
        this.addressToSlot.clear();
        this.joinSlot1.visible = false;
        this.joinSlot2.visible = false;
        this.joinSlot3.visible = false;
        this.titleLabel.setText("LAN Game");
        this.yourCarButton.visible = false;
        this.wifiButton.visible = false;
        this.settingsButton.visible = false;
        this.startButton.visible = false;
        this.playersHeader.visible = false;
        this.carHeader.visible = false;
        this.cupHeader.visible = false;
        this.trackHeader.visible = false;
        this.classHeader.visible = false;
        this.lapsHeader.visible = false;
        this.carWheel.visible = false;
        this.cupSpinner.visible = false;
        this.trackSpinner.visible = false;
        this.classSpinner.visible = false;
        this.lapsSpinner.visible = false;
        if (this.connectionManager != null) {
            if (this.hostMode) {
                this.connectionManager.closeConnections();
            }
            else {
                this.connectionManager.client.close();
            }
        }
    }

    /**
     * State 3: rebuilds the car wheel with the unlocked cars of the current class and shows only
     * the own preview plus the paint widgets.
     */
    private void showCarSelect() {
        this.screenState = 3;
        this.carSlotNodes[0].visible = false;
        this.carSlotNodes[1].visible = false;
        this.carSlotNodes[2].visible = false;
        this.carSlotNodes[3].visible = false;
        final CarModel[] array = GameProgress.cupTracks[MultiplayerScreen.carClass];
        // Counting comes first because setButtonCount needs the size before buttons are filled.
        // Each button id is the car's index in the class list; with car 0 locked, buttons become
        // (name1, "1") and (name2, "2"), so onDeselected reads back a real index.
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            if (!this.isCarLocked(array[i])) {
                ++n;
            }
        }
        this.carWheel.setButtonCount(n);
        int n2 = 0;
        for (int j = 0; j < array.length; ++j) {
            if (!this.isCarLocked(array[j])) {
                this.carWheel.setButton(n2, array[j].name, new StringBuilder().append(j).toString());
                ++n2;
            }
        }
        this.carSlotNodes[MultiplayerScreen.playerSlot].visible = true;
        this.joinButton.visible = false;
        this.hostButton.visible = false;
        this.wifiWarningLabel.visible = false;
        this.searchingLabel.visible = false;
        this.statusLabel.visible = false;
        this.addressToSlot.clear();
        this.joinSlot1.visible = false;
        this.joinSlot2.visible = false;
        this.joinSlot3.visible = false;
        this.yourCarButton.visible = false;
        this.wifiButton.visible = false;
        this.settingsButton.visible = false;
        this.startButton.visible = false;
        this.backButton.visible = true;
        this.playersHeader.visible = false;
        this.carHeader.visible = false;
        this.cupHeader.visible = false;
        this.trackHeader.visible = false;
        this.classHeader.visible = false;
        this.lapsHeader.visible = false;
        this.carWheel.visible = true;
        this.cupSpinner.visible = false;
        this.trackSpinner.visible = false;
        this.classSpinner.visible = false;
        this.lapsSpinner.visible = false;
        this.raceAnims.hide();
        this.introAnims.hide();
        this.lobbyAnims.show();
        this.titleLabel.setText(MultiplayerScreen.carMenuTitle);
    }

    /**
     * State 2: only the four setting headers and spinners show; their values are taken over when
     * back leads to showLobby.
     */
    private void showSettings() {
        this.screenState = 2;
        this.carSlotNodes[0].visible = false;
        this.carSlotNodes[1].visible = false;
        this.carSlotNodes[2].visible = false;
        this.carSlotNodes[3].visible = false;
        this.raceAnims.hide();
        this.introAnims.hide();
        this.lobbyAnims.hide();
        this.titleLabel.setText(MultiplayerScreen.settingsTitle);
        this.wifiWarningLabel.visible = false;
        this.searchingLabel.visible = false;
        this.statusLabel.visible = false;
        this.addressToSlot.clear();
        this.joinSlot1.visible = false;
        this.joinSlot2.visible = false;
        this.joinSlot3.visible = false;
        this.yourCarButton.visible = false;
        this.wifiButton.visible = false;
        this.settingsButton.visible = false;
        this.startButton.visible = false;
        this.joinButton.visible = false;
        this.hostButton.visible = false;
        this.playersHeader.visible = false;
        this.carHeader.visible = false;
        this.cupHeader.visible = true;
        this.trackHeader.visible = true;
        this.classHeader.visible = true;
        this.lapsHeader.visible = true;
        this.carWheel.visible = false;
        this.cupSpinner.visible = true;
        this.trackSpinner.visible = true;
        this.classSpinner.visible = true;
        this.lapsSpinner.visible = true;
    }

    /**
     * State 1: shows the player table. A host fills row 0 with its own car, reveals previews of
     * occupied slots and gets the settings button; a client gets a ready toggle instead. When a
     * host has a connection manager, the spinner choices become the static settings and are
     * broadcast at once.
     */
    private void showLobby() {
        this.screenState = 1;
        this.introAnims.hide();
        this.lobbyAnims.hide();
        this.carSlotNodes[0].visible = false;
        this.carSlotNodes[1].visible = false;
        this.carSlotNodes[2].visible = false;
        this.carSlotNodes[3].visible = false;
        if (this.hostMode) {
            this.playerName1.setText(this.profile.playerName);
            final CarModel carModel = GameProgress.cupTracks[MultiplayerScreen.carClass][MultiplayerScreen.carIndex];
            this.playerCar1.setText("(" + carModel.name + ")");
            this.playerScore1.setText(new StringBuilder().append(carModel.scoreFor(this.carSetup)).toString());
            this.carSlotNodes[0].setColor(carInfo);
            applyMetalMaterial(this.carSlotNodes[0], selectedPackIndex, this.metalEnvTexture);
            this.carSlotNodes[0].visible = true;
            for (int i = 0; i < this.remotePlayers.length; ++i) {
                if (this.remotePlayers[i] != null) {
                    this.carSlotNodes[i + 1].visible = true;
                }
            }
            // Start begins hidden for the host; onLoad shows it once every client is ready.
            this.startButton.visible = false;
            this.startButton.setText(MultiplayerScreen.startGameText);
            this.settingsButton.visible = true;
        }
        else {
            this.startButton.visible = true;
            // The client's start button shows changeCarText while ready and readyText otherwise.
            this.startButton.setText(this.readyFlag ? MultiplayerScreen.changeCarText : MultiplayerScreen.readyText);
            this.settingsButton.visible = false;
        }
        this.titleLabel.setText("LAN Game");
        this.wifiWarningLabel.visible = false;
        this.searchingLabel.visible = false;
        this.statusLabel.visible = false;
        this.addressToSlot.clear();
        this.joinSlot1.visible = false;
        this.joinSlot2.visible = false;
        this.joinSlot3.visible = false;
        // The car button stays for the host but disappears for a ready client, so changing car
        // requires leaving ready first.
        this.yourCarButton.visible = (!this.readyFlag || this.hostMode);
        this.wifiButton.visible = false;
        this.joinButton.visible = false;
        this.hostButton.visible = false;
        this.playersHeader.visible = true;
        this.carHeader.visible = true;
        if (this.hostMode && this.connectionManager != null) {
            // Cup and track labels are index strings, so they parse directly to indices.
            MultiplayerScreen.cupIndex = Integer.parseInt(this.cupSpinner.getSelectedLabel());
            MultiplayerScreen.currentCup = this.cups[MultiplayerScreen.cupIndex];
            MultiplayerScreen.trackIndex = Integer.parseInt(this.trackSpinner.getSelectedLabel());
            MultiplayerScreen.currentTrack = MultiplayerScreen.currentCup.tracks[MultiplayerScreen.trackIndex];
            // Class uses the spinner position, which equals the class index because buttons 0 to 3
            // are named C, B, A and D in that order. A class change resets the car to 0, since
            // positions differ between classes.
            final int selectedIndex = this.classSpinner.selectedIndex2;
            if (selectedIndex != MultiplayerScreen.carClass) {
                MultiplayerScreen.carClass = selectedIndex;
                MultiplayerScreen.carIndex = 0;
            }
            // Lap names are "2" to "6", so they parse directly to a lap count.
            MultiplayerScreen.laps = Integer.parseInt(this.lapsSpinner.getSelectedName());
            this.refreshLabels();
            // Broadcasting here lets clients see new settings without waiting for the 120-frame
            // resend.
            this.connectionManager.broadcastText("GU:0:0:" + MultiplayerScreen.cupIndex + ":" + MultiplayerScreen.trackIndex + ":" + MultiplayerScreen.carClass + ":" + MultiplayerScreen.laps);
        }
        this.raceAnims.show();
        this.carWheel.visible = false;
        this.cupHeader.visible = false;
        this.trackHeader.visible = false;
        this.classHeader.visible = false;
        this.lapsHeader.visible = false;
        this.trackSpinner.visible = false;
        this.cupSpinner.visible = false;
        this.classSpinner.visible = false;
        this.lapsSpinner.visible = false;
    }

    /**
     * State 4: shows only the searching text and hides and clears the join buttons' address map,
     * so onUdpData can fill them anew.
     */
    private void showJoinWait() {
        this.screenState = 4;
        this.introAnims.hide();
        this.lobbyAnims.hide();
        this.raceAnims.hide();
        this.carSlotNodes[0].visible = false;
        this.carSlotNodes[1].visible = false;
        this.carSlotNodes[2].visible = false;
        this.carSlotNodes[3].visible = false;
        this.titleLabel.setText("LAN Game");
        this.wifiWarningLabel.visible = false;
        this.searchingLabel.visible = true;
        this.statusLabel.visible = false;
        this.addressToSlot.clear();
        this.joinSlot1.visible = false;
        this.joinSlot2.visible = false;
        this.joinSlot3.visible = false;
        this.startButton.visible = false;
        this.yourCarButton.visible = false;
        this.wifiButton.visible = false;
        this.settingsButton.visible = false;
        this.joinButton.visible = false;
        this.hostButton.visible = false;
        this.playersHeader.visible = false;
        this.carHeader.visible = false;
        this.carWheel.visible = false;
        this.cupHeader.visible = false;
        this.trackHeader.visible = false;
        this.classHeader.visible = false;
        this.lapsHeader.visible = false;
        this.cupSpinner.visible = false;
        this.trackSpinner.visible = false;
        this.classSpinner.visible = false;
        this.lapsSpinner.visible = false;
    }

    /**
     * One-time construction of renderers, spinners, widget groups, scene contents and the car
     * light. A texture failure aborts with EngineRuntimeException.
     */
    @Override
    protected final void initialize() {
        this.uiRenderer = new SceneRenderer(0, 0);
        this.overlayRenderer = new SceneRenderer(1, 0);
        this.carRenderer = new SceneRenderer(2, SceneRenderer.MODE_SECOND);
        final TextureSprite rightArrow;
        final TextureSprite leftArrow;
        try {
            this.setup();
            this.backdrop.clipRegion = ObjectLoader.getTexture("back.jpg");
            rightArrow = ObjectLoader.getTexture("right.png");
            leftArrow = ObjectLoader.getTexture("left.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new EngineRuntimeException(ex);
        }
        // The car wheel starts with the current class; showCarSelect rebuilds it whenever the car
        // screen opens.
        final CarModel[] array = GameProgress.cupTracks[MultiplayerScreen.carClass];
        this.carWheel = new OptionWheel(array.length, 0, 0, 200.0f, 30.0f);
        this.carWheel.addListener(this);
        this.carWheel.bindPrevious(leftArrow);
        this.carWheel.bindNext(rightArrow);
        this.carWheel.snapDistance = GameSettings.width * 0.1f;
        this.carWheel.setGradient(Color.WHITE);
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            if (!this.isCarLocked(array[i])) {
                ++n;
            }
        }
        this.carWheel.setButtonCount(n);
        int n2 = 0;
        for (int j = 0; j < array.length; ++j) {
            if (!this.isCarLocked(array[j])) {
                this.carWheel.setButton(n2, array[j].name, new StringBuilder().append(j).toString());
                ++n2;
            }
        }
        this.carWheel.itemSpacing = GameSettings.screenWidth * 0.06f;
        (this.cupSpinner = new OptionWheel(this.cups.length, 0, 0, 200.0f, 30.0f)).itemSpacing = GameSettings.screenWidth * 0.4f;
        this.cupSpinner.addListener(this);
        this.cupSpinner.bindPrevious(leftArrow);
        this.cupSpinner.bindNext(rightArrow);
        this.cupSpinner.snapDistance = GameSettings.width * 0.06f;
        this.cupSpinner.setGradient(Color.WHITE);
        (this.trackSpinner = new OptionWheel(6, 0, 0, 200.0f, 30.0f)).itemSpacing = GameSettings.screenWidth * 0.4f;
        this.trackSpinner.addListener(this);
        this.trackSpinner.bindPrevious(leftArrow);
        this.trackSpinner.bindNext(rightArrow);
        this.trackSpinner.snapDistance = GameSettings.width * 0.06f;
        this.trackSpinner.setGradient(Color.WHITE);
        int n3;
        // The fourth class appears only with dClassUnlocked or allUnlocked; load recomputes this
        // from the flags at that time.
        if (this.profile.dClassUnlocked || this.profile.allUnlocked) {
            n3 = 4;
        }
        else {
            n3 = 3;
        }
        (this.classSpinner = new OptionWheel(n3, 0, 0, 200.0f, 30.0f)).itemSpacing = GameSettings.screenWidth * 0.4f;
        this.classSpinner.addListener(this);
        this.classSpinner.bindPrevious(leftArrow);
        this.classSpinner.bindNext(rightArrow);
        this.classSpinner.snapDistance = GameSettings.width * 0.06f;
        this.classSpinner.setGradient(Color.WHITE);
        (this.lapsSpinner = new OptionWheel(5, 0, 0, 200.0f, 30.0f)).itemSpacing = GameSettings.screenWidth * 0.4f;
        this.lapsSpinner.addListener(this);
        this.lapsSpinner.bindPrevious(leftArrow);
        this.lapsSpinner.bindNext(rightArrow);
        this.lapsSpinner.snapDistance = GameSettings.width * 0.06f;
        this.lapsSpinner.setGradient(Color.WHITE);
        // paintButton and tuningButton belong to both introAnims and lobbyAnims, so they end up
        // visible after either switch between paint and tuning.
        this.introAnims.sprites = new SceneObject2[] { this.paintButton, this.tuningButton, this.downforceSlider, this.engineSlider, this.suspensionSlider, this.statsIcon, this.speedLabel, this.accelLabel, this.handleLabel, this.stabLabel, this.speedBar, this.accelBar, this.handleBar, this.stabBar, this.downforceGauge, this.engineGauge, this.suspensionGauge, this.performanceLabel };
        this.lobbyAnims.sprites = new SceneObject2[] { this.paintButton, this.tuningButton, this.colorPicker, this.mat1Button, this.mat2Button, this.mat3Button, this.mat4Button };
        this.raceAnims.sprites = new SceneObject2[] { this.playerName1, this.playerName2, this.playerName3, this.playerName4, this.playerScore1, this.playerScore2, this.playerScore3, this.playerScore4, this.playerCar1, this.playerCar2, this.playerCar3, this.playerCar4, this.cupInfo, this.trackInfo, this.classInfo, this.lapsInfo };
        // Lock state is computed once per cup and reused for both passes, counting and filling.
        final boolean[] array2 = new boolean[this.cups.length];
        int n4 = 0;
        for (int k = 0; k < this.cups.length; ++k) {
            array2[k] = this.isCupLocked(k);
            if (!array2[k]) {
                ++n4;
            }
        }
        this.cupSpinner.setButtonCount(n4);
        int n5 = 0;
        for (int l = 0; l < this.cups.length; ++l) {
            if (!array2[l]) {
                this.cupSpinner.setButton(n5, this.cups[l].cupName, new StringBuilder().append(l).toString());
                ++n5;
            }
        }
        // Tracks start from the first cup; onDeselected rebuilds the list when a different cup is
        // chosen.
        int n6 = 0;
        for (int n7 = 0; n7 < this.cups[0].tracks.length; ++n7) {
            if (!this.isTrackLocked(this.cups[0].tracks[n7])) {
                ++n6;
            }
        }
        this.trackSpinner.setButtonCount(n6);
        int n8 = 0;
        // The extra n8 < n6 test keeps filling within the count set just before.
        for (int n9 = 0; n9 < this.cups[0].tracks.length && n8 < n6; ++n9) {
            if (!this.isTrackLocked(this.cups[0].tracks[n9])) {
                this.trackSpinner.setButton(n8, this.cups[0].tracks[n9].name, new StringBuilder().append(n9).toString());
                ++n8;
            }
        }
        this.classSpinner.setButtonName(0, "Class C");
        this.classSpinner.setButtonName(1, "Class B");
        this.classSpinner.setButtonName(2, "Class A");
        if (n3 > 3) {
            this.classSpinner.setButtonName(3, "Class D");
        }
        // Five buttons whose name and id are both n10 + 2, giving lap counts 2 to 6.
        for (int n10 = 0; n10 < 5; ++n10) {
            this.lapsSpinner.setButton(n10, new StringBuilder().append(n10 + 2).toString(), new StringBuilder().append(n10 + 2).toString());
        }
        this.uiRenderer.addObject(this.backdrop);
        this.uiRenderer.addObject(this.framesTop);
        this.uiRenderer.addObject(this.bottomBand);
        this.uiRenderer.addObject(this.framesLeft);
        this.uiRenderer.addObject(this.framesRight);
        this.uiRenderer.addObject(this.titleLabel);
        this.uiRenderer.addObject(this.cupSpinner);
        this.uiRenderer.addObject(this.trackSpinner);
        this.uiRenderer.addObject(this.classSpinner);
        this.uiRenderer.addObject(this.lapsSpinner);
        this.uiRenderer.addObject(this.carWheel);
        this.uiRenderer.addObject(this.cupHeader);
        this.uiRenderer.addObject(this.trackHeader);
        this.uiRenderer.addObject(this.classHeader);
        this.uiRenderer.addObject(this.lapsHeader);
        this.uiRenderer.addObject(this.playersHeader);
        this.uiRenderer.addObject(this.carHeader);
        this.uiRenderer.addObject(this.playerName1);
        this.uiRenderer.addObject(this.playerName2);
        this.uiRenderer.addObject(this.playerName3);
        this.uiRenderer.addObject(this.playerName4);
        this.uiRenderer.addObject(this.playerCar1);
        this.uiRenderer.addObject(this.playerCar2);
        this.uiRenderer.addObject(this.playerCar3);
        this.uiRenderer.addObject(this.playerCar4);
        this.uiRenderer.addObject(this.playerScore1);
        this.uiRenderer.addObject(this.playerScore2);
        this.uiRenderer.addObject(this.playerScore3);
        this.uiRenderer.addObject(this.playerScore4);
        this.uiRenderer.addObject(this.paintButton);
        this.uiRenderer.addObject(this.tuningButton);
        this.uiRenderer.addObject(this.colorPicker);
        this.uiRenderer.addObject(this.performanceLabel);
        this.uiRenderer.addObject(this.mat1Button);
        this.uiRenderer.addObject(this.mat2Button);
        this.uiRenderer.addObject(this.mat3Button);
        this.uiRenderer.addObject(this.mat4Button);
        this.uiRenderer.addObject(this.downforceGauge);
        this.uiRenderer.addObject(this.engineGauge);
        this.uiRenderer.addObject(this.suspensionGauge);
        this.uiRenderer.addObject(this.downforceSlider);
        this.uiRenderer.addObject(this.engineSlider);
        this.uiRenderer.addObject(this.suspensionSlider);
        this.uiRenderer.addObject(this.statsIcon);
        this.uiRenderer.addObject(this.speedLabel);
        this.uiRenderer.addObject(this.accelLabel);
        this.uiRenderer.addObject(this.handleLabel);
        this.uiRenderer.addObject(this.stabLabel);
        // Stat bars go to the overlay renderer, while their labels stay in the UI renderer.
        this.overlayRenderer.addObject(this.speedBar);
        this.overlayRenderer.addObject(this.accelBar);
        this.overlayRenderer.addObject(this.handleBar);
        this.overlayRenderer.addObject(this.stabBar);
        this.uiRenderer.addObject(this.startButton);
        this.uiRenderer.addObject(this.backButton);
        this.uiRenderer.addObject(this.yourCarButton);
        this.uiRenderer.addObject(this.wifiButton);
        this.uiRenderer.addObject(this.settingsButton);
        this.uiRenderer.addObject(this.joinButton);
        this.uiRenderer.addObject(this.hostButton);
        this.uiRenderer.addObject(this.cupInfo);
        this.uiRenderer.addObject(this.trackInfo);
        this.uiRenderer.addObject(this.classInfo);
        this.uiRenderer.addObject(this.lapsInfo);
        this.uiRenderer.addObject(this.joinSlot1);
        this.uiRenderer.addObject(this.joinSlot2);
        this.uiRenderer.addObject(this.joinSlot3);
        this.uiRenderer.addObject(this.wifiWarningLabel);
        this.uiRenderer.addObject(this.searchingLabel);
        this.uiRenderer.addObject(this.statusLabel);
        this.overlayRenderer.addObject(this.fadeQuad);
        this.overlayRenderer.addObject(this.loadingLabel);
        // This screen listens to every button; onSelected tells them apart by identity.
        this.backButton.addListener(this);
        this.startButton.addListener(this);
        this.yourCarButton.addListener(this);
        this.wifiButton.addListener(this);
        this.settingsButton.addListener(this);
        this.joinButton.addListener(this);
        this.hostButton.addListener(this);
        this.paintButton.addListener(this);
        this.tuningButton.addListener(this);
        this.joinSlot1.addListener(this);
        this.joinSlot2.addListener(this);
        this.joinSlot3.addListener(this);
        // Worked numbers: position (-3, 4.5, -0.5) has length √29.5 ≈ 5.431, so the normalised
        // light direction is about (-0.552, 0.829, -0.092).
        this.lightSource.position = new float[] { -3.0f, 4.5f, -0.5f, 0.0f };
        this.lightSource.lightColor = new float[] { 1.0f, 1.0f, 0.95f, 1.0f };
        this.lightSource.ambient = new float[] { 1.0f, 1.0f, 0.95f, 1.0f };
        final float n11 = this.lightSource.position[0];
        final float n12 = this.lightSource.position[1];
        final float n13 = this.lightSource.position[2];
        final float n14 = (float)Math.sqrt(n11 * n11 + n12 * n12 + n13 * n13);
        SceneObject.lightDirection = new float[] { n11 / n14, n12 / n14, n13 / n14 };
        // The eye position takes the light's unnormalised coordinates.
        SceneObject.eyePosition = new float[] { this.lightSource.position[0], this.lightSource.position[1], this.lightSource.position[2] };
        this.carRenderer.addObject(this.lightSource);
        this.carRenderer.enableLighting(true);
        this.carRenderer.markProjectionDirty();
        this.carRenderer.scale2 = 60.0f;
        // Orthographic bounds: top and bottom at ±8.5, left and right at ±8.5·h/w, for example
        // ±4.78 at 1280×720.
        final float n15 = 8.5f * GameSettings.height / GameSettings.width;
        this.carRenderer.orthoBottom = -8.5f;
        this.carRenderer.orthoTop = 8.5f;
        this.carRenderer.orthoLeft = -n15;
        this.carRenderer.orthoRight = n15;
        this.carRenderer.setViewport(0, 0, (int) GameSettings.width, (int) GameSettings.height);
        // Renderers are registered as components 0, 1 and 2 in the order UI, car, overlay.
        this.setComponent(0, this.uiRenderer);
        this.setComponent(1, this.carRenderer);
        this.setComponent(2, this.overlayRenderer);
        this.dispose();
        this.invalidateContext();
    }

    /**
     * True only when no unlock flag is set, the car is marked locked and the class is below 3, so
     * class 3 cars are never locked here.
     */
    private boolean isCarLocked(final CarModel carModel) {
        return !this.profile.allCarsUnlocked && !this.profile.allUnlocked && carModel.locked && MultiplayerScreen.carClass < 3;
    }

    /**
     * The enabled field marks a locked track: the result is true when neither unlock flag is set
     * and enabled is true.
     */
    private boolean isTrackLocked(final TrackBase trackBase) {
        return !this.profile.allTracksUnlocked && !this.profile.allUnlocked && trackBase.enabled;
    }

    // A cup is locked only when every one of its tracks is still locked
    private boolean isCupLocked(final int n) {
        // With an unlock flag the result is false; otherwise any track whose enabled field is
        // false unlocks the cup, and a cup with no tracks counts as locked.
        boolean b = false;
        if (!this.profile.allTracksUnlocked && !this.profile.allUnlocked) {
            final CupBase cupBase = this.cups[n];
            for (int i = 0; i < cupBase.tracks.length; ++i) {
                if (!cupBase.tracks[i].enabled) {
                    return false;
                }
            }
            b = true;
        }
        return b;
    }

    /**
     * Loads textures and meshes, paired with unload. All four previews start with the player's
     * paint and material, and the class spinner is resized so the fourth class follows the current
     * unlock flags.
     */
    @Override
    public final void load() {
        this.backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.startButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.yourCarButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.wifiButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.settingsButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.joinButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.hostButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.joinSlot1.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.joinSlot2.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.joinSlot3.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.paintButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.tuningButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        this.framesLeft.uploadVertices(uvSliceD);
        this.framesRight.uploadVertices(uvSliceE);
        this.framesTop.uploadVertices(uvSliceA);
        this.bottomBand.uploadVertices(uvSliceC);
        try {
            // One button texture is shared by all twelve buttons.
            final TextureSprite texture = ObjectLoader.getTexture("bts.png");
            this.backButton.replaceEffect(texture);
            this.startButton.replaceEffect(texture);
            this.yourCarButton.replaceEffect(texture);
            this.wifiButton.replaceEffect(texture);
            this.settingsButton.replaceEffect(texture);
            this.joinButton.replaceEffect(texture);
            this.hostButton.replaceEffect(texture);
            this.joinSlot1.replaceEffect(texture);
            this.joinSlot2.replaceEffect(texture);
            this.joinSlot3.replaceEffect(texture);
            this.paintButton.replaceEffect(texture);
            this.tuningButton.replaceEffect(texture);
            this.loadAssets();
            this.backdrop.clipRegion = ObjectLoader.getTexture("back.jpg");
            final TextureSprite texture2 = ObjectLoader.getTexture("frames.png");
            final TextureSprite texture3 = ObjectLoader.getTexture("frames2.png");
            texture2.active = false;
            texture3.active = false;
            this.framesLeft.clipRegion = texture2;
            this.framesRight.clipRegion = texture2;
            this.framesTop.clipRegion = texture3;
            this.bottomBand.clipRegion = texture3;
            // All four rows use the same preview mesh; only colors and materials tell players
            // apart.
            this.carPreviews[0] = ObjectLoader.loadObject(this.carPreviews[0], "matPreview.jet", null, null, null, null, 0.95f, null);
            this.carPreviews[1] = ObjectLoader.loadObject(this.carPreviews[1], "matPreview.jet", null, null, null, null, 0.95f, null);
            this.carPreviews[2] = ObjectLoader.loadObject(this.carPreviews[2], "matPreview.jet", null, null, null, null, 0.95f, null);
            this.carPreviews[3] = ObjectLoader.loadObject(this.carPreviews[3], "matPreview.jet", null, null, null, null, 0.95f, null);
            this.carRenderer.cameraTarget = ObjectLoader.getTexture("menuEnv.jpg");
            this.metalEnvTexture = ObjectLoader.getTexture("menuEnvMetal.jpg");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        int n2;
        if (this.profile.dClassUnlocked || this.profile.allUnlocked) {
            n2 = 4;
        }
        else {
            n2 = 3;
        }
        this.classSpinner.setButtonCount(n2);
        this.classSpinner.setButtonName(0, "Class C");
        this.classSpinner.setButtonName(1, "Class B");
        this.classSpinner.setButtonName(2, "Class A");
        if (n2 > 3) {
            this.classSpinner.setButtonName(3, "Class D");
        }
        // Non-perspective camera aimed at preview 0; onLoad reframes it for each state.
        final Frustum camera = this.carRenderer.getCamera();
        camera.lookAt(this.carPreviews[0]);
        camera.setWideAngle(60.0f);
        camera.setPerspective(false);
        this.carRenderer.addObject(this.carPreviews[0]);
        this.carRenderer.addObject(this.carPreviews[1]);
        this.carRenderer.addObject(this.carPreviews[2]);
        this.carRenderer.addObject(this.carPreviews[3]);
        // unload removes these two overlay objects, so each load adds them back.
        this.overlayRenderer.addObject(this.fadeQuad);
        this.overlayRenderer.addObject(this.loadingLabel);
        this.carPreviews[0].setColor(carInfo);
        applyMetalMaterial(this.carPreviews[0], selectedPackIndex, this.metalEnvTexture);
        this.carPreviews[1].setColor(carInfo);
        applyMetalMaterial(this.carPreviews[1], selectedPackIndex, this.metalEnvTexture);
        this.carPreviews[2].setColor(carInfo);
        applyMetalMaterial(this.carPreviews[2], selectedPackIndex, this.metalEnvTexture);
        this.carPreviews[3].setColor(carInfo);
        applyMetalMaterial(this.carPreviews[3], selectedPackIndex, this.metalEnvTexture);
        // Previews sit in one line, 0.9 units apart toward negative x, in row order.
        this.carPreviews[0].y = 0.0f;
        this.carPreviews[1].y = 0.0f;
        this.carPreviews[2].y = 0.0f;
        this.carPreviews[3].y = 0.0f;
        this.carPreviews[1].x = -0.9f;
        this.carPreviews[2].x = -1.8f;
        this.carPreviews[3].x = -2.7f;
        this.invalidateContext();
    }

    // Sets up the "metal" parts of a car model for the chosen paint material
    private static void applyMetalMaterial(final SceneObject sceneObject, final int n, final TextureSprite atlas) {
        // Only parts whose owner name contains "metal" change, and only if their first and third
        // frameDurations are both 0 or they were tagged "dynamicMetal" earlier. The tag lets later
        // calls find parts already changed, for example after material 1 sets the third value to
        // 0.2.
        final MeshPart[] parts = sceneObject.parts;
        for (int length = parts.length, i = 0; i < length; ++i) {
            final SpriteState sprite = parts[i].owner;
            if (sprite != null && sprite.frameDurations != null && sprite.getName().contains("metal") && ((sprite.frameDurations.length >= 3 && sprite.frameDurations[0] == 0.0f && sprite.frameDurations[2] == 0.0f) || "dynamicMetal".equals(sprite.label))) {
                sprite.label = "dynamicMetal";
                sprite.atlas = null;
                // Materials 0 and 3 use the environment atlas with (0.3, 16, 0.4) and (0.2, 2,
                // 0.2); 1 and 2 use no atlas with (0, 1, 0.2) and (0.4, 32, 0.4); any other number
                // only clears the atlas and tags the part.
                if (n == 1) {
                    sprite.frameDurations[0] = 0.0f;
                    sprite.frameDurations[1] = 1.0f;
                    sprite.frameDurations[2] = 0.2f;
                }
                if (n == 3) {
                    sprite.atlas = atlas;
                    sprite.frameDurations[0] = 0.2f;
                    sprite.frameDurations[1] = 2.0f;
                    sprite.frameDurations[2] = 0.2f;
                }
                if (n == 2) {
                    sprite.frameDurations[0] = 0.4f;
                    sprite.frameDurations[1] = 32.0f;
                    sprite.frameDurations[2] = 0.4f;
                }
                if (n == 0) {
                    sprite.atlas = atlas;
                    sprite.frameDurations[0] = 0.3f;
                    sprite.frameDurations[1] = 16.0f;
                    sprite.frameDurations[2] = 0.4f;
                }
            }
        }
    }

    @Override
    public final void onEnter() {
    }

    /**
     * Reverses load: previews leave the car renderer and are released, along with the metal
     * texture, button and frame resources and the inherited assets.
     */
    @Override
    public final void unload() {
        this.carRenderer.removeObject(this.carPreviews[0]);
        this.carRenderer.removeObject(this.carPreviews[1]);
        this.carRenderer.removeObject(this.carPreviews[2]);
        this.carRenderer.removeObject(this.carPreviews[3]);
        this.overlayRenderer.removeObject(this.fadeQuad);
        this.overlayRenderer.removeObject(this.loadingLabel);
        ObjectLoader.releaseObject(this.carPreviews[0]);
        ObjectLoader.releaseObject(this.carPreviews[1]);
        ObjectLoader.releaseObject(this.carPreviews[2]);
        ObjectLoader.releaseObject(this.carPreviews[3]);
        ObjectLoader.releaseTexture(this.metalEnvTexture);
        this.backButton.release();
        this.startButton.release();
        this.yourCarButton.release();
        this.wifiButton.release();
        this.settingsButton.release();
        this.joinButton.release();
        this.hostButton.release();
        this.joinSlot1.release();
        this.joinSlot2.release();
        this.joinSlot3.release();
        this.paintButton.release();
        this.tuningButton.release();
        this.framesLeft.release();
        this.framesRight.release();
        this.framesTop.release();
        this.bottomBand.release();
        this.unloadAssets();
    }

    @Override
    public final void onMessage(final MotionEventData motionEventData) {
    }

    /**
     * Routes the back key to the same handler as the on-screen back button, so its effect depends
     * on screenState in the same way.
     */
    @Override
    public final void onPurchaseCompleted(final KeyEventData keyEventData) {
        // Android back key
        if (keyEventData.getKeyCode() == 4) {
            this.onSelected(this.backButton);
        }
    }

    /**
     * Dispatches every button press. Back is handled first by screenState, every control then also
     * goes to the inherited onButtonClicked, and the remaining identity checks match distinct
     * controls, so only the branch for the pressed control runs.
     */
    @Override
    public final void onSelected(final InputControl inputControl) {
        if (inputControl == this.backButton) {
            // From settings or car select, back returns to the lobby; a client leaving car select
            // first sends CU so the host sees its new car. A failed send drops the session to the
            // menu.
            if (this.screenState == 2 || this.screenState == 3) {
                try {
                    if (!this.hostMode && this.screenState == 3) {
                        this.sendCarUpdate();
                    }
                    this.showLobby();
                }
                catch (Exception ex2) {
                    this.statusLabel.setText(MultiplayerScreen.connectionFailedText);
                    this.statusLabel.visible = true;
                    this.resetToMenu();
                }
            }
            else if (this.screenState == 1) {
                if (this.connectionManager != null) {
                    this.connectionManager.server.stopAccepting();
                    if (this.hostMode) {
                        this.connectionManager.closeConnections();
                    }
                    else {
                        try {
                            this.connectionManager.sendText("DC:0");
                        }
                        catch (Exception ex3) {}
                        this.connectionManager.client.close();
                    }
                }
                this.statusLabel.visible = false;
                this.resetToMenu();
            }
            else if (this.screenState == 4) {
                this.statusLabel.visible = false;
                this.resetToMenu();
            }
            else if (this.screenState == 0 || this.screenState == 5) {
                final POGameServiceActivity gameServiceActivity = GameEngine.getGameServiceActivity();
                if (gameServiceActivity != null && POGameServiceActivity.isConnected()) {
                    gameServiceActivity.leaveRooms();
                }
                if (MultiplayerScreen.netListener != null) {
                    MultiplayerScreen.netListener.stop();
                    MultiplayerScreen.netListener.close();
                }
                if (this.connectionManager != null) {
                    this.connectionManager.server.stopAccepting();
                    this.connectionManager.closeAll();
                }
                this.host.requestScene("menu");
            }
        }
        // Every selection, back included, also goes to the inherited handler.
        this.onButtonClicked(inputControl);
        if (inputControl == this.wifiButton) {
            // Opens the system WiFi settings page through its intent action.
            GameSettings.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
        if (inputControl == this.yourCarButton) {
            this.showCarSelect();
        }
        // Paint mode: swaps the tuning widgets for the paint widgets, shows only the own preview
        // and focuses the color picker.
        if (inputControl == this.paintButton) {
            this.introAnims.hide();
            this.lobbyAnims.show();
            this.carSlotNodes[0].visible = false;
            this.carSlotNodes[1].visible = false;
            this.carSlotNodes[2].visible = false;
            this.carSlotNodes[3].visible = false;
            this.carSlotNodes[MultiplayerScreen.playerSlot].visible = true;
            this.uiRenderer.selectChild(this.colorPicker);
        }
        // Tuning mode: recomputes stats, moves each slider to its stored unit value and hides the
        // previews while the stat widgets show.
        if (inputControl == this.tuningButton) {
            this.refreshCarPreview();
            this.downforceSlider.setSelectedIndex(this.carSetup.downforceUnits);
            this.engineSlider.setSelectedIndex(this.carSetup.engineUnits);
            this.suspensionSlider.setSelectedIndex(this.carSetup.suspensionUnits);
            this.carSlotNodes[0].visible = false;
            this.carSlotNodes[1].visible = false;
            this.carSlotNodes[2].visible = false;
            this.carSlotNodes[3].visible = false;
            this.lobbyAnims.hide();
            this.introAnims.show();
            this.uiRenderer.selectChild(this.downforceSlider);
        }
        // hostMode is set before setup, so showLobby fills the host row and reads the settings
        // spinners.
        if (inputControl == this.hostButton) {
            this.statusLabel.visible = false;
            this.hostMode = true;
            try {
                this.statusLabel.visible = false;
                this.startLanHost();
                this.showLobby();
            }
            catch (Exception ex4) {
                this.statusLabel.setText(MultiplayerScreen.connectionFailedText);
                this.statusLabel.visible = true;
            }
        }
        if (inputControl == this.joinButton) {
            this.statusLabel.visible = false;
            this.hostMode = false;
            this.showJoinWait();
        }
        // A join button connects only after onUdpData stored an address for its slot.
        if (inputControl == this.joinSlot1 && this.joinAddresses[0] != null) {
            this.clearPlayerLabels();
            this.connectionManager.connect(this.joinAddresses[0], this.port);
        }
        if (inputControl == this.joinSlot2 && this.joinAddresses[1] != null) {
            this.clearPlayerLabels();
            this.connectionManager.connect(this.joinAddresses[1], this.port);
        }
        if (inputControl == this.joinSlot3 && this.joinAddresses[2] != null) {
            this.clearPlayerLabels();
            this.connectionManager.connect(this.joinAddresses[2], this.port);
        }
        if (inputControl == this.settingsButton) {
            this.showSettings();
        }
        if (inputControl == this.startButton) {
            if (this.hostMode) {
                // The host fills raceSettings: its own car first, then each client's car or a
                // random 0 to 2 for an empty slot, then two random cars. For example own car 2 and
                // clients [5, empty, 9] in an eight-car class give [2, 5, r, 0, r, r].
                this.raceSettings[0] = MultiplayerScreen.carIndex;
                final MenuItem[] remotePlayers = this.remotePlayers;
                int n = 1;
                for (int length = remotePlayers.length, i = 0; i < length; ++i) {
                    final MenuItem menuItem = remotePlayers[i];
                    if (menuItem != null) {
                        // Out-of-range ids become car 0, matching what the lobby table displayed.
                        this.raceSettings[n] = isIndex(menuItem.id, GameProgress.cupTracks[MultiplayerScreen.carClass].length) ? menuItem.id : 0;
                    }
                    else {
                        this.raceSettings[n] = (int)(Math.random() * 3.0);
                    }
                    ++n;
                }
                this.raceSettings[4] = (int)(Math.random() * 3.0);
                this.raceSettings[5] = (int)(Math.random() * 3.0);
                final int[] raceSettings = this.raceSettings;
                // settingsText ends up as ":a:b:c:d:e:f", a colon before each of the six values,
                // and is handed to StateSendThread.
                String settingsText = "";
                for (int length2 = raceSettings.length, j = 0; j < length2; ++j) {
                    final int n2 = raceSettings[j];
                    final StringBuilder sb = new StringBuilder(String.valueOf(settingsText));
                    final String s = ":";
                    final int n3 = n2;
                    settingsText = sb.append(s).append(n3).toString();
                }
                // startRace runs first; connected is then set so release, after the race, treats
                // the session as live and returns to the lobby.
                this.startRace(MultiplayerScreen.cupIndex, MultiplayerScreen.trackIndex, MultiplayerScreen.carClass, MultiplayerScreen.laps, this.raceSettings);
                this.connectionManager.connected = true;
                // connectionCount is 0 for the host; a client sets it to its slot on PP.
                this.connectionManager.connectionCount = 0;
                new StateSendThread(this, settingsText).start();
                this.loadingLabel.visible = true;
                this.fadeQuad.visible = true;
            }
            else {
                // Client: toggling ready hides or shows the car button, relabels start and sends
                // the new state in a CU message; a failed send returns to the menu.
                this.readyFlag = !this.readyFlag;
                this.yourCarButton.visible = (!this.readyFlag);
                this.startButton.setText(this.readyFlag ? MultiplayerScreen.changeCarText : MultiplayerScreen.readyText);
                try {
                    this.sendCarUpdate();
                }
                catch (Exception ex5) {
                    this.statusLabel.setText(MultiplayerScreen.connectionFailedText);
                    this.statusLabel.visible = true;
                    this.resetToMenu();
                }
            }
        }
    }

    /**
     * Sends CU:name:car:ready:argb:material:score, seven fields, the exact count the host accepts.
     * For example "CU:player:2:1:-65536:0:340" reports car 2, ready, ARGB red, material 0 and
     * score 340. Send failures reach the caller as EngineException.
     */
    private void sendCarUpdate() throws EngineException {
        final int scoreFor = GameProgress.cupTracks[MultiplayerScreen.carClass][MultiplayerScreen.carIndex].scoreFor(this.carSetup);
        final ConnectionManager connectionManager = this.connectionManager;
        final StringBuilder sb = new StringBuilder("CU:");
        final String playerName = this.profile.playerName;
        final StringBuilder sb2 = new StringBuilder(String.valueOf(sb.append(playerName).toString()));
        final String s = ":";
        final StringBuilder sb3 = new StringBuilder(String.valueOf(sb2.append(s).toString()));
        final int carIndex = MultiplayerScreen.carIndex;
        final StringBuilder sb4 = new StringBuilder(String.valueOf(sb3.append(carIndex).toString()));
        final String s2 = ":";
        final StringBuilder sb5 = new StringBuilder(String.valueOf(sb4.append(s2).toString()));
        final String s3 = this.readyFlag ? "1" : "0";
        final StringBuilder sb6 = new StringBuilder(String.valueOf(sb5.append(s3).toString()));
        final String s4 = ":";
        final StringBuilder sb7 = new StringBuilder(String.valueOf(sb6.append(s4).toString()));
        final int argb = carInfo.toArgb();
        final StringBuilder sb8 = new StringBuilder(String.valueOf(sb7.append(argb).toString()));
        final String s5 = ":";
        final StringBuilder sb9 = new StringBuilder(String.valueOf(sb8.append(s5).toString()));
        final int packIndex = selectedPackIndex;
        final StringBuilder sb10 = new StringBuilder(String.valueOf(sb9.append(packIndex).toString()));
        final String s6 = ":";
        final StringBuilder sb11 = new StringBuilder(String.valueOf(sb10.append(s6).toString()));
        final int n = scoreFor;
        connectionManager.sendText(sb11.append(n).toString());
    }

    /**
     * Client side: connecting to a host opens the lobby and sends the CC registration at once;
     * onLoad repeats it until PP arrives. A failed send falls back to onConnectFailed.
     */
    @Override
    public final void onClientConnected(final ClientConnection clientConnection) {
        this.showLobby();
        try {
            final int scoreFor = GameProgress.cupTracks[MultiplayerScreen.carClass][MultiplayerScreen.carIndex].scoreFor(this.carSetup);
            final ConnectionManager connectionManager = this.connectionManager;
            final StringBuilder sb = new StringBuilder("CC:");
            final String playerName = this.profile.playerName;
            final StringBuilder sb2 = new StringBuilder(String.valueOf(sb.append(playerName).toString()));
            final String s = ":";
            final StringBuilder sb3 = new StringBuilder(String.valueOf(sb2.append(s).toString()));
            final int carIndex = MultiplayerScreen.carIndex;
            final StringBuilder sb4 = new StringBuilder(String.valueOf(sb3.append(carIndex).toString()));
            final String s2 = ":";
            final StringBuilder sb5 = new StringBuilder(String.valueOf(sb4.append(s2).toString()));
            final int argb = carInfo.toArgb();
            final StringBuilder sb6 = new StringBuilder(String.valueOf(sb5.append(argb).toString()));
            final String s3 = ":";
            final StringBuilder sb7 = new StringBuilder(String.valueOf(sb6.append(s3).toString()));
            final int packIndex = selectedPackIndex;
            final StringBuilder sb8 = new StringBuilder(String.valueOf(sb7.append(packIndex).toString()));
            final String s4 = ":";
            final StringBuilder sb9 = new StringBuilder(String.valueOf(sb8.append(s4).toString()));
            final int n = scoreFor;
            connectionManager.sendText(sb9.append(n).toString());
        }
        catch (Exception ex) {
            this.onConnectFailed();
        }
        final ConnectionManager connectionManager2 = this.connectionManager;
        clientConnection.getAddress();
    }

    /**
     * Shows the failure text and returns to the menu, closing whatever session remains.
     */
    @Override
    public final void onConnectFailed() {
        this.statusLabel.setText(MultiplayerScreen.connectionFailedText);
        this.statusLabel.visible = true;
        this.resetToMenu();
    }

    /**
     * Host side: clears rows 2 to 4, then keeps each remote entry whose connection differs from
     * the closed one and empties the rest, null slots included, before rebroadcasting the list.
     */
    @Override
    public final void onConnectionClosed(final ServerConnection serverConnection) {
        this.playerName2.setText("- - - - - - ");
        this.playerName3.setText("- - - - - - ");
        this.playerName4.setText("- - - - - - ");
        this.carSlotNodes[1].visible = false;
        this.carSlotNodes[2].visible = false;
        this.carSlotNodes[3].visible = false;
        this.playerScore2.setText("- - - ");
        this.playerScore3.setText("- - - ");
        this.playerScore4.setText("- - - ");
        for (int i = 0; i < this.remotePlayers.length; ++i) {
            final MenuItem menuItem = this.remotePlayers[i];
            if (menuItem != null && serverConnection != menuItem.icon) {
                this.playerNameLabels[i + 1].setText(menuItem.title);
            }
            else {
                this.playerNameLabels[i + 1].setText("- - - - - - ");
                this.playerCarLabels[i + 1].setText("- - - - - - ");
                this.playerScoreLabels[i + 1].setText("- - - ");
                this.carSlotNodes[i + 1].visible = false;
                this.remotePlayers[i] = null;
            }
        }
        this.sendPlayerList();
    }

    /**
     * A client is not listed here; it gets an entry only when its CC message arrives.
     */
    @Override
    public final void onConnectionAccepted(final ServerConnection serverConnection) {
    }

    /**
     * Losing the client socket returns the client to the menu.
     */
    @Override
    public final void onClientClosed() {
        this.resetToMenu();
    }

    /**
     * Host-side message handler: each message is split on ':' and the first field picks the kind.
     * Malformed numbers become 0 through parseIntSafe, and car ids out of range are shown as car
     * 0.
     */
    @Override
    public final void onConnectionData(final byte[] array, final ServerConnection connectionState) {
        final String[] split = new String(array).split("[:]");
        if (split.length > 1 && this.hostMode) {
            // CU updates the sender's entry, matched by its connection, and needs exactly seven
            // fields.
            if ("CU".equals(split[0]) && split.length == 7) {
                MenuItem menuItem = null;
                for (int n = 0; n < this.remotePlayers.length; ++n) {
                    final MenuItem menuItem2 = this.remotePlayers[n];
                    if (menuItem2 != null && connectionState == menuItem2.icon) {
                        menuItem = menuItem2;
                    }
                }
                if (menuItem == null) {
                    menuItem = new MenuItem("", 0, connectionState);
                }
                menuItem.title = split[1];
                menuItem.id = parseIntSafe(split[2]);
                menuItem.selected = "1".equals(split[3]);
                menuItem.selectedColor = parseIntSafe(split[4]);
                menuItem.borderColor = parseIntSafe(split[5]);
                menuItem.backColor = parseIntSafe(split[6]);
                // Every occupied row is redrawn, not only the sender's, and the list is
                // rebroadcast so clients see the change.
                for (int i = 0; i < this.remotePlayers.length; ++i) {
                    final MenuItem menuItem3 = this.remotePlayers[i];
                    if (menuItem3 != null) {
                        int id = menuItem3.id;
                        final CarModel[] array2 = GameProgress.cupTracks[MultiplayerScreen.carClass];
                        if (!isIndex(id, array2.length)) {
                            id = 0;
                        }
                        final CarModel carModel = array2[id];
                        this.playerCarLabels[i + 1].setText("(" + carModel.name + ")");
                        this.playerNameLabels[i + 1].setText(this.remotePlayers[i].title);
                        this.playerScoreLabels[i + 1].setText(new StringBuilder().append(this.remotePlayers[i].backColor).toString());
                        this.carSlotNodes[i + 1].setColor(new Color(this.remotePlayers[i].selectedColor));
                        applyMetalMaterial(this.carSlotNodes[i + 1], this.remotePlayers[i].borderColor, this.metalEnvTexture);
                        if (this.raceAnims.visible) {
                            this.carSlotNodes[i + 1].visible = true;
                        }
                        this.playerScoreLabels[i + 1].setText(new StringBuilder().append(this.remotePlayers[i].backColor).toString());
                    }
                }
                this.sendPlayerList();
            }
            // DC closes and removes the sender's entry, redraws all rows and rebroadcasts.
            if ("DC".equals(split[0])) {
                for (int j = 0; j < this.remotePlayers.length; ++j) {
                    if (this.remotePlayers[j] != null && connectionState == this.remotePlayers[j].icon) {
                        connectionState.close();
                        this.remotePlayers[j] = null;
                    }
                }
                for (int k = 0; k < this.remotePlayers.length; ++k) {
                    if (this.remotePlayers[k] != null) {
                        this.playerNameLabels[k + 1].setText(this.remotePlayers[k].title);
                        int id2 = this.remotePlayers[k].id;
                        final CarModel[] array3 = GameProgress.cupTracks[MultiplayerScreen.carClass];
                        if (!isIndex(id2, array3.length)) {
                            id2 = 0;
                        }
                        final CarModel carModel2 = array3[id2];
                        this.playerCarLabels[k + 1].setText("(" + carModel2.name + ")");
                        this.carSlotNodes[k + 1].setColor(new Color(this.remotePlayers[k].selectedColor));
                        applyMetalMaterial(this.carSlotNodes[k + 1], this.remotePlayers[k].borderColor, this.metalEnvTexture);
                        if (this.raceAnims.visible) {
                            this.carSlotNodes[k + 1].visible = true;
                        }
                        this.playerScoreLabels[k + 1].setText(new StringBuilder().append(this.remotePlayers[k].backColor).toString());
                    }
                    else {
                        this.playerNameLabels[k + 1].setText("- - - - - - ");
                        this.playerCarLabels[k + 1].setText("- - - - - - ");
                        this.carSlotNodes[k + 1].visible = false;
                        this.playerScoreLabels[k + 1].setText("- - - ");
                    }
                }
                this.sendPlayerList();
            }
            // CC registers a client: any earlier entry for the same connection is removed, the
            // first free slot gets the new entry, and the reply PP:<slot>:<class> tells it which
            // row and class to use. With slot 0 taken and class 0, a new client gets index 1 and
            // "PP:2:0".
            if ("CC".equals(split[0]) && split.length > 5) {
                for (int l = 0; l < this.remotePlayers.length; ++l) {
                    if (this.remotePlayers[l] != null && connectionState == this.remotePlayers[l].icon) {
                        this.remotePlayers[l] = null;
                    }
                }
                MenuItem menuItem4 = null;
                for (int n2 = 0; n2 < this.remotePlayers.length; ++n2) {
                    // The menuItem4 == null test limits creation to the first free slot, while the
                    // loop goes on redrawing every row.
                    if (this.remotePlayers[n2] == null && menuItem4 == null) {
                        menuItem4 = new MenuItem(split[1], parseIntSafe(split[2]), connectionState);
                        menuItem4.selectedColor = parseIntSafe(split[3]);
                        menuItem4.borderColor = parseIntSafe(split[4]);
                        menuItem4.backColor = parseIntSafe(split[5]);
                        this.remotePlayers[n2] = menuItem4;
                        menuItem4.textColor = n2 + 1;
                        connectionState.sendText("PP:" + menuItem4.textColor + ":" + MultiplayerScreen.carClass);
                    }
                    if (this.remotePlayers[n2] != null) {
                        this.playerNameLabels[n2 + 1].setText(this.remotePlayers[n2].title);
                        int id3 = this.remotePlayers[n2].id;
                        final CarModel[] array4 = GameProgress.cupTracks[MultiplayerScreen.carClass];
                        if (!isIndex(id3, array4.length)) {
                            id3 = 0;
                        }
                        final CarModel carModel3 = array4[id3];
                        this.playerCarLabels[n2 + 1].setText("(" + carModel3.name + ")");
                        this.carSlotNodes[n2 + 1].setColor(new Color(this.remotePlayers[n2].selectedColor));
                        applyMetalMaterial(this.carSlotNodes[n2 + 1], this.remotePlayers[n2].borderColor, this.metalEnvTexture);
                        if (this.raceAnims.visible) {
                            this.carSlotNodes[n2 + 1].visible = true;
                        }
                        this.playerScoreLabels[n2 + 1].setText(new StringBuilder().append(this.remotePlayers[n2].backColor).toString());
                    }
                    else {
                        this.playerNameLabels[n2 + 1].setText("- - - - - - ");
                        this.playerCarLabels[n2 + 1].setText("- - - - - - ");
                        this.carSlotNodes[n2 + 1].visible = false;
                        this.playerScoreLabels[n2 + 1].setText("- - - ");
                    }
                }
                // With all three slots taken, the new connection is closed.
                if (menuItem4 == null) {
                    connectionState.close();
                }
                connectionState.state = 4;
                this.sendPlayerList();
            }
        }
    }

    /**
     * Broadcasts the whole table: PL:name:0:car:argb:material:score for the host,
     * PL:title:slot:car:color:material:score for each client in slots 1 to 3 and PL:_:slot:-1 for
     * empty ones, then the three status bytes. Clients rely on the negative car id to clear a row.
     */
    private void sendPlayerList() {
        final int scoreFor = GameProgress.cupTracks[MultiplayerScreen.carClass][MultiplayerScreen.carIndex].scoreFor(this.carSetup);
        this.connectionManager.broadcastText(new StringBuilder("PL:" + this.profile.playerName + ":0:" + MultiplayerScreen.carIndex + ":" + carInfo.toArgb() + ":" + selectedPackIndex).append(":").append(scoreFor).toString());
        for (int i = 0; i < this.remotePlayers.length; ++i) {
            final MenuItem menuItem = this.remotePlayers[i];
            if (menuItem != null) {
                this.connectionManager.broadcastText("PL:" + menuItem.title + ":" + (i + 1) + ":" + menuItem.id + ":" + menuItem.selectedColor + ":" + menuItem.borderColor + ":" + menuItem.backColor);
            }
            else {
                this.connectionManager.broadcastText("PL:_:" + (i + 1) + ":-1");
            }
        }
        // Status bytes are 0, RaceScreen.headerByte and 6.
        this.statusBytes[0] = 0;
        this.statusBytes[1] = RaceScreen.headerByte;
        this.statusBytes[2] = 6;
        this.connectionManager.broadcast(this.statusBytes);
    }

    /**
     * Returns 0 for any text that is not a decimal int, so malformed fields read as 0 rather than
     * throwing.
     */
    private static int parseIntSafe(final String s) {
        int value = 0;
        try {
            value = Integer.parseInt(s);
        }
        catch (NumberFormatException ex) {}
        return value;
    }

    /**
     * True for 0 ≤ index < length; a negative index or a length of 0 gives false.
     */
    private static boolean isIndex(final int index, final int length) {
        return index >= 0 && index < length;
    }

    /**
     * Client-side handler for PP, PL, GU and GS. Indices taken from a message are range-checked
     * before they reach an array, and a failed check returns, dropping the rest of the message.
     */
    @Override
    public final void onClientData(final byte[] array) {
        final String[] split = new String(array).split("[:]");
        if (split.length > 1 && !this.hostMode) {
            // PP assigns this client's row and class; the slot must be 0 to 3 and the class a
            // valid cupTracks index. It sets joinPending, which stops the CC resend, and stores
            // the slot as connectionCount.
            if ("PP".equals(split[0]) && split.length > 2) {
                final int slot = parseIntSafe(split[1]);
                final int classIndex = parseIntSafe(split[2]);
                if (!isIndex(slot, this.carSlotNodes.length) || !isIndex(classIndex, GameProgress.cupTracks.length)) {
                    return;
                }
                MultiplayerScreen.playerSlot = slot;
                MultiplayerScreen.carClass = classIndex;
                this.carSlotNodes[slot].setColor(carInfo);
                applyMetalMaterial(this.carSlotNodes[slot], selectedPackIndex, this.metalEnvTexture);
                final CarModel carModel = GameProgress.cupTracks[MultiplayerScreen.carClass][MultiplayerScreen.carIndex];
                this.playerCarLabels[slot].setText("(" + carModel.name + ")");
                this.playerScoreLabels[slot].setText(new StringBuilder().append(carModel.scoreFor(this.carSetup)).toString());
                this.joinPending = true;
                this.connectionManager.connectionCount = slot;
            }
            // PL rows with a car id of 0 or more need seven fields; a negative id means an empty
            // row. A car id past the class list shows car 0.
            if ("PL".equals(split[0]) && split.length > 3) {
                final int slot = parseIntSafe(split[2]);
                final int carId = parseIntSafe(split[3]);
                if (!isIndex(slot, this.playerNameLabels.length) || (carId >= 0 && split.length <= 6)) {
                    return;
                }
                if (carId >= 0) {
                    final int colorArgb = parseIntSafe(split[4]);
                    final int material = parseIntSafe(split[5]);
                    final int score = parseIntSafe(split[6]);
                    this.remoteColors[slot] = new Color(colorArgb);
                    this.remoteMaterialIds[slot] = material;
                    this.playerNameLabels[slot].setText(split[1]);
                    CarModel carModel2 = GameProgress.cupTracks[MultiplayerScreen.carClass][0];
                    if (carId < GameProgress.cupTracks[MultiplayerScreen.carClass].length) {
                        carModel2 = GameProgress.cupTracks[MultiplayerScreen.carClass][carId];
                    }
                    this.playerCarLabels[slot].setText("(" + carModel2.name + ")");
                    // The client's own row keeps its local paint and material in the preview.
                    if (slot != MultiplayerScreen.playerSlot) {
                        this.carSlotNodes[slot].setColor(this.remoteColors[slot]);
                        applyMetalMaterial(this.carSlotNodes[slot], material, this.metalEnvTexture);
                    }
                    if (this.raceAnims.visible) {
                        this.carSlotNodes[slot].visible = true;
                    }
                    this.playerScoreLabels[slot].setText(new StringBuilder().append(score).toString());
                }
                else {
                    this.playerNameLabels[slot].setText("- - - - - - ");
                    this.playerCarLabels[slot].setText("- - - - - - ");
                    this.carSlotNodes[slot].visible = false;
                    this.playerScoreLabels[slot].setText("- - - ");
                    this.remoteColors[slot] = null;
                }
            }
            // GU needs a second field of 0 or 1 and seven fields. Only the class is validated
            // here; refreshLabels ignores out-of-range cup or track values. A class change resets
            // the car to 0 and reports it with CU.
            if ("GU".equals(split[0]) && ("1".equals(split[1]) || "0".equals(split[1])) && split.length > 6) {
                final int classIndex = parseIntSafe(split[5]);
                if (!isIndex(classIndex, GameProgress.cupTracks.length)) {
                    return;
                }
                MultiplayerScreen.cupIndex = parseIntSafe(split[3]);
                MultiplayerScreen.trackIndex = parseIntSafe(split[4]);
                MultiplayerScreen.laps = parseIntSafe(split[6]);
                if (classIndex != MultiplayerScreen.carClass) {
                    MultiplayerScreen.carClass = classIndex;
                    MultiplayerScreen.carIndex = 0;
                    try {
                        this.sendCarUpdate();
                    }
                    catch (EngineException ex) {
                        this.statusLabel.setText(MultiplayerScreen.connectionFailedText);
                        this.statusLabel.visible = true;
                        this.resetToMenu();
                    }
                }
                this.refreshLabels();
            }
            // GS starts the race: fields 3 to 6 are cup, track, class and laps and fields 7 to 12
            // the six car positions, so at least thirteen fields are needed; field 2 is parsed and
            // discarded.
            if ("GS".equals(split[0]) && "1".equals(split[1]) && split.length > 12) {
                parseIntSafe(split[2]);
                final int cupNumber = parseIntSafe(split[3]);
                final int trackNumber = parseIntSafe(split[4]);
                final int classNumber = parseIntSafe(split[5]);
                final int lapCount = parseIntSafe(split[6]);
                if (!isIndex(classNumber, GameProgress.cupTracks.length) || !isIndex(cupNumber, this.cups.length) || !isIndex(trackNumber, this.cups[cupNumber].tracks.length)) {
                    return;
                }
                this.raceSettings[0] = parseIntSafe(split[7]);
                this.raceSettings[1] = parseIntSafe(split[8]);
                this.raceSettings[2] = parseIntSafe(split[9]);
                this.raceSettings[3] = parseIntSafe(split[10]);
                this.raceSettings[4] = parseIntSafe(split[11]);
                this.raceSettings[5] = parseIntSafe(split[12]);
                // When the class changed, this client's own entry is reset to car 0.
                if (classNumber != MultiplayerScreen.carClass) {
                    MultiplayerScreen.carClass = classNumber;
                    this.raceSettings[MultiplayerScreen.playerSlot] = 0;
                }
                // Any car position outside the class list cancels the start silently.
                for (int i = 0; i < this.raceSettings.length; ++i) {
                    if (!isIndex(this.raceSettings[i], GameProgress.cupTracks[MultiplayerScreen.carClass].length)) {
                        return;
                    }
                }
                this.startRace(cupNumber, trackNumber, MultiplayerScreen.carClass, lapCount, this.raceSettings);
                // A client clears connected, so release judges the session only by the socket
                // state.
                this.connectionManager.connected = false;
                this.loadingLabel.visible = true;
                this.fadeQuad.visible = true;
            }
        }
    }

    /**
     * Client side: while searching, each GM announcement with this gameId from a new address fills
     * the first hidden join button with its second field; once all three are visible, further
     * hosts are ignored. For example "GM:host's game:257:1" splits into four fields and shows
     * "host's game".
     */
    @Override
    public final void onUdpData(final byte[] array, final InetAddress inetAddress) {
        final String[] split = new String(array).split("[:]");
        if (split.length > 1 && !this.hostMode
                && this.screenState == 4 && "GM".equals(split[0])
                && split.length > 2 && parseIntSafe(split[2]) == this.gameId
                && this.addressToSlot.get(inetAddress.getHostAddress()) == null) {
            for (int i = 0; i < this.joinSlots.length; ++i) {
                if (!this.joinSlots[i].visible) {
                    this.joinAddresses[i] = inetAddress;
                    this.addressToSlot.put(inetAddress.getHostAddress(), this.joinSlots[i]);
                    this.joinSlots[i].setText(split[1]);
                    this.joinSlots[i].visible = true;
                    this.searchingLabel.visible = false;
                    return;
                }
            }
        }
    }

    /**
     * Hands race data to RaceScreen statics: laps stored one less (4 becomes 3), the connection
     * manager, six cars, colors, materials, names and the track, then points the connection
     * callbacks at the racing scene, which must implement ConnectionListener for the cast to
     * succeed.
     */
    private void startRace(final int cupNumber, final int trackNumber, final int classNumber, final int lapCount, final int[] carIndices) {
        RaceScreen.totalLaps = lapCount - 1;
        RaceScreen.aiEnabled = true;
        RaceScreen.controller = this.connectionManager;
        RaceScreen.bonusCount = MultiplayerScreen.carIndex;
        // The host moves every server connection to state 1.
        if (this.hostMode) {
            final ConnectionManager connectionManager = this.connectionManager;
            for (int length = connectionManager.connections.length, i = 0; i < length; ++i) {
                connectionManager.connections[i].state = 1;
            }
        }
        // carIndices[0] becomes playerModel and entries 1 to 5 fill carModels 0 to 4, so all six
        // must be valid for the class.
        final CarModel[] array2 = GameProgress.cupTracks[classNumber];
        RaceScreen.playerModel = array2[carIndices[0]];
        RaceScreen.carModels[0] = array2[carIndices[1]];
        RaceScreen.carModels[1] = array2[carIndices[2]];
        RaceScreen.carModels[2] = array2[carIndices[3]];
        RaceScreen.carModels[3] = array2[carIndices[4]];
        RaceScreen.carModels[4] = array2[carIndices[5]];
        // Slots 1 to 5 first get random colors and material code 0; known players then overwrite
        // them.
        GameProgress.resetColors();
        RaceScreen.avatars[1].copyFrom(GameProgress.getRandomColor());
        RaceScreen.opponentMaterials[1] = GameProgress.packCarCode(0);
        RaceScreen.avatars[2].copyFrom(GameProgress.getRandomColor());
        RaceScreen.opponentMaterials[2] = GameProgress.packCarCode(0);
        RaceScreen.avatars[3].copyFrom(GameProgress.getRandomColor());
        RaceScreen.opponentMaterials[3] = GameProgress.packCarCode(0);
        RaceScreen.avatars[4].copyFrom(GameProgress.getRandomColor());
        RaceScreen.opponentMaterials[4] = GameProgress.packCarCode(0);
        RaceScreen.avatars[5].copyFrom(GameProgress.getRandomColor());
        RaceScreen.opponentMaterials[5] = GameProgress.packCarCode(0);
        this.carSetup.color = new Color(carInfo);
        this.carSetup.material = selectedPackIndex;
        // Host: its own paint in slot 0 and each client's in slot i+1. Client: slots 0 to 3 from
        // PL data wherever a color was received.
        if (this.hostMode) {
            RaceScreen.avatars[0] = carInfo;
            RaceScreen.opponentMaterials[0] = selectedPackIndex;
            for (int j = 0; j < this.remotePlayers.length; ++j) {
                if (this.remotePlayers[j] != null) {
                    RaceScreen.avatars[j + 1] = new Color(this.remotePlayers[j].selectedColor);
                    RaceScreen.opponentMaterials[j + 1] = this.remotePlayers[j].borderColor;
                }
            }
        }
        else {
            for (int k = 0; k < 4; ++k) {
                if (this.remoteColors[k] != null) {
                    RaceScreen.avatars[k] = this.remoteColors[k];
                    RaceScreen.opponentMaterials[k] = this.remoteMaterialIds[k];
                }
            }
        }
        // Placeholder names become empty strings, so empty rows carry no name into the race.
        RaceScreen.opponentNames[0] = ("- - - - - - ".equals(this.playerNameLabels[0].getText()) ? "" : this.playerNameLabels[0].getText());
        RaceScreen.opponentNames[1] = ("- - - - - - ".equals(this.playerNameLabels[1].getText()) ? "" : this.playerNameLabels[1].getText());
        RaceScreen.opponentNames[2] = ("- - - - - - ".equals(this.playerNameLabels[2].getText()) ? "" : this.playerNameLabels[2].getText());
        RaceScreen.opponentNames[3] = ("- - - - - - ".equals(this.playerNameLabels[3].getText()) ? "" : this.playerNameLabels[3].getText());
        final CupBase cupBase = this.cups[cupNumber];
        RaceScreen.currentTrack = cupBase.tracks[trackNumber];
        RaceScreen.trackSave = cupBase;
        RaceScreen.clearModes();
        // From here on, connection messages go to the racing scene until release rebinds them to
        // this screen.
        final ConnectionListener connectionListener = (ConnectionListener) this.host.getScene("racing");
        this.connectionManager.setClientListener(connectionListener);
        this.connectionManager.setUdpListener(connectionListener);
        this.connectionManager.startChannels();
        for (int l = 0; l < this.connectionManager.connections.length; ++l) {
            this.connectionManager.connections[l].setListener(connectionListener);
        }
    }

    /**
     * Reacts when a control's selection settles: the car wheel, the cup spinner and the three
     * tuning sliders.
     */
    @Override
    public final void onDeselected(final InputControl inputControl) {
        if (inputControl == this.carWheel) {
            // The wheel label is the car's index in the class list, as set in showCarSelect and
            // initialize.
            MultiplayerScreen.carIndex = Integer.parseInt(this.carWheel.getSelectedLabel());
            this.refreshCarPreview();
        }
        if (inputControl == this.cupSpinner) {
            // Choosing a cup rebuilds the track spinner with its unlocked tracks, ids set to each
            // track's index in the cup, and jumps to the first one.
            final int cupNumber = Integer.parseInt(this.cupSpinner.getSelectedLabel());
            int n = 0;
            for (int i = 0; i < this.cups[cupNumber].tracks.length; ++i) {
                if (!this.isTrackLocked(this.cups[cupNumber].tracks[i])) {
                    ++n;
                }
            }
            this.trackSpinner.setButtonCount(n);
            int n2 = 0;
            for (int j = 0; j < this.cups[cupNumber].tracks.length; ++j) {
                if (n2 >= n) {
                    break;
                }
                if (!this.isTrackLocked(this.cups[cupNumber].tracks[j])) {
                    this.trackSpinner.setButton(n2, this.cups[cupNumber].tracks[j].name, new StringBuilder().append(j).toString());
                    ++n2;
                }
            }
            this.trackSpinner.setSelectedIndex(0);
        }
        // Slider positions are stored as tuning units and the stats recomputed.
        if (inputControl == this.downforceSlider) {
            final int selectedIndex = this.downforceSlider.selectedIndex2;
            this.carSetup.downforceUnits = selectedIndex;
            this.refreshCarPreview();
        }
        if (inputControl == this.engineSlider) {
            final int selectedIndex = this.engineSlider.selectedIndex2;
            this.carSetup.engineUnits = selectedIndex;
            this.refreshCarPreview();
        }
        if (inputControl == this.suspensionSlider) {
            final int selectedIndex = this.suspensionSlider.selectedIndex2;
            this.carSetup.suspensionUnits = selectedIndex;
            this.refreshCarPreview();
        }
    }

    /**
     * Paints the own preview with the picker's color, or the default color when the picker has
     * none, and applies the current material.
     */
    @Override
    protected final void refresh() {
        Color carPreviewColor = this.colorPicker.getColor();
        if (carPreviewColor == null) {
            carPreviewColor = new Color(GameProgress.defaultColor);
        }
        if (MultiplayerScreen.carIndex >= 0) {
            this.carPreviews[MultiplayerScreen.playerSlot].setColor(carPreviewColor);
            applyMetalMaterial(this.carPreviews[MultiplayerScreen.playerSlot], selectedPackIndex, this.metalEnvTexture);
        }
    }

    /**
     * Recomputes the stat display for the current class and car with the stored tuning units.
     */
    private void refreshCarPreview() {
        final CarModel carModel = GameProgress.cupTracks[MultiplayerScreen.carClass][MultiplayerScreen.carIndex];
        this.selectedModels[0] = carModel;
        this.applyCarStats(0, this.carSetup.downforceUnits, this.carSetup.engineUnits, this.carSetup.suspensionUnits, this.selectedModels, null);
    }
}
