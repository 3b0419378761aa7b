/*
 * Shades a textured mesh by a diffuse term alone. The vertex stage turns the normal with
 * mITVTransform and forms the light vector from vLightPos to the vertex after mSimpleTransform.
 * The fragment stage negates and normalizes that vector and scales the texel by the clamped dot
 * product with the normal.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Simple diffuse light shader
public final class SimpleLightShader extends ShaderProgram {
    
    // Constructor method - set params
	public SimpleLightShader() {
        super("Simple Light shader");		
		// hasAbsPos matches the vAbsPos uniform the vertex stage declares. The other flags match
		// mITVTransform, vEyePos, vLightPos, vNormal and mSimpleTransform.
		hasAbsPos = true;
		usesNormalMatrix = true;
		usesEyePosition = true;
		useLightPosition = true;
		usesNormals = true;
		usesSimpleTransform = true;
		
	}
	
    //------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public final void initSources() {

    vertexSource = 
		"attribute highp vec4  vPosition;\n"+
		"attribute highp vec3  vNormal;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
        "attribute highp vec2  vTexCoord;\n"+
		"uniform highp vec3 vEyePos;\n"+
		"uniform highp vec3 vAbsPos;\n"+
		"uniform highp mat4   mTransform;\n"+
		"uniform highp vec3   vLightPos;\n"+
        "varying highp vec2  TexCoord;\n"+
		"varying mediump vec2  TexCoord2;"+
		"varying highp vec3   eyePos;"+
		"varying highp vec3   light;"+
		"varying highp vec3   normal;"+
		"void main(){"+
			"\tgl_Position = mTransform * vPosition;"+
			"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
			"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
			"\tlight = simplePosition.xyz - vLightPos.xyz; \n"+
			"\teyePos = simplePosition.xyz - vEyePos.xyz;\n"+
			"\tTexCoord = vTexCoord;"+
			"}"+
		"";

    // light points from the light to the surface, so it is negated before the dot product. The
    // result is floored at 0.4, so a face turned fully away still shows 40 percent of its texture.
    fragmentSource =
		"precision highp float;"+
		"uniform sampler2D sTexture;"+
		"varying highp vec2  TexCoord;"+
		"varying mediump vec2  TexCoord2;"+
		"varying highp vec3   eyePos;"+
		"varying highp vec3   light;"+
		"varying highp vec3   normal;"+
	"\n"+
		"void main(){"+
		"   vec3 lightN = -normalize(light); \n"+
		"\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);"+
		"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;"+				
		"\tfloat shadColor;\n"+
		"\tgl_FragColor = vec4(texColor * DiffuseLight, 1);"+
		"}"+
		"";
    }
}
