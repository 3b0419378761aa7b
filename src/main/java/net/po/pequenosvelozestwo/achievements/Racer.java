/*
 * Simulates one race car: input methods shape throttle and steering, update turns them into
 * per-frame motion, and updateAiDriving steers an AI car around a ring of track meshes that serve
 * as checkpoints. Velocity is held in rotationX/Y/Z, yaw in speedY, and the target push in
 * scaleX/Z; update reads all of these and overwrites scaleX/Y/Z with the frame's displacement
 * before it returns. updateAiDriving calls steer, applyBrake and applyThrottle, and update then
 * consumes their results. update needs engineFx and all four wheel groups set first, and needs
 * setTrack for the respawn step. stateFlags packs drift, brake, boost and skid state, and
 * unpackFlags restores it.
 */
package net.po.pequenosvelozestwo.achievements;

import java.util.Random;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.EntityGroup;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.command.SpriteState;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.util.TrigMath;

/**
 * compareTo returns -1 when this racer ranks ahead, so an ascending sort puts the leader first;
 * the argument is cast to Racer, so passing any other type throws ClassCastException.
 */
public final class Racer extends SceneObject implements Comparable {
    /**
     * wheelOffsetA to C are rotated by the body angles into frontBodyPos, and D to F into
     * rearBodyPos.
     */
    public float wheelOffsetA;
    public float wheelOffsetB;
    public float wheelOffsetC;
    public float wheelOffsetD;
    public float wheelOffsetE;
    public float wheelOffsetF;
    public float wheelOffsetG;
    /**
     * Heading error in degrees chosen by updateAiDriving; beyond plus or minus 5 the AI steers,
     * and update uses it for counter-steer.
     */
    private float yawRate = 0f;
    /**
     * Kept in 0..1 by applyThrottle and scales the forward push in update.
     */
    public float throttle = 0f;
    /**
     * Kept in -1..1; update draws the wheels at steering times 40 degrees.
     */
    public float steering = 0f;
    /**
     * AI brake ramp: it grows 0.005 per frame up to 0.4 while braking and returns to 0 otherwise.
     */
    private float brakeAmount = 0f;
    /**
     * Frames since the last checkpoint advance; advancing resets it.
     */
    private int stuckCounter = 0;
    public boolean ghostMode = false;
    public boolean crashed = false;
    public boolean autoGearShift = true;
    public int checkpointIndex = 0;
    /**
     * Measured in XZ to the current checkpoint, while targetDistance is measured to the one after
     * it.
     */
    private float distToNext = 0f;
    /**
     * Closest approach to the current checkpoint since the last advance.
     */
    private float minDist = Float.MAX_VALUE;
    private float targetDistance = 0f;
    private float angleErrorDeg = 0f;
    /**
     * Consecutive frames with stuck set; more than 5 sends the AI toward the previous checkpoint.
     */
    private int overtakeTimer = 0;
    public int positionIndex = 0;
    public int currentLap = -1;
    /**
     * rankLap, rankCheckpoint, rankSegment and rankTime are compared in that order by compareTo.
     */
    public int rankLap = 0;
    public int rankCheckpoint = 0;
    public int rankSegment = 0;
    public int rankTime = 0;
    public float rankScore;
    private int cooldown = 0;
    public float massFactor = 1.0f;
    public float brakeLimit = 1000f;
    public float baseGrip = 0.3f;
    /**
     * Field initializers run in order, so this takes baseGrip's initial 0.3 once; later changes to
     * baseGrip do not carry over, and the same holds for gripMultiplier.
     */
    public float steerSensitivity = baseGrip;
    public float rollingResistance = 0.05f;
    /**
     * Turns steering into a yaw push in update (4 times full lock gives 4), and 0.11 of it is the
     * AI's turn threshold.
     */
    public float steerAssist = 4f;
    public float throttleRate = 0.009f;
    public float brakeRate = 0.05f;
    public float steerRate = 0.095f;
    /**
     * Amount steering loses per call while input is released or reversed, and the band inside
     * which it snaps to 0.
     */
    public float steerDeadzone = 0.1f;
    public boolean playerControlled = false;
    /**
     * Prevent AI from controlling this racer when true. This does not disable player
     * control, but AI explicitly checks this flag before driving AI logic.
     */
    public boolean locked = false;
    public boolean collidable;
    /**
     * The two arrays are sized from historyLength at construction, and update wraps historyIndex
     * at historyLength, so historyLength must not grow past the array length.
     */
    public int historyLength = 4;
    public float[] throttleHistory = new float[historyLength];
    public float[] steerHistory = new float[historyLength];
    public int wallHits = 0;
    public int frameCount = 0;
    /**
     * Frames spent clamped below the floor; any value above 0 zeroes throttle, and 35 triggers a
     * respawn.
     */
    public int landFrames = 0;
    public boolean debugFlag = false;
    public int bestLap = 0;
    public int lapsInPit = 0;
    public boolean pitDone = false;
    public String driverName = "Driver";
    public long lapStartTime = 0;
    public long timeA = 0;
    public long timeB = 0;
    public long totalTime;
    public int finishPosition;
    public int pitStops = 0;
    public float lateralG = 0f;
    public float longG = 0f;
    public int gear;
    public float gearPowerUp;
    public float gearPowerDown;
    public float ghostBlend = 0f;
    /**
     * Bit 1 drifting, 2 accelerating, 4 boost, 16 skid; built at the end of update and read by
     * unpackFlags.
     */
    public byte stateFlags;
    public boolean raceStarted;
    private boolean accelerating;
    public int boostFrames = 0;
    public int historyIndex;
    public float speed;
    public float downforce;
    public float topSpeed;
    public float rollAngle = 0f;
    public float pitchAngle = 0f;
    private float brakeBuild = 0f;
    /**
     * update clamps the car 0.30 below this height.
     */
    private float floorY = -7f;
    /**
     * Yaw push added to speedY each update and then decayed.
     */
    private float forwardForce = 0f;
    public float[] frontBodyPos = {0f, 0f, 0f};
    public float[] rearBodyPos = {0f, 0f, 0f};
    /**
     * Output buffer for TrigMath.rotateTwoAxes; update clears its X and Z entries each frame.
     */
    private float[] dragVec = {0f, 0f, 0f};
    private float slipAmount;
    public boolean drifting = false;
    public float driftCharge = 0f;
    public float driftFactor;
    public int skidFrames = 0;
    public int frameTimer = 100;
    public float gripMultiplier = baseGrip;
    public long lastUpdateTime;
    public float targetOffsetX;
    public float targetOffsetZ;
    public boolean stuck;
    /**
     * One generator shared by every racer; it drives the random drift trigger.
     */
    private static Random random = new Random();
    private float gearOffset = 0f;
    private TriangleMesh[] track;
    /**
     * Highest horizontal speed seen by update.
     */
    private float maxSlip;
    /**
     * Skid frames are only started while this is 1; update sets it to 3 once frameCount passes 3.
     */
    private int mode;
    public EntityGroup engineFx;
    public EntityGroup engineFxSecondary;
    private EntityGroup leftSkid;
    private EntityGroup rightSkid;
    private EntityGroup leftExhaust;
    private EntityGroup rightExhaust;
    public EntityGroup frontLeftWheel;
    public EntityGroup frontRightWheel;
    public EntityGroup rearLeftWheel;
    public EntityGroup rearRightWheel;
    /**
     * Static, so one target gear is shared by all racers.
     */
    public static int targetGear;
    private boolean steerSet;
    public boolean inPit = false;
    public boolean finished;
    public boolean remote;
    public float lastX;
    public float lastY;
    public float lastZ;
    public float prevX;
    public float prevY;
    public float prevPosX;
    public float prevPosY;
    public float prevPosZ;
    public float prevVelX;
    public float prevVelY;
    public float prevVelZ;
    public float startX;
    public float startY;
    public float startZ;
    public float startDepth;
    public float lateralGrip;
    public float turnRate;

