/*
 * Runs a car choice screen: a wheel of cars, tuning sliders, a paint tab and a turning 3D car on a
 * platform with a shadow quad, drawn in a scene layer, a frame layer and a menu layer. initialize
 * builds layers and listeners; load sets lock flags, builds the car lists and loads the platform
 * and first car; release readies each visit through onStop's layout and resetSelection. Each
 * onLoad call turns the car, eases the camera, rebuilds the shadow and counts down to the race.
 * Presses reach onSelected and value changes reach onDeselected, whose model swaps finish in
 * onObjectLoaded and onTextureLoaded under listLock. Choices leave through RaceScreen statics, the
 * career and the progress save.
 */
package net.po.pequenosvelozestwo.race;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Listener;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.Model;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.EntityGroup;
import net.po.enceladus.scene.Frustum;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.scene.Quad;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.SpriteState;
import net.po.enceladus.command.SpriteGroup;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.util.TrigMath;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.SaveSerializer;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.CareerSave;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.cars.CarModel;
import net.po.pequenosvelozestwo.upgrade.CarUpgradeScreen;

/**
 * The screen registers itself as listener on every button, on the option wheel and on the loader
 * calls (loadAsync, queueGlLoad), so all input and every finished load arrive in the methods of
 * this class.
 */
public final class CarTuningScreen extends CarUpgradeScreen implements ControlListener, Listener {

    /**
     * Career being played, or null outside career; when set, prices and money are shown, accept
     * buys, and the chosen car is written into a garage slot of this career.
     */
    public static CareerSave career = null;
    /**
     * Scene that goBack requests; a null value is replaced by "menu" the first time goBack runs.
     */
    public static String returnScreen = null;
    /**
     * When true, every opponent slot gets the wheel's selected index instead of a random one,
     * clamped to the last entry of availableCars.
     */
    public static boolean fixedCarPick = false;
    /**
     * Text of the accept button outside career; release swaps in buyLabel when a career is set.
     */
    private static final String acceptLabel = GameSettings.getString(R.string.gen_accept);
    private static final String buyLabel = GameSettings.getString(R.string.gen_buy);
    /**
     * Index into GameProgress.cupTracks; load resets it to 0 when it is 4 or more, or when it is 3
     * while neither dClassUnlocked nor allUnlocked is set.
     */
    public static int currentClass = 0;

    /**
     * Set in release when RaceScreen.aiEnabled is false and frameDivisor is 2; the players then
     * choose one after the other, player one first.
     */
    private static boolean twoPlayerMode = false;
    /**
     * 0 while player one chooses and 1 for player two; it picks RaceScreen.carPaint or carPaintAlt
     * as the setup the sliders edit.
     */
    private static int playerIndex = 0;
    /**
     * Device ids copied from RaceScreen in release; in two player mode key events are handled only
     * for activePlayerKey, which moves from player one to player two on accept.
     */
    private static long player1Key = -3;
    private static long player2Key = -3;
    private static long activePlayerKey = 0;

    /**
     * Button count of the option wheel; load reassigns it several times and ends with
     * carsInClass.length before building the wheel.
     */
    private int carCount;


    /**
     * Car shown on the platform; onDeselected replaces it when a car with a different model file
     * is chosen, and unload sets it to null.
     */
    private Racer carModel;
    /**
     * Model file of carModel; onDeselected compares it with the chosen car's file to decide
     * whether a reload is needed.
     */
    private String carModelPath;

    private SceneRenderer infoLayer, menuLayer;
    private OptionWheel optionWheel;
    private Quad shadow;
    /**
     * Every car on the wheel in wheel order: the class cars, locked ones included, then the extra
     * career cars; wheel indices index this array.
     */
    private CarModel[] carsInClass;
    /**
     * Pool the opponents are drawn from in onSelected: the unlocked class cars followed by the
     * extras, or carsInClass itself when the counts match.
     */
    private CarModel[] availableCars;
    /**
     * Car at the wheel's selected index, set by onDeselected; while it is null the slider and skin
     * handling there is skipped.
     */
    private CarModel selectedCar;

    /**
     * Wheel groups of the current model, found by findWheelGroups and handed to the Racer after
     * each load.
     */
    private EntityGroup rearRightWheel, rearLeftWheel, frontRightWheel, frontLeftWheel;
    private Frustum camera;
    private MeshPart interior;
    /**
     * Environment texture passed with the low nibble of selectedPackIndex to applyMetalMaterial
     * whenever the car's finish is refreshed.
     */
    private TextureSprite menuEnvTexture;


    /**
     * 3D layer holding the light, car, platform and shadow with its own camera; set as component
     * 0, with infoLayer as 1 and menuLayer as 2.
     */
    private SceneRenderer scene = null;

    // third layer
    private TextLabel2 priceLabel = new TextLabel2("", 0, 0);
    /**
     * Career money as "<money> Cr"; release shows it only when a career is set.
     */
    private TextLabel2 moneyLabel = new TextLabel2("", 0, 0);
    private TextLabel2 infoLabelOne = new TextLabel2("", 0, 0);
    private TextLabel2 infoLabelTwo = new TextLabel2("", 0, 0);
    private TextLabel2 infoLabelThree = new TextLabel2("", 0, 0);
    /**
     * Panel behind the price, textured with cpanel.png in load; shown only in career.
     */
    private SceneObject2 controlPanel = new SceneObject2();
    /**
     * Widgets of each tab, listed in initialize; onSelected hides two groups and then shows the
     * third, so widgets shared by two groups stay visible.
     */
    private SpriteGroup carGroup = new SpriteGroup();
    private SpriteGroup tuningGroup = new SpriteGroup();
    private SpriteGroup paintGroup = new SpriteGroup();

