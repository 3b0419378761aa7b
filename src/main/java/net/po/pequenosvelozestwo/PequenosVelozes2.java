/*
 * Main game activity: it sets a full-screen landscape window and, on first creation, configures
 * device-dependent effects, registers shared post-processing shaders in two factories, starts the
 * expansion download if needed, builds the engine and starts the game. Later creations only
 * reattach the existing engine. It also relays download progress and completion to the engine,
 * opening the expansion file once the download finishes.
 */
package net.po.pequenosvelozestwo;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.game.plugin.protocol;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.po.enceladus.core.GameEngine;
import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.ObjectLoader;
import net.po.enceladus.core.billing.BillingManager;
import net.po.enceladus.core.gameservices.google.POGameServiceActivity;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderFactory;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.core.shaders.presets.BoxBlurShader;
import net.po.enceladus.core.shaders.presets.DepthOfFieldShader;
import net.po.enceladus.core.shaders.presets.SoftBlurShader;
import net.po.enceladus.core.shaders.factory.AlternateShaderFactory;
import net.po.enceladus.core.shaders.factory.ExtendedShaderFactory;
import net.po.enceladus.errors.EngineException;
import net.po.pequenosvelozestwo.cars.CarModel;

import utils.gamebox.req.ProtocolBase;

public class PequenosVelozes2 extends POGameServiceActivity implements IDownloaderClient
{	
	/**
	 * Both factories receive the same shader instances under the same names, so either can be
	 * passed to ShaderManager.init.
	 */
	public static final ShaderFactory standardShaders = new ExtendedShaderFactory();
	
	public static final ShaderFactory fogShaders = new AlternateShaderFactory();

	private IStub downloaderClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// protocol.init runs before super.onCreate.
		protocol.init(
				PequenosVelozes2.this);
		
		super.onCreate(savedInstanceState);
		// The stub is created on every onCreate, connected in onResume and disconnected in onStop.
		downloaderClient = DownloaderClientMarshaller.CreateStub(this, Downloader.class);
		
