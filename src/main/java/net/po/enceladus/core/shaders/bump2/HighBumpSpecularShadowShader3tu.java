/*
 * Builds a GLSL ES shader pair that adds a specular highlight to shadowed bump lighting. The
 * vertex stage passes a per-vertex diffuse factor, a normalized light, the eye direction, shadow
 * coordinates and bump coordinates. The fragment stage sums the diffuse, bump and specular terms
 * and scales the result by the shadow factor.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Bump shader with a specular term that also darkens the result with a shadow texture.
 */

public final class HighBumpSpecularShadowShader3tu extends ShaderProgram
{
	public HighBumpSpecularShadowShader3tu()
	{
		super("High Bump shader 3tu");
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
		// light is normalized here because the fragment stage uses it in reflect and dot without
		// normalizing it again. Shadow coordinates follow the same rule as the other shadow
		// shaders: a negative vShadowInfo.w sets shadAdd to 1, which later pins the shadow factor
		// at 1.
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
+"	light = normalize(vec3(vLight.x, -vLight.y, vLight.z));\n"
+"	if(vShadowInfo.w < 0.0) {\n"
+"		TexCoord2 = vec2(-1.0,-1.0);\n"
+"		 shadAdd =1.0; \n"
+"	} else {\n"
+"		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"
+"		shadAdd = 0.0; \n"
+"   }\n"
+"	TexCoord = vTexCoord;"
+"	if (vAddCoords > 0) {"
+"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
+"   } else {"
+"    	TexCoord1 = TexCoord;"
+"   } }\n";

		// The specular term reflects light about the bump normal and dots the result with the
		// normalized eyeDir. It then clamps to [0,1] and raises to the 4th power, so a dot of 0.5
		// gives 0.0625, which adds about 0.0156 after the 0.25 weight. The lit colour plus that
		// highlight is scaled by shadColor, which is limited to [0.5,1], so shadow also dims the
		// highlight.
		fragmentSource = "precision mediump float; \n"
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
			+ "void main(void)\n"
			+ "{\n"
			+"   // Soft diffuse\n"
			+"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
+"	float shadColor;\n"


+"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"
+"         shadColor = min(1.0, shadColor);\n"
			+"   // Standard specular\n"

			+"		vec3 bump;\n"
			+"   	bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n"
			+"		float diffuse = clamp( dot( light, bump ), -1.0, 1.0 );\n"
			+"   	float specular = pow( clamp( dot(reflect( light, bump ), normalize(eyeDir) ) ,0.0, 1.0 ), 4.0 );\n"
			+"   	gl_FragColor = vec4(shadColor * (texColor*(DiffuseLight + diffuse)+(specular*0.25)),1.0);\n"
			+"}\n";
	}

}
