package net.po.pequenosvelozestwo.race;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.sound.PooledSound;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.network.ConnectionListener;
import net.po.enceladus.util.TrigMath;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Sprite;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.graphics.scene.ChoiceDialog;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.pequenosvelozestwo.achievements.Challenge;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.cars.CarModel;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.track.TrackBase;

/**
 * Race scene. Handles keyboard, gamepad and touch input for one or two players.
 */
public final class RaceScreen extends Scene implements ControlListener, ConnectionListener {
    public static int defaultMaterial;
    /** Index of the current track inside {@link #currentCup}. */
    public static int trackIndex;
    public static CupBase currentCup;
    public static CarModel playerModel;
    public static TrackBase currentTrack;
    /** True when the race is part of a cup that advances through several tracks. */
    public static boolean hasMultipleTracks;
    /** Number of local players (1 or 2). */
    public static int playerCount;
    /** Input device id bound to player one. */
    public static long playerOneId;
    /** Input device id bound to player two. */
    public static long playerTwoId;
    public static Challenge activeSession;

    // Touch bounds of player one's buttons.
    private float rightMinX;
    private float rightMaxX;
    private float rightMinY;
    private float rightMaxY;
    private float leftMaxX;
    private float leftMinY;
    private float leftMaxY;
    private float brakeMinX;
    private float brakeMaxX;
    private float brakeMinY;
    private float brakeMaxY;
    private float boostMinX;
    private float boostMaxX;
    private float boostMinY;
    private float boostMaxY;
    private float throttleMinX;
    private float throttleMaxX;
    private float throttleMinY;
    private float throttleMaxY;

    // Touch bounds of player two's buttons.
    private float rightTwoMinX;
    private float rightTwoMaxX;
    private float rightTwoMinY;
    private float rightTwoMaxY;
    private float leftTwoMinX;
    private float leftTwoMaxX;
    private float leftTwoMinY;
    private float leftTwoMaxY;
    private float brakeTwoMinX;
    private float brakeTwoMaxX;
    private float brakeTwoMinY;
    private float brakeTwoMaxY;
    private float boostTwoMinX;
    private float boostTwoMaxX;
    private float boostTwoMinY;
    private float boostTwoMaxY;
    private float throttleTwoMinX;
    private float throttleTwoMaxX;
    private float throttleTwoMinY;
    private float throttleTwoMaxY;

    private ChoiceDialog pauseDialog;
    private ChoiceDialog helpDialog;
    /**
     * Touch input is ignored until this is set.
     */
    private boolean initialized;
    /**
     * Once true, touches only advance the results screens, and keys no longer open the pause
     * dialog.
     */
    private boolean raceOver;

    // Player one input state.
    private float steerInput;
    private float brakeInput;
    private float boostInput;
    private float throttleInput;
    private float stickSteer;
    private float leftTrigger;
    private float rightTrigger;
    private float rightSteerInput;
    private float leftSteerInput;

    // Player two input state.
    private float steerInputTwo;
    private float brakeInputTwo;
    private float boostInputTwo;
    private float throttleInputTwo;
    private float stickSteerTwo;
    private float leftTriggerTwo;
    private float rightTriggerTwo;
    private float rightSteerTwoInput;
    private float leftSteerTwoInput;

    private TriangleMesh[] blockMeshes;
    private PooledSound engineSound;
    private PooledSound brakeSound;

    // Bounds of the touch steering dial.
    private int dialMinX;
    private int dialMaxX;
    private int dialMinY;
    private int dialMaxY;
    /**
     * Values 1 and 3 change how a dial touch is handled; with any other value a dial touch only
     * records the pointer and its position.
     */
    private int steeringMode;
    /** Scratch buffer the block surface lookup writes into. */
    private float[] hitBuffer = new float[17];

    private Sprite leftButton;
    private Sprite rightButton;
    private Sprite steeringWheel;
    private Sprite brakeButton;
    private Sprite boostButton;
    private Sprite throttleButton;
    private Sprite leftButtonTwo;
    private Sprite rightButtonTwo;
    private Sprite brakeButtonTwo;
    private Sprite boostButtonTwo;
    private Sprite throttleButtonTwo;
    private Sprite cameraButton;
    private Racer[] cars;

