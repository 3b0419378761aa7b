/*
 * Runs the in-game store screen. It lays out three product rows per page with a pager, fetches the
 * catalogue and the owned purchases through GameEngine requests, and opens a detail dialog from
 * which a purchase is queued. Replies come back through the billing callbacks. onItemDataReceived
 * stores the catalogue and sets the page count, while onPurchaseUpdatesReceived,
 * onPurchaseCompleted(ProductRecord) and onPurchaseFailed all pass each record to onEventReleased,
 * which updates owned items, unlock flags and messages. Icons and promo images arrive later in
 * onTextureLoaded, keyed by the request id given to ObjectLoader.loadAsync, and the static SKU,
 * owned and pending collections outlive any single instance.
 */
package net.po.pequenosvelozestwo.race;

import android.content.ComponentName;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Listener;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.SceneManager;
import net.po.enceladus.core.billing.BillingListener;
import net.po.enceladus.core.billing.BillingManager;
import net.po.enceladus.core.billing.ProductRecord;
import net.po.enceladus.core.billing.ResponseCode;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.core.http.NetworkUtils;
import net.po.enceladus.errors.EngineRuntimeException;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.graphics.scene.ControlListener;
import net.po.enceladus.graphics.scene.InputControl;
import net.po.enceladus.graphics.scene.OptionWheel;
import net.po.enceladus.graphics.scene.QuadSprite;
import net.po.enceladus.graphics.scene.SceneRenderer;
import net.po.enceladus.graphics.scene.TextShape;
import net.po.enceladus.render.TextureSprite;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;
import net.po.pequenosvelozestwo.R;

/**
 * This class represents the screen wherein the user is able to select
 * and purchase various kinds of items.
 */
public final class StoreScreen extends Scene implements ControlListener, BillingListener, Listener
{

	/**
	 * Shared progress object taken from GameApp. onEventReleased and onPurchaseUpdatesReceived set
	 * and clear its unlock flags, and each of those changes is followed by a GameApp save call.
	 */
	private GameProgress unlockState;
	
	/**
	 * Localized message texts, read once when the class is loaded. The confirmed texts are reached
	 * by SKU through confirmationTexts, and the failure texts are joined with a product
	 * description in onEventReleased.
	 */
	private final static String purchaseCancelledText = GameSettings.getString(R.string.store_purchaseCancelled);
	
	private final static String transactionProblemText = GameSettings.getString(R.string.store_transactionProblem);
	
	private final static String donationCancelledText = GameSettings.getString(R.string.store_donationCancelled);
	
	private final static String purchaseConfirmedAllText = GameSettings.getString(R.string.store_purchaseConfirmedAll);
	
	private final static String purchaseConfirmedTracksText = GameSettings.getString(R.string.store_purchaseConfirmedTracks);
	
	private final static String purchaseConfirmedCarsText = GameSettings.getString(R.string.store_purchaseConfirmedCars);
	
	private final static String donationConfirmedText = GameSettings.getString(R.string.store_donationConfirmed);
	
	private final static String defaultConfirmedText = GameSettings.getString(R.string.store_defaultConfirmed);
	
	private final static String pageText = GameSettings.getString(R.string.store_page);
	
	private final static String beingProcessedPurchaseText = GameSettings.getString(R.string.store_beingProcessedPurchase);
	
	private final static String beingProcessedDonationText = GameSettings.getString(R.string.store_beingProcessedDonation);
	
	/**
	 * SKUs sent with every store request. The constructor fills it with eight entries, and unload
	 * also uses it to name the icon textures as SKU plus .png.
	 */
	public final static ArrayList productIds = new ArrayList();
	
	/**
	 * ProductRecord objects the store reports as owned. It stays null until the first OK
	 * purchase-updates reply or the first record with response code "0", and refreshPage treats
	 * null as owning nothing.
	 */
	private static Set ownedItems;
	
	/**
	 * Maps each SKU to the text shown once its purchase is confirmed. Both donations share one
	 * text, and the D class and both car packs use the default text; onEventReleased also falls
	 * back to the default for SKUs missing here.
	 */
	private static Map confirmationTexts = new HashMap();
	
	/**
	 * Purchases started from this screen and not yet settled. pendingOrderIds holds the time-based
	 * ids made by the buy button and pendingSkus holds the SKUs. onEventReleased reports a result
	 * to the user only for records that match one of them, and it removes both entries once it has
	 * handled a record.
	 */
	private static HashSet pendingOrderIds = new HashSet();
	private static HashSet pendingSkus = new HashSet();

	/**
	 * Registers the eight SKUs and their confirmation texts and keeps the shared progress object.
	 * Widgets get their positions later, in onStop, and their layers in initialize.
	 */
	public StoreScreen(final SceneManager manager)
	{
		super(manager);

		productIds.add(GameProgress.dClassKey);
		productIds.add(GameProgress.allKey);
		productIds.add(GameProgress.donationKeyOne);
		productIds.add(GameProgress.allCarsKey);
		productIds.add(GameProgress.tracksUnlockKey);
		productIds.add(GameProgress.donationKeyTwo);
		productIds.add(GameProgress.carPack1Key);
		productIds.add(GameProgress.carPack2Key);

		confirmationTexts.put(GameProgress.donationKeyOne, donationConfirmedText);
		confirmationTexts.put(GameProgress.donationKeyTwo, donationConfirmedText);
		confirmationTexts.put(GameProgress.allCarsKey, purchaseConfirmedCarsText);
		confirmationTexts.put(GameProgress.tracksUnlockKey, purchaseConfirmedTracksText);
		confirmationTexts.put(GameProgress.allKey, purchaseConfirmedAllText);
		confirmationTexts.put(GameProgress.dClassKey, defaultConfirmedText);
		confirmationTexts.put(GameProgress.carPack1Key, defaultConfirmedText);
		confirmationTexts.put(GameProgress.carPack2Key, defaultConfirmedText);

		unlockState = GameApp.getProgress();

	}

	/**
	 * Full-screen background; onStop sizes it and load gives it its texture.
	 */
	private SceneObject2 backdrop = new SceneObject2(null, 0, 0);

	private SceneObject2 decorA = new SceneObject2(null, 0, 0);
	private SceneObject2 decorB = new SceneObject2(null, 0, 0);

	private TextShape moreInfoButton1 = new TextShape(GameSettings.getString(R.string.gen_moreinfo));
	private TextShape moreInfoButton2 = new TextShape(GameSettings.getString(R.string.gen_moreinfo));
	private TextShape moreInfoButton3 = new TextShape(GameSettings.getString(R.string.gen_moreinfo));

	private TextLabel2 productName1 = new TextLabel2("", 0, 0);
	private TextLabel2 productName2 = new TextLabel2("", 0, 0);
	private TextLabel2 productName3 = new TextLabel2("", 0, 0);

	private TextLabel2 productPrice1 = new TextLabel2("", 0, 0);
	private TextLabel2 productPrice2 = new TextLabel2("", 0, 0);
	private TextLabel2 productPrice3 = new TextLabel2("", 0, 0);

	private SceneObject2 productIcon1 = new SceneObject2();
	private SceneObject2 productIcon2 = new SceneObject2();
	private SceneObject2 productIcon3 = new SceneObject2();

	/**
	 * Parallel arrays over the three product rows, so slot i of each array belongs to row i.
	 * refreshPage, release and onTextureLoaded all index them by slot.
	 */
	private TextLabel2[] productNames =
	{ productName1, productName2, productName3 };

	private TextLabel2[] productPrices =
	{ productPrice1, productPrice2, productPrice3 };

	private SceneObject2[] productIcons =
	{ productIcon1, productIcon2, productIcon3 };

