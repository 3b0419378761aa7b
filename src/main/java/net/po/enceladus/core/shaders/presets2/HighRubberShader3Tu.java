/*
 * Builds a GLSL ES program with the same rubber-style lighting as the non-shadowed variant: soft
 * diffuse plus fixed-exponent specular on a texture. It adds a shadow map lookup that scales both
 * terms. The constructor sets inherited flags. initSources writes two strings that must agree on
 * the varyings TexCoord, TexCoord2, shadAdd, normal, light and eyeDir.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighRubberShader3Tu extends ShaderProgram
{
	public HighRubberShader3Tu() {
		super("high Rubber 3tu");
		usesNormals = true;
		usesNormalMatrix = true;
		usesEyePosition = true;
		hasColor = true;
		useLightPosition = true;
		usesShadowMap = true;
		usesEyeDir = true;
		usesLight = true;
		usesSimpleTransform = true;
	}

	@Override
	public final void initSources() {
            
		// TexCoord2 projects the vertex's mSimpleTransform x/z position into the shadow map, using
		// vShadowInfo's origin (x, y) and scales (z, w). A negative w selects the no-shadow case:
		// coordinates (-1, -1) and shadAdd 1. For example, z=4, origin 2, scale 0.25 gives v =
		// 0.5.
		vertexSource="uniform highp mat4 mTransform;\n"+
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
		
		// The shadow factor is the shadow sample plus shadAdd, clamped to 0.5..1. A sample of 0.3
		// gives 0.5, a sample of 0.7 gives 0.7, and shadAdd 1 always gives 1 for samples in 0..1.
		// It multiplies both diffuse and the 0.2-weighted squared specular, so shadowed texels
		// lose at most half their light.
		fragmentSource="precision mediump float; uniform sampler2D sTexture;"+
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
			      "   diffuse = diffuse * shadColor; "+
			      "   gl_FragColor = vec4(((diffuse * texColor)+specular*0.2),1.0);\n"+
			      "}\n";
	}
}
