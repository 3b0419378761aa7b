/*
 * Supplies GLSL source for a matte, rubber-like surface darkened by a shadow map. The vertex stage
 * moves the vertex with mSimpleTransform and derives the light and eye vectors from vLightPos and
 * vEyePos in that space. It also works out where the vertex falls on the shadow map from
 * vShadowInfo. The fragment stage combines a soft diffuse term and a weak squared specular, then
 * scales both by the shadow factor.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Lit rubber shader with soft diffuse, weak specular and shadow map lookup
public final class RubberShader3tu extends ShaderProgram {

    // Constructor method - set params
	public RubberShader3tu() {
        super("high Rubber 3tu");
		usesLight=true;
		hasColor=true;
		usesEyePosition=true;
		usesEyeDir=true;
		useLightPosition=true;
		usesShadowMap=true;
		usesNormalMatrix=true;
		usesNormals=true;
		// Each flag set here matches an input the sources declare, for example usesShadowMap with
		// vShadowInfo and sTextureShadow, and useLightPosition with vLightPos.
		usesSimpleTransform=true;

	}

	/**
	 * A negative vShadowInfo.w turns shadows off: shadAdd becomes 1, so the factor max(shadAdd +
	 * texel, 0.5), capped at 1, comes out as 1 for any non-negative texel. Otherwise the world x
	 * and z are offset by .x and .y and scaled by .z and .w. With x = 10, .x = 0 and .z = 0.05, u
	 * is 0.5. A shadow red of 0.2 then gives a factor of 0.5, and 0.8 gives 0.8. Diffuse is 0.5 +
	 * max(-0.1, 0.5 * dot), ranging from 0.4 to 1.
	 */
	@Override
	public final void initSources() {
    //------------------------------------------------------------------------------------------------------------------------------------------------------------------
	vertexSource = 
        "uniform highp mat4 mTransform;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
        "attribute mediump vec2  vTexCoord;"+
		"uniform highp vec3 vEyePos;\n"+
		"uniform highp vec3 vLightPos;\n"+
		"uniform highp vec4 vShadowInfo;"+
		"varying mediump vec2  TexCoord2;"+
		"varying highp float shadAdd;\n"+
        "attribute highp vec4 vPosition;\n"+
        "attribute highp vec3 vNormal;\n"+
        "varying mediump vec2  TexCoord;"+
		"varying highp vec3 normal;\n"+
        "varying highp vec3 light;\n"+
        "varying highp vec3 eyeDir;\n"+
        "void main(void)\n"+
        "{\n"+
        "   // Normalize and scale, just because the source\n"+
        "   // model is not a perfect sphere around origin\n"+
        "   gl_Position = mTransform * vPosition; \n"+
        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
        "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
        "\tlight = simplePosition.xyz - vLightPos.xyz; \n"+
        "\teyeDir = normalize(simplePosition.xyz - vEyePos.xyz);\n"+
        "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
        "\tTexCoord = vTexCoord;\n"+
		"\tif(vShadowInfo.w < 0.0) {\n"+
		"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
		"\t\t shadAdd =1.0; \n"+
		"\t} else {\n"+
		"\t\tTexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
		"\t\t shadAdd =0.0; \n"+
        "   }\n"+
        "}\n";

    //------------------------------------------------------------------------------------------------------------------------------------------------------------------
    fragmentSource = 
		"precision mediump float; "+
        "uniform sampler2D sTexture;"+
		"uniform sampler2D sTextureShadow;"+
        "uniform highp vec3 vLight;\n"+
        "uniform highp vec3 vEyeDir;\n"+
		"uniform highp vec3 vColor;\n"+
        "varying mediump vec2 TexCoord;"+
		"varying mediump vec2 TexCoord2;"+
		"varying highp float shadAdd;\n"+
		"varying highp vec3 normal;\n"+
        "varying highp vec3 light;\n"+
        "varying highp vec3 eyeDir;\n"+
    				
        "float saturate( float value)\n"+
        "{\n"+
        "    return clamp( value, 0.0, 1.0);\n"+
        "}\n"+
        "void main(void)\n"+
        "{\n"+
        "   vec3 lightN = -normalize(light); \n"+
        "   vec3 nEyePos = normalize(eyeDir);\n"+
        "   vec3 nNormal = normalize(normal);\n"+
        "   vec3 r=reflect(nEyePos, nNormal);"+
		"\t\tfloat shadColor;\n"+
        "       shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
        "       shadColor = min(1.0, shadColor);\n"+
        "   // Soft diffuse\n"+
        "\t   float diffuse = 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal));\n"+
		"\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+				
        "   // Standard specular\n"+
        "   float specular = pow(saturate(dot(r, lightN)), 2.0) * shadColor;\n"+
        "   diffuse = diffuse * shadColor;"+    	
        "    gl_FragColor = vec4(((diffuse * texColor)+specular*0.2),1.0);\n"+
        "}\n";
    }
}