    @Override
    public final int compareTo(Object o) {
        Racer r = (Racer) o;
        // Ties fall through from laps to checkpoints, segments and then time, and a higher value
        // ranks ahead at each step, including rankTime; 0 only when all four match.
        if (rankLap > r.rankLap) return -1;
        if (rankLap < r.rankLap) return 1;
        // laps are tied
        if (rankCheckpoint > r.rankCheckpoint) return -1;
        if (rankCheckpoint < r.rankCheckpoint) return 1;
        // checkpoints are also tied
        if (rankSegment > r.rankSegment) return -1;
        if (rankSegment < r.rankSegment) return 1;
        // segments are also tied
        if (rankTime > r.rankTime) return -1;
        if (rankTime < r.rankTime) return 1;
        return 0;
    }

    public Racer() {
        // Starts at the origin, visible and collidable.
        super(0, 0, 0);
        visible = true;
        collidable = true;
    }

    public Racer(float x, float y, float z) {
        super(x, y, z);
        visible = true;
        collidable = true;
    }

    /**
     * Reset car state.
     */
    public final void reset() {
        // Clears race state for a new start but keeps the current coordinates, which are copied
        // into the prev and start fields below.
        gearOffset = 0f;
        lastUpdateTime = 0;
        accelerating = raceStarted = false;
        throttle = 0;
        lateralG = 0f;
        ghostBlend = 0f;
        positionIndex = 0;
        drifting = false;
        // reset position tracking
        prevX = x;
        prevY = y;
        startY = z;
        startX = x;
        startZ = y;
        startDepth = z;
        ghostMode = false;
        // Fills every history slot with the current forward vector so that no sample is left over
        // from the previous race.
        resetWheelHistory();
        frameTimer = 100;
        driftCharge = 0f;
        boostFrames = 0;
        lapStartTime = timeA = timeB = totalTime = 0;
        pitDone = false;
        currentLap = -1;
        checkpointIndex = 0;
        targetDistance = distToNext = 0f;
        wallHits = 0;
    }

