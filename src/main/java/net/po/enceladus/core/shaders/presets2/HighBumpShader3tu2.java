/*
 * Builds a GLSL ES shader pair for tangent-space bump lighting with a shadow map, stored as
 * strings. The vertex stage makes a basis from the transformed normal, tangent and binormal. It
 * projects the light and eye directions onto that basis and derives shadow-map and bump texture
 * coordinates. The fragment stage turns the bump texel into a normal and lights it with a floored
 * diffuse term plus a specular term, both scaled by a shadow factor. The constructor sets feature
 * flags and uniform defaults, and initSources fills vertexSource and fragmentSource.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpShader3tu2 extends ShaderProgram {
	public HighBumpShader3tu2() {
		super("High Bump shader 3tu");
		this.usesAddCoords = true;
		this.usesShadowMap = true;
		this.usesSimpleTransform = true;
		this.usesEyePosition = true;
		this.usesBinormals = true;
		this.usesTangents = true;
		this.usesNormals = true;
		this.usesNormalMatrix = true;
		this.usesBumpMap = true;
		this.hasModelView = true;
		this.useLightPosition = true;
		// Names and values pair by position: addMult 1 scales object x/z into bump coordinates,
		// specFactor 2 is the specular exponent and specAmt 0.25 weights specular in the final
		// color. All three are declared as uniforms in the sources below.
		setFloatUniforms(new String[] { "addMult", "specFactor", "specAmt" }, new float[] { 1, 2, 0.25f });
	}

	@Override
	public final void initSources() {
		// Light and eye directions come from the mSimpleTransform position and are expressed as
		// dot products with t, b and normal, so they share a frame with the bump texel normal. A
		// negative vShadowInfo.w turns shadows off: shadAdd becomes 1, which later pins the shadow
		// factor at 1. Otherwise TexCoord2 is ((x - info.x) * info.z, (z - info.y) * info.w), so x
		// 30, info.x 10 and info.z 0.01 give u 0.2. A positive vAddCoords makes the bump
		// coordinates object x/z times addMult instead of the mesh coordinates.
		vertexSource = "uniform highp mat4 mTransform;\n"
						+ "uniform highp mat4 mITVTransform;\n"
						+ "uniform highp mat4 mModelView;\n"
						+ "uniform highp mat4 mSimpleTransform;\n"
						+ "uniform highp vec3 vLightPos;\n"
						+ "uniform highp vec3 vEyePos;\n"
						+ "uniform highp vec4 vShadowInfo;uniform highp int vAddCoords;\n"
						+ "uniform highp float addMult;\n"
						+ "attribute highp vec3  vNormal;attribute highp vec3  vTangent;attribute highp vec3  vBinormal;attribute highp vec2  vTexCoord;attribute highp vec4 vPosition;\n"
						+ "varying mediump vec2  TexCoord;varying mediump vec2  TexCoord1;varying mediump vec2  TexCoord2;varying highp float shadAdd;\n"
						+ "varying highp vec3 normal;\n"
						+ "varying highp vec3 lightVec;\n"
						+ "varying highp vec3 eyeVec;\n"
						+ "varying highp vec3 halfVec;\n"
						+ "varying highp vec3 testVec;\n"
						+ "void main(void)\n{\n"
						+ "   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n"						
						+ "\tnormal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz); \n"
						+ "\tvec3 t = normalize((mITVTransform * vec4(vTangent,1.0)).xyz);\n"
						+ "\tvec3 b = normalize((mITVTransform * vec4(vBinormal,1.0)).xyz);\n"
						+ "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"
						+ "\tvec3 eyeDir = normalize(vEyePos.xyz - simplePosition);\n"
						+ "\tvec3 light = normalize(vLightPos.xyz - simplePosition); \n"
						+ "\tvec3 v;\n"
						+ "\tv.x = dot (light, t);\n"
						+ "\tv.y = dot (light, b);\n"
						+ "\tv.z = dot (light, normal);\n"
						+ "\tlightVec = v;\n"
						+ "\tvec3 v2;\n"
						+ "\tv2.x = dot (eyeDir, t);\n"
						+ "\tv2.y = dot (eyeDir, b);\n"
						+ "\tv2.z = dot (eyeDir, normal);\n"
						+ "\teyeVec = v2;\n"
						+ "\ttestVec = eyeDir; \n"
						+ "\thalfVec = lightVec * 0.5; \n"
						+ "   gl_Position = mTransform * vPosition; \n"
						+ "\tif(vShadowInfo.w < 0.0) {\n"
						+ "\t\tTexCoord2 = vec2(-1.0,-1.0);\n"
						+ "\t\t shadAdd =1.0; \n"
						+ "\t} else {\n"
						+ "\t\tTexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n"
						+ "\t\tshadAdd = 0.0; \n   }\n"
						+ "\tTexCoord = vTexCoord;"
						+ "\tif (vAddCoords > 0) "
						+ "{"
						+ "\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
						+ "   } else {    \tTexCoord1 = TexCoord;   } "
						+ "}\n";
		// The bump texel is mapped from 0..1 to -1..1, so (0.5, 0.5, 1.0) becomes the straight-out
		// normal (0, 0, 1). Diffuse is floored at 0.5, so faces turned away from the light keep
		// half brightness. The shadow factor is shadAdd plus the shadow texel's red, held between
		// 0.5 and 1. With shadows on and a texel of 0.3 it is 0.5, so a diffuse of 0.8 drops to
		// 0.4. Specular compares the reflected light direction with the eye vector, clamps it,
		// raises it to specFactor and weights it by specAmt.
		fragmentSource = "precision mediump float; \n"
							+ "uniform sampler2D sTexture;\n"
							+ "uniform sampler2D sTextureBump;\n"
							+ "uniform sampler2D sTextureShadow;\n"
							+ "uniform highp float specFactor;\n"
							+ "uniform highp float specAmt;\n"
							+ "varying mediump vec2 TexCoord;\n"
							+ "varying mediump vec2  TexCoord1;\n"
							+ "varying mediump vec2  TexCoord2;\n"
							+ "varying highp float shadAdd;\n"
							+ "varying highp vec3 normal;\n"
							+ "varying highp vec3 lightVec;\n"
							+ "varying highp vec3 eyeVec;\n"
							+ "varying highp vec3 halfVec;\n"
							+ "varying highp vec3 testVec;\n"
							+ "void main(void)\n" 
							+ "{\n"
							+ "   vec3 nEyePos = normalize(eyeVec);\n"
							+ "   vec3 lightN = normalize(lightVec); \n"
							+ "   // Soft diffuse\n"
							+ "\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" + ""
							+ "\tfloat shadColor;\n"
							+ "         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"
							+ "         shadColor = min(1.0, shadColor);\n"
							+ "   // Standard specular\n" 
							+ "\t\tvec3 bump;\n" 
							+ "   \tbump = texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0;\n"
							+ "\t    float DiffuseLight = (max(dot(lightN, bump), 0.5));" 
							+ "   \tfloat specular = pow( clamp( dot(reflect( -lightN, bump ),  nEyePos) ,0.0, 1.0 ), specFactor );\n" 
							+ "\t\tDiffuseLight = DiffuseLight * shadColor;\n"
							+ "\t\tspecular = specular * shadColor;\n"
							+ "   \t//gl_FragColor = vec4(testVec, 1.0); //((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n"
							+ "   \tgl_FragColor = vec4(((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n"
							+ "}\n";
	}
}
