/*
 * Draws a texture lit by one directional light with per-vertex diffuse shading, and scrolls the
 * texture over time. The constructor enables normals, light, the normal matrix and timer1, and
 * registers hScroll and vScroll, both defaulting to 0. initSources supplies both sources.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShader extends ShaderProgram {
	public SimpleLightShader(){
		super("Simple Light shader");
		usesTexCoords = true;
		usesLight = true;
		usesNormals = true;
		hasTimer1 = true;
		usesNormalMatrix = true;
		String[] uniformNames = { "hScroll", "vScroll" };
		float[] uniformValues = { 0.0f, 0.0f };
		// hScroll and vScroll are per-unit rates multiplied by fTimer1 in the vertex stage.
		// Leaving both at 0 keeps the texture still.
		setFloatUniforms(uniformNames, uniformValues);

	}
	@Override
	public final void initSources() {

		// The light is scaled by 1.5 before the dot product, and the result is floored at 0.4, so
		// unlit sides keep 40% brightness. The texture coordinate shifts by scroll*fTimer1. For
		// example, hScroll 0.1 with fTimer1 5 moves u by 0.5.
		vertexSource = 
				"attribute highp vec4  vPosition;\n" +
				"attribute highp vec3  vNormal;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"attribute highp vec2  vTexCoord;\n" +
				"uniform highp mat4   mTransform;\n" +
				"uniform highp vec3   vLight;\n" +
				"uniform highp float  vScroll;\n" +
				"uniform highp float  hScroll;\n" +
				"uniform float fTimer1;\n" +
				"varying highp float DiffuseLight;\n" +
				"varying highp vec2  TexCoord;\n" +
				"void main()" +
				"{" +
				"	gl_Position = mTransform * vPosition;" +
				"	vec4 normal = mITVTransform * vec4(vNormal,1);" +
				"	DiffuseLight = max(dot(normal.xyz, vLight*1.5), 0.4);" +
				"	TexCoord = vec2(vTexCoord.x + hScroll * fTimer1 , vTexCoord.y + vScroll * fTimer1);" + 
				"}";

		// The fragment stage only multiplies the texel by the interpolated DiffuseLight. Alpha is
		// fixed at 1.
		fragmentSource =	
				"precision highp float;" +
				"uniform sampler2D sTexture;" +
				"varying highp float  DiffuseLight;" +
				"varying highp vec2  TexCoord;" +
				"void main()" +
				"{" +
				"vec3 texColor  = texture2D(sTexture, TexCoord).rgb;" +
				"gl_FragColor = vec4(texColor * DiffuseLight, 1);" +
				"}";
	}
}
