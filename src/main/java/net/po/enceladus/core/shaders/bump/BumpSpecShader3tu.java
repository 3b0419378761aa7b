/*
 * Builds a GLSL ES shader pair for a textured, normal-mapped surface lit by a point light and
 * darkened by an optional shadow map. The constructor sets the base-class flags and default float
 * uniforms, and initSources assigns the vertex and fragment sources. No tangent frame is built
 * here. Diffuse uses the interpolated vertex normal, and only the specular highlight reads the
 * bump map.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class BumpSpecShader3tu extends ShaderProgram
{

    public BumpSpecShader3tu() {
        super("High Bump Spec shader 3tu");
        usesBumpMap = true;
        usesShadowMap = true;
        usesNormals = true;
        usesAddCoords = true;
        usesEyePosition = true;
        usesLight = true;
        usesNormalMatrix = true;
        useLightPosition = true;
        // specFactor 8 tightens the highlight: a dot of 0.9 yields 0.9^8 ≈ 0.43, which specAmt
        // 0.25 weights down to about 0.11.
        setFloatUniforms(new String[]{"addMult", "specFactor", "specAmt"}, new float[]{1f, 8f, 0.25f});
    }
    
    @Override
    public final void initSources() {
        // eyeDir and light are the untransformed vertex position minus vEyePos and vLightPos, so
        // they point from the eye or light toward the surface, and the fragment stage negates the
        // light vector to face the light. A negative vShadowInfo.w switches shadowing off through
        // shadAdd = 1. Otherwise TexCoord2 = ((x - info.x) * info.z, (z - info.y) * info.w), taken
        // from vPosition. TexCoord1 follows the same addMult rule as the other 3tu shaders.
        vertexSource  =
            "uniform highp mat4 mTransform;\n" +
            "uniform highp mat4 mITVTransform;\n" +
            "uniform highp vec3 vLight;\n" +
            "uniform highp vec3 vEyePos;\n" +
            "uniform highp vec3 vLightPos;\n" +
            "uniform highp vec4 vShadowInfo;" + 
            "uniform int vAddCoords;\n" +
            "uniform highp float addMult;\n" +
            "attribute highp vec3  vNormal;" +
            "attribute highp vec2  vTexCoord;" +
            "attribute highp vec4 vPosition;\n" +
            "varying mediump vec2  TexCoord;" +
            "varying mediump vec2  TexCoord1;" +
            "varying mediump vec2  TexCoord2;" +
            "varying highp vec3 light;\n" +
            "varying highp vec3 eyeDir;\n" +
            "varying highp float shadAdd;\n" +
            "varying highp vec3 normal;\n" +
            "void main(void)\n" +
            "{\n" +
            "   // Normalize and scale, just because the source\n" +
            "   // model is not a perfect sphere around origin\n" +
            "   gl_Position = mTransform * vPosition; \n" +
            "	eyeDir = vPosition.xyz - vEyePos.xyz;\n" +
            "	light = vPosition.xyz - vLightPos.xyz; \n" +   
            "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
            "	if(vShadowInfo.w < 0.0) {\n" +
            "		TexCoord2 = vec2(-1.0,-1.0);\n" +
            "		 shadAdd =1.0; \n" +
            "	} else {\n" +
            "		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
            "		shadAdd = 0.0; \n" +
            "   }\n" +
            "	TexCoord = vTexCoord;\n" +
            "	if (vAddCoords > 0) {" +
            "		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
            "   } else {" + 
            "    	TexCoord1 = TexCoord;" +
            "   } " +
            "}\n";
            
        // Diffuse is max(dot(normal, lightN), 0.5) times the shadow factor, so a face at 60
        // degrees to the light gets 0.5 and one facing it gets 1.0. Specular reflects the eye
        // direction about the decoded bump normal and compares the result with lightN. The written
        // colour is texColor * diffuse + specular * specAmt with alpha 1.
        fragmentSource = 
            "precision mediump float; \n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sTextureBump;\n" +
            "uniform sampler2D sTextureShadow;\n" +
            "uniform mediump float specFactor;\n" +
            "uniform mediump float specAmt;\n" +
            "varying mediump vec2 TexCoord;\n" +
            "varying mediump vec2  TexCoord1;\n" +
            "varying mediump vec2  TexCoord2;\n" +
            "varying highp vec3 light;\n" +
            "varying highp vec3 eyeDir;\n" +
            "varying highp float shadAdd;\n" +
            "varying highp vec3 normal;\n" +
            "void main(void)\n" +
            "{\n" +
            "   // Soft diffuse\n" +
            "	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
            "   vec3 lightN = -normalize(light); \n" +
            "   vec3 nEyePos = normalize(eyeDir);\n" +
            "   vec3 nNormal = normalize(normal);\n" +
            "   vec3 r=reflect(nEyePos, nNormal);" +
            "	float shadColor;\n" +
            "         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
            "         shadColor = min(1.0, shadColor);\n" +  
            "   // Standard specular\n" +
            "		vec3 bump;\n" +
            "   	bump = normalize( texture2D(sTextureBump, TexCoord1).rbg * 2.0 - 1.0);\n" +
            "	    float DiffuseLight = max(dot(nNormal, lightN), 0.5);   " +
            "	float specular = pow( clamp( dot(reflect( nEyePos, bump ), lightN ) ,0.0, 1.0 ), specFactor );\n" +
            "		DiffuseLight = DiffuseLight * shadColor;\n" +
            "		specular = specular * shadColor;\n" +
            "   	gl_FragColor = vec4(((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n" +
            "}\n";
    }
}
