/*
 * Lights a textured mesh with a clamped diffuse term, averages it with a second texture laid
 * across the model's x and z, and darkens the result by a shadow map. Both extra texture lookups
 * are addressed from the untransformed vPosition. The light vector uses the position after
 * mSimpleTransform. The constructor's flags and its addMult, offX and offZ defaults match inputs
 * the sources declare.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Simple light add shader with shadow map lookup
public final class SimpleLightAddShader3tu extends ShaderProgram {

    // Constructor method - set params
	public SimpleLightAddShader3tu() {
        super("Simple Light Add shader 3tu");	
		usesNormalMatrix=true;
		usesShadowMap=true;
		usesNormals=true;
		usesEyePosition=true;
		useLightPosition=true;
		usesSimpleTransform=true;
		hasTextureAdd = true;
        setFloatUniforms(new String[]{"addMult","offX","offZ"}, new float[] {1,0,0});
	}

    @Override
    public final void initSources() {
        // Shadow map coordinates use model-space x and z minus vShadowInfo.x and .y, scaled by .z
        // and .w. A negative .w instead sets shadAdd to 1, which the fragment stage turns into
        // full light.
        vertexSource = 
			"attribute highp vec4  vPosition;\n"+
			"attribute highp vec3  vNormal;\n"+
			"attribute highp vec2  vTexCoord;\n"+
			"uniform highp mat4 mITVTransform;\n"+
			"uniform highp mat4 mSimpleTransform;\n"+
			"uniform highp vec4 vShadowInfo;"+
			"uniform highp vec3 vEyePos;\n"+
			"uniform highp float addMult;\n"+
			"uniform highp float offX;\n"+
			"uniform highp float offZ;\n"+
			"uniform highp mat4   mTransform;\n"+
			"uniform highp vec3   vLightPos;\n"+
			"varying highp vec2  TexCoord;\n"+
			"varying highp vec2  TexCoord1;\n"+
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
				"\tTexCoord1 = vec2(vPosition.x + offX, vPosition.z + offZ) * addMult;"+
				"\tif(vShadowInfo.w < 0.0) {\n"+
				"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
				"\t\t shadAdd =1.0; \n"+
				"\t} else {\n"+
				"\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
				"\t\tshadAdd = 0.0; \n"+
				"   }\n"+
			"}";

        // The shadow factor is the shadow texel's red plus shadAdd, kept between 0.5 and 1: red
        // 0.3 gives 0.5, and red 0.7 gives 0.7. It multiplies the lit average of both textures, so
        // a white pair under full diffuse and factor 0.5 ends at 0.5.
        fragmentSource =
			"precision highp float;"+
			"uniform sampler2D sTexture;"+
			"varying highp vec2  TexCoord;"+
			"varying highp vec2  TexCoord1;"+
			"varying mediump vec2 TexCoord2;"+
			"uniform sampler2D sTextureShadow;\n"+
			"uniform sampler2D sTextureAdd;\n"+
			"varying highp float shadAdd;\n"+
			"varying highp vec3   eyePos;"+
			"varying highp vec3   light;"+
			"varying highp vec3   normal;"+
		"\n"+
			"void main(){"+
			"   vec3 lightN = -normalize(light); \n"+
			"\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);"+
			"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;"+				
			"\tvec3 texColor1  = (texColor + texture2D(sTextureAdd, TexCoord1).rgb) * (DiffuseLight * 0.5);"+
			"\tfloat shadColor;\n"+
			"   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
			"   shadColor = min(1.0, shadColor);\n"+	
			"\tgl_FragColor = vec4(shadColor * texColor1, 1);"+
			"}"+
			"";
    }
}
