/*
 * Builds the car-upgrade menu for a scene: option wheels for downforce, engine, suspension and
 * skin, a color picker, four material buttons, stat bars and a rotating store-promo panel. The
 * call order matters: setup creates the wheels and registers this scene as their listener,
 * loadAssets fetches textures and needs those wheels, and layoutWidgets positions everything using
 * the pack chosen in loadAssets. Wheel, button and picker events come back through onValueChanged
 * and onButtonClicked, which update carInfo or selectedPackIndex and call the subclass's refresh.
 * Subclasses call updateStats or applyCarStats to resize the upgrade gauges and the four
 * comparison bars for the selected car.
 */
package net.po.pequenosvelozestwo.upgrade;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.graphics.scene.ColorPicker;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.QuadSprite;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.input.controls.picker.ValueListener;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;
import net.po.pequenosvelozestwo.achievements.CarSetup;
import net.po.pequenosvelozestwo.achievements.Racer;
import net.po.pequenosvelozestwo.cars.CarModel;
import net.po.pequenosvelozestwo.race.RaceScreen;

public abstract class CarUpgradeScreen extends Scene implements ValueListener, ControlListener{

	/**
	 * These texts are looked up once, when the class is initialised, and are reused as prefixes
	 * for wheel button names in setup.
	 */
	protected static final String carSkinLabel=GameSettings.getString(R.string.car_skin);
	private static final String carSuspensionLabel=GameSettings.getString(R.string.car_suspension);
	private static final String carEngineLabel=GameSettings.getString(R.string.car_engine);
	private static final String carDownforceLabel=GameSettings.getString(R.string.car_downforce);
	private static final String getAtStoreText=GameSettings.getString(R.string.gen_getAtStore);
	/**
	 * Ends with a space so the score number can be appended directly, both here and in
	 * applyCarStats.
	 */
	protected static String performanceIndexPrefix=GameSettings.getString(R.string.car_performanceIndex)+" ";




	/**
	 * Info texts shown in the promo area instead of a store pack. They fill entries 3 to 7 of
	 * packNames.
	 */
	private static String menuInfo5=GameSettings.getString(R.string.menu_info5);
	private static String menuInfo4=GameSettings.getString(R.string.menu_info4);
	private static String menuInfo3=GameSettings.getString(R.string.menu_info3);
	private static String menuInfo2=GameSettings.getString(R.string.menu_info2);
	private static String menuInfo1=GameSettings.getString(R.string.menu_info1);

	public CarUpgradeScreen(SceneManager manager){
		super(manager);
	}

	/**
	 * Frame image that holds the four stat bars; layoutWidgets places each bar at a fraction of
	 * its height.
	 */
	protected SceneObject2 statsIcon=new SceneObject2(null,0,0);
	protected TextLabel2 performanceLabel=new TextLabel2(performanceIndexPrefix,0,0);

	/**
	 * Stat bars whose width applyCarStats sets to a ratio of 0.24 screen width.
	 */
	protected SceneObject2 speedBar=new SceneObject2(null,0,0);
	protected SceneObject2 handleBar=new SceneObject2(null,0,0);
	protected SceneObject2 accelBar=new SceneObject2(null,0,0);
	protected SceneObject2 stabBar=new SceneObject2(null,0,0);
	protected SceneObject2 lockIcon=new SceneObject2(null,0,0);

	protected TextLabel2 speedLabel=new TextLabel2(GameSettings.getString(R.string.car_speed),0,0);
	protected TextLabel2 handleLabel=new TextLabel2(GameSettings.getString(R.string.car_handle),0,0);
	protected TextLabel2 accelLabel=new TextLabel2(GameSettings.getString(R.string.car_accel),0,0);
	protected TextLabel2 stabLabel=new TextLabel2(GameSettings.getString(R.string.car_stab),0,0);

	protected TextureSprite rightArrowTexture=null;
	protected TextureSprite leftArrowTexture=null;
	protected TextureSprite rightFocusTexture=null;
	protected TextureSprite leftFocusTexture=null;


	/**
	 * Last color reported by the color picker through onValueChanged, read by the subclass during
	 * refresh.
	 */
	public Color carInfo=new Color(Color.WHITE);
	/**
	 * Set by the material buttons in onButtonClicked, then picked up by refresh.
	 */
	public int selectedPackIndex=0;

