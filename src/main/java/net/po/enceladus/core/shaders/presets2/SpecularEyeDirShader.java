/*
 * Builds a single-texture specular shader. The vertex stage passes world-space eye and light
 * vectors, the normal and the texture coordinates. The fragment stage adds a floored diffuse term,
 * a highlight scaled by the specAmnt uniform and the fog term from getFogSource. The constructor
 * sets the inherited flags and the default uniforms that the GLSL in initSources expects.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * A specular shader with a single color texture that also passes the eye direction
 */

public final class SpecularEyeDirShader extends ShaderProgram {
	/**
	 * Besides the usual inputs, it enables usesEyeDir, which goes with the vEyeDir uniform
	 * declared in the vertex source.
	 */
	public SpecularEyeDirShader() {
		super("Specular  shader");
		usesNormals = true;
		usesNormalMatrix = true;
		usesSimpleTransform = true;
		usesEyeDir = true;
		usesTexCoords = true;
		usesEyePosition = true;
		useLightPosition = true;
		// specFactor (16) is the highlight exponent and specAmnt (0.4) the highlight strength; the
		// two arrays pair by index, so both must keep the same length and order.
		final String specUniforms[] = {"specFactor", "specAmnt"};
		float specUniValues[] = {16, 0.4f};
		setFloatUniforms(specUniforms, specUniValues);

	}

	/**
	 * eyeDir and eyePos both get the vertex minus vEyePos; the fragment stage reads eyePos for
	 * both fog and reflection.
	 */
	@Override
	public final void initSources() {

		// Lighting vectors come from vPosition moved by mSimpleTransform; gl_Position goes through
		// mTransform.
		vertexSource = "" +
				"uniform highp mat4 mTransform;\n" +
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
		// The light and view vectors arrive pointing away from the light and eye, so lightN is
		// negated to face the light, and the reflected view ray is compared with it. A full
		// specular of 1 adds 0.4 to each channel. Diffuse is held at 0.5 or more, e.g. a dot of
		// 0.2 still gives 0.5.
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
				"}\n\n" +
				getFogSource() +
				"\n" +
				"void main(void)\n" +
				"{\n" +
				"   vec3 lightN = -normalize(light); \n" +
				"	vec3 factor = getFactor(eyePos);\n" +
				"   vec3 nEyePos = normalize(eyePos);\n" +
				"   vec3 nNormal = normalize(normal);\n" +
				"   vec3 r=reflect(nEyePos, nNormal);   // Soft diffuse\n" +
				"	    float diffuse = max(dot(nNormal, lightN), 0.5);   " +
				"	float specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n" +
				"		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
				"   // Standard specular\n" +
				"   	gl_FragColor = vec4(((diffuse * texColor) + specular * specAmnt+ factor),1.0);\n" +
				"}\n";
	}
}
