/*
 * Builds a shadowless specular shader with two textures: the color comes from sTexture and the
 * per-pixel specular strength from the red channel of sTextureMult. The vertex stage passes
 * world-space light and eye vectors from mSimpleTransform, the normal from mITVTransform and one
 * texture coordinate. The fragment stage sums a floored diffuse term, the weighted specular and
 * the fog term from getFogSource.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * a shader using two textures, one for color and other for the specular amount, shadowless
 */

public final class SpecularMultShader extends ShaderProgram {
	/**
	 * Turns on the inherited flags for the inputs the sources declare, including hasTextureMult
	 * for sTextureMult.
	 */
	public SpecularMultShader() {
		super("Specular mult shader");
		usesNormals = true;
		usesNormalMatrix = true;
		usesSimpleTransform = true;
		usesEyeDir = true;
		usesTexCoords = true;
		usesEyePosition = true;
		useLightPosition = true;
		hasTextureMult = true;

		// Default uniforms: specFactor 16 sets the highlight exponent, and specAmnt is set to 0.4
		// as in the other specular presets, though this fragment weights specular by sTextureMult.
		final String specUniforms[] = {"specFactor", "specAmnt"};
		float specUniValues[] = {16, 0.4f};
		setFloatUniforms(specUniforms, specUniValues);

	}

	@Override
	public final void initSources() {

		// The vector from the eye to the vertex is passed as eyeDir and serves both the fog lookup
		// and the reflection.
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
				"varying highp vec3   eyeDir;" +
				"varying highp vec3   light;" +
				"varying highp vec3   normal;" +
				"void main(void)\n" +
				"{\n" +
				"   // Normalize and scale, just because the source\n" +
				"   // model is not a perfect sphere around origin\n" +
				"   gl_Position = mTransform * vPosition; \n" +
				"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
				"	light = simplePosition - vLightPos.xyz; \n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	eyeDir = simplePosition - vEyePos.xyz;\n" +
				"   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	TexCoord = vTexCoord;\n" +
				"}\n";
		// A mult value of 0 in sTextureMult removes the highlight at that pixel and 1 keeps it
		// whole, e.g. specular 0.185 with mult 0.5 adds about 0.09 per channel. Diffuse is held at
		// 0.5 or above before it scales the texture color.
		fragmentSource = "precision mediump float; " +
				"uniform sampler2D sTexture;" +
				"varying mediump vec2 TexCoord;" +
				"uniform sampler2D sTextureMult;\n" +
				"uniform float specFactor;\n" +
				"uniform float specAmnt;\n" +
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
				"	vec3 factor = getFactor(eyeDir);\n" +
				"   vec3 nEyePos = normalize(eyeDir);\n" +
				"   vec3 nNormal = normalize(normal);\n" +
				"   vec3 r=reflect(nEyePos, nNormal);   // Soft diffuse\n" +
				"	    float diffuse = max(dot(nNormal, lightN), 0.5);   " +
				"	float specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n" +
				"		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
				"       float mult = texture2D(sTextureMult, TexCoord).r;\n" +
				"   // Standard specular\n" +
				"   	gl_FragColor = vec4(((diffuse * texColor) + (specular * mult) + factor),1.0);\n" +
				"}\n";
	}

}