	/**
	 * Created in setup, so they are null until it runs.
	 */
	protected OptionWheel downforceSlider;
	protected OptionWheel engineSlider;
	protected OptionWheel suspensionSlider;
	protected OptionWheel skinSlider;

	/**
	 * Upgrade-level gauges; their width is the unit count over 5 times 0.25 screen width.
	 */
	protected SceneObject2 downforceGauge=new SceneObject2(null,0,0);
	protected SceneObject2 engineGauge=new SceneObject2(null,0,0);
	protected SceneObject2 suspensionGauge=new SceneObject2(null,0,0);
	protected ColorPicker colorPicker=new ColorPicker();


	/**
	 * Material buttons, textured in loadAssets and stacked in layoutWidgets.
	 */
	protected TextShape mat1Button=new TextShape("");
	protected TextShape mat2Button=new TextShape("");
	protected TextShape mat3Button=new TextShape("");
	protected TextShape mat4Button=new TextShape("");

	/**
	 * Shows a store pack logo only when loadAssets picks a pack index below 3; otherwise its
	 * texture is null.
	 */
	protected SceneObject2 promoImage=new SceneObject2();
	protected QuadSprite mainPanel=new QuadSprite(0,0,1,1);
	protected QuadSprite topPanel=new QuadSprite(0,0,1,1);
	protected QuadSprite bottomPanel=new QuadSprite(0,0,1,1);

	protected TextLabel2 loadingLabel=new TextLabel2(GameSettings.getString(R.string.gen_loading),0,0);
	protected TextLabel2 packNameLabel=new TextLabel2(GameSettings.getString(R.string.gen_loading),0,0);

	/**
	 * Must run before loadAssets and layoutWidgets, which both dereference the wheels built here.
	 * Skin has 5 entries, the other three have 6.
	 */
	public final void setup(){
		skinSlider=new OptionWheel(5,0,0,200,30);
		skinSlider.addListener(this);
		skinSlider.snapDistance=GameSettings.screenWidth*.08f;

		downforceSlider=new OptionWheel(6,0,0,200,30);
		downforceSlider.addListener(this);
		downforceSlider.snapDistance=GameSettings.screenWidth*.08f;

		engineSlider=new OptionWheel(6,0,0,200,30);
		engineSlider.addListener(this);
		engineSlider.snapDistance=GameSettings.screenWidth*.08f;

		suspensionSlider=new OptionWheel(6,0,0,200,30);
		suspensionSlider.addListener(this);
		suspensionSlider.snapDistance=GameSettings.screenWidth*.08f;

		// Entries 0 to 5 are labelled with the category text plus the index, and the index also
		// serves as the entry value.
		for(int i=0;i<6;i++){
			downforceSlider.setButton(i, carDownforceLabel+i, i+"");
		}

		for(int i=0;i<6;i++){
			engineSlider.setButton(i, carEngineLabel+i, i+"");
		}

		for(int i=0;i<6;i++){
			suspensionSlider.setButton(i, carSuspensionLabel+i, i+"");
		}

		// Skin names count from 1, so entry 0 is shown as the skin label plus "1".
		for(int i=0;i<5;i++){
			skinSlider.setButtonName(i,carSkinLabel+(i+1));
		}

		// Every button and the picker report to this scene, so all input ends up in
		// onButtonClicked or onValueChanged.
		mat1Button.addListener(this);
		mat2Button.addListener(this);
		mat3Button.addListener(this);
		mat4Button.addListener(this);
		colorPicker.setColorListener(this);
	}