	private TextShape[] moreInfoButtons =
	{ moreInfoButton1, moreInfoButton2, moreInfoButton3 };

	/**
	 * Records shown in the three rows of the current page, with null for an empty row. The
	 * more-info buttons read them to fill the dialog.
	 */
	private ProductRecord[] productsOnPage = new ProductRecord[3];
	/**
	 * Product shown in the detail dialog. The buy button acts only while this is set, and cancel
	 * and goToMenu clear it.
	 */
	private ProductRecord selectedProduct = null;
	/**
	 * Request id for the dialog's promo image. It starts at -1 and is decremented before every
	 * dialog opening and on every cancel, so each promo load gets a fresh negative id.
	 * onTextureLoaded can then tell the latest request from older ones, while product icons use
	 * non-negative ids.
	 */
	private int selectedIndex = -1;

	private String okText = GameSettings.getString(R.string.gen_ok);
	private String cancelText = GameSettings.getString(R.string.gen_cancel);
	/**
	 * Dialog frame, a copy of the row icon, and the promo image that onLoad cross-fades against
	 * confirmMessage.
	 */
	private SceneObject2 confirmBox = new SceneObject2();
	private SceneObject2 confirmIcon = new SceneObject2();
	private SceneObject2 confirmImage = new SceneObject2();

	private TextLabel2 confirmTitle = new TextLabel2("", 0, 0);
	private TextLabel2 confirmMessage = new TextLabel2("", 0, 0);

	private TextShape buyButton = new TextShape(GameSettings.getString(R.string.gen_buy),
			0, 0, 200, 30);
	private TextShape cancelButton = new TextShape(cancelText, 0, 0, 200, 30);

	private SceneObject2 spareBox = new SceneObject2();
	private TextLabel2 dialogDetail1 = new TextLabel2("", 0, 0);
	private TextLabel2 dialogDetail2 = new TextLabel2("", 0, 0);
	private TextShape okButton = new TextShape(okText, 0, 0, 200, 30);

	/**
	 * The status text and the error text share one spot in the middle of the screen; release,
	 * onLoad and onItemDataReceived decide which of the two is switched on.
	 */
	private TextLabel2 loadingLabel = new TextLabel2(GameSettings.getString(R.string.store_loading), 0, 0);
	private TextLabel2 errorLabel = new TextLabel2(GameSettings.getString(R.string.store_error), 0, 0);

	private TextShape retryButton = new TextShape(GameSettings.getString(R.string.gen_retry), 0, 0, 200, 30);
	private TextShape dataSettingsButton = new TextShape(GameSettings.getString(R.string.gen_datasettings),
			0, 0, 200, 30);
	private TextShape wifiSettingsButton = new TextShape(GameSettings.getString(R.string.gen_wifisettings),
			0, 0, 200, 30);

	private TextShape backButton = new TextShape(GameSettings.getString(R.string.gen_back), 0, 0, 200, 30);

	/**
	 * Its y is set from its own scale in onStop, and every row position is measured from below it.
	 */
	private TextLabel2 titleLabel = new TextLabel2("Tiny Little Store", 0, 0);

	/**
	 * Black overlay at 0.6 opacity, stretched over the whole screen by onStop and switched on and
	 * off together with the dialog.
	 */
	private QuadSprite focusBox = new QuadSprite(0, 0, 1, 1);

	private SceneObject2 leftFrame = new SceneObject2();
	private SceneObject2 rightFrame = new SceneObject2();
	private SceneObject2 topBand = new SceneObject2();
	private SceneObject2 bottomBand = new SceneObject2();

	/**
	 * Counts onLoad calls; every 30th call rechecks the network while the offline buttons are up.
	 */
	private long frameCounter = 0;
	/**
	 * Page selector with one button per page whose value is the page index. Its selectedIndex2 is
	 * the page that refreshPage and onTextureLoaded work with.
	 */
	private OptionWheel pager;

	/**
	 * Registered as components 0, 1 and 2 in initialize: the background, the store contents, and
	 * the purchase dialog.
	 */
	private SceneRenderer backgroundLayer;
	private SceneRenderer mainLayer;
	private SceneRenderer dialogLayer;

	/**
	 * Catalogue from the last OK onItemDataReceived, as a List of ProductRecord. It is null until
	 * then, and release and onLoad take null as the cue to request it.
	 */
	private List products;
	/**
	 * Counts onLoad calls while the dialog is open. It drives the 210-tick cross-fade and is reset
	 * to 0 whenever the dialog opens.
	 */
	private int animationTick = 0;

	/**
	 * Returns the screen to its list state each time it is called. It closes the dialog, shows the
	 * pager only when there is more than one page, and picks which status widgets to show. With no
	 * network it shows the error text with the Wi-Fi and data settings buttons. With a network it
	 * keeps a catalogue already loaded, queues a catalogue request, or shows the unavailable text
	 * when game services are not ready. It then reapplies the layout through onStop and gives
	 * focus to the pager.
	 */
	@Override
	public final void release()
	{

		selectedProduct = null;

		// Example: a catalogue of 7 items gives 3 pager buttons, so the pager is on; with a single
		// button it stays off.
		pager.dirty = (pager.buttons == null ? 0 : pager.buttons.length) > 1;

		confirmBox.dirty = false;
		confirmIcon.dirty = false;
		confirmMessage.dirty = false;
		confirmTitle.dirty = false;
		buyButton.dirty = false;
		cancelButton.dirty = false;
		focusBox.dirty = false;
		focusBox.color = Color.BLACK;

		for (int i = 0; i < productNames.length; i++)
		{
			productIcons[i].dirty = false;
			moreInfoButtons[i].dirty = false;
		}

		retryButton.dirty = false;
		errorLabel.dirty = false;
		wifiSettingsButton.dirty = false;
		dataSettingsButton.dirty = false;

		// Queued on every call while services are ready; onLoad repeats the same request only
		// while ownedItems is still null.
		if (GameEngine.isGameServicesReady())
			GameEngine.queueRequest(this, "net.po.pequenosvelozestwo", productIds);

		// Resets the text, because an earlier pass may have replaced it with the unavailable
		// message.
		loadingLabel.setText(GameSettings.getString(R.string.store_loading));

		if (!NetworkUtils.isNetworkConnected())
		{
			errorLabel.setText(GameSettings.getString(R.string.gen_inetoff));
			wifiSettingsButton.dirty = true;
			dataSettingsButton.dirty = true;
			retryButton.dirty = false;
			errorLabel.dirty = true;
			loadingLabel.dirty = false;
		}
		else
		{
			errorLabel.setText(GameSettings.getString(R.string.gen_retry));
			wifiSettingsButton.dirty = false;
			dataSettingsButton.dirty = false;
			errorLabel.dirty = false;
			retryButton.dirty = false;

			// A catalogue fetched earlier is kept, so the rows show what refreshPage last put in
			// them instead of waiting on the store again.
			if (products != null && GameEngine.isGameServicesReady())
				loadingLabel.dirty = false;
			else if (GameEngine.isGameServicesReady())
			{
				loadingLabel.dirty = true;
				GameEngine.queueRequestWithList(this, "net.po.pequenosvelozestwo", productIds);
			}
			else
			{
				loadingLabel.setText(GameSettings.getString(R.string.store_unavailable));
				loadingLabel.dirty = true;
			}

		}

		// onStop holds the whole layout as fractions of the screen size, so every position is
		// recomputed here on each release.
		this.onStop();

		// Drops the icon references of the previous visit; onTextureLoaded sets them again after
		// the next refreshPage.
		productIcons[0].clipRegion = null;
		productIcons[1].clipRegion = null;
		productIcons[2].clipRegion = null;

		mainLayer.selectChild(pager);

	}