    /**
     * Apply throttle input. If `accelerate` is true, throttle rises toward 1 with diminishing
     * returns, otherwise it bleeds off slowly.
     */
    public final void applyThrottle(boolean accelerate) {
        // Each call adds throttleRate times (1 - 0.8 throttle): at 0 this adds 0.009, at 0.5 it
        // adds 0.0054, and at 1 it adds 0.0018, which is then clamped away.
        if (accelerate) {
            // increase slowly but reduce effect as we approach max
            throttle += throttleRate * (1.0f - throttle * 0.8f);
        } else {
            // coasting with modest bleed-off
            throttle -= 0.0013;
        }

        if (throttle > 1f) throttle = 1;
        if (throttle < 0f) throttle = 0;
    }

    /**
     * Apply braking: when brake > 0, build brake pressure to reduce throttle.
     */
    public final void applyBrake(float brake) {
        // Only the sign of the input matters: any positive value builds the same pressure, 0.03
        // per call, reaching 1 after about 34 calls.
        float braker = brake >= 1f ? 1f : brake;
        if (braker > 0) {
            // update clears this flag at the end of each frame, so braking must be applied again
            // before every update.
            accelerating = true;
            // Build brake pressure over time
            brakeBuild += 0.03;
            if (brakeBuild > 1f) brakeBuild = 1f;
            if (leftSkid != null) leftSkid.setDrawn(true);
            if (rightSkid != null) rightSkid.setDrawn(false);
        } else {
            accelerating = false;
            // Releasing the brake clears pressure at once, so the throttle cut below stops on the
            // same call.
            brakeBuild = 0f; // Release brake pressure immediately
            if (leftSkid != null) leftSkid.setDrawn(false);
            if (rightSkid != null) rightSkid.setDrawn(true);
        }

        // apply pressure to throttle
        if (brakeBuild > 0 && landFrames < 2) {
            throttle -= brakeBuild * brakeRate * 0.1f;
            if (throttle < 0) throttle = 0f;
        }
    }

    /**
     * Steering adjusts turn value. Applies deadzone, accelerates turn rate when direction changes.
     * dir: -1..1
     */
    public final void steer(float dir) {
        steerSet = false;
        // deadzone snap
        if (dir < 0.05 && dir > -0.05) dir = 0;

        // if direction flips, increase responsiveness
        if ((dir > 0 && steering < 0) || (dir < 0 && steering > 0) || (steering == 0)) {
            dir *= 2.2;
        }

        steering += steerRate * dir;

        // decay to zero when no input
        if ((steering > 0 && dir <= 0) || (steering < 0 && dir >= 0)) {
            if (steering < steerDeadzone && steering > 0) steering = 0;
            else if (steering > -steerDeadzone && steering < 0) steering = 0;
            else if (steering > 0) steering -= steerDeadzone;
            else if (steering < 0) steering += steerDeadzone;
        }

        // clamp
        if (steering > 1) steering = 1;
        if (steering < -1) steering = -1;
    }

    /**
     * Steer towards an absolute target without overshooting it.
     */
    public final void steerTo(float target) {
        // Moves steering toward target by one step per call and never past it; steerSet records
        // that steering was set this way, while steer clears it.
        steerSet = true;
        // if near zero, snap
        if (target < 0.05 && target > -0.05) target = 0;
        float error = target - steering;
        float dir = 0;
        if (error > 0) dir = 1f;
        else if (error < 0) dir = -1f;
        else return;

        if ((dir > 0 && steering < 0) || (dir < 0 && steering > 0) || (steering == 0)) {
            dir *= 2.2;
        }

        steering += steerRate * dir;

        // deadzone decay when not applying new direction
        if ((steering > 0 && dir <= 0) || (steering < 0 && dir >= 0)) {
            if (steering < steerDeadzone && steering > 0) steering = 0;
            else if (steering > -steerDeadzone && steering < 0) steering = 0;
            else if (steering > 0) steering -= steerDeadzone;
            else if (steering < 0) steering += steerDeadzone;
        }

        // clamp to target and limits
        if (dir > 0 && steering > target) steering = target;
        if (dir < 0 && steering < target) steering = target;
        if (steering > 1) steering = 1;
        if (steering < -1) steering = -1;
    }