		useGamesClient = true;
		usePlusClient = false;
		BillingManager.resetStoreType(1);
		// Sensor-driven landscape needs API level 9; older systems get fixed landscape.
		if (Build.VERSION.SDK_INT < 9)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ShaderProgram.fogColor = "0.95, 0.85, 0.64";
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Only the first creation builds the engine; later creations reuse it through
		// setupActivity.
		if (engine == null)
		{
			final Set<String> reducedEffectModels = new HashSet<String>(); 
			reducedEffectModels.add("GT-I9100");
			reducedEffectModels.add("SGH-N064");
			reducedEffectModels.add("SGH-N035");
			reducedEffectModels.add("SCH-J021");
			reducedEffectModels.add("SCH-R530");
			reducedEffectModels.add("SCH-I535");
			reducedEffectModels.add("SPH-L710");
			reducedEffectModels.add("SHV-E210K");
			reducedEffectModels.add("SHV-E210L");
			reducedEffectModels.add("SHV-E210S");	
			reducedEffectModels.add("GT-I9300T");
			reducedEffectModels.add("GT-I9300N");
			reducedEffectModels.add("GT-I9300");
			reducedEffectModels.add("GT-I9305T");
			reducedEffectModels.add("GT-I9305N");
			reducedEffectModels.add("GT-I9305");
			reducedEffectModels.add("SM-G900M");		
			reducedEffectModels.add("SHIELD");
			
			GameProgress.trackNames = new String[] {"C Class - Super Cars", "B Class - Hyper Cars", "A Class - Race Cars", "C Class - Heavy Cars"};
			GameProgress.cupTracks = new CarModel[][] {GameProgress.carGroup1, GameProgress.carGroup2, GameProgress.carGroup3, GameProgress.carGroup4};
			
			try
			{
				DepthOfFieldShader dof = new DepthOfFieldShader();
				BoxBlurShader blur = new BoxBlurShader();
				SoftBlurShader sb = new SoftBlurShader();
				fogShaders.registerProgram("bloom", dof);
				standardShaders.registerProgram("bloom", dof);
				fogShaders.registerProgram("blur", blur);
				standardShaders.registerProgram("blur", blur);
				fogShaders.registerProgram("lightFilter", sb);			
				standardShaders.registerProgram("lightFilter", sb);	
				
				GameSettings.deviceModel = 
					android.os.Build.MODEL != null ? android.os.Build.MODEL.toUpperCase() : "UNDEFINED";
				GameSettings.deviceName = 
					android.os.Build.DEVICE != null ? android.os.Build.DEVICE.toUpperCase() : "UNDEFINED";
				
				// Models in the set, or one specific model and device pair, get a smaller maximum
				// touch size and reduced effects; the comparisons use the upper-cased strings.
				if (reducedEffectModels.contains(GameSettings.deviceModel)
						|| ("NEXUS 7".equals(GameSettings.deviceModel) && "FLO".equals(GameSettings.deviceName)))
				{
					GameSettings.maxTouchSize = 24;				
					GameSettings.reducedEffects = true;
				}
				
				// The string resource is compared with "true" below to choose between the default
				// font and the memory font pair.
				final String englishBuild = 
					getText(R.string.resources_cyrillic).toString();

				// Starts the download before the engine exists; the state callbacks below report
				// on it.
				DownloaderService.startDownloadServiceIfRequired(this, getIntent(), Downloader.class);
				engine = new GameEngine(this, (byte) 0); 

				GameEngine.useLifecycleHelper = true;
				
				final GameProgress progress = GameApp.loadProgress();			

				ShaderFactory initialFactory;
				
				// saved progress decides; without it, fall back to the device check
				if (progress != null ? progress.fog : GameApp.isHighEndDevice())
				{			
					initialFactory = fogShaders;
				}		
				else
				{
					initialFactory = standardShaders;
				}
				ShaderManager.init(initialFactory);

				
				if ("true".equals(englishBuild))
				{
					engine.addDefaultFont(R.raw.font3);
				}
				else
				{
					engine.addMemoryFont(R.raw.font1, R.raw.font1_hi);						
				}
				
				GameEngine.clearPendingFlag(false);
				GameEngine.setUseGL(true);
				engine.setKeepScreenOn(true);
				GameSettings.setFrameRate(30);
				
				GameApp app = new GameApp();
				
				try
				{
					// Engine errors here are printed and swallowed. Any other Throwable during
					// setup reaches the outer catch; if it is thrown before the engine is
					// constructed, engine stays null and the next creation retries the whole
					// setup.
					engine.startWithGame(app);
					engine.startGame();				
				}
				catch (EngineException ine)
				{				
					ine.printStackTrace();
					System.out.println("Error " + ine);
				}
			}			
			catch (Throwable e1)
			{			
				e1.printStackTrace();
				System.out.println("Error " + e1);
			}
		}
		else
		{
			engine.setupActivity(this);
		}
	}
	
	
	@Override
	protected final String getAppName()
	{
		return " TEMP ";
	}

	@Override
	public void onResume()
	{
		super.onResume();		
		// Download callbacks arrive only between this connect and the disconnect in onStop.
		downloaderClient.connect(this);
	}

	@Override
	public void onStop()
	{
		downloaderClient.disconnect(this);
		super.onStop();
	}

	@Override
	public final void onDownloadStateChanged(int newState)
	{
		// Only the completed state opens the expansion file and sets the loaded flag, and the flag
		// stays unset if opening fails. Every state, completed or not, is also forwarded as a
		// frame rate hint.
		if (newState == IDownloaderClient.STATE_COMPLETED)
		{
			try
			{
				ObjectLoader.initExpansion(
						Downloader.getExpansionPath());
				GameProgress.expansionLoaded = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				System.out.println("Error " + e);
			}
		}	
		GameEngine.setFrameRateHint(newState);
	}	

	@Override
	public final void onDownloadProgress(DownloadProgressInfo progress)
	{
		GameEngine.onExpansionStateChanged(progress);
	}


	@Override
	public void onStart()
	{
		// The request is posted before the superclass onStart runs.
		ProtocolBase.postRequest(PequenosVelozes2.this);
		super.onStart();
	}	
}
