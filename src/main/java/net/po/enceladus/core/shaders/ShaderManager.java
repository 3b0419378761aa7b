/*
 * Holds the game's shader programs in static slots and turns them into linked GL programs. init
 * fills every slot from a ShaderFactory, falling back to BasicShaderFactory. compileAll first
 * deletes the GL objects of the programs compiled on its previous run, then gathers the slots plus
 * the factory's registered programs into one set and compiles, links and looks up locations for
 * each. The high-variant slots join that set only when GameSettings.glVersion is above 2. init
 * must come before compileAll, and every GL call needs a GL context current on the calling thread.
 */
package net.po.enceladus.core.shaders;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.shaders.factory.BasicShaderFactory;

public final class ShaderManager
{
	/**
	 * Serves both as the set compiled now and as the record of what to delete on the next
	 * compileAll. As a HashSet it keeps one entry per instance, so aliased slots compile once, and
	 * all null slots collapse into a single null entry.
	 */
	private static Set <ShaderProgram> pendingPrograms = new HashSet<ShaderProgram>();
	/**
	 * Kept after init so compileAll can pull the factory's registered programs.
	 */
	private static ShaderFactory factory;
	private static ShaderProgram currentProgram;
	public static ShaderProgram defaultProgram;
	public static ShaderProgram programA;
	public static ShaderProgram chromaKeyProgram;
	public static ShaderProgram opaqueProgram;
	public static ShaderProgram programT;
	public static ShaderProgram waterProgram;
	public static ShaderProgram additiveProgram;
	public static ShaderProgram lightProgram;
	// same program as skyboxProgram, set in compileAll
	public static ShaderProgram aliasProgram;
	public static ShaderProgram bumpSpecProgram;
	public static ShaderProgram bumpProgram;
	public static ShaderProgram skyboxProgram;
	public static ShaderProgram bumpProgramHigh;
	public static ShaderProgram bumpSpecProgramHigh;
	public static ShaderProgram maskSpecProgram;
	public static ShaderProgram metalHigh;
	public static ShaderProgram programS;
	public static ShaderProgram layerSpecProgramHigh;
	public static ShaderProgram simpleLightProgram;
	public static ShaderProgram defaultProgramHigh;
	public static ShaderProgram layerProgram;
	public static ShaderProgram layerSpecProgram;
	public static ShaderProgram specularProgramHigh;
	public static ShaderProgram metalLow;
	public static ShaderProgram highGlassProgram;
	public static ShaderProgram glassProgram;
	public static ShaderProgram programG;
	public static ShaderProgram wheelDetailed;
	public static ShaderProgram maskSpecProgramHigh;
	public static ShaderProgram wheelSimple;
	public static ShaderProgram specularProgram;
	public static ShaderProgram metalMedium;
	public static ShaderProgram layerProgramHigh;
	public static ShaderProgram additiveProgramHigh;

/**
 * Creates all programs from the given factory.
 * @param factoryInstance factory creating the programs; {@link BasicShaderFactory} is used when null
 */
	public static void init( ShaderFactory factoryInstance )
	{
		factory = factoryInstance;
		if(factory == null){
			factory = new BasicShaderFactory();
		}
		// Each call to init replaces every slot with fresh objects whose programId is -1, so
		// compileAll must run again before they can be used.
		lightProgram = factory.createLightShader();
		waterProgram = factory.createWaterShader();
		programA = factory.createColorTintShader();
		chromaKeyProgram = factory.createChromaKeyShader();
		opaqueProgram = factory.createColorScaleShader();
		programT = factory.createImageShader();
		simpleLightProgram = factory.createSimpleLightShader();
		bumpProgram = factory.createBumpShader();
		// currentProgram receives the outline shader; it is compiled with the rest but has no
		// getter.
		currentProgram = factory.createOutlineShader();
		bumpSpecProgram = factory.createBumpSpecularShader();
		additiveProgram = factory.createSimpleLightAddShader();

		layerProgram = factory.createTangentBumpShader();
		layerSpecProgram = factory.createTangentBumpSpecularShader();
		wheelSimple = factory.createRubberShader();
		specularProgram = factory.createSpecularShader();

		maskSpecProgram = factory.createSpecularMultShader();
		specularProgramHigh = factory.createAltSpecularShader();
		// skyboxProgram takes the factory's default shader, while defaultProgram below gets the
		// post-blur shader.
		skyboxProgram = factory.createDefaultShader();

		programS = factory.createFontShader();
		layerSpecProgramHigh = factory.createHighBumpShader();
		metalMedium = factory.createHighMetalShader();
		layerProgramHigh = factory.createTangentBumpShader3tu();

		bumpProgramHigh = factory.createBumpShader3tu();
		bumpSpecProgramHigh = factory.createBumpSpecularShader3tu();
		metalHigh = factory.createMetalShader3tu();
		additiveProgramHigh = factory.createSimpleLightAddShader3tu();

		defaultProgramHigh = factory.createSimpleLightShader3tu();

		metalLow = factory.createMetalShader();
		highGlassProgram = factory.createHighGlassShader();
		glassProgram = factory.createGlassShader();
		programG = factory.createScrollShader();
		wheelDetailed = factory.createRubberShader3tu();
		maskSpecProgramHigh = factory.createSpecularMultShader3tu();
		defaultProgram = factory.createPostBlurShader();
	}

