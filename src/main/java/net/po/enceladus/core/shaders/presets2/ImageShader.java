/*
 * Builds a flat-color GLSL ES program: vertices are only transformed by mTransform, and every
 * fragment outputs the vec4 uniform color.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class ImageShader extends ShaderProgram
{
	public ImageShader() {
		super("Image shader");
		// Registers color with the default (0, 1, 0, 0). The fragment stage writes it directly as
		// RGBA, so unless it is replaced the result is green with zero alpha.
		setMatrixUniforms(new String[]{"color"}, new float[][]{{0.0f, 1.0f, 0.0f,0.0f }});
	}

	@Override
	public final void initSources() {
            
		vertexSource="uniform mediump mat4 mTransform;                   \n"+
				 	 "attribute vec4 vPosition;                  \n"+
				 	"                                           \n"+
				 	"void main()                                 \n"+
				 	"{                                           \n"+
				 	"   gl_Position = mTransform * vPosition;  \n"+
				 	"}                                           \n";
		
		fragmentSource="precision mediump float;                     \n"+
				 		"                                             \n"+
   					 	"uniform vec4 color;                          \n"+
   					 	"void main()                                  \n"+
   					 	"{                                            \n"+
   					 	"  gl_FragColor = color;\n"+
   					 	"}                                            \n";
	}
}
