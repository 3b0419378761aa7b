/*
 * Describes one GL shader program: its GLSL vertex and fragment source, the GL ids it gets once
 * linked, and the attribute and uniform locations ShaderManager.compileAll looks up. The boolean
 * flags choose which fixed names compileAll queries, and the parallel name, location and value
 * arrays carry any extra uniforms. The constructor calls initSources, which subclasses override to
 * set their own source. The base sources draw a texture transformed by mTransform.
 */
package net.po.enceladus.core.shaders;

public class ShaderProgram
{
	/**
	 * Read when getFogSource is called, so a change affects only sources built afterwards. The
	 * text is spliced into vec3(...), so it must be three comma-separated GLSL float literals.
	 */
	static public String fogColor = "0.4, 0.4, 0.7";// base color, gets mixed according to how much fog is needed

	protected String vertexSource;
	protected String fragmentSource;

	/**
	 * -1 means the program has not linked, and compileAll's delete pass skips programs that still
	 * hold it.
	 */
	public int programId = -1;
	public int vertexShaderId = -1;
	public int fragmentShaderId = -1;
	public int positionLocation = -1;
	public int texCoordLocation = -1;
	public int shadowInfoLocation = -1;
	public int environmentLocation = -1;
	public int transformLocation = -1;
	public int normalAttribute = -1;
	/**
	 * Fields without an initializer start at 0, which is itself a valid GL location, unlike the -1
	 * defaults around them.
	 */
	public int colorLocation;
	public int tangentAttribute;
	public int binormalAttribute;
	public int textureLocation = -1;
	public int textureDpLocation = -1;
	public int textureAddLocation = -1;
	public int textureShadowLocation = -1;
	public int textureBumpLocation = -1;
	public int textureMultLocation = -1;
	public int lightLocation = -1;
	public int lightPosLocation = -1;
	public int eyeDirLocation;
	public int eyePosLocation;
	public int absPosLocation;
	public int addCoordsLocation;
	public int timer1Location = -1;
	public int timer2Location;
	public int itvTransformLocation;
	public int modelViewLocation = -1;
	public int simpleTransformLocation;
	public float time = 0f;
	public boolean usesTangents = false;
	public boolean usesBinormals = false;
	public boolean stateFlag = false;
	public boolean modeFlag = false;
	public boolean passFlag = false;
	public boolean optionFlag = false;
	/**
	 * The only flag that defaults to true, since the base sources sample a texture.
	 */
	public boolean usesTexCoords = true;
	public boolean hasTextureDp = false;
	public boolean usesNormals = false;
	public boolean usesLight = false;
	public boolean useLightPosition = false;
	public boolean hasColor = false;
	public boolean usesNormalMatrix = false;
	public boolean hasModelView = false;
	public boolean usesSimpleTransform = false;
	public boolean usesEyePosition = false;
	public boolean hasAbsPos = false;
	public boolean usesAddCoords = false;
	public boolean usesEyeDir = false;
	public boolean hasEnvironment = false;
	public boolean hasTimer1 = false;
	public boolean hasTextureAdd = false;
	public boolean usesBumpMap = false;
	public boolean hasTextureMult = false;
	public boolean usesShadowMap = false;
	public String shaderName;

	/**
	 * Empty by default, so compileAll's name loops do nothing until a subclass or setter fills
	 * them.
	 */
	public String[] attributeNames = new String[0];
	public String[] secondaryNames = new String[0];
	public String[] floatUniformNames = new String[0];
	public String[] tertiaryNames = new String[0];
	public String[] quaternaryNames = new String[0];
	public String[] matrixUniformNames = new String[0];
	public String[] senaryNames = new String[0];

	private int[] attributeLocations = new int[0];
	private int[] secondaryLocations = new int[0];
	public int[] floatUniformLocations = new int[0];
	public int[] offsetLocations = new int[0];
	public int[] vec3UniformLocations = new int[0];
	public int[] colorLocations = new int[0];
	private int[] senaryLocations = new int[0];
	public int[] extraLocations = new int[0];
	public int[][] indexLists = new int[0][];