    /**
     * Main physics update for this racer.
     */
    public final void update(boolean groundResult) {
        // no throttle while off the track
        if (landFrames > 0) {
            // Throttle stays at 0 for the whole time the car is below the floor.
            throttle = 0;
        }

        // g is the forward push per unit of throttle; it is 0.3 unless baseGrip was changed.
        float g = baseGrip; // local grip variable

        if (playerControlled && autoGearShift) {
            g *= 0.97f;
        }

        // AI cars only: gearOffset creeps within about -1..1 depending on gear and targetGear,
        // then scales g. With gearOffset 0.5 and gearPowerUp 0.1, g becomes 0.3 + 0.05 = 0.35.
        if (!playerControlled) {
            // move the gear offset depending on the current gear
            if (gear == 1 && gearOffset > -1f)
                gearOffset -= 0.001;
            if (gear == 2 && gearOffset < 1f)
                gearOffset += 0.002;
            if (gear == 3 && gearOffset < 1f)
                gearOffset += 0.001;
            if (gear == 5 && gearOffset < 1f)
                gearOffset += 0.001;
            if (gear == 6 && gearOffset < 1f)
                gearOffset += 0.002;
            if (gear < targetGear && gearOffset > -1f)
                gearOffset -= 0.001;
            if (gear > targetGear && gearOffset < 1f)
                gearOffset += 0.001;
            // offset g depending on the gear offset
            if (gearOffset > 0)
                g += gearPowerUp * gearOffset;
            else if (gearOffset < 0)
                g -= gearPowerDown * -gearOffset;
        }

        // Horizontal speed from the previous frame's velocity; maxSlip keeps the largest value
        // seen.
        float cornerMaxSpeed = (float) Math.sqrt(rotationX * rotationX
                + rotationZ * rotationZ);
        if (cornerMaxSpeed > maxSlip)
            maxSlip = cornerMaxSpeed;

        // rolling resistance
        float drag = (1 - throttle) * 0.1f + rollingResistance;
        cooldown--;

        // Boost, or a drift with more than 0.1 charge, aims at gripMultiplier times 1.8 instead of
        // g. A drift spends 0.01 charge per frame against the 0.001 refill below.
        if (boostFrames > 0) {
            scaleX = forwardX * throttle * gripMultiplier * 1.8f;
            scaleZ = forwardZ * throttle * gripMultiplier * 1.8f;
            boostFrames--;
        } else if (drifting && driftCharge > 0.1) {
            driftCharge -= 0.01;
            scaleX = forwardX * throttle * gripMultiplier * 1.8f;
            scaleZ = forwardZ * throttle * gripMultiplier * 1.8f;
        } else {
            scaleX = forwardX * throttle * g;
            scaleZ = forwardZ * throttle * g;
        }

        driftCharge += 0.001;
        if (driftCharge <= 0) {
            drifting = false;
            driftCharge = 0;
        }
        if (driftCharge > 1) {
            driftCharge = 1;
        }
        frameTimer++;

        // Velocity blends toward the target push: v = v(1 - drag) + drag times target. From rest
        // with drag 0.15 and a target of 1, one frame gives 0.15.
        float dragFactor = 1 - drag;
        dragVec[0] = dragVec[2] = 0;

        // Once frameCount passes 3, velocity is carried over unchanged with no blend. At
        // frameCount 1 or less on ground, TrigMath.rotateTwoAxes derives a push from speedX and
        // speedY into dragVec.
        if (frameCount > 3) {
            dragFactor = 1;
            drag = 0;
        } else if (frameCount <= 1 && groundResult) {
            TrigMath.rotateTwoAxes(-speedX, speedY, 0f, 0f, 0.018f, 0f, dragVec);

            // weaken the push the more the car is tilted or braking
            float driftLimiter = 1.0f - (speedX < 0 ? -speedX : speedX) / 90f - brakeBuild;
            if (driftLimiter < 0) driftLimiter = 0;
            dragVec[0] *= driftLimiter;
            dragVec[2] *= driftLimiter;
        }

        rotationX = rotationX * dragFactor + drag * scaleX + dragVec[0];
        rotationZ = dragFactor * rotationZ + drag * scaleZ + dragVec[2];

        // Gap between the target push and the new velocity; it is used below as the slip measure.
        float deltaX = scaleX - rotationX;
        float deltaZ = scaleZ - rotationZ;

        // The pre-move position is saved so that scaleX/Y/Z can hold the frame's displacement
        // later.
        offsetX = x;
        offsetY = y;
        offsetZ = z;

        // then we move the car
        x += rotationX;
        z += rotationZ;
        y += rotationY;
        // stop the car once it has fallen below the floor
        if (y < floorY - 0.30f) {
            rotationX = 0;
            rotationY = 0;
            rotationZ = 0;
            landFrames++;
            y = floorY - 0.30f;
        }

        // Slip is capped at 0.5. Above 0.3 the throttle drops by 6% of slip, so at 0.5 it loses 3%
        // per frame. Skid marks last 2 frames, and the countdown can go below 0.
        slipAmount = (float) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        if (slipAmount > 0.5f)
            slipAmount = 0.5f;
        if (slipAmount > 0.3f)
            throttle *= 1.00f - slipAmount * 0.06f;
        if (slipAmount > 0.2f && mode == 1)
            skidFrames = 2;
        else
            skidFrames--;

        speed = (float) Math.sqrt(rotationX * rotationX
                + rotationZ * rotationZ
                + rotationY * rotationY);

        // wheel angle
        float asistance = steerAssist * steering;

        // counter-steer when the target is close relative to speed
        if (autoGearShift && (targetDistance / speed < 100)) {
            if (yawRate > 5 && steering > 0) {
                // Reduces steering by 0.19 at the default steerRate when the car is already
                // turning the same way as a yaw error above 5 degrees.
                steering += steerRate * (-2);
            } else if (yawRate < -5 && steering < 0) {
                steering += steerRate * (2);
            }
        }

        // any new-ish wheel motion causes lateral force
        if (frameCount < 3) {
            if (asistance > 0) {
                forwardForce = forwardForce > asistance ? forwardForce : asistance;
            } else if (asistance < 0) {
                forwardForce = forwardForce < asistance ? forwardForce : asistance;
            }
        }
        // the force goes away if braking while standing still
        if (accelerating && speed <= 0.001f) {
            forwardForce = 0;
        } else  // scaled down when braking or coasting slowly
            if ((accelerating || throttle == 0) && speed < 0.01) {
                forwardForce *= speed;
            }

        // turn according to force
        speedY += forwardForce;
        // then we dampen the force
        if (drifting) {
            if (frameCount < 3) {
                if (forwardForce < 1.5 && forwardForce > -1.5) {
                    forwardForce *= 0.81f;
                } else {
                    forwardForce *= 0.85f;
                }
            } else {
                forwardForce *= 0.87f;
            }
        } else {
            if (frameCount < 3) {
                if (forwardForce < 1.5 && forwardForce > -1.5) {
                    forwardForce *= 0.88f;
                } else {
                    forwardForce *= 0.91f;
                }
            } else {
                forwardForce *= 0.95f;
            }
        }

        frameCount++;
        // wheel render angle
        float angle = steering * 40f;
        frontLeftWheel.setSteerAngle(angle);
        frontRightWheel.setSteerAngle(angle);
        if (leftExhaust != null && rightExhaust != null) {
            leftExhaust.setSteerAngle(angle);
            rightExhaust.setSteerAngle(angle);
        }

        // Wheel spin builds from the first part's current value plus speed times 150, so wheel
        // part 0 must exist. revertWheelOffsets subtracts the same amount.
        float wheelSpin = frontLeftWheel.parts[0].speedX;
        wheelSpin = wheelSpin + speed * 150f;
        frontLeftWheel.setSpin(wheelSpin);
        frontRightWheel.setSpin(wheelSpin);
        rearLeftWheel.setSpin(wheelSpin);
        rearRightWheel.setSpin(wheelSpin);

        // Engine pitch uses speed clamped to 0..1: speed 0.5 at full right steering with
        // massFactor 1 gives -5.
        float pitch = (speed > 1) ? 1 : speed;
        pitch = (pitch < 0) ? 0 : pitch;

        pitch = pitch * steering * -10f * massFactor;
        engineFx.setPitch(pitch);

        if (engineFxSecondary != null) {
            engineFxSecondary.setPitch(pitch);
        }

        // After 35 frames below the floor, the car is put on the previous checkpoint facing the
        // current one. At checkpointIndex 0, the previous one wraps to the last index, so track
        // must be set and non-empty.
        if (landFrames >= 35) {
            // lined up to the road.
            int closestCP = checkpointIndex - 1;
            if (closestCP < 0) closestCP = track.length - 1;
            TriangleMesh closestPoint = track[closestCP];
            closestCP++;
            if (closestCP >= track.length) closestCP = 0;
            TriangleMesh farthestPoint = track[closestCP];
            MeshPart cpPoint = closestPoint.getMaterial();
            MeshPart fpPoint = farthestPoint.getMaterial();
            speedY = TrigMath.atan2Degrees(fpPoint.translateX - cpPoint.translateX, -(fpPoint.translateZ - cpPoint.translateZ));
            speedY -= 90f;
            x = cpPoint.translateX;
            y = cpPoint.translateY;
            z = cpPoint.translateZ;
            rotationX = rotationY = rotationZ = 0;
            throttle = 0;
            // then land.
            landFrames = 0;
        }

        // Past frame 3 and above the floor, speedX rises 1.2 per frame up to 75. Setting mode to 3
        // also stops new skid frames from starting.
        if (frameCount > 3 && landFrames <= 0) {
            mode = 3;
            // free fall
            speedX += 1.20f;
            if (speedX > 75f)
                speedX = 75f;
        }
        TrigMath.rotateEulerDegrees(speedX, speedY, speedZ, wheelOffsetA, wheelOffsetB, wheelOffsetC, frontBodyPos);
        TrigMath.rotateEulerDegrees(speedX, speedY, speedZ, wheelOffsetD, wheelOffsetE, wheelOffsetF, rearBodyPos);

        // scaleX/Y/Z now hold the old position minus the new one, which replaces the target push
        // held earlier.
        scaleX = offsetX - x;
        scaleY = offsetY - y;
        scaleZ = offsetZ - z;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Gravity is applied after the move, so it affects the next frame's rise or fall.
        rotationY -= 0.018f; // apply gravity.

        // The index advances before the write, so historyIndex always points at the newest sample.
        historyIndex++;
        if (historyIndex >= historyLength) historyIndex = 0;
        throttleHistory[historyIndex] = forwardX;
        steerHistory[historyIndex] = forwardZ;

        rotate(0, 0, 0);
        accelerating = false;

        // The boost value 4 overwrites the drift and brake bits, while skid adds 16: drifting plus
        // skidding gives 17, and boosting plus skidding gives 20.
        stateFlags = 0;
        if (drifting) {
            stateFlags = 1;
        }
        if (accelerating) {
            stateFlags += 2;
        }
        if (boostFrames > 1) {
            stateFlags = 4;
        }
        if (skidFrames > 0) {
            stateFlags += 16;
        }
    }

