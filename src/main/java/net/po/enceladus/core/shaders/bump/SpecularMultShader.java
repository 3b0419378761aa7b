/*
 * Adds a specular highlight whose strength per pixel is read from a second texture. The vertex
 * stage derives light and eye vectors in world space and passes the normal along. The fragment
 * stage reflects the eye vector about the normal and raises its alignment with the light to the
 * power specFactor. It weights that by the red channel of sTextureMult and adds it to the
 * diffuse-lit texel.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Specular shader whose highlight strength comes from the red channel of a mult texture
public final class SpecularMultShader extends ShaderProgram {
                  
	public SpecularMultShader() {
        super("Specular mult shader");	
		usesNormalMatrix=true;
		usesNormals=true;
		usesEyePosition=true;
		usesSimpleTransform=true;
		usesTexCoords=true;
		useLightPosition=true;
		usesEyeDir=true;
		hasTextureMult=true;
        // specFactor 16 sets how tight the highlight is; specAmnt 0.4 is registered alongside it.
        setFloatUniforms(new String[]{"specFactor","specAmnt"}, new float[]{16,0.4f});
	}
 
	/**
	 * Diffuse is max(dot(nNormal, lightN), 0.5), never below half. eyeDir runs from the eye to the
	 * surface, which is the incident direction reflect expects. With dot(r, lightN) = 0.9 and a
	 * mult red of 0.5, specular adds 0.9^16 * 0.5 ≈ 0.09 to each channel. The shader does not
	 * clamp that sum.
	 */
	@Override
	public final void initSources() {

    // light and eyeDir subtract vLightPos and vEyePos from the vertex position moved by
    // mSimpleTransform, so both positions are in world space. The normal goes through
    // mITVTransform.
    vertexSource = 
		"uniform highp mat4 mTransform;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
        "attribute mediump vec2  vTexCoord;"+
		"uniform highp vec3 vEyeDir;\n"+
		"uniform highp vec3 vEyePos;\n"+
		"uniform highp vec3 vLightPos;\n"+
        "attribute highp vec4 vPosition;\n"+
        "attribute highp vec3 vNormal;\n"+
        "varying mediump vec2  TexCoord;"+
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
        "}\n";

  //------------------------------------------------------------------------------------------------------------------------------------------------------------------
 
    fragmentSource = 
		"precision mediump float; "+
        "uniform sampler2D sTexture;"+
		"varying mediump vec2 TexCoord;"+
		"uniform sampler2D sTextureMult;\n"+
		"uniform float specFactor;\n"+
		"uniform float specAmnt;\n"+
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
        "   // Soft diffuse\n"+
	    "\t    float diffuse = max(dot(nNormal, lightN), 0.5);"+   	
		"   \tfloat specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n"+
		"\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
        "       float mult = texture2D(sTextureMult, TexCoord).r;\n"+				
		"   // Standard specular\n"+
		"   \tgl_FragColor = vec4(((diffuse * texColor) + (specular * mult)),1.0);\n"+
		"}\n";
    }
}