	public float[] floatUniformValues = new float[0];
	public float[][] vec2Values = new float[0][2];
	public float[][] vec3UniformValues = new float[0][3];
	public float[][] matrixUniformValues = new float[0][4];
	public float[][] matrixValues = new float[0][];

	/**
	 * initSources is overridable and runs here, before any subclass field initializers, so an
	 * override must not read subclass fields that are set by initializers.
	 */
	public ShaderProgram(String _shaderName)
	{
		shaderName = _shaderName;
		initSources();
	}

	final public String getVertexSource()
	{
		return vertexSource;
	}

	final public String getFragmentSource()
	{
		return fragmentSource;
	}

	/**
	 * Stores both arrays by reference and sizes the locations to the names, for example two names
	 * give a two-slot array for compileAll to fill; values are not checked against the names'
	 * length.
	 */
	final public void setFloatUniforms( String[] names, float[] values )
	{
		floatUniformNames = names;
		floatUniformValues = values;
		floatUniformLocations = new int[names.length];
	}

	/**
	 * Same pattern for matrix names and values; the array sized here is the one the quinary setter
	 * fills.
	 */
	final public void setMatrixUniforms( String[] names, float[][] values )
	{
		matrixUniformNames = names;
		matrixUniformValues = values;
		colorLocations = new int[names.length];
	}

	/**
	 * which must be below the target array's length; no other check is made.
	 */
	final public void setAttributeLocation( int which, int where )
	{
		attributeLocations[which] = where;
	}

	final public void setSecondaryLocation( int which, int where )
	{
		secondaryLocations[which] = where;
	}

	final public void setUniformLocation( int which, int where )
	{
		floatUniformLocations[which] = where;
	}

	final public void setTertiaryLocation( int which, int where )
	{
		offsetLocations[which] = where;
	}

	final public void setQuaternaryLocation( int which, int where )
	{
		vec3UniformLocations[which] = where;
	}

	final public void setQuinaryLocation( int which, int where )
	{
		colorLocations[which] = where;
	}

	final public void setSenaryLocation( int which, int where )
	{
		senaryLocations[which] = where;
	}

	/**
	 * The vertex stage multiplies vPosition by mTransform and passes vTexCoord on; the fragment
	 * stage samples sTexture there. These are the names compileAll looks up for every program with
	 * usesTexCoords set.
	 */
	public void initSources()
	{
		vertexSource		=
				"uniform mat4 mTransform;                   \n"
						+	"attribute vec2 vTexCoord;   \n"
						+	"varying vec2 varTexCoord;     \n"
						+	"attribute vec4 vPosition;                  \n"
						+	"                                           \n"
						+	"void main()                                 \n"
						+	"{                                           \n"
						+	"   gl_Position = mTransform * vPosition;  \n"
						+	"   varTexCoord = vTexCoord;  \n"
						+	"}                                           \n";

		// GLSL ES fragment shaders have no default float precision, so the precision line is
		// required.
		fragmentSource	=
				"precision mediump float;                     \n"
						+	"                                             \n"
						+	"varying vec2 varTexCoord;                      \n"
						+	"uniform sampler2D sTexture;                   \n"
						+	"void main()                                  \n"
						+	"{                                            \n"
						+	"  gl_FragColor = texture2D( sTexture, varTexCoord );\n"
						+	"}                                            \n";
	}

	/**
	 * Returns GLSL text defining getFactor, which is only usable once spliced into a shader's
	 * source. The factor is distance times 0.0015, capped at 0.7 from about 466.7 units on. At
	 * distance 200 it is 0.3, giving 0.12, 0.12, 0.21 with the default color.
	 */
	public static String getFogSource()
	{
		return " vec3 getFactor(vec3 eyePos){\n"+
				"\tfloat factor = length(eyePos) * 0.0015;\n"+
				"\tfactor = clamp(factor, 0.0, 0.7);\n"+
				"\treturn (factor) * vec3("+fogColor+");\n }\n";
	}
}