	public static ShaderFactory getFactory()
	{
		return factory;
	}

	/**
	 * Maps a null or empty log to "", so error messages never show the text null.
	 */
	private static String getProgramInfoLog( int programId )
	{
		final String s = GLES20.glGetProgramInfoLog( programId );
		if ( s == null || s.length() <= 0 )
		{
			return "";
		}
		else
		{
			return s;
		}
	}

	public static ShaderProgram getDefaultProgram()
	{
		return defaultProgram;
	}

	/**
	 * Declared on an instance although all state is static, so callers need a ShaderManager
	 * object. If init never ran, every slot is null and only the fallback factory's registered
	 * programs get compiled.
	 */
	public final void compileAll()
	{
		// Deletes the previous run's GL objects; a programId of -1 marks a program that never
		// linked, so it is skipped.
		Iterator < ShaderProgram > it = pendingPrograms.iterator();
		while ( it.hasNext() )
		{
			ShaderProgram pr = it.next();
			// Null slots sit in the set, so they must be filtered out before reading their ids.
			if ( pr != null && pr.programId != -1 )
			{
				GLES20.glDeleteShader( pr.vertexShaderId );
				GLES20.glDeleteShader( pr.fragmentShaderId );
				GLES20.glDeleteProgram( pr.programId );
			}
		}
		// Emptied before refilling so programs from the last run are not compiled twice.
		pendingPrograms.clear();
		pendingPrograms.add( lightProgram );
		pendingPrograms.add( waterProgram );

		pendingPrograms.add( programA );
		pendingPrograms.add( chromaKeyProgram );
		pendingPrograms.add( opaqueProgram );
		pendingPrograms.add( programT );
		pendingPrograms.add( simpleLightProgram );
		pendingPrograms.add( bumpProgram );
		pendingPrograms.add( currentProgram );
		pendingPrograms.add( bumpSpecProgram );
		pendingPrograms.add( additiveProgram );

		pendingPrograms.add( programS );
		pendingPrograms.add( skyboxProgram );
		pendingPrograms.add( maskSpecProgram );
		pendingPrograms.add( specularProgramHigh );

		pendingPrograms.add( layerProgram );
		pendingPrograms.add( layerSpecProgram );
		pendingPrograms.add( wheelSimple );
		pendingPrograms.add( specularProgram );
		pendingPrograms.add( defaultProgram );
		pendingPrograms.add( metalLow );
		pendingPrograms.add( highGlassProgram );
		pendingPrograms.add( glassProgram );
		pendingPrograms.add( programG );
		// Same object as skyboxProgram, so it receives the ids when that program is compiled
		// below.
		aliasProgram = skyboxProgram;
		// With glVersion 3 the ten high-variant programs join the set; with 2 they are left out
		// and keep programId -1.
		final boolean highPrecision = GameSettings.glVersion > 2;
		if ( highPrecision )
		{
			pendingPrograms.add( layerSpecProgramHigh );
			pendingPrograms.add( defaultProgramHigh );
			pendingPrograms.add( metalHigh );
			pendingPrograms.add( additiveProgramHigh );
			pendingPrograms.add( metalMedium );
			pendingPrograms.add( layerProgramHigh );
			pendingPrograms.add( bumpProgramHigh );
			pendingPrograms.add( bumpSpecProgramHigh );
			pendingPrograms.add( wheelDetailed );
			pendingPrograms.add( maskSpecProgramHigh );
		}

		// factory is still null here when init was never called.
		if ( factory == null )
		{
			factory = new BasicShaderFactory();
		}
		Collection shaders = factory.getPrograms();
		// Adds the registered programs; any already in a slot are not added twice.
		pendingPrograms.addAll( shaders );

		final Iterator keys = pendingPrograms.iterator();
		while ( keys.hasNext() )
		{
			final ShaderProgram program = (ShaderProgram) keys.next();
			if ( null == program )
			{
				continue;
			}
			// A direct native-order buffer sized for one int receives each glGetShaderiv and
			// glGetProgramiv result.
			final ByteBuffer bb = ByteBuffer.allocateDirect( 4 );
			bb.order( ByteOrder.nativeOrder() );
			final IntBuffer ib = bb.asIntBuffer();
			// Replaces whatever name the constructor set with the class name, which is what the
			// error messages report.
			program.shaderName = program.getClass().getName();
			// 35633 is GL_VERTEX_SHADER, 35713 GL_COMPILE_STATUS and 35716 GL_INFO_LOG_LENGTH.
			program.vertexShaderId = GLES20.glCreateShader( 35633 );// 0x8B31
			GLES20.glShaderSource( program.vertexShaderId, program.getVertexSource() );
			GLES20.glCompileShader( program.vertexShaderId );
			GLES20.glGetShaderiv( program.vertexShaderId, 35713, ib );// 0x8B81
			// A compile status of 0 means failure. The thrown exception ends the whole loop, so
			// programs later in the set stay uncompiled, while those already linked keep their ids
			// for the next run's delete pass.
			if ( ib.get( 0 ) == 0 )
			{
				GLES20.glGetShaderiv( program.vertexShaderId, 35716, ib );// 0x8B84
				String temp = "";
				// The log length includes the terminating null, so 1 means an empty log and only
				// values above 1 are fetched.
				if ( ib.get( 0 ) > 1 )
				{
					temp = GLES20.glGetShaderInfoLog( program.vertexShaderId );
					Log.d( "GL2", "shader info: " + temp );
				}

				GLES20.glDeleteShader( program.vertexShaderId );
				throw new RuntimeException( "creating the v shader didn't work: " + program.shaderName + " - " + temp );
			}
			// 35632 is GL_FRAGMENT_SHADER.
			program.fragmentShaderId = GLES20.glCreateShader( 35632 );// 0x8B30
			GLES20.glShaderSource( program.fragmentShaderId, program.getFragmentSource() );
			GLES20.glCompileShader( program.fragmentShaderId );
			GLES20.glGetShaderiv( program.fragmentShaderId, 35713, ib );// 0x8B81
			if ( ib.get( 0 ) == 0 )
			{
				GLES20.glGetShaderiv( program.fragmentShaderId, 35716, ib );// 0x8B84
				String temp = "";
				if ( ib.get( 0 ) > 1 )
				{
					temp = GLES20.glGetShaderInfoLog( program.fragmentShaderId );
					Log.d( "GL2", "shader info: " + temp );
				}
				// Both shaders exist by now, so both are deleted before throwing.
				GLES20.glDeleteShader( program.vertexShaderId );
				GLES20.glDeleteShader( program.fragmentShaderId );
				throw new RuntimeException( "creating the f shader didn't work: " + program.shaderName + " - " + temp );
			}
			final int pid = GLES20.glCreateProgram();
			// glCreateProgram returns 0 when no program object could be made.
			if ( pid == 0 )
			{
				GLES20.glGetProgramiv( pid, 35716, ib );// 0x8B84
				if ( ib.get( 0 ) > 1 )
				{
					Log.d( "GL2", "couldn't link program: " + GLES20.glGetProgramInfoLog( pid ) );
				}
				String temp = getProgramInfoLog( pid );
				GLES20.glDeleteShader( program.vertexShaderId );
				GLES20.glDeleteShader( program.fragmentShaderId );
				throw new RuntimeException( "Creating program didn't work (C): " + program.shaderName + " - " + temp );
			}
			// Both shaders are attached before linking, and 35714 below is GL_LINK_STATUS.
			GLES20.glAttachShader( pid, program.vertexShaderId );
			GLES20.glAttachShader( pid, program.fragmentShaderId );
			GLES20.glLinkProgram( pid );
			GLES20.glGetProgramiv( pid, 35714, ib );// 0x8B82
			if ( ib.get( 0 ) == 0 )
			{
				GLES20.glGetProgramiv( pid, 35716, ib );// 0x8B84
				if ( ib.get( 0 ) > 1 )
				{
					Log.d( "GL2", "couldn't link program: " + GLES20.glGetProgramInfoLog( pid ) );
				}
				String temp = getProgramInfoLog( pid );
				// The error code is read before the delete calls so they cannot change what gets
				// reported.
				final int glError = GLES20.glGetError();
				GLES20.glDeleteShader( program.vertexShaderId );
				GLES20.glDeleteShader( program.fragmentShaderId );
				GLES20.glDeleteProgram( pid );
				throw new RuntimeException( "Creating program didn't work (L): " + program.shaderName + " - " + temp + " - " + glError );
			}
			// programId is set only after a successful link, which is what the delete pass at the
			// top relies on.
			program.programId = pid;

			// GL returns -1 for a name that is not active in the linked program, and that -1 is
			// stored as is.
			program.positionLocation = GLES20.glGetAttribLocation( pid, "vPosition" );
			program.transformLocation = GLES20.glGetUniformLocation( pid, "mTransform" );
			// usesTexCoords defaults to true, so these two are looked up unless a subclass clears
			// it.
			if ( program.usesTexCoords )
			{
				program.texCoordLocation = GLES20.glGetAttribLocation( pid, "vTexCoord" );
				program.textureLocation = GLES20.glGetUniformLocation( pid, "sTexture" );
			}
			if ( program.usesNormals )
			{
				program.normalAttribute = GLES20.glGetAttribLocation( pid, "vNormal" );
			}
			if ( program.usesTangents )
			{
				program.tangentAttribute = GLES20.glGetAttribLocation( pid, "vTangent" );
			}
			if ( program.usesBinormals )
			{
				program.binormalAttribute = GLES20.glGetAttribLocation( pid, "vBinormal" );
			}
			if ( program.usesLight )
			{
				program.lightLocation = GLES20.glGetUniformLocation( pid, "vLight" );
			}
			if ( program.useLightPosition )
			{
				program.lightPosLocation = GLES20.glGetUniformLocation( pid, "vLightPos" );
			}
			if ( program.usesEyeDir )
			{
				program.eyeDirLocation = GLES20.glGetUniformLocation( pid, "vEyeDir" );
			}
			if ( program.usesEyePosition )
			{
				program.eyePosLocation = GLES20.glGetUniformLocation( pid, "vEyePos" );
			}
			if ( program.hasAbsPos )
			{
				program.absPosLocation = GLES20.glGetUniformLocation( pid, "vAbsPos" );
			}
			if ( program.usesAddCoords )
			{
				program.addCoordsLocation = GLES20.glGetUniformLocation( pid, "vAddCoords" );
			}
			if ( program.hasColor )
			{
				program.colorLocation = GLES20.glGetUniformLocation( pid, "vColor" );
			}
			if ( program.hasTextureDp )
			{
				program.textureDpLocation = GLES20.glGetUniformLocation( pid, "sTextureDp" );
			}
			if ( program.hasTextureAdd )
			{
				program.textureAddLocation = GLES20.glGetUniformLocation( pid, "sTextureAdd" );
			}
			if ( program.usesShadowMap )
			{
				program.textureShadowLocation = GLES20.glGetUniformLocation( pid, "sTextureShadow" );
				program.shadowInfoLocation = GLES20.glGetUniformLocation( pid, "vShadowInfo" );
			}
			if ( program.usesBumpMap )
			{
				program.textureBumpLocation = GLES20.glGetUniformLocation( pid, "sTextureBump" );
			}
			if ( program.hasTextureMult )
			{
				program.textureMultLocation = GLES20.glGetUniformLocation( pid, "sTextureMult" );
			}
			if ( program.hasEnvironment )
			{
				program.environmentLocation = GLES20.glGetUniformLocation( pid, "sEnvironment" );
			}
			if ( program.hasTimer1 )
			{
				program.timer1Location = GLES20.glGetUniformLocation( pid, "fTimer1" );
			}
			if ( program.hasEnvironment )
			{
				program.timer2Location = GLES20.glGetUniformLocation( pid, "fTimer2" );
			}
			if ( program.usesNormalMatrix )
			{
				program.itvTransformLocation = GLES20.glGetUniformLocation( pid, "mITVTransform" );
			}
			if ( program.hasModelView )
			{
				program.modelViewLocation = GLES20.glGetUniformLocation( pid, "mModelView" );
			}
			if ( program.usesSimpleTransform )
			{
				program.simpleTransformLocation = GLES20.glGetUniformLocation( pid, "mSimpleTransform" );
			}
			// Each loop writes the location array at the same index as the name, so that array
			// must be at least as long as its names array or the setter throws
			// ArrayIndexOutOfBoundsException.
			for ( int i = 0; i < program.attributeNames.length; i++ )
			{
				program.setAttributeLocation( i, GLES20.glGetUniformLocation( pid, program.attributeNames[ i ] ) );
			}
			for ( int i = 0; i < program.secondaryNames.length; i++ )
			{
				program.setSecondaryLocation( i, GLES20.glGetUniformLocation( pid, program.secondaryNames[ i ] ) );
			}
			// setFloatUniforms keeps this rule by sizing floatUniformLocations to the names it
			// receives.
			for ( int i = 0; i < program.floatUniformNames.length; i++ )
			{
				program.setUniformLocation( i, GLES20.glGetUniformLocation( pid, program.floatUniformNames[ i ] ) );
			}
			for ( int i = 0; i < program.tertiaryNames.length; i++ )
			{
				program.setTertiaryLocation( i, GLES20.glGetUniformLocation( pid, program.tertiaryNames[ i ] ) );
			}
			for ( int i = 0; i < program.quaternaryNames.length; i++ )
			{
				program.setQuaternaryLocation( i, GLES20.glGetUniformLocation( pid, program.quaternaryNames[ i ] ) );
			}
			// The same holds for matrixUniformNames via setMatrixUniforms; setQuinaryLocation
			// writes colorLocations.
			for ( int i = 0; i < program.matrixUniformNames.length; i++ )
			{
				program.setQuinaryLocation( i, GLES20.glGetUniformLocation( pid, program.matrixUniformNames[ i ] ) );
			}
			for ( int i = 0; i < program.senaryNames.length; i++ )
			{
				program.setSenaryLocation( i, GLES20.glGetUniformLocation( pid, program.senaryNames[ i ] ) );
			}

			// A non-empty link log is printed even after success, so GL warnings still show.
			final String s = GLES20.glGetProgramInfoLog( pid );
			if ( s != null && s.length() > 0 )
			{
				System.out.println( s );
			}
		}
	}
}
