/*
 * Builds a GLSL ES shader pair for tangent-space bump lighting combined with a shadow texture. The
 * vertex stage computes the tangent-space light lightVec, the shadow coordinates, shadAdd and the
 * bump coordinates. The fragment stage folds the shadow value and the Lambert factor into one
 * multiplier with a 0.5 floor and adds a small shine.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Tangent-space bump shader that also darkens the result with a shadow texture.
 */

public final class TangentShadowBumpShader3tu extends ShaderProgram
{
	public TangentShadowBumpShader3tu()
	{
		super("High Bump shader 3tu");
		usesBumpMap=true;
		usesShadowMap=true;
		usesTangents=true;
		usesBinormals=true;
		usesNormalMatrix=true;
		usesSimpleTransform=true;

		usesNormals=true;
		hasModelView=true;

		usesLight=true;
		usesEyePosition=true;
		usesAddCoords=true;

		// addMult scales the XZ position used as bump coordinates when vAddCoords is set
		setFloatUniforms(new String [] {"addMult"},new float [] {1.0f});
	}
	@Override
	public final void initSources() {
		// Builds the same tangent frame as the high bump shader. Normal and tangent go through
		// mITVTransform, the third axis is their cross product, and the normalized light is
		// projected onto them as lightVec. Shadow coordinates follow the shared rule: a negative
		// vShadowInfo.w sets shadAdd to 1, so the shadow lookup cannot darken.
		vertexSource = "uniform highp mat4 mTransform;\n"
			+ "uniform highp mat4 mITVTransform;\n"
			+ "uniform highp mat4 mModelView;\n"
			+ "uniform highp mat4 mSimpleTransform;\n"
			+ "uniform highp vec3 vLight;\n"
			+ "uniform highp vec3 vEyePos;\n"
			+ "uniform highp vec4 vShadowInfo;"
			+ "uniform int vAddCoords;\n"
			+ "uniform highp float addMult;\n"
			+ "attribute highp vec3  vNormal;"
			+ "attribute highp vec3  vTangent;"
			+ "attribute highp vec3  vBinormal;"
			+ "attribute highp vec2  vTexCoord;"
			+ "attribute highp vec4 vPosition;\n"
			+ "varying mediump vec2  TexCoord;"
			+ "varying mediump vec2  TexCoord1;"
			+ "varying mediump vec2  TexCoord2;"
+"varying highp float shadAdd;\n"
			+ "varying highp vec3 normal;\n"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp vec3 lightVec;\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Normalize and scale, just because the source\n"
			+"   // model is not a perfect sphere around origin\n"

			+"	normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz); \n"
			+"	vec3 t = normalize((mITVTransform * vec4(vTangent,0.0)).xyz);\n"
			+"	vec3 b = cross(normal, t);//normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n"
			+"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"
			+"	eyeDir = simplePosition.xyz - vEyePos.xyz;\n"
			+"	light = normalize(vec3(vLight.x, vLight.y, vLight.z));\n"
			+"	vec3 v;\n"
			+"	v.x = dot (light, t);\n"
			+"	v.y = dot (light, b);\n"
			+"	v.z = dot (light, normal);\n"
			+"	lightVec = normalize (v);\n"
			+"   gl_Position = mTransform * vPosition; \n"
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
		// Shadow and bump lighting are merged into one factor. shadColor, first held in [0.5,1],
		// is multiplied by lamberFactor and floored at 0.5 again, so neither a full shadow nor a
		// light behind the surface darkens below half. For a shadow of 0.6 and a dot of 0.9, the
		// factor is 0.54, shine is 0.81, and the output is 0.54 * (texColor + 0.081). With a dot
		// of 0.3 and no shadow, the factor rises from 0.3 to 0.5.
		fragmentSource = "precision mediump float; \n"
			+ "uniform sampler2D sTexture;\n"
			+ "uniform sampler2D sTextureBump;\n"
			+ "uniform sampler2D sTextureShadow;\n"
			+ "varying mediump vec2 TexCoord;\n"
			+ "varying mediump vec2  TexCoord1;\n"
			+ "varying mediump vec2  TexCoord2;\n"
			+ "varying highp float DiffuseLight;\n"
			+ "varying highp float shadAdd;\n"
			+ "uniform highp vec3 vLight;\n"
			+ "varying highp vec3 normal;\n"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp vec3 lightVec;\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Soft diffuse\n"
			+"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
+"	float shadColor;\n"


+"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"
+"         shadColor = min(1.0, shadColor);\n"

			+"   // Standard specular\n"

			+"		vec3 bump;\n"
			+"		vec4 bumpColor; \n"
			+"   	bumpColor = texture2D(sTextureBump, TexCoord1).rgba;\n"
			+"   	bump = normalize( bumpColor.rgb * 2.0 - 1.0);\n"
			+"		float diffuse = 1.0; \n"
			+"   	float lamberFactor= max (dot (lightVec, bump), 0.0); \n"
+"		shadColor = max(lamberFactor * shadColor, 0.5);\n"
			+"  		float shininess ; \n"
			+"		float shine = pow (max (dot (lightVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n"
			+"   	gl_FragColor = vec4(shadColor * (((texColor) + shine * 0.1)),1.0);\n"
			+"}\n";
	}

}
