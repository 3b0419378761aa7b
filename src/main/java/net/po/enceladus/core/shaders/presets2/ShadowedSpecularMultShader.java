/*
 * Defines a textured, specular-lit shader program: the constructor sets inherited ShaderProgram
 * flags and default float uniforms, and initSources builds the GLSL vertex and fragment text. The
 * vertex stage passes world-space light and eye vectors, the normal and two texture coordinates to
 * the fragment stage. The fragment stage then adds a floored diffuse term, a specular term
 * weighted by the red channel of sTextureMult and the fog term from getFogSource. It scales that
 * sum by a shadow value looked up in sTextureShadow on the XZ plane.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * a shader using two textures, one for color and other for the specular amount, with a shadow map laid on the XZ plane
 */

public final class ShadowedSpecularMultShader extends ShaderProgram {
	/**
	 * Turns on the inherited flags that go with the inputs the sources declare: normals,
	 * mITVTransform, mSimpleTransform, vEyePos, vLightPos, the shadow map with vShadowInfo,
	 * sTextureMult and vTexCoord.
	 */
	public ShadowedSpecularMultShader() {
		super("Specular mult shader");
		usesNormals = true;
		usesNormalMatrix = true;
		usesSimpleTransform = true;
		usesEyePosition = true;
		useLightPosition = true;
		usesShadowMap = true;
		hasTextureMult = true;
		usesTexCoords = true;
		// Names and values pair by index, so specFactor (the highlight exponent) starts at 16 and
		// specAmnt at 0.4; in this fragment the specular strength per pixel comes from
		// sTextureMult.
		setFloatUniforms(new String[]{"specFactor", "specAmnt"}, new float[]{16, 0.4f});

	}

	@Override
	public final void initSources() {

		// gl_Position uses mTransform, while the light and eye vectors use the position moved by
		// mSimpleTransform; both vectors point from the light or eye toward the vertex. A negative
		// vShadowInfo.w sets shadAdd to 1 to switch the shadow off. Otherwise TexCoord2 maps the
		// vertex XZ into the map, e.g. x 15, vShadowInfo.x 5 and vShadowInfo.z 0.05 give u 0.5.
		vertexSource = "" +
				"uniform highp mat4 mTransform;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp mat4 mSimpleTransform;\n" +
				"uniform highp vec4 vShadowInfo;" +
				"attribute mediump vec2  vTexCoord;" +
				"uniform highp vec3 vEyePos;\n" +
				"uniform highp vec3 vLightPos;\n" +
				"varying highp float shadAdd;\n" +
				"attribute highp vec4 vPosition;\n" +
				"attribute highp vec3 vNormal;\n" +
				"varying mediump vec2  TexCoord;" +
				"varying mediump vec2  TexCoord2;" +
				"varying highp vec3   eyeDir;" +
				"varying highp vec3   light;" +
				"varying highp vec3   normal;" +
				"void main(void)\n" +
				"{\n" +
				"   // Normalize and scale, just because the source\n" +
				"   // model is not a perfect sphere around origin\n" +
				"   gl_Position = mTransform * vPosition; \n" +
				"	highp vec4 wPos = mSimpleTransform * vPosition;\n" +
				"	light = wPos.xyz - vLightPos.xyz; \n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	eyeDir = wPos.xyz - vEyePos.xyz;\n" +
				"   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	TexCoord = vTexCoord;\n" +
				"	if(vShadowInfo.w < 0.0) {\n" +
				"		TexCoord2 = vec2(-1.0,-1.0);\n" +
				"		 shadAdd =1.0; \n" +
				"	} else {\n" +
				"		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
				"		shadAdd = 0.0; \n" +
				"   }\n" +
				"}\n";

		// The getFogSource text sits before main, which calls its getFactor. shadColor is the
		// shadow sample plus shadAdd, clamped into 0.5..1, so a shadow at most halves the color,
		// and with shadAdd 1 any sample from 0 to 1 gives 1. Diffuse never falls below 0.5.
		// Specular raises the clamped reflection-to-light cosine to specFactor, e.g. 0.9 to the
		// 16th is about 0.185. The whole sum, fog term included, is scaled by shadColor.
		fragmentSource = "precision mediump float; " +
				"uniform sampler2D sTexture;" +
				"varying mediump vec2 TexCoord;" +
				"varying mediump vec2  TexCoord2;" +
				"uniform sampler2D sTextureMult;\n" +
				"uniform sampler2D sTextureShadow;\n" +
				"uniform float specFactor;\n" +
				"uniform float specAmnt;\n" +
				"varying highp float shadAdd;\n" +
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
				"   vec3 r=reflect(nEyePos, nNormal);" +
				"	float shadColor;\n" +
				"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
				"         shadColor = min(1.0, shadColor);\n" +
				"   // Soft diffuse\n" +
				"	    float diffuse = max(dot(nNormal, lightN), 0.5);   " +
				"	float specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n" +
				"		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
				"       float mult = texture2D(sTextureMult, TexCoord).r;\n" +
				"   // Standard specular\n" +
				"   	gl_FragColor = vec4(shadColor * ((diffuse * texColor) + (specular * mult) + factor),1.0);\n" +
				"}\n";
	}
}