    /**
     * Runs the AI driving logic for this racer.
     */
    public final void updateAi() {
        // Drives as an active AI that respects locked.
        updateAiDriving(true, false);
    }

    public final void updateAiDriving(boolean aiActive, boolean overrideLock) {
        // Without a track nothing happens; checkpointIndex must be a valid index into track.
        if (track != null) {
            TriangleMesh currentSegment = track[checkpointIndex];
            MeshPart cp = currentSegment.getMaterial();

            currentSegment.getSurface();

            // Neighbouring checkpoints wrap around the ends of the array, so the track works as a
            // closed loop.
            int nextCPIndex = checkpointIndex + 1;
            if (nextCPIndex >= track.length) nextCPIndex = 0;
            MeshPart nextCP = track[nextCPIndex].getMaterial();
            int prevCPIndex = checkpointIndex - 1;
            if (prevCPIndex < 0) prevCPIndex = track.length - 1;
            MeshPart prevCP = track[prevCPIndex].getMaterial();

            float cpX = cp.translateX;
            float cpZ = cp.translateZ;
            float npX = nextCP.translateX;
            float npZ = nextCP.translateZ;
            float ppX = prevCP.translateX;
            float ppZ = prevCP.translateZ;

            // Heading angle based on forward vector
            float headingDeg = TrigMath.atan2Degrees(forwardX, -forwardZ);
            float cpDeg2 = TrigMath.atan2Degrees(cpX - x, -cpZ + z);
            float npDeg = TrigMath.atan2Degrees(npX - x, -npZ + z);
            // wrap into -180..180
            if (cpDeg2 > 180) cpDeg2 = cpDeg2 - 180 + -180;
            angleErrorDeg = TrigMath.angleDifference(headingDeg, cpDeg2 < -180 ? cpDeg2 + 180 + 180 : cpDeg2);
            float angleFromCurrent = TrigMath.angleDifference(headingDeg, npDeg);
            // adjust for cornering speeds
            float corneringSpeed = targetDistance / speed;
            float aTcp2 = angleErrorDeg / corneringSpeed;
            float aTnp = angleFromCurrent / corneringSpeed;
            // At the default steerAssist of 4 the threshold is 0.44.
            float slideCorrect = 0.11f * steerAssist;
            float aTcp = (aTcp2 < 0) ? -aTcp2 : aTcp2;
            if (aTnp < 0) aTnp = -aTnp;
            float factor = speed / baseGrip;

            // look-ahead distance grows with speed, at least 20
            float mult = (factor > 1 ? 1 : factor) * 40;
            if (mult < 20) mult = 20;
            if (stuck) overtakeTimer++;
            else overtakeTimer = 0;
            // After more than 5 stuck frames the AI aims at the previous checkpoint, shifted 5
            // units along targetOffsetX/Z.
            if (stuck && overtakeTimer > 5) {
                float shift = 5f;  // shift wide to steer
                yawRate = TrigMath.angleDifference(headingDeg,
                        TrigMath.atan2Degrees(ppX - x + shift * targetOffsetX, -ppZ + z + shift * targetOffsetZ));
            } else if ((targetDistance + distToNext) < mult && aTnp > slideCorrect) {
                // steer between the current and the next checkpoint
                yawRate = (angleErrorDeg + angleFromCurrent) * 0.5f;
            } else {
                yawRate = angleErrorDeg;
            }

            // Only cars not driven by the player steer here, and only while active and unlocked,
            // or when overrideLock forces it.
            if (!playerControlled && ((!locked && aiActive) || overrideLock)) {
                if (angleErrorDeg > 10 || angleErrorDeg < -10) {
                    drifting = false;
                }
                // A positive error steers with -1 under this heading convention.
                if (yawRate > 5) {
                    steer(-1);
                } else if (yawRate < -5) {
                    steer(1);
                } else {
                    steer(0);
                    // maybe enable drifting
                    if (targetDistance > 20 && driftCharge > 0.4 && random.nextFloat() > 0.98f) {
                        drifting = true;
                    }
                }

                // braking based on the turn toward the current checkpoint
                if (throttle > 0.2f && aTcp > slideCorrect) {
                    // Progressive braking - starts gentle, gets harder
                    brakeAmount = (float) (brakeAmount + 0.005);
                    if (brakeAmount > 0.4f) brakeAmount = 0.4f;
                    applyBrake(brakeAmount);
                    applyThrottle(false);
                } else {
                    // reset braking
                    brakeAmount = 0;
                    applyBrake(brakeAmount);
                    applyThrottle(true);
                }
            }

            // Distance to the current and the next checkpoint
            float deltaX = x - cpX;
            float deltaZ = z - cpZ;
            float deltaX2 = x - npX;
            float deltaZ2 = z - npZ;
            distToNext = (float) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            targetDistance = (float) Math.sqrt(deltaX2 * deltaX2 + deltaZ2 * deltaZ2);

            // Example: lap 2, 15 checkpoints passed and 30 from the current checkpoint gives
            // 200000 + 15000 + 970 = 215970. Distances above 1000 subtract from the score.
            if (playerControlled || (aiActive && !locked)) {
                // laps weigh more than checkpoints, checkpoints more than distance
                rankScore =
                        currentLap * 100000 + checkpointCount * 1000 + ((1000f - distToNext));
            }

            // advance to the next checkpoint once close enough
            float proximityDistance = baseGrip * throttle * 2 * 10;
            if (proximityDistance < 4) proximityDistance = 4;
            // Being near either the current or the next checkpoint advances the index by exactly
            // one.
            if ((distToNext < proximityDistance) || (targetDistance < proximityDistance)) {
                checkpointIndex++;
                checkpointCount++;
                minDist = Float.MAX_VALUE;
                stuckCounter = 0;
                if (checkpointIndex >= track.length) {
                    checkpointIndex = 0;
                }
            } else {
                stuckCounter++;
                // keep track of nearest approach
                if (distToNext < minDist) minDist = distToNext;
            }

            if (stuckCounter > 450 && !playerControlled) {
                stuckCounter++;
            }
        }
    }

