/*
 * Defines a textured program that transforms vPosition by mTransform and outputs the sTexture
 * sample at TexCoord as is.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class LightShader extends ShaderProgram {
	public LightShader() {
		super("Light shader");
		usesTexCoords = true;
		usesLight = true;
		// The GLSL declares vLight and vNormal to go with these flags, but the fragment color
		// depends only on the texture sample, so no shading is applied.
		usesNormals = true;
	}

	@Override
	public final void initSources() {
        vertexSource = "attribute highp vec4  " +
        		 "vPosition;"+
        		"attribute highp vec3  " +
        		 "vNormal;" +
        		  "attribute highp vec2  " +
        		   "vTexCoord;" +
        		 "uniform highp mat4   " +
        		 "mTransform;" +
        		 "uniform highp vec3   " +
        		   "vLight;" +
        		  "varying mediump vec2  " +
        		   "TexCoord;" +
        		    "void main()" +
        		    "{" +
        		"\tgl_Position = mTransform *" +
        		 " vPosition;" +
        		"\tTexCoord = vTexCoord;" +
	      		"}";

	  fragmentSource = "uniform sampler2D " +
		  	"sTexture;" +
	       "varying mediump vec2  " +
	  		 "TexCoord;"+
		   "void main()" +
		   "{"+
		   "lowp vec4 texColor  = texture2D("+
		   "sTexture, TexCoord);" +
		   "gl_FragColor = texColor;"+
		   "}";
	}
}
