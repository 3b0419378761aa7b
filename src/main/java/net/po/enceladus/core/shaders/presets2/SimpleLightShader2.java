/*
 * Builds a diffuse-only textured shader that uses the same XZ-plane shadow map lookup as the
 * shadowed specular preset. The vertex stage passes world-space light and eye vectors, the normal,
 * the color coordinate and the shadow coordinate. The fragment stage darkens the lit texture by
 * the shadow value and then adds the fog term.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShader2 extends ShaderProgram {
	/**
	 * The flags turned on here are inherited ShaderProgram fields; no float uniforms are set,
	 * since the sources declare none.
	 */
	public SimpleLightShader2() {
		super("Simple Light shader 3tu");
		usesNormals = true;
		usesShadowMap = true;
		usesNormalMatrix = true;
		usesSimpleTransform = true;
		useLightPosition = true;
		usesEyePosition = true;
		hasAbsPos = true;
	}

	@Override
	public final void initSources() {
		// When vShadowInfo.w is below zero, TexCoord2 goes to (-1,-1) and shadAdd to 1, which the
		// fragment stage turns into no shadow. Otherwise x and z are offset by vShadowInfo.xy and
		// scaled by vShadowInfo.zw.
		vertexSource = "attribute highp vec4  vPosition;\n" +
				"attribute highp vec3  vNormal;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp mat4 mSimpleTransform;\n" +
				"uniform highp vec4 vShadowInfo;" +
				"attribute highp vec2  vTexCoord;\n" +
				"uniform highp vec3 vEyePos;\n" +
				"uniform highp vec3 vAbsPos;\n" +
				"uniform highp mat4   mTransform;\n" +
				"uniform highp vec3   vLightPos;\n" +
				"varying highp vec2  TexCoord;\n" +
				"varying mediump vec2  TexCoord2;" +
				"varying highp float shadAdd;\n" +
				"varying highp vec3   eyePos;" +
				"varying highp vec3   light;" +
				"varying highp vec3   normal;" +
				"void main()" +
				"{" +
				"	gl_Position = mTransform * vPosition;   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	light = simplePosition.xyz - vLightPos.xyz; \n" +
				"	eyePos = simplePosition.xyz - vEyePos.xyz;\n" +
				"	TexCoord = vTexCoord;" +
				"	if(vShadowInfo.w < 0.0) {\n" +
				"		TexCoord2 = vec2(-1.0,-1.0);\n" +
				"		 shadAdd =1.0; \n" +
				"	} else {\n" +
				"		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
				"		shadAdd = 0.0; \n" +
				"   }\n" +
				"}";
		// Diffuse is floored at 0.4, so a surface facing away from the light keeps 40 percent of
		// its texture color. shadColor scales only the lit texture, and the fog term is added
		// afterwards, so fog stays at full strength in shadow. For example, texture 0.8, diffuse 1
		// and shadow sample 0.3 give 0.8 * 0.5 plus fog.
		fragmentSource = "precision highp float;" +
				"uniform sampler2D sTexture;" +
				"varying highp vec2  TexCoord;" +
				"uniform sampler2D sTextureShadow;\n" +
				"varying mediump vec2  TexCoord2;" +
				"varying highp float shadAdd;\n" +
				"varying highp vec3   eyePos;" +
				"varying highp vec3   light;" +
				"varying highp vec3   normal;\n" +

				getFogSource() +
				"\n" +
				"void main()" +
				"{" +
				"	vec3 factor = getFactor(eyePos);\n" +
				"   vec3 lightN = -normalize(light); \n" +
				"	float DiffuseLight = max(dot(normal.xyz, lightN), 0.4);" +
				"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;" +
				"	float shadColor;\n" +
				"   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
				"   shadColor = min(1.0, shadColor);\n" +
				"	gl_FragColor = vec4(shadColor * texColor * DiffuseLight+ factor, 1);" +
				"}";
	}
}
