/*
 * Shows achievement progress as a scene: an overall percentage, a wheel of achievement categories,
 * and up to five description rows with pending or achieved icons for the chosen category, plus
 * three badges and a back button. initialize builds two render layers and the wheel, and registers
 * the scene as listener of the wheel and the back button. load attaches textures and frame
 * geometry, and unload frees them by name. release refreshes the content from the static tables in
 * AchievementTracker, then calls onStop to place every object in proportion to the screen. The
 * back button and several key codes request the "menu" scene.
 */
package net.po.pequenosvelozestwo.race;

import java.io.IOException;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.AchievementTracker;

public final class AchievementsScreen extends Scene implements ControlListener {

    /**
     * Loaded in load; onDeselected copies one of these two into each shown row's status icon, and
     * until load runs both are null.
     */
    private TextureSprite pendingIcon;
    private TextureSprite achievedIcon;
    
    /** background */
	private SceneObject2 background = new SceneObject2(null, 0, 0);
	
	/** achievement badge 1 */
	private SceneObject2 badge1 = new SceneObject2(null, 0, 0);
	/** achievement badge 2 */
	private SceneObject2 badge2 = new SceneObject2(null, 0, 0);
	/** achievement badge 3 */
	private SceneObject2 badge3 = new SceneObject2(null, 0, 0);
	
	/** 2D renderer */
	private SceneRenderer mainLayer;
	