	/**
	 * Loads textures, styles the wheels with arrow images, and picks which store pack or info text
	 * to promote.
	 */
	public final void loadAssets(){
		rightArrowTexture=ObjectLoader.getTexture("right.png");
		leftArrowTexture=ObjectLoader.getTexture("left.png");
		rightFocusTexture=ObjectLoader.getTexture("right_f.png");
		leftFocusTexture=ObjectLoader.getTexture("left_f.png");
		lockIcon.clipRegion=ObjectLoader.getTexture("lock.png");
		TextureSprite colors=ObjectLoader.getTexture("colors.jpg");
		colors.markDirty(true);
		colorPicker.background=colors;
		colorPicker.knob=ObjectLoader.getTexture("colorMarkerActive.png");
		colorPicker.overlay=ObjectLoader.getTexture("colorMarker.png");
		downforceGauge.clipRegion=ObjectLoader.getTexture("boost.jpg");
		engineGauge.clipRegion=ObjectLoader.getTexture("boost.jpg");
		suspensionGauge.clipRegion=ObjectLoader.getTexture("boost.jpg");
		mat1Button.setTexture(ObjectLoader.getTexture("mat1.jpg"));
		mat2Button.setTexture(ObjectLoader.getTexture("mat2.jpg"));
		mat3Button.setTexture(ObjectLoader.getTexture("mat3.jpg"));
		mat4Button.setTexture(ObjectLoader.getTexture("mat4.jpg"));
		mat1Button.setOverlayTexture(ObjectLoader.getTexture("mask.png"));
		mat2Button.setOverlayTexture(ObjectLoader.getTexture("mask.png"));
		mat3Button.setOverlayTexture(ObjectLoader.getTexture("mask.png"));
		mat4Button.setOverlayTexture(ObjectLoader.getTexture("mask.png"));


		// Entry spacing is 3% of screen width, so it scales with the display like the snap
		// distance set in setup.
		downforceSlider.itemSpacing=GameSettings.screenWidth*.03f;
		engineSlider.itemSpacing=GameSettings.screenWidth*.03f;
		suspensionSlider.itemSpacing=GameSettings.screenWidth*.03f;
		skinSlider.itemSpacing=GameSettings.screenWidth*.03f;
		downforceSlider.bindPrevious(leftArrowTexture);
		downforceSlider.bindNext(rightArrowTexture);
		downforceSlider.unbindPrevious(leftFocusTexture);
		downforceSlider.unbindNext(rightFocusTexture);

		engineSlider.bindPrevious(leftArrowTexture);
		engineSlider.bindNext(rightArrowTexture);
		engineSlider.unbindPrevious(leftFocusTexture);
		engineSlider.unbindNext(rightFocusTexture);

		suspensionSlider.bindPrevious(leftArrowTexture);
		suspensionSlider.bindNext(rightArrowTexture);
		suspensionSlider.unbindPrevious(leftFocusTexture);
		suspensionSlider.unbindNext(rightFocusTexture);

		skinSlider.bindPrevious(leftArrowTexture);
		skinSlider.bindNext(rightArrowTexture);
		skinSlider.unbindPrevious(leftFocusTexture);
		skinSlider.unbindNext(rightFocusTexture);

		statsIcon.clipRegion=ObjectLoader.getTexture("stats.png");
		speedBar.clipRegion=ObjectLoader.getTexture("boost.jpg");
		handleBar.clipRegion=ObjectLoader.getTexture("boost.jpg");
		accelBar.clipRegion=ObjectLoader.getTexture("boost.jpg");
		stabBar.clipRegion=ObjectLoader.getTexture("boost.jpg");

		// Unlock flags decide which pack is skipped when the random pick lands on something
		// already owned.
		GameProgress progress=GameApp.getProgress();
		// With eight pack names, Math.random()*8 truncates to 0..7. The chained checks below then
		// move the pick off packs the player already owns.
		selectedPack=(int)(Math.random()*packNames.length);
		if(selectedPack<0||selectedPack==packNames.length){
			selectedPack=0;
		}

		// Checked in order, so one pick can move several steps. For example, a pick of 0 with the
		// heavy pack and pack 1 owned but pack 2 not ends at 2.
		if(selectedPack==0&&progress.dClassUnlocked) selectedPack++;
		if(selectedPack==1&&progress.carPack1Unlocked) selectedPack++;
		if(selectedPack==2&&progress.carPack2Unlocked) selectedPack++;
		// When everything is unlocked, any pick still below 3 jumps by three into the info texts,
		// so 0 becomes 3 and 2 becomes 5.
		if(selectedPack<3&&progress.allUnlocked) selectedPack+=3;

		// Indexes below 3 have a matching entry in promoImageNames and get the store text on a
		// second line.
		if(selectedPack<3){
			packNameLabel.setText(packNames[selectedPack]+"\n"+getAtStoreText);
			TextureSprite promoLogo=ObjectLoader.getTexture(promoImageNames[selectedPack]);
			promoLogo.active=false;
			promoImage.clipRegion=promoLogo;
		}else{
			// Info texts can be long, so they are broken into lines of roughly 48 characters.
			packNameLabel.setText(wrapText(packNames[selectedPack],48));
			promoImage.clipRegion=null;
		}

	}

