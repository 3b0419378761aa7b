/*
 * Builds a GLSL ES program that draws a texture unlit with fog. The vertex stage passes TexCoord
 * and the unit direction from the eye to the vertex's mSimpleTransform position. The fragment
 * stage adds getFactor(eyePos) to the texel's rgb and keeps the texel's alpha.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class LightShader extends ShaderProgram
{
	public LightShader() {
		super("Light shader");
		usesSimpleTransform = true;
		usesEyePosition = true;
	}

	@Override
	public final void initSources() {
            
		vertexSource="attribute highp vec4  vPosition;"+
			     "attribute highp vec2  vTexCoord;"+
			     "uniform highp mat4 mSimpleTransform;\n"+
				 "uniform highp mat4   mTransform;"+
				 "uniform highp vec3 vEyePos;\n"+
				 "varying mediump vec2  TexCoord;"+
				 "varying highp vec3   eyePos;" +
				 "void main()"+
				 "{"+
				 "\tgl_Position = mTransform * vPosition;"+
				 "\tvec3 absPos = (mSimpleTransform * vPosition).xyz;" +
				 "\teyePos = normalize(absPos.xyz - vEyePos.xyz);\n" +
				 "\tTexCoord = vTexCoord;" +
				"}";
		
		// getFactor has no definition here and comes from the getFogSource() text placed before
		// main. The factor is added, not blended, so a positive factor can only raise channels,
		// and alpha is passed through untouched for blending.
		fragmentSource ="precision mediump float; uniform sampler2D sTexture;" +
				"varying mediump vec2  TexCoord;"+
				"varying highp vec3   eyePos;\n" +
				getFogSource()+
				"\n"+
				"void main()" +
				"{"+
				"\tvec3 factor = getFactor(eyePos);" +
				"\tlowp vec4 texColor  = texture2D(sTexture, TexCoord);"+
				"\tgl_FragColor = vec4(texColor.rgb + factor , texColor.a);"+
				"}";
	}
}