    private SceneObject2 backdrop = new SceneObject2(null, 0, 0);
    private TextShape backButton =     new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);
    private TextShape acceptButton =   new TextShape(GameSettings.getString(R.string.gen_accept), 0, 0, 200, 30);
    /**
     * Each tab button exists twice because each group shows the other two tabs: the car tab shows
     * paintTabOne and tuningTabOne, the tuning tab carTabTwo and paintTabTwo, the paint tab
     * carTabOne and tuningTabTwo.
     */
    private TextShape tuningTabOne =   new TextShape(GameSettings.getString(R.string.car_tuning), 0, 0, 200, 30);
    private TextShape paintTabOne =    new TextShape(GameSettings.getString(R.string.car_paint), 0, 0, 200, 30);
    private TextShape tuningTabTwo =   new TextShape(GameSettings.getString(R.string.car_tuning), 0, 0, 200, 30);
    private TextShape carTabOne =      new TextShape(GameSettings.getString(R.string.car_car), 0, 0, 200, 30);
    private TextShape carTabTwo =      new TextShape(GameSettings.getString(R.string.car_car), 0, 0, 200, 30);
    private TextShape paintTabTwo =    new TextShape(GameSettings.getString(R.string.car_paint), 0, 0, 200, 30);
    /**
     * Dialog buttons shown together with frame and buyText; cancel alone is shown with
     * notEnoughMoneyText.
     */
    private TextShape yesButton =      new TextShape(GameSettings.getString(R.string.gen_yes), 0, 0, 200, 30);
    private TextShape cancelButton =   new TextShape(GameSettings.getString(R.string.gen_cancel), 0, 0, 200, 30);
    private String selectionTitle = GameSettings.getString(R.string.car_selection);

    /**
     * Camera tilt step from 0 to 15: each onLoad call raises it while the paint tab is open and
     * lowers it otherwise, so at 15 the camera is 1 unit higher and 2.3 instead of 1.8 back.
     */
    private int tiltStep = 0;
    /**
     * Dialog background behind the buy and not-enough-money prompts, textured with frame.jpg.
     */
    private SceneObject2 frame = new SceneObject2();
    private TextLabel2 buyText = new TextLabel2(GameSettings.getString(R.string.car_buy), 0, 0);
    private TextLabel2 notEnoughMoneyText = new TextLabel2(GameSettings.getString(R.string.car_notEnoughMoney), 0, 0);
    /**
     * Output buffers for TrigMath.rotateEulerDegrees; onLoad reads entries 0 to 2 of each as a
     * rotated wheel centre: one is rear right, two rear left, three front left, four front right.
     */
    private float[] cornerOne = {0, 0, 0, 0, 0, 0,
                                 0, 0, 0, 0, 0, 0,
                                 0, 0, 0, 0, 0};
    private float[] cornerTwo = {0, 0, 0, 0, 0, 0,
                                 0, 0, 0, 0, 0, 0,
                                 0, 0, 0, 0, 0};
    private float[] cornerThree = {0, 0, 0, 0, 0, 0,
                                   0, 0, 0, 0, 0, 0,
                                   0, 0, 0, 0, 0};
    private float[] cornerFour = {0, 0, 0, 0, 0, 0,
                                  0, 0, 0, 0, 0, 0,
                                  0, 0, 0, 0, 0};
    /**
     * Title; in two player mode it gains " (P1)" or " (P2)" for the player whose turn it is.
     */
    private TextLabel2 titleLabel = new TextLabel2(selectionTitle, 0, 0);
    /**
     * Side frames share frames.png and the top frame uses frames2.png, all on infoLayer.
     */
    private SceneObject2 framesLeft = new SceneObject2();
    private SceneObject2 framesRight = new SceneObject2();
    private SceneObject2 framesTop = new SceneObject2();

    /**
     * True from the start of a model swap in onDeselected until onObjectLoaded; while set, wheel
     * changes are reverted so only one model load runs at a time.
     */
    private boolean texturesLoading = false;
    /**
     * Counts onLoad calls while the loading panel is shown; at 10 the progress is saved and
     * "racing" is requested. release sets it back to 0.
     */
    private int startCountdown = 0;

    /**
     * Light added to the scene; load may replace its position from the platform's light_001 part
     * and then derives SceneObject.lightDirection from it.
     */
    private SceneObject sunLight = new SceneObject(0, 0, 0, true, 0);
    /**
     * Placeholder that load replaces with the object returned for platform.jet.
     */
    private SceneObject platform = new SceneObject(0, 0, 0);

    /**
     * Progress save read for unlock flags, detail level, colour and material; storeSelection
     * changes it and onLoad's countdown writes it.
     */
    private GameProgress saveData = GameApp.getProgress();
    
    public CarTuningScreen(SceneManager sceneManager) {
        super(sceneManager);
    }

    /**
     * Prepares each visit: hides the loading panel, decides two player mode, sets the career
     * dependent widgets, then lays out and restores the selection.
     */
    @Override
    public void release() {
        loadingLabel.visible = false;
        promoImage.visible = false;
        mainPanel.visible = false;
        topPanel.visible = false;
        bottomPanel.visible = false;
        packNameLabel.visible = false;

        // Outside this mode any pointer may drive the menu, which clearActivePointer below allows.
        twoPlayerMode = !RaceScreen.aiEnabled && RaceScreen.frameDivisor == 2;
        if (twoPlayerMode) {
            player1Key = RaceScreen.playerOneId;
            player2Key = RaceScreen.playerTwoId;
            activePlayerKey = player1Key;
            playerIndex = 0;
            titleLabel.setText(selectionTitle + " (P1)");
            // Only player one's pointer may drive the menu until player one accepts.
            menuLayer.setActivePointer(player1Key);
        }
        else {
            titleLabel.setText(selectionTitle);
            menuLayer.clearActivePointer();
        }

        tiltStep = 0;
        startCountdown = 0;


        loadingLabel.visible = false;
        mainPanel.visible = false;
        mainPanel.color = Color.BLACK;
        frame.visible = false;
        buyText.visible = false;
        notEnoughMoneyText.visible = false;

        yesButton.visible = false;
        cancelButton.visible = false;

        // With a career, accept reads as buy and money and price are shown; back stays hidden
        // while the career owns no car (currentCar below 0).
        if (career != null) {
            moneyLabel.setText(career.money + " Cr");
            acceptButton.setText(buyLabel);

            moneyLabel.visible = true;
            controlPanel.visible = true;
            priceLabel.visible = true;
            backButton.visible = (career.currentCar < 0) ? false : true;
        }
        else {
            moneyLabel.visible = false;
            acceptButton.setText(acceptLabel);

            controlPanel.visible = false;
            priceLabel.visible = false;
            backButton.visible = true;
        }

        // onStop recomputes every position from the screen size first; resetSelection then
        // restores sliders, tab and wheel and moves the camera from the car.
        this.onStop();
        resetSelection();
    }

    /**
     * Reloads the slider values from a setup, returns to the car tab with wheel index 0, refreshes
     * the car data through onDeselected, then advances the car turn and camera tilt by one step as
     * onLoad does.
     */
    private void resetSelection() {
        paintGroup.hide();
        tuningGroup.hide();
        CarSetup setup;
        // Tuning comes from the current career car when its index is valid, and otherwise from the
        // setup of the player whose turn it is.
        if (career != null && career.currentCar >= 0 && career.currentCar < career.cars.length)
            setup = career.cars[career.currentCar];
        else if (twoPlayerMode && playerIndex == 1)
            setup = RaceScreen.carPaintAlt;
        else
            setup = RaceScreen.carPaint;

        // The three counts become the slider indices below, e.g. engineUnits 2 selects the third
        // engine step.
        int engines = setup.engineUnits;
        int airDam = setup.downforceUnits;
        int supply = setup.suspensionUnits;

        downforceSlider.setSelectedIndex(airDam);
        engineSlider.setSelectedIndex(engines);
        suspensionSlider.setSelectedIndex(supply);
        // Wheel back to the first car; onDeselected below makes it selectedCar, updates stats,
        // price and lock text, and starts a model swap if another file was shown.
        optionWheel.setSelectedIndex(0);
        this.onSelected(carTabOne);
        onDeselected(optionWheel);

        if (this.carModel != null) {
            // Same half-degree turn as onLoad, with the angle wrapped to 0 once it reaches 360.
            this.carModel.rotationY += 0.5f;
            if (this.carInfo != null) {
                this.carModel.setColor(carInfo);

                // The low nibble of selectedPackIndex carries the metal choice; the high nibble
                // carries the skin variant.
                this.carModel.applyMetalMaterial(CarSetup.lowNibble(selectedPackIndex), menuEnvTexture);
            }

            if (this.carModel.rotationY >= 360)
                this.carModel.rotationY = 0;
        }

        camera.speedX = 0f;
        camera.copyPosition(this.carModel);
        camera.setDirection(0, 0, -1.0f);

        // move it rightwards
        camera.moveSideways(0.5f);

        // tilt the camera while the paint tab is open
        if (paintGroup.visible) {
            if (tiltStep < 15)
                tiltStep++;
        }
        else {
            if (tiltStep > 0)
                tiltStep--;
        }

        // Tilt offset example: tiltStep 6 lifts the camera 6/15 = 0.4 and moves it forward by -1.8
        // - 0.2 = -2.0, before the -5 pitch.
        camera.moveUp(tiltStep * (1f / 15f));
        camera.moveForward(-1.8f + tiltStep * (-1f / 30f));
        camera.rotate(-5, 0, 0);

        // Focus ends on the car wheel so the next input goes there.
        menuLayer.selectChild(optionWheel);
    }

    /**
     * Lays out every widget as a fraction of the screen size and puts the camera in its untilted
     * pose; release calls it on each visit.
     */
    @Override
    public void onStop() {
        // The backdrop covers the whole screen from the top left corner.
        backdrop.setSize(GameSettings.screenWidth, GameSettings.screenHeight);
        backdrop.x = 0;
        backdrop.y = 0;

        camera.speedX = 0;
        camera.copyPosition(this.carModel);
        camera.setDirection(0, 0, -1.0f);
        // moveUp(0) with moveForward(-1.8) is the tiltStep 0 pose that onLoad and resetSelection
        // also produce.
        camera.moveUp(0);

        // move it rightwards
        camera.moveSideways(0.5f);
        camera.moveForward(-1.8f);
        camera.rotate(-5, 0, 0);

        platform.visible = true;

        // third layer
        controlPanel.setSize(GameSettings.screenWidth * 0.36f, GameSettings.screenHeight * 0.5f);
        // The panel is 36% of the width wide and centred, since its x of 32% leaves 32% on each
        // side.
        controlPanel.x = GameSettings.screenWidth * 0.32f;
        controlPanel.y = GameSettings.screenHeight * 0.8f;
        priceLabel.setScale(GameSettings.screenHeight * 0.1f);
        priceLabel.x = GameSettings.screenWidth * 0.5f;
        priceLabel.y = GameSettings.screenHeight * 0.92f;
        priceLabel.alignment = 2;

        
        moneyLabel.setScale(GameSettings.screenHeight * 0.07f);
        moneyLabel.x = GameSettings.screenWidth * 0.85f;
        moneyLabel.y = GameSettings.screenHeight * 0.13f;
        moneyLabel.alignment = 2;

        titleLabel.setScale(GameSettings.screenHeight * 0.12f);
        titleLabel.x = GameSettings.screenWidth * 0.35f;
        titleLabel.y = titleLabel.getScale();
        titleLabel.alignment = 2;
        // Worked example at a height of 720: the title scale and y are 86.4, topMargin is 172.8,
        // panelTop is 547.2 and panelHeight, an eighth of that, is 68.4.
        float topMargin = titleLabel.y + titleLabel.getScale();
        float panelTop = GameSettings.screenHeight - topMargin;
        float panelHeight = panelTop / 8f;

        // The three info labels start at 1.05 times topMargin and step 7.5% of the height;
        // infoLabelThree sits between One and Two.
        infoLabelOne.setScale(GameSettings.screenHeight * 0.07f);
        infoLabelOne.x = GameSettings.screenWidth * 0.68f;
        infoLabelOne.y = topMargin * 1.05f;

        infoLabelThree.setScale(GameSettings.screenHeight * 0.07f);
        infoLabelThree.x = GameSettings.screenWidth * 0.68f;
        infoLabelThree.y = topMargin * 1.05f + GameSettings.screenHeight * 0.075f;

        infoLabelTwo.setScale(GameSettings.screenHeight * 0.07f);
        infoLabelTwo.x = GameSettings.screenWidth * 0.68f;
        infoLabelTwo.y = topMargin * 1.05f + GameSettings.screenHeight * 0.15f;

        
        // The inherited widgets get the same topMargin and panelHeight, with their column starting
        // at 43.5% of the width.
        layoutWidgets(GameSettings.screenWidth * 0.435f, topMargin, panelHeight);
        // The left frame starts 7% of the width off screen; the right frame starts at 67%.
        framesLeft.x = -GameSettings.screenWidth * 0.07f;
        framesLeft.y = 0;
        framesLeft.right = GameSettings.screenWidth * 0.4f;
        framesLeft.top = GameSettings.screenHeight;

        framesRight.x = GameSettings.screenWidth * 0.67f;
        framesRight.y = 0;
        framesRight.right = GameSettings.screenWidth * 0.4f;
        framesRight.top = GameSettings.screenHeight;

        framesTop.x = GameSettings.screenWidth * 0.05f;
        framesTop.y = GameSettings.screenHeight * 0.02f;
        framesTop.right = GameSettings.screenWidth * 0.9f;
        framesTop.top = GameSettings.screenHeight * 0.2f;


        // The dialog frame covers 84% of the width from 8%, and 45% of the height from 40%.
        frame.x = GameSettings.screenWidth * 0.08f;
        frame.y = GameSettings.screenHeight * 0.4f;
        frame.right = GameSettings.screenWidth * 0.84f;
        frame.top = GameSettings.screenHeight * 0.45f;

        // Both prompts share one spot; onSelected and goBack show at most one of them at a time.
        buyText.x = GameSettings.screenWidth * 0.5f;
        buyText.y = GameSettings.screenHeight * 0.54f;
        buyText.setScale(panelHeight * 0.85f);
        buyText.alignment = 2;
        notEnoughMoneyText.x = GameSettings.screenWidth * 0.5f;
        notEnoughMoneyText.y = GameSettings.screenHeight * 0.54f;
        notEnoughMoneyText.setScale(panelHeight * 0.85f);
        notEnoughMoneyText.alignment = 2;

        // The wheel spans the left 65% of the width in a row 0.9 panelHeight tall under the title.
        optionWheel.x = 0;
        optionWheel.y = topMargin;
        optionWheel.top = panelHeight * 0.9f;
        optionWheel.right = GameSettings.screenWidth * 0.65f;
        optionWheel.visible = true;

        // Tab slots sit at 67% and 83% of the width; each slot holds one tab from each group, and
        // only one group is shown at a time.
        paintTabOne.x = GameSettings.screenWidth * 0.67f;
        paintTabOne.y = topMargin;
        paintTabOne.top = GameSettings.screenHeight * 0.12f;
        paintTabOne.right = GameSettings.screenWidth * 0.14f;
        paintTabOne.setTextScale(GameSettings.screenHeight * 0.07f);

        tuningTabOne.x = GameSettings.screenWidth * 0.83f;
        tuningTabOne.y = topMargin;
        tuningTabOne.top = GameSettings.screenHeight * 0.12f;
        tuningTabOne.right = GameSettings.screenWidth * 0.14f;
        tuningTabOne.setTextScale(GameSettings.screenHeight * 0.07f);

        carTabOne.x = GameSettings.screenWidth * 0.67f;
        carTabOne.y = topMargin;
        carTabOne.top = GameSettings.screenHeight * 0.12f;
        carTabOne.right = GameSettings.screenWidth * 0.14f;
        carTabOne.setTextScale(GameSettings.screenHeight * 0.07f);

        tuningTabTwo.x = GameSettings.screenWidth * 0.83f;
        tuningTabTwo.y = topMargin;
        tuningTabTwo.top = GameSettings.screenHeight * 0.12f;
        tuningTabTwo.right = GameSettings.screenWidth * 0.14f;
        tuningTabTwo.setTextScale(GameSettings.screenHeight * 0.07f);

        carTabTwo.x = GameSettings.screenWidth * 0.67f;
        carTabTwo.y = topMargin;
        carTabTwo.top = GameSettings.screenHeight * 0.12f;
        carTabTwo.right = GameSettings.screenWidth * 0.14f;
        carTabTwo.setTextScale(GameSettings.screenHeight * 0.07f);

        paintTabTwo.x = GameSettings.screenWidth * 0.83f;
        paintTabTwo.y = topMargin;
        paintTabTwo.top = GameSettings.screenHeight * 0.12f;
        paintTabTwo.right = GameSettings.screenWidth * 0.14f;
        paintTabTwo.setTextScale(GameSettings.screenHeight * 0.07f);
        
        // Back sits at the bottom left and accept at the bottom right, both 30% of the width wide.
        backButton.x = GameSettings.screenWidth * 0.02f;
        backButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
        backButton.top = GameSettings.screenHeight * 0.12f;
        backButton.right = GameSettings.screenWidth * 0.3f;
        backButton.setTextScale(GameSettings.screenHeight * 0.07f);

        acceptButton.x = GameSettings.screenWidth * 0.68f;
        acceptButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
        acceptButton.top = GameSettings.screenHeight * 0.12f;
        acceptButton.right = GameSettings.screenWidth * 0.3f;
        acceptButton.setTextScale(GameSettings.screenHeight * 0.07f);

        // Yes and cancel stand side by side inside the dialog frame, each 25% of the width wide.
        yesButton.x = GameSettings.screenWidth * 0.2f;
        yesButton.y = GameSettings.screenHeight * 0.7f;
        yesButton.top = GameSettings.screenHeight * 0.12f;
        yesButton.right = GameSettings.screenWidth * 0.25f;
        yesButton.setTextScale(GameSettings.screenHeight * 0.07f);

        cancelButton.x = GameSettings.screenWidth * 0.55f;
        cancelButton.y = GameSettings.screenHeight * 0.7f;
        cancelButton.top = GameSettings.screenHeight * 0.12f;
        cancelButton.right = GameSettings.screenWidth * 0.25f;
        cancelButton.setTextScale(GameSettings.screenHeight * 0.07f);

        paintTabOne.getLabel2().alignment = 2;
        tuningTabOne.getLabel2().alignment = 2;
        carTabOne.getLabel2().alignment = 2;
        tuningTabTwo.getLabel2().alignment = 2;
        paintTabTwo.getLabel2().alignment = 2;
        carTabTwo.getLabel2().alignment = 2;
        backButton.getLabel2().alignment = 2;
        acceptButton.getLabel2().alignment = 2;
        cancelButton.getLabel2().alignment = 2;
        yesButton.getLabel2().alignment = 2;
    }

    /**
     * Each call turns the car and interior half a degree, eases the camera tilt one step, runs the
     * start countdown and rebuilds the shadow quad from the wheel positions.
     */
    @Override
    public void onLoad() {
        if (this.carModel != null) {
            carModel.rotationY += 0.5f;
            if (carModel.rotationY >= 360)
                    carModel.rotationY = 0;
        }

        camera.speedX = 0;
        camera.copyPosition(this.carModel);
        camera.setDirection(0, 0, -1.0f);
        // Same camera pose as resetSelection, using the tiltStep just updated.
        camera.moveSideways(0.5f);


        if (paintGroup.visible) {
            if (tiltStep < 15)
                tiltStep++;
        }
        else {
            if (tiltStep > 0)
                tiltStep--;
        }
        camera.moveUp(tiltStep * (1f / 15f));
        camera.moveForward(-1.8f + tiltStep * (-1f / 30f));
        camera.rotate(-5, 0, 0);

        // The platform's interior part turns with the car at the same rate.
        if (interior != null)
            interior.rotationY += 0.5f;

 
        // wait a few frames with the loading screen shown before starting the race
        if (loadingLabel.visible && startCountdown == 10) {
            
            try {
                // The progress save, including what storeSelection put in it, is written before
                // switching; a failure is only printed and the race is still requested.
                ObjectLoader.saveWithWriter(GameApp.getPrimaryKey(), null, GameApp.getSyncLock(), saveData);
            }
            catch (Exception e) { e.printStackTrace(); }
            host.requestScene("racing");
        }
        else if (loadingLabel.visible)
            startCountdown++;

        // The shadow copies the car's pitch, yaw and roll so its corners follow the body.
        if (carModel != null && carModel.visible) {
            shadow.rotationX = carModel.pitchAngle;
            shadow.rotationY = carModel.rotationY;
            shadow.rotationZ = carModel.rollAngle;
            // bottom is the car's height, clamped to at most ghostBlend (the resting 0.145 set in
            // load); top adds the model's vertical extent.
            float bottom = carModel.y;
            float top = bottom + (carModel.maxY - carModel.minY);
            float restHeight = carModel.ghostBlend;
            if (!(bottom < restHeight))
                bottom = restHeight;

            float rotationX = shadow.rotationX;
            float rotationY = carModel.rotationY;
            float rotationZ = shadow.rotationZ;
            // e.g. a car at 0.145 with an extent of 0.4 gives top 0.545 and a shadow length of
            // 0.25 * 0.4 = 0.1.
            float shadowLength = (top - bottom) * 0.25f;
            // Height of the front left wheel centre above bottom; it is subtracted from every
            // rotated corner so the quad sits level with that wheel's contact height.
            float anchorOffset = carModel.frontLeftWheel.centerY - bottom;

            // rotate the wheel anchors with the car, then project them along the light for the shadow quad
            TrigMath.rotateEulerDegrees(rotationX, rotationY, rotationZ, carModel.frontLeftWheel.centerX, carModel.frontLeftWheel.centerY, carModel.frontLeftWheel.centerZ, cornerThree);
            TrigMath.rotateEulerDegrees(rotationX, rotationY, rotationZ, carModel.rearLeftWheel.centerX, carModel.rearLeftWheel.centerY, carModel.rearLeftWheel.centerZ, cornerTwo);
            TrigMath.rotateEulerDegrees(rotationX, rotationY, rotationZ, carModel.frontRightWheel.centerX, carModel.frontRightWheel.centerY, carModel.frontRightWheel.centerZ, cornerFour);
            TrigMath.rotateEulerDegrees(rotationX, rotationY, rotationZ, carModel.rearRightWheel.centerX, carModel.rearRightWheel.centerY, carModel.rearRightWheel.centerZ, cornerOne);

            float tilt = Math.abs(rotationX) + Math.abs(rotationZ);
            // lift grows with combined pitch and roll, capped at 20 degrees: 5 degrees gives 0.005
            // + 0.02 = 0.025, and the most is 0.085.
            float lift = 0.005f + (tilt > 20 ? 20 : tilt) * 0.004f;

            // Each corner is the car position plus the rotated wheel centre scaled by 2.1, shifted
            // by shadowLength against the light's x and along its z.
            float oneX = carModel.x + cornerOne[0] * 2.1f - SceneObject.lightDirection[0] * shadowLength;
            float oneY = cornerOne[1] - anchorOffset + lift;
            float oneZ = carModel.z + cornerOne[2] * 2.1f + SceneObject.lightDirection[2] * shadowLength;
            float fourX = carModel.x + cornerFour[0] * 2.1f - SceneObject.lightDirection[0] * shadowLength;
            float fourY = cornerFour[1] - anchorOffset + lift;
            float fourZ = SceneObject.lightDirection[2] * shadowLength + (carModel.z + cornerFour[2] * 2.1f);
            float twoX = carModel.x + cornerTwo[0] * 2.1f - SceneObject.lightDirection[0] * shadowLength;
            float twoY = cornerTwo[1] - anchorOffset + lift;
            float twoZ = carModel.z + cornerTwo[2] * 2.1f + SceneObject.lightDirection[2] * shadowLength;
            float threeX = carModel.x + cornerThree[0] * 2.1f - SceneObject.lightDirection[0] * shadowLength;
            float threeY = lift + (cornerThree[1] - anchorOffset);
            float threeZ = shadowLength * SceneObject.lightDirection[2] + (carModel.z + cornerThree[2] * 2.1f);

            // keep the shadow below the car body
            float overlap = 0.25f * (oneY + fourY + twoY + threeY) - top;
            if (overlap > 0) {
                oneY -= overlap;
                fourY -= overlap;
                twoY -= overlap;
                threeY -= overlap;
            }

            // Two triangles share corners one and three: (one, four, three) and (one, three, two),
            // stored as x, y, z triples in vertices 0 to 17.
            shadow.vertices[0] = oneX;
            shadow.vertices[1] = oneY;
            shadow.vertices[2] = oneZ;
            shadow.vertices[3] = fourX;
            shadow.vertices[4] = fourY;
            shadow.vertices[5] = fourZ;
            shadow.vertices[6] = threeX;
            shadow.vertices[7] = threeY;
            shadow.vertices[8] = threeZ;
            shadow.vertices[9] = oneX;
            shadow.vertices[10] = oneY;
            shadow.vertices[11] = oneZ;
            shadow.vertices[12] = threeX;
            shadow.vertices[13] = threeY;
            shadow.vertices[14] = threeZ;
            shadow.vertices[15] = twoX;
            shadow.vertices[16] = twoY;
            shadow.vertices[17] = twoZ;
        }
    }

    /**
     * Builds the three layers, the tab groups and listeners, textures the backdrop and dialog
     * frame, and sets up the 60 degree perspective camera and default light; a texture failure is
     * rethrown as EngineRuntimeException.
     */
    @Override
    protected void initialize() {
        infoLayer = new SceneRenderer(0, 0);
        menuLayer = new SceneRenderer(1, 0);
        scene = new SceneRenderer(1, SceneRenderer.MODE_SECOND);
        try {
            backdrop.clipRegion = ObjectLoader.getTexture("back.jpg");
            frame.clipRegion = ObjectLoader.getTexture("frame.jpg");
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new EngineRuntimeException(e);
        }
        setup();
        optionWheel = new OptionWheel(4, 0, 0, 200, 30);
        optionWheel.addListener(this);

        // statsIcon, the four bars and their labels are in both tuningGroup and carGroup, so they
        // stay on screen when switching between those two tabs.
        tuningGroup.sprites = new SceneObject2[] {carTabTwo, paintTabTwo, downforceSlider, engineSlider, suspensionSlider,
                statsIcon, speedBar, handleBar, accelBar, stabBar, speedLabel, handleLabel,
                accelLabel, stabLabel, downforceGauge, engineGauge, suspensionGauge};
        carGroup.sprites = new SceneObject2[] {tuningTabOne, paintTabOne, statsIcon, speedBar, handleBar,
                accelBar, stabBar, speedLabel, handleLabel, accelLabel, stabLabel, lockedLabel,
                lockIcon};
        paintGroup.sprites = new SceneObject2[] {carTabOne, tuningTabTwo, skinSlider, colorPicker, mat1Button,
                mat2Button, mat3Button, mat4Button};

        // infoLayer holds only the three frames; every control lives on menuLayer.
        infoLayer.addObject(framesTop);
        infoLayer.addObject(framesLeft);
        infoLayer.addObject(framesRight);

        menuLayer.addObject(controlPanel);
        menuLayer.addObject(titleLabel);
        menuLayer.addObject(priceLabel);
        menuLayer.addObject(infoLabelOne);
        menuLayer.addObject(infoLabelTwo);
        menuLayer.addObject(infoLabelThree);
        menuLayer.addObject(moneyLabel);
        menuLayer.addObject(performanceLabel);
        menuLayer.addObject(optionWheel);
        menuLayer.addObject(paintTabOne);
        menuLayer.addObject(tuningTabOne);
        menuLayer.addObject(carTabOne);
        menuLayer.addObject(tuningTabTwo);
        menuLayer.addObject(carTabTwo);
        menuLayer.addObject(paintTabTwo);
        menuLayer.addObject(skinSlider);
        menuLayer.addObject(colorPicker);
        menuLayer.addObject(mat1Button);
        menuLayer.addObject(mat2Button);
        menuLayer.addObject(mat3Button);
        menuLayer.addObject(mat4Button);
        menuLayer.addObject(lockedLabel);
        menuLayer.addObject(lockIcon);
        menuLayer.addObject(downforceGauge);
        menuLayer.addObject(engineGauge);
        menuLayer.addObject(suspensionGauge);
        menuLayer.addObject(downforceSlider);
        menuLayer.addObject(engineSlider);
        menuLayer.addObject(suspensionSlider);
        menuLayer.addObject(acceptButton);
        menuLayer.addObject(backButton);
        menuLayer.addObject(statsIcon);
        menuLayer.addObject(speedBar);
        menuLayer.addObject(handleBar);
        menuLayer.addObject(accelBar);
        menuLayer.addObject(stabBar);
        menuLayer.addObject(speedLabel);
        menuLayer.addObject(handleLabel);
        menuLayer.addObject(accelLabel);
        menuLayer.addObject(stabLabel);
        menuLayer.addObject(mainPanel);
        menuLayer.addObject(topPanel);
        menuLayer.addObject(bottomPanel);
        menuLayer.addObject(packNameLabel);
        menuLayer.addObject(loadingLabel);
        menuLayer.addObject(promoImage);
        menuLayer.addObject(frame);
        menuLayer.addObject(buyText);
        menuLayer.addObject(notEnoughMoneyText);
        menuLayer.addObject(cancelButton);
        menuLayer.addObject(yesButton);
        menuLayer.addObject(loadingLabel);

        // These ten buttons report presses to onSelected; the wheel and sliders report value
        // changes through onDeselected.
        paintTabOne.addListener(this);
        tuningTabOne.addListener(this);
        carTabOne.addListener(this);
        tuningTabTwo.addListener(this);
        paintTabTwo.addListener(this);
        carTabTwo.addListener(this);
        backButton.addListener(this);
        acceptButton.addListener(this);
        yesButton.addListener(this);
        cancelButton.addListener(this);

        // The wide angle is set before resetViewport and the field of view after it, both to 60.
        camera = scene.getCamera();
        camera.setWideAngle(60);
        camera.setPerspective(true);
        scene.resetViewport();
        camera.fieldOfView = 60;

        // Default light; load replaces the position when the platform has a light_001 part.
        sunLight.position = new float[] {-3, 4.5f, -0.5f, 0};
        sunLight.diffuse = new float[] {1, 1, 0.95f, 1};
        sunLight.ambient = new float[] {1, 1, 0.95f, 1};
        scene.addObject(sunLight);

        // Component order follows the layer indices: scene 0, frames 1, menu 2.
        setComponent(0, scene);
        setComponent(1, infoLayer);
        setComponent(2, menuLayer);
        dispose();
        invalidateContext();
    }

    /**
     * Sets lock flags from the save, builds carsInClass and availableCars, loads textures, the
     * platform and the first car with its wheels and materials, then fills the wheel and selects
     * car 0.
     */
    @Override
    public void load() {
        // Class 3 needs dClassUnlocked or allUnlocked; any class from 4 upwards falls back to 0.
        if (currentClass >= 3 && !saveData.dClassUnlocked && !saveData.allUnlocked)
            currentClass = 0;
        if (currentClass >= 4)
            currentClass = 0;

        // A career that owns a car previews in white with material code 3; outside career the
        // saved colour and material return; a career without a car keeps the current carInfo.
        if (career != null) {
            if (career.currentCar >= 0) {
                carInfo = new Color(Color.WHITE);
                selectedPackIndex = 3;
            }
        }
        else {
            carInfo = saveData.currentColor;
            selectedPackIndex = saveData.currentMaterial;
        }

        carsInClass = GameProgress.cupTracks[currentClass];
        // Sets the lock of each of the first 32 cars: past the end of carsLock a car follows the D
        // class flags, otherwise it stays locked unless carsLock[i], allCarsUnlocked or
        // allUnlocked is set; e.g. with 28 flags, cars 28 to 31 open only with dClassUnlocked or
        // allUnlocked.
        for (int i = 0; i < 32; i++) {
            GameProgress.allCars[i].locked = i >= saveData.carsLock.length
                    ? !saveData.dClassUnlocked && !saveData.allUnlocked
                    : !saveData.carsLock[i] && !saveData.allCarsUnlocked && !saveData.allUnlocked;
        }

        // Each pack block overrides the loop for its six cars in both directions: an unlocked pack
        // opens them even when carsLock says otherwise.
        if (!saveData.carPack1Unlocked && !saveData.allUnlocked) {
            GameProgress.allCars[4].locked = true;
            GameProgress.allCars[5].locked = true;
            GameProgress.allCars[11].locked = true;
            GameProgress.allCars[13].locked = true;
            GameProgress.allCars[18].locked = true;
            GameProgress.allCars[21].locked = true;
        }
        else {
            GameProgress.allCars[4].locked = false;
            GameProgress.allCars[5].locked = false;
            GameProgress.allCars[11].locked = false;
            GameProgress.allCars[13].locked = false;
            GameProgress.allCars[18].locked = false;
            GameProgress.allCars[21].locked = false;
        }

        if (!saveData.carPack2Unlocked && !saveData.allUnlocked) {
            GameProgress.allCars[6].locked = true;
            GameProgress.allCars[12].locked = true;
            GameProgress.allCars[15].locked = true;
            GameProgress.allCars[19].locked = true;
            GameProgress.allCars[20].locked = true;
            GameProgress.allCars[7].locked = true;
        }
        else {
            GameProgress.allCars[6].locked = false;
            GameProgress.allCars[12].locked = false;
            GameProgress.allCars[15].locked = false;
            GameProgress.allCars[19].locked = false;
            GameProgress.allCars[20].locked = false;
            GameProgress.allCars[7].locked = false;
        }

        carCount = carsInClass.length;
        // in career mode the first class also offers the cars of the fourth class
        CarModel[] extraCars;
        if (currentClass == 0 && career != null)
            extraCars = GameProgress.cupTracks[3];
        else
            extraCars = null;

        // e.g. 5 class cars with 2 locked plus 3 extras count 3 + 3 = 6, so availableCars becomes
        // those 3 unlocked cars followed by the 3 extras.
        int unlockedCount = 0;
        for (int i = 0; i < carsInClass.length; i++)
            unlockedCount += !carsInClass[i].locked ? 1 : 0;
        if (extraCars != null)
            unlockedCount += extraCars.length;

        // When the count equals carsInClass.length, the class array is used as is.
        if (unlockedCount != carCount) {
            CarModel[] unlocked = new CarModel[unlockedCount];
            carCount = unlockedCount;
            int next = 0;
            for (int i = 0; i < carsInClass.length && next < unlockedCount; i++) {
                if (!carsInClass[i].locked) {
                    unlocked[next] = carsInClass[i];
                    next++;
                }
            }
            if (extraCars != null) {
                for (int i = 0; i < extraCars.length && next < unlockedCount; next++, i++)
                    unlocked[next] = extraCars[i];
            }
            availableCars = unlocked;
        }
        else
            availableCars = carsInClass;

        // carsInClass becomes the class cars followed by the extras, so the wheel lists locked
        // cars too; e.g. 5 class cars plus 3 extras give 8 buttons.
        carCount = carsInClass.length;
        int length = carsInClass.length;
        if (extraCars != null)
            length += extraCars.length;

        if (length != carCount) {
            CarModel[] allCars = new CarModel[length];
            carCount = length;
            int next;
            for (next = 0; next < carsInClass.length; next++)
                allCars[next] = carsInClass[next];
            if (extraCars != null) {
                for (int i = 0; i < extraCars.length; i++) {
                    allCars[next] = extraCars[i];
                    next++;
                }
            }
            carsInClass = allCars;
        }

        try {
            loadAssets();
            TextureSprite buttonTexture = ObjectLoader.getTexture("bts.png");
            tuningTabOne.setTexture(buttonTexture);
            paintTabOne.setTexture(buttonTexture);
            tuningTabTwo.setTexture(buttonTexture);
            carTabOne.setTexture(buttonTexture);
            carTabTwo.setTexture(buttonTexture);
            paintTabTwo.setTexture(buttonTexture);
            backButton.setTexture(buttonTexture);
            acceptButton.setTexture(buttonTexture);
            cancelButton.setTexture(buttonTexture);
            yesButton.setTexture(buttonTexture);
            backdrop.clipRegion = ObjectLoader.getTexture("back.jpg");
            frame.clipRegion = ObjectLoader.getTexture("frame.jpg");
            TextureSprite sideFrames = ObjectLoader.getTexture("frames.png");
            TextureSprite topFrames = ObjectLoader.getTexture("frames2.png");
            sideFrames.active = false;
            topFrames.active = false;
            framesLeft.clipRegion = sideFrames;
            framesRight.clipRegion = sideFrames;
            framesTop.clipRegion = topFrames;
            controlPanel.clipRegion = ObjectLoader.getTexture("cpanel.png");
            scene.cameraTarget = ObjectLoader.getTexture("menuEnv.jpg");
            menuEnvTexture = ObjectLoader.getTexture("menuEnvMetal.jpg");

            // The platform is turned 180 degrees about Y, and the light position below is turned
            // the same way so it keeps its place over the platform.
            platform = ObjectLoader.loadObject(platform, "platform.jet", null, null, null, null, 0.2f, null);
            platform.rotationY = 180;

            // the platform model carries the light position
            MeshPart light = platform.findPart("light_001");
            if (light != null) {
                // The light position is the part's half extents with the height tripled, turned
                // 180 degrees about Y; normalising, e.g. (0, 3, 4) has length 5 and gives the
                // direction (0, 0.6, 0.8).
                float[] lightPosition = {light.halfWidth, light.halfHeight, light.halfDepth};
                TrigMath.rotateYAxis(180, light.halfWidth, light.halfHeight * 3, light.halfDepth, lightPosition);
                sunLight.position = lightPosition;
                float lightX = lightPosition[0];
                float lightY = lightPosition[1];
                float lightZ = lightPosition[2];
                float lightLength = (float) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
                SceneObject.lightDirection = new float[] {lightX / lightLength, lightY / lightLength, lightZ / lightLength};
                SceneObject.eyePosition = new float[] {lightPosition[0], lightPosition[1], lightPosition[2]};
            }

            // The interior part is drawn additively from both sides and turned in onLoad.
            interior = platform.findPart("internal");
            interior.additiveBlend = true;
            interior.doubleSided = true;

            shadow = new Quad(null, 0, 0, 0, (byte) 0);
            shadow.texture = ObjectLoader.getTexture("shadow.png");

            // The high nibble of selectedPackIndex picks the skin; a value past the first car's
            // photo count (1 when photos is null) falls back to 0.
            int variant = CarSetup.highNibble(selectedPackIndex);
            int variantCount;
            if (carsInClass[0].photos == null)
                variantCount = 1;
            else
                variantCount = carsInClass[0].photos.length;
            if (variant >= variantCount)
                variant = 0;

            skinSlider.setButtonCount(variantCount);
            for (int i = 0; i < variantCount; i++)
                skinSlider.setButtonName(i, carSkinLabel + (i + 1));

            String baseTexture;
            String variantTexture;
            // A skin above 0 loads photos[0] as base and photos[variant] on top; e.g. skin 2 of 3
            // loads photos[0] and photos[2], while skin 0 passes null for both.
            if (variant > 0 && variantCount > 1 && variant < variantCount) {
                baseTexture = carsInClass[0].photos[0];
                variantTexture = carsInClass[0].photos[variant];
            }
            else {
                variant = 0;
                baseTexture = null;
                variantTexture = null;
            }
            skinSlider.setSelectedIndex(variant);

            carModel = new Racer(0, 0, 0);
            carModel = (Racer) ObjectLoader.loadObject(carModel, carsInClass[0].modelFile, baseTexture,
                    variantTexture, null, null, null, 0.3f, null);
            carModelPath = carsInClass[0].modelFile;
            carModel.reset();

            EntityGroup headlights = carModel.filterByPrefix("light_on");
            if (headlights != null)
                headlights.setDrawn(false);

            // Resting height of the car; ghostBlend keeps it as the clamp for the shadow's bottom
            // in onLoad.
            carModel.y = 0.145f;
            carModel.ghostBlend = carModel.y;

            findWheelGroups(carModel);

            // engineFx gets every part except the wheels and the "others" parts, and
            // engineFxSecondary the "others" parts; onTextureLoaded swaps skin textures on exactly
            // these two groups.
            String[] wheelParts = {"others", "LFWheel", "LBWheel", "RFWheel", "RBWheel"};
            carModel.engineFx = carModel.excludePrefixes(wheelParts);
            carModel.engineFx.setEnabled(true);
            carModel.engineFx.resetStates();
            carModel.engineFx.setDrawn(true);
            carModel.engineFxSecondary = carModel.filterByPrefix("others");
            if (carModel.engineFxSecondary != null) {
                carModel.engineFxSecondary.setEnabled(true);
                carModel.engineFxSecondary.resetStates();
                carModel.engineFxSecondary.setDrawn(true);
            }

            // Each protector gets a metal material by GL and shader version: high above GL 3 with
            // shader version above 2, medium above GL 2, low otherwise; onObjectLoaded repeats
            // this for each reloaded model.
            EntityGroup rightProtector = carModel.filterByPrefix("RFProt");
            if (rightProtector != null) {
                rightProtector.setEnabled(true);
                rightProtector.updateBounds(false);
                rightProtector.setDead();
                rightProtector.setDrawn(true);
                Model rightProtectorModel = carModel.findFace("RFProt");
                if (rightProtectorModel != null) {
                    SpriteState material = rightProtectorModel.state;
                    material.setName("rprot_metal");
                    if (GameSettings.glVersion > 3 && GameSettings.shaderVersion > 2)
                        material.setModel(ShaderManager.metalHigh);
                    else if (GameSettings.glVersion > 2)
                        material.setModel(ShaderManager.metalMedium);
                    else
                        material.setModel(ShaderManager.metalLow);
                    material.frameDurations = new float[3];
                }
            }

            EntityGroup leftProtector = carModel.filterByPrefix("LFProt");
            if (leftProtector != null) {
                leftProtector.setEnabled(true);
                leftProtector.updateBounds(false);
                leftProtector.setDead();
                leftProtector.setDrawn(true);
                Model leftProtectorModel = carModel.findFace("LFProt");
                if (leftProtectorModel != null) {
                    SpriteState material = leftProtectorModel.state;
                    material.setName("lprot_metal");
                    if (GameSettings.glVersion > 3 && GameSettings.shaderVersion > 2)
                        material.setModel(ShaderManager.metalHigh);
                    else if (GameSettings.glVersion > 2)
                        material.setModel(ShaderManager.metalMedium);
                    else
                        material.setModel(ShaderManager.metalLow);
                    material.frameDurations = new float[3];
                }
            }

            // The wheel groups found at findWheelGroups above are handed to the Racer, which
            // onLoad reads for the shadow corners.
            carModel.setFrontRightWheel(frontRightWheel);
            carModel.setFrontLeftWheel(frontLeftWheel);
            carModel.setRearLeftWheel(rearLeftWheel);
            carModel.setRearRightWheel(rearRightWheel);

            SpriteState frontRightMaterial = carModel.findFace("RFWheel").state;
            SpriteState frontLeftMaterial = carModel.findFace("LFWheel").state;
            SpriteState rearRightMaterial = carModel.findFace("RBWheel").state;
            SpriteState rearLeftMaterial = carModel.findFace("LBWheel").state;
            // Wheel shaders are chosen only when the front right wheel uses neither wheel shader
            // yet; detailed needs shader version above 2, a loaded detailed shader and a detail
            // setting above 2, otherwise all four wheels get the simple one.
            if (frontRightMaterial.getModel() != ShaderManager.wheelDetailed && frontRightMaterial.getModel() != ShaderManager.wheelSimple) {
                if (GameSettings.shaderVersion > 2 && ShaderManager.wheelDetailed != null && saveData.detail > 2) {
                    frontRightMaterial.setModel(ShaderManager.wheelDetailed);
                    frontLeftMaterial.setModel(ShaderManager.wheelDetailed);
                    rearRightMaterial.setModel(ShaderManager.wheelDetailed);
                    rearLeftMaterial.setModel(ShaderManager.wheelDetailed);
                }
                else {
                    frontRightMaterial.setModel(ShaderManager.wheelSimple);
                    frontLeftMaterial.setModel(ShaderManager.wheelSimple);
                    rearRightMaterial.setModel(ShaderManager.wheelSimple);
                    rearLeftMaterial.setModel(ShaderManager.wheelSimple);
                }
            }

            // The car stays hidden until refresh below applies colour and metal and shows it.
            carModel.visible = false;
            scene.addObject(carModel);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new EngineRuntimeException(e);
        }

        refresh();
        shadow.getVertexBuffer();
        carCount = carsInClass.length;
        // One button per entry of carsInClass, labelled with the car name and its index as text.
        optionWheel.setButtonCount(carCount);
        optionWheel.bindPrevious(leftArrowTexture);
        optionWheel.bindNext(rightArrowTexture);
        optionWheel.unbindPrevious(leftFocusTexture);
        optionWheel.unbindNext(rightFocusTexture);
        optionWheel.snapDistance = GameSettings.screenWidth * 0.1f;
        for (int i = 0; i < carCount; i++)
            optionWheel.setButton(i, carsInClass[i].name, String.valueOf(i));

        // onDeselected below recomputes accept and the lock widgets for the first car, adding the
        // lock check to the price check made here.
        if (career != null)
            acceptButton.visible = carsInClass[0].price <= career.money;
        else {
            acceptButton.visible = true;
            lockedLabel.visible = false;
            lockIcon.visible = false;
        }

        optionWheel.setSelectedIndex(0);
        onDeselected(optionWheel);
        shadow.visible = true;
        optionWheel.itemSpacing = GameSettings.screenWidth * 0.06f;
        scene.addObject(platform);
        scene.addObject(shadow);

        paintTabOne.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        tuningTabOne.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        carTabOne.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        tuningTabTwo.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        paintTabTwo.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        carTabTwo.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        acceptButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        cancelButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        yesButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        framesLeft.uploadVertices(uvSliceD);
        framesRight.uploadVertices(uvSliceE);
        framesTop.uploadVertices(uvSliceA);

        // Recomputes lightDirection from sunLight; e.g. the default (-3, 4.5, -0.5) has length
        // about 5.43 and direction about (-0.55, 0.83, -0.09).
        float lightX = sunLight.position[0];
        float lightY = sunLight.position[1];
        float lightZ = sunLight.position[2];
        float lightLength = (float) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
        SceneObject.lightDirection = new float[] {lightX / lightLength, lightY / lightLength, lightZ / lightLength};
        invalidateContext();
    }

    /**
     * Colours the car from the picker, or from GameProgress.defaultColor when the picker has none,
     * applies the metal finish from the low nibble of selectedPackIndex and makes the car visible.
     */
    @Override
    protected void refresh() {
        Color color = colorPicker.getColor();
        if (color == null)
            color = new Color(GameProgress.defaultColor);
        if (carModel != null) {
            carModel.setColor(color);
            carModel.applyMetalMaterial(CarSetup.lowNibble(selectedPackIndex), menuEnvTexture);
        }
        carModel.visible = true;
    }

    /**
     * Frees what load acquired: textures named in the platform and car tags, the camera target,
     * the frame textures unless RaceScreen.ghostMode is set, the shadow texture, and the buttons'
     * and frames' resources.
     */
    @Override
    public void unload() {
        // In low power mode the car and platform objects are unloaded as a whole as well.
        if (GameSettings.lowPowerMode) {
            ObjectLoader.unloadObject(carModel);
            ObjectLoader.unloadObject(platform);
        }
        unloadAssets();
        for (String name : (HashSet<String>) platform.tags)
            ObjectLoader.unloadTexture(name);
        ObjectLoader.releaseTexture(scene.cameraTarget);

        if (!RaceScreen.ghostMode) {
            ObjectLoader.unloadTexture("back.jpg");
            ObjectLoader.unloadTexture("cpanel.png");
            ObjectLoader.unloadTexture("frames.png");
            ObjectLoader.unloadTexture("frames2.png");
        }

        if (carModel != null) {
            for (String name : (HashSet<String>) carModel.tags)
                ObjectLoader.unloadTexture(name);
            scene.removeObject(carModel);
            carModel = null;
        }

        // The shadow is set to null here; load creates a new quad on the next visit.
        scene.removeObject(shadow);
        ObjectLoader.unloadTexture(shadow.texture.fileName);
        shadow = null;
        scene.removeObject(platform);

        framesLeft.release();
        framesRight.release();
        framesTop.release();
        paintTabOne.release();
        tuningTabOne.release();
        carTabOne.release();
        tuningTabTwo.release();
        paintTabTwo.release();
        carTabTwo.release();
        backButton.release();
        acceptButton.release();
        yesButton.release();
        cancelButton.release();
    }

    @Override
    public void onEnter() {}

    @Override
    public void onMessage(MotionEventData event) {}

    @Override
    public void onPurchaseCompleted(KeyEventData event) {
        int keyCode = event.getKeyCode();
        long deviceId = event.getDeviceId();
        // in two player mode only the active player's device is handled
        if (!twoPlayerMode || deviceId == activePlayerKey) {
            // Key code 4 goes straight to goBack; the four codes below go through the back button
            // and onSelected.
            if (keyCode == 4)
                goBack();

            // these keys move the focus to the back button first and press it on the second time
            if (keyCode == 97 || keyCode == 100 || keyCode == 13 || keyCode == 189) {
                if (menuLayer.getSelectedChild() != backButton)
                    menuLayer.selectChild(backButton);
                else
                    onSelected(backButton);
            }
        }
    }

    /**
     * Handles presses: back, tab switches, the buy dialog, and accept or yes, which records the
     * car, picks opponents and moves on to the next scene or player.
     */
    @Override
    public void onSelected(InputControl control) {
        // Back works outside career or once the career owns a car; for player two it hands the
        // choice back to player one instead of leaving.
        if (control == backButton && (career == null || career != null && career.currentCar >= 0)) {
            if (twoPlayerMode && playerIndex == 1) {
                activePlayerKey = player1Key;
                playerIndex = 0;
                titleLabel.setText(selectionTitle + " (P1)");
                menuLayer.setActivePointer(player1Key);
                resetSelection();
            }
            else
                goBack();
        }

        // Every control also goes to the inherited onButtonClicked, after the back handling and
        // before the tab handling.
        onButtonClicked(control);

        if (control == tuningTabOne || control == tuningTabTwo) {
            paintGroup.hide();
            carGroup.hide();
            // Stats for the tuning tab use the setup of the player whose turn it is.
            updateStats(optionWheel.selectedIndex2, (twoPlayerMode && playerIndex == 1) ? RaceScreen.carPaintAlt : RaceScreen.carPaint, carsInClass, null);
            tuningGroup.show();
            menuLayer.selectChild(downforceSlider);
        }

        if (control == paintTabOne || control == paintTabTwo) {
            carGroup.hide();
            tuningGroup.hide();
            paintGroup.show();
            menuLayer.selectChild(colorPicker);
        }

        if (control == carTabTwo || control == carTabOne) {
            tuningGroup.hide();
            paintGroup.hide();
            carGroup.show();
            // The lock widgets come back with the car tab when the shown car is locked.
            lockedLabel.visible = selectedCar.locked;
            lockIcon.visible = selectedCar.locked;
            menuLayer.selectChild(optionWheel);
        }

        if (control == cancelButton) {
            frame.visible = false;
            buyText.visible = false;
            notEnoughMoneyText.visible = false;
            mainPanel.visible = false;
            yesButton.visible = false;
            cancelButton.visible = false;
        }

        // A career that already owns a car gets a confirmation first, and yes then takes the
        // purchase path below; a career without a car buys straight from accept.
        if (career != null && career.currentCar >= 0 && control == acceptButton) {
            // ask before buying a car
            frame.visible = true;
            buyText.visible = true;
            notEnoughMoneyText.visible = false;
            mainPanel.visible = true;
            yesButton.visible = true;
            cancelButton.visible = true;
        }
        else if (control == acceptButton || control == yesButton) {
            // selected indexes carsInClass, the full wheel list, not availableCars.
            int selected = optionWheel.selectedIndex2;
            if (playerIndex == 0 || !twoPlayerMode) {
                RaceScreen.selectedCar = selected;
                RaceScreen.playerModel = carsInClass[selected];
            }
            if (playerIndex == 1 && twoPlayerMode) {
                RaceScreen.opponentModel = carsInClass[selected];
            }

            // Outside career the slider values go into the current player's setup; in career they
            // go into the garage slot below instead.
            if (career == null) {
                CarSetup setup = RaceScreen.carPaint;
                if (playerIndex == 1 && twoPlayerMode)
                    setup = RaceScreen.carPaintAlt;
                setup.downforceUnits = downforceSlider.selectedIndex2;
                setup.engineUnits = engineSlider.selectedIndex2;
                setup.suspensionUnits = suspensionSlider.selectedIndex2;
            }

            // Outside career this check passes at once; in career money must cover the price, e.g.
            // 1000 Cr against a 1200 Cr car leads to the not-enough-money dialog at the end.
            if (career == null || career.money - RaceScreen.playerModel.price >= 0L) {
                // Index of the chosen car in allCars; the last match wins and 0 is kept when none
                // matches.
                int modelIndex = 0;
                for (int i = 0; i < GameProgress.allCars.length; i++) {
                    if (RaceScreen.playerModel == GameProgress.allCars[i])
                        modelIndex = i;
                }

                // pick the opponents from the available cars
                GameProgress.resetColors();
                CarModel[] availableCars = this.availableCars;
                int length = availableCars.length;
                if (availableCars != null && availableCars.length > 0) {
                    // Slot 0 of avatars and opponentMaterials is the player; the seven opponents
                    // use entries 1 to 7 of those arrays and carModels 0 to 6.
                    RaceScreen.avatars[0].copyFrom(GameProgress.getRandomColor());
                    RaceScreen.opponentMaterials[0] = GameProgress.packCarCode(RaceScreen.playerModel.photos.length);
                    // Each opponent draws a random index into availableCars, e.g. a roll of 0.5
                    // over 6 cars picks index 3; with fixedCarPick the wheel index is used and
                    // clamped to the last entry.
                    int pick = selected;
                    for (int slot = 0; slot < 7; slot++) {
                        float roll = (float) Math.random();
                        if (!fixedCarPick)
                            pick = (int) (roll * length);
                        if (pick >= length)
                            pick = length - 1;
                        RaceScreen.carModels[slot] = availableCars[pick];
                        RaceScreen.avatars[slot + 1].copyFrom(GameProgress.getRandomColor());
                        RaceScreen.opponentMaterials[slot + 1] = GameProgress.packCarCode(availableCars[pick].photos.length);
                    }
                }
                else {
                    for (int slot = 0; slot < 7; slot++)
                        RaceScreen.carModels[slot] = carsInClass[selected];
                }

                if (career != null) {
                    // The chosen car must be in allCars, since modelSlot is used as an index into
                    // it below.
                    int modelSlot = -1;
                    for (int i = 0; i < GameProgress.allCars.length; i++) {
                        if (GameProgress.allCars[i] == carsInClass[selected]) {
                            modelSlot = i;
                            break;
                        }
                    }

                    // store the bought car in the first free garage slot
                    boolean stored = false;
                    for (int slot = 0; slot < career.cars.length; slot++) {
                        // The bought car goes into the first slot that is not yet initialized, and
                        // that slot becomes the current car. The price is taken only when such a
                        // slot is found.
                        CarSetup setup = career.cars[slot];
                        if (setup.initialized)
                            continue;
                        career.currentCar = slot;
                        setup.initialized = true;
                        setup.name = GameProgress.allCars[modelSlot].name;
                        setup.modelIndex = modelSlot;
                        setup.color.copyFrom(carInfo);
                        setup.material = selectedPackIndex;
                        int downforce = downforceSlider.selectedIndex2;
                        int engine = engineSlider.selectedIndex2;
                        int suspension = suspensionSlider.selectedIndex2;
                        setup.downforceUnits = downforce;
                        setup.engineUnits = engine;
                        setup.suspensionUnits = suspension;
                        stored = true;
                        break;
                    }
                    if (stored)
                        career.money -= RaceScreen.playerModel.price;
                    // A failed career save is only printed; the scene still changes to careerMain.
                    try { ObjectLoader.saveWithWriter(career.dataFile, null, career, career); } catch (Exception e) { e.printStackTrace(); }
                    host.requestScene("careerMain");
                    return;
                }

                // Ghost mode stores the choice and leaves for ghostMenu without the loading panel
                // or the countdown.
                if (RaceScreen.ghostMode) {
                    storeSelection(modelIndex);
                    host.requestScene("ghostMenu");
                    return;
                }

                // Player one's accept stores their choice, hands the pointer and keys to player
                // two and resets the tabs for them; the loading panel waits until player two
                // accepts.
                if (twoPlayerMode && playerIndex == 0) {
                    activePlayerKey = player2Key;
                    playerIndex = 1;
                    titleLabel.setText(selectionTitle + " (P2)");
                    storeSelection(modelIndex);
                    menuLayer.setActivePointer(player2Key);
                    resetSelection();
                    return;
                }

                mainPanel.scale = 0.9f;
                // Showing loadingLabel starts the countdown in onLoad, which saves the progress
                // and requests "racing" ten calls later.
                loadingLabel.visible = true;
                promoImage.visible = true;
                mainPanel.visible = true;
                topPanel.visible = true;
                bottomPanel.visible = true;
                packNameLabel.visible = true;
                // In two player mode this is player two's accept: their colour and material go to
                // RaceScreen.defaultColor and defaultMaterial, and saveData keeps player one's
                // choice stored earlier.
                if (twoPlayerMode) {
                    RaceScreen.defaultColor = new Color(Color.WHITE);
                    RaceScreen.defaultColor.copyFrom(carInfo);
                    RaceScreen.defaultMaterial = selectedPackIndex;
                    return;
                }
                storeSelection(modelIndex);
                return;
            }

            // The price is not covered: only cancel is offered, which closes the dialog.
            frame.visible = true;
            buyText.visible = false;
            notEnoughMoneyText.visible = true;
            mainPanel.visible = true;
            yesButton.visible = false;
            cancelButton.visible = true;
        }
    }

    /**
     * Stores class, the car's index in allCars, the colour and the material in saveData; this only
     * changes memory, and onLoad's countdown writes it.
     */
    private void storeSelection(int currentCarModel) {
        saveData.currentClass = currentClass;
        saveData.currentCarModel = currentCarModel;
        // A missing colour is created first so copyFrom has a target.
        if (saveData.currentColor == null)
            saveData.currentColor = new Color(Color.WHITE);
        saveData.currentColor.copyFrom(carInfo);
        saveData.currentMaterial = selectedPackIndex;
    }

    /**
     * Leaves for returnScreen, except that a career without a car returning to careerMain gets the
     * buy prompt, whose yes buys the selected car.
     */
    private void goBack() {
        if (returnScreen == null)
            returnScreen = "menu";

        // a new career has to buy its first car before leaving
        if (career != null && "careerMain".equals(returnScreen) && career.currentCar < 0) {
            frame.visible = true;
            buyText.visible = true;
            notEnoughMoneyText.visible = false;
            mainPanel.visible = true;
            yesButton.visible = true;
            cancelButton.visible = true;
        }
        else
            host.requestScene(returnScreen);
    }

    /**
     * Handles value changes: sliders update the current player's setup and the performance label,
     * the skin slider loads a variant texture asynchronously, and the wheel or a tuning change
     * refreshes stats, price and lock text, swapping the model when its file differs.
     */
    @Override
    public void onDeselected(InputControl control) {
        boolean tuningChanged;
        CarSetup tuned = (twoPlayerMode && playerIndex == 1) ? RaceScreen.carPaintAlt : RaceScreen.carPaint;
        if (selectedCar != null) {
            // The sliders write the setup of the player whose turn it is. On accept outside
            // career, that setup is filled from all slider values.
            if (control == downforceSlider) {
                int value = downforceSlider.selectedIndex2;
                tuned.downforceUnits = value;
                // The performance text is recomputed from the car's scoreFor with the changed
                // setup.
                performanceLabel.setText(performanceIndexPrefix + selectedCar.scoreFor(tuned));
                tuningChanged = true;
            }
            else
                tuningChanged = false;

            if (control == engineSlider) {
                int value = engineSlider.selectedIndex2;
                tuned.engineUnits = value;
                performanceLabel.setText(performanceIndexPrefix + selectedCar.scoreFor(tuned));
                tuningChanged = true;
            }

            if (control == suspensionSlider) {
                int value = suspensionSlider.selectedIndex2;
                tuned.suspensionUnits = value;
                performanceLabel.setText(performanceIndexPrefix + selectedCar.scoreFor(tuned));
                tuningChanged = true;
            }
        }
        else
            tuningChanged = false;

        // Variant changes are ignored while ObjectLoader is busy. The variant is stored in
        // selectedPackIndex before its texture arrives.
        if (control == skinSlider && (selectedCar != null & !ObjectLoader.hasPendingLoads())) {
            int variant = skinSlider.selectedIndex2;
            // The metal choice stays in the low nibble and the new skin goes into the high nibble,
            // so lowNibble and highNibble read each back separately.
            selectedPackIndex = CarSetup.packNibbles(CarSetup.lowNibble(selectedPackIndex), variant);
            if ((selectedCar.photos == null ? 1 : selectedCar.photos.length) > variant) {
                // the variant texture lies next to the model file
                String texture = selectedCar.photos[variant];
                File modelFile = new File(selectedCar.modelFile);
                // The variant index is the load id; the texture path is taken next to the model
                // file, e.g. "cars/a/car.jet" with "skin2.png" gives "cars/a/skin2.png".
                // onTextureLoaded receives the result.
                ObjectLoader.loadAsync(this, variant,
                        (modelFile.getParentFile() != null ? new File(modelFile.getParentFile(), texture) : new File(texture)).getPath());
            }
        }

        // A slider change also rereads the wheel, so stats, price and accept refresh after tuning.
        if (control == this.optionWheel || tuningChanged) {
            if (texturesLoading) {
                // While a model is loading the wheel snaps back to its previous index, so carModel
                // is not replaced a second time.
                optionWheel.setSelectedIndex(optionWheel.previousIndex2);
            }
            else {
                int selected = this.optionWheel.selectedIndex2;
                selectedCar = carsInClass[selected];
                updateStats(selected, tuned, carsInClass, null);
                if (career != null)
                    acceptButton.visible = selectedCar.price <= career.money && !selectedCar.locked;
                else
                    acceptButton.visible = !selectedCar.locked;

                // The lock text names the first matching flag in this order: turbocharged for pack
                // 1, fourWheelDrive for pack 2, armored for heavy cars, otherwise career.
                if (selectedCar.locked) {
                    if (selectedCar.turbocharged)
                        lockedLabel.setText(lockedText + "\n" + carPack1Name);
                    else if (selectedCar.fourWheelDrive)
                        lockedLabel.setText(lockedText + "\n" + carPack2Name);
                    else if (selectedCar.armored)
                        lockedLabel.setText(lockedText + "\n" + heavyCarsName);
                    else
                        lockedLabel.setText(lockedText + "\n" + careerName + " ");
                    lockedLabel.visible = true;
                    lockIcon.visible = true;
                }
                else {
                    lockedLabel.visible = false;
                    lockIcon.visible = false;
                }

                priceLabel.setText(selectedCar.price + " Cr");

                try {
                    // Only a different model file starts a reload; cars sharing a file keep the
                    // loaded model and its textures.
                    if (!carModelPath.equals(selectedCar.modelFile)) {
                        texturesLoading = true;
                        shadow.visible = false;
                        // The model leaves the scene under listLock, so rendering cannot draw it
                        // while it is being unloaded. The shadow stays hidden until onModelLoaded
                        // shows it again.
                        synchronized (listLock) {
                            scene.removeObject(carModel);
                        }
                        // The old model and every texture named in its tags are released before
                        // the new model is loaded into the same object.
                        ObjectLoader.unloadObject(carModel);
                        for (String name : (HashSet<String>) carModel.tags)
                            ObjectLoader.unloadTexture(name);

                        // Same skin choice as in load, now for the selected car: a high nibble
                        // past its photo count falls back to 0.
                        int variant = CarSetup.highNibble(selectedPackIndex);
                        int variantCount;
                        if (carsInClass[selected].photos == null)
                            variantCount = 1;
                        else
                            variantCount = carsInClass[selected].photos.length;
                        if (variant >= variantCount)
                            variant = 0;

                        skinSlider.setButtonCount(variantCount);
                        for (int i = 0; i < variantCount; i++)
                            skinSlider.setButtonName(i, carSkinLabel + (i + 1));

                        String baseTexture;
                        String variantTexture;
                        if (variant > 0 && variantCount > 1 && variant < variantCount) {
                            baseTexture = carsInClass[selected].photos[0];
                            variantTexture = carsInClass[selected].photos[variant];
                        }
                        else {
                            variant = 0;
                            variantTexture = null;
                            baseTexture = null;
                        }
                        skinSlider.setSelectedIndex(variant);

                        // The new model gets the current colour and metal and goes to queueGlLoad
                        // with this screen as listener; onObjectLoaded re-adds it and clears
                        // texturesLoading.
                        carModel = (Racer) ObjectLoader.loadObject(carModel, selectedCar.modelFile, baseTexture,
                                variantTexture, null, null, null, 0.3f, null);
                        carModel.setColor(carInfo);
                        carModel.applyMetalMaterial(CarSetup.lowNibble(selectedPackIndex), menuEnvTexture);
                        carModelPath = selectedCar.modelFile;
                        ObjectLoader.queueGlLoad(this, carModel, 0);
                        invalidateContext();
                        return;
                    }
                }
                catch (Exception e) {
                    // keep the current model when the new one cannot be loaded
                }
            }
        }
    }

    /**
     * The new texture replaces those on the body and the others group. Old textures with a
     * different name are unloaded, and the swap runs under listLock.
     */
    @Override
    public void onTextureLoaded(int id, TextureSprite texture) {
        synchronized (listLock) {
            // The owners are read before setTexture so the previous textures are still listed; a
            // texture with the same file name as the new one stays loaded.
            Set<TextureSprite> oldTextures = (Set<TextureSprite>) carModel.engineFx.getOwners();
            carModel.engineFx.setTexture(texture);
            carModel.engineFxSecondary.setTexture(texture);
            for (TextureSprite oldTexture : oldTextures) {
                if (!texture.fileName.equals(oldTexture.fileName))
                    ObjectLoader.unloadTexture(oldTexture.fileName);
            }
            return;
        }
    }

    /** Takes the model's four wheel groups into the wheel fields. */
    private void findWheelGroups(SceneObject model) {
        // The front wheel groups are also marked dead and drawn; the rear groups are enabled and
        // given bounds.
        frontRightWheel = model.filterByPrefix("RFWheel");
        frontRightWheel.setEnabled(true);
        frontRightWheel.updateBounds(false);
        frontRightWheel.setDead();
        frontRightWheel.setDrawn(true);
        frontLeftWheel = model.filterByPrefix("LFWheel");
        frontLeftWheel.setEnabled(true);
        frontLeftWheel.updateBounds(false);
        frontLeftWheel.setDead();
        frontLeftWheel.setDrawn(true);
        rearLeftWheel = model.filterByPrefix("LBWheel");
        rearLeftWheel.setEnabled(true);
        rearLeftWheel.updateBounds(false);
        rearRightWheel = model.filterByPrefix("RBWheel");
        rearRightWheel.setEnabled(true);
        rearRightWheel.updateBounds(false);
    }

    /**
     * This repeats the protector and body setup that prepare applies to the first model, because a
     * reloaded model starts without it. Wheel groups are bound again on this path.
     */
    @Override
    public void onObjectLoaded(SceneObject model) {
        synchronized (this.listLock) {
            Racer racer = (Racer) model;

            EntityGroup rightProtector = model.filterByPrefix("RFProt");
            if (rightProtector != null) {
                rightProtector.setEnabled(true);
                rightProtector.updateBounds(false);
                rightProtector.setDead();
                rightProtector.setDrawn(true);
                Model rightProtectorModel = model.findFace("RFProt");
                if (rightProtectorModel != null) {
                    SpriteState material = rightProtectorModel.state;
                    material.setName("rprot_metal");
                    if (GameSettings.glVersion > 3 && GameSettings.shaderVersion > 2)
                        material.setModel(ShaderManager.metalHigh);
                    else if (GameSettings.glVersion > 2)
                        material.setModel(ShaderManager.metalMedium);
                    else
                        material.setModel(ShaderManager.metalLow);
                    material.frameDurations = new float[3];
                }
            }

            EntityGroup leftProtector = model.filterByPrefix("LFProt");
            if (leftProtector != null) {
                leftProtector.setEnabled(true);
                leftProtector.updateBounds(false);
                leftProtector.setDead();
                leftProtector.setDrawn(true);
                Model leftProtectorModel = model.findFace("LFProt");
                if (leftProtectorModel != null) {
                    SpriteState material = leftProtectorModel.state;
                    material.setName("lprot_metal");
                    if (GameSettings.glVersion > 3 && GameSettings.shaderVersion > 2)
                        material.setModel(ShaderManager.metalHigh);
                    else if (GameSettings.glVersion > 2)
                        material.setModel(ShaderManager.metalMedium);
                    else
                        material.setModel(ShaderManager.metalLow);
                    material.frameDurations = new float[3];
                }
            }

            // Same split as in load: the body without wheels and "others" feeds engineFx, the
            // "others" parts feed engineFxSecondary.
            racer.engineFx = model.excludePrefixes(new String[] {"others", "LFWheel", "LBWheel", "RFWheel", "RBWheel"});
            racer.engineFx.setEnabled(true);
            racer.engineFx.resetStates();
            racer.engineFx.setDrawn(true);
            racer.engineFxSecondary = model.filterByPrefix("others");
            if (racer.engineFxSecondary != null) {
                racer.engineFxSecondary.setEnabled(true);
                racer.engineFxSecondary.resetStates();
                racer.engineFxSecondary.setDrawn(true);
            }

            // The wheel fields now point to the new model's groups, and the Racer receives them so
            // onLoad's shadow uses the new wheels.
            findWheelGroups(model);
            racer.setFrontRightWheel(frontRightWheel);
            racer.setFrontLeftWheel(frontLeftWheel);
            racer.setRearLeftWheel(rearLeftWheel);
            racer.setRearRightWheel(rearRightWheel);

            // Adding the model, clearing texturesLoading and showing the shadow end the swap begun
            // in onDeselected; the wheel accepts changes again after this.
            scene.addObject(model);
            texturesLoading = false;
            shadow.visible = true;
        }
    }

}
