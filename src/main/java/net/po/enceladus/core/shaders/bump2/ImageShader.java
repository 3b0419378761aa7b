/*
 * Defines a flat-color program: the vertex stage transforms vPosition by mTransform, and the
 * fragment stage writes the uniform color to every pixel with no texture or lighting.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class ImageShader extends ShaderProgram {
	public ImageShader() {
		super("Image shader");
		// The name passed here matches the fragment shader's uniform vec4 color, which is the only
		// input to the output color.
		setMatrixUniforms(new String[] { "color" }, new float[][] { { 1, 2, 3 } });
	}

	@Override
	public final void initSources() {
		vertexSource = "uniform mediump mat4 mTransform;   " +
				"                \n" +
				"attribute vec4 vPosition;                  \n" +
				"                                           \n" +
				"void main()                                 \n" +
				"{                                           \n" +
				"   gl_Position = mTransform * vPosition;  \n" +
				"}                                           \n";
		fragmentSource = "precision mediump float;                     \n" +
				"                                             \n" +
				"uniform vec4 color;                          \n" +
				"void main()                                  \n" +
				"{                                            \n" +
				"  gl_FragColor = color" +
				";\n}  " +
				"                                          \n";
	}
}