    /**
     * raceStarted holds while the race runs and no player drives this car: the camera shows a
     * player's car from its chosen view until its finish hands it to the AI, then from the track
     * cameras.
     */
    public final void setRacing(boolean racing) {
        // playerControlled is read only here, so it must be set before this call.
        raceStarted = racing && !playerControlled;
    }

    public final void setTrack(TriangleMesh[] tM) {
        // The array reference is stored, so later changes to its elements are seen by the AI and
        // the respawn step.
        this.track = tM;
    }

    public final void setMode(int i) {
        // Mode 1 lets high slip start skid frames.
        mode = i;
    }

    public final void setEngineFx(EntityGroup e) {
        this.engineFx = e;
    }

    public final void setEngineFxSecondary(EntityGroup e) {
        this.engineFxSecondary = e;
    }

    public final void setLeftExhaust(EntityGroup e) {
        this.leftExhaust = e;
    }

    public final void setRightExhaust(EntityGroup e) {
        this.rightExhaust = e;
    }

    public final void setFrontLeftWheel(EntityGroup e) {
        this.frontLeftWheel = e;
    }

    public final void setFrontRightWheel(EntityGroup e) {
        this.frontRightWheel = e;
    }

    public final void setRearLeftWheel(EntityGroup e) {
        this.rearLeftWheel = e;
    }

