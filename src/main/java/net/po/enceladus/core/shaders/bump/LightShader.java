/*
 * Supplies GLSL source that draws a mesh with its texel color and alpha exactly as sampled, with
 * no lighting term. The vertex stage projects vPosition with mTransform and passes vTexCoord
 * through. It also forms a unit vector from vEyePos to the vertex after mSimpleTransform. The
 * fragment stage writes only the sampled texel.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Unlit shader that draws the texture with its alpha
public final class LightShader extends ShaderProgram {

    // Constructor method - set params
	public LightShader() {
        super("Light shader");		
		// These two flags match the mSimpleTransform and vEyePos uniforms the vertex stage
		// declares.
		usesSimpleTransform=true;
		usesEyePosition=true;
	}

	@Override
	public final void initSources() {
		
    vertexSource = 
		"attribute highp vec4  vPosition;"+	
		"attribute highp vec2  vTexCoord;"+
		"uniform highp mat4 mSimpleTransform;\n"+
		"uniform highp mat4   mTransform;"+
		"uniform highp vec3 vEyePos;\n"+
		"varying mediump vec2  TexCoord;"+
		"varying highp vec3   eyePos;"+
		"void main(){"+
			"\tgl_Position = mTransform * vPosition;"+
			"\tvec3 absPos = (mSimpleTransform * vPosition).xyz;"+
			"\teyePos = normalize(absPos.xyz - vEyePos.xyz);\n"+
			"\tTexCoord = vTexCoord;"+
			"}";

  //------------------------------------------------------------------------------------------------------------------------------------------------------------------
   
    fragmentSource = 
		"precision mediump float; "+
		"uniform sampler2D sTexture;"+
		"varying mediump vec2  TexCoord;"+
		"varying highp vec3   eyePos;\n"+
		"void main(){"+
			"\tlowp vec4 texColor  = texture2D(sTexture, TexCoord);"+
			"\tgl_FragColor = vec4(texColor.rgb , texColor.a);"+
			"}";
    }
}
