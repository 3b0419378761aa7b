/*
 * Defines the reflective metal program with shadowing. It repeats the environment-mapped
 * reflection, texture blend and specular term of the metal program and multiplies the final color
 * by a shadow factor. The vertex stage derives the shadow coordinates TexCoord2 from world-space x
 * and z and vShadowInfo, and the fragment stage samples sTextureShadow there.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighMetalShadowShader extends ShaderProgram {
	public HighMetalShadowShader() {
		super("High Metal shader 3tu");
		usesTexCoords = true;
		usesShadowMap = true;
		usesNormals = true;
		usesSimpleTransform = true;
		usesEyeDir = true;
		hasColor = true;
		usesEyePosition = true;
		hasEnvironment = true;
		usesNormalMatrix = true;
		usesLight = true;
		// These are the same defaults as the unshadowed metal program and match the specFactor,
		// reflFactor and specAmnt uniforms in the fragment text.
		setFloatUniforms(new String[] { "reflFactor", "specFactor", "specAmnt" }, new float[] { 0.3f, 16f, 0.6f });
	}

	@Override
	public final void initSources() {
		// When vShadowInfo.w < 0, TexCoord2 is set to (-1, -1) and shadAdd to 1, which later
		// forces the shadow factor to 1. Otherwise TexCoord2 = ((x - info.x) * info.z, (z -
		// info.y) * info.w) with shadAdd 0; for example z = 4, info.y = 0 and info.w = 0.125 give
		// v = 0.5.
		vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\n" + "attribute mediump vec2  vTexCoord;uniform highp vec3 vEyeDir;\n"
				+ "uniform highp vec3 vEyePos;\nuniform highp vec4 vShadowInfo;attribute highp vec4 " + "vPosition;\n" + "attribute highp vec3 vNormal;\nvarying mediump vec2  TexCoord;varying mediump vec2  TexCoord2;varying highp "
				+ "float shadAdd;\n" + "varying highp vec3   eyePos;varying highp vec3 normal;\n" + "void main(void)\n{\n   // Normalize and scale, just because the source\n"
				+ "   // model is not a perfect sphere around origin\n" + "   gl_Position = mTransform * vPosition; \n" + "   vec3 simplePosition = " + "(mSimpleTransform * vPosition).xyz; \n"
				+ "\teyePos = normalize(simplePosition.xyz - vEyePos.xyz);" + "\n   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" + "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);"
				+ "\n\tTexCoord = vTexCoord;\n" + "\tif(vShadowInfo.w < 0.0) {\n" + "\t\tTexCoord2 = vec2(-1.0,-1.0);\n" + "\t\t shadAdd =1.0; \n" + "\t} else {\n"
				+ "\t\tTexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n" + "\t\t shadAdd =0.0; \n" + "   }\n" + "}\n";
		// The shadow factor is clamped to [0.5, 1], so shadowed areas darken by half at most. It
		// scales both the diffuse color and the specular term: a highlight of 0.3 under a shadow
		// texel of 0 becomes 0.15.
		fragmentSource = "precision mediump float; uniform sampler2D sTexture;uniform sampler2D sEnvironment;uniform sampler2D sTextureShadow;\nuniform "
				+ "highp vec3 vLight;\n" + "uniform highp vec3 vEyeDir;\n" + "uniform highp vec3 vColor;\n" + "varying mediump vec2 TexCoord;" + "varying mediump vec2  TexCoord2;\n" + "varying highp " + "float shadAdd;\n"
				+ "uniform float " + "specFactor;\nuniform float " + "reflFactor;\nuniform float " + "specAmnt;\n" + "varying highp vec3 eyePos;" + "varying highp vec3 normal;\n"
				+ "float saturate( float value)\n{\n    return clamp( value, 0.0, 1.0);\n}\nvoid main(void)\n{\n" + "   vec3 r=reflect(normalize(eyePos),normalize(normal));" + "   vec3 reflCoord=" + "vec3(r.x, r.y, r.z); "
				+ "\tif (reflCoord.y < 0.0 ) { " + "\t\tvec2 tmp = normalize(r.xz);" + "\t\treflCoord.x = tmp.x;" + "\t\treflCoord.z = tmp.y; " + "\t} "
				+ "   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.z * 0.5 + 0.5) );" + "    // Soft diffuse\n" + "\t   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n"
				+ "\t\tvec3 texColor  = texture2D(" + "sTexture, TexCoord).rgb;\n" + "\t\tfloat shadColor;\n" + "       shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r,0.5);\n"
				+ "       shadColor = min(1.0, shadColor);\n" + "   // Standard specular\n" + "\t" + "\tvec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n" + "   \tfloat specular = pow(" + "saturate(dot(r, vLight)), "
				+ "specFactor);\n" + "\t\ttexColor = (texColor * (1.0 - " + "reflFactor)) + (refl * " + "reflFactor);\n" + "   \tgl_FragColor = vec4(shadColor*((diffuse * texColor)+specular*" + "specAmnt" + "),1.0);" + "\n}\n";
	}
}
