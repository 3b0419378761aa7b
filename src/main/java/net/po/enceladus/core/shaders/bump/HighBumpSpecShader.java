/*
 * Builds a bump-mapped specular shader for a point light. The vertex stage passes eye and light
 * vectors measured from vEyePos and vLightPos, together with the transformed normal. The fragment
 * stage adds a diffuse term from the geometric normal, floored at 0.5, to a specular highlight
 * computed from the bump-map normal. The constructor sets the ShaderProgram flags and registers
 * three float uniforms with defaults: addMult 1.0, specFactor 8.0 and specAmt 0.25. initSources
 * fills the two sources.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpSpecShader extends ShaderProgram {

	public HighBumpSpecShader(){
		super("High Bump Spec shader");
		usesEyePosition = true;
		usesTexCoords = true;
		usesAddCoords = true;
		usesNormalMatrix = true;
		usesNormals = true;
		useLightPosition = true;
		usesLight = true;
		usesBumpMap = true;
		// In the fragment source, specFactor is the exponent passed to pow and specAmt scales the
		// specular term added to every channel. addMult scales mesh x/z into the bump coordinate.
		setFloatUniforms(new String[]{"addMult", "specFactor", "specAmt"}, new float[]{1.0f, 8.0f, 0.25f});
	}

	@Override
	public final void initSources() {
		// eyeDir and light are measured from the untransformed vPosition, so vEyePos and vLightPos
		// must be given in the same space as the mesh vertices.
		vertexSource = "uniform highp mat4 mTransform;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp vec3 vLight;\n" +
				"uniform highp vec3 vEyePos;\n" +
				"uniform highp vec3 vLightPos;\n" +
				"uniform int vAddCoords;\n" +
				"uniform highp float addMult;\n" +
				"attribute highp vec3  vNormal;" +// Per-vertex normal information we will pass in.
				"attribute highp vec2  vTexCoord;" + // Per-vertex texture coordinate information we will pass in.
				"attribute highp vec4 vPosition;\n" + // Per-vertex position information we will pass in.
				"varying mediump vec2  TexCoord;" + // Finally pass the UV texture information to the fragment shader 
				"varying mediump vec2  TexCoord1;" + // Finally pass the UV texture information to the fragment shader
				"varying highp vec3 light;\n" +
				"varying highp vec3 eyeDir;\n" +
				"varying highp vec3 normal;\n" +
				"void main(void)\n" +                                    
				"{\n" +
				"   // Normalize and scale, just because the source\n" +
				"   // model is not a perfect sphere around origin\n" +
				"   gl_Position = mTransform * vPosition; \n" +
				"	eyeDir = vPosition.xyz - vEyePos.xyz;\n" +
				"	light = vPosition.xyz - vLightPos.xyz; \n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	TexCoord = vTexCoord;\n" +
				"	if (vAddCoords > 0) {" +
				"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
				"   } else {" +
				"    	TexCoord1 = TexCoord;" +
				"   } " +
				"}\n";  
		// The diffuse term uses only the interpolated normal. The bump normal affects only the
		// specular term: the eye direction is reflected about it, compared with the light
		// direction, clamped to [0,1] and raised to specFactor. For example, a dot of 0.9 gives
		// 0.9^8, about 0.43, which times 0.25 adds about 0.11 to each channel.
		fragmentSource = // Things need to be sent a precision for the fragment shader
				"precision mediump float; \n" +
				"uniform sampler2D sTexture;\n" +
				"uniform sampler2D sTextureBump;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp float specFactor;\n" +
				"uniform highp float specAmt;\n" +
				"varying mediump vec2 TexCoord;\n" +
				"varying mediump vec2  TexCoord1;\n" +
				"varying mediump vec2  TexCoord2;\n" +
				"varying highp vec3 light;\n" +
				"varying highp vec3 eyeDir;\n" +
				"varying highp vec3 normal;\n" +
				"void main(void)\n" +
				"{\n" +
				"   // Soft diffuse\n" + 
				"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
				"   vec3 lightN = -normalize(light); \n" +
				"   vec3 nEyePos = normalize(eyeDir);\n" +
				"   vec3 nNormal = normalize(normal);\n" +
				"   vec3 r=reflect(nEyePos, nNormal);" +
				"   // Standard specular\n" +
				"		vec3 bump;\n" + 
				"   	bump = normalize( texture2D(sTextureBump, TexCoord1).rbg * 2.0 - 1.0);\n" +
				"	    float DiffuseLight = max(dot(nNormal, lightN), 0.5);" +
				"   	float specular = pow( clamp( dot(reflect( nEyePos, bump ), lightN ) ,0.0, 1.0 ), specFactor );\n" +
				"   	gl_FragColor = vec4(((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n" +
				"}\n";
	}
}