	/**
	 * Releases the textures requested in loadAssets by name, including every promo image name
	 * whichever one was shown.
	 */
	public final void unloadAssets(){
		ObjectLoader.unloadTexture("colors.jpg");
		ObjectLoader.unloadTexture("colorMarker.png");
		ObjectLoader.unloadTexture("colorMarkerActive.png");
		ObjectLoader.unloadTexture("lock.png");
		ObjectLoader.unloadTexture("boost.jpg");
		ObjectLoader.unloadTexture("stats.png");
		ObjectLoader.unloadTexture("mask.png");
		ObjectLoader.unloadTexture("mat1.jpg");
		ObjectLoader.unloadTexture("mat2.jpg");
		ObjectLoader.unloadTexture("mat3.jpg");
		ObjectLoader.unloadTexture("mat4.jpg");
		for(String s:promoImageNames){
			ObjectLoader.unloadTexture(s);
		}
	}

	/**
	 * Texts for a locked option. The pack names are fixed in parentheses, and careerName wraps the
	 * localised career label the same way.
	 */
	protected String lockedText=GameSettings.getString(R.string.gen_locked);
	protected String carPack1Name="(Car Pack 1)";
	protected String carPack2Name="(Car Pack 2)";
	protected String heavyCarsName="(Heavy Cars)";
	protected String careerName="("+GameSettings.getString(R.string.menu_career)+")";
	protected TextLabel2 lockedLabel=new TextLabel2(lockedText,0,0);

