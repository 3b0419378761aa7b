/*
 * Shows a track-selection scene for the cup held in the static trackSet. A horizontal option wheel
 * lists the tracks, and changing the choice refreshes the lap count, best lap and race times, the
 * preview thumbnail and, when medals are on, three per-difficulty trophy icons. initialize builds
 * the two render layers and the wheel; load fetches profile text, geometry and textures; onStop
 * lays every element out as fractions of the screen size and refills the wheel; release returns
 * the selection to the first track and reapplies all of that. Accepting hands the chosen track and
 * set to RaceScreen and requests the class menu, while back input requests the scene named by
 * backScreen, and the static medalsVisible flag chooses between cleared race modes and a
 * ghost-mode challenge.
 */
package net.po.pequenosvelozestwo.race;

import java.io.IOException;
import java.text.DecimalFormat;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.cup.CupBase;
import net.po.pequenosvelozestwo.cup.CupCopy;
import net.po.pequenosvelozestwo.track.TrackBase;

/**
 * Implements ControlListener so the wheel and both buttons report to this scene; only onDeselected
 * reacts to the wheel and only onSelected reacts to the buttons.
 */
public final class TrackSelectMenu extends Scene implements ControlListener {
	/**
	 * Must be set before the scene initializes, because initialize, onStop, load and onDeselected
	 * all index trackSet.tracks; load may replace it with a CupCopy, and that replacement is what
	 * accept passes on as RaceScreen.trackSave.
	 */
	public static CupBase trackSet;
	/**
	 * Scene name requested on back input or the back button; it is read at the moment of the
	 * request, so setting it any time before then takes effect.
	 */
	public static String backScreen;
	