    public final void setRearRightWheel(EntityGroup e) {
        this.rearRightWheel = e;
    }

    /**
     * Both histories are filled from the forward vector: throttleHistory with X and steerHistory
     * with Z.
     */
    public final void resetWheelHistory() {
        for (int i = 0; i < steerHistory.length; i++) {
            steerHistory[i] = forwardZ;
            throttleHistory[i] = forwardX;
        }
    }

    public final void revertWheelOffsets() {
        // Undoes the spin added by update, provided speed has not changed in between.
        float wheelSpin = frontLeftWheel.parts[0].speedX;
        wheelSpin = wheelSpin - (speed * 150f);
        frontLeftWheel.setSpin(wheelSpin);
        frontRightWheel.setSpin(wheelSpin);
        rearLeftWheel.setSpin(wheelSpin);
        rearRightWheel.setSpin(wheelSpin);

    }

    public final void setDrifting(boolean b) {
        drifting = b;
    }

    /**
     * Restores the flags that update packed; boost and skid come back as short counters of 2 and 1
     * frames.
     */
    public final void unpackFlags() {
        if ((stateFlags & 1) > 0) {
            drifting = true;
        } else {
            drifting = false;
        }
        if ((stateFlags & 2) > 0) {
            accelerating = true;
        } else {
            accelerating = false;
        }
        if ((stateFlags & 4) > 0) {
            boostFrames = 2;
        } else {
            boostFrames = 0;
        }
        if ((stateFlags & 16) > 0) {
            skidFrames = 1;
        } else {
            skidFrames = 0;
        }
    }

