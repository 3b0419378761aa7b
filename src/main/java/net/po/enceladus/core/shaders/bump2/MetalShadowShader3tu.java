/*
 * Defines the gentler metal program with shadowing. The vertex stage maps world-space x and z
 * through vShadowInfo to shadow coordinates in TexCoord1. The fragment stage scales half-lambert
 * texture shading plus a 0.2-weighted specular term by a shadow factor sampled from
 * sTextureShadow.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class MetalShadowShader3tu extends ShaderProgram {
	public MetalShadowShader3tu() {
		super("Metal shader 3tu");
		usesTexCoords = true;
		usesShadowMap = true;
		usesNormals = true;
		usesSimpleTransform = true;
		usesEyeDir = true;
		hasColor = true;
		usesNormalMatrix = true;
		// Unlike the shadowless 3tu program, this one also sets usesSimpleTransform, for the
		// mSimpleTransform uniform that the shadow coordinates are computed from.
		usesLight = true;
	}

	@Override
	public final void initSources() {
		// mSimpleTransform gives the position used for the shadow lookup, separate from the
		// clip-space position from mTransform. A negative vShadowInfo.w yields TexCoord1 = (-1,
		// -1) and shadAdd = 1, which turns shadowing off.
		vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\n" + "attribute mediump vec2  vTexCoord;uniform highp vec3 vEyeDir;\n"
				+ "uniform highp vec4 vShadowInfo;attribute highp vec4 " + "vPosition;\n" + "attribute highp vec3 vNormal;\n" + "varying mediump vec2  TexCoord;varying mediump vec2  TexCoord1;varying highp "
				+ "float shadAdd;\n" + "varying highp vec3 normal;\n" + "void main(void)\n{\n" + "   // Normalize and scale, just because the source\n"
				+ "   // model is not a perfect sphere around origin\n" + "   gl_Position = mTransform * vPosition; \n" + "   vec3 simplePosition = " + "(mSimpleTransform * vPosition).xyz; \n"
				+ "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" + "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" + "\tTexCoord = vTexCoord;\n"
				+ "\tif(vShadowInfo.w < 0.0) {\n" + "\t\tTexCoord1 = vec2(-1.0,-1.0);\n" + "\t\t shadAdd =1.0; \n" + "\t} else {\n"
				+ "\t\tTexCoord1 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n" + "\t\t shadAdd =0.0; \n" + "   }\n" + "}\n";
		// shadColor = min(1, max(shadAdd + texel, 0.5)). With shadAdd 0, a texel of 0.3 gives 0.5,
		// so diffuse 1, texColor 0.6 and specular 0 come out as 0.3.
		fragmentSource = "precision mediump float; uniform sampler2D sTexture;uniform highp vec3 vLight;\n" + "uniform highp vec3 vEyeDir;\n"
				+ "uniform highp vec3 vColor;\n" + "varying mediump vec2 TexCoord;varying mediump vec2 TexCoord1;varying highp " + "float shadAdd;\n" + "uniform sampler2D sTextureShadow;\n"
				+ "varying highp vec3 normal;\n" + "float saturate( float value)\n" + "{\n" + "    return clamp( value, 0.0, 1.0);\n" + "}\n" + "void main(void)\n{\n" + "   // Soft diffuse\n"
				+ "\t   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n" + "\t\tvec3 texColor  = texture2D(" + "sTexture, TexCoord).rgb;\n" + "\t\tfloat shadColor;\n"
				+ "       shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord1).r,0.5);\n" + "       shadColor = min(1.0, shadColor);\n" + "   // Standard specular\n"
				+ "   \tvec3 r=reflect(normalize(vEyeDir),normalize(normal));" + "   \tfloat specular = pow(saturate(dot(r, vLight)), 2.0);\n"
				+ "   \tgl_FragColor = vec4(shadColor*((diffuse * texColor)+specular*" + "0.2" + "),1.0);" + "\n}\n";
	}
}
