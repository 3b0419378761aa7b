/*
 * Builds the plainest specular preset: one color texture, a floored diffuse term, a highlight
 * scaled by specAmnt and the fog term from getFogSource. Unlike the other specular presets, it
 * sets no simple-transform flag, and its vertex stage measures the light and eye vectors from the
 * untransformed vPosition.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * A specular shader with a single color texture
 */
public final class SpecularShader extends ShaderProgram {
	/**
	 * The flags match the inputs the sources read: normals, mITVTransform, vTexCoord, vEyePos and
	 * vLightPos.
	 */
	public SpecularShader() {
		super("Specular  shader");
		usesNormals = true;
		usesNormalMatrix = true;
		usesTexCoords = true;
		usesEyePosition = true;
		useLightPosition = true;
		// Defaults paired by index: the highlight exponent specFactor is 16 and the highlight
		// strength specAmnt is 0.4.
		final String specUniforms[] = {"specFactor", "specAmnt"};
		float specUniValues[] = {16, 0.4f};
		setFloatUniforms(specUniforms, specUniValues);

	}

	@Override
	public final void initSources() {
		// Because light and eyePos subtract vLightPos and vEyePos from vPosition directly, the
		// lighting is right only when those uniforms are given in the model's own coordinates;
		// only gl_Position goes through mTransform.
		vertexSource = "" +
				"uniform highp mat4 mTransform;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"attribute mediump vec2  vTexCoord;" +
				"uniform highp vec3 vEyePos;\n" +
				"uniform highp vec3 vLightPos;\n" +
				"attribute highp vec4 vPosition;\n" +
				"attribute highp vec3 vNormal;\n" +
				"varying mediump vec2  TexCoord;" +
				"varying highp vec3   eyePos;" +
				"varying highp vec3   light;" +
				"varying highp vec3   normal;" +
				"void main(void)\n" +
				"{\n" +
				"   // Normalize and scale, just because the source\n" +
				"   // model is not a perfect sphere around origin\n" +
				"   gl_Position = mTransform * vPosition; \n" +
				"	light = vPosition.xyz - vLightPos.xyz; \n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	eyePos = vPosition.xyz - vEyePos.xyz;\n" +
				"   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	TexCoord = vTexCoord;\n" +
				"}\n";
		// Same lighting sum as SpecularEyeDirShader: e.g. diffuse 0.5, texture 0.6, specular 0.185
		// and specAmnt 0.4 give 0.3 + 0.074 per channel, plus fog.
		fragmentSource = "precision mediump float; " +
				"uniform sampler2D sTexture;" +
				"varying mediump vec2 TexCoord;" +
				"uniform float specFactor;\n" +
				"uniform float specAmnt;\n" +
				"varying highp vec3   eyePos;" +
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
