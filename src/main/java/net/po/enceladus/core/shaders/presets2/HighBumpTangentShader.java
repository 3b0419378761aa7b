/*
 * Lights a textured surface with a tangent-space normal map and a directional light. The vertex
 * stage builds a tangent frame from the transformed normal and tangent, expresses the light
 * direction in that frame as lightVec, and derives halfVec from it. The fragment stage compares
 * both vectors with the decoded bump normal, giving a diffuse factor with a 0.5 floor and a small
 * highlight. The constructor sets base-class flags and a default addMult.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Equipped with tangent space normal mapping
 */
public final class HighBumpTangentShader extends ShaderProgram {
	/**
	 * Creates new hightbump shader using tangent space normal mapping
	 */
	public HighBumpTangentShader() {
		super("High Bump shader tang");
		usesBumpMap = true;
		usesSimpleTransform = true;
		usesNormalMatrix = true;
		usesBinormals = true;
		usesTangents = true;
		usesNormals = true;
		hasModelView = true;
		usesAddCoords = true;
		usesEyePosition = true;
		usesLight = true;
        // addMult scales the x-z plane bump coordinates used when vAddCoords is positive; 1.0
        // leaves position units unscaled.
        setFloatUniforms(new String[] {"addMult"}, new float[] {1.0f});
	}

	@Override
	public final void initSources() {
		// The binormal is rebuilt as cross(normal, t), so it is perpendicular to both. vLight is
		// used as a direction, not a position: it is normalized and projected onto t, b and
		// normal. lightVec is scaled to length 1.3 and halfVec to 0.65, and these lengths set the
		// ranges of the fragment terms.
		vertexSource =
			"uniform highp mat4 mTransform;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"uniform highp mat4 mModelView;\n" +
			"uniform highp mat4 mSimpleTransform;\n" +
			"uniform highp vec3 vLight;\n" +
			"uniform highp vec3 vEyePos;\n" +
			"uniform int vAddCoords;\n" +
			"uniform highp float addMult;\n" +
			"attribute highp vec3  vNormal;" +
			"attribute highp vec3  vTangent;" +
			"attribute highp vec3  vBinormal;" +
			"attribute highp vec2  vTexCoord;" +
			"attribute highp vec4 vPosition;\n" +
			"varying mediump vec2  TexCoord;" +
			"varying mediump vec2  TexCoord1;" +
			"varying mediump vec2  TexCoord2;" +
			"varying highp vec3 normal;\n" +
			"varying highp vec3 light;\n" +
			"varying highp vec3 eyeDir;\n" +
			"varying highp vec3 lightVec;\n" +
			"varying highp vec3 eyeVec;\n" +
			"varying highp vec3 halfVec;\n" +
			"void main(void)\n" +
			"{\n" +
			"   // Normalize and scale, just because the source\n" +
			"   // model is not a perfect sphere around origin\n" +
			"	normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz); \n" +
			"	vec3 t = normalize((mITVTransform * vec4(vTangent,0.0)).xyz);\n" +
			"	vec3 b = cross(normal, t);//normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n" +
			"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
			"	eyeDir = simplePosition.xyz - vEyePos.xyz;\n" +
			"	light = normalize(vec3(vLight.x, vLight.y, vLight.z));\n" +
			"	vec3 v;\n" +
			"	v.x = dot (light, t);\n" +
			"	v.y = dot (light, b);\n" +
			"	v.z = dot (light, normal);\n" +
			"	lightVec = normalize (v) * 1.3;\n" +
			"	halfVec = lightVec * 0.5; \n" +

			"   gl_Position = mTransform * vPosition; \n" +
			"	TexCoord = vTexCoord;" +
			"	if (vAddCoords > 0) {" +
			"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
			"   } else {" +
			"    	TexCoord1 = TexCoord;" +
			"   } " +
			"}\n";

		// lamberFactor is dot(lightVec, bump) with a 0.5 floor, so it ranges from 0.5 to 1.3.
		// shine is dot(halfVec, bump) squared, at most 0.65² ≈ 0.42, which adds at most 0.042 per
		// channel. Example: with bump along lightVec and texColor 0.5, the output is 1.3 × (0.5 +
		// 0.042) ≈ 0.70.
		fragmentSource = "precision mediump float; \n" +
			"uniform sampler2D sTexture;\n" +
			"uniform sampler2D sTextureBump;\n" +
			"varying mediump vec2 TexCoord;\n" +
			"varying mediump vec2  TexCoord1;\n" +
			"varying mediump vec2  TexCoord2;\n" +
			"uniform highp vec3 vLight;\n" +
			"varying highp vec3 normal;\n" +
			"varying highp vec3 light;\n" +
			"varying highp vec3 eyeDir;\n" +
			"varying highp vec3 lightVec;\n" +
			"varying highp vec3 eyeVec;\n" +
			"varying highp vec3 halfVec;\n" +
			"void main(void)\n" +
			"{\n" +
			"   // Soft diffuse\n" +
			"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
			"   // Standard specular\n" +
			"		vec3 bump;\n" +
			"		vec4 bumpColor; \n" +
			"   	bumpColor = texture2D(sTextureBump, TexCoord1).rgba;\n" +
			"   	bump = normalize( bumpColor.rgb * 2.0 - 1.0);\n" +

			"   	float lamberFactor= max (dot (lightVec, bump), 0.5); \n" +
			"  		float shininess ; \n" +
			"		float shine = pow (max (dot (halfVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n" +
			"   	gl_FragColor = vec4(lamberFactor * (((texColor ) + shine * 0.1)),1.0);\n" +

			"}\n";
	}
}
