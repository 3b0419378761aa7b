/*
 * Defines a metal program with a gentler highlight. Like the basic metal program, it shades the
 * texture with half-lambert diffuse and adds specular from vEyeDir reflected off the normal, but
 * with exponent 2 and weight 0.2. vShadowInfo is declared in the vertex text, but no shadow term
 * enters the color.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class MetalShader3tu extends ShaderProgram {
	public MetalShader3tu() {
		super("Metal shader 3tu");
		usesTexCoords = true;
		usesNormals = true;
		usesEyeDir = true;
		hasColor = true;
		usesNormalMatrix = true;
		usesLight = true;
		usesShadowMap = true;
	}

	@Override
	public final void initSources() {
		vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\n" + "attribute mediump vec2  vTexCoord;uniform highp vec3 vEyeDir;\n"
				+ "uniform highp vec4 vShadowInfo;attribute highp vec4 " + "vPosition;\n" + "attribute highp vec3 vNormal;\nvarying mediump vec2  TexCoord;varying highp vec3 normal;\n" + "void main(void)\n{\n"
				+ "   // Normalize and scale, just because the source\n" + "   // model is not a perfect sphere around origin\n" + "   gl_Position = mTransform * vPosition; \n"
				+ "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" + "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);" + "\n\tTexCoord = vTexCoord;\n" + "}\n";
		 // With exponent 2 a dot of 0.9 gives 0.81 and adds 0.81 * 0.2 = 0.162, a broader and
		 // dimmer highlight than exponent 16 at full weight.
		 fragmentSource = "precision mediump float; uniform sampler2D sTexture;uniform highp vec3 vLight;\n"
				+ "uniform highp vec3 vEyeDir;\n" + "uniform highp vec3 vColor;\n"
				+ "varying mediump vec2 TexCoord;" + "varying highp vec3 normal;\n" + "float saturate( float value)\n"
				+ "{\n" + "    return clamp( value, 0.0, 1.0);\n" + "}\n" + "void main(void)\n{\n"
				+ "   // Soft diffuse\n" + "\t   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n"
				+ "\t\tvec3 texColor  = texture2D(" + "sTexture, TexCoord).rgb;\n" + "   // Standard specular\n"
				+ "   \tvec3 r=reflect(normalize(vEyeDir),normalize(normal));"
				+ "   \tfloat specular = pow(saturate(dot(r, vLight)), 2.0);\n"
				+ "   \tgl_FragColor = vec4(((diffuse * texColor)+specular*" + "0.2"
				+ "),1.0);" + "\n}\n";
	}
}
