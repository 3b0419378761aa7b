/*
 * Defines a reflective metal program. The vertex stage passes a normalized eye-to-surface
 * direction and the transformed normal. The fragment stage reflects that direction off the normal
 * to look up sEnvironment, blends the result into sTexture and adds a specular highlight toward
 * vLight. reflFactor, specFactor and specAmnt set the blend, the sharpness of the highlight and
 * its strength.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighMetalShader extends ShaderProgram {
	public HighMetalShader() {
		super("High Metal shader");
		usesTexCoords = true;
		usesNormals = true;
		usesSimpleTransform = true;
		usesEyeDir = true;
		usesEyePosition = true;
		hasColor = true;
		hasEnvironment = true;
		usesNormalMatrix = true;
		usesLight = true;
		// With these defaults reflFactor 0.3 mixes 70% texture with 30% environment. specAmnt 0.6
		// scales pow(dot, 16), so a dot of 0.9 adds about 0.185 * 0.6 = 0.11.
		setFloatUniforms(new String[] { "reflFactor", "specFactor", "specAmnt" }, new float[] { 0.3f, 16f, 0.6f });
	}

	@Override
	public final void initSources() {
		vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\nattribute highp vec2  vTexCoord;uniform highp vec3 vEyeDir;\n"
				+ "uniform highp vec3 vEyePos;\nattribute highp vec4 vPosition;\nattribute highp vec3 vNormal;\nvarying mediump vec2  TexCoord;varying highp vec3 "
				+ "  eyePos;varying highp vec3 normal;\nvoid main(void)\n{\n   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n"
				+ "   gl_Position = mTransform * vPosition; \n" + "   vec3 simplePosition = " + "(mSimpleTransform * vPosition).xyz; \n" + "\teyePos = normalize(simplePosition.xyz - vEyePos.xyz);"
				+ "\n   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);" + "\n\tTexCoord = vTexCoord;\n}\n";
		// When the reflection points downward (y < 0), its x and z are renormalized onto the unit
		// circle before the lookup. Each of x and z in [-1, 1] maps to 1 - (c * 0.5 + 0.5), so x =
		// 0.6 gives 0.2 and x = -1 gives 1. diffuse = 0.5 + 0.5 * dot(vLight, normal) spans 0 to 1
		// for unit vectors.
		fragmentSource = "precision mediump float; uniform sampler2D sTexture;uniform sampler2D sEnvironment;uniform highp vec3 vLight;\n" + "uniform highp vec3 vEyeDir;\n" + "uniform highp vec3 vColor;\n"
				+ "varying mediump vec2 TexCoord;" + "varying highp vec3 eyePos;" + "uniform float " + "specFactor;\nuniform float " + "reflFactor;\nuniform float " + "specAmnt;\nvarying highp vec3 "
				+ "normal;\n" + "float saturate( float value)\n{\n    return clamp( value, 0.0, 1.0);\n}\nvoid main(void)\n{\n" + "   vec3 r=reflect(normalize(eyePos),normalize(normal));"
				+ "   vec3 reflCoord=" + "vec3(r.x, r.y, r.z); " + "\tif (reflCoord.y < 0.0 ) { " + "\t\tvec2 tmp = normalize(r.xz);" + "\t\treflCoord.x = tmp.x;" + "\t\treflCoord.z = tmp.y; " + "\t} "
				+ "   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.z * 0.5 + 0.5) );" + "    // Soft diffuse\n" + "\t   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n"
				+ "\t\tvec3 texColor  = texture2D(" + "sTexture, TexCoord).rgb;\n" + "   // Standard specular\n" + "\t" + "\tvec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n"
				+ "   \tfloat specular = pow(" + "saturate(dot(r, vLight)), " + "specFactor);\n" + "\t\ttexColor = (texColor * (1.0 - " + "reflFactor)) + (refl * " + "reflFactor);\n"
				+ "   \tgl_FragColor = vec4((diffuse * texColor)+specular*" + "specAmnt" + ",1.0);" + "\n}\n";
	}
}