	/**
	 * Places every widget relative to currentBaseX and currentY, with ySpace as the vertical unit.
	 * It reads selectedPack, so loadAssets should run first.
	 */
	public final void layoutWidgets(float currentBaseX,float currentY,float ySpace){
		// The buttons sit just right of the color picker (0.42 screen width wide, plus a 0.01
		// gap). They step down by 1.1 ySpace, which equals their height, so they touch.
		mat1Button.x=currentBaseX+GameSettings.screenWidth*.42f+GameSettings.screenWidth*.01f;
		mat1Button.y=currentY+ySpace*1.7f;
		mat1Button.setSize(ySpace*2,ySpace*1.1f);

		mat2Button.x=currentBaseX+GameSettings.screenWidth*.42f+GameSettings.screenWidth*.01f;
		mat2Button.y=currentY+ySpace*2.8f;
		mat2Button.setSize(ySpace*2,ySpace*1.1f);

		mat3Button.x=currentBaseX+GameSettings.screenWidth*.42f+GameSettings.screenWidth*.01f;
		mat3Button.y=currentY+ySpace*3.9f;
		mat3Button.setSize(ySpace*2,ySpace*1.1f);

		mat4Button.x=currentBaseX+GameSettings.screenWidth*.42f+GameSettings.screenWidth*.01f;
		mat4Button.y=currentY+ySpace*5.0f;
		mat4Button.setSize(ySpace*2,ySpace*1.1f);

		// These ratios are fractions of the picker's size and are used only to set the picker
		// bounds and marker positions below.
		skinTopRatio=0.85f;
		skinBottomRatio=0.93f;

		colorGapRatio=0.0865f;
		colorFillRatio=0.921f;
		colorTopRatio=0.071f;
		colorBottomRatio=0.821f;

		// The picker spans 0.42 screen width and 4.2 ySpace, starting 1.8 ySpace below currentY.
		colorPicker.x=currentBaseX;
		colorPicker.y=currentY+ySpace*1.8f;
		colorPicker.setSize(GameSettings.screenWidth*.42f,ySpace*4.2f);

		// place the primary marker centred between its bounds, near the bottom of the picker
		colorPicker.cursorMinX=colorTopRatio;
		colorPicker.cursorMinY=colorGapRatio;
		colorPicker.cursorMaxX=colorBottomRatio;
		colorPicker.cursorMaxY=colorFillRatio;
		colorPicker.cursorMarker.setSize(colorPicker.right*.08f,colorPicker.right*.08f);
		// With the ratios above, the centre is (0.071+0.821)/2 = 0.446 of the picker width, and
		// half the marker size is subtracted so the marker is centred there.
		colorPicker.cursorMarker.x=(colorTopRatio+colorBottomRatio)*colorPicker.right*.5f+colorPicker.x-colorPicker.cursorMarker.right*.5f;
		colorPicker.cursorMarker.y=colorPicker.y+colorPicker.top*(colorFillRatio*.95f)-colorPicker.cursorMarker.top*.5f;

		// place the secondary marker centred between its bounds, near the top of the picker
		colorPicker.areaMinX=skinTopRatio;
		colorPicker.areaMinY=colorGapRatio;
		colorPicker.areaMaxX=skinBottomRatio;
		colorPicker.areaMaxY=colorFillRatio;
		colorPicker.secondaryMarker.setSize(colorPicker.right*.08f,colorPicker.right*.08f);
		// Here the centre is (0.85+0.93)/2 = 0.89 of the picker width, and the y uses 0.95 of the
		// 0.0865 gap ratio.
		colorPicker.secondaryMarker.x=(skinTopRatio+skinBottomRatio)*colorPicker.right*.5f+colorPicker.x-colorPicker.secondaryMarker.right*.5f;
		colorPicker.secondaryMarker.y=colorGapRatio*.95f*colorPicker.top+colorPicker.y-colorPicker.secondaryMarker.top*.5f;


		// The wheels are stacked at 2, 3.5 and 5 ySpace; the skin wheel shares row 5 with
		// suspension but is slightly wider.
		downforceSlider.x=0;
		downforceSlider.y=currentY+ySpace*2;
		downforceSlider.top=ySpace*.9f;
		downforceSlider.right=GameSettings.screenWidth*.4f;
		downforceSlider.buttonStyle=2;

		skinSlider.x=0;
		skinSlider.y=currentY+ySpace*5;
		skinSlider.top=ySpace*.9f;
		skinSlider.right=GameSettings.screenWidth*.45f;
		skinSlider.buttonStyle=2;

		// The lock text and icon fall in the same vertical band as the upgrade wheels.
		lockedLabel.x=GameSettings.screenWidth*.15f;
		lockedLabel.y=currentY+ySpace*3.5f;
		lockedLabel.setScale(GameSettings.screenWidth*.04f);
		lockedLabel.alignment=2;

		lockIcon.x=GameSettings.screenWidth*.24f;
		lockIcon.y=currentY+ySpace*2.75f;
		lockIcon.setSize(GameSettings.screenWidth*.08f,GameSettings.screenWidth*.08f);

		// Each gauge sits 0.2 ySpace below its wheel and is half a ySpace tall.
		downforceGauge.x=GameSettings.screenWidth*.075f;
		downforceGauge.y=currentY+ySpace*2.2f;
		downforceGauge.top=ySpace*.5f;
		// The gauges start from the current paint setup's units. applyCarStats later redraws them
		// against the same 0.25 width base.
		downforceGauge.right=GameSettings.screenWidth*.25f*(RaceScreen.carPaint.downforceUnits/5f);

		engineSlider.x=0;
		engineSlider.y=currentY+ySpace*3.5f;
		engineSlider.top=ySpace*.9f;
		engineSlider.right=GameSettings.screenWidth*.4f;
		engineSlider.buttonStyle=2;

		engineGauge.x=GameSettings.screenWidth*.075f;
		engineGauge.y=currentY+ySpace*3.7f;
		engineGauge.top=ySpace*.5f;
		engineGauge.right=GameSettings.screenWidth*.25f*(RaceScreen.carPaint.engineUnits/5f);

		suspensionSlider.x=0;
		suspensionSlider.y=currentY+ySpace*5;
		suspensionSlider.top=ySpace*.9f;
		suspensionSlider.right=GameSettings.screenWidth*.4f;
		suspensionSlider.buttonStyle=2;

		suspensionGauge.x=GameSettings.screenWidth*.075f;
		suspensionGauge.y=currentY+ySpace*5.2f;
		suspensionGauge.top=ySpace*.5f;
		suspensionGauge.right=GameSettings.screenWidth*.25f*(RaceScreen.carPaint.suspensionUnits/5f);

		// Label sizes follow screen height while most widths follow screen width, so proportions
		// shift on different aspect ratios.
		performanceLabel.setScale(GameSettings.screenHeight*.058f);
		performanceLabel.x=GameSettings.screenWidth*.1f;
		performanceLabel.y=currentY+ySpace*1.1f;

		// Right-aligned: the frame starts 0.325 screen width from the right edge and is 0.27 wide.
		statsIcon.x=GameSettings.screenWidth-GameSettings.screenWidth*.325f;
		statsIcon.y=currentY+ySpace*2f;
		statsIcon.setSize(GameSettings.screenWidth*.27f,ySpace*4);

		// Bars start 7.5% into the frame and sit at 0.1, 0.36, 0.62 and 0.883 of its height. Each
		// label is at the bar's horizontal midpoint, 1.2 bar heights above it.
		speedBar.x=statsIcon.x+statsIcon.right*.075f;
		speedBar.y=statsIcon.y+statsIcon.top*0.1f;
		speedBar.setSize(GameSettings.screenWidth*.24f,statsIcon.top*.042f);
		speedLabel.x=speedBar.x+speedBar.right*0.5f;
		speedLabel.y=speedBar.y-speedBar.top*1.2f;
		speedLabel.setScale(GameSettings.screenWidth*.035f);
		speedLabel.alignment=2;

		handleBar.x=statsIcon.x+statsIcon.right*.075f;
		handleBar.y=statsIcon.y+statsIcon.top*0.36f;
		handleBar.setSize(GameSettings.screenWidth*.24f,statsIcon.top*.042f);
		handleLabel.x=handleBar.x+handleBar.right*0.5f;
		handleLabel.y=handleBar.y-handleBar.top*1.2f;
		handleLabel.setScale(GameSettings.screenWidth*.035f);
		handleLabel.alignment=2;

		accelBar.x=statsIcon.x+statsIcon.right*.075f;
		accelBar.y=statsIcon.y+statsIcon.top*0.62f;
		accelBar.setSize(GameSettings.screenWidth*.24f,statsIcon.top*.042f);
		accelLabel.x=accelBar.x+accelBar.right*0.5f;
		accelLabel.y=accelBar.y-accelBar.top*1.2f;
		accelLabel.setScale(GameSettings.screenWidth*.035f);
		accelLabel.alignment=2;

		stabBar.x=statsIcon.x+statsIcon.right*.075f;
		stabBar.y=statsIcon.y+statsIcon.top*0.883f;
		stabBar.setSize(GameSettings.screenWidth*.24f,statsIcon.top*.042f);
		stabLabel.x=stabBar.x+stabBar.right*0.5f;
		stabLabel.y=stabBar.y-stabBar.top*1.2f;
		stabLabel.setScale(GameSettings.screenWidth*.035f);
		stabLabel.alignment=2;

		loadingLabel.setScale(GameSettings.screenHeight*.09f);
		loadingLabel.x=GameSettings.screenWidth*.75f;
		loadingLabel.y=GameSettings.screenHeight*.8f;
		loadingLabel.alignment=2;

		// Store packs get two lines of text beside the promo image; info texts have no image, so
		// they are placed at mid-width.
		if(selectedPack<3){
			packNameLabel.setScale(GameSettings.screenHeight*.08f);
			packNameLabel.x=GameSettings.screenWidth*.65f;
			packNameLabel.y=GameSettings.screenHeight*.3f;
			packNameLabel.alignment=0;
		}else{
			packNameLabel.setScale(GameSettings.screenHeight*.08f);
			packNameLabel.x=GameSettings.screenWidth*.5f;
			packNameLabel.y=GameSettings.screenHeight*.4f;
			packNameLabel.alignment=2;
		}

		// Panels span the full screen width; the two thin bars are 0.6% of screen height tall.
		mainPanel.right=GameSettings.screenWidth;
		mainPanel.top=GameSettings.screenHeight;
		mainPanel.scale=0.6f;
		topPanel.y=GameSettings.screenHeight*.185f;
		topPanel.right=GameSettings.screenWidth;
		topPanel.top=GameSettings.screenHeight*.006f;
		topPanel.scale=0.9f;
		// The promo image starts at 0.2 screen height and is 0.25 screen width tall, so this line
		// sits 0.02 screen height below it.
		bottomPanel.y=GameSettings.screenHeight*.2f+GameSettings.screenWidth*.25f+GameSettings.screenHeight*.02f;
		bottomPanel.right=GameSettings.screenWidth;
		bottomPanel.top=GameSettings.screenHeight*.006f;
		bottomPanel.scale=0.9f;

		// The promo image's height equals the 0.25 screen width used for the bottom panel offset
		// above.
		promoImage.setSize(GameSettings.screenWidth*.425f,GameSettings.screenWidth*.25f);
		promoImage.x=GameSettings.screenWidth*.125f;
		promoImage.y=GameSettings.screenHeight*.200f;


	}

