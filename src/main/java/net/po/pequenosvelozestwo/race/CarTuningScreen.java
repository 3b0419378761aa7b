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
import net.po.enceladus.scene.render.Material;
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
 * This is the car pick and tuning screen for quick races, two player races, ghost runs and career
 * purchases. It shows the car on a turning platform with a shadow quad drawn by hand.
 */
public final class CarTuningScreen extends CarUpgradeScreen implements ControlListener, Listener {

    /**
     * If career is null, the screen is not in career mode. If it is set, accepting buys the car
     * into the career garage.
     */
    public static CareerSave career = null;
    public static String returnScreen = null;
    /**
     * When this is set, every opponent takes the same index the player picked, not a random one.
     */
    public static boolean fixedCarPick = false;
    private static final String acceptLabel = GameSettings.getString(R.string.gen_accept);
    private static final String buyLabel = GameSettings.getString(R.string.gen_buy);
    /**
     * The range is 0 to 3. Class 3 needs the D class unlock or allUnlocked, and prepare resets
     * anything else to 0.
     */
    public static int currentClass = 0;

    /**
     * These are static, so the two player turn state lives across screen instances. release sets
     * it up again each time.
     */
    private static boolean twoPlayerMode = false;
    private static int playerIndex = 0;
    private static long player1Key = -3;
    private static long player2Key = -3;
    private static long activePlayerKey = 0;

    private int carCount;


    private Racer carModel;
    private String carModelPath;

    private SceneRenderer infoLayer, menuLayer;
    private OptionWheel optionWheel;
    private Quad shadow;
    private CarModel[] carsInClass;
    private CarModel[] availableCars;
    private CarModel selectedCar;

    private EntityGroup rearRightWheel, rearLeftWheel, frontRightWheel, frontLeftWheel;
    private Frustum camera;
    private MeshPart interior;
    private TextureSprite menuEnvTexture;


    private SceneRenderer scene = null;

    // third layer
    private TextLabel2 priceLabel = new TextLabel2("", 0, 0);
    private TextLabel2 moneyLabel = new TextLabel2("", 0, 0);
    private TextLabel2 infoLabelOne = new TextLabel2("", 0, 0);
    private TextLabel2 infoLabelTwo = new TextLabel2("", 0, 0);
    private TextLabel2 infoLabelThree = new TextLabel2("", 0, 0);
    private SceneObject2 controlPanel = new SceneObject2();
    private SpriteGroup carGroup = new SpriteGroup();
    private SpriteGroup tuningGroup = new SpriteGroup();
    private SpriteGroup paintGroup = new SpriteGroup();

