/*
 * Supplies GLSL source for a shiny, tintable surface. The vertex stage projects the vertex, turns
 * vNormal with mITVTransform and passes the texture coordinates. The fragment stage mixes three
 * parts: a soft diffuse term from the vLight direction, a highlight reflected from the vEyeDir
 * uniform, and a chroma key that swaps green areas of the texture for vColor. The constructor's
 * flags and float uniforms match inputs both sources declare.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Metal shader: diffuse and specular lighting, green chroma key replaced by vColor
public final class MetalShader2 extends ShaderProgram {

    // Constructor method - set params
	public MetalShader2() {
        super("Metal Shader");		
		usesLight=true;
		hasColor=true;
		usesNormalMatrix=true;
		usesNormals=true;
		usesEyePosition=true;
		usesEyeDir=true;
		usesSimpleTransform=true;
        // specFactor 16 is the highlight exponent, and specAmnt 0.6 weights the highlight added to
        // each channel. With dot(r, vLight) = 0.9 the highlight is 0.9^16 ≈ 0.185, times 0.6 ≈
        // 0.11. reflFactor starts at 0.3.
        setFloatUniforms(new String[]{"reflFactor","specFactor","specAmnt"}, new float[]{0.3f,16,0.6f});
	}
    //------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public final void initSources() {
    // Diffuse is 0.5 + 0.5 * dot(vLight, normal), so it runs from 0 facing away to 1 facing the
    // light. The chroma key is green minus the smaller of red and blue. Texel (0.2, 0.9, 0.3)
    // gives a key of 0.7, so green drops to 0.2. The result is 0.3 of that texel plus 0.7 of
    // vColor.
    vertexSource = 
		"uniform highp mat4 mTransform;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
        "attribute highp vec2  vTexCoord;"+
		"uniform highp vec3 vEyeDir;\n"+
		"uniform highp vec3 vEyePos;\n"+
        "attribute highp vec4 vPosition;\n"+
        "attribute highp vec3 vNormal;\n"+
        "varying mediump vec2  TexCoord;"+
		"varying highp vec3   eyePos;"+
		"varying highp vec3 normal;\n"+
        "void main(void)\n"+
        "{\n"+
        "   gl_Position = mTransform * vPosition; \n"+
		"\tvec3 absPos = (mSimpleTransform * vPosition).xyz;"+
		"\teyePos = absPos.xyz - vEyePos.xyz;\n"+
        "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
        "   normal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz);\n"+
		"\tTexCoord = vTexCoord;"+
		"}\n";

  //------------------------------------------------------------------------------------------------------------------------------------------------------------------

    fragmentSource = 
		"precision mediump float; "+
        "uniform sampler2D sTexture;"+
        "uniform highp vec3 vLight;\n"+
        "uniform highp vec3 vEyeDir;\n"+
        "varying mediump vec2 TexCoord;"+
		"uniform highp vec3 vColor;\n"+
		"uniform float specFactor;\n"+
        "uniform float reflFactor;\n"+
        "uniform float specAmnt;\n"+
    		
		"varying highp vec3 normal;\n"+
		"varying highp vec3   eyePos;"+
		
		"float saturate( float value)\n"+
        "{\n"+
        "    return clamp( value, 0.0, 1.0);\n"+
        "}\n"+

		"\n"+
        "void main(){"+
		"   // Soft diffuse\n"+
        "   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n"+
		"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+				
		"   // Standard specular\n"+
		"   vec3 r=reflect(normalize(vEyeDir),normalize(normal));"+
        "   float specular = pow(saturate(dot(r, vLight)), specFactor);\n"+

		"\tfloat chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n"+
		"\ttexColor.g = texColor.g - chromaKey;"+
		"\ttexColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n"+
		"   gl_FragColor = vec4(diffuse * texColor + (specular * specAmnt),1.0);\n"+
		"}\n";
    }
}
