/*
 * Adds a texture-weighted specular highlight and darkens everything by a shadow map. The vertex
 * stage derives world-space light and eye vectors, plus shadow map coordinates from the
 * model-space x and z. The fragment stage computes a diffuse term floored at 0.5 and a specular
 * term raised to specFactor and scaled by the red channel of sTextureMult. It then multiplies
 * their sum by the shadow factor.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Specular mult shader with shadow map lookup
public final class SpecularMultShader3tu extends ShaderProgram {

    // Constructor method - set params
	public SpecularMultShader3tu() {
        super("Specular mult shader");	
		usesNormalMatrix=true;
		usesNormals=true;
		usesEyePosition=true;
		usesSimpleTransform=true;
		useLightPosition=true;
		usesShadowMap=true;
		hasTextureMult=true;
		usesTexCoords=true;
        // specFactor starts at 16 as the highlight exponent and specAmnt at 0.4. Each flag matches
        // an input the sources declare, such as usesShadowMap with sTextureShadow and vShadowInfo,
        // and hasTextureMult with sTextureMult.
        setFloatUniforms(new String[]{"specFactor","specAmnt"}, new float[]{16,0.4f});
	}
 
	/**
	 * The shadow factor is shadAdd plus the shadow texel's red, held between 0.5 and 1, and it
	 * scales diffuse and specular together. Take a texel of 0.8, diffuse 0.5, specular 0.2 with
	 * mult 1, and shadow red 0.3. The output is 0.5 * (0.4 + 0.2) = 0.3.
	 */
	@Override
	public final void initSources() {

    // light and eyeDir come from vPosition moved by mSimpleTransform, so vLightPos and vEyePos
    // are compared in world space. A negative vShadowInfo.w disables shadows through shadAdd = 1.
    // Otherwise x and z minus vShadowInfo.x and .y, times .z and .w, address the shadow map.
    vertexSource = 
			"uniform highp mat4 mTransform;\n"+
			"uniform highp mat4 mITVTransform;\n"+
			"uniform highp mat4 mSimpleTransform;\n"+
			"uniform highp vec4 vShadowInfo;"+
			"attribute mediump vec2  vTexCoord;"+
			"uniform highp vec3 vEyePos;\n"+
			"uniform highp vec3 vLightPos;\n"+
			"varying highp float shadAdd;\n"+
			"attribute highp vec4 vPosition;\n"+
			"attribute highp vec3 vNormal;\n"+
			"varying mediump vec2  TexCoord;"+
			"varying mediump vec2  TexCoord2;"+
			"varying highp vec3   eyeDir;"+
			"varying highp vec3   light;"+
			"varying highp vec3   normal;"+
			"void main(void)\n"+
			"{\n"+
			"   // Normalize and scale, just because the source\n"+
			"   // model is not a perfect sphere around origin\n"+
			"   gl_Position = mTransform * vPosition; \n"+
			"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
			"\tlight = simplePosition - vLightPos.xyz; \n"+
			"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
			"\teyeDir = simplePosition - vEyePos.xyz;\n"+
			"   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
			"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
			"\tTexCoord = vTexCoord;\n"+
			"\tif(vShadowInfo.w < 0.0) {\n"+
			"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
			"\t\t shadAdd =1.0; \n"+
			"\t} else {\n"+
			"\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
			"\t\tshadAdd = 0.0; \n"+
			"   }\n"+
			"}\n";

  //------------------------------------------------------------------------------------------------------------------------------------------------------------------
 
    fragmentSource = 
			"precision mediump float; "+
			"uniform sampler2D sTexture;"+
			"varying mediump vec2 TexCoord;"+
			"varying mediump vec2  TexCoord2;"+
			"uniform sampler2D sTextureMult;\n"+
			"uniform sampler2D sTextureShadow;\n"+
			"uniform float specFactor;\n"+
			"uniform float specAmnt;\n"+
			"varying highp float shadAdd;\n"+
			"varying highp vec3   eyeDir;"+
			"varying highp vec3   light;"+
			"varying highp vec3 normal;\n"+
			"float saturate( float value)\n"+
			"{\n"+
			"    return clamp( value, 0.0, 1.0);\n"+
			"}\n"+
			"\n"+
			"void main(void)\n"+
			"{\n"+
			"   vec3 lightN = -normalize(light); \n"+
			"   vec3 nEyePos = normalize(eyeDir);\n"+
			"   vec3 nNormal = normalize(normal);\n"+
			"   vec3 r=reflect(nEyePos, nNormal);"+
			"\tfloat shadColor;\n"+
			"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
			"         shadColor = min(1.0, shadColor);\n"+
			"   // Soft diffuse\n"+
			"\t    float diffuse = max(dot(nNormal, lightN), 0.5);"+   
			"   \tfloat specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n"+
			"\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
			"       float mult = texture2D(sTextureMult, TexCoord).r;\n"+				
			"   // Standard specular\n"+
			"   \tgl_FragColor = vec4(shadColor * ((diffuse * texColor) + (specular * mult)),1.0);\n"+
			"}\n";
    }
}