	/** back button */
	private TextShape backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);
	
	/** scene title */
	private TextLabel2 titleLabel = new TextLabel2(GameSettings.getString(R.string.ach_title), 0, 0);
	
	/** total progress label */
	private TextLabel2 totalProgressLabel = new TextLabel2("1", 0, 0);
	/** track progress label */
    private TextLabel2 trackProgressLabel = new TextLabel2("1", 0, 0);
    
	/**
	 * Created in initialize with one entry per AchievementTracker.categoryNames; its
	 * selectedIndex2 is the category whose rows onDeselected shows.
	 */
	private OptionWheel trackList;
	
	private TextLabel2 rankLabel1 = new TextLabel2("1", 0, 0);
	private TextLabel2 rankLabel2 = new TextLabel2("2", 0, 0);
	private TextLabel2 rankLabel3 = new TextLabel2("3", 0, 0);
	private TextLabel2 rankLabel4 = new TextLabel2("4", 0, 0);
	private TextLabel2 rankLabel5 = new TextLabel2("5", 0, 0);
	private SceneObject2 statusIcon1 = new SceneObject2();
	private SceneObject2 statusIcon2 = new SceneObject2();
	private SceneObject2 statusIcon3 = new SceneObject2();
	private SceneObject2 statusIcon4 = new SceneObject2();
	private SceneObject2 statusIcon5 = new SceneObject2();
	/**
	 * Parallel arrays: row i is rankLabels[i] with statusIcons[i], so onDeselected fills rows by
	 * index and never shows more than five.
	 */
	private TextLabel2 [] rankLabels = { rankLabel1, rankLabel2, rankLabel3, rankLabel4, rankLabel5 };
	private SceneObject2 [] statusIcons = { statusIcon1, statusIcon2, statusIcon3, statusIcon4, statusIcon5 };
	private SceneObject2 topFrameLeft = new SceneObject2();
	private SceneObject2 topFrameRight = new SceneObject2();
	private SceneObject2 bottomFrameLeft = new SceneObject2();
	private SceneObject2 bottomFrameRight = new SceneObject2();
	
	/** background renderer */
	private SceneRenderer baseLayer;
	/**
	 * Read once when the screen object is built; release uses it to submit changed achievements.
	 */
	private AchievementTracker tracker = GameApp.getStats();
	
    public AchievementsScreen(SceneManager sceneManager) {
        super(sceneManager);
    }

    /** 
	 * {@inheritDoc}
	 */
	@Override
	public final void release() {

	    // Each refresh starts the wheel at its first entry before the rows are filled below.
	    trackList.setSelectedIndex(0);
	    
	    tracker.submitChangedAchievements();
	    
	    // Float division then truncation: 5 of 20 gives 0.25 * 100 = 25, and 2 of 3 gives 66.67,
	    // cut to 66 and shown as "66% (2/3)".
	    int percent = (int) ( ( (float) AchievementTracker.unlockedAchievements / (float) AchievementTracker.totalAchievements ) * 100f );
        
        totalProgressLabel.setText(percent + "% (" + AchievementTracker.unlockedAchievements + "/" + AchievementTracker.totalAchievements + ")");
        
        // Calling the listener method directly refills the five rows and the track label for the
        // wheel's selected entry.
        onDeselected(trackList);
	    
	    // Layout runs after all texts are set and places everything for the current screen size.
	    onStop();
	}
	
    /** 
     * {@inheritDoc}
     */
    @Override
    public final void onStop() {
        
        // Every position and size below is recomputed from GameSettings.screenWidth and
        // screenHeight alone, so repeated calls give the same layout for the same screen.
        background.setSize(GameSettings.screenWidth, GameSettings.screenHeight);
        background.x = 0;
        background.y = 0;

        // The title scale sets the title's y, startY and the total label's y, so it must be set
        // before any of them reads getScale().
        titleLabel.setScale(GameSettings.screenHeight * 0.12f);
        titleLabel.x = GameSettings.screenWidth * 0.35f;
        titleLabel.y = titleLabel.getScale();
        titleLabel.alignment = 2;

        float startY = titleLabel.y + titleLabel.getScale();
        // The space under the title is split into eight rows of height chunkY; at a height of 720
        // the title scale is 86.4, startY is 172.8 and chunkY is (720 - 172.8) / 8 = 68.4.
        float chunkY = (GameSettings.screenHeight - startY) / 8f;
        
        // ------------------------------------------------
        // FRAMES 
        // ------------------------------------------------
        
        topFrameLeft.x = -( GameSettings.screenWidth ) * 0.07f;
        topFrameLeft.y = 0;
        topFrameLeft.right = GameSettings.screenWidth * 0.4f;
        topFrameLeft.top = GameSettings.screenHeight;
        
        topFrameRight.x = GameSettings.screenWidth * 0.67f;
        topFrameRight.y = 0;
        topFrameRight.right = GameSettings.screenWidth * 0.4f;
        topFrameRight.top = GameSettings.screenHeight;
        
        bottomFrameLeft.x = GameSettings.screenWidth * 0.05f;
        bottomFrameLeft.y = GameSettings.screenHeight * 0.02f;
        bottomFrameLeft.right = GameSettings.screenWidth * 0.9f;
        bottomFrameLeft.top = GameSettings.screenHeight * 0.2f;
        
        bottomFrameRight.x = 0;
        bottomFrameRight.y = GameSettings.screenHeight * 0.22f;
        bottomFrameRight.right = GameSettings.screenWidth;
        bottomFrameRight.top = GameSettings.screenHeight * 0.64f;
        
        // The wheel sits half a row below startY and is 0.9 rows tall.
        trackList.x = GameSettings.screenWidth * 0.04f;
        trackList.y = startY + ( chunkY * 0.5f );
        trackList.top = chunkY * 0.9f;
        trackList.right = GameSettings.screenWidth * 0.92f;
        
        // Each rank row lies 0.8 rows lower and 3% of the width further right than the one above,
        // giving a slanted list; with chunkY 68.4 the first row is at 172.8 + 1.8 * 68.4 = 295.9.
        rankLabel1.x = GameSettings.screenWidth * 0.15f;
        rankLabel1.y = startY + ( chunkY * 1.8f );
        rankLabel1.setScale(chunkY * 0.65f);
        
        rankLabel2.x = GameSettings.screenWidth * 0.18f;
        rankLabel2.y = startY + ( chunkY * 2.6f );
        rankLabel2.setScale(chunkY * 0.65f);
        
        rankLabel3.x = GameSettings.screenWidth * 0.21f;
        rankLabel3.y = startY + ( chunkY * 3.4f );
        rankLabel3.setScale(chunkY * 0.65f);
        
        rankLabel4.x = GameSettings.screenWidth * 0.24f;
        rankLabel4.y = startY + ( chunkY * 4.2f );
        rankLabel4.setScale(chunkY * 0.65f);
        
        rankLabel5.x = GameSettings.screenWidth * 0.27f;
        rankLabel5.y = startY + ( chunkY * 5.0f );
        rankLabel5.setScale(chunkY * 0.65f);
        
        // Each icon sits 6% of the width left of its label and 0.1 rows higher, following the same
        // steps; both sides are sized from the width, so icons stay square.
        statusIcon1.x = GameSettings.screenWidth * 0.09f;
        statusIcon1.y = startY + ( chunkY * 1.7f );
        statusIcon1.setSize(GameSettings.screenWidth * 0.05f, GameSettings.screenWidth * 0.05f);
        
        statusIcon2.x = GameSettings.screenWidth * 0.12f;
        statusIcon2.y = startY + ( chunkY * 2.5f );
        statusIcon2.setSize(GameSettings.screenWidth * 0.05f, GameSettings.screenWidth * 0.05f);
        
        statusIcon3.x = GameSettings.screenWidth * 0.15f;
        statusIcon3.y = startY + ( chunkY * 3.3f );
        statusIcon3.setSize(GameSettings.screenWidth * 0.05f, GameSettings.screenWidth * 0.05f);
        
        statusIcon4.x = GameSettings.screenWidth * 0.18f;
        statusIcon4.y = startY + ( chunkY * 4.1f );
        statusIcon4.setSize(GameSettings.screenWidth * 0.05f, GameSettings.screenWidth * 0.05f);
        
        statusIcon5.x = GameSettings.screenWidth * 0.21f;
        statusIcon5.y = startY + ( chunkY * 4.9f );
        statusIcon5.setSize(GameSettings.screenWidth * 0.05f, GameSettings.screenWidth * 0.05f);
        
        totalProgressLabel.setScale(GameSettings.screenHeight * 0.08f);
        totalProgressLabel.x = GameSettings.screenWidth * 0.8f;
        // Shares the title's y so both sit on one line.
        totalProgressLabel.y = titleLabel.getScale();
        totalProgressLabel.alignment = 2;
        
        trackProgressLabel.setScale(GameSettings.screenHeight * 0.08f);
        trackProgressLabel.x = GameSettings.screenWidth * 0.9f;
        // Depends on rankLabel1 and rankLabel5 being placed above; it is centred between their y
        // values.
        trackProgressLabel.y = ( rankLabel5.y + rankLabel1.y ) * 0.5f;
        trackProgressLabel.alignment = 1;
        
        // badges are square and vertically centred on the rank list
        float badgeSize = GameSettings.screenWidth * 0.4f / 3f;
        // Depends on rankLabel4 being placed and scaled first. At 1200 by 720 the badge is 160,
        // the span from rankLabel1.y 295.9 to rankLabel4's bottom 460.1 + 44.5 = 504.6 is 208.6,
        // so the offset is 104.3 - 80 = 24.3.
        float badgeOffset = ( rankLabel4.y + rankLabel4.getScale() - rankLabel1.y ) * 0.5f - badgeSize * 0.5f;
        
        // The badges sit edge to edge from mid-screen; at width 1200 they start at x 600, 760 and
        // 920 and end at 1080, 90% of the width.
        badge1.x = GameSettings.screenWidth * 0.5f;
        badge1.y = rankLabel1.y + badgeOffset;
        badge1.setSize(badgeSize, badgeSize);
        
        badge2.x = GameSettings.screenWidth * 0.5f + badgeSize;
        badge2.y = rankLabel1.y + badgeOffset;
        badge2.setSize(badgeSize, badgeSize);
        
        badge3.x = GameSettings.screenWidth * 0.5f + 2f * badgeSize;
        badge3.y = badgeOffset + rankLabel1.y;
        badge3.setSize(badgeSize, badgeSize);
        
        backButton.x = GameSettings.screenWidth * 0.02f;
        // Puts the button's y at 85% of the height with a height of 12%.
        backButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
        backButton.top = GameSettings.screenHeight * 0.12f;
        backButton.right = GameSettings.screenWidth * 0.3f;
        backButton.setTextScale(GameSettings.screenHeight * 0.07f);
        backButton.getLabel2().alignment = 2;
    }

    @Override
    public final void onEnter() {
    }

    @Override
    protected final void initialize() {

        // Layer 0 holds only the background and layer 1 everything else; they are registered as
        // components 0 and 1 below.
        baseLayer = new SceneRenderer(0, 0);
        mainLayer = new SceneRenderer(1, 0);
        
        TextureSprite rightArrow;
        TextureSprite leftArrow;
        TextureSprite rightArrowFocused;
        TextureSprite leftArrowFocused;
        // The arrows are required: any failure is printed and rethrown as EngineRuntimeException,
        // so initialize does not finish without them.
        try {
            rightArrow = ObjectLoader.getTexture("right.png");
            leftArrow = ObjectLoader.getTexture("left.png");
            rightArrowFocused = ObjectLoader.getTexture("right_f.png");
            leftArrowFocused = ObjectLoader.getTexture("left_f.png");
        } catch (Exception e) {
            e.printStackTrace();
            throw new EngineRuntimeException(e);
        }
        
        // The entry index is the category index that onDeselected uses on
        // AchievementTracker.descriptions and unlocked.
        trackList = new OptionWheel(AchievementTracker.categoryNames.length, 0, 0, 200, 30);
        trackList.addListener(this);
        // The plain arrows go to bindPrevious and bindNext, the "_f" textures to unbindPrevious
        // and unbindNext.
        trackList.bindPrevious(leftArrow);
        trackList.bindNext(rightArrow);
        trackList.unbindPrevious(leftArrowFocused);
        trackList.unbindNext(rightArrowFocused);
        trackList.snapDistance = GameSettings.screenWidth * 0.1f;
        trackList.setGradient(Color.WHITE);
        for (int i = 0; i < AchievementTracker.categoryNames.length; i++) {
            // Each entry gets the category name as text and its index as a string.
            trackList.setButton(i, AchievementTracker.categoryNames[i], String.valueOf(i));
        }
        
        // Rows stay blank until onDeselected fills them.
        rankLabel1.setText("");
        rankLabel2.setText("");
        rankLabel3.setText("");
        rankLabel4.setText("");
        rankLabel5.setText("");
        
        trackList.itemSpacing = GameSettings.screenWidth * 0.06f;
        
        baseLayer.addObject(background);
        
        mainLayer.addObject(bottomFrameLeft);
        mainLayer.addObject(bottomFrameRight);
        mainLayer.addObject(topFrameLeft);
        mainLayer.addObject(topFrameRight);
        mainLayer.addObject(titleLabel);
        mainLayer.addObject(totalProgressLabel);
        mainLayer.addObject(trackProgressLabel);
        mainLayer.addObject(trackList);
        mainLayer.addObject(rankLabel1);
        mainLayer.addObject(rankLabel2);
        mainLayer.addObject(rankLabel3);
        mainLayer.addObject(rankLabel4);
        mainLayer.addObject(rankLabel5);
        mainLayer.addObject(statusIcon1);
        mainLayer.addObject(statusIcon2);
        mainLayer.addObject(statusIcon3);
        mainLayer.addObject(statusIcon4);
        mainLayer.addObject(statusIcon5);
        mainLayer.addObject(backButton);
        mainLayer.addObject(badge1);
        mainLayer.addObject(badge2);
        mainLayer.addObject(badge3);
        
        // The back button reports to this scene too; onSelected and onDeselected tell the sources
        // apart by identity.
        backButton.addListener(this);
        
        setComponent(0, baseLayer);
        setComponent(1, mainLayer);
        
        dispose();
        invalidateContext();
    }

    @Override
    public final void load() {

        // The uvSlice values come from Scene: the button takes four slices, each frame one.
        backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
        topFrameLeft.uploadVertices(uvSliceD);
        topFrameRight.uploadVertices(uvSliceE);
        bottomFrameLeft.uploadVertices(uvSliceA);
        bottomFrameRight.uploadVertices(uvSliceC);
        
        // All loads share one try, so the first failing load skips every assignment after it and
        // those objects keep what they had.
        try {
            background.clipRegion = ObjectLoader.getTexture("back.jpg");
            
            pendingIcon = ObjectLoader.getTexture("pending.png");
            achievedIcon = ObjectLoader.getTexture("achieved.png");
            // Every row starts with the pending icon; onDeselected switches unlocked rows to
            // achievedIcon.
            statusIcon1.clipRegion = pendingIcon;
            statusIcon2.clipRegion = pendingIcon;
            statusIcon3.clipRegion = pendingIcon;
            statusIcon4.clipRegion = pendingIcon;
            statusIcon5.clipRegion = pendingIcon;
            
            TextureSprite frames = ObjectLoader.getTexture("frames.png");
            TextureSprite frames2 = ObjectLoader.getTexture("frames2.png");
            frames.active = false;
            frames2.active = false;
            topFrameLeft.clipRegion = frames;
            topFrameRight.clipRegion = frames;
            bottomFrameLeft.clipRegion = frames2;
            bottomFrameRight.clipRegion = frames2;
            
            TextureSprite buttons = ObjectLoader.getTexture("bts.png");
            backButton.replaceEffect(buttons);
        } catch (Exception e) {
            // a texture that fails to load is left out
        }
        
        invalidateContext();
    }

    @Override
    public final void onRestart() {
    }

    @Override
    public final void unload() {

        // Releases the button and the four frame objects and unloads four textures by the same
        // names load passed to getTexture.
        backButton.release();
        
        ObjectLoader.unloadTexture("pending.png");
        ObjectLoader.unloadTexture("achieved.png");
        ObjectLoader.unloadTexture("frames.png");
        ObjectLoader.unloadTexture("frames2.png");
        
        topFrameLeft.release();
        topFrameRight.release();
        bottomFrameLeft.release();
        bottomFrameRight.release();
    }

    @Override
    public final void onMessage(MotionEventData event) {
    }

    @Override
    public final void onPurchaseCompleted(KeyEventData event) {

        int keyCode = event.getKeyCode();
        
        // Key code 4 returns to the menu at once, without moving focus.
        if (keyCode == 4) {
            goBack();
        }
        
        // action keys first move the focus to the back button, then press it
        if (keyCode == 97 || keyCode == 100 || keyCode == 13 || keyCode == 189) {
            // The focus check uses mainLayer, the layer the back button was added to.
            if (mainLayer.getSelectedChild() != backButton) {
                mainLayer.selectChild(backButton);
            } else {
                goBack();
            }
        }
    }

    @Override
    public final void onSelected(InputControl control) {

        // Only the back button acts here; the wheel is handled in onDeselected.
        if (control == backButton) {
            goBack();
        }
    }

    /**
     * Returns to the main menu.
     */
    private void goBack() {
        host.requestScene("menu");
    }

    /**
     * Shows the achievements of the track selected in the track list.
     */
    @Override
    public final void onDeselected(InputControl control) {

        // Any other control, such as the back button, leaves the rows unchanged.
        if (control == trackList) {
            int track = trackList.selectedIndex2;
            
            // Clearing all five rows and hiding every icon first keeps rows beyond this category's
            // count from showing the previous category.
            rankLabel1.setText("");
            rankLabel2.setText("");
            rankLabel3.setText("");
            rankLabel4.setText("");
            rankLabel5.setText("");
            
            statusIcon1.visible = false;
            statusIcon2.visible = false;
            statusIcon3.visible = false;
            statusIcon4.visible = false;
            statusIcon5.visible = false;
            
            int count = 0;
            int achieved = 0;
            // Stops at the shorter of the category's descriptions and the five rows, so a category
            // with seven descriptions shows and counts only five; unlocked[track] needs at least
            // as many entries as the rows shown.
            for (int i = 0; i < AchievementTracker.descriptions[track].length && i < rankLabels.length; i++) {
                count++;
                rankLabels[i].setText(AchievementTracker.descriptions[track][i]);
                // Unlocked rows turn white with achievedIcon, others gray with pendingIcon; both
                // kinds are made visible.
                if (AchievementTracker.unlocked[track][i]) {
                    rankLabels[i].setColor(Color.WHITE);
                    statusIcons[i].clipRegion = achievedIcon;
                    statusIcons[i].visible = true;
                    achieved++;
                } else {
                    rankLabels[i].setColor(Color.GRAY);
                    statusIcons[i].clipRegion = pendingIcon;
                    statusIcons[i].visible = true;
                }
            }
            
            // count is the number of rows shown. With 2 of 3 unlocked this gives "66% (2/3)"; with
            // no descriptions 0f / 0 is NaN, which casts to 0, so the label reads "0% (0/0)".
            int percent = (int) ( ( (float) achieved / count ) * 100f );
            
            trackProgressLabel.setText(percent + "% (" + achieved + "/" + count + ")");
        }
    }

}