	/**
	 * Positions and sizes every widget from GameSettings.screenWidth and screenHeight, using
	 * fractions only, so rerunning it fits the layout to the current size. Row spacing is taken
	 * from the title: startpt is the bottom of the title and movstep is one eighth of the height
	 * below it. Rows sit at startpt plus 1, 2.8 and 4.6 steps.
	 */
	@Override
	public final void onStop()
	{

		backdrop.setSize(GameSettings.screenWidth, GameSettings.screenHeight);

		backdrop.x = 0;
		backdrop.y = 0;

		titleLabel.setScale(GameSettings.screenHeight * 0.12f);
		titleLabel.x = GameSettings.screenWidth * 0.35f;
		titleLabel.y = titleLabel.getScale();
		titleLabel.alignment = 2;

		focusBox.right = GameSettings.screenWidth;
		focusBox.top = GameSettings.screenHeight;
		focusBox.opacity = 0.6f;

		// Example: on a screen 480 pixels high the title scale and y are both 57.6, so startpt is
		// 115.2 and movstep is (480 - 115.2) / 8 = 45.6.
		float startpt = titleLabel.y + titleLabel.getScale();

		float movstep = (GameSettings.screenHeight - startpt) / 8.0f;

		leftFrame.x = -GameSettings.screenWidth * 0.07f;
		leftFrame.y = 0;
		leftFrame.right = GameSettings.screenWidth * 0.4f;
		leftFrame.top = GameSettings.screenHeight;

		rightFrame.x = GameSettings.screenWidth * 0.67f;
		rightFrame.y = 0;
		rightFrame.right = GameSettings.screenWidth * 0.4f;
		rightFrame.top = GameSettings.screenHeight;

		topBand.x = GameSettings.screenWidth * 0.05f;
		topBand.y = GameSettings.screenHeight * 0.02f;
		topBand.right = GameSettings.screenWidth * 0.9f;
		topBand.top = GameSettings.screenHeight * 0.2f;

		bottomBand.x = 0;
		bottomBand.y = GameSettings.screenHeight * 0.22f;
		bottomBand.right = GameSettings.screenWidth;
		bottomBand.top = GameSettings.screenHeight * 0.64f;

		pager.x = GameSettings.screenWidth * 0.55f;
		pager.y = titleLabel.y * 0.6f;
		pager.top = movstep * 0.9f;
		pager.right = GameSettings.screenWidth * 0.42f;

		// Row 1 sits at startpt plus one step, and rows 2 and 3 follow at 2.8 and 4.6 steps. The
		// prices, icons and more-info buttons below repeat these offsets, so moving a row means
		// changing all four widgets of that row.
		productName1.x = GameSettings.screenWidth * 0.24f;
		productName1.y = startpt + movstep * 1;
		productName1.setScale(movstep * 0.65f);

		productName2.x = GameSettings.screenWidth * 0.24f;
		productName2.y = startpt + movstep * 2.8f;
		productName2.setScale(movstep * 0.65f);

		productName3.x = GameSettings.screenWidth * 0.24f;
		productName3.y = startpt + movstep * 4.6f;
		productName3.setScale(movstep * 0.65f);

		productPrice1.x = GameSettings.screenWidth * 0.73f;
		productPrice1.y = startpt + movstep * 1;
		productPrice1.setScale(movstep * 0.65f);
		productPrice1.alignment = 1;

		productPrice2.x = GameSettings.screenWidth * 0.73f;
		productPrice2.y = startpt + movstep * 2.8f;
		productPrice2.setScale(movstep * 0.65f);
		productPrice2.alignment = 1;

		productPrice3.x = GameSettings.screenWidth * 0.73f;
		productPrice3.y = startpt + movstep * 4.6f;
		productPrice3.setScale(movstep * 0.65f);
		productPrice3.alignment = 1;

		// Icons are 1.2 times wider than they are high and are raised by a quarter of their height
		// above the row line.
		float iconSize = GameSettings.screenWidth * 0.095f;

		productIcon1.x = GameSettings.screenWidth * 0.09f;
		productIcon1.y = (startpt + movstep * 1) - (iconSize * 0.25f);
		productIcon1.setSize(iconSize * 1.2f, iconSize);

		productIcon2.x = GameSettings.screenWidth * 0.09f;
		productIcon2.y = (startpt + movstep * 2.8f) - (iconSize * 0.25f);
		productIcon2.setSize(iconSize * 1.2f, iconSize);

		productIcon3.x = GameSettings.screenWidth * 0.09f;
		productIcon3.y = (startpt + movstep * 4.6f) - (iconSize * 0.25f);
		productIcon3.setSize(iconSize * 1.2f, iconSize);

		// The more-info buttons sit a quarter step above their rows, at 0.75, 2.55 and 4.35 steps.
		moreInfoButton1.x = GameSettings.screenWidth * 0.75f;
		moreInfoButton1.y = startpt + movstep * 0.75f;
		moreInfoButton1
				.setSize(GameSettings.screenWidth * 0.2f, GameSettings.screenHeight * 0.12f);
		moreInfoButton1.setTextScale(movstep * 0.65f);

		moreInfoButton2.x = GameSettings.screenWidth * 0.75f;
		moreInfoButton2.y = startpt + movstep * 2.55f;
		moreInfoButton2
				.setSize(GameSettings.screenWidth * 0.2f, GameSettings.screenHeight * 0.12f);
		moreInfoButton2.setTextScale(movstep * 0.65f);

		moreInfoButton3.x = GameSettings.screenWidth * 0.75f;
		moreInfoButton3.y = startpt + movstep * 4.35f;
		moreInfoButton3
				.setSize(GameSettings.screenWidth * 0.2f, GameSettings.screenHeight * 0.12f);
		moreInfoButton3.setTextScale(movstep * 0.65f);

		confirmBox.x = (GameSettings.screenWidth * 0.08f);
		confirmBox.y = GameSettings.screenHeight * 0.18f;
		confirmBox.right = GameSettings.screenWidth * 0.84f;
		confirmBox.top = GameSettings.screenHeight * 0.65f;

		confirmIcon.x = GameSettings.screenWidth * 0.12f;
		confirmIcon.y = GameSettings.screenHeight * 0.33f;
		confirmIcon.right = GameSettings.screenWidth * 0.16f;
		confirmIcon.top = GameSettings.screenWidth * 0.16f;

		confirmTitle.x = GameSettings.screenWidth * 0.55f;
		confirmTitle.y = GameSettings.screenHeight * 0.24f;
		confirmTitle.setScale(movstep * 0.75f);
		confirmTitle.alignment = 2;

		confirmMessage.x = GameSettings.screenWidth * 0.32f;
		confirmMessage.y = GameSettings.screenHeight * 0.37f;
		confirmMessage.setScale(movstep * 0.60f);
		confirmMessage.alignment = 0;

		confirmImage.x = GameSettings.screenWidth * 0.37f;
		confirmImage.y = GameSettings.screenHeight * 0.28f;
		confirmImage.right = GameSettings.screenWidth * 0.38f;
		confirmImage.top = GameSettings.screenWidth * 0.22f;

		buyButton.x = GameSettings.screenWidth * 0.2f;
		buyButton.y = GameSettings.screenHeight * 0.7f;
		buyButton.top = GameSettings.screenHeight * 0.12f;
		buyButton.right = GameSettings.screenWidth * 0.25f;

		buyButton.setTextScale(GameSettings.screenHeight * 0.07f);

		spareBox.x = GameSettings.screenWidth * 0.12f;
		spareBox.y = GameSettings.screenHeight * 0.42f;
		spareBox.right = GameSettings.screenWidth * 0.16f;
		spareBox.top = GameSettings.screenWidth * 0.16f;

		dialogDetail1.x = GameSettings.screenWidth * 0.55f;
		dialogDetail1.y = GameSettings.screenHeight * 0.38f;
		dialogDetail1.setScale(movstep * 0.85f);
		dialogDetail1.alignment = 2;

		dialogDetail2.x = GameSettings.screenWidth * 0.25f;
		dialogDetail2.y = GameSettings.screenHeight * 0.48f;
		dialogDetail2.setScale(movstep * 0.70f);
		dialogDetail2.alignment = 0;

		okButton.x = GameSettings.screenWidth * 0.375f;
		okButton.y = GameSettings.screenHeight * 0.7f;
		okButton.top = GameSettings.screenHeight * 0.12f;
		okButton.right = GameSettings.screenWidth * 0.25f;
		okButton.setTextScale(GameSettings.screenHeight * 0.07f);

		cancelButton.x = GameSettings.screenWidth * 0.55f;
		cancelButton.y = GameSettings.screenHeight * 0.7f;
		cancelButton.top = GameSettings.screenHeight * 0.12f;
		cancelButton.right = GameSettings.screenWidth * 0.25f;
		cancelButton.setTextScale(GameSettings.screenHeight * 0.07f);

		retryButton.x = GameSettings.screenWidth * 0.375f;
		retryButton.y = GameSettings.screenHeight * 0.6f;
		retryButton.top = GameSettings.screenHeight * 0.12f;
		retryButton.right = GameSettings.screenWidth * 0.25f;
		retryButton.setTextScale(GameSettings.screenHeight * 0.07f);

		wifiSettingsButton.x = GameSettings.screenWidth * 0.2f;
		wifiSettingsButton.y = GameSettings.screenHeight * 0.6f;
		wifiSettingsButton.top = GameSettings.screenHeight * 0.12f;
		wifiSettingsButton.right = GameSettings.screenWidth * 0.25f;
		wifiSettingsButton.setTextScale(GameSettings.screenHeight * 0.07f);

		dataSettingsButton.x = GameSettings.screenWidth * 0.55f;
		dataSettingsButton.y = GameSettings.screenHeight * 0.6f;
		dataSettingsButton.top = GameSettings.screenHeight * 0.12f;
		dataSettingsButton.right = GameSettings.screenWidth * 0.25f;
		dataSettingsButton.setTextScale(GameSettings.screenHeight * 0.07f);

		loadingLabel.x = GameSettings.screenWidth * 0.50f;
		loadingLabel.y = GameSettings.screenHeight * 0.44f;
		loadingLabel.setScale(movstep * 0.65f);
		loadingLabel.alignment = 2;

		errorLabel.x = GameSettings.screenWidth * 0.50f;
		errorLabel.y = GameSettings.screenHeight * 0.44f;
		errorLabel.setScale(movstep * 0.65f);
		errorLabel.alignment = 2;

		backButton.x = GameSettings.screenWidth * 0.02f;
		backButton.y = GameSettings.screenHeight - GameSettings.screenHeight * 0.15f;
		backButton.top = GameSettings.screenHeight * 0.12f;
		backButton.right = GameSettings.screenWidth * 0.30f;
		backButton.setTextScale(GameSettings.screenHeight * 0.07f);

		buyButton.getLabel2().alignment = 2;
		retryButton.getLabel2().alignment = 2;
		wifiSettingsButton.getLabel2().alignment = 2;
		dataSettingsButton.getLabel2().alignment = 2;
		cancelButton.getLabel2().alignment = 2;
		backButton.getLabel2().alignment = 2;
		moreInfoButton1.getLabel2().alignment = 2;
		moreInfoButton2.getLabel2().alignment = 2;
		moreInfoButton3.getLabel2().alignment = 2;

	}

