/*
 * Builds a GLSL ES bump and specular shader with a shadow map that needs no tangent data. The
 * vertex stage passes the geometric normal, unnormalized vectors from the eye and light positions
 * to the vertex, and shadow-map and bump coordinates. The fragment stage uses the geometric normal
 * for diffuse and the bump texel for specular, and scales both by a shadow factor. The constructor
 * sets flags and uniform defaults, and initSources writes the two sources.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpSpec3tuShader extends ShaderProgram {
	public HighBumpSpec3tuShader() {
		super("High Bump Spec shader 3tu");
		this.usesAddCoords = true;
		this.usesShadowMap = true;
		this.usesNormals = true;
		this.usesBumpMap = true;
		this.usesNormalMatrix = true;
		this.usesLight = true;
		this.useLightPosition = true;
		this.usesEyePosition = true;
		// Defaults pair by position: addMult 1, specFactor 8 for a tighter highlight, and specAmt
		// 0.25 as the specular weight.
		setFloatUniforms(new String[] { "addMult", "specFactor", "specAmt" }, new float[] { 1, 8, 0.25f });
	}

	@Override
	public final void initSources() {
		// Eye and light vectors use the untransformed vPosition, so vEyePos and vLightPos only
		// line up when given in that same object space. The shadow coordinates also come from raw
		// vPosition x and z. The normal is transformed with w 0 so translation in mITVTransform
		// does not move it. A negative vShadowInfo.w turns shadows off by setting shadAdd to 1.
		vertexSource = "uniform highp mat4 mTransform;\n"
						+ "uniform highp mat4 mITVTransform;\n"
						+ "uniform highp vec3 vLight;\n"
						+ "uniform highp vec3 vEyePos;\n"
						+ "uniform highp vec3 vLightPos;\n"
						+ "uniform highp vec4 vShadowInfo;uniform int vAddCoords;\n"
						+ "uniform highp float addMult;\n"
						+ "attribute highp vec3  vNormal;attribute highp vec2  vTexCoord;attribute highp vec4 vPosition;\n"
						+ "varying mediump vec2  TexCoord;varying mediump vec2  TexCoord1;varying mediump vec2  TexCoord2;varying highp vec3 light;\n"
						+ "varying highp vec3 eyeDir;\n"
						+ "varying highp float shadAdd;\n"
						+ "varying highp vec3 normal;\n"
						+ "void main(void)\n{\n"
						+ "   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n"
						+ "   gl_Position = mTransform * vPosition; \n"
						+ "\teyeDir = vPosition.xyz - vEyePos.xyz;\n"
						+ "\tlight = vPosition.xyz - vLightPos.xyz; \n"
						+ "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"
						+ "\tif(vShadowInfo.w < 0.0) {\n"
						+ "\t\tTexCoord2 = vec2(-1.0,-1.0);\n"
						+ "\t\t shadAdd =1.0; \n"
						+ "\t} else {\n"
						+ "\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"
						+ "\t\tshadAdd = 0.0; \n   }\n"
						+ "\tTexCoord = vTexCoord;\n"
						+ "\tif (vAddCoords > 0) "
						+ "{"
						+ "\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
						+ "   } else {    \tTexCoord1 = TexCoord;   } "
						+ "}\n";
		// lightN is negated so it points from the vertex toward the light. The bump texel is read
		// as .rbg, which swaps green and blue: a texel (0.5, 0.5, 1.0) yields (0, 1, 0), a normal
		// along +y that fits the x/z plane used for bump coordinates. Diffuse uses the geometric
		// normal floored at 0.5. Specular reflects the eye vector about the bump normal, compares
		// it with lightN and raises it to specFactor. Both are multiplied by the shadow factor,
		// which stays between 0.5 and 1.
		fragmentSource = "precision mediump float; \n"
							+ "uniform sampler2D sTexture;\n"
							+ "uniform sampler2D sTextureBump;\n"
							+ "uniform sampler2D sTextureShadow;\n"
							+ "uniform mediump float specFactor;\n"
							+ "uniform mediump float specAmt;\n"
							+ "varying mediump vec2 TexCoord;\n"
							+ "varying mediump vec2  TexCoord1;\n"
							+ "varying mediump vec2  TexCoord2;\n"
							+ "varying highp vec3 light;\n"
							+ "varying highp vec3 eyeDir;\n"
							+ "varying highp float shadAdd;\n"
							+ "varying highp vec3 normal;\n"
							+ "void main(void)\n" 
							+ "{\n" 
							+ "   // Soft diffuse\n"
							+ "\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" 
							+ "   vec3 lightN = -normalize(light); \n" 
							+ "   vec3 nEyePos = normalize(eyeDir);\n"
							+ "   vec3 nNormal = normalize(normal);\n"
							+ "   vec3 r=reflect(nEyePos, nNormal);" 
							+ "\tfloat shadColor;\n" 
							+ "         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"
							+ "         shadColor = min(1.0, shadColor);\n"
							+ "   // Standard specular\n" + "\t\tvec3 bump;\n" 
							+ "   \tbump = (texture2D(sTextureBump, TexCoord1).rbg * 2.0) - 1.0;\n"
							+ "\t    float DiffuseLight = max(dot(nNormal, lightN), 0.5);" 
							+ "   \tfloat specular = pow( clamp( dot(reflect( nEyePos, bump ), lightN ) ,0.0, 1.0 ), specFactor );\n" 
							+ "\t\tDiffuseLight = DiffuseLight * shadColor;\n"
							+ "\t\tspecular = specular * shadColor;\n"
							+ "   \tgl_FragColor = vec4(((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n"
							+ "}\n";
	}
}
