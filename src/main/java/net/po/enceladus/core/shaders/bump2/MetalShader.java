/*
 * Defines a basic metal program with no environment map or shadows. The vertex stage transforms
 * the normal by mITVTransform. The fragment stage shades the texture color with half-lambert
 * diffuse and adds a specular highlight from vEyeDir reflected off that normal.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class MetalShader extends ShaderProgram {
	public MetalShader() {
		super("Metal Shader");
		usesTexCoords = true;
		usesNormals = true;
		usesEyeDir = true;
		usesNormalMatrix = true;
		usesLight = true;
	}

	@Override
	public final void initSources() {
		vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\n" + "attribute highp vec2  " + "vTexCoord;" + "uniform highp vec3 vEyeDir;\n" + "attribute highp vec4 "
				+ "vPosition;" + "\n" + "attribute highp vec3 vNormal;\nvarying mediump vec2  TexCoord;" + "varying highp vec3 normal;\n" + "void main(void)\n{\n"
				+ "   gl_Position = mTransform * vPosition; \n" + "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" + "   normal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz);" + "\n\tTexCoord = vTexCoord;" + "}\n";
		// diffuse = 0.5 + 0.5 * dot(vLight, normal) maps a dot of -1, 0 and 1 to 0, 0.5 and 1.
		// Specular is added at full weight with exponent 16, so a dot of 0.9 adds about 0.185 to
		// every channel.
		fragmentSource = "precision mediump float; uniform sampler2D sTexture;uniform highp vec3 vLight;\n" + "uniform highp vec3 vEyeDir;\n"
				+ "varying mediump vec2 TexCoord;varying highp vec3 " + "normal;\n" + "float saturate( float value)\n" + "{\n" + "    return clamp( value, 0.0, 1.0);\n" + "}\n" + "void main(void)\n{\n"
				+ "   // Soft diffuse\n" + "   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n" + "\tvec3 texColor  = texture2D(" + "sTexture, TexCoord).rgb;\n" + "   // Standard specular\n"
				+ "   vec3 r=reflect(normalize(vEyeDir),normalize(normal));" + "   float specular = pow(saturate(dot(r, vLight)), 16.0);\n"
				+ "   gl_FragColor = vec4(diffuse * texColor + specular," + "1.0" + ");" + "\n}\n";
	}
}