	/**
	 * Advances the frame counter, runs the promo cross-fade while the dialog is open, and on every
	 * 30th call checks whether a lost network has come back. Once it has, it swaps the offline
	 * buttons for the loading text and queues whichever request is still missing: owned purchases
	 * while ownedItems is null, and the catalogue while products is null.
	 */
	@Override
	public final void onLoad()
	{

		frameCounter++;

		if (confirmBox.dirty)
		{
			animationTick++;
			// Cross-fade between the promo image and the description text
			if (confirmImage.clipRegion != null)
				if (confirmImage.dirty)
				{
					// The cycle is 210 ticks long. Ticks 0 to 89 fade the description in and the
					// image out, and ticks 90 to 209 do the reverse. At 0.05 per tick a full fade
					// takes 20 ticks, and both opacities are clamped to 0..1.
					if ((animationTick % 210) >= 90)
					{
						confirmImage.opacity += 0.05;
						confirmMessage.opacity -= 0.05;

						if (confirmImage.opacity > 1.0f)
							confirmImage.opacity = 1.0f;

						if (confirmMessage.opacity < 0.0f)
							confirmMessage.opacity = 0.0f;

					}
					else
					{
						confirmImage.opacity -= 0.05;
						confirmMessage.opacity += 0.05;

						if (confirmMessage.opacity > 1.0f)
							confirmMessage.opacity = 1.0f;

						if (confirmImage.opacity < 0.0f)
							confirmImage.opacity = 0.0f;

					}
				}
		}

		// This runs only while the offline buttons are shown, and it lets the screen leave the
		// offline state without the user pressing retry.
		if (frameCounter % 30 == 0)
			if (NetworkUtils.isNetworkConnected())
				if (dataSettingsButton.dirty || wifiSettingsButton.dirty)
				{
					wifiSettingsButton.dirty = false;
					dataSettingsButton.dirty = false;
					retryButton.dirty = false;
					errorLabel.dirty = false;
					loadingLabel.dirty = true;
					if (ownedItems == null)
						if (GameEngine.isGameServicesReady())
							GameEngine.queueRequest(this, "net.po.pequenosvelozestwo", productIds);
					// The catalogue is requested again while it is missing; when services are not
					// ready, the loading text is replaced by the unavailable text instead.
					if (products == null || !GameEngine.isGameServicesReady())
					{
						if (GameEngine.isGameServicesReady())
						{
							loadingLabel.dirty = true;
							GameEngine.queueRequestWithList(this, "net.po.pequenosvelozestwo", productIds);
						}
						else
						{
							loadingLabel.setText(GameSettings.getString(R.string.store_unavailable));
							loadingLabel.dirty = true;
						}
					}
				}

	}

