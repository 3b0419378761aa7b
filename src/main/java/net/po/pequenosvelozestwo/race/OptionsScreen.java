/*
 * Runs the options screen: a scene with a background layer and a UI layer of option wheels, labels
 * and buttons, split into three groups that tab buttons switch between. Stored values flow from
 * the shared GameProgress object into the wheels in release(). The player edits them with the
 * wheels and the nickname keyboard. saveSettings() maps each wheel's selected display string back
 * to a stored code, applies detail, sensor and sound state, saves through GameApp and requests the
 * menu scene. initialize() must run first because it creates the layers and the keyboard; onStop()
 * sizes everything from the screen, and layoutControls() draws a shrunken preview of the chosen
 * touch scheme.
 */
package net.po.pequenosvelozestwo.race;

import java.io.IOException;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Listener;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.command.SpriteGroup;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.graphics.scene.VirtualKeyboard;
import net.po.enceladus.render.TextureSprite;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.PequenosVelozes2;
import net.po.pequenosvelozestwo.R;

/**
 * Registered as listener on each wheel and button in initialize(), and handed to the keyboard and
 * to the async icon loader, so callbacks from those objects arrive in the overrides below.
 */
public final  class OptionsScreen extends Scene implements ControlListener,
Listener
{

  /**
   * Each string is looked up once, when the class is initialized, so a language change afterwards
   * is not reflected here. release() and saveSettings() convert stored codes to and from these
   * display strings, so names inside one wheel must stay distinct. LOW, MEDIUM, HIGH and VERY_HIGH
   * are shared by the sensitivity and detail wheels, and YES and NO by five wheels.
   */
  private static final String NO = GameSettings.getString(R.string.gen_no);
  private static final String YES = GameSettings.getString(R.string.gen_yes);
  private static final String HARD = GameSettings.getString(R.string.gen_hard);
  private static final String NORMAL = GameSettings
      .getString(R.string.gen_normal);
  private static final String EASY = GameSettings.getString(R.string.gen_easy);
  private static final String DISPLAY_TAB = GameSettings
      .getString(R.string.options_displayOptions);
  private static final String CONTROLS_TAB = GameSettings
      .getString(R.string.options_controlsOptions);
  private static final String GAME_TAB = GameSettings
      .getString(R.string.options_gameOptions);
  private static final String ULTRA = GameSettings.getString(R.string.gen_ultra);
  private static final String VERY_HIGH = GameSettings
      .getString(R.string.gen_veryHigh);
  private static final String HIGH = GameSettings.getString(R.string.gen_high);
  private static final String MEDIUM = GameSettings
      .getString(R.string.gen_medium);
  private static final String LOW = GameSettings.getString(R.string.gen_low);
  private static final String TOY_CAMERA = GameSettings
      .getString(R.string.options_toy);
  private static final String ROOF_CAMERA = GameSettings
      .getString(R.string.options_roof);
  private static final String CHASE_CAMERA = GameSettings
      .getString(R.string.options_chase);
  private static final String ON_CONNECTED_CONTROLLER = GameSettings
      .getString(R.string.options_onConnectedController);
  private static final String NEVER = GameSettings
      .getString(R.string.gen_never);
  private static final String HOW_TO_PLAY = GameSettings
      .getString(R.string.options_howToPlay);
  private static final String MOGA_WARNING = GameSettings
      .getString(R.string.mogaWarning);
  private static final String INVERT_BUTTONS = GameSettings
      .getString(R.string.options_invertButtons);
  private static final String OPACITY = GameSettings
      .getString(R.string.options_opacity);
  private static final String BUTTON_TOGETHER = GameSettings
      .getString(R.string.options_buttonTogether);
  private static final String SENSITIVITY = GameSettings
      .getString(R.string.options_sensitivty);
  private static final String CONTROL_TYPE = GameSettings
      .getString(R.string.options_controlType);
  private static final String ENVIRONMENT = GameSettings
      .getString(R.string.options_environment);
  private static final String DETAIL_LEVEL = GameSettings
      .getString(R.string.options_detailLevel);
  private static final String CAMERA = GameSettings
      .getString(R.string.options_camera);
  private static final String HIDE_BUTTONS = GameSettings
      .getString(R.string.options_hideButtons);
  private static final String STEERING_ASSIST = GameSettings
      .getString(R.string.options_steeringAssist);
  private static final String SOUND = GameSettings
      .getString(R.string.options_sound);
  private static final String DIFFICULTY = GameSettings
      .getString(R.string.options_difficulty);
  private static final String GAME = GameSettings
      .getString(R.string.options_game);
  private static final String DISPLAY = GameSettings
      .getString(R.string.options_display);
  private static final String CONTROLS = GameSettings
      .getString(R.string.options_controls);
  private static final String NICKNAME = GameSettings
      .getString(R.string.options_nickname);
  private static final String ADJUST = GameSettings
      .getString(R.string.options_adjust);
  /**
   * Unlike the other strings, BRAKE and ACCELERATE are passed to ObjectLoader.getTexture in load()
   * as file names, so the localized resource decides which texture file is loaded for those two
   * preview buttons.
   */
  private static final String BRAKE = GameSettings
      .getString(R.string.resources_brake);
  private static final String ACCELERATE = GameSettings
      .getString(R.string.resources_accel);

  /**
   * Private Fields
   */
  private long frameCounter = 0;

  /**
   * Registered as component 0 and 1 at the end of initialize(); backLayer holds only the
   * background, uiLayer holds every control, label, frame and preview image.
   */
  private SceneRenderer backLayer;
  private SceneRenderer uiLayer;

  /**
   * Built in initialize() rather than here because its constructor needs the four keyboard
   * textures loaded there.
   */
  private VirtualKeyboard nicknameField;

  /**
   * Starts with a null texture; load() assigns back.jpg and onStop() stretches it to the full
   * screen size.
   */
  private SceneObject2 background = new SceneObject2(null, 0, 0);

  /**
   * The first constructor argument matches the number of names given to that wheel by
   * setButtonName in initialize(), e.g. 3 for easy, normal and hard; the position and size fields
   * are overwritten in onStop().
   */
  private OptionWheel difficultySelector = new OptionWheel(3, 0, 0, 200, 30);
  private OptionWheel soundSelector = new OptionWheel(2, 0, 0, 200, 30);
  private OptionWheel hideTouchSelector = new OptionWheel(2, 0, 0, 200, 30);
  private OptionWheel steeringAssistSelector = new OptionWheel(2, 0, 0, 200, 30);

  /**
   * Both buttons get the same position in onStop(); nicknameButton belongs to displayGroup and
   * adjustButton to gameGroup, so they share the slot on different tabs.
   */
  private TextShape nicknameButton = new TextShape(NICKNAME);
  private TextShape adjustButton = new TextShape(ADJUST);

  private OptionWheel cameraSelector = new OptionWheel(3, 0, 0, 200, 30);
  private OptionWheel detailSelector = new OptionWheel(5, 0, 0, 200, 30);
  private OptionWheel fogSelector = new OptionWheel(2, 0, 0, 200, 30);

  /**
   * Wheels of the controls tab. controlSelector offers five schemes and controlsAlphaSelector
   * eight steps from 30% to 100%; layoutControls() reads four of these wheels to build the
   * preview.
   */
  private OptionWheel controlSelector = new OptionWheel(5, 0, 0, 200, 30);
  private OptionWheel sensitivitySelector = new OptionWheel(4, 0, 0, 200, 30);
  private OptionWheel controlsAlphaSelector = new OptionWheel(8, 0, 0, 200, 30);
  private OptionWheel invertButtonsSelector = new OptionWheel(2, 0, 0, 200, 30);
  private OptionWheel closeButtonsSelector = new OptionWheel(2, 0, 0, 200, 30);

  private TextShape backButton = new TextShape(GameSettings
      .getString(R.string.gen_back), 0, 0, 200, 30);
  private TextShape displayTabButton = new TextShape(DISPLAY);
  private TextShape controlsTabButton = new TextShape(CONTROLS);
  private TextShape gameTabButton = new TextShape(GAME);

  private TextLabel2 titleLabel = new TextLabel2(
      GameSettings.getString(R.string.options_title), 0, 0);
  private TextLabel2 difficultyLabel = new TextLabel2(DIFFICULTY, 0, 0);
  private TextLabel2 soundLabel = new TextLabel2(SOUND, 0, 0);
  private TextLabel2 hideButtonsLabel = new TextLabel2(HIDE_BUTTONS, 0, 0);
  private TextLabel2 steeringLabel = new TextLabel2(STEERING_ASSIST, 0, 0);

  private TextLabel2 cameraLabel = new TextLabel2(CAMERA, 0, 0);
  private TextLabel2 detailLabel = new TextLabel2(DETAIL_LEVEL, 0, 0);
  private TextLabel2 environmentLabel = new TextLabel2(ENVIRONMENT, 0, 0);

  private TextLabel2 controlTypeLabel = new TextLabel2(CONTROL_TYPE, 0, 0);
  private TextLabel2 sensitivityLabel = new TextLabel2(SENSITIVITY, 0, 0);
  private TextLabel2 closeButtonsLabel = new TextLabel2(BUTTON_TOGETHER, 0, 0);
  private TextLabel2 opacityLabel = new TextLabel2(OPACITY, 0, 0);
  private TextLabel2 invertButtonsLabel = new TextLabel2(INVERT_BUTTONS, 0, 0);
  /**
   * Kept out of every group and switched only through their dirty flags, which are set true solely
   * on the controls tab while GameEngine.mogaConnected is set; the icon texture is assigned in
   * onTextureLoaded.
   */
  private SceneObject2 mogaIcon = new SceneObject2();
  private TextLabel2 mogaLabel = new TextLabel2(MOGA_WARNING, 0, 0);

  private TextShape howToPlayButton = new TextShape(HOW_TO_PLAY, 0, 0, 200, 30);

  /**
   * Filled in initialize(). The pairing with tabs is not by name: gameTabButton shows
   * displayGroup, displayTabButton shows gameGroup and controlsTabButton shows controlsGroup, as
   * onSelected() does it.
   */
  private SpriteGroup displayGroup = new SpriteGroup();
  private SpriteGroup controlsGroup = new SpriteGroup();
  private SpriteGroup gameGroup = new SpriteGroup();

  /**
   * leftFrame and rightFrame share frames.png, leftFrame2 and rightFrame2 share frames2.png; each
   * object gets its own vertex slice in load() and its own rectangle in onStop().
   */
  private SceneObject2 leftFrame = new SceneObject2();
  private SceneObject2 rightFrame = new SceneObject2();
  private SceneObject2 leftFrame2 = new SceneObject2();
  private SceneObject2 rightFrame2 = new SceneObject2();

  /**
   * Preview images of the in-race touch controls; layoutControls() sets their dirty flags,
   * positions, widths and opacity from the selected scheme.
   */
  private SceneObject2 wheelControl = new SceneObject2();
  private SceneObject2 leftButton = new SceneObject2();
  private SceneObject2 rightButton = new SceneObject2();
  private SceneObject2 brakeButton = new SceneObject2();
  private SceneObject2 turboButton = new SceneObject2();
  private SceneObject2 accelButton = new SceneObject2();

  private GameProgress settings;

  public OptionsScreen(SceneManager manager)
  {
    // Keeps the GameProgress reference returned by GameApp; release() reads from it, while
    // saveSettings(), onText() and onReset() write to it before calling GameApp.saveAll().
    super(manager);

    this.settings = GameApp.getProgress();
  }

  @Override
  protected final void initialize()
  {
    backLayer = new SceneRenderer(0, 0);
    uiLayer = new SceneRenderer(1, 0);

    TextureSprite rightArrow;
    TextureSprite leftArrow;
    TextureSprite rightArrow2;
    TextureSprite leftArrow2;
    TextureSprite buttonTex;
    TextureSprite buttonPressed;
    TextureSprite buttonFocus;
    TextureSprite buttonKey;

    // The keyboard and every wheel need these eight textures, so any failure is printed and
    // rethrown as EngineRuntimeException, which ends initialization.
    try
    {
      rightArrow = ObjectLoader.getTexture("right.png");
      leftArrow = ObjectLoader.getTexture("left.png");

      // The plain arrows go to bindPrevious/bindNext and these _f variants to
      // unbindPrevious/unbindNext; every wheel below receives the same four textures.
      rightArrow2 = ObjectLoader.getTexture("right_f.png");
      leftArrow2 = ObjectLoader.getTexture("left_f.png");

      buttonTex = ObjectLoader.getTexture("kbbt.png");
      buttonPressed = ObjectLoader.getTexture("kbbtp.png");
      buttonFocus = ObjectLoader.getTexture("kbbtf.png");
      buttonKey = ObjectLoader.getTexture("kbbk.png");
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
      throw new EngineRuntimeException(e1);
    }

    // The scene passes itself as the keyboard's listener; the two localized messages set next are
    // stored on the keyboard's public fields.
    this.nicknameField = new VirtualKeyboard(GameSettings
        .getString(R.string.menu_enterNickname), buttonTex, buttonPressed,
        buttonFocus, buttonKey, this);
    this.nicknameField.resetLimit(true);
    this.nicknameField.maxTextSize = 12f;
    this.nicknameField.message = GameSettings
        .getString(R.string.menu_maximumText);
    this.nicknameField.maxLengthMessage = GameSettings
        .getString(R.string.menu_maximumWarningText);

    backLayer.addObject(background);

    uiLayer.addObject(leftFrame2);
    uiLayer.addObject(rightFrame2);
    uiLayer.addObject(leftFrame);
    uiLayer.addObject(rightFrame);

    uiLayer.addObject(titleLabel);

    uiLayer.addObject(difficultyLabel);
    uiLayer.addObject(soundLabel);
    uiLayer.addObject(hideButtonsLabel);
    uiLayer.addObject(steeringLabel);
    uiLayer.addObject(cameraLabel);
    uiLayer.addObject(detailLabel);
    uiLayer.addObject(environmentLabel);
    uiLayer.addObject(controlTypeLabel);
    uiLayer.addObject(sensitivityLabel);
    uiLayer.addObject(opacityLabel);
    uiLayer.addObject(invertButtonsLabel);
    uiLayer.addObject(closeButtonsLabel);

    uiLayer.addObject(gameTabButton);

    uiLayer.addObject(difficultySelector);
    uiLayer.addObject(soundSelector);
    uiLayer.addObject(hideTouchSelector);
    uiLayer.addObject(steeringAssistSelector);

    uiLayer.addObject(nicknameButton);
    uiLayer.addObject(displayTabButton);

    uiLayer.addObject(cameraSelector);
    uiLayer.addObject(detailSelector);
    uiLayer.addObject(fogSelector);

    uiLayer.addObject(adjustButton);
    uiLayer.addObject(controlsTabButton);

    uiLayer.addObject(controlSelector);
    uiLayer.addObject(sensitivitySelector);
    uiLayer.addObject(closeButtonsSelector);
    uiLayer.addObject(controlsAlphaSelector);
    uiLayer.addObject(invertButtonsSelector);

    uiLayer.addObject(backButton);

    uiLayer.addObject(mogaIcon);
    uiLayer.addObject(mogaLabel);

    uiLayer.addObject(leftButton);
    uiLayer.addObject(rightButton);
    uiLayer.addObject(wheelControl);
    uiLayer.addObject(brakeButton);
    uiLayer.addObject(turboButton);
    uiLayer.addObject(accelButton);

    uiLayer.addObject((SceneObject2) nicknameField);

    this.difficultySelector.addListener(this);
    this.difficultySelector.bindPrevious(leftArrow);
    this.difficultySelector.bindNext(rightArrow);
    this.difficultySelector.unbindPrevious(leftArrow2);
    this.difficultySelector.unbindNext(rightArrow2);

    // These names are the keys of the whole round trip: release() selects by name and
    // saveSettings() maps the selected name back to a stored code, so renaming an entry needs
    // matching changes in both methods.
    this.difficultySelector.setButtonName(0, EASY);
    this.difficultySelector.setButtonName(1, NORMAL);
    this.difficultySelector.setButtonName(2, HARD);

    this.soundSelector.addListener(this);
    this.soundSelector.bindPrevious(leftArrow);
    this.soundSelector.bindNext(rightArrow);
    this.soundSelector.unbindPrevious(leftArrow2);
    this.soundSelector.unbindNext(rightArrow2);

    this.soundSelector.setButtonName(0, YES);
    this.soundSelector.setButtonName(1, NO);

    this.hideTouchSelector.addListener(this);
    this.hideTouchSelector.bindPrevious(leftArrow);
    this.hideTouchSelector.bindNext(rightArrow);
    this.hideTouchSelector.unbindPrevious(leftArrow2);
    this.hideTouchSelector.unbindNext(rightArrow2);

    this.hideTouchSelector.setButtonName(0, NEVER);
    this.hideTouchSelector.setButtonName(1, ON_CONNECTED_CONTROLLER);

    this.steeringAssistSelector.addListener(this);
    this.steeringAssistSelector.bindPrevious(leftArrow);
    this.steeringAssistSelector.bindNext(rightArrow);
    this.steeringAssistSelector.unbindPrevious(leftArrow2);
    this.steeringAssistSelector.unbindNext(rightArrow2);

    this.steeringAssistSelector.setButtonName(0, YES);
    this.steeringAssistSelector.setButtonName(1, NO);

    this.cameraSelector.addListener(this);
    this.cameraSelector.bindPrevious(leftArrow);
    this.cameraSelector.bindNext(rightArrow);
    this.cameraSelector.unbindPrevious(leftArrow2);
    this.cameraSelector.unbindNext(rightArrow2);

    this.cameraSelector.setButtonName(0, CHASE_CAMERA);
    this.cameraSelector.setButtonName(1, ROOF_CAMERA);
    this.cameraSelector.setButtonName(2, TOY_CAMERA);

    this.detailSelector.addListener(this);
    this.detailSelector.bindPrevious(leftArrow);
    this.detailSelector.bindNext(rightArrow);
    this.detailSelector.unbindPrevious(leftArrow2);
    this.detailSelector.unbindNext(rightArrow2);

    this.detailSelector.setButtonName(0, LOW);
    this.detailSelector.setButtonName(1, MEDIUM);
    this.detailSelector.setButtonName(2, HIGH);
    this.detailSelector.setButtonName(3, VERY_HIGH);
    this.detailSelector.setButtonName(4, ULTRA);

    this.fogSelector.addListener(this);
    this.fogSelector.bindPrevious(leftArrow);
    this.fogSelector.bindNext(rightArrow);
    this.fogSelector.unbindPrevious(leftArrow2);
    this.fogSelector.unbindNext(rightArrow2);

    this.fogSelector.setButtonName(0, YES);
    this.fogSelector.setButtonName(1, NO);

    this.controlSelector.addListener(this);
    this.controlSelector.bindPrevious(leftArrow);
    this.controlSelector.bindNext(rightArrow);
    this.controlSelector.unbindPrevious(leftArrow2);
    this.controlSelector.unbindNext(rightArrow2);

    // Scheme names are literal, not localized. Index order here differs from the stored codes
    // (VirtualPad 0, Accelerometer 1, V-Joy Accel 2, TouchWheel 3, V-Joy 5); because conversion
    // always goes through names, only the name-to-code tables must agree.
    this.controlSelector.setButtonName(0, "VirtualPad");
    this.controlSelector.setButtonName(1, "Accelerometer");
    this.controlSelector.setButtonName(2, "V-Joy");
    this.controlSelector.setButtonName(3, "V-Joy Accel");
    this.controlSelector.setButtonName(4, "TouchWheel");

    this.sensitivitySelector.addListener(this);
    this.sensitivitySelector.bindPrevious(leftArrow);
    this.sensitivitySelector.bindNext(rightArrow);
    this.sensitivitySelector.unbindPrevious(leftArrow2);
    this.sensitivitySelector.unbindNext(rightArrow2);

    this.sensitivitySelector.setButtonName(0, LOW);
    this.sensitivitySelector.setButtonName(1, MEDIUM);
    this.sensitivitySelector.setButtonName(2, HIGH);
    this.sensitivitySelector.setButtonName(3, VERY_HIGH);

    this.controlsAlphaSelector.addListener(this);
    this.controlsAlphaSelector.bindPrevious(leftArrow);
    this.controlsAlphaSelector.bindNext(rightArrow);
    this.controlsAlphaSelector.unbindPrevious(leftArrow2);
    this.controlsAlphaSelector.unbindNext(rightArrow2);

    // The percent labels are parsed back by layoutControls() into an opacity and by saveSettings()
    // into controlsAlpha, e.g. "60%" becomes 0.6.
    this.controlsAlphaSelector.setButtonName(0, "30%");
    this.controlsAlphaSelector.setButtonName(1, "40%");
    this.controlsAlphaSelector.setButtonName(2, "50%");
    this.controlsAlphaSelector.setButtonName(3, "60%");
    this.controlsAlphaSelector.setButtonName(4, "70%");
    this.controlsAlphaSelector.setButtonName(5, "80%");
    this.controlsAlphaSelector.setButtonName(6, "90%");
    this.controlsAlphaSelector.setButtonName(7, "100%");

    this.invertButtonsSelector.addListener(this);
    this.invertButtonsSelector.bindPrevious(leftArrow);
    this.invertButtonsSelector.bindNext(rightArrow);
    this.invertButtonsSelector.unbindPrevious(leftArrow2);
    this.invertButtonsSelector.unbindNext(rightArrow2);

    this.invertButtonsSelector.setButtonName(0, YES);
    this.invertButtonsSelector.setButtonName(1, NO);

    this.closeButtonsSelector.addListener(this);
    this.closeButtonsSelector.bindPrevious(leftArrow);
    this.closeButtonsSelector.bindNext(rightArrow);
    this.closeButtonsSelector.unbindPrevious(leftArrow2);
    this.closeButtonsSelector.unbindNext(rightArrow2);

    this.closeButtonsSelector.setButtonName(0, YES);
    this.closeButtonsSelector.setButtonName(1, NO);

    // Groups hold the objects toggled together by show() and hide(). The frames, title, tab
    // buttons, back button and controller icon are in no group, so tab switches leave them as they
    // are.
    this.displayGroup.sprites = new SceneObject2[] { difficultySelector,
        soundSelector, hideTouchSelector, steeringAssistSelector,

        difficultyLabel, soundLabel, hideButtonsLabel, steeringLabel,

        nicknameButton };

    // Besides the wheels and labels this group holds the six preview images, so showing the group
    // also shows previews that layoutControls() has flagged.
    this.controlsGroup.sprites = new SceneObject2[] { sensitivitySelector,
        controlTypeLabel, controlSelector, opacityLabel, controlsAlphaSelector,
        invertButtonsLabel, invertButtonsSelector, closeButtonsLabel,
        closeButtonsSelector, sensitivityLabel,

        rightButton, leftButton, turboButton, accelButton, brakeButton,
        wheelControl };

    this.gameGroup.sprites = new SceneObject2[] { cameraSelector, cameraLabel,
        detailSelector, detailLabel, fogSelector, environmentLabel,
        adjustButton, };

    // Buttons report only through these listeners; onSelected() and onDeselected() tell sources
    // apart by object identity.
    this.backButton.addListener(this);
    this.displayTabButton.addListener(this);
    this.gameTabButton.addListener(this);
    this.nicknameButton.addListener(this);
    this.adjustButton.addListener(this);
    this.controlsTabButton.addListener(this);
    this.howToPlayButton.addListener(this);
    this.controlSelector.addListener(this);
    this.controlsAlphaSelector.addListener(this);
    this.invertButtonsSelector.addListener(this);
    this.closeButtonsSelector.addListener(this);

    backButton.getLabel2().alignment = 2;
    displayTabButton.getLabel2().alignment = 2;
    gameTabButton.getLabel2().alignment = 2;
    nicknameButton.getLabel2().alignment = 2;
    adjustButton.getLabel2().alignment = 2;
    controlsTabButton.getLabel2().alignment = 2;

    this.setComponent(0, backLayer);
    this.setComponent(1, uiLayer);

    this.dispose();
  }

  @Override
  public final void load()
  {
    // One bts.png sprite is shared by the six text buttons. Everything sits in a single try whose
    // catch takes no action, so a failed load silently skips every later assignment in this block.
    try
    {
      TextureSprite buttonSprite = ObjectLoader.getTexture("bts.png");
      backButton.replaceEffect(buttonSprite);
      displayTabButton.replaceEffect(buttonSprite);
      gameTabButton.replaceEffect(buttonSprite);
      nicknameButton.replaceEffect(buttonSprite);
      adjustButton.replaceEffect(buttonSprite);
      controlsTabButton.replaceEffect(buttonSprite);

      background.clipRegion = ObjectLoader.getTexture("back.jpg");

      TextureSprite frame = ObjectLoader.getTexture("frames.png");
      TextureSprite frame2 = ObjectLoader.getTexture("frames2.png");
      frame.active = false;
      frame2.active = false;

      this.leftFrame.clipRegion = frame;
      this.rightFrame.clipRegion = frame;
      this.leftFrame2.clipRegion = frame2;
      this.rightFrame2.clipRegion = frame2;

      this.leftButton.clipRegion = ObjectLoader.getTexture("leftbt.png");
      this.rightButton.clipRegion = ObjectLoader.getTexture("rightbt.png");
      this.accelButton.clipRegion = ObjectLoader.getTexture(ACCELERATE);
      this.turboButton.clipRegion = ObjectLoader.getTexture("turbo.png");
      this.brakeButton.clipRegion = ObjectLoader.getTexture(BRAKE);
      this.wheelControl.clipRegion = ObjectLoader.getTexture("wheel.png");

      backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
      displayTabButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
      gameTabButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
      nicknameButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
      adjustButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
      controlsTabButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);

      this.leftFrame.uploadVertices(uvSliceD);
      this.rightFrame.uploadVertices(uvSliceE);
      this.leftFrame2.uploadVertices(uvSliceA);
      this.rightFrame2.uploadVertices(uvSliceC);
    }
    catch (Exception e)
    {

    }

  }

  @Override
  public final void onEnter()
  {

  }

  /**
   * Puts the screen on its first tab and copies every stored setting into the wheels, then lays
   * everything out through onStop(). Depending on GameSettings.tvMode, only one of adjustButton
   * and controlsTabButton gets dirty set to false here.
   */
  @Override
  public final void release()
  {
    if (!GameSettings.tvMode)
    {
      adjustButton.dirty = false;
    }
    else
    {
      controlsTabButton.dirty = false;
    }

    titleLabel.setText(GAME_TAB);

    controlsGroup.hide();
    gameGroup.hide();
    displayGroup.show();

    // With no stored name (null or empty) the keyboard is opened right away; otherwise the stored
    // name becomes the keyboard's message.
    if (settings.playerName == null || settings.playerName.length() == 0)
    {
      this.nicknameField.show();
    }
    else
    {
      this.nicknameField.setMessage(settings.playerName);
    }

    // Each stored code maps to one wheel name; a code with no case, such as dificulty 3, calls
    // nothing, so the wheel keeps whatever it had selected.
    switch (settings.dificulty)
    {
      case 0:
        difficultySelector.selectByName(EASY);
        break;
        
      case 1:
        difficultySelector.selectByName(NORMAL);
        break;
        
      case 2:
        difficultySelector.selectByName(HARD);
        break;
    }

    // Stored code 1 means YES even though YES is item 0 of this wheel; the mapping is by name, not
    // by index.
    switch (settings.sound)
    {
      case 0:
        soundSelector.selectByName(NO);
        break;
        
      case 1:
        soundSelector.selectByName(YES);
        break;
    }

    switch (settings.hideTouch)
    {
      case 0:
        hideTouchSelector.selectByName(NEVER);
        break;
        
      case 1:
        hideTouchSelector.selectByName(ON_CONNECTED_CONTROLLER);
        break;
    }

    if (settings.steeringAssist)
    {
      steeringAssistSelector.selectByName(YES);
    }
    else
    {
      steeringAssistSelector.selectByName(NO);
    }

    switch (settings.camera)
    {
      case 0:
        cameraSelector.selectByName(CHASE_CAMERA);
        break;
        
      case 1:
        cameraSelector.selectByName(ROOF_CAMERA);
        break;
        
      case 2:
        cameraSelector.selectByName(TOY_CAMERA);
        break;
    }

    if (settings.fog)
    {
      fogSelector.selectByName(YES);
    }
    else
    {
      fogSelector.selectByName(NO);
    }

    // Code 4 has no case here, and saveSettings() never writes it, so a stored 4 leaves the wheel
    // on its previous choice.
    switch (settings.control)
    {
      case 0:
        controlSelector.selectByName("VirtualPad");
        break;
        
      case 1:
        controlSelector.selectByName("Accelerometer");
        break;
        
      case 2:
        controlSelector.selectByName("V-Joy Accel");
        break;
        
      case 3:
        controlSelector.selectByName("TouchWheel");
        break;
        
      case 5:
        controlSelector.selectByName("V-Joy");
        break;
    }

    // The stored fraction is scaled by 100 and truncated to an int, e.g. 0.5 gives 50 and selects
    // "50%". Any value that does not land on one of 30 to 90 reaches default, so this wheel always
    // receives a selection.
    switch ((int) (settings.controlsAlpha * 100))
    {
      case 30:
        controlsAlphaSelector.selectByName("30%");
        break;
        
      case 40:
        controlsAlphaSelector.selectByName("40%");
        break;
        
      case 50:
        controlsAlphaSelector.selectByName("50%");
        break;
        
      case 60:
        controlsAlphaSelector.selectByName("60%");
        break;
        
      case 70:
        controlsAlphaSelector.selectByName("70%");
        break;
        
      case 80:
        controlsAlphaSelector.selectByName("80%");
        break;
        
      case 90:
        controlsAlphaSelector.selectByName("90%");
        break;
        
      default:
        controlsAlphaSelector.selectByName("100%");
        break;
    }

    // Only the stored value 1 selects YES; 0 and any other value show NO.
    if (settings.invertButtons == 1)
    {
      invertButtonsSelector.selectByName(YES);
    }
    else
    {
      invertButtonsSelector.selectByName(NO);
    }

    if (settings.closeButtons == 1)
    {
      closeButtonsSelector.selectByName(YES);
    }
    else
    {
      closeButtonsSelector.selectByName(NO);
    }

    switch (settings.sensitivity)
    {
      case 0:
        sensitivitySelector.selectByName(LOW);
        break;
        
      case 1:
        sensitivitySelector.selectByName(MEDIUM);
        break;
        
      case 2:
        sensitivitySelector.selectByName(HIGH);
        break;
        
      case 3:
        sensitivitySelector.selectByName(VERY_HIGH);
        break;
    }

    // Detail codes run 0 to 4 from LOW to ULTRA; saveSettings() later copies the chosen code into
    // GameSettings.glVersion.
    switch (settings.detail)
    {
      case 0:
        detailSelector.selectByName(LOW);
        break;
        
      case 1:
        detailSelector.selectByName(MEDIUM);
        break;
        
      case 2:
        detailSelector.selectByName(HIGH);
        break;
        
      case 3:
        detailSelector.selectByName(VERY_HIGH);
        break;
        
      case 4:
        detailSelector.selectByName(ULTRA);
        break;
    }

    // The controller icon starts unflagged on every entry; the controls tab turns it on only while
    // a controller is reported connected.
    mogaIcon.dirty = false;
    mogaLabel.dirty = false;

    // Picks one icon file from the controller flags: mogaPro with mogaProB gives moga_prob.png,
    // mogaPro alone moga_pro.png, otherwise moga.png. The texture is requested with id 0 and this
    // scene as receiver, and onTextureLoaded installs it on mogaIcon.
    if (GameEngine.mogaConnected)
    {
      if (GameEngine.mogaPro)
      {
        if (GameEngine.mogaProB)
        {
          ObjectLoader.loadAsyncFlagged(this, 0, false, "moga_prob.png");
        }
        else
        {
          ObjectLoader.loadAsyncFlagged(this, 0, false, "moga_pro.png");
        }
      }
      else
      {
        ObjectLoader.loadAsyncFlagged(this, 0, false, "moga.png");
      }
    }

    // Runs the layout here so every object gets its position and size from the current
    // GameSettings screen dimensions.
    this.onStop();
  }

  /**
   * Releases the text buttons and frames and unloads every controller icon file, whichever one was
   * requested. Then it makes the shader factory match the fog choice: fog on queues fogShaders,
   * fog off queues standardShaders, and nothing is queued when the current factory already
   * matches.
   */
  @Override
  public final void unload()
  {
    backButton.release();
    displayTabButton.release();
    gameTabButton.release();
    nicknameButton.release();
    adjustButton.release();
    controlsTabButton.release();

    // The assigned icon is unloaded by its own file name first, and the three candidate names
    // follow, so no icon file stays loaded after leaving.
    if ((TextureSprite) mogaIcon.clipRegion != null)
    {
      ObjectLoader.unloadTexture(((TextureSprite) mogaIcon.clipRegion).fileName);
    }

    ObjectLoader.unloadTexture("moga_prob.png");
    ObjectLoader.unloadTexture("moga_pro.png");
    ObjectLoader.unloadTexture("moga.png");

    this.leftFrame.release();
    this.rightFrame.release();
    this.leftFrame2.release();
    this.rightFrame2.release();

    if (settings.fog
        && ShaderManager.getFactory() != PequenosVelozes2.fogShaders)
    {
      GameEngine.queueShaderLoad(PequenosVelozes2.fogShaders);
    }

    if (!settings.fog
        && ShaderManager.getFactory() != PequenosVelozes2.standardShaders)
    {
      GameEngine.queueShaderLoad(PequenosVelozes2.standardShaders);
    }
  }

  /**
   * Computes every position and size from GameSettings.screenWidth and screenHeight; the numbers
   * below follow a 1280x720 screen. y grows downwards here, since objects near the bottom use
   * screenHeight minus an offset.
   */
  @Override
  public final void onStop()
  {
    background.right = GameSettings.screenWidth;
    background.top = GameSettings.screenHeight;

    // Title scale and y are both 0.12 of the height: 86.4 on a 720-high screen.
    titleLabel.setScale(GameSettings.screenHeight * 0.12f);
    titleLabel.x = GameSettings.screenWidth * 0.35f;
    titleLabel.y = titleLabel.getScale();
    titleLabel.alignment = 2;

    // paddingY is 90, lastY starts at 86.4 + 95.04 = 181.44, and optionHeight is (720 - 181.44 -
    // 90) * 0.13 = 58.31, the height of each wheel.
    float paddingY = GameSettings.screenHeight / 8f;
    float lastY = titleLabel.y + (titleLabel.getScale() * 1.1f);

    float optionHeight = (GameSettings.screenHeight - lastY - paddingY) * 0.13f;

    // The left frame starts slightly off screen at -89.6 and the right frame at 857.6, both 512
    // wide and full height; frame2 pieces are a top banner and a middle band.
    leftFrame.x = -GameSettings.screenWidth * 0.07f;
    leftFrame.y = 0;
    leftFrame.right = GameSettings.screenWidth * 0.4f;
    leftFrame.top = GameSettings.screenHeight;

    rightFrame.x = GameSettings.screenWidth * 0.67f;
    rightFrame.y = 0;
    rightFrame.right = GameSettings.screenWidth * 0.4f;
    rightFrame.top = GameSettings.screenHeight;

    leftFrame2.x = GameSettings.screenWidth * 0.05f;
    leftFrame2.y = GameSettings.screenHeight * 0.02f;
    leftFrame2.right = GameSettings.screenWidth * 0.9f;
    leftFrame2.top = GameSettings.screenHeight * 0.2f;

    rightFrame2.x = 0;
    rightFrame2.y = GameSettings.screenHeight * 0.22f;
    rightFrame2.right = GameSettings.screenWidth;
    rightFrame2.top = GameSettings.screenHeight * 0.64f;

    // Pushes the first option row down by 20%: 181.44 becomes 217.73, the y of the first label in
    // every group.
    lastY = lastY * 1.2f;

    float lastTextScale = (GameSettings.screenHeight * 0.06f);

    // Each option is a label at a row y and its wheel lastTextScale (43.2) below it. Rows step by
    // optionHeight + lastTextScale, 101.51 here, in columns at 0.35 and 0.65 of the width. Groups
    // reuse the same slots, e.g. difficultyLabel, controlTypeLabel and cameraLabel all sit at
    // 217.73.
    difficultyLabel.x = GameSettings.screenWidth * 0.35f;
    difficultyLabel.y = lastY;
    this.difficultyLabel.setScale(lastTextScale * 0.95f);

    this.difficultySelector.x = GameSettings.screenWidth * 0.35f;
    this.difficultySelector.y = lastY + lastTextScale;
    this.difficultySelector.top = optionHeight;
    this.difficultySelector.right = GameSettings.screenWidth * 0.28f;

    soundLabel.x = GameSettings.screenWidth * 0.65f;
    soundLabel.y = lastY;
    this.soundLabel.setScale(lastTextScale * 0.95f);

    this.soundSelector.x = GameSettings.screenWidth * 0.65f;
    this.soundSelector.y = lastY + lastTextScale;
    this.soundSelector.top = optionHeight;
    this.soundSelector.right = GameSettings.screenWidth * 0.28f;

    this.hideButtonsLabel.x = GameSettings.screenWidth * 0.35f;
    this.hideButtonsLabel.y = lastY + (optionHeight + lastTextScale);
    this.hideButtonsLabel.setScale(lastTextScale * 0.95f);

    // Wheels whose right is 0.58 of the width span both columns, unlike the 0.28-wide paired
    // wheels.
    this.hideTouchSelector.x = GameSettings.screenWidth * 0.35f;
    this.hideTouchSelector.y = lastY + (optionHeight + lastTextScale)
        + lastTextScale;
    this.hideTouchSelector.top = optionHeight;
    this.hideTouchSelector.right = GameSettings.screenWidth * 0.58f;

    this.steeringLabel.x = GameSettings.screenWidth * 0.35f;
    this.steeringLabel.y = lastY + ((optionHeight + lastTextScale) * 2f);
    this.steeringLabel.setScale(lastTextScale * 0.95f);

    this.steeringAssistSelector.x = GameSettings.screenWidth * 0.35f;
    this.steeringAssistSelector.y = lastY
        + ((optionHeight + lastTextScale) * 2f) + lastTextScale;
    this.steeringAssistSelector.top = optionHeight;
    this.steeringAssistSelector.right = GameSettings.screenWidth * 0.58f;

    // Tab buttons stack in the left column at 0.31, 0.485 and 0.66 of the height, 223.2, 349.2 and
    // 475.2 here, with the back button at 0.85, i.e. 612.
    this.gameTabButton.x = GameSettings.screenWidth * 0.05f;
    this.gameTabButton.y = GameSettings.screenHeight
        - (GameSettings.screenHeight * 0.69f);
    this.gameTabButton.top = GameSettings.screenHeight * 0.12f;
    this.gameTabButton.right = GameSettings.screenWidth * 0.25f;
    this.gameTabButton.setTextScale(GameSettings.screenHeight * 0.07f);

    this.displayTabButton.x = GameSettings.screenWidth * 0.05f;
    this.displayTabButton.y = GameSettings.screenHeight
        - (GameSettings.screenHeight * 0.515f);
    this.displayTabButton.top = GameSettings.screenHeight * 0.12f;
    this.displayTabButton.right = GameSettings.screenWidth * 0.25f;
    this.displayTabButton.setTextScale(GameSettings.screenHeight * 0.07f);

    this.controlsTabButton.x = GameSettings.screenWidth * 0.05f;
    this.controlsTabButton.y = GameSettings.screenHeight
        - (GameSettings.screenHeight * 0.34f);
    this.controlsTabButton.top = GameSettings.screenHeight * 0.12f;
    this.controlsTabButton.right = GameSettings.screenWidth * 0.25f;
    this.controlsTabButton.setTextScale(GameSettings.screenHeight * 0.07f);

    // Sits one lastTextScale below the fourth row start: 217.73 + 3 * 101.51 + 43.2 = 565.46 here;
    // adjustButton uses the same y on the other tab.
    this.nicknameButton.x = GameSettings.screenWidth * 0.35f;
    this.nicknameButton.y = lastY + ((optionHeight + lastTextScale) * 3f)
        + lastTextScale;
    this.nicknameButton.top = GameSettings.screenHeight * 0.12f;
    this.nicknameButton.right = GameSettings.screenWidth * 0.25f;
    this.nicknameButton.setTextScale(GameSettings.screenHeight * 0.07f);

    this.adjustButton.x = GameSettings.screenWidth * 0.35f;
    this.adjustButton.y = lastY + ((optionHeight + lastTextScale) * 3f)
        + lastTextScale;
    this.adjustButton.top = GameSettings.screenHeight * 0.12f;
    this.adjustButton.right = GameSettings.screenWidth * 0.25f;
    this.adjustButton.setTextScale(GameSettings.screenHeight * 0.07f);

    this.backButton.x = GameSettings.screenWidth * 0.05f;
    this.backButton.y = GameSettings.screenHeight
        - (GameSettings.screenHeight * 0.15f);
    this.backButton.top = GameSettings.screenHeight * 0.12f;
    this.backButton.right = GameSettings.screenWidth * 0.25f;
    this.backButton.setTextScale(GameSettings.screenHeight * 0.07f);

    this.controlTypeLabel.x = GameSettings.screenWidth * 0.35f;
    this.controlTypeLabel.y = lastY;
    this.controlTypeLabel.setScale(lastTextScale * 0.95f);

    this.controlSelector.x = GameSettings.screenWidth * 0.35f;
    this.controlSelector.y = lastY + lastTextScale;
    this.controlSelector.top = optionHeight;
    this.controlSelector.right = GameSettings.screenWidth * 0.28f;

    this.sensitivityLabel.x = GameSettings.screenWidth * 0.65f;
    this.sensitivityLabel.y = lastY;
    this.sensitivityLabel.setScale(lastTextScale * 0.95f);

    this.sensitivitySelector.x = GameSettings.screenWidth * 0.65f;
    this.sensitivitySelector.y = lastY + lastTextScale;
    this.sensitivitySelector.top = optionHeight;
    this.sensitivitySelector.right = GameSettings.screenWidth * 0.28f;

    this.opacityLabel.x = GameSettings.screenWidth * 0.35f;
    this.opacityLabel.y = lastY + ((optionHeight + lastTextScale));
    this.opacityLabel.setScale(lastTextScale * 0.95f);

    this.controlsAlphaSelector.x = GameSettings.screenWidth * 0.35f;
    this.controlsAlphaSelector.y = lastY + ((optionHeight + lastTextScale))
        + lastTextScale;
    this.controlsAlphaSelector.top = optionHeight;
    this.controlsAlphaSelector.right = GameSettings.screenWidth * 0.28f;

    this.invertButtonsLabel.x = GameSettings.screenWidth * 0.65f;
    this.invertButtonsLabel.y = lastY + ((optionHeight + lastTextScale));
    this.invertButtonsLabel.setScale(lastTextScale * 0.95f);

    this.invertButtonsSelector.x = GameSettings.screenWidth * 0.65f;
    this.invertButtonsSelector.y = lastY + ((optionHeight + lastTextScale))
        + lastTextScale;
    this.invertButtonsSelector.top = optionHeight;
    this.invertButtonsSelector.right = GameSettings.screenWidth * 0.28f;

    this.closeButtonsLabel.x = GameSettings.screenWidth * 0.65f;
    this.closeButtonsLabel.y = lastY;
    this.closeButtonsLabel.setScale(lastTextScale * 0.95f);

    this.closeButtonsSelector.x = GameSettings.screenWidth * 0.65f;
    this.closeButtonsSelector.y = lastY + lastTextScale;
    this.closeButtonsSelector.top = optionHeight;
    this.closeButtonsSelector.right = GameSettings.screenWidth * 0.28f;

    this.cameraLabel.x = GameSettings.screenWidth * 0.35f;
    this.cameraLabel.y = lastY;
    this.cameraLabel.setScale(lastTextScale * 0.95f);

    this.cameraSelector.x = GameSettings.screenWidth * 0.35f;
    this.cameraSelector.y = lastY + lastTextScale;
    this.cameraSelector.top = optionHeight;
    this.cameraSelector.right = GameSettings.screenWidth * 0.58f;

    this.detailLabel.x = GameSettings.screenWidth * 0.35f;
    this.detailLabel.y = lastY + ((optionHeight + lastTextScale));
    this.detailLabel.setScale(lastTextScale * 0.95f);

    this.environmentLabel.x = GameSettings.screenWidth * 0.35f;
    this.environmentLabel.y = lastY + ((optionHeight + lastTextScale) * 2f);
    this.environmentLabel.setScale(lastTextScale * 0.95f);

    this.detailSelector.x = GameSettings.screenWidth * 0.35f;
    this.detailSelector.y = lastY + ((optionHeight + lastTextScale))
        + lastTextScale;
    this.detailSelector.top = optionHeight;
    this.detailSelector.right = GameSettings.screenWidth * 0.58f;

    this.fogSelector.x = GameSettings.screenWidth * 0.35f;
    this.fogSelector.y = lastY + ((optionHeight + lastTextScale) * 2f)
        + lastTextScale;
    this.fogSelector.top = optionHeight;
    this.fogSelector.right = GameSettings.screenWidth * 0.58f;

    this.howToPlayButton.x = GameSettings.screenWidth * 0.45f;
    this.howToPlayButton.y = lastY + ((optionHeight + lastTextScale) * 4f)
        + lastTextScale;

    this.howToPlayButton.setSize(GameSettings.screenWidth * 0.9f, optionHeight);
    this.howToPlayButton.setTextScale(optionHeight);

    // Icon width is 0.46 of the screen width (588.8) and height 0.9 of that (529.92); y = 720 -
    // 588.8 - 36 = 95.2. The label is centered under it at x = 524.8 + 294.4 = 819.2.
    this.mogaIcon.x = GameSettings.screenWidth * 0.41f;
    this.mogaIcon.right = GameSettings.screenWidth * 0.46f;
    this.mogaIcon.top = this.mogaIcon.right * 0.9f;

    this.mogaIcon.y = GameSettings.screenHeight - mogaIcon.right
        - (GameSettings.screenHeight * 0.05f);

    this.mogaLabel.x = this.mogaIcon.x + this.mogaIcon.right * 0.5f;
    this.mogaLabel.y = GameSettings.screenHeight * 0.91f;
    this.mogaLabel.setScale(lastTextScale * 0.95f);
    this.mogaLabel.alignment = 2;

    // Item spacing follows the wheel height, 58.31 * 0.7 = 40.82, and snap distance follows the
    // width, 1280 * 0.06 = 76.8, so both scale with the screen.
    difficultySelector.itemSpacing = optionHeight * 0.7f;
    soundSelector.itemSpacing = optionHeight * 0.7f;
    hideTouchSelector.itemSpacing = optionHeight * 0.7f;
    steeringAssistSelector.itemSpacing = optionHeight * 0.7f;
    cameraSelector.itemSpacing = optionHeight * 0.7f;
    detailSelector.itemSpacing = optionHeight * 0.7f;
    fogSelector.itemSpacing = optionHeight * 0.7f;
    controlSelector.itemSpacing = optionHeight * 0.7f;
    sensitivitySelector.itemSpacing = optionHeight * 0.7f;
    controlsAlphaSelector.itemSpacing = optionHeight * 0.7f;
    invertButtonsSelector.itemSpacing = optionHeight * 0.7f;
    closeButtonsSelector.itemSpacing = optionHeight * 0.7f;

    difficultySelector.snapDistance = GameSettings.screenWidth * 0.06f;
    soundSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    hideTouchSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    steeringAssistSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    cameraSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    detailSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    fogSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    controlSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    sensitivitySelector.snapDistance = GameSettings.screenWidth * 0.06f;
    controlsAlphaSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    invertButtonsSelector.snapDistance = GameSettings.screenWidth * 0.06f;
    closeButtonsSelector.snapDistance = GameSettings.screenWidth * 0.06f;
  }

  @Override
  public final void onLoad()
  {
    // The long counter keeps counting on every call; every 90th call (90, 180, ...) asks
    // GameEngine to refresh the input device list, which keeps the controller flags used on this
    // screen current.
    frameCounter++;

    if (frameCounter % 90 == 0)
    {
      GameEngine.refreshInputDevices();
    }
  }

  @Override
  public final void onObjectLoaded(SceneObject object)
  {}

  @Override
  public final void onMessage(MotionEventData event)
  {}

  /**
   * Handles a key event. Code 4 saves at once. Codes 97, 100, 13 and 189 move selection to the
   * back button on a first press and, when it is already selected, activate it, which also saves.
   */
  @Override
  public final void onPurchaseCompleted(KeyEventData event)
  {
    int keyCode = event.getKeyCode();

    if (keyCode == 4)
    {
      this.saveSettings();
    }

    if (keyCode == 97
        || keyCode == 100
        || keyCode == 13
        || keyCode == 189)
    {
      if (uiLayer.getSelectedChild() != backButton)
      {
        uiLayer.selectChild(backButton);
      }
      else
      {
        onSelected(backButton);
      }
    }
  }

  /**
   * Each check compares by identity and matches at most one control. Choosing back saves and
   * leaves, since saveSettings() ends by requesting the menu scene.
   */
  @Override
  public final void onSelected(final InputControl control)
  {
    if (control == backButton)
    {
      this.saveSettings();
    }

    // Shows displayGroup, the difficulty, sound, touch-hiding, steering and nickname options, and
    // moves selection to its first wheel.
    if (control == gameTabButton)
    {
      titleLabel.setText(GAME_TAB);

      displayGroup.show();
      gameGroup.hide();
      controlsGroup.hide();

      mogaIcon.dirty = false;
      mogaLabel.dirty = false;

      uiLayer.selectChild(difficultySelector);
    }

    if (control == nicknameButton)
    {
      this.nicknameField.show();
    }

    // Records "options" in TvAdjustScene.nextScene before requesting the adjust scene.
    if (control == adjustButton)
    {
      TvAdjustScene.nextScene = "options";
      host.requestScene("tvadjustScene");
    }

    // With a controller connected, controlsGroup stays hidden and only the icon and warning are
    // flagged; otherwise the group is shown and the preview is rebuilt from the current wheels.
    // controlSelector is selected either way.
    if (control == controlsTabButton)
    {
      titleLabel.setText(CONTROLS_TAB);

      displayGroup.hide();
      gameGroup.hide();

      if (GameEngine.mogaConnected)
      {
        mogaIcon.dirty = true;
        mogaLabel.dirty = true;
      }
      else
      {
        controlsGroup.show();
        this.layoutControls();
      }

      uiLayer.selectChild(this.controlSelector);
    }

    if (control == displayTabButton)
    {
      titleLabel.setText(DISPLAY_TAB);

      displayGroup.hide();
      controlsGroup.hide();
      mogaIcon.dirty = false;
      mogaLabel.dirty = false;

      gameGroup.show();
      // adjustButton's flag follows tvMode, so it is set only in TV mode, matching what release()
      // does.
      this.adjustButton.dirty = GameSettings.tvMode;
      
      uiLayer.selectChild(cameraSelector);
    }
  }

  /**
   * Only the four wheels that change the preview trigger a relayout when they lose selection;
   * sensitivity has no effect on positions.
   */
  @Override
  public final void onDeselected(InputControl control)
  {
    if (control == controlSelector)
    {
      this.layoutControls();
    }

    if (control == controlsAlphaSelector)
    {
      this.layoutControls();
    }

    if (control == invertButtonsSelector)
    {
      this.layoutControls();
    }

    if (control == closeButtonsSelector)
    {
      this.layoutControls();
    }
  }

  /**
   * Builds the preview of the selected scheme. It first lays out positions in full-screen
   * coordinates, then shrinks and shifts them into the options area and applies the chosen
   * opacity. It reads only the four wheels and GameSettings, so it can run again at any time.
   */
  private void layoutControls()
  {
    String log = controlSelector.getSelectedName();
    String alpha = controlsAlphaSelector.getSelectedName();
    String invert = invertButtonsSelector.getSelectedName();
    String together = closeButtonsSelector.getSelectedName();

    boolean inverted = YES.equalsIgnoreCase(invert);
    boolean closeButtons = YES.equalsIgnoreCase(together);

    // Stays 1 when the alpha name matches none of the labels, including a null name, since
    // equalsIgnoreCase(null) is false.
    float opacity = 1f;

    if ("30%".equalsIgnoreCase(alpha))
    {
      opacity = 0.3f;
    }

    if ("40%".equalsIgnoreCase(alpha))
    {
      opacity = 0.4f;
    }

    if ("50%".equalsIgnoreCase(alpha))
    {
      opacity = 0.5f;
    }

    if ("60%".equalsIgnoreCase(alpha))
    {
      opacity = 0.6f;
    }

    if ("70%".equalsIgnoreCase(alpha))
    {
      opacity = 0.7f;
    }

    if ("80%".equalsIgnoreCase(alpha))
    {
      opacity = 0.8f;
    }

    if ("90%".equalsIgnoreCase(alpha))
    {
      opacity = 0.9f;
    }

    if ("100%".equalsIgnoreCase(alpha))
    {
      opacity = 1f;
    }

    // Width is the smaller of 0.2 of the height and 0.75 of GameSettings.buttonSize; with a
    // 720-high screen and buttonSize 200 this gives min(144, 150) = 144.
    float actionWidth = GameSettings.buttonSize * 0.75f;
    float buttonWidth = Math.min(GameSettings.screenHeight * 0.2f, actionWidth);

    // Arrows sit in the bottom corners, brake and turbo one button height above them, and
    // accelButton is unflagged. With width 144: left at x 72 and right at 1064, both at y 576;
    // brake and turbo at y 432.
    if ("VirtualPad".equalsIgnoreCase(log))
    {
      wheelControl.dirty = false;
      leftButton.dirty = true;
      rightButton.dirty = true;
      brakeButton.dirty = true;
      turboButton.dirty = true;
      accelButton.dirty = false;

      leftButton.right = buttonWidth;
      leftButton.top = GameSettings.screenHeight * 0.2f;
      leftButton.x = leftButton.right * 0.5f;
      leftButton.y = GameSettings.screenHeight - leftButton.top;

      rightButton.right = buttonWidth;
      rightButton.top = GameSettings.screenHeight * 0.2f;
      rightButton.x = GameSettings.screenWidth - (rightButton.right * 1.5f);
      rightButton.y = GameSettings.screenHeight - rightButton.top;

      brakeButton.right = buttonWidth;
      brakeButton.top = GameSettings.screenHeight * 0.2f;
      brakeButton.y = GameSettings.screenHeight - 2f * brakeButton.top;

      turboButton.right = buttonWidth;
      turboButton.top = GameSettings.screenHeight * 0.2f;
      turboButton.y = GameSettings.screenHeight - 2f * turboButton.top;

      // Inverting swaps which corner gets brake and which gets turbo; not inverted, brake takes
      // the left x of 72 and turbo the right x of 1064.
      if (inverted)
      {
        turboButton.x = 0.5f * leftButton.right;
        brakeButton.x = GameSettings.screenWidth - (1.5f * brakeButton.right);
      }
      else
      {
        brakeButton.x = 0.5f * leftButton.right;
        turboButton.x = GameSettings.screenWidth - (1.5f * turboButton.right);
      }
    }
    else if ("V-Joy".equalsIgnoreCase(log) || "V-Joy Accel".equalsIgnoreCase(log)
        || "TouchWheel".equalsIgnoreCase(log))
    {
      // TouchWheel shows only the wheel, 144 square centered at a quarter of the width: x 248, y
      // 504.
      if ("TouchWheel".equalsIgnoreCase(log))
      {
        wheelControl.dirty = true;
        leftButton.dirty = false;
        rightButton.dirty = false;
        accelButton.dirty = false;

        wheelControl.right = GameSettings.screenHeight * 0.2f;
        wheelControl.top = GameSettings.screenHeight * 0.2f;
        wheelControl.x = GameSettings.screenWidth * 0.25f
            - (0.5f * wheelControl.right);
        wheelControl.y = GameSettings.screenHeight
            - GameSettings.screenHeight * 0.3f;
      }
      else
      {
        wheelControl.dirty = false;
        leftButton.dirty = true;
        rightButton.dirty = true;
        // accelButton is flagged only for V-Joy Accel; in plain V-Joy the turbo button takes the
        // accelerator's place.
        accelButton.dirty = "V-Joy Accel".equalsIgnoreCase(log);

        leftButton.right = buttonWidth;
        leftButton.top = GameSettings.screenHeight * 0.2f;
        leftButton.x = leftButton.right * 0.25f;
        leftButton.y = GameSettings.screenHeight
            - GameSettings.screenHeight * 0.3f;

        rightButton.right = buttonWidth;
        rightButton.top = GameSettings.screenHeight * 0.2f;

        // Close placement puts the right arrow one fifth of a width after the left one, 36 + 144 +
        // 28.8 = 208.8; otherwise it ends short of mid-screen at 640 - 180 = 460.
        if (closeButtons)
        {
          rightButton.x = leftButton.x + leftButton.right + 0.2f
              * leftButton.right;
        }
        else
        {
          rightButton.x = GameSettings.screenWidth * 0.5f
              - 1.25f * rightButton.right;
        }

        rightButton.y = GameSettings.screenHeight
            - GameSettings.screenHeight * 0.3f;
      }

      brakeButton.dirty = true;
      turboButton.dirty = true;

      // The two roles swap buttons: in V-Joy Accel accelButton sits in the lower slot and turbo
      // above it at 0.55 of the height, otherwise turboButton takes the lower slot and accelButton
      // the upper one.
      boolean isVPadAccel = "V-Joy Accel".equalsIgnoreCase(log);
      SceneObject2 accelControl = isVPadAccel ? accelButton : turboButton;
      SceneObject2 turboControl = isVPadAccel ? turboButton : accelButton;

      turboControl.right = buttonWidth;
      turboControl.top = GameSettings.screenHeight * 0.2f;
      turboControl.y = GameSettings.screenHeight
          - GameSettings.screenHeight * 0.45f;

      accelControl.right = buttonWidth;
      accelControl.top = GameSettings.screenHeight * 0.2f;
      accelControl.y = GameSettings.screenHeight
          - GameSettings.screenHeight * 0.3f;

      brakeButton.right = buttonWidth;
      brakeButton.top = GameSettings.screenHeight * 0.2f;
      brakeButton.y = GameSettings.screenHeight
          - GameSettings.screenHeight * 0.3f;

      // Not inverted and apart: the accelerator slot is at 1280 - 180 = 1100 and brake at 640 + 36
      // = 676. With close placement brake moves to 1100 - 144 - 28.8 = 927.2. Inverting mirrors
      // which of the two takes the outer position.
      if (inverted)
      {
        brakeButton.x = GameSettings.screenWidth - 1.25f * brakeButton.right;

        if (closeButtons)
        {
          accelControl.x = brakeButton.x - brakeButton.right - 0.2f
              * brakeButton.right;
        }
        else
        {
          accelControl.x = (GameSettings.screenWidth * 0.5f) + 0.25f
              * accelControl.right;
        }
      }
      else
      {
        accelControl.x = GameSettings.screenWidth - 1.25f * accelControl.right;

        if (closeButtons)
        {
          brakeButton.x = accelControl.x - accelControl.right - 0.2f
              * accelControl.right;
        }
        else
        {
          brakeButton.x = (GameSettings.screenWidth * 0.5f) + 0.25f
              * brakeButton.right;
        }
      }

      // The upper button is centered between the other two, e.g. (1100 + 676) / 2 = 888.
      turboControl.x = 0.5f * (accelControl.x + brakeButton.x);

      accelControl.y = GameSettings.screenHeight
          - GameSettings.screenHeight * 0.3f;
    }
    else if ("Accelerometer".equalsIgnoreCase(log))
    {
      // The wheel is centered at the bottom edge and stands for tilt steering; brake and turbo go
      // into the two corners one button height up, swapped when inverted.
      wheelControl.dirty = true;
      leftButton.dirty = false;
      rightButton.dirty = false;
      brakeButton.dirty = true;
      turboButton.dirty = true;
      accelButton.dirty = false;

      wheelControl.right = GameSettings.screenHeight * 0.2f;
      wheelControl.top = GameSettings.screenHeight * 0.2f;
      wheelControl.x = GameSettings.screenWidth * 0.5f
          - (0.5f * wheelControl.right);
      wheelControl.y = GameSettings.screenHeight - wheelControl.top;

      brakeButton.right = buttonWidth;
      brakeButton.top = GameSettings.screenHeight * 0.2f;
      brakeButton.y = GameSettings.screenHeight - 2f * brakeButton.top;

      turboButton.right = buttonWidth;
      turboButton.top = GameSettings.screenHeight * 0.2f;
      turboButton.y = GameSettings.screenHeight - 2f * turboButton.top;

      if (inverted)
      {
        turboButton.x = 0.5f * brakeButton.right;
        brakeButton.x = GameSettings.screenWidth - (1.5f * brakeButton.right);
      }
      else
      {
        brakeButton.x = 0.5f * turboButton.right;
        turboButton.x = GameSettings.screenWidth - (1.5f * turboButton.right);
      }
    }

    // Sensitivity is offered only for Accelerometer, and the buttons-together option only for
    // schemes outside Accelerometer and VirtualPad, including any unmatched name.
    if ("Accelerometer".equalsIgnoreCase(log))
    {
      sensitivityLabel.dirty = true;
      sensitivitySelector.dirty = true;
      closeButtonsLabel.dirty = false;
      closeButtonsSelector.dirty = false;
    }
    else if ("VirtualPad".equalsIgnoreCase(log))
    {
      sensitivityLabel.dirty = false;
      sensitivitySelector.dirty = false;
      closeButtonsLabel.dirty = false;
      closeButtonsSelector.dirty = false;
    }
    else
    {
      sensitivityLabel.dirty = false;
      sensitivitySelector.dirty = false;
      closeButtonsLabel.dirty = true;
      closeButtonsSelector.dirty = true;
    }

    // reduz os botoes
    turboButton.x *= 0.6f;
    brakeButton.x *= 0.6f;
    rightButton.x *= 0.6f;
    leftButton.x *= 0.6f;
    wheelControl.x *= 0.6f;
    accelButton.x *= 0.6f;

    // After the 0.6 factor every x is shifted right by 0.35 of the width, so x 1100 becomes 660 +
    // 448 = 1108. Only x and right change, y and top keep full-screen values, and objects a branch
    // did not reposition are scaled again on each call.
    turboButton.x += GameSettings.screenWidth * 0.35f;
    brakeButton.x += GameSettings.screenWidth * 0.35f;
    rightButton.x += GameSettings.screenWidth * 0.35f;
    leftButton.x += GameSettings.screenWidth * 0.35f;
    wheelControl.x += GameSettings.screenWidth * 0.35f;
    accelButton.x += GameSettings.screenWidth * 0.35f;

    // Widths shrink by the same factor, e.g. 144 becomes 86.4.
    turboButton.right *= 0.6f;
    brakeButton.right *= 0.6f;
    rightButton.right *= 0.6f;
    leftButton.right *= 0.6f;
    wheelControl.right *= 0.6f;
    accelButton.right *= 0.6f;

    // The opacity picked from the alpha wheel is stored in each preview's scale field.
    turboButton.scale = opacity;
    brakeButton.scale = opacity;
    rightButton.scale = opacity;
    leftButton.scale = opacity;
    wheelControl.scale = opacity;
    accelButton.scale = opacity;
  }

  /**
   * When an icon is already assigned and its fileName differs from the new one (compared with !=),
   * that file is unloaded before the new texture replaces it.
   */
  @Override
  public final void onTextureLoaded(int id, TextureSprite texture)
  {
    TextureSprite iconTexture = (TextureSprite) mogaIcon.clipRegion;

    if (iconTexture != null && iconTexture.fileName != texture.fileName)
    {
      ObjectLoader.unloadTexture(iconTexture.fileName);
    }

    mogaIcon.clipRegion = texture;
  }

  /**
   * Reads every wheel's selected name, converts each to its stored code, applies engine-wide
   * state, saves and returns to the menu. A name that matches no table entry leaves that stored
   * field unchanged, except hideTouch and steeringAssist below.
   */
  private void saveSettings()
  {
    String difficulty = difficultySelector.getSelectedName();
    String sound = soundSelector.getSelectedName();
    String autoHide = hideTouchSelector.getSelectedName();
    String steeringAssist = steeringAssistSelector.getSelectedName();

    String camera = cameraSelector.getSelectedName();
    String fog = fogSelector.getSelectedName();

    String controlMethod = controlSelector.getSelectedName();
    String sensitivity = sensitivitySelector.getSelectedName();
    String alpha = controlsAlphaSelector.getSelectedName();
    String invertedControls = invertButtonsSelector.getSelectedName();
    String closeControls = closeButtonsSelector.getSelectedName();
    String detail = detailSelector.getSelectedName();

    if (EASY.equalsIgnoreCase(difficulty))
    {
      settings.dificulty = 0;
    }

    if (NORMAL.equalsIgnoreCase(difficulty))
    {
      settings.dificulty = 1;
    }

    if (HARD.equalsIgnoreCase(difficulty))
    {
      settings.dificulty = 2;
    }

    if ("30%".equalsIgnoreCase(alpha))
    {
      settings.controlsAlpha = 0.3f;
    }

    if ("40%".equalsIgnoreCase(alpha))
    {
      settings.controlsAlpha = 0.4f;
    }

    if ("50%".equalsIgnoreCase(alpha))
    {
      settings.controlsAlpha = 0.5f;
    }

    if ("60%".equalsIgnoreCase(alpha))
    {
      settings.controlsAlpha = 0.6f;
    }

    if ("70%".equalsIgnoreCase(alpha))
    {
      settings.controlsAlpha = 0.7f;
    }

    if ("80%".equalsIgnoreCase(alpha))
    {
      settings.controlsAlpha = 0.8f;
    }

    if ("90%".equalsIgnoreCase(alpha))
    {
      settings.controlsAlpha = 0.9f;
    }

    if ("100%".equalsIgnoreCase(alpha))
    {
      settings.controlsAlpha = 1.f;
    }

    if (YES.equalsIgnoreCase(sound))
    {
      settings.sound = 1;
    }

    if (NO.equalsIgnoreCase(sound))
    {
      settings.sound = 0;
    }

    // Anything other than NEVER stores 1, and anything other than YES turns steering assist off,
    // so these two fields are always written.
    if (NEVER.equalsIgnoreCase(autoHide))
    {
      settings.hideTouch = 0;
    }
    else
    {
      settings.hideTouch = 1;
    }

    if (YES.equalsIgnoreCase(steeringAssist))
    {
      settings.steeringAssist = true;
    }
    else
    {
      settings.steeringAssist = false;
    }

    if (YES.equalsIgnoreCase(fog))
    {
      settings.fog = true;
    }

    if (NO.equalsIgnoreCase(fog))
    {
      settings.fog = false;
    }

    if (YES.equalsIgnoreCase(closeControls))
    {
      settings.closeButtons = 1;
    }

    if (NO.equalsIgnoreCase(closeControls))
    {
      settings.closeButtons = 0;
    }

    if (YES.equalsIgnoreCase(invertedControls))
    {
      settings.invertButtons = 1;
    }

    if (NO.equalsIgnoreCase(invertedControls))
    {
      settings.invertButtons = 0;
    }

    if (CHASE_CAMERA.equalsIgnoreCase(camera))
    {
      settings.camera = 0;
    }

    if (ROOF_CAMERA.equalsIgnoreCase(camera))
    {
      settings.camera = 1;
    }

    if (TOY_CAMERA.equalsIgnoreCase(camera))
    {
      settings.camera = 2;
    }

    // Comparisons ignore case, so "touchwheel" matches the wheel's "TouchWheel". Codes written are
    // 0, 5, 2, 1 and 3, the same table release() reads.
    if ("VirtualPad".equalsIgnoreCase(controlMethod))
    {
      settings.control = 0;
    }

    if ("V-Joy".equalsIgnoreCase(controlMethod))
    {
      settings.control = 5;
    }

    if ("V-Joy Accel".equalsIgnoreCase(controlMethod))
    {
      settings.control = 2;
    }

    if ("Accelerometer".equalsIgnoreCase(controlMethod))
    {
      settings.control = 1;
    }

    if ("touchwheel".equalsIgnoreCase(controlMethod))
    {
      settings.control = 3;
    }

    if (LOW.equalsIgnoreCase(sensitivity))
    {
      settings.sensitivity = 0;
    }

    if (MEDIUM.equalsIgnoreCase(sensitivity))
    {
      settings.sensitivity = 1;
    }

    if (HIGH.equalsIgnoreCase(sensitivity))
    {
      settings.sensitivity = 2;
    }

    if (VERY_HIGH.equalsIgnoreCase(sensitivity))
    {
      settings.sensitivity = 3;
    }

    if (LOW.equalsIgnoreCase(detail))
    {
      settings.detail = 0;
    }

    if (MEDIUM.equalsIgnoreCase(detail))
    {
      settings.detail = 1;
    }

    if (HIGH.equalsIgnoreCase(detail))
    {
      settings.detail = 2;
    }

    if (VERY_HIGH.equalsIgnoreCase(detail))
    {
      settings.detail = 3;
    }

    if (ULTRA.equalsIgnoreCase(detail))
    {
      settings.detail = 4;
    }

    // Detail takes effect through GameSettings.glVersion and cleared materials. Accelerometer
    // input is enabled only for control code 1, and sound only for code 1.
    GameSettings.glVersion = settings.detail;
    ObjectLoader.clearMaterials();
    host.setSensorsEnabled(this.settings.control == 1);
    SoundManager.getInstance().setEnabled(this.settings.sound == 1);

    // A failed save is printed and the menu is still requested, so the in-memory settings stay
    // changed even when nothing was written.
    try
    {
      GameApp.saveAll();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    host.requestScene("menu");
  }

  /**
   * Restores the default localized player name, shows it on the keyboard and saves it.
   */
  @Override
  public final void onReset()
  {
    this.settings.playerName = GameSettings.getString(R.string.menu_thePlayer);
    this.nicknameField.setMessage(this.settings.playerName);
    
    try
    {
      GameApp.saveAll();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public final void onText(String text)
  {
    // An empty entry falls back to the default localized name, so the stored name never ends up
    // empty from this path.
    if (text.length() > 0)
    {
      this.settings.playerName = text;
    }
    else
    {
      this.settings.playerName = GameSettings.getString(R.string.menu_thePlayer);
    }

    try
    {
      GameApp.saveAll();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // The keyboard message is updated even when saving failed, since the exception is only
    // printed.
    this.nicknameField.setMessage(this.settings.playerName);
  }
}
