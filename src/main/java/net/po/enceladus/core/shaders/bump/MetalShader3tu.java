/*
 * Builds a GLSL ES shader pair for tinted, reflective metal lit by a point light and darkened by
 * an optional shadow map. The constructor sets the base-class flags and defaults, and initSources
 * assigns the sources. The vertex stage passes the eye-to-surface and light-to-surface vectors,
 * the normal and the shadow-map coordinates. The fragment stage chroma-keys the texture toward
 * vColor, blends in the environment texel, and scales diffuse and specular by the shadow factor.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class MetalShader3tu extends ShaderProgram
{

    public MetalShader3tu() {
        super("High Metal shader 3tu");
        usesNormals = true;
        usesShadowMap = true;
        usesEyeDir = true;
        usesEyePosition = true;
        hasEnvironment = true;
        usesNormalMatrix = true;
        usesLight = true;
        hasColor = true;
        useLightPosition = true;
        usesSimpleTransform = true;
    	// These defaults are the same as in the plain metal shader: 30% reflection, highlight
    	// exponent 16 and highlight weight 0.6.
    	setFloatUniforms(new String[]{"reflFactor", "specFactor", "specAmnt"}, new float[]{0.3f, 16f, 0.6f});
    }
    
    @Override
    public final void initSources() {
        // simplePosition is the vertex under mSimpleTransform, and eyePos, lightDir and the shadow
        // coordinates all come from it, so they share one space. lightDir points from the light
        // toward the vertex and is left unnormalized, since the fragment stage normalizes and
        // negates it. A negative vShadowInfo.w disables shadows through shadAdd = 1. Otherwise
        // TexCoord2 = ((x - info.x) * info.z, (z - info.y) * info.w).
        vertexSource  =
            "uniform highp mat4 mTransform;\n" +
            "uniform highp mat4 mITVTransform;\n" +
            "uniform highp mat4 mSimpleTransform;\n" +
            "attribute mediump vec2  vTexCoord;" + // Source texture coordinates
            "uniform highp vec3 vEyeDir;\n" +
            "uniform highp vec3 vEyePos;\n" +
            "uniform highp vec4 vShadowInfo;" + 
            "uniform highp vec3 vLightPos;\n" +
            "attribute highp vec4 vPosition;\n" +
            "attribute highp vec3 vNormal;\n" +
            "varying mediump vec2  TexCoord;" +
            "varying mediump vec2  TexCoord2;" +
            "varying highp float shadAdd;\n" +
            "varying highp vec3   eyePos;" +
            "varying highp vec3   lightDir;" +
            "varying highp vec3 normal;\n" +
            "void main(void)\n" +
            "{\n" +
            "   // Normalize and scale, just because the source\n" +
            "   // model is not a perfect sphere around origin\n" +
            "   gl_Position = mTransform * vPosition; \n" +
            "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
            "	eyePos = normalize(simplePosition.xyz - vEyePos.xyz);\n" +
            "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
            "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
            "	lightDir = simplePosition.xyz - vLightPos.xyz; \n" +
            "	TexCoord = vTexCoord;\n" +
            "	if(vShadowInfo.w < 0.0) {\n" +
            "		TexCoord2 = vec2(-1.0,-1.0);\n" +
            "		 shadAdd =1.0; \n" +
            "	} else {\n" +
            "		TexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
            "		 shadAdd =0.0; \n" +
            "   }\n" +
            "}\n";
            
        // Diffuse is 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal)), so it runs from 0.4 on faces
        // turned away to 1.0 facing the light, before the shadow factor held in [0.5, 1] is
        // applied. The environment lookup uses the same r.y test and 1 - (c * 0.5 + 0.5) mapping
        // as the plain metal shader. The chroma key runs before the reflFactor blend, so the
        // environment also shows over tinted areas. Example: diffuse 0.9 over a shadow texel of
        // 0.3 becomes 0.9 * 0.5 = 0.45.
        fragmentSource = 
            "precision mediump float; " +
            "uniform sampler2D sTexture;" +
            "uniform sampler2D sEnvironment;" +
            "uniform highp vec3 vLight;\n" +
            "uniform highp vec3 vEyeDir;\n" +
            "uniform lowp vec3 vColor;\n" +
            "varying mediump vec2 TexCoord;" +
            "varying mediump vec2  TexCoord2;\n" +
            "varying highp float shadAdd;\n" +
            "uniform sampler2D sTextureShadow;\n" +
            "uniform float specFactor;\n" +
            "uniform float reflFactor;\n" +
            "uniform float specAmnt;\n" +
            "varying highp vec3   eyePos;" +
            "varying highp vec3   lightDir;" +
            "varying highp vec3 normal;\n" +
            "float saturate( float value)\n" +
            "{\n" +
            "    return clamp( value, 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "void main(void)\n" +
            "{\n" + 
            "   vec3 lightN = -normalize(lightDir); \n" +
            "   vec3 nEyePos = normalize(eyePos);\n" +
            "   vec3 nNormal = normalize(normal);\n" +
            "   vec3 r=reflect(nEyePos, nNormal);" +
            "   vec2 reflCoord; " +
            "	if (r.y < 0.0 ) { " +
            "		reflCoord = normalize(r.xz); " +
            "	}  else { " +
            "		reflCoord = r.xz; \n " +
            "	}" +
            "   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.y * 0.5 + 0.5) );" +
            "    " +
            "// Soft diffuse\n" +
            "	   float diffuse = 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal));\n" +
            "		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
            "		float shadColor;\n" +
            "       shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
            "       shadColor = min(1.0, shadColor);\n" +
            "   // Standard specular\n" +
            "		vec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n" +

            "   	float specular = pow(saturate(dot(r, lightN)), specFactor);\n" +
            "		float chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n" +
            "		texColor.g = texColor.g - chromaKey;" +
            "		texColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n" +
            "		texColor = (texColor * (1.0 - reflFactor)) + (refl * reflFactor);\n" +
            "		diffuse = diffuse *shadColor; \n" +
            "		specular = specular *shadColor; \n" +
            "   	gl_FragColor = vec4(((diffuse * texColor)+specular*specAmnt),1.0);\n" +
            "}\n";
	}
}