    // Results screen steps; a confirm press skips ahead while the timer is past 50.
    private boolean resultsStepOne;
    private boolean resultsStepTwo;
    private boolean resultsStepThree;
    private boolean canAdvanceTrack;
    private int resultsTimer;

    // Pointer ids currently holding each button, -1 when free.
    private int rightPointerId;
    private int leftPointerId;
    private int brakePointerId;
    private int boostPointerId;
    private int throttlePointerId;
    private int cameraPointerId;
    private int dialPointerId;
    private int rightPointerIdTwo;
    private int leftPointerIdTwo;
    private int brakePointerIdTwo;
    private int boostPointerIdTwo;
    private int throttlePointerIdTwo;

    /**
     * Last dial touch position in screen pixels, read by applySteering.
     */
    private int dialTouchX;
    private int dialTouchY;
    private float steerAngle;
    private int dialCenterX;
    private int dialCenterY;
    /**
     * When true, touches on player one's left and right buttons are ignored, both on press and
     * when a pointer slides onto them.
     */
    private boolean steerButtonsDisabled;
    private int cameraCount;
    /**
     * cameraIndex stays within 0 to cameraCount - 1; cameraIndexTwo is changed only by player
     * two's keys.
     */
    private int cameraIndex;
    private int cameraIndexTwo;
    private boolean paused;
    private PooledSound[] carSounds;

    /**
     * Marks every car that stands on one of the block meshes and stores the surface height under it.
     */
    private void markCarsInBlock() {
        // Cars already marked are skipped, so where blocks overlap, the earliest block in
        // blockMeshes sets the height. This method never clears onBlock.
        for (int zone = 0; zone < blockMeshes.length; zone++) {
            TriangleMesh block = blockMeshes[zone];
            int count = cars.length;
            for (int slot = 0; slot < count; slot++) {
                Racer candidate = cars[slot];
                if (!candidate.onBlock) {
                    float carX = candidate.x;
                    float carZ = candidate.z;
                    // Inside the block's bounds, on its surface, and no more than one unit above or two below it.
                    if (carX >= block.minX && carX <= block.maxX && carZ >= block.minZ && carZ <= block.maxZ
                            && block.findSurfaceAt(carX, carZ, hitBuffer) != null
                            && hitBuffer[0] + 1.0F > candidate.y && hitBuffer[0] < candidate.y + 2.0F) {
                        // findSurfaceAt writes the surface height into hitBuffer[0], and the
                        // bounds test before it keeps the lookup off cars outside the block. For a
                        // surface at height 5, a car counts when its y lies strictly between 3 and
                        // 6.
                        candidate.blockHeight = hitBuffer[0];
                        candidate.onBlock = true;
                    }
                }
            }
        }
    }

