/*
 * Builds the same kind of GLSL ES lighting program: a texture lit by a diffuse term with a 0.5
 * floor plus a highlight from the view vector reflected about the normal. The constructor sets the
 * base-class input flags and default highlight uniforms. initSources writes both stages, which
 * share the eyePos, eyeDir, light, normal and TexCoord varyings.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Shader to perform specular and basic diffuse lighting
 *
 */
public final class SpecularShaderAlt extends ShaderProgram {
	/**
	 * Creates new specular shader
	 */
	public SpecularShaderAlt() {
		// The flags set here line up with the GLSL inputs: normal, normal matrix, simple
		// transform, eye position, texture coordinates, light position and eye direction.
		super("Specular  shader");
		usesNormals = true;
		usesNormalMatrix = true;
		usesSimpleTransform = true;
		usesEyePosition = true;
		usesTexCoords = true;
		useLightPosition = true;
		usesEyeDir = true;
        // Registers fragment-uniform defaults by name. An exponent of 16 keeps the highlight
        // tight: dot 0.8 gives 0.8^16 ≈ 0.028, which is about 0.011 after the 0.4 weight, while
        // dot 1.0 gives the full 0.4.
        setFloatUniforms(new String[] {"specFactor", "specAmnt"}, new float[] {16.0f, 0.4f});
	}

	@Override
	public final void initSources() {
		// The light and eye vectors come from the vertex position moved by mSimpleTransform and
		// point from the light or eye towards the vertex. The fragment shader negates light to get
		// the direction towards the light.
		vertexSource = "uniform highp mat4 mTransform;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"uniform highp mat4 mSimpleTransform;\n" +
			"attribute mediump vec2  vTexCoord;" +
			"uniform highp vec3 vEyeDir;\n" +
			"uniform highp vec3 vEyePos;\n" +
			"uniform highp vec3 vLightPos;\n" +
			"attribute highp vec4 vPosition;\n" +
			"attribute highp vec3 vNormal;\n" +
			"varying mediump vec2  TexCoord;" +
			"varying highp vec3   eyePos;" +
			"varying highp vec3   eyeDir;" +
			"varying highp vec3   light;" +
			"varying highp vec3   normal;" +
			"void main(void)\n" +
			"{\n" +
			"   // Normalize and scale, just because the source\n" +
			"   // model is not a perfect sphere around origin\n" +
			"   gl_Position = mTransform * vPosition; \n" +
			"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
			"	eyeDir = simplePosition - vEyePos.xyz;\n" +
			"	light = simplePosition - vLightPos.xyz; \n" +
			"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
			"	eyePos = simplePosition - vEyePos.xyz;\n" +
			"   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
			"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
			"	TexCoord = vTexCoord;\n" +
			"}\n";

		// reflect(I, N) returns I − 2·dot(N, I)·N, so the normalized eye-to-vertex vector becomes
		// the reflected view ray. The highlight peaks when that ray points straight at the light.
		// The highlight is added after the texture is scaled by diffuse, so it brightens all
		// channels equally.
		fragmentSource = "precision mediump float; " +
			"uniform sampler2D sTexture;" +
			"varying mediump vec2 TexCoord;" +
			"uniform float specFactor;\n" +
			"uniform float specAmnt;\n" +
			"varying highp vec3   eyePos;" +
			"varying highp vec3   eyeDir;" +
			"varying highp vec3   light;" +
			"varying highp vec3 normal;\n" +
			"float saturate( float value)\n" +
			"{\n" +
			"    return clamp( value, 0.0, 1.0);\n" +
			"}\n" +
			"\n" +
			"void main(void)\n" +
			"{\n" +
			"   vec3 lightN = -normalize(light); \n" +
			"   vec3 nEyePos = normalize(eyePos);\n" +
			"   vec3 nNormal = normalize(normal);\n" +
			"   vec3 r=reflect(nEyePos, nNormal);" +

			"   // Soft diffuse\n" +
			"	    float diffuse = max(dot(nNormal, lightN), 0.5); " +
			"  	float specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n" +
			"		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
			"   // Standard specular\n" +
			"   	gl_FragColor = vec4(((diffuse * texColor) + specular * specAmnt),1.0);\n" +
			"}\n";
	}
}
