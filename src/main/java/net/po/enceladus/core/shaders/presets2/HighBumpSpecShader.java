/*
 * Builds a GLSL ES bump and specular shader without shadows. The vertex stage passes the
 * transformed normal, unnormalized eye and light vectors and two texture coordinate sets. The
 * fragment stage caps a floored geometric diffuse term by a floored bump diffuse term and adds a
 * bump-based specular. The constructor sets flags and uniform defaults, and initSources writes
 * both sources.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpSpecShader extends ShaderProgram {
	public HighBumpSpecShader() {
		super("High Bump Spec shader");
		this.usesAddCoords = true;
		this.usesNormals = true;
		this.usesBumpMap = true;
		this.usesNormalMatrix = true;
		this.usesLight = true;
		this.useLightPosition = true;
		this.usesEyePosition = true;
		// By position: addMult 1, specFactor 8 and specAmt 0.25, matching the float uniforms
		// declared in the sources.
		setFloatUniforms(new String[] { "addMult", "specFactor", "specAmt" }, new float[] { 1, 8, 0.25f });
	}

	@Override
	public final void initSources() {
		// Eye and light vectors are built from the untransformed vPosition, so the eye and light
		// positions only line up when given in that same space. A positive vAddCoords derives bump
		// coordinates from object x/z times addMult.
		vertexSource = "uniform highp mat4 mTransform;\n"
				+ "uniform highp mat4 mITVTransform;\n"
				+ "uniform highp vec3 vLight;\n"
				+ "uniform highp vec3 vEyePos;\n"
				+ "uniform highp vec3 vLightPos;\n"
				+ "uniform int vAddCoords;\n"
				+ "uniform highp float addMult;\n"
				+ "attribute highp vec3  vNormal;attribute highp vec2  vTexCoord;attribute highp vec4 vPosition;\n"
				+ "varying mediump vec2  TexCoord;varying mediump vec2  TexCoord1;varying highp vec3 light;\n"
				+ "varying highp vec3 eyeDir;\n"
				+ "varying highp vec3 normal;\n"
				+ "void main(void)\n{\n"
				+ "   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n"
				+ "   gl_Position = mTransform * vPosition; \n"
				+ "\teyeDir = vPosition.xyz - vEyePos.xyz;\n"
				+ "\tlight = vPosition.xyz - vLightPos.xyz; \n"
				+ "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"
				+ "\tTexCoord = vTexCoord;\n"
				+ "\tif (vAddCoords > 0) "
				+ "{"
				+ "\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
				+ "   } else {    \tTexCoord1 = TexCoord;   } "
				+ "}\n";
		// The bump texel is swizzled .rbg, so its blue channel becomes y. Diffuse is the smaller
		// of the geometric term floored at 0.5 and the bump term floored at 0.4. Geometric 0.9
		// with bump 0.3 gives 0.4, and geometric 0.2 with bump 0.7 gives 0.5, so the result never
		// drops below 0.4. Specular here is not reduced by any shadow.
		fragmentSource = "precision mediump float; \n" + "uniform sampler2D sTexture;\n" + "uniform sampler2D sTextureBump;\n" + "uniform highp mat4 mITVTransform;\n"
				+ "uniform highp float specFactor;\n" + "uniform highp float specAmt;\n" + "varying mediump vec2 TexCoord;\n" + "varying mediump vec2  TexCoord1;\n"
				+ "varying mediump vec2  TexCoord2;\n" + "varying highp vec3 light;\n" + "varying highp vec3 eyeDir;\n" + "varying highp vec3 normal;\n"
				+ "void main(void)\n" + "{\n" + "   // Soft diffuse\n"
				+ "\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" + "   vec3 lightN = -normalize(light); \n" + "   vec3 nEyePos = normalize(eyeDir);\n" + "   vec3 nNormal = normalize(normal);\n"
				+ "   vec3 r=reflect(nEyePos, nNormal);" + "   // Standard specular\n" + "\t\tvec3 bump;\n" + "   \tbump = (texture2D(sTextureBump, TexCoord1).rbg * 2.0) - 1.0;\n"
				+ "\t    float DiffuseLight = max(dot(nNormal, lightN), 0.5);" + "\t    float DiffuseBump = max(dot(bump, lightN), 0.4);" + "\t    DiffuseLight = min(DiffuseBump, DiffuseLight);   "
				+ "\tfloat specular = pow( clamp( dot(reflect( nEyePos, bump ), lightN ) ,0.0, 1.0 ), specFactor );\n" + "   \tgl_FragColor = vec4(((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n"
				+ "}\n";
	}

}
