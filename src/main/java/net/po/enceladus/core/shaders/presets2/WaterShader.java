/*
 * Builds an unlit water shader. The vertex stage passes the base texture coordinate, a second
 * coordinate scrolled by fTimer1 and the eye-to-vertex vector. The fragment stage samples the bump
 * texture at the scrolled coordinate, uses its xy to shift the color lookup and then adds the fog
 * term.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * uses a tile texture distorted by a scrolling bump texture to simulate moving water; simple, has no lighting code
 */

public final class WaterShader extends ShaderProgram {
	/**
	 * fTimer1 drives the scroll; hasTimer1 is the inherited flag set alongside the other inputs
	 * the sources read.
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

		// inc grows by 0.0006 per timer unit in both u and v, so an fTimer1 of 1000 moves the bump
		// lookup 0.6 diagonally.
		vertexSource = "  	uniform mat4 mTransform;\n" +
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
				"  	   TexCoord   = vTexCoord;   " +
				"	   gl_Position = mTransform * vPosition;\n" +
				"	   vec3 absPos = (mSimpleTransform * vPosition).xyz;" +
				"	   eyePos = absPos.xyz - vEyePos.xyz;\n" +
				"      float inc=0.0006 * fTimer1;" +
				"  	   TexCoord1   = vTexCoord+vec2(inc,inc); " +
				"  	}\n";
		// The bump xy is added to TexCoord unscaled, so bump values in 0..1 can shift the color
		// lookup by up to a whole texture width.
		fragmentSource = "	precision highp float;\n" +
				"	uniform sampler2D sTextureBump;\n" +
				"	uniform sampler2D sTexture;\n" +
				"	varying mediump vec2  TexCoord;" +
				"	varying mediump vec2  TexCoord1;" +
				"	varying highp vec3   eyePos;\n" +
				getFogSource() +
				"\n" +
				"	void main(void)\n" +
				"	{\n" +
				"		vec3 factor = getFactor(eyePos);\n" +
				"		vec3 bump=texture2D(sTextureBump, TexCoord1).xyz; \n" +
				"		vec3 color = texture2D(sTexture, TexCoord + bump.xy).rgb;" +
				"		gl_FragColor = vec4(color + factor ,1.0);" +
				"	}";
	}
}