	/**
	 * Builds the three layers, the pager and the widget tree, and subscribes this screen to every
	 * button. A failure to load the arrow or frame textures is rethrown as EngineRuntimeException.
	 * The pager starts with a single page labelled 1/1 until onItemDataReceived sets the real
	 * count.
	 */
	@Override
	protected final void initialize()
	{

		backgroundLayer = new SceneRenderer(0, 0);
		mainLayer = new SceneRenderer(1, 0);
		dialogLayer = new SceneRenderer(2, 0);

		TextureSprite rightTiming = null;
		TextureSprite leftTiming = null;
		TextureSprite rightFocus = null;
		TextureSprite leftFocus = null;

		// Load the arrow textures of the option wheel and the dialog frame
		try
		{

			rightTiming = ObjectLoader.getTexture("right.png");
			leftTiming = ObjectLoader.getTexture("left.png");
			rightFocus = ObjectLoader.getTexture("right_f.png");
			leftFocus = ObjectLoader.getTexture("left_f.png");
			confirmBox.clipRegion = ObjectLoader.getTexture("frame.jpg");

		}
		catch (Exception e)
		{

			e.printStackTrace();
			throw new EngineRuntimeException(e);

		}

		// The pager reports to onDeselected, which redraws the rows for the page it now shows.
		pager = new OptionWheel(1, 0, 0, 200, 30);
		pager.addListener(this);
		pager.bindPrevious(leftTiming);
		pager.bindNext(rightTiming);
		pager.unbindPrevious(leftFocus);
		pager.unbindNext(rightFocus);
		pager.snapDistance = GameSettings.screenWidth * 0.1f;
		pager.setGradient(Color.WHITE);

		// Runs once and writes button 0 as page 1/1 with value "0".
		for (int i = 0; i <= 0; i++)
			pager.setButton(0, pageText + (i + 1) + "/1", i + "");

		pager.itemSpacing = GameSettings.screenWidth * 0.06f;

		backgroundLayer.addObject(backdrop);
		mainLayer.addObject(topBand);
		mainLayer.addObject(bottomBand);
		mainLayer.addObject(leftFrame);
		mainLayer.addObject(rightFrame);

		mainLayer.addObject(titleLabel);
		mainLayer.addObject(pager);
		mainLayer.addObject(productIcon1);
		mainLayer.addObject(productIcon2);
		mainLayer.addObject(productIcon3);
		mainLayer.addObject(productName1);
		mainLayer.addObject(productName2);
		mainLayer.addObject(productName3);
		mainLayer.addObject(productPrice1);
		mainLayer.addObject(productPrice2);
		mainLayer.addObject(productPrice3);
		mainLayer.addObject(moreInfoButton1);
		mainLayer.addObject(moreInfoButton2);
		mainLayer.addObject(moreInfoButton3);

		mainLayer.addObject(backButton);

		mainLayer.addObject(decorA);
		mainLayer.addObject(decorB);

		mainLayer.addObject(focusBox);

		dialogLayer.addObject(confirmBox);
		dialogLayer.addObject(confirmImage);
		dialogLayer.addObject(confirmIcon);
		dialogLayer.addObject(confirmTitle);
		dialogLayer.addObject(confirmMessage);
		dialogLayer.addObject(cancelButton);
		dialogLayer.addObject(buyButton);

		mainLayer.addObject(retryButton);
		mainLayer.addObject(wifiSettingsButton);
		mainLayer.addObject(dataSettingsButton);
		mainLayer.addObject(errorLabel);
		mainLayer.addObject(loadingLabel);

		// Every button reports to onSelected, which tells them apart by comparing the control with
		// each field.
		retryButton.addListener(this);
		dataSettingsButton.addListener(this);
		wifiSettingsButton.addListener(this);
		cancelButton.addListener(this);
		buyButton.addListener(this);
		backButton.addListener(this);
		moreInfoButton1.addListener(this);
		moreInfoButton2.addListener(this);
		moreInfoButton3.addListener(this);

		setComponent(0, backgroundLayer);
		setComponent(1, mainLayer);
		setComponent(2, dialogLayer);

		dispose();
		invalidateContext();

	}

	/**
	 * Gives the buttons and frames their shared geometry and textures. All nine buttons use one
	 * button texture, both side frames share one texture, and both bands share another. Any
	 * exception while loading these is caught with nothing done, and invalidateContext runs in
	 * either case.
	 */
	@Override
	public final void load()
	{

		backButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		buyButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		retryButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		wifiSettingsButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		dataSettingsButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		cancelButton.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);

