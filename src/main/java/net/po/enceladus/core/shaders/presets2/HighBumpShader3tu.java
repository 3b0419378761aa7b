/*
 * Adds a shadow texture to the bump-lit surface: the diffuse term is computed as in HighBumpShader
 * and the final colour is scaled by a shadow factor. The vertex stage maps the x-z position into
 * shadow-texture coordinates from the vShadowInfo uniform. It also passes shadAdd, which lets a
 * negative vShadowInfo.w switch shadows off. The fragment stage clamps the shadow sample to 0.5..1
 * and multiplies it into the bump-lit texture colour.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Implementation of height bump mapping shader with shadow texture
 */
public final class HighBumpShader3tu extends ShaderProgram {
	/**
	 * Creates new high bump shader
	 */
	public HighBumpShader3tu() {
		super("High Bump shader 3tu");
		usesBumpMap = true;
		// usesShadowMap pairs with the sTextureShadow sampler and the vShadowInfo uniform, which
		// the three-texture GLSL below reads alongside the colour and bump maps.
		usesShadowMap = true;
		usesNormals = true;
		usesAddCoords = true;
		usesEyePosition = true;
		usesLight = true;
		useLightPosition = true;
		usesNormalMatrix = true;
        setFloatUniforms(new String[] {"addMult"}, new float[] {1.0f});
	}

	@Override
	public final void initSources() {
		// TexCoord2 subtracts vShadowInfo.xy from the x and z position and scales the result by
		// vShadowInfo.zw. With (10, 20, 0.01, 0.01), a vertex at x = 60, z = 70 maps to (0.5,
		// 0.5). A negative w instead sets shadAdd to 1 and points TexCoord2 at (-1, -1).
		vertexSource =
			"uniform highp mat4 mTransform;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"uniform highp vec3 vLight;\n" +
			"uniform highp vec3 vEyePos;\n" +
			"uniform highp vec3 vLightPos;\n" +
			"uniform highp vec4 vShadowInfo;" +
			"uniform int vAddCoords;\n" +
			"uniform highp float addMult;\n" +
			"attribute highp vec3  vNormal;" +
			"attribute highp vec2  vTexCoord;" +
			"attribute highp vec4 vPosition;\n" +
			"varying mediump vec2  TexCoord;" +
			"varying mediump vec2  TexCoord1;" +
			"varying mediump vec2  TexCoord2;" +
			"varying highp vec3 light;\n" +
			"varying highp vec3 eyeDir;\n" +
			"varying highp float shadAdd;\n" +
			"varying highp vec3 normal;\n" +
			"void main(void)\n" +
			"{\n" +
			"   // Normalize and scale, just because the source\n" +
			"   // model is not a perfect sphere around origin\n" +
			"   gl_Position = mTransform * vPosition; \n" +
			"	eyeDir = vPosition.xyz - vEyePos.xyz;\n" +
			"	light = vPosition.xyz - vLightPos.xyz; \n" +
			"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
			"	if(vShadowInfo.w < 0.0) {\n" +
			"		TexCoord2 = vec2(-1.0,-1.0);\n" +
			"		 shadAdd =1.0; \n" +
			"	} else {\n" +
			"		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
			"		shadAdd = 0.0; \n" +
			"   }\n" +

			"	TexCoord = vTexCoord;\n" +
			"	if (vAddCoords > 0) {" +
			"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
			"   } else {" +
			"    	TexCoord1 = TexCoord;" +
			"   } " +
			"}\n";

		// With shadows off, shadAdd is 1, so max(1 + r, 0.5) capped by min gives 1 for r ≥ 0 and
		// leaves the surface unshadowed. With shadows on, shadAdd is 0 and shadColor is the shadow
		// texel's red clamped to 0.5..1: r = 0.2 gives 0.5 and r = 0.8 gives 0.8.
		fragmentSource = "precision mediump float; \n" +
			"uniform sampler2D sTexture;\n" +
			"uniform sampler2D sTextureBump;\n" +
			"uniform sampler2D sTextureShadow;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"uniform highp float specFactor;\n" +
			"uniform highp float specAmt;\n" +
			"varying mediump vec2 TexCoord;\n" +
			"varying mediump vec2  TexCoord1;\n" +
			"varying mediump vec2  TexCoord2;\n" +
			"varying highp vec3 light;\n" +
			"varying highp vec3 eyeDir;\n" +
			"varying highp float shadAdd;\n" +
			"varying highp vec3 normal;\n" +
			"void main(void)\n" +
			"{\n" +
			"   // Soft diffuse\n" +
			"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
			"   vec3 lightN = -normalize(light); \n" +
			"   vec3 nEyePos = normalize(eyeDir);\n" +
			"   vec3 nNormal = normalize(normal);\n" +
			"   vec3 r=reflect(nEyePos, nNormal);" +

			"	float shadColor;\n" +
			"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
			"         shadColor = min(1.0, shadColor);\n" +
			"   // Standard specular\n" +
			"		vec3 bump;\n" +
			"   	bump = normalize( texture2D(sTextureBump, TexCoord1).rbg * 2.0 - 1.0);\n" +
			"	    float DiffuseLight = max(dot(nNormal, (lightN + bump)), 0.5); " +
			"  	gl_FragColor = vec4(shadColor * ((texColor*DiffuseLight)),1.0);\n" +
			"}\n";
	}
}
