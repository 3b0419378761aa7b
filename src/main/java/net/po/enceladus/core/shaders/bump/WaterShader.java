/*
 * Draws water by sampling a bump texture at coordinates that drift with a timer, then using the
 * sampled red and green values to shift the lookup into the colour texture. The constructor sets
 * the base-class flags. initSources supplies two GLSL stages that share TexCoord, TexCoord1 and
 * eyePos as varyings.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Shader to draw water by offsetting the texture with a scrolling bump texture
 *
 */
public final class WaterShader extends ShaderProgram {
	/**
	 * Creates new water shader
	 */
	public WaterShader() {
		super("Water Shader");
		usesBumpMap = true;
		hasTimer1 = true;
		usesEyePosition = true;
		usesLight = true;
		usesSimpleTransform = true;
	}

	@Override
	public final void initSources() {
		// TexCoord1 moves diagonally by 0.0006 × fTimer1 on both axes. At fTimer1 = 1000 the bump
		// lookup is offset by (0.6, 0.6), so the ripple pattern scrolls as the timer grows.
		vertexSource =
			"  	uniform mat4 mTransform;\n" +
			"	uniform highp mat4 mSimpleTransform;\n" +
			"  	attribute vec4 vPosition;\n" +
			"	uniform highp vec3 vLight;\n" +
			"	attribute highp vec2  vTexCoord;" +
			"	uniform float fTimer1;\n" +
			"	uniform highp vec3 vEyePos;\n" +
			"	varying highp vec3   eyePos;" + 
			"  	varying vec2 TexCoord;\n" +
			"  	varying vec2 TexCoord1;\n" +
			"  	void main(void)\n" +
			"  	{\n" +
			"  	   // Get some size on the water\n" +
			"  	   TexCoord   = vTexCoord; " + 
			"  	   gl_Position = mTransform * vPosition;\n" +
			"	   vec3 absPos = (mSimpleTransform * vPosition).xyz;" +
			"	   eyePos = absPos.xyz - vEyePos.xyz;\n" +
			"      float inc=0.0006 * fTimer1;" +  
			"  	   TexCoord1   = vTexCoord+vec2(inc,inc); " +  
			"  	}\n";
		// The bump texel's xy is added unscaled to TexCoord. A texel of (0.25, 0.1) therefore
		// samples the colour texture 0.25 across and 0.1 up from the mesh coordinate.
		fragmentSource = "	precision highp float;\n" +
			"	uniform sampler2D sTextureBump;\n" +
			"	uniform sampler2D sTexture;\n" +
			"	varying mediump vec2  TexCoord;" +
			"	varying mediump vec2  TexCoord1;" +
			"	varying highp vec3   eyePos;\n" + 
			"	void main(void)\n" +
			"	{\n" +
			"		vec3 bump=texture2D(sTextureBump, TexCoord1).xyz; \n" +
			"		vec3 color = texture2D(sTexture, TexCoord + bump.xy).rgb;" + 
			"		gl_FragColor = vec4(color ,1.0);" +
			"	}";
	}
}