		moreInfoButton1.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		moreInfoButton2.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);
		moreInfoButton3.setGeometry(uvSliceF, uvSliceH, uvSliceG, uvSliceI);

		leftFrame.uploadVertices(uvSliceD);
		rightFrame.uploadVertices(uvSliceE);
		topBand.uploadVertices(uvSliceA);
		bottomBand.uploadVertices(uvSliceC);

		try
		{

			TextureSprite btn = ObjectLoader.getTexture("bts.png");

			retryButton.replaceEffect(btn);
			wifiSettingsButton.replaceEffect(btn);
			dataSettingsButton.replaceEffect(btn);
			buyButton.replaceEffect(btn);
			cancelButton.replaceEffect(btn);
			backButton.replaceEffect(btn);

			moreInfoButton1.replaceEffect(btn);
			moreInfoButton2.replaceEffect(btn);
			moreInfoButton3.replaceEffect(btn);

			backdrop.clipRegion = ObjectLoader.getTexture("back.jpg");

			TextureSprite sideFrames = ObjectLoader.getTexture("frames.png");
			TextureSprite bandFrames = ObjectLoader.getTexture("frames2.png");

			sideFrames.active = false;
			bandFrames.active = false;

			leftFrame.clipRegion = sideFrames;
			rightFrame.clipRegion = sideFrames;
			topBand.clipRegion = bandFrames;
			bottomBand.clipRegion = bandFrames;

		}
		catch (Exception e)
		{

		}

		invalidateContext();

	}

	@Override
	public final void onEnter()
	{

	}

	/**
	 * Releases what load and refreshPage took. That covers the button resources, every product
	 * icon texture named as SKU plus .png (the same name refreshPage loads), the icon references,
	 * and the four frame objects.
	 */
	@Override
	public final void unload()
	{

		backButton.release();
		cancelButton.release();
		buyButton.release();
		retryButton.release();
		dataSettingsButton.release();
		wifiSettingsButton.release();

		moreInfoButton1.release();
		moreInfoButton2.release();
		moreInfoButton3.release();

		for (String str : (ArrayList<String>) productIds)
			ObjectLoader.unloadTexture(str + ".png");

		productIcons[0].clipRegion = null;
		productIcons[1].clipRegion = null;
		productIcons[2].clipRegion = null;

		leftFrame.release();
		rightFrame.release();
		topBand.release();
		bottomBand.release();

	}

	@Override
	public final void onMessage(MotionEventData arg0)
	{

	}

	/**
	 * Receives key input. Code 4 leaves for the menu. Any of the other four codes first moves
	 * focus to the back button and, if it already has focus, activates it, so leaving that way
	 * takes two presses.
	 */
	@Override
	public final void onPurchaseCompleted(KeyEventData arg0)
	{

		int code = arg0.getKeyCode();

		if (code == 4)
			goToMenu();

		if ((code == 97) || (code == 100)
				|| (code == 13) || (code == 189))
			if (mainLayer.getSelectedChild() != backButton)
				mainLayer.selectChild(backButton);
			else
				this.onSelected(backButton);

	}

	/**
	 * Dispatches a press by comparing the control with each field. Back goes to the menu, the two
	 * settings buttons open system settings, and retry re-requests or reconnects. The more-info
	 * buttons open the dialog for their row, buy queues the purchase, and cancel closes the
	 * dialog.
	 */
	@Override
	public final void onSelected(InputControl arg0)
	{


		if (arg0 == backButton)
			goToMenu();

		if (arg0 == wifiSettingsButton)
		{
			Intent i = new Intent("android.settings.WIFI_SETTINGS");
			try
			{
				GameSettings.activity.startActivity(i);
			}
			catch (Exception e)
			{
				// If the settings intent cannot be started, devices with SDK version 15 or lower
				// get a second try with an explicit component; on newer versions the failure is
				// dropped.
				if (GameSettings.sdkVersion <= 15)
				{
					i.setComponent(new ComponentName("com.android.phone",
							"com.android.settings.WirelessSettings"));
					GameSettings.activity.startActivity(i);
				}
			}
		}

		if (arg0 == dataSettingsButton)
		{
			Intent i = new Intent("android.settings.DATA_ROAMING_SETTINGS");
			try
			{
				GameSettings.activity.startActivity(i);
			}
			catch (Exception e)
			{
				if (GameSettings.sdkVersion <= 15)
				{
					i.setComponent(new ComponentName("com.android.phone",
							"com.android.phone.Settings"));
					GameSettings.activity.startActivity(i);
				}
			}
		}

		// With services ready but not connected, it shows the loading text and queues the
		// catalogue request; in every other case it calls connectGameServices.
		if (arg0 == retryButton)
		{
			if (GameEngine.isGameServicesReady())
			{
				if (!GameEngine.isGameServicesConnected())
				{
					loadingLabel.dirty = true;
					errorLabel.dirty = false;
					retryButton.dirty = false;
					GameEngine.queueRequestWithList(this, "net.po.pequenosvelozestwo", productIds);
				}
				else
					GameEngine.connectGameServices();
			}
			else
				GameEngine.connectGameServices();
		}

		// Opens the dialog for row 1. The title comes from the description and the message from
		// the wrapped title, and the dialog reuses the row's icon. For the D class or a car pack
		// it also starts an async promo image load, which returns to onTextureLoaded under the new
		// selectedIndex.
		if (arg0 == moreInfoButton1)
		{

			if (this.productsOnPage[0] != null)
			{

				confirmTitle.setText(this.productsOnPage[0].getDescription());

				String translatedTitle = StoreScreen.wrapText(productsOnPage[0].getTitle());
				confirmIcon.clipRegion = productIcons[0].clipRegion;
				// Decremented before the loads, so this dialog's promo gets a new id and any promo
				// still loading for an earlier dialog is released when it arrives.
				selectedIndex--;

				if (GameProgress.carPack1Key.equals(productsOnPage[0].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp1_promo.jpg");

				if (GameProgress.carPack2Key.equals(productsOnPage[0].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp2_promo.jpg");
				
				if (GameProgress.dClassKey.equals(productsOnPage[0].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp0_promo.jpg");

				// The text starts fully shown and the image hidden. confirmImage stays off until
				// its texture arrives, and only then does onLoad start the cross-fade.
				confirmMessage.opacity = 1.0f;
				confirmImage.opacity = 0;
				confirmMessage.setText(translatedTitle);
				selectedProduct = this.productsOnPage[0];

			}

			// Puts back the Cancel label in case the last purchase changed it to OK.
			cancelButton.setText(cancelText);
			confirmBox.dirty = true;
			confirmIcon.dirty = true;
			confirmTitle.dirty = true;
			confirmImage.dirty = false;
			animationTick = 0;

			confirmMessage.dirty = true;
			focusBox.dirty = true;
			buyButton.dirty = true;
			cancelButton.dirty = true;
			dialogLayer.selectChild(buyButton);

		}

		// Same steps as the first more-info button, for row 2 (slot 1).
		if (arg0 == moreInfoButton2)
		{

			if (this.productsOnPage[1] != null)
			{

				confirmTitle.setText(this.productsOnPage[1].getDescription());

				String translatedTitle = StoreScreen.wrapText(productsOnPage[1].getTitle());
				confirmIcon.clipRegion = productIcons[1].clipRegion;
				selectedIndex--;

				if (GameProgress.carPack1Key.equals(productsOnPage[1].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp1_promo.jpg");

				if (GameProgress.carPack2Key.equals(productsOnPage[1].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp2_promo.jpg");
				
				if (GameProgress.dClassKey.equals(productsOnPage[1].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp0_promo.jpg");

				confirmMessage.opacity = 1.0f;
				confirmImage.opacity = 0;

				confirmMessage.setText(translatedTitle);
				selectedProduct = this.productsOnPage[1];

			}

			cancelButton.setText(cancelText);
			confirmBox.dirty = true;
			confirmIcon.dirty = true;
			confirmTitle.dirty = true;
			confirmImage.dirty = false;
			animationTick = 0;

			confirmMessage.dirty = true;
			focusBox.dirty = true;
			buyButton.dirty = true;
			cancelButton.dirty = true;
			dialogLayer.selectChild(buyButton);
		}

		// Same steps again, for row 3 (slot 2).
		if (arg0 == moreInfoButton3)
		{

			if (this.productsOnPage[2] != null)
			{

				confirmTitle.setText(this.productsOnPage[2].getDescription());

				String translatedTitle = StoreScreen.wrapText(productsOnPage[2].getTitle());
				confirmIcon.clipRegion = productIcons[2].clipRegion;
				selectedIndex--;

				if (GameProgress.carPack1Key.equals(productsOnPage[2].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp1_promo.jpg");

				if (GameProgress.carPack2Key.equals(productsOnPage[2].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp2_promo.jpg");
				
				if (GameProgress.dClassKey.equals(productsOnPage[2].getSku()))
					ObjectLoader.loadAsync(this, selectedIndex, "cp0_promo.jpg");

				confirmMessage.opacity = 1.0f;
				confirmImage.opacity = 0;

				confirmMessage.setText(translatedTitle);
				selectedProduct = this.productsOnPage[2];

			}

			cancelButton.setText(cancelText);
			confirmBox.dirty = true;
			confirmIcon.dirty = true;
			confirmTitle.dirty = true;
			confirmImage.dirty = false;
			animationTick = 0;

			confirmMessage.dirty = true;
			focusBox.dirty = true;
			buyButton.dirty = true;
			cancelButton.dirty = true;
			dialogLayer.selectChild(buyButton);

		}

		// Queues the purchase for the dialog's product, using the current time in milliseconds as
		// its id. Both the id and the SKU are recorded as pending so that onEventReleased can
		// recognise the result. The buy button is then hidden, Cancel becomes OK, and the message
		// says the request is being processed, with a separate text for donation SKUs.
		if (arg0 == buyButton)
		{
			if (selectedProduct != null)
			{

				String transactionId = (new Date()).getTime() + "";
				GameEngine.queueRequestWithData(this, selectedProduct.getSku(),
						"net.po.pequenosvelozestwo", transactionId);
				// Both entries are kept because onEventReleased matches a record by its purchase
				// date against the ids, or by SKU when BillingManager.isVendingStore() is false.
				pendingOrderIds.add(transactionId);
				pendingSkus.add(selectedProduct.getSku());
				buyButton.dirty = false;
				cancelButton.setText(okText);
				if (selectedProduct.getSku().startsWith(GameProgress.donationPrefix))
					this.confirmMessage.setText(beingProcessedDonationText);
				else
					this.confirmMessage.setText(beingProcessedPurchaseText);

			}
		}

		// Releases the promo texture and lowers selectedIndex, so a promo load still in flight is
		// released when it arrives. Then every dialog part is hidden.
		if (arg0 == cancelButton)
		{
			if (confirmImage.clipRegion != null)
				if (confirmImage.clipRegion instanceof TextureSprite)
					ObjectLoader.releaseTexture((TextureSprite) confirmImage.clipRegion);
			confirmImage.clipRegion = null;

			selectedIndex--;
			selectedProduct = null;

			confirmBox.dirty = false;
			confirmIcon.dirty = false;
			confirmTitle.dirty = false;
			confirmImage.dirty = false;
			confirmMessage.dirty = false;
			focusBox.dirty = false;
			buyButton.dirty = false;
			cancelButton.dirty = false;
		}

	}

	/**
	 * Breaks a title into lines for the dialog. Words are split on single spaces and appended with
	 * a trailing space. Once the running count of word lengths, plus one per word, exceeds 32, a
	 * newline follows the word and the count restarts. Example: four 10-letter words give counts
	 * 11, 22 and 33, so a newline comes after the third word. The result always ends with a space
	 * or a newline, and the argument must not be null.
	 */
	private static String wrapText(String string)
	{

		String[] words = string.split("[ ]");

		String result = "";
		int pos = 0;

		for (int i = 0; i < words.length; i++)
		{
			pos += words[i].length() + 1;
			result += words[i];

			if (pos > 32)
			{
				result += "\n";
				pos = 0;
			}
			else
				result += " ";
		}

		return result;
	}

	/**
	 * Clears the dialog product, then asks the scene manager for the menu scene.
	 */
	private void goToMenu()
	{

		selectedProduct = null;
		host.requestScene("menu");
	}

	/**
	 * When the pager reports that it was deselected, the rows are redrawn for its current
	 * selectedIndex2.
	 */
	@Override
	public final void onDeselected(InputControl arg0)
	{
		if (arg0 == pager)
			this.refreshPage();
	}

	/**
	 * On an OK reply, replaces ownedItems with the reported list, clears all six unlock flags, and
	 * then passes each record through onEventReleased. A product therefore stays unlocked only if
	 * this reply lists it with response code "0". The rows are redrawn before and after that pass
	 * when a catalogue is loaded, and everything is saved at the end. Any other response code
	 * leaves the owned items and flags untouched.
	 */
	@Override
	public final void onPurchaseUpdatesReceived(int responseCode, List items)
	{
		if (responseCode == ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode())
		{
			StoreScreen.ownedItems = new HashSet(items);

			if (products != null)
				refreshPage();

			unlockState.dClassUnlocked = false;
			unlockState.allCarsUnlocked = false;
			unlockState.allTracksUnlocked = false;
			unlockState.allUnlocked = false;
			unlockState.carPack1Unlocked = false;
			unlockState.carPack2Unlocked = false;

			// Records that match no pending purchase change only flags and stored keys;
			// onEventReleased shows messages only for pending ones.
			for (ProductRecord productRecord : (List<ProductRecord>) items)
				this.onEventReleased(productRecord);

			if (products != null)
				refreshPage();

			GameApp.saveAll();

		}
	}

	/**
	 * Linear search of the catalogue for a SKU. It returns null when no catalogue is loaded, when
	 * the SKU is null, or when nothing matches. An exception while reading an entry ends the
	 * search, and the result is then still null.
	 */
	private ProductRecord findProduct(String sku)
	{
		ProductRecord result = null;
		if (products != null && sku != null)
		{
			int count = products.size();
			for (int i = 0; i < count; i++)
				try
				{
					ProductRecord currentItem = (ProductRecord) products.get(i);
					if (sku.equals(currentItem.getSku()))
					{
						result = currentItem;
						break;
					}
				}
				catch (Exception e)
				{
					break;
				}

		}
		return result;
	}

	/**
	 * Applies one purchase record; records without a SKU are ignored. Response code "0" counts as
	 * owned: the record joins ownedItems, a confirmation is shown if it belongs to a pending
	 * purchase, and the matching unlock flag is set. For the packs and the all-unlock, its
	 * transaction id is also stored in GameApp. Any other code removes the record, reports the
	 * failure for a pending purchase, and clears the flag and stored key. In both cases the
	 * pending entries are removed and the settings saved.
	 */
	private void onEventReleased(ProductRecord productRecord)
	{

		String sku = productRecord.getSku();

		if (sku != null)
		{
			if ("0".equals(productRecord.getResponseCode()))
			{
				if (StoreScreen.ownedItems == null)
					StoreScreen.ownedItems = new HashSet();

				StoreScreen.ownedItems.add(productRecord);

				// A record counts as a purchase made here when its purchase date equals a pending
				// order id, or, where isVendingStore() is false, when its SKU is pending.
				if (productIds.contains(sku))
					if (pendingOrderIds.contains(productRecord.getPurchaseDate())
							|| (!BillingManager.isVendingStore() && pendingSkus.contains(productRecord.getSku())))
					{

						// A donation also gets a further request carrying the record's transaction
						// id, plus a listener message.
						if (sku.startsWith(GameProgress.donationPrefix))
						{
							GameEngine.sendRequestWithData(this, sku, "net.po.pequenosvelozestwo",
									productRecord.getTransactionId());
							listener.addMessage(donationConfirmedText);
						}

						// While a donation is open in the dialog, it shows the donation text
						// whatever SKU arrived. Otherwise the SKU's own text goes to the dialog
						// only when it is the dialog's product, and to the listener in every case.
						if (selectedProduct != null
								&& selectedProduct.getSku().startsWith(GameProgress.donationPrefix))
							confirmMessage.setText(donationConfirmedText);
						else
						{
							String translatedText = (String) confirmationTexts.get(sku);
							if (translatedText == null)
								translatedText = defaultConfirmedText;
							if (selectedProduct != null && sku.equals(selectedProduct.getSku()))
								confirmMessage.setText(translatedText);
							listener.addMessage(translatedText);

						}

					}

				// allCarsKey and tracksUnlockKey only set a flag. The all-unlock, the D class and
				// both car packs also keep the transaction id in GameApp, and the failure branch
				// resets that id to an empty string.
				if (GameProgress.allCarsKey.equals(sku))
					unlockState.allCarsUnlocked = true;

				if (GameProgress.tracksUnlockKey.equals(sku))
					unlockState.allTracksUnlocked = true;

				if (GameProgress.allKey.equals(sku))
				{
					GameApp.playerProfileKey = productRecord.getTransactionId();
					unlockState.allUnlocked = true;
				}

				if (GameProgress.dClassKey.equals(sku))
				{
					GameApp.profileKeyFour = productRecord.getTransactionId();
					unlockState.dClassUnlocked = true;
				}

				if (GameProgress.carPack1Key.equals(sku))
				{
					GameApp.profileKeyTwo = productRecord.getTransactionId();
					unlockState.carPack1Unlocked = true;
				}

				if (GameProgress.carPack2Key.equals(sku))
				{
					GameApp.profileKeyThree = productRecord.getTransactionId();
					unlockState.carPack2Unlocked = true;
				}

				// HashSet.remove ignores absent entries, so both sets are cleared by id and by SKU
				// whichever test matched.
				pendingOrderIds.remove(productRecord.getPurchaseDate());
				pendingSkus.remove(productRecord.getSku());

			}
			else
			{
				if (StoreScreen.ownedItems != null)
					StoreScreen.ownedItems.remove(productRecord);

				if (pendingOrderIds.contains(productRecord.getPurchaseDate())
						|| (!BillingManager.isVendingStore() && pendingSkus.contains(productRecord.getSku())))
				{

					// The dialog shows the failure when it holds this product. Otherwise a
					// non-donation failure goes to the listener with the catalogue description,
					// and is dropped when the SKU is not in the catalogue.
					if (selectedProduct != null && sku.equals(selectedProduct.getSku()))
						if (sku.startsWith(GameProgress.donationPrefix))
							confirmMessage.setText(transactionProblemText + donationCancelledText);
						else
							confirmMessage.setText(transactionProblemText
									+ selectedProduct.getDescription() + ":\n" + purchaseCancelledText);
					else
					{
						ProductRecord foundItem = findProduct(productRecord.getSku());
						if (!sku.startsWith(GameProgress.donationPrefix) && foundItem != null)
							listener.addMessage(transactionProblemText + foundItem.getDescription() + ":\n"
									+ purchaseCancelledText);
					}

				}

				if (GameProgress.carPack1Key.equals(sku))
				{
					GameApp.profileKeyTwo = "";
					unlockState.carPack1Unlocked = false;
				}

				if (GameProgress.carPack2Key.equals(sku))
				{
					GameApp.profileKeyThree = "";
					unlockState.carPack2Unlocked = false;
				}

				if (GameProgress.dClassKey.equals(sku))
				{
					GameApp.profileKeyFour = "";
					unlockState.dClassUnlocked = false;
				}

				if (GameProgress.allCarsKey.equals(sku))
					unlockState.allCarsUnlocked = false;

				if (GameProgress.tracksUnlockKey.equals(sku))
					unlockState.allTracksUnlocked = false;

				if (GameProgress.allKey.equals(sku))
				{
					GameApp.playerProfileKey = "";
					unlockState.allUnlocked = false;
				}

				pendingOrderIds.remove(productRecord.getPurchaseDate());
				pendingSkus.remove(productRecord.getSku());

			}

			// Saved after both success and failure.
			GameApp.saveSettings();
		}

	}

	/**
	 * Handles the catalogue reply. On OK it gives the pager ceil(count / 3) pages, rebuilding its
	 * buttons only when that number changed, and stores the list in products. On an error it shows
	 * the error text with either the settings buttons (no network) or retry (network present). The
	 * loading text is always hidden, and the rows are always redrawn.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void onItemDataReceived(int responseCode, List items)
	{

		loadingLabel.dirty = false;

		if (responseCode == ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode())
		{
			int count = items.size();
			// Example: 7 items give pageLinks 1 and pageCount (7 - 1) / 3 = 2, which rises to 3
			// for the partial page; 6 items give exactly 2, and 0 items give 0.
			int pageLinks = count % 3;
			int pageCount = (count - pageLinks) / 3;

			if (pageLinks > 0)
				pageCount++;

			// Buttons are rebuilt only when the count differs from the current one, each labelled
			// as page i/n with value i.
			if (pager.buttons.length != pageCount)
			{

				if (pageCount > 1)
					pager.dirty = true;
				else
					pager.dirty = false;

				pager.setButtonCount(pageCount);

				for (int i = 0; i < pageCount; i++)
					pager.setButton(i, pageText + (i + 1) + "/" + pageCount,
							i + "");

			}

			products = items;

		}
		else
		{
			if (!NetworkUtils.isNetworkConnected())
			{
				errorLabel.setText(GameSettings.getString(R.string.gen_inetoff));
				retryButton.dirty = false;
				wifiSettingsButton.dirty = true;
				dataSettingsButton.dirty = true;
			}
			else
			{
				errorLabel.setText(GameSettings.getString(R.string.gen_retry));
				retryButton.dirty = true;
				wifiSettingsButton.dirty = false;
				dataSettingsButton.dirty = false;
			}

			errorLabel.dirty = true;
		}

		refreshPage();

	}

	/**
	 * Fills the three rows from products for page selectedIndex2. Slot i shows entry page * 3 + i,
	 * or is blanked when that index runs past the end. Owned items show the owned text and hide
	 * the more-info button, except the two donation SKUs, which stay buyable. Icons are hidden and
	 * requested asynchronously, using the absolute entry index as the id. Without a catalogue,
	 * every row is blanked.
	 */
	private void refreshPage()
	{

		int pageIndex = pager.selectedIndex2;

		if (products != null)
		{
			for (int i = 0; i < productNames.length; i++)
				if ((pageIndex * 3) + i >= products.size())
				{
					productNames[i].setText("");
					productPrices[i].setText("");
					moreInfoButtons[i].dirty = false;
					productIcons[i].dirty = false;
					productsOnPage[i] = null;
				}
				else
				{
					ProductRecord record = (ProductRecord) products.get((pageIndex * 3) + i);
					String productName = record.getDescription();
					// Strips that fixed suffix from store descriptions before they are shown.
					productName = productName.replace("(Tiny Little Racing 2)", "");
					productNames[i].setText(productName);
					// An item is owned only when it is in ownedItems; null counts as owning
					// nothing.
					boolean isOwned = ownedItems != null && ownedItems.contains(record);

					if (isOwned && !GameProgress.donationKeyOne.equals(record.getSku())
							&& !GameProgress.donationKeyTwo.equals(record.getSku()))
					{
						productPrices[i].setText(GameSettings.getString(R.string.store_owned));
						moreInfoButtons[i].dirty = false;
					}
					else
					{
						productPrices[i].setText(record.getPrice());
						moreInfoButtons[i].dirty = true;
					}

					productIcons[i].dirty = false;

					// Example: page 1, slot 2 asks for entry 5, using id 5 and the file SKU +
					// .png.
					ObjectLoader.loadAsync(this, (pageIndex * 3) + i, record.getSku()
							+ ".png");
					productsOnPage[i] = record;
				}
			invalidateContext();
		}
		else
			for (int i = 0; i < productNames.length; i++)
			{
				productNames[i].setText("");
				productPrices[i].setText("");
				moreInfoButtons[i].dirty = false;
				productIcons[i].dirty = false;
				productsOnPage[i] = null;
			}

	}

	/**
	 * Wraps a failed product id in a record with response code "1", so onEventReleased takes its
	 * failure branch and clears the unlock for that SKU.
	 */
	@Override
	public final void onPurchaseFailed(String productId)
	{

		ProductRecord record = new ProductRecord(productId, "");
		record.setResponseCode("1");
		record.setPurchaseDate("");

		onEventReleased(record);

	}

	/**
	 * A single finished purchase is applied and saved, and the rows are redrawn so the price or
	 * owned text is current.
	 */
	@Override
	public final void onPurchaseCompleted(ProductRecord record)
	{
		onEventReleased(record);
		GameApp.saveAll();
		refreshPage();
	}

	@Override
	public final void onObjectLoaded(SceneObject object)
	{

	}

	/**
	 * Routes an async texture by its request id. For a promo id, only the one equal to
	 * selectedIndex goes on screen: it replaces the previous promo texture, which is released
	 * unless it is the same file. Older promo ids, which are greater than selectedIndex, are
	 * released. A non-negative id is taken only when it falls on the current page, its slot being
	 * the id minus page * 3, and the icon is shown only if that row still has a name.
	 */
	@Override
	public final void onTextureLoaded(int arg0, TextureSprite arg1)
	{

		int pageStart = (this.pager.selectedIndex2) * 3;

		// Negative request ids belong to the promo image of the detail dialog
		if (arg0 < 0)
		{
			if (arg0 == selectedIndex)
			{
				confirmImage.dirty = false;
				if (confirmImage.clipRegion != null)
					if (confirmImage.clipRegion instanceof TextureSprite)
					{
						TextureSprite txSprite = (TextureSprite) confirmImage.clipRegion;
						if (!arg1.fileName.equals((txSprite).fileName))
							ObjectLoader.releaseTexture(txSprite);
					}

				confirmImage.clipRegion = arg1;
				confirmImage.dirty = true;

			}
			else if (arg0 > selectedIndex)
			{
				if (arg1 != confirmImage.clipRegion)
					ObjectLoader.releaseTexture(arg1);
			}

		}
		else if ((arg0 >= pageStart) && (arg0 < (productNames.length + pageStart)))
		{

			int arg2 = arg0 - pageStart;
			String productName = productNames[arg2].getText();

			// The icon already in the slot is released unless it is the same file that just
			// arrived.
			TextureSprite textSprite = (TextureSprite) productIcons[arg2].clipRegion;

			if (textSprite != null)
				if (!textSprite.fileName.equals(arg1.fileName))
					ObjectLoader.releaseTexture((TextureSprite) productIcons[arg2].clipRegion);

			// An empty name marks a blanked row, so the icon stays hidden.
			if ((productName != null) && (productName.length() > 0))
			{

				productIcons[arg2].clipRegion = arg1;
				productIcons[arg2].dirty = true;
			}
			else
				productIcons[arg2].dirty = false;

		}

	}

}
