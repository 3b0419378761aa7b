/*
 * Builds a GLSL ES program for a textured surface that reflects an environment texture, is lit by
 * a point light and is darkened by a shadow map. The constructor sets inherited feature flags and
 * registers three float uniforms with defaults. initSources then fills vertexSource and
 * fragmentSource. Both strings must keep the varyings TexCoord, TexCoord2, shadAdd, eyePos,
 * lightDir and normal identical in name and type. The fragment stage combines a green-keyed tint,
 * an environment mix, soft diffuse, specular, a shadow factor and fog.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighMetalShader3Tu extends ShaderProgram
{
	public HighMetalShader3Tu() {
		super("High Metal shader 3tu");
		usesNormals = true;
		usesShadowMap = true;
		usesNormalMatrix = true;
		usesEyePosition = true;
		hasColor = true;
		usesSimpleTransform = true;
		usesEyeDir = true;
		useLightPosition = true;
		usesLight = true;
		hasEnvironment = true;
		// Names and defaults pair by array index: reflFactor 0.3, specFactor 16, specAmnt 0.6. The
		// names must equal the uniform declarations in fragmentSource.
		setFloatUniforms(new String[]{"reflFactor",  "specFactor","specAmnt" }, new float[]{0.3f, 16.0f, 0.6f });
	}

	/**
	 * The fragment stage treats green in excess of min(r, b) as a key that blends in vColor. For
	 * example, texel (0.2, 0.9, 0.3) gives key 0.7, green drops to 0.2, and the result is 0.3 of
	 * that texel plus 0.7 of vColor. reflFactor then mixes in the environment color. A specular
	 * dot of 0.9 gives 0.9^16 ≈ 0.185, which is then scaled by specAmnt and the shadow factor.
	 */
	@Override
	public final void initSources() {
            
		// The position is projected with mTransform, but the lighting vectors use the
		// mSimpleTransform position. eyePos is the unit direction from the eye to the vertex.
		// lightDir runs from the light to the vertex and is left unnormalized, so it is normalized
		// after interpolation. vShadowInfo holds the shadow map's x/z origin in x, y and its
		// scales in z, w. A negative w disables shadows by setting shadAdd to 1. Example: x=12,
		// origin 10, scale 0.5 gives u = 1.0.
		vertexSource="uniform highp mat4 mTransform;\n"+
	      "uniform highp mat4 mITVTransform;\n"+
	      "uniform highp mat4 mSimpleTransform;\n"+
	      "attribute mediump vec2  vTexCoord;"+
	      "uniform highp vec3 vEyeDir;\n"+
	      "uniform highp vec3 vEyePos;\n"+
	      "uniform highp vec4 vShadowInfo;"+
	      "uniform highp vec3 vLightPos;\n"+
	      "attribute highp vec4 vPosition;\n"+
	      "attribute highp vec3 vNormal;\n"+
	      "varying mediump vec2  TexCoord;"+
	      "varying mediump vec2  TexCoord2;"+
	      "varying highp float shadAdd;\n"+
	      "varying highp vec3   eyePos;"+
	      "varying highp vec3   lightDir;"+
	      "varying highp vec3 normal;\n"+
	      "void main(void)\n"+
	      "{\n"+
	      "   // Normalize and scale, just because the source\n"+
	      "   // model is not a perfect sphere around origin\n"+
	      "   gl_Position = mTransform * vPosition; \n"+
	      "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
	      "\teyePos = normalize(simplePosition.xyz - vEyePos.xyz);\n"+
	      "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
	      "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
	      "\tlightDir = simplePosition.xyz - vLightPos.xyz; \n"+
	      "\tTexCoord = vTexCoord;\n"+
	      "\tif(vShadowInfo.w < 0.0) {\n"+
	      "\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
	      "\t\t shadAdd =1.0; \n"+
	      "\t} else {\n"+
	      "\t\tTexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
	      "\t\t shadAdd =0.0; \n"+
	      "   }\n"+
	      "}\n";
		
		// getFactor is not defined in this string, so it must come from the getFogSource() text
		// inserted before main. The reflected view ray's x/z part maps from -1..1 to 1..0, e.g.
		// r.x 0.6 gives 1 - 0.8 = 0.2. A downward ray is first normalized onto the unit circle.
		// Diffuse stays within 0.4..1.0: dot -1 gives 0.5 + max(-0.1, -0.5) = 0.4. The shadow
		// factor is clamped to 0.5..1, so a sample of 0.2 yields 0.5 and shadAdd 1 yields 1.
		fragmentSource="precision mediump float; uniform sampler2D sTexture;"+
				"uniform sampler2D sEnvironment;"+
			      "uniform highp vec3 vLight;\n"+
			      "uniform highp vec3 vEyeDir;\n"+
			      "uniform lowp vec3 vColor;\n"+
			      "varying mediump vec2 TexCoord;"+
			      "varying mediump vec2  TexCoord2;\n"+
			      "varying highp float shadAdd;\n"+
			      "uniform sampler2D sTextureShadow;\n"+
			      "uniform float specFactor;\n"+
			      "uniform float reflFactor;\n"+
			      "uniform float specAmnt;\n"+
			      "varying highp vec3   eyePos;"+
			      "varying highp vec3   lightDir;"+
			      "varying highp vec3 normal;\n"+
			      "float saturate( float value)\n"+
			      "{\n"+
			      "    return clamp( value, 0.0, 1.0);\n"+
			      "}\n"+
			      "\n"+
			      getFogSource()+
			      "\n"+
			      "void main(void)\n"+
			      "{\n"+
			      "   vec3 lightN = -normalize(lightDir); \n"+
			      "\tvec3 factor = getFactor(eyePos);\n"+
			      "   vec3 nEyePos = normalize(eyePos);\n"+
			      "   vec3 nNormal = normalize(normal);\n"+
			      "   vec3 r=reflect(nEyePos, nNormal);"+
			      "   vec2 reflCoord; " +
			      "\tif (r.y < 0.0 ) { " +
			      "\t\treflCoord = normalize(r.xz); " +
			      "\t}  else { " +
			      "\t\treflCoord = r.xz; \n" +
			      " \t}"+
			      "   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.y * 0.5 + 0.5) );"+
			      "    // Soft diffuse\n"+
			      "\t   float diffuse = 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal));\n"+
			      "\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
			      "\t\tfloat shadColor;\n"+
			      "       shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
			      "       shadColor = min(1.0, shadColor);\n"+
			      "   // Standard specular\n"+
			      "\t\tvec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n"+
			      "   \tfloat specular = pow(saturate(dot(r, lightN)), specFactor);\n"+
			      "\t\tfloat chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n"+
			      "\t\ttexColor.g = texColor.g - chromaKey;"+
			      "\t\ttexColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n"+
			      "\t\ttexColor = (texColor * (1.0 - reflFactor)) + (refl * reflFactor);\n"+
			      "\t\tdiffuse = diffuse *shadColor; \n" +
			      "\t\tspecular = specular *shadColor; \n" +
			      "   \tgl_FragColor = vec4(((diffuse * texColor)+specular*specAmnt+ factor),1.0);\n"+
			      "}\n";
	}
}
