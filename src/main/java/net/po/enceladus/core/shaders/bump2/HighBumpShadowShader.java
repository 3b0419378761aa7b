/*
 * Defines the bump-mapped program with a shadow map added. The vertex stage builds the same
 * tangent-space light and bump coordinates, and also projects world-space x and z onto the shadow
 * texture through vShadowInfo. The fragment stage multiplies the bump lighting by a shadow factor
 * read from sTextureShadow.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpShadowShader extends ShaderProgram {
	public HighBumpShadowShader() {
		super("High Bump shader 3tu");
		usesBumpMap = true;
		// usesShadowMap goes with the sTextureShadow sampler and the vShadowInfo uniform declared
		// in the GLSL below.
		usesShadowMap = true;
		usesSimpleTransform = true;
		usesNormals = true;
		usesBinormals = true;
		usesTangents = true;
		usesTexCoords = true;
		usesAddCoords = true;
		usesEyePosition = true;
		usesNormalMatrix = true;
		usesLight = true;
		setFloatUniforms(new String[] { "addMult" }, new float[] { 1f });
	}

	@Override
	public final void initSources() {
		// vShadowInfo packs the shadow origin in x, y and the scales in z, w. A point at
		// simplePosition x=12, with origin 10 and scale 0.25, gets shadow u = (12 - 10) * 0.25 =
		// 0.5. A negative w switches shadowing off by setting TexCoord2 to (-1, -1) and shadAdd to
		// 1.
		vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\nuniform highp vec3 vLight;\n"
				+ "uniform highp vec3 vEyePos;\nuniform highp vec4 vShadowInfo;" + "uniform highp int vAddCoords;\nuniform highp float addMult;\n" + "attribute highp vec3  " + "vNormal;"
				+ "attribute highp vec3  " + "vTangent;" + "attribute highp vec3  " + "vBinormal;" + "attribute highp vec2  " + "vTexCoord;" + "attribute highp vec4  " + "vPosition;" + "\nvarying mediump vec2  " + "TexCoord;"
				+ "varying mediump vec2  " + "TexCoord1;" + "varying mediump vec2  " + "TexCoord2;" + "varying highp " + "float shadAdd;\nvarying highp vec3 normal;\n" + "varying highp vec3 light;\n"
				+ "varying highp vec3 eyeDir;\n" + "varying highp vec3 lightVec;\n" + "void main(void)\n{\n" + "   // Normalize and scale, just because the source\n" + "   // model is not a perfect sphere around origin\n"
				+ "\tnormal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz); \n" + "\tvec3 t = normalize((mITVTransform * vec4(vTangent,0.0)).xyz);\n"
				+ "\tvec3 b = cross(normal, t);//normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n" + "   vec3 simplePosition = " + "(mSimpleTransform * vPosition).xyz; \n"
				+ "\teyeDir = simplePosition.xyz - vEyePos.xyz;\n" + "\tlight = normalize(vec3(vLight.x, vLight.y, vLight.z));\n" + "\tvec3 v;\n" + "\tv.x = dot (light, t);\n" + "\tv.y = dot (light, b);\n"
				+ "\tv.z = dot (light, normal);\n" + "\tlightVec = normalize (v);\n" + "   gl_Position = mTransform *" + " vPosition; \n" + "\tif(vShadowInfo.w < 0.0) {\n" + "\t\tTexCoord2 = vec2(-1.0,-1.0);\n"
				+ "\t\t shadAdd =1.0; \n" + "\t} else {\n" + "\t\tTexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n" + "\t\t shadAdd =0.0; \n" + "   }\n" + "\tTexCoord = vTexCoord;"
				+ "\tif (vAddCoords > 0) {" + "\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" + "   } else {" + "    \tTexCoord1 = " + "TexCoord;" + "   } " + "}\n";
		// shadColor starts as shadAdd plus the shadow texel, clamped to [0.5, 1]. With shadAdd 1
		// it is 1 for any texel in [0,1]; with shadAdd 0 a texel of 0.2 gives 0.5 and a texel of
		// 0.8 gives 0.8. Here lamberFactor has no floor, and the 0.5 floor is applied after
		// multiplying, so lamberFactor 0.6 times shadColor 0.8 gives 0.5, not 0.48.
		fragmentSource = "precision mediump " + "float; \nuniform sampler2D " + "sTexture;\nuniform sampler2D sTextureBump;\nuniform sampler2D sTextureShadow;\nuniform highp vec3 " + "vLight;\n"
				+ "varying mediump vec2 " + "TexCoord;\nvarying mediump vec2  " + "TexCoord1;\nvarying mediump vec2  " + "TexCoord2;\nvarying highp " + "float shadAdd;\n" + "varying highp vec3 normal;\n"
				+ "varying highp vec3 light;\n" + "varying highp vec3 eyeDir;\n" + "varying highp vec3 lightVec;\n" + "void main(void)\n{\n" + "   // Soft diffuse\n" + "\tvec3 texColor  = texture2D(" + "sTexture, TexCoord).rgb;\n"
				+ "\tfloat shadColor;\n" + " " + "        shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" + "         shadColor = min(1.0, shadColor);\n" + "   // Standard specular\n"
				+ "\t" + "\tvec3 bump;\n" + "\t\tvec4 bumpColor; \n" + "   \tbumpColor = texture2D(" + "sTextureBump, TexCoord1).rgba;\n" + "   \tbump = " + "normalize( bumpColor.rgb * 2.0 - 1.0);\n"
				+ "\t\tfloat diffuse = 1.0; \n" + "   \tfloat lamberFactor= " + "max" + " (dot (lightVec, bump), 0.0); \n"
				+ "\t\tshadColor = max(lamberFactor * shadColor, 0.5);\n" + "\t\tfloat specular" + " =  pow( clamp( dot(reflect(light, normalize(normal)), normalize(eyeDir)), 0.0, 1.0), 4.0);\n" + "\t\tfloat shine = pow ("
				+ "max" + " (dot (lightVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n   " + "\tgl_FragColor = vec4(shadColor * (((texColor + specular * 0.2) + shine * 0.2)),1.0);\n" + "}\n";
	}
}