    @Override
    public final void onKeyUp(KeyEventData evt) {
        int code = evt.getKeyCode();
        int action = evt.getAction();
        // With one player, keys from any device reach player one, whatever playerOneId holds.
        if (evt.getDeviceId() == playerOneId || playerCount == 1) {
            if (action == KeyEvent.ACTION_UP) {
                switch (code) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_A:
                        // Releasing either steer key zeroes steerInput even while the opposite key
                        // is still held.
                        leftSteerInput = 0;
                        steerInput = 0;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_D:
                        rightSteerInput = 0;
                        steerInput = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R2:
                    case KeyEvent.KEYCODE_BUTTON_R1:
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_SHIFT_LEFT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_1:
                        throttleInput = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                    case KeyEvent.KEYCODE_SPACE:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_3:
                        boostInput = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_L2:
                    case KeyEvent.KEYCODE_BUTTON_L1:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_CTRL_LEFT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_6:
                        brakeInput = 0;
                        break;
                }
            }
        }
        if (evt.getDeviceId() == playerTwoId && playerCount == 2) {
            if (action == KeyEvent.ACTION_UP) {
                switch (code) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_A:
                        leftSteerTwoInput = 0;
                        steerInputTwo = 0;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_D:
                        rightSteerTwoInput = 0;
                        steerInputTwo = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R2:
                    case KeyEvent.KEYCODE_BUTTON_R1:
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_SHIFT_LEFT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_1:
                        throttleInputTwo = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                    case KeyEvent.KEYCODE_SPACE:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_3:
                        boostInputTwo = 0;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_L2:
                    case KeyEvent.KEYCODE_BUTTON_L1:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_6:
                        brakeInputTwo = 0;
                        break;
                }
            }
        }
    }

    @Override
    public final void onKeyDown(KeyEventData evt) {
        int code = evt.getKeyCode();
        int action = evt.getAction();
        if (evt.getDeviceId() == playerOneId || playerCount == 1) {
            if (action == KeyEvent.ACTION_DOWN) {
                // While the touch steering wheel is visible, keyboard drive keys are ignored; only
                // camera keys still act.
                if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_A)) {
                    leftSteerInput = 1.0F;
                    // Pressing one direction clears the other, so the most recent steer key wins.
                    steerInput = 1.0F;
                    rightSteerInput = 0.0F;
                } else if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_DPAD_RIGHT || code == KeyEvent.KEYCODE_D)) {
                    rightSteerInput = 1.0F;
                    steerInput = -1.0F;
                    leftSteerInput = 0.0F;
                } else if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_BUTTON_R2 || code == KeyEvent.KEYCODE_BUTTON_R1
                        || code == KeyEvent.KEYCODE_BUTTON_A || code == KeyEvent.KEYCODE_SHIFT_LEFT
                        || code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_1)) {
                    throttleInput = 1.0F;
                } else if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_BUTTON_X || code == KeyEvent.KEYCODE_SPACE
                        || code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_3)) {
                    boostInput = 1.0F;
                } else if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_BUTTON_L2 || code == KeyEvent.KEYCODE_BUTTON_L1
                        || code == KeyEvent.KEYCODE_BUTTON_B || code == KeyEvent.KEYCODE_DPAD_DOWN
                        || code == KeyEvent.KEYCODE_6)) {
                    brakeInput = 1.0F;
                } else if (code == KeyEvent.KEYCODE_5 || code == KeyEvent.KEYCODE_7
                        || code == KeyEvent.KEYCODE_BUTTON_SELECT || code == KeyEvent.KEYCODE_BUTTON_Y) {
                    // Camera keys cycle through cameraCount views and wrap back to 0.
                    cameraIndex++;
                    if (cameraIndex >= cameraCount) {
                        cameraIndex = 0;
                    }
                }
            }
        }
        // Same mapping as player one, applied to the player two fields and cameraIndexTwo.
        if (evt.getDeviceId() == playerTwoId && playerCount == 2) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_A)) {
                    leftSteerTwoInput = 1.0F;
                    steerInputTwo = 1.0F;
                    rightSteerTwoInput = 0.0F;
                } else if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_DPAD_RIGHT || code == KeyEvent.KEYCODE_D)) {
                    rightSteerTwoInput = 1.0F;
                    steerInputTwo = -1.0F;
                    leftSteerTwoInput = 0.0F;
                } else if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_BUTTON_R2 || code == KeyEvent.KEYCODE_BUTTON_R1
                        || code == KeyEvent.KEYCODE_BUTTON_A || code == KeyEvent.KEYCODE_SHIFT_LEFT
                        || code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_1)) {
                    throttleInputTwo = 1.0F;
                } else if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_BUTTON_X || code == KeyEvent.KEYCODE_SPACE
                        || code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_3)) {
                    boostInputTwo = 1.0F;
                } else if (!steeringWheel.visible && (code == KeyEvent.KEYCODE_BUTTON_L2 || code == KeyEvent.KEYCODE_BUTTON_L1
                        || code == KeyEvent.KEYCODE_BUTTON_B || code == KeyEvent.KEYCODE_DPAD_DOWN
                        || code == KeyEvent.KEYCODE_6)) {
                    brakeInputTwo = 1.0F;
                } else if (code == KeyEvent.KEYCODE_5 || code == KeyEvent.KEYCODE_7
                        || code == KeyEvent.KEYCODE_BUTTON_SELECT || code == KeyEvent.KEYCODE_BUTTON_Y) {
                    cameraIndexTwo++;
                    if (cameraIndexTwo >= cameraCount) {
                        cameraIndexTwo = 0;
                    }
                }
            }
        }
        // Confirm keys skip through the results screens and move on to the next track.
        if (code == KeyEvent.KEYCODE_BUTTON_A || code == KeyEvent.KEYCODE_BUTTON_X || code == KeyEvent.KEYCODE_1
                || code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_BUTTON_START
                || code == KeyEvent.KEYCODE_ENTER) {
            // Some confirm keys are drive keys as well: A and 1 also throttle, and X also boosts.
            // Back also opens the pause dialog below while the race runs.
            if (resultsStepOne && resultsTimer > 50) {
                // Setting the timer to 250 jumps the current results step ahead.
                resultsTimer = 250;
            }
            if (resultsStepTwo && resultsTimer > 50) {
                resultsTimer = 250;
            }
            if (resultsStepThree && resultsTimer > 50) {
                resultsTimer = 250;
            }
            if (canAdvanceTrack) {
                if (hasMultipleTracks) {
                    // currentCup.tracks must hold an entry for every index up to 3; once the track
                    // at index 3 is done, confirm calls finishRace.
                    if (trackIndex < 3) {
                        // The index is raised before the lookup, so the next track is stored and
                        // the "racing" scene is opened again.
                        trackIndex++;
                        currentTrack = currentCup.tracks[trackIndex];
                        Navigator.navigateTo("racing");
                    } else {
                        finishRace();
                    }
                } else {
                    finishRace();
                }
            }
        }
        // Back and menu always pause; start and enter toggle the pause dialog.
        if ((code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_BUTTON_START
                || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_MENU) && !raceOver) {
            // && binds tighter than ||, so back and menu pause whatever the dialog shows, while
            // start and enter pause only when the dialog is hidden and otherwise fall through to
            // resume.
            if (code != KeyEvent.KEYCODE_BUTTON_START && code != KeyEvent.KEYCODE_ENTER || !pauseDialog.visible) {
                engineSound.pause();
                brakeSound.pause();
                for (int i = 0; i < cars.length; i++) {
                    // carSounds is indexed by the car loop, so it needs at least as many entries
                    // as cars; only active sounds are paused, and the resume loop uses the same
                    // test.
                    if (carSounds[i].isActive()) {
                        carSounds[i].pause();
                    }
                }
                paused = true;
                pauseDialog.show();
                // Returning here keeps the resume steps below from undoing the pause within the
                // same call.
                return;
            }
            pauseDialog.hide();
            engineSound.resume();
            brakeSound.resume();
            for (int i = 0; i < cars.length; i++) {
                if (carSounds[i].isActive()) {
                    carSounds[i].resume();
                }
            }
            paused = false;
        }
    }

    /**
     * Reads the gamepad stick and triggers.
     *
     * @param evt gamepad motion event.
     */
    @Override
    @SuppressLint("NewApi")
    public final void onGenericMotion(MotionEventData evt) {
        // With one player, any device drives player one; player two needs a matching device id and
        // a playerCount of 2.
        if (evt.getDeviceId() == playerOneId || playerCount == 1) {
            // The source must equal gamepad or joystick exactly; a source value with other bits
            // set matches neither.
            if (evt.getSource() == InputDevice.SOURCE_GAMEPAD
                    || evt.getSource() == InputDevice.SOURCE_JOYSTICK) {
                // The X axis is negated so a push to the left gives a positive value, the same
                // sign the left steer key writes to steerInput.
                stickSteer = -evt.getAxisValue(MotionEvent.AXIS_X);
                float rightPress = evt.getAxisValue(MotionEvent.AXIS_RTRIGGER);
                // Triggers are read as on or off. A press of 0.05 gives 0, and 0.3 gives 1.
                rightTrigger = (rightPress > 0.1F) ? 1 : 0;
                float leftPress = evt.getAxisValue(MotionEvent.AXIS_LTRIGGER);
                leftTrigger = (leftPress > 0.1F) ? 1 : 0;
            }
        }
        if (evt.getDeviceId() == playerTwoId && playerCount == 2) {
            if (evt.getSource() == InputDevice.SOURCE_GAMEPAD
                    || evt.getSource() == InputDevice.SOURCE_JOYSTICK) {
                stickSteerTwo = -evt.getAxisValue(MotionEvent.AXIS_X);
                float rightPress = evt.getAxisValue(MotionEvent.AXIS_RTRIGGER);
                rightTriggerTwo = (rightPress > 0.1F) ? 1 : 0;
                float leftPress = evt.getAxisValue(MotionEvent.AXIS_LTRIGGER);
                leftTriggerTwo = (leftPress > 0.1F) ? 1 : 0;
            }
        }
    }

    /**
     * Touch input handler.
     *
     * @param evt multi-touch event.
     */
    @Override
    public final void onTouch(MotionEventData evt) {
        // All touch handling is skipped until the scene is initialized and whenever a controller
        // is connected.
        if (initialized && !GameEngine.hasController) {
            if (!raceOver) {
                try {
                    int touchEvent = evt.getAction() & MotionEvent.ACTION_MASK;
                    // Bits 8 to 15 of the action hold the pointer index for pointer down and up
                    // events; for example action 0x0105 is ACTION_POINTER_DOWN for pointer index
                    // 1.
                    int pointerIndex = evt.getAction() >> 8 & 0xff;
                    int pointerId = (evt.event != null) ? evt.event.getPointerId(pointerIndex) : com.bda.controller.s.b();
                    int x = (int) ((evt.event != null) ? evt.event.getX(pointerIndex) : evt.controller.b(pointerIndex));
                    int y = (int) ((evt.event != null) ? evt.event.getY(pointerIndex) : evt.controller.c(pointerIndex));
                    if (touchEvent == MotionEvent.ACTION_DOWN || touchEvent == MotionEvent.ACTION_POINTER_DOWN) {
                        // The first matching region wins. Where areas overlap, player one's
                        // buttons take precedence over player two's, then the camera button, then
                        // the dial.
                        if (y >= rightMinY && y < rightMaxY && x > rightMinX && x < rightMaxX && !steerButtonsDisabled) {
                            steerInput = -1.0F;
                            rightSteerInput = 1.0F;
                            rightPointerId = pointerId;
                            rightButton.color = Color.GRAY;
                        } else if (y >= leftMinY && y < leftMaxY && x > 0.0F && x < leftMaxX && !steerButtonsDisabled) {
                            steerInput = 1.0F;
                            leftSteerInput = 1.0F;
                            leftPointerId = pointerId;
                            leftButton.color = Color.GRAY;
                        } else if (y >= brakeMinY && y < brakeMaxY && x > brakeMinX && x < brakeMaxX) {
                            brakeInput = 1.0F;
                            brakePointerId = pointerId;
                            brakeButton.color = Color.GRAY;
                        } else if (y >= boostMinY && y < boostMaxY && x > boostMinX && x < boostMaxX) {
                            boostInput = 1.0F;
                            boostPointerId = pointerId;
                            boostButton.color = Color.GRAY;
                        } else if (y >= throttleMinY && y < throttleMaxY && x > throttleMinX && x < throttleMaxX) {
                            throttleInput = 1.0F;
                            throttlePointerId = pointerId;
                            throttleButton.color = Color.GRAY;
                        } else if (y >= rightTwoMinY && y < rightTwoMaxY && x > rightTwoMinX && x < rightTwoMaxX) {
                            steerInputTwo = -1.0F;
                            rightSteerTwoInput = 1.0F;
                            rightPointerIdTwo = pointerId;
                            rightButtonTwo.color = Color.GRAY;
                        } else if (y >= leftTwoMinY && y < leftTwoMaxY && x > leftTwoMinX && x < leftTwoMaxX) {
                            steerInputTwo = 1.0F;
                            leftSteerTwoInput = 1.0F;
                            leftPointerIdTwo = pointerId;
                            leftButtonTwo.color = Color.GRAY;
                        } else if (y >= brakeTwoMinY && y < brakeTwoMaxY && x > brakeTwoMinX && x < brakeTwoMaxX) {
                            brakeInputTwo += 0.003;
                            brakePointerIdTwo = pointerId;
                            brakeButtonTwo.color = Color.GRAY;
                        } else if (y >= boostTwoMinY && y < boostTwoMaxY && x > boostTwoMinX && x < boostTwoMaxX) {
                            boostInputTwo = 1.0F;
                            boostPointerIdTwo = pointerId;
                            boostButtonTwo.color = Color.GRAY;
                        } else if (y >= throttleTwoMinY && y < throttleTwoMaxY && x > throttleTwoMinX && x < throttleTwoMaxX) {
                            throttleInputTwo = 1.0F;
                            throttlePointerIdTwo = pointerId;
                            throttleButtonTwo.color = Color.GRAY;
                        } else if (x >= cameraButton.x && x < cameraButton.x + cameraButton.width
                                && y >= cameraButton.y && y < cameraButton.y + cameraButton.height) {
                            cameraPointerId = pointerId;
                            cameraButton.color = Color.GRAY;
                        } else if (x >= dialMinX && x < dialMaxX && y >= dialMinY && y < dialMaxY) {
                            dialPointerId = pointerId;
                            dialTouchX = x;
                            dialTouchY = y;
                            // Steering mode 1 opens the help dialog and pauses on a dial touch;
                            // mode 3 steers from the touch position at once.
                            if (steeringMode == 1) {
                                helpDialog.visible = true;
                                paused = true;
                            }
                            if (steeringMode == 3) {
                                applySteering();
                            }
                        }
                    }
                    if (touchEvent == MotionEvent.ACTION_UP || touchEvent == MotionEvent.ACTION_CANCEL
                            || touchEvent == MotionEvent.ACTION_POINTER_UP) {
                        releasePointer(pointerId);
                    }
                    // A moving pointer is released once it leaves its button; a free one may press the button under it.
                    if (touchEvent == MotionEvent.ACTION_MOVE) {
                        if (pointerId == rightPointerId) {
                            // Release tests use inclusive edges while presses need x strictly
                            // inside, so a pointer resting exactly on an edge keeps the button
                            // even though a new press there would miss.
                            if (y < rightMinY || y > rightMaxY || x < rightMinX || x > rightMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == leftPointerId) {
                            if (y < leftMinY || y > leftMaxY || x < 0.0F || x > leftMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == boostPointerId) {
                            if (y < boostMinY || y > boostMaxY || x < boostMinX || x > boostMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == throttlePointerId) {
                            if (y < throttleMinY || y > throttleMaxY || x < throttleMinX || x > throttleMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == brakePointerId) {
                            if (y < brakeMinY || y > brakeMaxY || x < brakeMinX || x > brakeMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == rightPointerIdTwo) {
                            if (y < rightTwoMinY || y > rightTwoMaxY || x < rightTwoMinX || x > rightTwoMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == leftPointerIdTwo) {
                            if (y < leftTwoMinY || y > leftTwoMaxY || x < leftTwoMinX || x > leftTwoMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == boostPointerIdTwo) {
                            if (y < boostTwoMinY || y > boostTwoMaxY || x < boostTwoMinX || x > boostTwoMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == throttlePointerIdTwo) {
                            if (y < throttleTwoMinY || y > throttleTwoMaxY || x < throttleTwoMinX || x > throttleTwoMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == brakePointerIdTwo) {
                            if (y < brakeTwoMinY || y > brakeTwoMaxY || x < brakeTwoMinX || x > brakeTwoMaxX) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == cameraPointerId) {
                            if (x < cameraButton.x || x >= cameraButton.x + cameraButton.width
                                    || y < cameraButton.y || y > cameraButton.y + cameraButton.height) {
                                releasePointer(pointerId);
                            }
                        } else if (pointerId == dialPointerId) {
                            if (x >= dialMinX && x < dialMaxX && y >= dialMinY && y < dialMaxY) {
                                dialTouchX = x;
                                dialTouchY = y;
                                if (steeringMode == 3) {
                                    applySteering();
                                }
                            } else {
                                releasePointer(pointerId);
                            }
                        } else if (y >= rightMinY && y < rightMaxY && x > rightMinX && x < rightMaxX && !steerButtonsDisabled) {
                            steerInput = -1.0F;
                            rightSteerInput = 1.0F;
                            rightPointerId = pointerId;
                            rightButton.color = Color.GRAY;
                        } else if (y >= leftMinY && y < leftMaxY && x > 0.0F && x < leftMaxX && !steerButtonsDisabled) {
                            steerInput = 1.0F;
                            leftSteerInput = 1.0F;
                            leftPointerId = pointerId;
                            leftButton.color = Color.GRAY;
                        } else if (y >= brakeMinY && y < brakeMaxY && x > brakeMinX && x < brakeMaxX) {
                            brakeInput = 1.0F;
                            brakePointerId = pointerId;
                            brakeButton.color = Color.GRAY;
                        } else if (y >= boostMinY && y < boostMaxY && x > boostMinX && x < boostMaxX) {
                            boostInput = 1.0F;
                            boostPointerId = pointerId;
                            boostButton.color = Color.GRAY;
                        } else if (y >= throttleMinY && y < throttleMaxY && x > throttleMinX && x < throttleMaxX) {
                            throttleInput = 1.0F;
                            throttlePointerId = pointerId;
                            throttleButton.color = Color.GRAY;
                        } else if (x >= cameraButton.x && x < cameraButton.x + cameraButton.width
                                && y >= cameraButton.y && y < cameraButton.y + cameraButton.height) {
                            cameraPointerId = pointerId;
                            cameraButton.color = Color.GRAY;
                        } else if (y >= rightTwoMinY && y < rightTwoMaxY && x > rightTwoMinX && x < rightTwoMaxX) {
                            steerInputTwo = -1.0F;
                            rightSteerTwoInput = 1.0F;
                            rightPointerIdTwo = pointerId;
                            rightButtonTwo.color = Color.GRAY;
                        } else if (y >= leftTwoMinY && y < leftTwoMaxY && x > leftTwoMinX && x < leftTwoMaxX) {
                            steerInputTwo = 1.0F;
                            leftSteerTwoInput = 1.0F;
                            leftPointerIdTwo = pointerId;
                            leftButtonTwo.color = Color.GRAY;
                        } else if (y >= brakeTwoMinY && y < brakeTwoMaxY && x > brakeTwoMinX && x < brakeTwoMaxX) {
                            brakeInputTwo += 0.003;
                            brakePointerIdTwo = pointerId;
                            brakeButtonTwo.color = Color.GRAY;
                        } else if (y >= boostTwoMinY && y < boostTwoMaxY && x > boostTwoMinX && x < boostTwoMaxX) {
                            boostInputTwo = 1.0F;
                            boostPointerIdTwo = pointerId;
                            boostButtonTwo.color = Color.GRAY;
                        } else if (y >= throttleTwoMinY && y < throttleTwoMaxY && x > throttleTwoMinX && x < throttleTwoMaxX) {
                            throttleInputTwo = 1.0F;
                            throttlePointerIdTwo = pointerId;
                            throttleButtonTwo.color = Color.GRAY;
                        } else if (x >= cameraButton.x && x < cameraButton.x + cameraButton.width
                                && y >= cameraButton.y && y < cameraButton.y + cameraButton.height) {
                            cameraPointerId = pointerId;
                            cameraButton.color = Color.GRAY;
                        } else if (x >= dialMinX && x < dialMaxX && y >= dialMinY && y < dialMaxY) {
                            dialPointerId = pointerId;
                            dialTouchX = x;
                            dialTouchY = y;
                            if (steeringMode == 3) {
                                applySteering();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or applying the event is logged, and the rest of
                    // this event is dropped.
                    Log.e("OnTouch", "Error: " + e);
                }
            } else {
                // After the race a lifted finger skips through the results screens.
                int currAction = evt.getAction();
                // Only ACTION_UP counts, which is the last finger leaving the screen; lifts of
                // other fingers arrive as ACTION_POINTER_UP and skip nothing.
                if (resultsStepOne && currAction == MotionEvent.ACTION_UP && resultsTimer > 50) {
                    resultsTimer = 250;
                }
                if (resultsStepTwo && currAction == MotionEvent.ACTION_UP && resultsTimer > 50) {
                    resultsTimer = 250;
                }
                if (resultsStepThree && currAction == MotionEvent.ACTION_UP && resultsTimer > 50) {
                    resultsTimer = 250;
                }
                if (canAdvanceTrack && currAction == MotionEvent.ACTION_UP) {
                    if (hasMultipleTracks) {
                        if (trackIndex < 3) {
                            trackIndex++;
                            currentTrack = currentCup.tracks[trackIndex];
                            Navigator.navigateTo("racing");
                        } else {
                            finishRace();
                        }
                    } else {
                        finishRace();
                    }
                }
            }
        }
    }

    /**
     * Turns the touch position on the steering dial into a steering angle, if it lies within reach of the dial's center.
     */
    private void applySteering() {
        // Offsets from the dial center in screen pixels.
        float x = dialTouchX - dialCenterX;
        float y = dialTouchY - dialCenterY;
        // Points on or below the center count as just above it.
        if (y >= 0.0F) {
            y = -1.0F;
        }
        // Touches farther than a quarter of screenSize from the center leave the angle and
        // steering unchanged; with a screenSize of 800 the reach is 200 pixels.
        if (Math.sqrt(x * x + y * y) < GameSettings.screenSize * 0.25F) {
            steerAngle = TrigMath.atan2Degrees(x, y) + 90.0F;
            steeringWheel.rotation = steerAngle;
            // Steering is the angle divided by 90 with its sign flipped: 45 degrees gives -0.5,
            // and -90 degrees gives 1.
            steerInput = -(steerAngle / 90.0F);
        }
    }

    /**
     * Releases the button held by a pointer and resets its input.
     *
     * @param pointerId id of the lifted or departed pointer.
     */
    private void releasePointer(int pointerId) {
        if (pointerId == rightPointerId) {
            // Lifting right while left is still held returns steering to full left, 1, rather than
            // 0.
            if (leftSteerInput > 0.0F) {
                steerInput = 1.0F;
            } else {
                steerInput = 0.0F;
            }
            // -1 marks the button free; Android never hands out a negative pointer id.
            rightPointerId = -1;
            rightSteerInput = 0.0F;
            rightButton.color = Color.WHITE;
        } else if (pointerId == leftPointerId) {
            // Lifting left while right is still held returns steering to full right, -1.
            if (rightSteerInput > 0.0F) {
                steerInput = -1.0F;
            } else {
                steerInput = 0.0F;
            }
            leftPointerId = -1;
            leftSteerInput = 0.0F;
            leftButton.color = Color.WHITE;
        } else if (pointerId == boostPointerId) {
            boostPointerId = -1;
            boostInput = 0.0F;
            boostButton.color = Color.WHITE;
        } else if (pointerId == throttlePointerId) {
            throttlePointerId = -1;
            throttleInput = 0.0F;
            throttleButton.color = Color.WHITE;
        } else if (pointerId == brakePointerId) {
            brakePointerId = -1;
            brakeInput = 0.0F;
            brakeButton.color = Color.WHITE;
        } else if (pointerId == rightPointerIdTwo) {
            if (leftSteerTwoInput > 0.0F) {
                steerInputTwo = 1.0F;
            } else {
                steerInputTwo = 0.0F;
            }
            rightPointerIdTwo = -1;
            rightSteerTwoInput = 0.0F;
            rightButtonTwo.color = Color.WHITE;
        } else if (pointerId == leftPointerIdTwo) {
            if (rightSteerTwoInput > 0.0F) {
                steerInputTwo = -1.0F;
            } else {
                steerInputTwo = 0.0F;
            }
            leftPointerIdTwo = -1;
            leftSteerTwoInput = 0.0F;
            leftButtonTwo.color = Color.WHITE;
        } else if (pointerId == boostPointerIdTwo) {
            boostPointerIdTwo = -1;
            boostInputTwo = 0.0F;
            boostButtonTwo.color = Color.WHITE;
        } else if (pointerId == throttlePointerIdTwo) {
            throttlePointerIdTwo = -1;
            throttleInputTwo = 0.0F;
            throttleButtonTwo.color = Color.WHITE;
        } else if (pointerId == brakePointerIdTwo) {
            brakePointerIdTwo = -1;
            brakeInputTwo = 0.0F;
            brakeButtonTwo.color = Color.WHITE;
        } else if (pointerId == cameraPointerId) {
            cameraPointerId = -1;
            // The camera switches when the finger lifts, not when it presses, and wraps to 0 at
            // cameraCount.
            cameraIndex++;
            if (cameraIndex >= cameraCount) {
                cameraIndex = 0;
            }
            cameraButton.color = Color.WHITE;
        } else if (pointerId == dialPointerId) {
            // Returning the touch just above the center recenters the steering.
            dialPointerId = -1;
            // Placing the touch 10 pixels below the center gives an x offset of 0 and a positive
            // y, which applySteering clamps to -1.
            dialTouchX = dialCenterX;
            dialTouchY = dialCenterY + 10;
            applySteering();
        }
    }
}