	/**
	 * Label prefixes read once when the class loads; onDeselected appends ": " and the value, so a
	 * best lap of 83456 ms becomes the best-lap prefix followed by ": 01:23:45".
	 */
	private static final String lapsText = GameSettings.getString(R.string.gen_laps), 
	                            bestLapText = GameSettings.getString(R.string.track_bestLap), 
	                            raceTimeText = GameSettings.getString(R.string.track_raceTime);
	/**
	 * Static, so the choice outlives this instance and applies to every TrackSelectMenu until
	 * showMedals or hideMedals changes it; release, onDeselected and onSelected all read it.
	 */
	private static boolean medalsVisible = false;
	private TextureSprite noTrophy;
	private TextureSprite goldTrophy;
	private TextureSprite silverTrophy;
	private TextureSprite bronzeTrophy;
	private OptionWheel trackList;
	private SceneRenderer backgroundLayer;
	private SceneRenderer contentLayer;
	private TextLabel2 playerNameLabel = new TextLabel2("", 0, 0);
	private TextLabel2 levelLabel = new TextLabel2("", 0, 0);
	private SceneObject2 controlPanel = new SceneObject2();
	private SceneObject2 backgroundPanel = new SceneObject2(null, 0, 0);
	private SceneObject2 easyMedal = new SceneObject2(null, 0, 0);
	private SceneObject2 normalMedal = new SceneObject2(null, 0, 0);
	private SceneObject2 hardMedal = new SceneObject2(null, 0, 0);
	private TextLabel2 easyLabel = new TextLabel2(GameSettings.getString(R.string.gen_easy), 0, 0);
	private TextLabel2 normalLabel = new TextLabel2(GameSettings.getString(R.string.gen_normal), 0, 0);
	private TextLabel2 hardLabel = new TextLabel2(GameSettings.getString(R.string.gen_hard), 0, 0);
	private TextLabel2 difficultyLabel = new TextLabel2(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_easy), 0, 0);	
	private TextShape backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);
	private TextShape acceptButton = new TextShape(GameSettings.getString(R.string.gen_accept), 0, 0, 200, 30);	
	private TextLabel2 titleLabel = new TextLabel2(GameSettings.getString(R.string.track_selection), 0, 0);
	/**
	 * Placeholder texts; onDeselected overwrites lapsLabel, bestLapLabel and raceTimeLabel with
	 * track data whenever the wheel selection is refreshed.
	 */
	private TextLabel2 lapsLabel = new TextLabel2("1", 0, 0);
	private TextLabel2 bestLapLabel = new TextLabel2("2", 0, 0);
	private TextLabel2 raceTimeLabel = new TextLabel2("3", 0, 0);
	private TextLabel2 fourthLabel = new TextLabel2("4", 0, 0);
	private SceneObject2 trackPreview = new SceneObject2();
	private SceneObject2 leftFrame = new SceneObject2(), rightFrame = new SceneObject2(), topFrame = new SceneObject2(), bottomFrame = new SceneObject2();	
	/**
	 * Pads each time component to at least two digits, so 5 formats as "05"; values of 100 or more
	 * keep all their digits.
	 */
	private DecimalFormat twoDigitFormat = new DecimalFormat("00");
	/**
	 * One slot for each of the first six tracks only; load fills it, and onDeselected shows a null
	 * preview for any later track index.
	 */
	private TextureSprite[] trackThumbnails = new TextureSprite[] {null, null, null, null, null, null};
	private GameProgress profile;
	
	public TrackSelectMenu(SceneManager host) {
		super(host);
		// Cached once here; load and release read the player name, level, difficulty and unlock
		// flags from this same object.
		profile = GameApp.getProgress();
	}

	@Override
	public final void release() {
		// Back to the first track so the medal block below, which reads tracks[0], matches the
		// selection; onDeselected then refreshes the labels and preview for it.
		trackList.setSelectedIndex(0);
		onDeselected(trackList);

		// Only difficulties 0, 1 and 2 set a text; any other value leaves the label as it was.
		if (profile.dificulty==0) {
	    	difficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_easy));
	    }
	    if (profile.dificulty==1) {
	    	difficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_normal));
	    }
	    if (profile.dificulty==2) {
	    	difficultyLabel.setText(GameSettings.getString(R.string.gen_curDiff) + " " + GameSettings.getString(R.string.gen_hard));
	    }
	    
		// The dirty flags of the three medals and their labels follow medalsVisible; when it is
		// true each medal also gets a texture from track 0's per-difficulty code: 3 gold, 2
		// silver, 1 bronze, anything else the empty trophy.
		if (!medalsVisible) {
			easyMedal.dirty = false;
			normalMedal.dirty = false;
			hardMedal.dirty = false;
			easyLabel.dirty = false;
			normalLabel.dirty = false;
			hardLabel.dirty = false;
		} else {
			easyMedal.dirty = true;
			normalMedal.dirty = true;
			hardMedal.dirty = true;
			easyLabel.dirty = true;
			normalLabel.dirty = true;
			hardLabel.dirty = true;
			easyMedal.clipRegion = noTrophy;
			if (TrackSelectMenu.trackSet.tracks[0].eMedal == 3) {
				easyMedal.clipRegion = goldTrophy;
			}
			if (TrackSelectMenu.trackSet.tracks[0].eMedal == 2) {
				easyMedal.clipRegion = silverTrophy;
			}
			if (TrackSelectMenu.trackSet.tracks[0].eMedal == 1) {
				easyMedal.clipRegion = bronzeTrophy;
			}
			normalMedal.clipRegion = noTrophy;
			if (TrackSelectMenu.trackSet.tracks[0].mMedal == 3) {
				normalMedal.clipRegion = goldTrophy;
			}
			if (TrackSelectMenu.trackSet.tracks[0].mMedal == 2) {
				normalMedal.clipRegion = silverTrophy;
			}
			if (TrackSelectMenu.trackSet.tracks[0].mMedal == 1) {
				normalMedal.clipRegion = bronzeTrophy;
			}
			hardMedal.clipRegion = noTrophy;
			if (TrackSelectMenu.trackSet.tracks[0].hMedal == 3) {
				hardMedal.clipRegion = goldTrophy;
			}
			if (TrackSelectMenu.trackSet.tracks[0].hMedal == 2) {
				hardMedal.clipRegion = silverTrophy;
			}
			if (TrackSelectMenu.trackSet.tracks[0].hMedal == 1) {
				hardMedal.clipRegion = bronzeTrophy;
			}
		}
		
		// Reapplies the layout for the current screen size and refills the wheel from trackSet
		// before focus is handed to the wheel.
		onStop();
		contentLayer.selectChild(this.trackList);
	}

	@Override
    public final void onStop() {
		// Every position is a fraction of screenWidth and screenHeight, so calling this again
		// after a size change rescales everything.
		backgroundPanel.setSize(GameSettings.screenWidth, GameSettings.screenHeight);
		backgroundPanel.x = 0;
		backgroundPanel.y = 0;
		controlPanel.setSize(GameSettings.screenWidth * 0.36f, GameSettings.screenHeight * 0.55f);
		controlPanel.x = GameSettings.screenWidth * 0.32f;
		controlPanel.y = GameSettings.screenHeight * 0.7f;
		titleLabel.setScale(GameSettings.screenHeight * 0.12f);
		titleLabel.x = GameSettings.screenWidth * 0.35f;
		titleLabel.y = titleLabel.getScale();
		titleLabel.alignment = 2;	
		
		playerNameLabel.setScale(GameSettings.screenHeight * 0.07f);
		playerNameLabel.x = GameSettings.screenWidth * 0.50f;
		playerNameLabel.y = GameSettings.screenHeight * 0.95f;
		playerNameLabel.alignment = 2;	
		
		trackPreview.setSize(GameSettings.screenWidth * 0.4f, GameSettings.screenHeight * 0.35f);
		trackPreview.x = GameSettings.screenWidth * 0.50f;
		trackPreview.y = GameSettings.screenHeight * 0.38f;
		
		levelLabel.setScale(GameSettings.screenHeight * 0.06f);
		levelLabel.x = GameSettings.screenWidth * 0.5f;
		levelLabel.y = GameSettings.screenHeight * 0.85f;
		levelLabel.alignment = 2;
		
		// list
		float topY = titleLabel.y + titleLabel.getScale();
		// The title sits at a y equal to its scale, so topY is twice 0.12 of the height; with a
		// height of 480 that is 115.2, and h, an eighth of the rest, is 45.6, putting the wheel at
		// 138 and the laps label at 192.72.
		float h = (GameSettings.screenHeight - topY) / 8;
		//decorations
		leftFrame.x = -GameSettings.screenWidth * 0.07f;
		leftFrame.y = 0;
		leftFrame.right = GameSettings.screenWidth * 0.4f;
		leftFrame.top = GameSettings.screenHeight;
		rightFrame.x = GameSettings.screenWidth * 0.67f;
		rightFrame.y = 0;
		rightFrame.right = GameSettings.screenWidth * 0.4f;
		rightFrame.top = GameSettings.screenHeight;
		topFrame.x = GameSettings.screenWidth * 0.05f;
		topFrame.y = GameSettings.screenHeight * 0.02f;
		topFrame.right = GameSettings.screenWidth * 0.9f;
		topFrame.top = GameSettings.screenHeight * 0.2f;
		bottomFrame.x = 0;
		bottomFrame.y = GameSettings.screenHeight * 0.22f;
		bottomFrame.right = GameSettings.screenWidth;
		bottomFrame.top = GameSettings.screenHeight * 0.64f;
		
		trackList.x = GameSettings.screenWidth * 0.04f;
		trackList.y = topY + h*0.5f;
		trackList.top = h*0.9f;
		trackList.right = GameSettings.screenWidth * 0.92f;
		
		lapsLabel.x = GameSettings.screenWidth * 0.1f;
		lapsLabel.y = topY + h*1.7f;
		lapsLabel.setScale(h * 0.65f);
		bestLapLabel.x = GameSettings.screenWidth * 0.1f;
		bestLapLabel.y = topY + h*2.7f;
		bestLapLabel.setScale(h * 0.65f);
		raceTimeLabel.x = GameSettings.screenWidth * 0.1f;
		raceTimeLabel.y = topY + h*3.7f;
		raceTimeLabel.setScale(h * 0.65f);
		fourthLabel.x = GameSettings.screenWidth * 0.1f;
		fourthLabel.y = topY + h*4.7f;
		fourthLabel.setScale(h * 0.65f);
		// Three equal medal slots share a quarter of the screen width; with a width of 800 each is
		// about 66.7, so the medals start at 80, 146.7 and 213.3, and each label is placed at its
		// medal's center.
		float medalWidth = (GameSettings.screenWidth * 0.25f)/3;
		easyMedal.x = GameSettings.screenWidth * 0.1f;
		easyMedal.y = topY + h*4.5f;
		easyMedal.setSize(medalWidth, medalWidth);
		easyLabel.x = easyMedal.x + medalWidth * 0.5f;
		easyLabel.y = easyMedal.y + medalWidth * 0.5f;
		easyLabel.setScale(h * 0.5f);
		easyLabel.alignment = 2;
		normalMedal.x = GameSettings.screenWidth * 0.1f + medalWidth;
		normalMedal.y = topY + h*4.5f;
		normalMedal.setSize(medalWidth, medalWidth);
		normalLabel.x = normalMedal.x + medalWidth * 0.5f;
		normalLabel.y = normalMedal.y + medalWidth * 0.5f;
		normalLabel.setScale(h * 0.5f);
		normalLabel.alignment = 2;
		hardMedal.x = GameSettings.screenWidth * 0.1f + medalWidth*2;
		hardMedal.y = topY + h*4.5f;
		hardMedal.setSize(medalWidth, medalWidth);
		hardLabel.x = hardMedal.x + medalWidth * 0.5f;
		hardLabel.y = hardMedal.y + medalWidth * 0.5f;
		hardLabel.setScale(h * 0.5f);
		hardLabel.alignment = 2;
		// colWidth is 0.4/3 of the width, so the difficulty label's x works out to 0.55 + 0.2 =
		// 0.75 of the screen width.
		float colWidth = (GameSettings.screenWidth * 0.4f) / 3;
		difficultyLabel.x = GameSettings.screenWidth * 0.55f + colWidth + colWidth * 0.5f;
		difficultyLabel.y = topY + h*5.5f;
		difficultyLabel.setScale(h * 0.65f);
		difficultyLabel.alignment = 2;
		
		// buttons
		backButton.x = GameSettings.screenWidth * 0.02f;
		// Both buttons share the same y, height, width and text scale and differ only in x.
		backButton.y = (GameSettings.screenHeight - (GameSettings.screenHeight * 0.15f));
		backButton.top = (GameSettings.screenHeight * 0.12f);
		backButton.right = (GameSettings.screenWidth * 0.3f);
		backButton.setTextScale(GameSettings.screenHeight * 0.07f);
		acceptButton.x = GameSettings.screenWidth * 0.68f;
		acceptButton.y = (GameSettings.screenHeight - (GameSettings.screenHeight * 0.15f));
		acceptButton.top = (GameSettings.screenHeight * 0.12f);
		acceptButton.right = (GameSettings.screenWidth * 0.3f);
		acceptButton.setTextScale(GameSettings.screenHeight * 0.07f);
	    //list insertion
			final int n = trackSet.tracks.length;
			// The wheel is refilled on every call, so it shows a trackSet that load replaced; each
			// button's second argument is the track index as text, for example "0" for the first
			// track.
			this.trackList.setButtonCount(n);
			for (int i=0; i<n; i++) {
				this.trackList.setButton(i, trackSet.tracks[i].name, i+"");
			}
		this.backButton.getLabel2().alignment = 2;		
		this.acceptButton.getLabel2().alignment = 2;
    }
	@Override
	public final void onLoad() {

	}

	@Override
	protected final void initialize() {
		// Layer 0 holds only the background and layer 1 holds all other items; setComponent below
		// registers them under the same indices.
		this.backgroundLayer = new SceneRenderer(0, 0);
		this.contentLayer = new SceneRenderer(1, 0);
		
		TextureSprite texture_right = null; 
		TextureSprite texture_left = null;
		TextureSprite texture_right_f = null; 
		TextureSprite texture_left_f = null;
		// Missing arrow textures are fatal: the error is printed and rethrown as an
		// EngineRuntimeException, which aborts initialize.
		try {
			texture_right = ObjectLoader.getTexture("right.png");
			texture_left = ObjectLoader.getTexture("left.png");
			texture_right_f = ObjectLoader.getTexture("right_f.png");
			texture_left_f = ObjectLoader.getTexture("left_f.png");
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineRuntimeException(e);
		}
		
		// Needs trackSet to be set already, since the wheel is sized from its track count here.
		this.trackList = new OptionWheel(trackSet.tracks.length,0,0,200,30);
		this.trackList.addListener(this);
		this.trackList.bindPrevious(texture_left);
		this.trackList.bindNext(texture_right);
		this.trackList.unbindPrevious(texture_left_f);
		this.trackList.unbindNext(texture_right_f);
		this.trackList.snapDistance = GameSettings.screenWidth * 0.1f;
			final int n = trackSet.tracks.length;
			for (int i=0; i<n; i++) {
					trackList.setButton(i, trackSet.tracks[i].name, i+"");
			}
		// Selecting index 0 and calling onDeselected fills the info labels for the first track
		// right after the wheel is built.
		trackList.setSelectedIndex(0);
		onDeselected(trackList);
		trackList.itemSpacing = GameSettings.screenWidth * 0.06f;
		
		this.backgroundLayer.addObject(this.backgroundPanel);
		this.contentLayer.addObject(this.topFrame);
		this.contentLayer.addObject(this.bottomFrame);
		this.contentLayer.addObject(this.leftFrame);
		this.contentLayer.addObject(this.rightFrame);
		this.contentLayer.addObject(this.trackPreview);
		this.contentLayer.addObject(this.controlPanel);
		this.contentLayer.addObject(this.titleLabel);
		this.contentLayer.addObject(this.playerNameLabel);
		this.contentLayer.addObject(this.trackList);
		this.contentLayer.addObject(this.lapsLabel);
		this.contentLayer.addObject(this.bestLapLabel);
		this.contentLayer.addObject(this.raceTimeLabel);
		this.contentLayer.addObject(this.acceptButton);
		this.contentLayer.addObject(this.backButton);
		this.contentLayer.addObject(this.easyMedal);
		this.contentLayer.addObject(this.normalMedal);
		this.contentLayer.addObject(this.hardMedal);
		this.contentLayer.addObject(this.difficultyLabel);
		this.contentLayer.addObject(this.easyLabel);
		this.contentLayer.addObject(this.normalLabel);
		this.contentLayer.addObject(this.hardLabel);
	    this.backButton.addListener(this);
	    this.acceptButton.addListener(this);
	    setComponent(0, this.backgroundLayer);
	    setComponent(1, this.contentLayer);
	    
	    dispose();
	    invalidateContext();
	}

	@Override
    public final void load() {
		playerNameLabel.setText(profile.playerName);
		levelLabel.setText("Lvl "+profile.level);
		backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		acceptButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		leftFrame.uploadVertices(uvSliceD);
		rightFrame.uploadVertices(uvSliceE);
		topFrame.uploadVertices(uvSliceA);
		bottomFrame.uploadVertices(uvSliceC);
	    
		// Unless either unlock flag is set, the static trackSet is swapped for a CupCopy filled
		// from it, and every later reader, including RaceScreen on accept, sees the copy.
		if (!profile.allTracksUnlocked && !profile.allUnlocked) {
			CupCopy copy = new CupCopy(null);
			copy.copyFrom(trackSet);
			trackSet = copy;
		}
		// textures set			
		try {
			// Any failure in this block ends it early without an error; textures assigned before
			// the failure stay in place.
			TextureSprite baseTexture = ObjectLoader.getTexture("bts.png");
			backButton.replaceEffect(baseTexture);
			acceptButton.replaceEffect(baseTexture);
			
			noTrophy = ObjectLoader.getTexture("trophynn.png");
			goldTrophy = ObjectLoader.getTexture("trophygd.png");
			silverTrophy = ObjectLoader.getTexture("trophysl.png");
			bronzeTrophy = ObjectLoader.getTexture("trophybr.png");
			
			backgroundPanel.clipRegion = ObjectLoader.getTexture("back.jpg");
			
			TextureSprite texture = ObjectLoader.getTexture("frames.png");
			TextureSprite texture2 = ObjectLoader.getTexture("frames2.png");
			texture.active = false;
			texture2.active = false;
			leftFrame.clipRegion = texture;
			rightFrame.clipRegion = texture;
			topFrame.clipRegion = texture2;
			bottomFrame.clipRegion = texture2;
			
			controlPanel.clipRegion = ObjectLoader.getTexture("cpanel.png");
			
			// thumbnails
				TrackBase[] ts = trackSet.tracks;
				// Only the first six tracks get a thumbnail, matching the array size; a track
				// without a thumbnail name leaves its slot null, and the preview starts on track
				// 0's.
				for (int i=0; i<ts.length && i<6; i++) {
					if (ts[i].thumbnail != null) {
					    this.trackThumbnails[i] = ObjectLoader.getTexture(ts[i].thumbnail);
					    this.trackThumbnails[i].active = false;
					} else {
						this.trackThumbnails[i] = null;
					}
				}
				this.trackPreview.clipRegion = this.trackThumbnails[0];
		} catch (Exception e) { }
	}

	@Override
	public final void onEnter() {
	}

	@Override
    public final void unload() {		
		// Frees the per-track thumbnails with the same six-track bound that load used, plus the
		// four trophy textures, then the button and frame resources.
		backButton.release();
		acceptButton.release();
		TrackBase[] ts = trackSet.tracks;
		for (int i=0; i<ts.length && i<6; i++) {
			if (ts[i].thumbnail != null) ObjectLoader.unloadTexture(ts[i].thumbnail);
		}
		ObjectLoader.unloadTexture("trophynn.png");
		ObjectLoader.unloadTexture("trophygd.png");
		ObjectLoader.unloadTexture("trophysl.png");
		ObjectLoader.unloadTexture("trophybr.png");
		leftFrame.release();
		rightFrame.release();
		topFrame.release();
		bottomFrame.release();
	}

	@Override
	public final void onMessage(MotionEventData event) {
		
	}

	@Override
    public final void onPurchaseCompleted(KeyEventData keyEvent){
		int code = keyEvent.getKeyCode();
	    // Key code 4 returns at once; the four codes below need two presses: the first moves focus
	    // to the back button, and the second, with focus already there, runs onSelected for it,
	    // which also returns.
	    if (code == 4) {
	    	this.returnToPreviousScreen();
	    }
	    if ( code == 97 || code == 100 || code == 13 || code == 189) {
	    	if (this.contentLayer.getSelectedChild() != this.backButton) {
	    		this.contentLayer.selectChild(this.backButton);    		
	    	} else {
	    		onSelected(this.backButton);
	    	}
	    }
    }

	@Override
    public final void onSelected(InputControl control) {
	    if (control == backButton){
	    	this.returnToPreviousScreen();
	    }
	    
		if (control == acceptButton){
			// selectedIndex2 is the wheel's current track and is used directly as an index into
			// trackSet.tracks.
			final int i = this.trackList.selectedIndex2;
			RaceScreen.currentTrack = trackSet.tracks[i];
			RaceScreen.trackSave = trackSet;
			// With medals shown, the race modes are cleared; otherwise the race is set up as a
			// challenge.
			if (medalsVisible) {
				RaceScreen.clearModes();
			} else {
				RaceScreen.setChallengeMode();
				RaceScreen.ghostMode = true; // a time trial: the car menu goes on to the ghost menu
			}
			
			// Tells the class menu which scene to come back to, then switches to it.
			ClassMenu.trackMenuName = "trackMenu";
			this.host.requestScene("classMenu");
	    }
    }

	private void returnToPreviousScreen() {
		this.host.requestScene(TrackSelectMenu.backScreen);
	}

	@Override
    public final void onDeselected(InputControl control) {

		if (control == trackList ) {
			// Each time is in milliseconds, split into minutes, seconds and hundredths: 83456
			// gives 1, 23 and 45, shown as 01:23:45.
			final int i = this.trackList.selectedIndex2;
			long bestLapTime = trackSet.tracks[i].bestLapTime;
			final long lM = bestLapTime / 60000;
	    	final long lS = (bestLapTime - (lM * 60000)) / 1000;
	    	final long lH = (bestLapTime - (lS * 1000) - (lM * 60000)) / 10;
	    	
	    	// Tracks past the sixth have no thumbnail slot and show a null preview.
	    	this.trackPreview.clipRegion = i < this.trackThumbnails.length ? this.trackThumbnails[i] : null;
			long tTime = trackSet.tracks[i].bestTime;
			final long tM = tTime / 60000;
	    	final long tS = (tTime - (tM * 60000)) / 1000;
	    	final long tH = (tTime - (tS * 1000) - (tM * 60000)) / 10;
			
			// The label shows one more than the laps field, so a value of 2 displays as 3.
			this.lapsLabel.setText(lapsText + ": " + (trackSet.tracks[i].laps + 1));
			
			// Zero in all three parts shows dashes; any time under 10 ms also yields zero parts
			// and shows dashes.
			if (lM == 0 && lS == 0 && lH == 0){
				this.bestLapLabel.setText(bestLapText + ": --:--:--");
			} else {
				this.bestLapLabel.setText(bestLapText + ": " + this.twoDigitFormat.format(lM) + ":" + this.twoDigitFormat.format(lS) + ":" + this.twoDigitFormat.format(lH));
			}
			
			if (tM == 0 && tS == 0 && tH == 0) {
				this.raceTimeLabel.setText(raceTimeText + ": --:--:--");
			} else {
				this.raceTimeLabel.setText(raceTimeText + ": " + this.twoDigitFormat.format(tM) + ":" + this.twoDigitFormat.format(tS) + ":" + this.twoDigitFormat.format(tH));
			}
			
			// Same trophy mapping as in release, applied to the selected track instead of track 0.
			if (medalsVisible) {
				easyMedal.clipRegion = noTrophy;
				if (trackSet.tracks[i].eMedal == 3) {
					easyMedal.clipRegion = goldTrophy;
				}
				if (trackSet.tracks[i].eMedal == 2) {
					easyMedal.clipRegion = silverTrophy;
				}
				if (trackSet.tracks[i].eMedal == 1) {
					easyMedal.clipRegion = bronzeTrophy;
				}
				
				normalMedal.clipRegion = noTrophy;
				if (trackSet.tracks[i].mMedal == 3) {
					normalMedal.clipRegion = goldTrophy;
				}
				if (trackSet.tracks[i].mMedal == 2) {
					normalMedal.clipRegion = silverTrophy;
				}
				if (trackSet.tracks[i].mMedal == 1) {
					normalMedal.clipRegion = bronzeTrophy;
				}
				
				hardMedal.clipRegion = noTrophy;
				if (trackSet.tracks[i].hMedal == 3) {
					hardMedal.clipRegion = goldTrophy;
				}
				if (trackSet.tracks[i].hMedal == 2) {
					hardMedal.clipRegion = silverTrophy;
				}
				if (trackSet.tracks[i].hMedal == 1) {
					hardMedal.clipRegion = bronzeTrophy;
				}
			}
		}
	    
    }

	/**
	 * Takes effect at the next release, selection change or accept; textures already assigned stay
	 * in place until then.
	 */
	public static void hideMedals() {
		medalsVisible = false;
	}

	/**
	 * Set this before the scene is released so that release marks the medals and labels dirty and
	 * gives them textures.
	 */
	public static void showMedals() {
		medalsVisible = true;
		
	}
	
}
