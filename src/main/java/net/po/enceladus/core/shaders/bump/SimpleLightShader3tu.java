/*
 * Shades a textured mesh by a clamped diffuse term and a shadow map. The vertex stage forms the
 * light vector in the space of mSimpleTransform and derives shadow map coordinates from the
 * model-space x and z. The fragment stage multiplies the texel by both the diffuse term and the
 * shadow factor.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Simple diffuse light shader with shadow map lookup
public final class SimpleLightShader3tu extends ShaderProgram {


    // Constructor method - set params
	public SimpleLightShader3tu() {
        super("Simple Light shader 3tu");		
		hasAbsPos=true;
		usesShadowMap=true;
		usesNormalMatrix=true;
		usesEyePosition=true;
		useLightPosition=true;
		usesNormals=true;
		usesSimpleTransform=true;
	}
	
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public final void initSources() {

    // When vShadowInfo.w is negative, TexCoord2 becomes (-1, -1) and shadAdd becomes 1, which
    // drives the fragment shadow factor to 1. Otherwise u is (x - .x) * .z and v is (z - .y) * .w.
    // For example, x = 3, .x = 1 and .z = 0.25 give u = 0.5.
    vertexSource = 
			"attribute highp vec4  vPosition;\n"+
			"attribute highp vec3  vNormal;\n"+
			"uniform highp mat4 mITVTransform;\n"+
			"uniform highp mat4 mSimpleTransform;\n"+
			"uniform highp vec4 vShadowInfo;"+
			"attribute highp vec2  vTexCoord;\n"+
			"uniform highp vec3 vEyePos;\n"+
			"uniform highp vec3 vAbsPos;\n"+
			"uniform highp mat4   mTransform;\n"+
			"uniform highp vec3   vLightPos;\n"+
			"varying highp vec2  TexCoord;\n"+
			"varying mediump vec2  TexCoord2;"+
			"varying highp float shadAdd;\n"+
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
				"\tif(vShadowInfo.w < 0.0) {\n"+
				"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
				"\t\t shadAdd =1.0; \n"+
				"\t} else {\n"+
				"\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
				"\t\tshadAdd = 0.0; \n"+
				"   }\n"+
			"}"+
			"";

        // Diffuse floors at 0.4 and the shadow factor at 0.5, so the darkest output is 0.2 of the
        // texel. With full light and no shadow it is the texel itself.
        fragmentSource =
			"precision highp float;"+
			"uniform sampler2D sTexture;"+
			"varying highp vec2  TexCoord;"+
			"uniform sampler2D sTextureShadow;\n"+
			"varying mediump vec2  TexCoord2;"+
			"varying highp float shadAdd;\n"+
			"varying highp vec3   eyePos;"+
			"varying highp vec3   light;"+
			"varying highp vec3   normal;"+
		"\n"+
			"void main(){"+
			"   vec3 lightN = -normalize(light); \n"+
			"\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);"+
			"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;"+				
			"\tfloat shadColor;\n"+
			"   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
			"   shadColor = min(1.0, shadColor);\n"+	
			"\tgl_FragColor = vec4(shadColor * texColor * DiffuseLight, 1);"+
			"}"+
			"";
    }
}