	/**
	 * Maps the buttons to indices out of visual order: the first button gives 1, the second 3, the
	 * third 0, the fourth 2. Only one comparison can match, and each match triggers refresh.
	 */
	public final void onButtonClicked(InputControl button){
		if(button==mat1Button){
			selectedPackIndex=1;
			refresh();
		}
		if(button==mat2Button){
			selectedPackIndex=3;
			refresh();
		}if(button==mat3Button){
			selectedPackIndex=0;
			refresh();
		}
		if(button==mat4Button){
			selectedPackIndex=2;
			refresh();
		}

	}
	/**
	 * Written only by layoutWidgets and read there for the picker bounds and marker positions.
	 */
	private float colorTopRatio;
	private float colorBottomRatio;
	private float colorGapRatio;
	private float colorFillRatio;
	private float skinTopRatio;
	private float skinBottomRatio;
	/**
	 * Index into packNames chosen in loadAssets; values below 3 also index promoImageNames.
	 */
	private int selectedPack=0;
	/**
	 * Splits on single spaces and counts each word plus one for its separator. Once the running
	 * total exceeds limit, a newline follows that word and the count restarts.
	 */
	private static String wrapText(String str,int limit){
		String delims = "[ ]";
		String[] words = str.split(delims);
		String res="";
		int total=0;
		// Example with limit 48 and ten-letter words: totals run 11, 22, 33, 44, 55, so the break
		// comes after the fifth word. The result always ends with a space or a newline.
		for(int i=0;i<words.length;i++){
			String word=words[i];
			total+=word.length()+1;
			res+=word;
			if(total>limit){
				res+="\n";
				total=0;
			}else{
				res+=" ";
			}

		}
		return res;
	}
	/**
	 * Called after any button or color change; subclasses rebuild their view from carInfo,
	 * selectedPackIndex and the wheel values.
	 */
	protected abstract void refresh();
	/**
	 * Indexed by selectedPack, so its order must match the first three entries of packNames.
	 */
	private String[] promoImageNames={
			"cp0_promo.jpg","cp1_promo.jpg","cp2_promo.jpg",

	};
	/**
	 * Entries 0 to 2 are store packs with promo images; 3 to 7 are the info texts reached when
	 * owned packs are skipped.
	 */
	private String[] packNames={
			"Heavy Car Pack",
			"Car Pack 1",
			"Car Pack 2",
			menuInfo1,
			menuInfo2,
			menuInfo3,
			menuInfo4,
			menuInfo5
	};
	/**
	 * Color picker callback: keeps the reported color and refreshes the view.
	 */
	@Override
	public final void onValueChanged(Color car){
		carInfo=car;
		refresh();
	}
	/**
	 * Forwards the CarSetup unit counts with no opponents, so the opponent selection step is
	 * skipped.
	 */
	protected final void updateStats(int currentCar, CarSetup stats,CarModel[] cars, Racer[] opponents){
		applyCarStats(currentCar,stats.downforceUnits,stats.engineUnits,stats.suspensionUnits,cars,null);
	}
	/**
	 * Resizes the three upgrade gauges, marks which opponent is selected, then scales the four
	 * stat bars between the weakest and strongest cars in the three car groups.
	 */
	protected final void applyCarStats(int currentCar, int downforce, int engine, int suspension, CarModel[] cars, Racer[] opponents){
		// At 5 units the gauge reaches the full 0.25 screen width; at 3 it reaches 0.6 of that.
		downforceGauge.right=GameSettings.screenWidth*0.25f*(downforce/5f);
		engineGauge.right=GameSettings.screenWidth*0.25f*(engine/5f);
		suspensionGauge.right=GameSettings.screenWidth*0.25f*(suspension/5f);
		// Marks only the opponent at currentCar as selected; null slots are left alone.
		if(opponents!=null){
			for(int i=0;i<cars.length;i++){
				if(opponents[i]!=null) opponents[i].selected=i==currentCar;
			}
		}

		// The normalising range comes from all three groups, not only the cars passed in, so the
		// bars are comparable across packs.
		CarModel[][] packs={GameProgress.carGroup1,GameProgress.carGroup2,GameProgress.carGroup3};

		// Minimums start at Float.MAX_VALUE and maximums at 0, so the first non-null car sets
		// both.
		float maxHandling=0;
		float maxSpeed=0;
		float minHandling=Float.MAX_VALUE;
		float minSpeed=Float.MAX_VALUE;
		float minDownforce=Float.MAX_VALUE;
		float maxStability=0;
		float maxDownforce=0;
		float minStability=Float.MAX_VALUE;

		for(int pack=0;pack<packs.length;pack++){
			CarModel[] thisPack=packs[pack];
			for(int car=0;car<thisPack.length;car++){
				if(thisPack[car]!=null){
					// The minimums use level -1 and the maximums level 6 (steering uses 1), giving
					// a range wider than the selectable levels.
					if(minSpeed>thisPack[car].calcPower((byte)-1,(byte)0)){
						minSpeed=thisPack[car].calcPower((byte)-1,(byte)0);
					}
					if(minDownforce>thisPack[car].calcDownforce((byte)-1)){
						minDownforce=thisPack[car].calcDownforce((byte)-1);
					}
					if(minHandling>thisPack[car].calcSteering((byte)-1)){
						minHandling=thisPack[car].calcSteering((byte)-1);
					}
					if(minStability>thisPack[car].calcSuspension((byte)-1)){
						minStability=thisPack[car].calcSuspension((byte)-1);
					}

					if(maxSpeed<thisPack[car].calcPower((byte)6,(byte)0)){
						maxSpeed=thisPack[car].calcPower((byte)6,(byte)0);
					}
					if(maxDownforce<thisPack[car].calcDownforce((byte)6)){
						maxDownforce=thisPack[car].calcDownforce((byte)6);
					}
					if(maxHandling<thisPack[car].calcSteering((byte)1)){
						maxHandling=thisPack[car].calcSteering((byte)1);
					}
					if(maxStability<thisPack[car].calcSuspension((byte)6)){
						maxStability=thisPack[car].calcSuspension((byte)6);
					}
				}
			}
		}
		// Each ratio is the car's value above the minimum, divided by 1.1 times the range. A car
		// at the maximum gets 1/1.1, about 0.91, so no bar fills its full width.
		float speedRatio=(cars[currentCar].calcPower((byte)engine,(byte)downforce)-minSpeed)/((maxSpeed-minSpeed)*1.1f);
		float downforceRatio=(cars[currentCar].calcDownforce((byte)downforce)-minDownforce)/((maxDownforce-minDownforce)*1.1f);
		float handlingRatio=(cars[currentCar].calcSteering((byte)1)-minHandling)/((maxHandling-minHandling)*1.1f);
		float stabRatio=(cars[currentCar].calcSuspension((byte)suspension)-minStability)/((maxStability-minStability)*1.1f);

		// Shows the score for the given units after the prefix.
		performanceLabel.setText(performanceIndexPrefix+cars[currentCar].calcScore(downforce,engine,suspension));

		// Negative ratios are clamped to 0 so bar widths never go below zero; there is no upper
		// clamp.
		if(speedRatio<0) speedRatio=0;
		if(downforceRatio<0) downforceRatio=0;
		if(handlingRatio<0) handlingRatio=0;
		if(stabRatio<0) stabRatio=0;
		// Bars scale against 0.24 screen width, the same width layoutWidgets gave them.
		speedBar.right=speedRatio*(GameSettings.screenWidth*.24f);
		handleBar.right=downforceRatio*(GameSettings.screenWidth*.24f);
		accelBar.right=handlingRatio*(GameSettings.screenWidth*.24f);
		stabBar.right=stabRatio*(GameSettings.screenWidth*.24f);

	}

}
