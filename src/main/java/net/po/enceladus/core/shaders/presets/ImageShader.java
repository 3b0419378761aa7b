/*
 * Draws a texture shifted by a 2D offset and tinted by a colour. The constructor registers the
 * vec4 color uniform through setMatrixUniforms with a default of white. It keeps vTranslate,
 * default (0,0), in tertiaryNames and vec2Values with a matching offsetLocations array. The vertex
 * stage adds vTranslate to x and y before applying mTransform. The fragment stage multiplies the
 * texel by color.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class ImageShader extends ShaderProgram {

	public ImageShader(){
		super("Image shader");
		String[] uniformNames = { "color" };
		float[][] uniformValues = {{1,1,1,1}};
		setMatrixUniforms(uniformNames, uniformValues);
		uniformNames = new String[]{ "vTranslate"};
		uniformValues = new float[][]{{0,0}};
		this.tertiaryNames = uniformNames;
		this.vec2Values = uniformValues;
		// offsetLocations must be as long as uniformNames, one slot per name.
		offsetLocations = new int[uniformNames.length];
	}
	@Override
	public final void initSources() {

		vertexSource = "precision mediump float;                     \n"
		+ "uniform highp mat4 mTransform;                   \n"
		+ "uniform vec2 vTranslate;                   \n"
		+ "attribute highp vec2 vTexCoord;   \n"
		+ "varying mediump vec2 varTexCoord;     \n"
		+ "attribute highp vec4 vPosition;                  \n"
		+ "                                           \n"
		+ "void main()                                 \n"
		+ "{                                           \n"
		+ "   vec4 pos = vec4(vPosition.x + vTranslate.x,vPosition.y + vTranslate.y,vPosition.z,vPosition.a);  \n"
		+ "   gl_Position = mTransform * pos;  \n"
		+ "   varTexCoord = vTexCoord;  \n"
		+ "}                                           \n";

		// RGB is multiplied channel by channel, but alpha takes the smaller of the texel and
		// colour alphas. So color.a 0.5 caps an opaque texel at 0.5 yet leaves a texel of 0.2 at
		// 0.2.
		fragmentSource = "precision mediump float;                     \n"
		+ "                                             \n"
		+ "varying mediump vec2 varTexCoord;                      \n"
		+ "uniform sampler2D sTexture;                   \n"
		+ "uniform mediump vec4 color;                          \n"
		+ "void main()                                  \n"
		+ "{                                            \n"
		+ "  vec4 tex=texture2D( sTexture, varTexCoord );"
		+ "  tex.a=min(color.a, tex.a);"
		+ "  tex.r*=color.r;"
		+ "  tex.g*=color.g;"
		+ "  tex.b*=color.b;"
		+ "  gl_FragColor = tex;\n"
		+ "}                                            \n";
	}
}
