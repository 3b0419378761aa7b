/*
 * Defines a bump-mapped lighting program: the constructor sets inherited flags and an addMult
 * default, then initSources supplies the GLSL. The vertex stage moves the light into a tangent
 * frame and picks the bump coordinates. The fragment stage decodes a normal from sTextureBump and
 * scales the sTexture color by diffuse, specular and shine terms.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpShader extends ShaderProgram {
	public HighBumpShader() {
		super("High Bump shader 3tu");
		usesBumpMap = true;
		usesSimpleTransform = true;
		usesNormals = true;
		usesBinormals = true;
		usesTangents = true;
		usesTexCoords = true;
		usesAddCoords = true;
		usesEyePosition = true;
		usesNormalMatrix = true;
		usesLight = true;
		// addMult scales the planar bump coordinates used when vAddCoords > 0; with the default 1,
		// a vertex at model x=3, z=-2 samples sTextureBump at (3, -2).
		setFloatUniforms(new String[] { "addMult" }, new float[] { 1f });
	}

	@Override
	public final void initSources() {
		// b is rebuilt as cross(normal, t), so it is perpendicular to both and does not come from
		// vBinormal; lightVec is the light expressed in that (t, b, normal) frame. A GLSL //
		// comment runs to the next \n of the joined string, so each one needs its newline kept or
		// the statements after it are swallowed.
		vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\nuniform highp vec3 vLight;\nuniform highp vec3 vEyePos;\nuniform int vAddCoords;\nuniform highp float addMult;\nattribute highp vec3  " + "vNormal;" + "attribute highp vec3  " + "vTangent;" + "attribute highp vec3  " + "vBinormal;" + "attribute highp vec2  " + "vTexCoord;" + "attribute highp vec4 " + "vPosition;" + "\nvarying mediump vec2  " + "TexCoord;" + "varying mediump vec2  " + "TexCoord1;" + "varying mediump vec2  " + "TexCoord2;" + "varying highp vec3 normal;\nvarying highp vec3 light;\nvarying highp vec3 eyeDir;\nvarying highp vec3 lightVec;\nvoid main(void)\n{\n   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n\tnormal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz); \n\tvec3 t = normalize((mITVTransform * vec4(vTangent,0.0)).xyz);\n\tvec3 b = cross(normal, t);//normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n   vec3 simplePosition = " + "(mSimpleTransform * vPosition).xyz; \n\teyeDir = simplePosition.xyz - vEyePos.xyz;\n\tlight = normalize(vec3(vLight.x, vLight.y, vLight.z));\n\tvec3 v;\n\tv.x = dot (light, t);\n\tv.y = dot (light, b);\n\tv.z = dot (light, normal);\n\tlightVec = normalize (v);\n   gl_Position = mTransform *" + " vPosition; \n\tTexCoord = vTexCoord;" + "\tif (vAddCoords > 0) {" + "\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" + "   } else {" + "    \tTexCoord1 = " + "TexCoord;" + "   } " + "}\n";
		// The bump texel maps from [0,1] to [-1,1], e.g. (0.5, 0.5, 1.0) becomes (0, 0, 1).
		// lamberFactor never drops below 0.5, so pixels facing away from the light keep half the
		// texture color: with specular and shine both 0 the output is 0.5 * texColor.
		fragmentSource = "precision mediump " + "float; \nuniform sampler2D " + "sTexture;\nuniform sampler2D sTextureBump;\nvarying mediump vec2 " + "TexCoord;\nvarying mediump vec2  " + "TexCoord1;\nvarying mediump vec2  " + "TexCoord2;\nvarying highp " + "float " + "DiffuseLight;\nuniform highp vec3 " + "vLight;\n" + "varying highp vec3 normal;\n" + "varying highp vec3 light;\n" + "varying highp vec3 eyeDir;\n" + "varying highp vec3 lightVec;\n" + "void main(void)\n{\n   // Soft diffuse\n\tvec3 texColor  = texture2D(" + "sTexture, TexCoord).rgb;\n" + "   // Standard specular\n\t" + "\tvec3 bump;\n\t\tvec4 bumpColor; \n   \tbumpColor = texture2D(" + "sTextureBump, TexCoord1).rgba;\n   \tbump = " + "normalize( bumpColor.rgb * 2.0 - 1.0);\n" + "   \tfloat lamberFactor= " + "max" + " (dot (lightVec, bump), 0.5); \n  \t\tfloat shininess" + " ; \n\t\tfloat specular" + " =  pow( clamp( dot(reflect(light, normalize(normal)), normalize(eyeDir)), 0.0, 1.0), 4.0);\n\t\tfloat shine = pow (" + "max" + " (dot (lightVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n   \tgl_FragColor = vec4(lamberFactor * (((texColor + specular * 0.2) + shine * 0.2)),1.0);\n}\n";
	}
}
