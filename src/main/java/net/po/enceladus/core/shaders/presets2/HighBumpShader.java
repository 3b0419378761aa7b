/*
 * Shades a textured surface whose diffuse light is tilted by a vector read from a bump texture.
 * The constructor sets the base-class flags and a default addMult. The vertex stage passes the
 * light and eye vectors, a transformed normal and texture coordinates. The fragment stage adds the
 * decoded bump vector to the direction towards the light before taking its dot product with the
 * normal.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Implementation of height bump mapping shader
 */
public final class HighBumpShader extends ShaderProgram {
	/**
	 * Creates new high bump shader
	 */
	public HighBumpShader() {
		super("High Bump shader");
		usesBumpMap = true;
		usesNormals = true;
		usesAddCoords = true;
		usesEyePosition = true;
		usesLight = true;
		useLightPosition = true;
		usesNormalMatrix = true;
        // addMult scales the x-z plane bump coordinates chosen when vAddCoords is positive. At
        // 1.0, one position unit equals one texture repeat.
        setFloatUniforms(new String[] {"addMult"}, new float[] {1.0f});
	}

	@Override
	public final void initSources() {
		// When vAddCoords > 0 the bump map is projected onto the x-z plane of the untransformed
		// position: a vertex at (3, y, -2) with addMult 0.5 gets TexCoord1 (1.5, -1). Otherwise
		// the bump map reuses the mesh's TexCoord. Here light and eyeDir come straight from
		// vPosition, in model space.
		vertexSource =
			"uniform highp mat4 mTransform;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"uniform highp vec3 vLight;\n" +
			"uniform highp vec3 vEyePos;\n" +
			"uniform highp vec3 vLightPos;\n" +
			"uniform int vAddCoords;\n" +
			"uniform highp float addMult;\n" +
			"attribute highp vec3  vNormal;" +
			"attribute highp vec2  vTexCoord;" +
			"attribute highp vec4 vPosition;\n" +
			"varying mediump vec2  TexCoord;" +
			"varying mediump vec2  TexCoord1;" +
			"varying mediump vec2  TexCoord2;" +
			"varying highp vec3 light;\n" +
			"varying highp vec3 eyeDir;\n" +
			"varying highp vec3 normal;\n" +
			"void main(void)\n" +
			"{\n" +
			"   // Normalize and scale, just because the source\n" +
			"   // model is not a perfect sphere around origin\n" +
			"   gl_Position = mTransform * vPosition; \n" +
			"	eyeDir = vPosition.xyz - vEyePos.xyz;\n" +
			"	light = vPosition.xyz - vLightPos.xyz; \n" +
			"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
			"	TexCoord = vTexCoord;\n" +
			"	if (vAddCoords > 0) {" +
			"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
			"   } else {" +
			"    	TexCoord1 = TexCoord;" +
			"   } " +
			"}\n";

		// The bump texel is read in r, b, g order and mapped from 0..1 to -1..1 by ×2 − 1, so the
		// map's blue channel becomes y. Because lightN + bump can be up to 2 long, DiffuseLight
		// runs from its 0.5 floor up to about 2, which brightens the texture where the bump faces
		// the light.
		fragmentSource = "precision mediump float; \n" +
			"uniform sampler2D sTexture;\n" +
			"uniform sampler2D sTextureBump;\n" +
			"uniform highp mat4 mITVTransform;\n" +
			"uniform highp float specFactor;\n" +
			"uniform highp float specAmt;\n" +
			"varying mediump vec2 TexCoord;\n" +
			"varying mediump vec2  TexCoord1;\n" +
			"varying mediump vec2  TexCoord2;\n" +
			"varying highp vec3 light;\n" +
			"varying highp vec3 eyeDir;\n" +
			"varying highp vec3 normal;\n" +
			"void main(void)\n" +
			"{\n" +
			"   // Soft diffuse\n" +
			"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
			"   vec3 lightN = -normalize(light); \n" +
			"   vec3 nEyePos = normalize(eyeDir);\n" +
			"   vec3 nNormal = normalize(normal);\n" +
			"   vec3 r=reflect(nEyePos, nNormal);" +
			"   // Standard specular\n" +
			"		vec3 bump;\n" +
			"   	bump = normalize( texture2D(sTextureBump, TexCoord1).rbg * 2.0 - 1.0);\n" +
			"	    float DiffuseLight = max(dot(nNormal, (lightN + bump)), 0.5); " +
			"  	gl_FragColor = vec4(((texColor*DiffuseLight)),1.0);\n" +
			"}\n";
	}
}
