/*
 * Builds a GLSL ES shader pair for per-pixel bump lighting in tangent space. The vertex stage
 * builds a frame from the transformed normal and tangent, expresses the light in it as lightVec,
 * and picks the bump coordinates. The fragment stage compares lightVec with the normal-map texel
 * to scale the base texture and add a small shine. The constructor sets flags named for the
 * tangents, binormals, normal matrix, simple transform and model-view that the sources declare.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Bump shader that moves the light into tangent space per vertex and adds a
 * small shine term.
 */

public final class HighBumpShader3tu extends ShaderProgram
{
	public HighBumpShader3tu()
	{
		super("High Bump shader 3tu");
		usesBumpMap=true;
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
		// Normal and tangent go through mITVTransform with w=0, so only the matrix's linear part
		// applies. The third axis is the cross product of normal and tangent, not the vBinormal
		// attribute. The normalized light is projected onto these three axes to give lightVec, so
		// a light along the normal gives (0,0,1). eyeDir uses the position from mSimpleTransform,
		// while gl_Position uses mTransform.
		vertexSource = "uniform highp mat4 mTransform;\n"
			+ "uniform highp mat4 mITVTransform;\n"
			+ "uniform highp mat4 mModelView;\n"
			+ "uniform highp mat4 mSimpleTransform;\n"
			+ "uniform highp vec3 vLight;\n"
			+ "uniform highp vec3 vEyePos;\n"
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
			+"	TexCoord = vTexCoord;"
			+"	if (vAddCoords > 0) {"
			+"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
			+"   } else {"
			+"    	TexCoord1 = TexCoord;"
			+"   } }\n";
		// lamberFactor is the dot of lightVec with the decoded bump normal, floored at 0.5, and it
		// scales the whole colour. shine squares the same dot clamped at 0, and a tenth of it is
		// added. For a dot of 0.8: lamberFactor is 0.8, shine is 0.64, and the output is 0.8 *
		// (texColor + 0.064).
		fragmentSource = "precision mediump float; \n"
			+ "uniform sampler2D sTexture;\n"
			+ "uniform sampler2D sTextureBump;\n"
			+ "varying mediump vec2 TexCoord;\n"
			+ "varying mediump vec2  TexCoord1;\n"
			+ "varying mediump vec2  TexCoord2;\n"
			+ "varying highp float DiffuseLight;\n"
			+ "uniform highp vec3 vLight;\n"
			+ "varying highp vec3 normal;\n"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp vec3 lightVec;\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Soft diffuse\n"
			+"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
			+"   // Standard specular\n"

			+"		vec3 bump;\n"
			+"		vec4 bumpColor; \n"
			+"   	bumpColor = texture2D(sTextureBump, TexCoord1).rgba;\n"
			+"   	bump = normalize( bumpColor.rgb * 2.0 - 1.0);\n"
			+"   	float lamberFactor= max (dot (lightVec, bump), 0.5); \n"
  			+"  		float shininess ; \n"
			+"		float shine = pow (max (dot (lightVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n"
			+"   	gl_FragColor = vec4(lamberFactor * (((texColor ) + shine * 0.1)),1.0);\n"
			+"}\n";
	}

}
