/*
 * Builds a GLSL ES tangent-space bump shader lit by a light direction rather than a light
 * position. The vertex stage makes a basis from the transformed normal and tangent, with the
 * binormal as their cross product, and projects the normalized vLight onto it. The fragment stage
 * uses that projected vector for a floored diffuse factor and its half for a bump shine, plus a
 * geometric specular. Only addMult gets a default, because the exponents and weights are written
 * into the source.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpSpecTangentShader extends ShaderProgram {
	public HighBumpSpecTangentShader() {
		super("High Bump spec shader tang");
		this.usesAddCoords = true;
		this.usesSimpleTransform = true;
		this.usesEyePosition = true;
		this.usesBinormals = true;
		this.usesTangents = true;
		this.usesNormals = true;
		this.usesNormalMatrix = true;
		this.usesBumpMap = true;
		this.usesTexCoords = true;
		this.usesLight = true;
		// addMult defaults to 1, so object x/z map one to one to bump coordinates when vAddCoords
		// is positive.
		setFloatUniforms(new String[] { "addMult" }, new float[] { 1f });
	}
	
	@Override
	public final void initSources() {
		// The binormal is rebuilt as cross(normal, t), perpendicular to both, instead of coming
		// from vBinormal. lightVec is the tangent-space light direction, normalized and stretched
		// to length 1.3, and halfVec is half of it, length 0.65. eyeDir runs from the eye to the
		// mSimpleTransform position.
		vertexSource = "uniform highp mat4 mTransform;\n"
				+ "uniform highp mat4 mITVTransform;\n"
				+ "uniform highp mat4 mSimpleTransform;\n"
				+ "uniform highp vec3 vLight;\n"
				+ "uniform highp vec3 vEyePos;\n"
				+ "uniform int vAddCoords;\n"
				+ "uniform highp float addMult;\n"
				+ "attribute highp vec3  vNormal;attribute highp vec3  vTangent;attribute highp vec3  vBinormal;attribute highp vec2  vTexCoord;attribute highp vec4 vPosition;\n"
				+ "varying mediump vec2  TexCoord;varying mediump vec2  TexCoord1;varying mediump vec2  TexCoord2;varying highp vec3 normal;\n"
				+ "varying highp vec3 light;\n"
				+ "varying highp vec3 eyeDir;\n"
				+ "varying highp vec3 lightVec;\n"
				+ "varying highp vec3 eyeVec;\n"
				+ "varying highp vec3 halfVec;\n"
				+ "void main(void)\n{\n"	+ "   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n"						
				+ "\tnormal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz); \n"
				+ "\tvec3 t = normalize((mITVTransform * vec4(vTangent,0.0)).xyz);\n"
				+ "\tvec3 b = cross(normal, t);"
				+ "//normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n"
				+ "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"
				+ "\teyeDir = simplePosition.xyz - vEyePos.xyz;\n"
				+ "\tlight = normalize(vec3(vLight.x, vLight.y, vLight.z));\n"
				+ "\tvec3 v;\n"
				+ "\tv.x = dot (light, t);\n"
				+ "\tv.y = dot (light, b);\n"
				+ "\tv.z = dot (light, normal);\n"
				+ "\tlightVec = normalize (v) * 1.3;\n"
				+ "\thalfVec = lightVec * 0.5; \n"
				+ "   gl_Position = mTransform * vPosition; \n"
				+ "\tTexCoord = vTexCoord;"
				+ "\tif (vAddCoords > 0)"
				+ " {"
				+ "\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
				+ "   } else {"
				+ "    \tTexCoord1 = TexCoord;"
				+ "   } "
				+ "}\n";
		// lamberFactor is dot(lightVec, bump) floored at 0.5. Because lightVec has length 1.3, the
		// factor reaches 1.3 when a unit bump normal faces the light, which brightens the texture.
		// Specular reflects light about the geometric normal against eyeDir with exponent 4. Shine
		// squares dot(halfVec, bump), so an aligned normal gives 0.65 squared, 0.4225. Both are
		// weighted by 0.2 and added to the texture color, and the sum is scaled by lamberFactor.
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
				+ "varying highp vec3 eyeVec;\n"
				+ "varying highp vec3 halfVec;\n"
				+ "void main(void)\n" 
				+ "{\n" 
				+ "   // Soft diffuse\n"
				+ "\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" 
				+ "   // Standard specular\n" 
				+ "\t\tvec3 bump;\n"
				+ "\t\tvec4 bumpColor; \n"
				+ "   \tbumpColor = texture2D(sTextureBump, TexCoord1).rgba;\n"
				+ "   \tbump = bumpColor.rgb * 2.0 - 1.0;\n"
				+ "   \tfloat lamberFactor= max (dot (lightVec, bump), 0.5); \n"
				+ "  \t\tfloat shininess ; \n"
				+ "\t\tfloat specular =  pow( clamp( dot(reflect(light, normalize(normal)), normalize(eyeDir)), 0.0, 1.0), 4.0);\n"
				+ "\t\tfloat shine = pow (max (dot (halfVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n"
				+ "   \tgl_FragColor = vec4(lamberFactor * (((texColor + specular * 0.2) + shine * 0.2)),1.0);\n"
				+ "}\n";
	}

}
