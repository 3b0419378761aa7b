/*
 * Builds a GLSL ES program for a textured surface lit by a point light, using soft diffuse and a
 * weak fixed specular term. The constructor sets inherited feature flags, and initSources writes
 * the two shader strings. Those strings share the varyings TexCoord, normal, light and eyeDir, and
 * the fragment stage samples only sTexture.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighRubberShader extends ShaderProgram
{
	public HighRubberShader() {
		super("high Rubber");
		usesNormals = true;
		usesNormalMatrix = true;
		usesEyePosition = true;
		hasColor = true;
		useLightPosition = true;
		usesEyeDir = true;
		usesLight = true;
		usesSimpleTransform = true;
		usesShadowMap = true;
	}

	@Override
	public final void initSources() {
            
		// light is the vector from the light position to the vertex, left unnormalized so the
		// fragment stage can normalize the interpolated value. eyeDir is a unit vector from the
		// eye to the vertex, but interpolation shortens it, so it is renormalized per fragment as
		// well.
		vertexSource="uniform highp mat4 mTransform;\n"+
	      "uniform highp mat4 mITVTransform;\n"+
	      "uniform highp mat4 mSimpleTransform;\n"+
	      "attribute mediump vec2  vTexCoord;"+
	      "uniform highp vec3 vEyePos;\n"+
	      "uniform highp vec3 vLightPos;\n"+
	      "uniform highp vec4 vShadowInfo;"+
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
	      "}\n";
		
		// Specular uses the fixed exponent 2 and weight 0.2 rather than uniforms, so dot(r,
		// lightN) = 0.9 adds 0.81 * 0.2 = 0.162 to every channel. Diffuse spans 0.4..1.0 for unit
		// vectors, so faces turned away from the light keep 40% of the texture color.
		fragmentSource="precision mediump float; uniform sampler2D sTexture;"+
			      "uniform highp vec3 vLight;\n"+
			      "uniform highp vec3 vEyeDir;\n"+
			      "uniform highp vec3 vColor;\n"+
			      "varying mediump vec2 TexCoord;"+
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
			      "   // Soft diffuse\n"+
			      "\t   float diffuse = 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal));\n"+
			      "\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
			      "   // Standard specular\n"+
			      "   \tfloat specular = pow(saturate(dot(r, lightN)), 2.0);\n"+
			      "   \tgl_FragColor = vec4(((diffuse * texColor)+specular*0.2),1.0);\n"+
			      "}\n";
	}
}
