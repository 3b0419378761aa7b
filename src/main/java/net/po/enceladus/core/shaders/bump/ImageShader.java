/*
 * Supplies GLSL source for a flat fill. The vertex stage only multiplies vPosition by mTransform,
 * and the fragment stage writes the color uniform to every covered pixel unchanged, so no texture,
 * normal or light input is declared.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Flat color shader
public final class ImageShader extends ShaderProgram {
   
	public ImageShader() {
        super("Image shader");		
		// Registers a uniform named color with starting values {1,2,3}; the fragment stage
		// declares color as a vec4 and copies it straight to gl_FragColor.
		setMatrixUniforms(new String[]{"color"}, new float[][]{{1,2,3}});
	}

    @Override
    public final void initSources() {

    vertexSource = 
		"uniform mediump mat4 mTransform;                   \n"+
		"attribute vec4 vPosition;                  \n"+
		"                                           \n"+
		"void main()                                 \n"+
		"{                                           \n"+
		"   gl_Position = mTransform * vPosition;  \n"+
		"}                                           \n"+
	"";

    //------------------------------------------------------------------------------------------------------------------------------------------------------------------
   
    fragmentSource =
		"precision mediump float;                     \n"+
		"                                             \n"+
		"uniform vec4 color;                          \n"+
		"void main()                                  \n"+
		"{                                            \n"+
		"  gl_FragColor = color;\n"+
		"}                                            \n"+
	"";
    }
}
