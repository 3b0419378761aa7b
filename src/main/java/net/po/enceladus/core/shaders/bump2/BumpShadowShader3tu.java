/*
 * Builds a GLSL ES shader pair that combines a per-vertex diffuse factor and a normal-map term,
 * then scales both by a value read from a shadow texture. The constructor sets the feature flags,
 * including the shadow map one, and the addMult uniform. initSources writes both sources, and the
 * vertex stage sends shadAdd and the shadow coordinates TexCoord2 along with the lighting
 * varyings.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Bump shader that also darkens the result with a shadow texture.
 */

public final class BumpShadowShader3tu extends ShaderProgram
{
	public BumpShadowShader3tu()
	{
		super("Bump shader 3tu");
		usesBumpMap=true;
		usesShadowMap=true;
		usesNormals=true;

		usesLight=true;
		usesEyePosition=true;
		usesAddCoords=true;

		// addMult scales the XZ position used as bump coordinates when vAddCoords is set
		setFloatUniforms(new String [] {"addMult"},new float [] {1.0f});
	}
	@Override
	public final void initSources() {
		// The diffuse, light and bump-coordinate setup matches the plain bump shader, with shadow
		// coordinates added. A negative vShadowInfo.w switches shadows off by setting TexCoord2 to
		// (-1,-1) and shadAdd to 1. Otherwise the XZ position is offset by vShadowInfo.xy and
		// scaled by .zw. For example, x=10 with an x offset of 0 and a scale of 0.01 gives u=0.1.
		vertexSource = "uniform highp mat4 mTransform;\n"
			+ "uniform highp vec3 vLight;\n"
			+ "uniform highp vec3 vEyePos;\n"
			+ "uniform highp vec4 vShadowInfo;"
			+ "uniform int vAddCoords;\n"
			+ "uniform highp float addMult;\n"
			+ "attribute highp vec3  vNormal;"
			+ "attribute highp vec2  vTexCoord;"
			+ "attribute highp vec4 vPosition;\n"
			+ "varying mediump vec2  TexCoord;"
			+ "varying mediump vec2  TexCoord1;"
			+ "varying mediump vec2  TexCoord2;"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp float DiffuseLight;\n"
			+ "varying highp float shadAdd;\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Normalize and scale, just because the source\n"
			+"   // model is not a perfect sphere around origin\n"
			+"   gl_Position = mTransform * vPosition; \n"
			+"	eyeDir = vPosition.xyz - vEyePos.xyz;\n"
			+"	DiffuseLight = max(dot(vNormal.xyz, vLight*1.5), 0.5);"
+"	light = vec3(vLight.x, -vLight.y, vLight.z);\n"
+"	if(vShadowInfo.w < 0.0) {\n"
+"		TexCoord2 = vec2(-1.0,-1.0);\n"
+"		 shadAdd =1.0; \n"
+"	} else {\n"
+"		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"
+"		 shadAdd =0.0; \n"
+"   }\n"
+"	TexCoord = vTexCoord;"
+"	if (vAddCoords > 0) {"
+"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
+"   } else {"
+"    	TexCoord1 = TexCoord;"
+"   } }\n";

		// shadColor is shadAdd plus the shadow texel's red channel, limited to [0.5,1]. With
		// shadAdd 1 it is always 1, and with shadows on a red of 0.2 gives 0.5. The summed
		// DiffuseLight and bump diffuse are scaled by shadColor before they multiply the base
		// colour.
		fragmentSource = "precision mediump float;\n "
			+ "uniform sampler2D sTexture;\n"
			+ "uniform sampler2D sTextureBump;\n"
			+ "uniform sampler2D sTextureShadow;\n"
			+ "varying mediump vec2 TexCoord;\n"
			+ "varying mediump vec2  TexCoord1;\n"
			+ "varying mediump vec2  TexCoord2;\n"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp float DiffuseLight;\n"
			+ "varying highp float shadAdd;\n"
			+ "float saturate( float value)\n"
			+ "{\n"
			+ "    return clamp( value, 0.0, 1.0);\n"
			+ "}\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Soft diffuse\n"
			+"		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
			+"		float shadColor;\n"
			+"		shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r,0.5);\n"
			+"       shadColor = min(1.0, shadColor);\n"
			+"		vec3 nLight = normalize(light);\n"
			+"		vec3 bump;\n"
			+"   	bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n"
			+"		float diffuse = clamp( dot( nLight, bump ), -1.0, 1.0 );\n"
			+"  		gl_FragColor = vec4(texColor*   "
			+"  (  shadColor * (DiffuseLight + diffuse) ) ,1.0);\n"
			+"}\n";
	}

}
