/*
 * Combines tangent-space normal mapping with a shadow texture. The vertex stage builds the same
 * tangent frame and lightVec/halfVec as HighBumpTangentShader, and also maps the x-z position into
 * shadow-texture coordinates from vShadowInfo. The fragment stage multiplies the bump diffuse
 * factor into the clamped shadow sample. It puts a 0.5 floor under the product, then scales the
 * texture colour plus a small highlight by it. The constructor sets the flags, and initSources
 * writes both stages.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Equipped with tangent space normal mapping and 3 texture units
 */
public final class HighBumpTangentShader3tu extends ShaderProgram {
	/**
	 * Creates new high bump shader with tangent space normal mapping and 3tu functionality
	 */
	public HighBumpTangentShader3tu() {
		super("High Bump shader tang 3tu");
		usesBumpMap = true;
		// usesShadowMap pairs with sTextureShadow and vShadowInfo; the other flags match the
		// tangent, normal, simple-transform and light inputs of the GLSL.
		usesShadowMap = true;
		usesSimpleTransform = true;
		usesNormalMatrix = true;
		usesBinormals = true;
		usesTangents = true;
		usesNormals = true;
		hasModelView = true;
		usesAddCoords = true;
		usesEyePosition = true;
		usesLight = true;
        // Default addMult of 1.0 for the x-z bump projection chosen when vAddCoords is positive.
        setFloatUniforms(new String[] {"addMult"}, new float[] {1.0f});
	}

	@Override
	public final void initSources() {
		// As in the two-texture tangent shader, lightVec has length 1.3 and halfVec 0.65 in
		// tangent space. The shadow branch maps (x − info.x)·info.z and (z − info.y)·info.w; a
		// negative w sends TexCoord2 to (-1, -1) with shadAdd 1, which makes the shadow factor 1.
		vertexSource =
			"uniform highp mat4 mTransform;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"uniform highp mat4 mModelView;\n" +
			"uniform highp mat4 mSimpleTransform;\n" +
			"uniform highp vec3 vLight;\n" +
			"uniform highp vec3 vEyePos;\n" +
			"uniform highp vec4 vShadowInfo;" +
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
			"varying highp float shadAdd;\n" +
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
			"	if(vShadowInfo.w < 0.0) {\n" +
			"		TexCoord2 = vec2(-1.0,-1.0);\n" +
			"		 shadAdd =1.0; \n" +
			"	} else {\n" +
			"		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
			"		shadAdd = 0.0; \n" +
			"   }\n" +
			"	TexCoord = vTexCoord;" +
			"	if (vAddCoords > 0) {" +
			"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
			"   } else {" +
			"    	TexCoord1 = TexCoord;" +
			"   } " +
			"}\n";

		// Here lamberFactor only stops at 0, and the 0.5 floor is applied after it is multiplied
		// by the shadow value. With shadColor 1: lamberFactor 1.3 gives 1.3 and 0.2 gives 0.5.
		// With shadColor 0.6 and lamberFactor 1.0 the result is 0.6. The highlight, at most 0.042,
		// is added to texColor before the whole sum is scaled by this factor.
		fragmentSource = "precision mediump float; \n" +
			"uniform sampler2D sTexture;\n" +
			"uniform sampler2D sTextureBump;\n" +
			"uniform sampler2D sTextureShadow;\n" +
			"uniform highp vec3 vLight;\n" +
			"varying mediump vec2 TexCoord;\n" +
			"varying mediump vec2  TexCoord1;\n" +
			"varying mediump vec2  TexCoord2;\n" +
			"varying highp float shadAdd;\n" +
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
			"	float shadColor;\n" +
			"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
			"         shadColor = min(1.0, shadColor);\n" +
			"   // Standard specular\n" +
			"		vec3 bump;\n" +
			"		vec4 bumpColor; \n" +
			"   	bumpColor = texture2D(sTextureBump, TexCoord1).rgba;\n" +
			"   	bump = normalize( bumpColor.rgb * 2.0 - 1.0);\n" +
			"		float diffuse = 1.0; \n" +

			"   	float lamberFactor= max (dot (lightVec, bump), 0.0); \n" +
			"		shadColor = max(lamberFactor * shadColor, 0.5);\n" +
			"  		float shininess ; \n" +
			"		float shine = pow (max (dot (halfVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n" +
			"   	gl_FragColor = vec4(shadColor * (((texColor) + shine * 0.1)),1.0);\n" +

			"}\n";
	}
}