    private SceneObject2 backdrop = new SceneObject2(null, 0, 0);
    private TextShape backButton =     new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);
    private TextShape acceptButton =   new TextShape(GameSettings.getString(R.string.gen_accept), 0, 0, 200, 30);
    private TextShape tuningTabOne =   new TextShape(GameSettings.getString(R.string.car_tuning), 0, 0, 200, 30);
    private TextShape paintTabOne =    new TextShape(GameSettings.getString(R.string.car_paint), 0, 0, 200, 30);
    private TextShape tuningTabTwo =   new TextShape(GameSettings.getString(R.string.car_tuning), 0, 0, 200, 30);
    private TextShape carTabOne =      new TextShape(GameSettings.getString(R.string.car_car), 0, 0, 200, 30);
    private TextShape carTabTwo =      new TextShape(GameSettings.getString(R.string.car_car), 0, 0, 200, 30);
    private TextShape paintTabTwo =    new TextShape(GameSettings.getString(R.string.car_paint), 0, 0, 200, 30);
    private TextShape yesButton =      new TextShape(GameSettings.getString(R.string.gen_yes), 0, 0, 200, 30);
    private TextShape cancelButton =   new TextShape(GameSettings.getString(R.string.gen_cancel), 0, 0, 200, 30);
    private String selectionTitle = GameSettings.getString(R.string.car_selection);

    private int tiltStep = 0;
    private SceneObject2 frame = new SceneObject2();
    private TextLabel2 buyText = new TextLabel2(GameSettings.getString(R.string.car_buy), 0, 0);
    private TextLabel2 notEnoughMoneyText = new TextLabel2(GameSettings.getString(R.string.car_notEnoughMoney), 0, 0);
    /**
     * This is the output buffer for TrigMath.rotate. onLoad reads only the first three values.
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
    private TextLabel2 titleLabel = new TextLabel2(selectionTitle, 0, 0);
    private SceneObject2 framesLeft = new SceneObject2();
    private SceneObject2 framesRight = new SceneObject2();
    private SceneObject2 framesTop = new SceneObject2();

    /**
     * While this is true, a new car model is loading, and wheel changes are undone.
     */
    private boolean texturesLoading = false;
    /**
     * This counts the calls with the loading screen up. When it reaches 10, the race starts.
     */
    private int startCountdown = 0;

    private SceneObject sunLight = new SceneObject(0, 0, 0, true, 0);
    private SceneObject platform = new SceneObject(0, 0, 0);

    private GameProgress saveData = GameApp.getProgress();
    
    public CarTuningScreen(SceneManager sceneManager) {
        super(sceneManager);
    }

    @Override
    public void release() {
        loadingLabel.visible = false;
        loadingIcon.visible = false;
        mainPanel.visible = false;
        topPanel.visible = false;
        bottomPanel.visible = false;
        loadingBackground.visible = false;

        // Two player mode needs a local game with exactly two players. Each player's device is
        // then the only input accepted during that player's turn.
        twoPlayerMode = !RaceScreen.networkGame && RaceScreen.playerCount == 2;
        if (twoPlayerMode) {
            player1Key = RaceScreen.player1Device;
            player2Key = RaceScreen.player2Device;
            activePlayerKey = player1Key;
            playerIndex = 0;
            titleLabel.setText(selectionTitle + " (P1)");
            menuLayer.setInputDevice(player1Key);
        }
        else {
            titleLabel.setText(selectionTitle);
            menuLayer.clearInputDevice();
        }

        tiltStep = 0;
        startCountdown = 0;


        loadingLabel.visible = false;
        mainPanel.visible = false;
        mainPanel.tint = Color.DEFAULT_TINT;
        frame.visible = false;
        buyText.visible = false;
        notEnoughMoneyText.visible = false;

        yesButton.visible = false;
        cancelButton.visible = false;

        if (career != null) {
            moneyLabel.setText(career.money + " Cr");
            acceptButton.setText(buyLabel);

            moneyLabel.visible = true;
            controlPanel.visible = true;
            priceLabel.visible = true;
            // In career, Back is hidden until the first car is owned.
            backButton.visible = (career.currentCar < 0) ? false : true;
        }
        else {
            moneyLabel.visible = false;
            acceptButton.setText(acceptLabel);

            controlPanel.visible = false;
            priceLabel.visible = false;
            backButton.visible = true;
        }

        this.layout();
        resetSelection();
    }

    private void resetSelection() {
        paintGroup.hide();
        tuningGroup.hide();
        CarSetup setup;
        // Tuning comes from the current career car when its index is valid, and from player one's
        // setup otherwise.
        if (career != null && career.currentCar >= 0 && career.currentCar < career.cars.length)
            setup = career.cars[career.currentCar];
        else
            setup = RaceScreen.player1Setup;

        int engines = setup.engineUnits;
        int airDam = setup.downforceUnits;
        int supply = setup.suspensionUnits;

        downforceSlider.setValue(airDam);
        engineSlider.setValue(engines);
        suspensionSlider.setValue(supply);
        // Selecting 0, opening the car tab and raising onValueChanged refreshes the stats, price,
        // lock state and model for the first car.
        optionWheel.select(0);
        this.onClick(carTabOne);
        onValueChanged(optionWheel);

        if (this.carModel != null) {
            // The car turns half a degree per call, so one full turn takes 720 calls. At 360 it
            // wraps to 0.
            this.carModel.rotationY += 0.5f;
            if (this.paintColor != null) {
                this.carModel.setColor(paintColor);

                this.carModel.setMaterial(CarSetup.materialOf(paintMaterial), menuEnvTexture);
            }

            if (this.carModel.rotationY >= 360)
                this.carModel.rotationY = 0;
        }

        camera.angle = 0f;
        camera.setTarget(this.carModel);
        camera.setDirection(0, 0, -1.0f);

        // move it rightwards
        camera.setOffsetX(0.5f);

        // tilt the camera while the paint tab is open
        if (paintGroup.shown) {
            // The paint tab tilts the camera one step per call, up to 15 steps, and it goes back
            // one step per call on other tabs.
            if (tiltStep < 15)
                tiltStep++;
        }
        else {
            if (tiltStep > 0)
                tiltStep--;
        }

        // From step 0 to step 15, offsetY goes from 0 to 1 and distance from -1.8 to -2.3. Step 0
        // matches the camera that layout sets.
        camera.setOffsetY(tiltStep * (1f / 15f));
        camera.setDistance(-1.8f + tiltStep * (-1f / 30f));
        camera.setRotation(-5, 0, 0);

        menuLayer.focus(optionWheel);
    }

    @Override
    public void layout() {
        backdrop.setSize(GameSettings.screenWidth, GameSettings.screenHeight);
        backdrop.x = 0;
        backdrop.y = 0;

        camera.angle = 0;
        camera.setTarget(this.carModel);
        camera.setDirection(0, 0, -1.0f);
        camera.setOffsetY(0);

        // move it rightwards
        camera.setOffsetX(0.5f);
        camera.setDistance(-1.8f);
        camera.setRotation(-5, 0, 0);

        platform.visible = true;

        // third layer
        controlPanel.setSize(GameSettings.screenWidth * 0.36f, GameSettings.screenHeight * 0.5f);
        controlPanel.x = GameSettings.screenWidth * 0.32f;
        controlPanel.y = GameSettings.screenHeight * 0.8f;
        priceLabel.setTextSize(GameSettings.screenHeight * 0.1f);
        priceLabel.x = GameSettings.screenWidth * 0.5f;
        priceLabel.y = GameSettings.screenHeight * 0.92f;
        priceLabel.align = 2;

        
        moneyLabel.setTextSize(GameSettings.screenHeight * 0.07f);
        moneyLabel.x = GameSettings.screenWidth * 0.85f;
        moneyLabel.y = GameSettings.screenHeight * 0.13f;
        moneyLabel.align = 2;

        titleLabel.setTextSize(GameSettings.screenHeight * 0.12f);
        titleLabel.x = GameSettings.screenWidth * 0.35f;
        titleLabel.y = titleLabel.getTextHeight();
        titleLabel.align = 2;
        // titleLabel.y is one text height, so topMargin is two text heights.
        float topMargin = titleLabel.y + titleLabel.getTextHeight();
        float panelTop = GameSettings.screenHeight - topMargin;
        // The area below the title is split into 8 rows. For example, a title 80 px high on a 720
        // px screen gives a topMargin of 160 and a panelHeight of (720 - 160) / 8 = 70.
        float panelHeight = panelTop / 8f;

        infoLabelOne.setTextSize(GameSettings.screenHeight * 0.07f);
        infoLabelOne.x = GameSettings.screenWidth * 0.68f;
        infoLabelOne.y = topMargin * 1.05f;

        // Label three sits in the second row and label two in the third, with rows 0.075 of the
        // screen height apart.
        infoLabelThree.setTextSize(GameSettings.screenHeight * 0.07f);
        infoLabelThree.x = GameSettings.screenWidth * 0.68f;
        infoLabelThree.y = topMargin * 1.05f + GameSettings.screenHeight * 0.075f;

        infoLabelTwo.setTextSize(GameSettings.screenHeight * 0.07f);
        infoLabelTwo.x = GameSettings.screenWidth * 0.68f;
        infoLabelTwo.y = topMargin * 1.05f + GameSettings.screenHeight * 0.15f;

        
        layoutControls(GameSettings.screenWidth * 0.435f, topMargin, panelHeight);
        framesLeft.x = -GameSettings.screenWidth * 0.07f;
        framesLeft.y = 0;
        framesLeft.width = GameSettings.screenWidth * 0.4f;
        framesLeft.height = GameSettings.screenHeight;

        framesRight.x = GameSettings.screenWidth * 0.67f;
        framesRight.y = 0;
        framesRight.width = GameSettings.screenWidth * 0.4f;
        framesRight.height = GameSettings.screenHeight;

        framesTop.x = GameSettings.screenWidth * 0.05f;
        framesTop.y = GameSettings.screenHeight * 0.02f;
        framesTop.width = GameSettings.screenWidth * 0.9f;
        framesTop.height = GameSettings.screenHeight * 0.2f;


        frame.x = GameSettings.screenWidth * 0.08f;
        frame.y = GameSettings.screenHeight * 0.4f;
        frame.width = GameSettings.screenWidth * 0.84f;
        frame.height = GameSettings.screenHeight * 0.45f;

        buyText.x = GameSettings.screenWidth * 0.5f;
        buyText.y = GameSettings.screenHeight * 0.54f;
        buyText.setTextSize(panelHeight * 0.85f);
        buyText.align = 2;
        notEnoughMoneyText.x = GameSettings.screenWidth * 0.5f;
        notEnoughMoneyText.y = GameSettings.screenHeight * 0.54f;
        notEnoughMoneyText.setTextSize(panelHeight * 0.85f);
        notEnoughMoneyText.align = 2;

        optionWheel.x = 0;
        optionWheel.y = topMargin;
        optionWheel.height = panelHeight * 0.9f;
        optionWheel.width = GameSettings.screenWidth * 0.65f;
        optionWheel.visible = true;

        // Each group shows two tabs that lead to the other two groups, always at 0.67 and 0.83 of
        // the width. Tabs in different groups share a position, because only one group is shown at
        // a time.
        paintTabOne.x = GameSettings.screenWidth * 0.67f;
        paintTabOne.y = topMargin;
        paintTabOne.height = GameSettings.screenHeight * 0.12f;
        paintTabOne.width = GameSettings.screenWidth * 0.14f;
        paintTabOne.setTextSize(GameSettings.screenHeight * 0.07f);

        tuningTabOne.x = GameSettings.screenWidth * 0.83f;
        tuningTabOne.y = topMargin;
        tuningTabOne.height = GameSettings.screenHeight * 0.12f;
        tuningTabOne.width = GameSettings.screenWidth * 0.14f;
        tuningTabOne.setTextSize(GameSettings.screenHeight * 0.07f);

        carTabOne.x = GameSettings.screenWidth * 0.67f;
        carTabOne.y = topMargin;
        carTabOne.height = GameSettings.screenHeight * 0.12f;
        carTabOne.width = GameSettings.screenWidth * 0.14f;
        carTabOne.setTextSize(GameSettings.screenHeight * 0.07f);

        tuningTabTwo.x = GameSettings.screenWidth * 0.83f;
        tuningTabTwo.y = topMargin;
        tuningTabTwo.height = GameSettings.screenHeight * 0.12f;
        tuningTabTwo.width = GameSettings.screenWidth * 0.14f;
        tuningTabTwo.setTextSize(GameSettings.screenHeight * 0.07f);

        carTabTwo.x = GameSettings.screenWidth * 0.67f;
        carTabTwo.y = topMargin;
        carTabTwo.height = GameSettings.screenHeight * 0.12f;
        carTabTwo.width = GameSettings.screenWidth * 0.14f;
        carTabTwo.setTextSize(GameSettings.screenHeight * 0.07f);

        paintTabTwo.x = GameSettings.screenWidth * 0.83f;
        paintTabTwo.y = topMargin;
        paintTabTwo.height = GameSettings.screenHeight * 0.12f;
        paintTabTwo.width = GameSettings.screenWidth * 0.14f;
        paintTabTwo.setTextSize(GameSettings.screenHeight * 0.07f);
        
        backButton.x = GameSettings.screenWidth * 0.02f;
        backButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
        backButton.height = GameSettings.screenHeight * 0.12f;
        backButton.width = GameSettings.screenWidth * 0.3f;
        backButton.setTextSize(GameSettings.screenHeight * 0.07f);

        acceptButton.x = GameSettings.screenWidth * 0.68f;
        acceptButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
        acceptButton.height = GameSettings.screenHeight * 0.12f;
        acceptButton.width = GameSettings.screenWidth * 0.3f;
        acceptButton.setTextSize(GameSettings.screenHeight * 0.07f);

        yesButton.x = GameSettings.screenWidth * 0.2f;
        yesButton.y = GameSettings.screenHeight * 0.7f;
        yesButton.height = GameSettings.screenHeight * 0.12f;
        yesButton.width = GameSettings.screenWidth * 0.25f;
        yesButton.setTextSize(GameSettings.screenHeight * 0.07f);

        cancelButton.x = GameSettings.screenWidth * 0.55f;
        cancelButton.y = GameSettings.screenHeight * 0.7f;
        cancelButton.height = GameSettings.screenHeight * 0.12f;
        cancelButton.width = GameSettings.screenWidth * 0.25f;
        cancelButton.setTextSize(GameSettings.screenHeight * 0.07f);

        paintTabOne.getLabel().align = 2;
        tuningTabOne.getLabel().align = 2;
        carTabOne.getLabel().align = 2;
        tuningTabTwo.getLabel().align = 2;
        paintTabTwo.getLabel().align = 2;
        carTabTwo.getLabel().align = 2;
        backButton.getLabel().align = 2;
        acceptButton.getLabel().align = 2;
        cancelButton.getLabel().align = 2;
        yesButton.getLabel().align = 2;
    }

    /**
     * This runs once per call. It turns the car and the platform interior, eases the camera tilt,
     * runs the race countdown and moves the shadow under the car.
     */
    @Override
    public void onLoad() {
        if (this.carModel != null) {
            carModel.rotationY += 0.5f;
            if (carModel.rotationY >= 360)
                    carModel.rotationY = 0;
        }

        camera.angle = 0;
        camera.setTarget(this.carModel);
        camera.setDirection(0, 0, -1.0f);
        camera.setOffsetX(0.5f);


        if (paintGroup.shown) {
            if (tiltStep < 15)
                tiltStep++;
        }
        else {
            if (tiltStep > 0)
                tiltStep--;
        }
        camera.setOffsetY(tiltStep * (1f / 15f));
        camera.setDistance(-1.8f + tiltStep * (-1f / 30f));
        camera.setRotation(-5, 0, 0);

        if (interior != null)
            interior.rotationY += 0.5f;

 
        // wait a few frames with the loading screen shown before starting the race
        if (loadingLabel.visible && startCountdown == 10) {
            
            // This branch runs on the call after the counter has reached 10, so the loading screen
            // stays up for ten calls first. If saving the progress fails, the error is only
            // printed and the race still opens. The counter is set back to 0 only in release.
            try {
                ObjectLoader.saveObject(GameApp.getContext(), null, new SaveSerializer(), saveData);
            }
            catch (Exception e) { e.printStackTrace(); }
            Navigator.show("racing");
        }
        else if (loadingLabel.visible)
            startCountdown++;

        if (carModel != null && carModel.visible) {
            shadow.rotationX = carModel.pitch;
            shadow.rotationY = carModel.rotationY;
            shadow.rotationZ = carModel.roll;
            float bottom = carModel.y;
            float top = bottom + carModel.bodyHeight;
            float restHeight = carModel.restHeight;
            // Bottom is kept at or below the rest height. This means a car lifted above its rest
            // position gets a longer shadow, because shadowLength is a quarter of the height from
            // this bottom to the body top.
            if (!(bottom < restHeight))
                bottom = restHeight;

            float rotationX = shadow.rotationX;
            float rotationY = carModel.rotationY;
            float rotationZ = shadow.rotationZ;
            float shadowLength = (top - bottom) * 0.25f;
            float anchorOffset = carModel.anchorOne.y - bottom;

            // rotate the wheel anchors with the car, then project them along the light for the shadow quad
            TrigMath.rotate(rotationX, rotationY, rotationZ, carModel.anchorOne.x, carModel.anchorOne.y, carModel.anchorOne.z, cornerThree);
            // The anchors land in different corner buffers: anchorOne in cornerThree, anchorTwo in
            // cornerTwo, anchorThree in cornerFour and anchorFour in cornerOne. The vertex order
            // below depends on this mapping, so keep it when changing either side. Only elements 0
            // to 2 of each buffer are read here.
            TrigMath.rotate(rotationX, rotationY, rotationZ, carModel.anchorTwo.x, carModel.anchorTwo.y, carModel.anchorTwo.z, cornerTwo);
            TrigMath.rotate(rotationX, rotationY, rotationZ, carModel.anchorThree.x, carModel.anchorThree.y, carModel.anchorThree.z, cornerFour);
            TrigMath.rotate(rotationX, rotationY, rotationZ, carModel.anchorFour.x, carModel.anchorFour.y, carModel.anchorFour.z, cornerOne);

            // The shadow is lifted more as the car tilts, and the tilt counts only up to 20
            // degrees. For example, a pitch of 8 and a roll of -4 give a tilt of 12 and a lift of
            // 0.005 + 12 * 0.004 = 0.053. Any tilt of 20 or more gives 0.085.
            float tilt = Math.abs(rotationX) + Math.abs(rotationZ);
            float lift = 0.005f + (tilt > 20 ? 20 : tilt) * 0.004f;

            // X and Z of each corner are scaled by 2.1 around the car, and Y is not. Each corner
            // is then pushed along the light: minus the light's X and plus its Z, both times
            // shadowLength.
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
            // If the average height of the four corners is above the body top, all four corners
            // are lowered by the same amount. This keeps the quad's shape and places its average
            // height exactly at the top.
            if (overlap > 0) {
                oneY -= overlap;
                fourY -= overlap;
                twoY -= overlap;
                threeY -= overlap;
            }

            // The 18 floats form two triangles, (one, four, three) and (one, three, two), which
            // share the one to three diagonal. Vertex data is only written while the car is
            // visible; otherwise the quad keeps its last position.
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
     * Layer 0 is the 3D scene, layer 1 holds the side and top frames, and layer 2 holds the menu.
     * Later layers are added later in setLayer order.
     */
    @Override
    protected void create() {
        infoLayer = new SceneRenderer(0, 0);
        menuLayer = new SceneRenderer(1, 0);
        scene = new SceneRenderer(1, SceneRenderer.MODE_SCENE);
        try {
            backdrop.texture = ObjectLoader.loadTexture("back.jpg");
            frame.texture = ObjectLoader.loadTexture("frame.jpg");
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new EngineRuntimeException(e);
        }
        createControls();
        optionWheel = new OptionWheel(4, 0, 0, 200, 30);
        optionWheel.setListener(this);

        // The stat items belong to both the tuning and car groups, so they stay visible when
        // moving between those two tabs.
        tuningGroup.items = new SceneObject2[] {carTabTwo, paintTabTwo, downforceSlider, engineSlider, suspensionSlider,
                statItemOne, statItemTwo, statItemThree, statItemFour, statItemFive, statItemSix, statItemSeven,
                statItemEight, statItemNine, tuningItemOne, tuningItemTwo, tuningItemThree};
        carGroup.items = new SceneObject2[] {tuningTabOne, paintTabOne, statItemOne, statItemTwo, statItemThree,
                statItemFour, statItemFive, statItemSix, statItemSeven, statItemEight, statItemNine, lockedMessage,
                lockedIcon};
        paintGroup.items = new SceneObject2[] {carTabOne, tuningTabTwo, variantSelector, colorPicker, paintExtraOne,
                paintExtraTwo, paintExtraThree, paintExtraFour};

        infoLayer.add(framesTop);
        infoLayer.add(framesLeft);
        infoLayer.add(framesRight);

        menuLayer.add(controlPanel);
        menuLayer.add(titleLabel);
        menuLayer.add(priceLabel);
        menuLayer.add(infoLabelOne);
        menuLayer.add(infoLabelTwo);
        menuLayer.add(infoLabelThree);
        menuLayer.add(moneyLabel);
        menuLayer.add(statsLabel);
        menuLayer.add(optionWheel);
        menuLayer.add(paintTabOne);
        menuLayer.add(tuningTabOne);
        menuLayer.add(carTabOne);
        menuLayer.add(tuningTabTwo);
        menuLayer.add(carTabTwo);
        menuLayer.add(paintTabTwo);
        menuLayer.add(variantSelector);
        menuLayer.add(colorPicker);
        menuLayer.add(paintExtraOne);
        menuLayer.add(paintExtraTwo);
        menuLayer.add(paintExtraThree);
        menuLayer.add(paintExtraFour);
        menuLayer.add(lockedMessage);
        menuLayer.add(lockedIcon);
        menuLayer.add(tuningItemOne);
        menuLayer.add(tuningItemTwo);
        menuLayer.add(tuningItemThree);
        menuLayer.add(downforceSlider);
        menuLayer.add(engineSlider);
        menuLayer.add(suspensionSlider);
        menuLayer.add(acceptButton);
        menuLayer.add(backButton);
        menuLayer.add(statItemOne);
        menuLayer.add(statItemTwo);
        menuLayer.add(statItemThree);
        menuLayer.add(statItemFour);
        menuLayer.add(statItemFive);
        menuLayer.add(statItemSix);
        menuLayer.add(statItemSeven);
        menuLayer.add(statItemEight);
        menuLayer.add(statItemNine);
        menuLayer.add(mainPanel);
        menuLayer.add(topPanel);
        menuLayer.add(bottomPanel);
        menuLayer.add(loadingBackground);
        menuLayer.add(loadingLabel);
        menuLayer.add(loadingIcon);
        menuLayer.add(frame);
        menuLayer.add(buyText);
        menuLayer.add(notEnoughMoneyText);
        menuLayer.add(cancelButton);
        menuLayer.add(yesButton);
        menuLayer.add(loadingLabel);

        paintTabOne.setListener(this);
        tuningTabOne.setListener(this);
        carTabOne.setListener(this);
        tuningTabTwo.setListener(this);
        paintTabTwo.setListener(this);
        carTabTwo.setListener(this);
        backButton.setListener(this);
        acceptButton.setListener(this);
        yesButton.setListener(this);
        cancelButton.setListener(this);

        camera = scene.getCamera();
        camera.setFov(60);
        scene.setPerspective(true);
        scene.resetCamera();
        scene.fieldOfView = 60;

        sunLight.position = new float[] {-3, 4.5f, -0.5f, 0};
        sunLight.diffuse = new float[] {1, 1, 0.95f, 1};
        sunLight.ambient = new float[] {1, 1, 0.95f, 1};
        scene.add(sunLight);

        setLayer(0, scene);
        setLayer(1, infoLayer);
        setLayer(2, menuLayer);
        initLayers();
        invalidate();
    }

    /**
     * This runs before the screen is shown. It settles the class and the lock flags, builds the
     * car lists, and loads textures, the platform and the first car of the list.
     */
    @Override
    public void prepare() {
        // Class 3 falls back to 0 without its unlock, and any class of 4 or more falls back to 0
        // too.
        if (currentClass >= 3 && !saveData.dClassUnlocked && !saveData.allUnlocked)
            currentClass = 0;
        if (currentClass >= 4)
            currentClass = 0;

        if (career != null) {
            if (career.currentCar >= 0) {
                paintColor = new Color(Color.NEUTRAL);
                paintMaterial = 3;
            }
        }
        else {
            paintColor = saveData.currentColor;
            paintMaterial = saveData.currentMaterial;
        }

        carsInClass = GameProgress.carClasses[currentClass];
        // This assumes allCars holds at least 32 entries. A car past the end of carsLock follows
        // the D class unlock. Any other car is locked unless its carsLock flag, allCarsUnlocked or
        // allUnlocked is set.
        for (int i = 0; i < 32; i++) {
            GameProgress.allCars[i].locked = i >= saveData.carsLock.length
                    ? !saveData.dClassUnlocked && !saveData.allUnlocked
                    : !saveData.carsLock[i] && !saveData.allCarsUnlocked && !saveData.allUnlocked;
        }

        // The car pack rules run after the loop, so they override its result in both directions.
        // An owned pack unlocks these cars even when carsLock says otherwise.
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
        // The fourth class is added only when the class is 0 and career is set. The class arrays
        // in GameProgress are never changed here; the combined list is built as a new array.
        if (currentClass == 0 && career != null)
            extraCars = GameProgress.carClasses[3];
        else
            extraCars = null;

        // Every extra car counts as available, whatever its lock. For example, a class of 8 cars
        // with 3 locked plus 4 extras gives 9 available cars. When the count equals the class
        // size, the class array itself is used.
        int unlockedCount = 0;
        for (int i = 0; i < carsInClass.length; i++)
            unlockedCount += !carsInClass[i].locked ? 1 : 0;
        if (extraCars != null)
            unlockedCount += extraCars.length;

        // availableCars is built from the class array before carsInClass is extended below. The
        // opponent pick uses this list, and the wheel uses the extended carsInClass.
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

        carCount = carsInClass.length;
        int length = carsInClass.length;
        if (extraCars != null)
            length += extraCars.length;

        // Indices on the option wheel map straight into this extended array. Class cars come first
        // and extras follow, so selectedIndex and carsInClass must stay in step.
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
            loadControlTextures();
            TextureSprite buttonTexture = ObjectLoader.loadTexture("bts.png");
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
            backdrop.texture = ObjectLoader.loadTexture("back.jpg");
            frame.texture = ObjectLoader.loadTexture("frame.jpg");
            TextureSprite sideFrames = ObjectLoader.loadTexture("frames.png");
            TextureSprite topFrames = ObjectLoader.loadTexture("frames2.png");
            sideFrames.filtered = false;
            topFrames.filtered = false;
            framesLeft.texture = sideFrames;
            framesRight.texture = sideFrames;
            framesTop.texture = topFrames;
            controlPanel.texture = ObjectLoader.loadTexture("cpanel.png");
            scene.environmentMap = ObjectLoader.loadTexture("menuEnv.jpg");
            menuEnvTexture = ObjectLoader.loadTexture("menuEnvMetal.jpg");

            platform.castShadow = true;
            platform.receiveShadow = true;
            platform = ObjectLoader.loadModel(platform, "platform.jet", null, null, null, null, 0.2f, null);
            platform.rotationY = 180;

            // the platform model carries the light position
            MeshPart light = platform.findPart("light_001");
            // The light's pivot is turned 180 degrees to match the platform's rotationY, with its
            // height tripled. It then becomes the sun position, and its normalized vector becomes
            // the light direction the shadow uses.
            if (light != null) {
                float[] lightPosition = {light.pivotX, light.pivotY, light.pivotZ};
                TrigMath.rotateYaw(180, light.pivotX, light.pivotY * 3, light.pivotZ, lightPosition);
                sunLight.position = lightPosition;
                float lightX = lightPosition[0];
                float lightY = lightPosition[1];
                float lightZ = lightPosition[2];
                float lightLength = (float) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
                SceneObject.lightDirection = new float[] {lightX / lightLength, lightY / lightLength, lightZ / lightLength};
                SceneObject.lightPosition = new float[] {lightPosition[0], lightPosition[1], lightPosition[2]};
            }

            interior = platform.findPart("internal");
            interior.transparent = true;
            interior.doubleSided = true;

            shadow = new Quad(null, 0, 0, 0, (byte) 0);
            shadow.texture = ObjectLoader.loadTexture("shadow.png");

            // The first model comes from carsInClass[0], so the list must hold at least one car.
            int variant = CarSetup.variantOf(paintMaterial);
            int variantCount;
            if (carsInClass[0].textureVariants == null)
                variantCount = 1;
            else
                variantCount = carsInClass[0].textureVariants.length;
            if (variant >= variantCount)
                variant = 0;

            variantSelector.setCount(variantCount);
            for (int i = 0; i < variantCount; i++)
                variantSelector.setOption(i, variantPrefix + (i + 1));

            String baseTexture;
            String variantTexture;
            // Base and variant textures are passed only for a variant above 0. Null names load the
            // model's own textures.
            if (variant > 0 && variantCount > 1 && variant < variantCount) {
                baseTexture = carsInClass[0].textureVariants[0];
                variantTexture = carsInClass[0].textureVariants[variant];
            }
            else {
                variant = 0;
                baseTexture = null;
                variantTexture = null;
            }
            variantSelector.setValue(variant);

            carModel = new Racer(0, 0, 0);
            carModel = (Racer) ObjectLoader.loadModelVariant(carModel, carsInClass[0].modelPath, baseTexture,
                    variantTexture, null, null, null, 0.3f, null);
            carModelPath = carsInClass[0].modelPath;
            carModel.init();

            EntityGroup headlights = carModel.findGroup("light_on");
            if (headlights != null)
                headlights.setVisible(false);

            // The rest height matches the starting height. The shadow in onLoad clamps its bottom
            // to this value.
            carModel.y = 0.145f;
            carModel.restHeight = carModel.y;

            // Only the front wheels are made steerable.
            frontRightWheel = carModel.findGroup("RFWheel");
            frontRightWheel.setShadowCaster(true);
            frontRightWheel.setStatic(false);
            frontRightWheel.makeSteerable();
            frontRightWheel.setEnvironmentMapped(true);
            frontLeftWheel = carModel.findGroup("LFWheel");
            frontLeftWheel.setShadowCaster(true);
            frontLeftWheel.setStatic(false);
            frontLeftWheel.makeSteerable();
            frontLeftWheel.setEnvironmentMapped(true);
            rearLeftWheel = carModel.findGroup("LBWheel");
            rearLeftWheel.setShadowCaster(true);
            rearLeftWheel.setStatic(false);
            rearRightWheel = carModel.findGroup("RBWheel");
            rearRightWheel.setShadowCaster(true);
            rearRightWheel.setStatic(false);

            String[] wheelParts = {"others", "LFWheel", "LBWheel", "RFWheel", "RBWheel"};
            carModel.body = carModel.groupExcluding(wheelParts);
            carModel.body.setShadowCaster(true);
            carModel.body.makeBody();
            carModel.body.setEnvironmentMapped(true);
            carModel.others = carModel.findGroup("others");
            if (carModel.others != null) {
                carModel.others.setShadowCaster(true);
                carModel.others.makeBody();
                carModel.others.setEnvironmentMapped(true);
            }

            EntityGroup rightProtector = carModel.findGroup("RFProt");
            if (rightProtector != null) {
                rightProtector.setShadowCaster(true);
                rightProtector.setStatic(false);
                rightProtector.makeSteerable();
                rightProtector.setEnvironmentMapped(true);
                Model rightProtectorModel = carModel.findModel("RFProt");
                if (rightProtectorModel != null) {
                    Material material = rightProtectorModel.material;
                    material.setName("rprot_metal");
                    if (GameSettings.shaderQuality > 3 && GameSettings.deviceTier > 2)
                        material.setShader(ShaderManager.metalHigh);
                    else if (GameSettings.shaderQuality > 2)
                        material.setShader(ShaderManager.metalMedium);
                    else
                        material.setShader(ShaderManager.metalLow);
                    material.specularColor = new float[3];
                }
            }

            EntityGroup leftProtector = carModel.findGroup("LFProt");
            if (leftProtector != null) {
                leftProtector.setShadowCaster(true);
                leftProtector.setStatic(false);
                leftProtector.makeSteerable();
                leftProtector.setEnvironmentMapped(true);
                Model leftProtectorModel = carModel.findModel("LFProt");
                if (leftProtectorModel != null) {
                    Material material = leftProtectorModel.material;
                    material.setName("lprot_metal");
                    if (GameSettings.shaderQuality > 3 && GameSettings.deviceTier > 2)
                        material.setShader(ShaderManager.metalHigh);
                    else if (GameSettings.shaderQuality > 2)
                        material.setShader(ShaderManager.metalMedium);
                    else
                        material.setShader(ShaderManager.metalLow);
                    material.specularColor = new float[3];
                }
            }

            carModel.setFrontRightWheel(frontRightWheel);
            carModel.setFrontLeftWheel(frontLeftWheel);
            carModel.setRearLeftWheel(rearLeftWheel);
            carModel.setRearRightWheel(rearRightWheel);

            Material frontRightMaterial = carModel.findModel("RFWheel").material;
            Material frontLeftMaterial = carModel.findModel("LFWheel").material;
            Material rearRightMaterial = carModel.findModel("RBWheel").material;
            Material rearLeftMaterial = carModel.findModel("LBWheel").material;
            // All four wheels follow the front right wheel's shader check. Wheels that already use
            // a custom shader keep it. The detailed shader needs a device tier and detail level
            // above 2, and it must exist.
            if (frontRightMaterial.shader != ShaderManager.wheelCustom && frontRightMaterial.shader != ShaderManager.wheelCustomAlt) {
                if (GameSettings.deviceTier > 2 && ShaderManager.wheelDetailed != null && saveData.detail > 2) {
                    frontRightMaterial.setShader(ShaderManager.wheelDetailed);
                    frontLeftMaterial.setShader(ShaderManager.wheelDetailed);
                    rearRightMaterial.setShader(ShaderManager.wheelDetailed);
                    rearLeftMaterial.setShader(ShaderManager.wheelDetailed);
                }
                else {
                    frontRightMaterial.setShader(ShaderManager.wheelSimple);
                    frontLeftMaterial.setShader(ShaderManager.wheelSimple);
                    rearRightMaterial.setShader(ShaderManager.wheelSimple);
                    rearLeftMaterial.setShader(ShaderManager.wheelSimple);
                }
            }

            // The model stays hidden until applyPaint has set its colour and material, and
            // applyPaint makes it visible.
            carModel.visible = false;
            scene.add(carModel);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new EngineRuntimeException(e);
        }

        applyPaint();
        shadow.rebuild();
        carCount = carsInClass.length;
        optionWheel.setCount(carCount);
        optionWheel.setBackground(wheelBackground);
        optionWheel.setHighlight(wheelHighlight);
        optionWheel.setUpArrow(wheelArrowUp);
        optionWheel.setDownArrow(wheelArrowDown);
        optionWheel.itemSize = GameSettings.screenWidth * 0.1f;
        for (int i = 0; i < carCount; i++)
            optionWheel.setItem(i, carsInClass[i].name, String.valueOf(i));

        // In career, Accept shows only when the first car is affordable.
        if (career != null)
            acceptButton.visible = carsInClass[0].price <= career.money;
        else {
            acceptButton.visible = true;
            lockedMessage.visible = false;
            lockedIcon.visible = false;
        }

        optionWheel.select(0);
        onValueChanged(optionWheel);
        shadow.visible = true;
        optionWheel.itemSpacing = GameSettings.screenWidth * 0.06f;
        scene.add(platform);
        scene.add(shadow);

        paintTabOne.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        tuningTabOne.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        carTabOne.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        tuningTabTwo.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        paintTabTwo.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        carTabTwo.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        backButton.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        acceptButton.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        cancelButton.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        yesButton.setTextures(buttonNormal, buttonPressed, buttonFocused, buttonDisabled);
        framesLeft.setRegion(leftFrameRegion);
        framesRight.setRegion(rightFrameRegion);
        framesTop.setRegion(topFrameRegion);

        // The direction is worked out again from sunLight, so it is also set when the platform has
        // no light part. With the default position (-3, 4.5, -0.5), the length is about 5.43 and
        // the direction is about (-0.55, 0.83, -0.09).
        float lightX = sunLight.position[0];
        float lightY = sunLight.position[1];
        float lightZ = sunLight.position[2];
        float lightLength = (float) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
        SceneObject.lightDirection = new float[] {lightX / lightLength, lightY / lightLength, lightZ / lightLength};
        invalidate();
    }

    /**
     * colorPicker gives the paint. If it has none, the default colour from GameProgress is used.
     */
    @Override
    protected void applyPaint() {
        Color color = colorPicker.getColor();
        if (color == null)
            color = new Color(GameProgress.defaultColor);
        if (carModel != null) {
            carModel.setColor(color);
            carModel.setMaterial(CarSetup.materialOf(paintMaterial), menuEnvTexture);
        }
        carModel.visible = true;
    }

    /**
     * In ghost mode, the backdrop, panel and frame textures are kept loaded. The car model and the
     * shadow are dropped, and prepare creates them again.
     */
    @Override
    public void unload() {
        if (GameSettings.releaseModels) {
            ObjectLoader.unloadModel(carModel);
            ObjectLoader.unloadModel(platform);
        }
        releaseControlTextures();
        for (String name : (HashSet<String>) platform.textureNames)
            ObjectLoader.unloadTexture(name);
        ObjectLoader.releaseTexture(scene.environmentMap);

        if (!RaceScreen.ghostMode) {
            ObjectLoader.unloadTexture("back.jpg");
            ObjectLoader.unloadTexture("cpanel.png");
            ObjectLoader.unloadTexture("frames.png");
            ObjectLoader.unloadTexture("frames2.png");
        }

        if (carModel != null) {
            for (String name : (HashSet<String>) carModel.textureNames)
                ObjectLoader.unloadTexture(name);
            scene.remove(carModel);
            carModel = null;
        }

        scene.remove(shadow);
        ObjectLoader.unloadTexture(shadow.texture.name);
        shadow = null;
        scene.remove(platform);

        framesLeft.dispose();
        framesRight.dispose();
        framesTop.dispose();
        paintTabOne.dispose();
        tuningTabOne.dispose();
        carTabOne.dispose();
        tuningTabTwo.dispose();
        paintTabTwo.dispose();
        carTabTwo.dispose();
        backButton.dispose();
        acceptButton.dispose();
        yesButton.dispose();
        cancelButton.dispose();
    }

    @Override
    public void suspend() {}

    @Override
    public void onMotion(MotionEventData event) {}

    /**
     * Input from any device other than the active one is ignored in two player mode.
     */
    @Override
    public void onKey(KeyEventData event) {
        int keyCode = event.getKeyCode();
        long deviceId = event.getDeviceId();
        // in two player mode only the active player's device is handled
        if (!twoPlayerMode || deviceId == activePlayerKey) {
            if (keyCode == 4)
                goBack();

            // these keys move the focus to the back button first and press it on the second time
            if (keyCode == 97 || keyCode == 100 || keyCode == 13 || keyCode == 189) {
                if (menuLayer.getFocused() != backButton)
                    menuLayer.focus(backButton);
                else
                    onClick(backButton);
            }
        }
    }

    @Override
    public void onClick(InputControl control) {
        // Back works outside career, and in career only once a car is owned. During player two's
        // turn, Back returns to player one's pick instead of leaving.
        if (control == backButton && (career == null || career != null && career.currentCar >= 0)) {
            if (twoPlayerMode && playerIndex == 1) {
                activePlayerKey = player1Key;
                playerIndex = 0;
                titleLabel.setText(selectionTitle + " (P1)");
                menuLayer.setInputDevice(player1Key);
                resetSelection();
            }
            else
                goBack();
        }

        // The base screen handles every control first, before this screen's own tab, dialog and
        // accept handling.
        handleControl(control);

        if (control == tuningTabOne || control == tuningTabTwo) {
            paintGroup.hide();
            carGroup.hide();
            updateStats(optionWheel.selectedIndex, RaceScreen.player1Setup, carsInClass, null);
            tuningGroup.show();
            menuLayer.focus(downforceSlider);
        }

        if (control == paintTabOne || control == paintTabTwo) {
            carGroup.hide();
            tuningGroup.hide();
            paintGroup.show();
            menuLayer.focus(colorPicker);
        }

        if (control == carTabTwo || control == carTabOne) {
            tuningGroup.hide();
            paintGroup.hide();
            carGroup.show();
            lockedMessage.visible = selectedCar.locked;
            lockedIcon.visible = selectedCar.locked;
            menuLayer.focus(optionWheel);
        }

        // Cancel closes both the purchase dialog and the not enough money dialog.
        if (control == cancelButton) {
            frame.visible = false;
            buyText.visible = false;
            notEnoughMoneyText.visible = false;
            mainPanel.visible = false;
            yesButton.visible = false;
            cancelButton.visible = false;
        }

        // In career, once a car is owned, Accept only opens the confirmation, and the purchase
        // runs from the Yes button. While no car is owned yet, Accept buys at once through the
        // branch below.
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
            int selected = optionWheel.selectedIndex;
            if (playerIndex == 0 || !twoPlayerMode) {
                RaceScreen.player1CarIndex = selected;
                RaceScreen.player1Car = carsInClass[selected];
            }
            if (playerIndex == 1 && twoPlayerMode) {
                RaceScreen.player2CarIndex = selected;
                RaceScreen.player2Car = carsInClass[selected];
            }

            // Outside career, the slider values go into the setup of the player whose turn it is.
            if (career == null) {
                CarSetup setup = RaceScreen.player1Setup;
                if (playerIndex == 1 && twoPlayerMode)
                    setup = RaceScreen.player2Setup;
                setup.downforceUnits = downforceSlider.value;
                setup.engineUnits = engineSlider.value;
                setup.suspensionUnits = suspensionSlider.value;
            }

            // Outside career this check always passes. In career, the money check is against
            // player one's car, which is the only car chosen in career.
            if (career == null || career.money - RaceScreen.player1Car.price >= 0L) {
                int modelIndex = 0;
                // This loop does not break, so the last matching entry wins. The modelSlot search
                // below stops at the first match instead. The two only agree while allCars holds
                // each model once. If the car is not found, modelIndex stays 0.
                for (int i = 0; i < GameProgress.allCars.length; i++) {
                    if (RaceScreen.player1Car == GameProgress.allCars[i])
                        modelIndex = i;
                }

                // pick the opponents from the available cars
                GameProgress.resetOpponentColors();
                // Opponents are drawn only from availableCars. Entry 0 of the colour and material
                // arrays belongs to the player's car, and slots 1 to 7 belong to the seven
                // opponents. Both arrays therefore need at least 8 entries.
                CarModel[] availableCars = this.availableCars;
                int length = availableCars.length;
                if (availableCars != null && availableCars.length > 0) {
                    RaceScreen.opponentColors[0].set(GameProgress.nextOpponentColor());
                    RaceScreen.opponentMaterials[0] = GameProgress.randomVariant(RaceScreen.player1Car.textureVariants.length);
                    int pick = selected;
                    for (int slot = 0; slot < 7; slot++) {
                        float roll = (float) Math.random();
                        // With fixedCarPick, every opponent uses the player's wheel index. That
                        // index points into carsInClass, not availableCars, so it can be out of
                        // range here.
                        if (!fixedCarPick)
                            pick = (int) (roll * length);
                        // Math.random is below 1, so a random pick is always under length. This
                        // clamp only applies to the fixed pick: with 5 available cars, index 7
                        // becomes 4.
                        if (pick >= length)
                            pick = length - 1;
                        RaceScreen.opponentCars[slot] = availableCars[pick];
                        RaceScreen.opponentColors[slot + 1].set(GameProgress.nextOpponentColor());
                        RaceScreen.opponentMaterials[slot + 1] = GameProgress.randomVariant(availableCars[pick].textureVariants.length);
                    }
                }
                else {
                    for (int slot = 0; slot < 7; slot++)
                        RaceScreen.opponentCars[slot] = carsInClass[selected];
                }

                if (career != null) {
                    int modelSlot = -1;
                    for (int i = 0; i < GameProgress.allCars.length; i++) {
                        if (GameProgress.allCars[i] == carsInClass[selected]) {
                            modelSlot = i;
                            break;
                        }
                    }

                    // store the bought car in the first free garage slot
                    for (int slot = 0; slot < career.cars.length; slot++) {
                        // The bought car goes into the first slot that is not yet initialized, and
                        // that slot becomes the current car. The price is taken even if every slot
                        // is already used.
                        CarSetup setup = career.cars[slot];
                        if (setup.initialized)
                            continue;
                        career.currentCar = slot;
                        setup.initialized = true;
                        setup.name = GameProgress.allCars[modelSlot].name;
                        setup.modelIndex = modelSlot;
                        setup.color.set(paintColor);
                        setup.material = paintMaterial;
                        int downforce = downforceSlider.value;
                        int engine = engineSlider.value;
                        int suspension = suspensionSlider.value;
                        setup.downforceUnits = downforce;
                        setup.engineUnits = engine;
                        setup.suspensionUnits = suspension;
                        break;
                    }
                    career.money -= RaceScreen.player1Car.price;
                    CareerSave.save();
                    Navigator.show("careerMain");
                    return;
                }

                if (RaceScreen.ghostMode) {
                    storeSelection(modelIndex);
                    Navigator.show("ghostMenu");
                    return;
                }

                // After player one accepts in two player mode, the choice is stored and input
                // moves to player two's device. The screen is then reset for a second pick, and
                // the race does not start yet.
                if (twoPlayerMode && playerIndex == 0) {
                    activePlayerKey = player2Key;
                    playerIndex = 1;
                    titleLabel.setText(selectionTitle + " (P2)");
                    storeSelection(modelIndex);
                    menuLayer.setInputDevice(player2Key);
                    resetSelection();
                    return;
                }

                // Showing the loading label starts the countdown in onLoad. That countdown saves
                // progress and opens the race.
                mainPanel.alpha = 0.9f;
                loadingLabel.visible = true;
                loadingIcon.visible = true;
                mainPanel.visible = true;
                topPanel.visible = true;
                bottomPanel.visible = true;
                loadingBackground.visible = true;
                // The final accept in two player mode comes from player two. Only player two's
                // colour and material are kept here. Player one's selection was already stored
                // when the switch happened.
                if (twoPlayerMode) {
                    RaceScreen.player2Color = new Color(Color.NEUTRAL);
                    RaceScreen.player2Color.set(paintColor);
                    RaceScreen.player2Material = paintMaterial;
                    return;
                }
                storeSelection(modelIndex);
                return;
            }

            // This is reached only in career when the money does not cover the price. The dialog
            // shows without a Yes button, so it can only be cancelled.
            frame.visible = true;
            buyText.visible = false;
            notEnoughMoneyText.visible = true;
            mainPanel.visible = true;
            yesButton.visible = false;
            cancelButton.visible = true;
        }
    }

    /**
     * This only changes the progress object in memory. The countdown in onLoad writes it to
     * storage before the race starts.
     */
    private void storeSelection(int currentCarModel) {
        saveData.currentClass = currentClass;
        saveData.currentCarModel = currentCarModel;
        if (saveData.currentColor == null)
            saveData.currentColor = new Color(Color.NEUTRAL);
        saveData.currentColor.set(paintColor);
        saveData.currentMaterial = paintMaterial;
    }

    /**
     * If no return screen is set, the screen goes back to the main menu. A career that owns no car
     * yet cannot leave for the career screen, and Back shows the buy dialog instead.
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
            Navigator.show(returnScreen);
    }

    @Override
    public void onValueChanged(InputControl control) {
        boolean tuningChanged;
        if (selectedCar != null) {
            // All three sliders write player1Setup, even while player two is choosing. Player
            // two's setup is only filled from the slider values on accept.
            if (control == downforceSlider) {
                int value = downforceSlider.value;
                RaceScreen.player1Setup.downforceUnits = value;
                statsLabel.setText(statsPrefix + selectedCar.getStatsText(RaceScreen.player1Setup));
                tuningChanged = true;
            }
            else
                tuningChanged = false;

            if (control == engineSlider) {
                int value = engineSlider.value;
                RaceScreen.player1Setup.engineUnits = value;
                statsLabel.setText(statsPrefix + selectedCar.getStatsText(RaceScreen.player1Setup));
                tuningChanged = true;
            }

            if (control == suspensionSlider) {
                int value = suspensionSlider.value;
                RaceScreen.player1Setup.suspensionUnits = value;
                statsLabel.setText(statsPrefix + selectedCar.getStatsText(RaceScreen.player1Setup));
                tuningChanged = true;
            }
        }
        else
            tuningChanged = false;

        // Variant changes are ignored while ObjectLoader is busy. The variant is stored in
        // paintMaterial before its texture arrives.
        if (control == variantSelector && (selectedCar != null & !ObjectLoader.isBusy())) {
            int variant = variantSelector.value;
            paintMaterial = CarSetup.withVariant(paintMaterial, variant);
            if ((selectedCar.textureVariants == null ? 1 : selectedCar.textureVariants.length) > variant) {
                // the variant texture lies next to the model file
                String texture = selectedCar.textureVariants[variant];
                // A texture name is resolved relative to the model's folder. When the model path
                // has no parent, the name is used as it stands.
                File modelFile = new File(selectedCar.modelPath);
                // The variant number is passed as the request id, and onTextureLoaded receives it
                // back.
                ObjectLoader.loadTextureAsync(this, variant,
                        (modelFile.getParentFile() != null ? new File(modelFile.getParentFile(), texture) : new File(texture)).getPath());
            }
        }

        // A slider change refreshes the stats, price and lock state just as a new wheel selection
        // does.
        if (control == this.optionWheel || tuningChanged) {
            // While a new car model is loading, any wheel move is undone. onModelLoaded clears
            // texturesLoading once the model is back in the scene.
            if (texturesLoading) {
                optionWheel.select(optionWheel.previousIndex);
            }
            else {
                int selected = this.optionWheel.selectedIndex;
                selectedCar = carsInClass[selected];
                updateStats(selected, RaceScreen.player1Setup, carsInClass, null);
                if (career != null)
                    acceptButton.visible = selectedCar.price <= career.money && !selectedCar.locked;
                else
                    acceptButton.visible = !selectedCar.locked;

                // The lock reasons are checked in order: first, then second, then third. When none
                // is set, the default text is shown.
                if (selectedCar.locked) {
                    if (selectedCar.lockedFirst)
                        lockedMessage.setText(lockedTitle + "\n" + lockReasonFirst);
                    else if (selectedCar.lockedSecond)
                        lockedMessage.setText(lockedTitle + "\n" + lockReasonSecond);
                    else if (selectedCar.lockedThird)
                        lockedMessage.setText(lockedTitle + "\n" + lockReasonThird);
                    else
                        lockedMessage.setText(lockedTitle + "\n" + lockReasonDefault + " ");
                    lockedMessage.visible = true;
                    lockedIcon.visible = true;
                }
                else {
                    lockedMessage.visible = false;
                    lockedIcon.visible = false;
                }

                priceLabel.setText(selectedCar.price + " Cr");

                try {
                    // The model is swapped only when the path changes. Cars that share a model
                    // keep the loaded one, along with its textures.
                    if (!carModelPath.equals(selectedCar.modelPath)) {
                        texturesLoading = true;
                        shadow.visible = false;
                        // The model leaves the scene under renderLock, so rendering cannot draw it
                        // while it is being unloaded. The shadow stays hidden until onModelLoaded
                        // shows it again.
                        synchronized (renderLock) {
                            scene.remove(carModel);
                        }
                        ObjectLoader.unloadModel(carModel);
                        for (String name : (HashSet<String>) carModel.textureNames)
                            ObjectLoader.unloadTexture(name);

                        // The paint variant is kept when possible. If the new car has fewer
                        // variants, it drops to 0. Variant 0 passes no texture names and loads the
                        // model with its own textures.
                        int variant = CarSetup.variantOf(paintMaterial);
                        int variantCount;
                        if (carsInClass[selected].textureVariants == null)
                            variantCount = 1;
                        else
                            variantCount = carsInClass[selected].textureVariants.length;
                        if (variant >= variantCount)
                            variant = 0;

                        variantSelector.setCount(variantCount);
                        for (int i = 0; i < variantCount; i++)
                            variantSelector.setOption(i, variantPrefix + (i + 1));

                        String baseTexture;
                        String variantTexture;
                        if (variant > 0 && variantCount > 1 && variant < variantCount) {
                            baseTexture = carsInClass[selected].textureVariants[0];
                            variantTexture = carsInClass[selected].textureVariants[variant];
                        }
                        else {
                            variant = 0;
                            variantTexture = null;
                            baseTexture = null;
                        }
                        variantSelector.setValue(variant);

                        carModel = (Racer) ObjectLoader.loadModelVariant(carModel, selectedCar.modelPath, baseTexture,
                                variantTexture, null, null, null, 0.3f, null);
                        carModel.setColor(paintColor);
                        carModel.setMaterial(CarSetup.materialOf(paintMaterial), menuEnvTexture);
                        carModelPath = selectedCar.modelPath;
                        // The model is not added back to the scene here. onModelLoaded finishes
                        // its setup and adds it.
                        ObjectLoader.prepareModelAsync(this, carModel, 0);
                        invalidate();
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
     * different name are unloaded, and the swap runs under renderLock.
     */
    @Override
    public void onTextureLoaded(int id, TextureSprite texture) {
        synchronized (renderLock) {
            Set<TextureSprite> oldTextures = (Set<TextureSprite>) carModel.body.getTextures();
            carModel.body.setTexture(texture);
            carModel.others.setTexture(texture);
            // A texture with the same name as the new one is not unloaded, because it is the
            // texture now in use.
            for (TextureSprite oldTexture : oldTextures) {
                if (!texture.name.equals(oldTexture.name))
                    ObjectLoader.unloadTexture(oldTexture.name);
            }
            return;
        }
    }

    /**
     * This repeats the protector and body setup that prepare applies to the first model, because a
     * reloaded model starts without it. Wheel groups are not set again on this path.
     */
    @Override
    public void onModelLoaded(SceneObject model) {
        synchronized (this.renderLock) {
            Racer racer = (Racer) model;

            EntityGroup rightProtector = model.findGroup("RFProt");
            if (rightProtector != null) {
                rightProtector.setShadowCaster(true);
                rightProtector.setStatic(false);
                rightProtector.makeSteerable();
                rightProtector.setEnvironmentMapped(true);
                Model rightProtectorModel = model.findModel("RFProt");
                if (rightProtectorModel != null) {
                    Material material = rightProtectorModel.material;
                    material.setName("rprot_metal");
                    if (GameSettings.shaderQuality > 3 && GameSettings.deviceTier > 2)
                        material.setShader(ShaderManager.metalHigh);
                    else if (GameSettings.shaderQuality > 2)
                        material.setShader(ShaderManager.metalMedium);
                    else
                        material.setShader(ShaderManager.metalLow);
                    material.specularColor = new float[3];
                }
            }

            EntityGroup leftProtector = model.findGroup("LFProt");
            if (leftProtector != null) {
                leftProtector.setShadowCaster(true);
                leftProtector.setStatic(false);
                leftProtector.makeSteerable();
                leftProtector.setEnvironmentMapped(true);
                Model leftProtectorModel = model.findModel("LFProt");
                if (leftProtectorModel != null) {
                    Material material = leftProtectorModel.material;
                    material.setName("lprot_metal");
                    if (GameSettings.shaderQuality > 3 && GameSettings.deviceTier > 2)
                        material.setShader(ShaderManager.metalHigh);
                    else if (GameSettings.shaderQuality > 2)
                        material.setShader(ShaderManager.metalMedium);
                    else
                        material.setShader(ShaderManager.metalLow);
                    material.specularColor = new float[3];
                }
            }

            racer.body = model.groupExcluding(new String[] {"others", "LFWheel", "LBWheel", "RFWheel", "RBWheel"});
            racer.body.setShadowCaster(true);
            racer.body.makeBody();
            racer.body.setEnvironmentMapped(true);
            racer.others = model.findGroup("others");
            if (racer.others != null) {
                racer.others.setShadowCaster(true);
                racer.others.makeBody();
                racer.others.setEnvironmentMapped(true);
            }

            // The scene gets the model and the loading flag clears in the same locked block. The
            // wheel can never be free while the model is still missing from the scene.
            scene.add(model);
            texturesLoading = false;
            shadow.visible = true;
        }
    }

}