    public final void setFloorY(float f) {
        // update holds the car 0.30 below this height.
        floorY = f;
    }

    public final void setLeftSkid(EntityGroup eg) {
        leftSkid = eg;
    }

    public final void setRightSkid(EntityGroup eg) {
        rightSkid = eg;
    }

    /**
     * Switches the metal materials of this model to the dynamic metal shader and sets
     * their parameters for the given flag.
     *
     * @param flag the metal variant, only the low byte is used
     * @param logo the texture applied for flags 0 and 3
     */
    public final void applyMetalMaterial(int flag, TextureSprite logo) {
        // Every part's state first loses its atlas; only states named with "metal" are then
        // reworked, and of those, flags 0 and 3 set the logo again.
        for (MeshPart p : this.parts) {
            SpriteState metal = p.owner;
            if (metal != null) metal.atlas = null;
            if (metal != null && metal.frameDurations != null && metal.getName().contains("metal")) {
                float[] level = metal.frameDurations;
                flag &= 0xFF;
                // The shader is set up for states whose first and third levels are 0, or that
                // already carry the dynamicMetal label or name.
                if (((level.length >= 3 && level[0] == 0 && level[2] == 0)) || "dynamicMetal".equals(metal.label) || "dynamicmetal".equals(metal.getName())) {
                    metal.label = "dynamicMetal";
                    // pick the shader by graphics capabilities
                    if (metal.model == null) {
                        if (GameSettings.glVersion > 3 && GameSettings.shaderVersion > 2) {
                            metal.setModel(ShaderManager.metalHigh);
                        } else if (GameSettings.glVersion > 2) {
                            metal.setModel(ShaderManager.metalMedium);
                        } else {
                            metal.setModel(ShaderManager.metalLow);
                        }
                    }
                    // Guarantees the three entries written below exist.
                    if (metal.frameDurations == null || metal.frameDurations.length < 3) {
                        metal.frameDurations = new float[3];
                    }
                    level = metal.frameDurations;
                    // Only flag values 0 to 3 set levels; any other low byte leaves them as they
                    // were.
                    if (flag == 1) {
                        level[0] = 0.00f;
                        level[1] = 1f;
                        level[2] = 0.2f;
                    }
                    if (flag == 3) {
                        metal.atlas = logo;
                        level[0] = 0.20f;
                        level[1] = 2f;
                        level[2] = 0.2f;
                    }
                    if (flag == 2) {
                        level[0] = 0.4f;
                        level[1] = 32f;
                        level[2] = 0.4f;
                    }
                    if (flag == 0) {
                        metal.atlas = logo;
                        level[0] = 0.3f;
                        level[1] = 16f;
                        level[2] = 0.4f;
                    }
                }
            }
        }
    }

    /**
     * Raised each time updateAiDriving advances a checkpoint and weighted by 1000 in rankScore.
     */
    public int checkpointCount;

    // Kept by RaceScreen: camera distance, slot, finish and sector state, network values, skid/dust trail ends.
    public float boostLevel;
    public int carId;
    public boolean doneRacing;
    public int currentCheckpoint;
    public long timeC;
    public float fuel;
    public float brakeInput;
    public int raceTime;
    public boolean onBlock;
    public float lastProgress;
    public boolean hasSkidTrail, hasDustTrail;
    public float lastFrontSkidX, lastFrontSkidY, lastFrontSkidZ, lastRearSkidX, lastRearSkidY, lastRearSkidZ;
    public float lastFrontDustX, lastFrontDustY, lastFrontDustZ, lastRearDustX, lastRearDustY, lastRearDustZ;

    /**
     * Per-frame velocity, which update adds to the position.
     */
    public final void setVelocity(float x, float y, float z) {
        rotationX = x;
        rotationY = y;
        rotationZ = z;
    }
}
