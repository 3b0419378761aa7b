/*
 * Builds a GLSL ES shader pair that lights a textured surface with a point light and a
 * tangent-space normal map, adds a specular highlight and applies an optional top-down shadow map.
 * The constructor sets the base-class flags and default float uniforms, and initSources fills
 * vertexSource and fragmentSource. The vertex stage moves the light and eye directions into each
 * vertex's tangent frame and computes the shadow-map and detail texture coordinates. The fragment
 * stage decodes the bump normal, floors diffuse at 0.5, adds the highlight, and scales both by the
 * shadow factor.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class BumpShader3tu extends ShaderProgram
{

    /**
     * The flags set here line up with inputs the sources declare: bump and shadow samplers, eye
     * and light positions, normal, tangent and binormal attributes, and the model-view and
     * simple-transform matrices.
     */
    public BumpShader3tu() {
        super("High Bump shader 3tu");
        usesBumpMap = true;
        usesShadowMap = true;
        usesEyePosition = true;
        usesAddCoords = true;
        usesBinormals = true;
        usesTangents = true;
        usesNormals = true;
        usesNormalMatrix = true;
        useLightPosition = true;
        hasModelView = true;
        usesSimpleTransform = true;
    	// Names and values pair by position. addMult 1 scales the planar detail coordinates,
    	// specFactor 2 is the highlight exponent and specAmt 0.25 its weight. With a clamped
    	// reflection dot of 0.9, the highlight adds 0.9^2 * 0.25 ≈ 0.2 to each channel before the
    	// shadow factor.
    	setFloatUniforms(new String[]{"addMult", "specFactor", "specAmt"}, new float[]{1f, 2f, 0.25f});
    }
    
    /**
     * Both strings are built by concatenation, and segments that lack a trailing \n run onto the
     * next one, so a // comment placed in such a segment would hide the code after it.
     */
    @Override
    public final void initSources() {
        // Light and eye directions run from simplePosition toward vLightPos and vEyePos and are
        // projected onto the tangent, binormal and normal, so they compare directly with the
        // decoded bump normal. A negative vShadowInfo.w turns the shadow off through shadAdd = 1.
        // Otherwise TexCoord2 maps x and z into the shadow map: info (0, 0, 0.01, 0.01) at x 50, z
        // 25 gives (0.5, 0.25). TexCoord1 is object-space x,z times addMult when vAddCoords is
        // positive, and the mesh UVs otherwise.
        vertexSource  =
            "uniform highp mat4 mTransform;\n" +
            "uniform highp mat4 mITVTransform;\n" +
            "uniform highp mat4 mModelView;\n" +
            "uniform highp mat4 mSimpleTransform;\n" +
            "uniform highp vec3 vLightPos;\n" +
            "uniform highp vec3 vEyePos;\n" +
            "uniform highp vec4 vShadowInfo;" + 
            "uniform highp int vAddCoords;\n" +
            "uniform highp float addMult;\n" +
            "attribute highp vec3  vNormal;" +
            "attribute highp vec3  vTangent;" +
            "attribute highp vec3  vBinormal;" +
            "attribute highp vec2  vTexCoord;" +
            "attribute highp vec4 vPosition;\n" +
            "varying mediump vec2  TexCoord;" +
            "varying mediump vec2  TexCoord1;" +
            "varying mediump vec2  TexCoord2;" +
            "varying highp float shadAdd;\n" +
            "varying highp vec3 normal;\n" +
            "varying highp vec3 lightVec;\n" +
            "varying highp vec3 eyeVec;\n" +
            "varying highp vec3 halfVec;\n" +
            "varying highp vec3 testVec;\n" +
            "void main(void)\n" +
            "{\n" +
            "   // Normalize and scale, just because the source\n" +
            "   // model is not a perfect sphere around origin\n" +
            "	normal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz); \n" +
            "	vec3 t = normalize((mITVTransform * vec4(vTangent,1.0)).xyz);\n" +
            "	vec3 b = normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n" +
            "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
            "	vec3 eyeDir = normalize(vEyePos.xyz - simplePosition);\n" +
            "	vec3 light = normalize(vLightPos.xyz - simplePosition); \n" +
            "	vec3 v;\n" +
            "	v.x = dot (light, t);\n" +
            "	v.y = dot (light, b);\n" +
            "	v.z = dot (light, normal);\n" +
            "	lightVec = v;\n" +
            "	v.x = dot (eyeDir, t);\n" +
            "	v.y = dot (eyeDir, b);\n" +
            "	v.z = dot (eyeDir, normal);\n" +
            "	eyeVec = v;\n" +
            "	testVec = eyeVec; \n" +
            "	halfVec = lightVec * 0.5; \n" +
            "   gl_Position = mTransform * vPosition; \n" +
            "	if(vShadowInfo.w < 0.0) {\n" +
            "		TexCoord2 = vec2(-1.0,-1.0);\n" +
            "		 shadAdd =1.0; \n" +
            "	} else {\n" +
            "		TexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
            "		shadAdd = 0.0; \n" +
            "   }\n" +
            "	TexCoord = vTexCoord;" +
            "	if (vAddCoords > 0) {" +
            "		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
            "   } else {" + 
            "    	TexCoord1 = TexCoord;" +
            "   } " +
            "}\n";
            
        // The bump sample is mapped from [0,1] to [-1,1], so (0.5, 0.5, 1) becomes the flat normal
        // (0, 0, 1). shadColor is held in [0.5, 1]: a shadow texel of 0.2 gives 0.5 and one of 0.8
        // gives 0.8, while shadAdd 1 gives 1 for any non-negative texel. Diffuse never drops below
        // 0.5, so faces turned away still show half the texture colour.
        fragmentSource = 
            "precision mediump float; \n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sTextureBump;\n" +
            "uniform sampler2D sTextureShadow;\n" +
            "uniform highp float specFactor;\n" +
            "uniform highp float specAmt;\n" +
            "varying mediump vec2 TexCoord;\n" +
            "varying mediump vec2  TexCoord1;\n" +
            "varying mediump vec2  TexCoord2;\n" +
            "varying highp float shadAdd;\n" +
            "varying highp vec3 normal;\n" +
            "varying highp vec3 lightVec;\n" +
            "varying highp vec3 eyeVec;\n" +
            "varying highp vec3 halfVec;\n" +
            "varying highp vec3 testVec;\n" +
            "void main(void)\n" +
            "{\n" +
            "   vec3 nEyePos = normalize(eyeVec);\n" +
            "   vec3 lightN = normalize(lightVec); \n" +
            "   // Soft diffuse\n" +
            "	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
            "	float shadColor;\n" +
            "         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
            "         shadColor = min(1.0, shadColor);\n" +  
            "   // Standard specular\n" +
            "		vec3 bump;\n" +
            "   	bump = texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0;\n" +
            "	    float DiffuseLight = (max(dot(lightN, bump), 0.5));   " +
            "	float specular = pow( clamp( dot(reflect( -lightN, bump ),  nEyePos) ,0.0, 1.0 ), specFactor );\n" +
            "		DiffuseLight = DiffuseLight * shadColor;\n" +
            "		specular = specular * shadColor;\n" +
            "   	//gl_FragColor = vec4(testVec, 1.0); //((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n" +
            "   	gl_FragColor = vec4(((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n" +
            "}\n";
    }
}
