/*
 * Builds a GLSL ES shader pair for tangent-space bump lighting with a specular highlight. The
 * vertex stage moves the normalized light into the frame of the transformed normal, tangent and
 * binormal as lightVec, and passes the eye direction. The fragment stage uses lightVec for a
 * Lambert factor and the summed normal and bump for the highlight, over a constant half-strength
 * base colour.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Bump shader that moves the light into tangent space per vertex, using the
 * supplied binormals, and adds a specular term.
 */

public final class TangentBumpShader extends ShaderProgram
{
	public TangentBumpShader()
	{
		super("Bump shader");
		usesBumpMap=true;
		usesTangents=true;
		usesBinormals=true;
		usesNormalMatrix=true;
		usesSimpleTransform=true;

		usesNormals=true;

		usesLight=true;
		usesEyePosition=true;
		usesAddCoords=true;

		// addMult scales the XZ position used as bump coordinates when vAddCoords is set
		setFloatUniforms(new String [] {"addMult"},new float [] {1.0f});
	}
	@Override
	public final void initSources() {
		// Here the third axis comes from the vBinormal attribute through mITVTransform rather than
		// from a cross product, so the frame's axes are as perpendicular as the mesh data makes
		// them. eyeDir points from the transformed position toward vEyePos, and the fragment stage
		// negates it before reflecting.
		vertexSource = "uniform highp mat4 mTransform;\n"
			+ "uniform highp mat4 mITVTransform;\n"
			+ "uniform highp mat4 mSimpleTransform;\n"
			+ "uniform int vAddCoords;\n"
			+ "uniform highp float addMult;\n"
			+ "uniform highp vec3 vLight;\n"
			+ "uniform highp vec3 vEyePos;\n"
			+ "attribute highp vec3  vNormal;"
			+ "attribute highp vec3  vTangent;"
			+ "attribute highp vec3  vBinormal;"
			+ "attribute highp vec2  vTexCoord;"
			+ "attribute highp vec4 vPosition;\n"
			+ "varying mediump vec2  TexCoord;"
			+ "varying mediump vec2  TexCoord1;"
			+ "varying highp vec3 normal;\n"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp vec3 lightVec;\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Normalize and scale, just because the source\n"
			+"   // model is not a perfect sphere around origin\n"

			+"	normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz); \n"
			+"	vec3 t = normalize((mITVTransform * vec4(vTangent,0.0)).xyz);\n"
			+"	vec3 b = normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n"
			+"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"
			+"	eyeDir = vEyePos - simplePosition;\n"
			+"	light = normalize(vec3(vLight.x, vLight.y, vLight.z));\n"
			+"	vec3 v;\n"
			+"	v.x = dot (light, t);\n"
			+"	v.y = dot (light, b);\n"
			+"	v.z = dot (light, normal);\n"
			+"	lightVec = normalize (v);\n"
			+"   gl_Position = mTransform * vPosition; \n"
			+"	TexCoord = vTexCoord;"
			+"	if (vAddCoords > 0) {"
			+"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
			+"   } else {"
			+"    	TexCoord1 = TexCoord;"
			+"   } }\n";
		// lamberFactor is the lightVec-bump dot clamped at 0 with no higher floor, so texColor*0.5
		// is the only light left on faces turned away. The specular term reflects the view
		// direction about bump2, the normalized sum of the interpolated normal and the bump, and
		// compares it with the light. With lamberFactor 1 and specular 0, the output is 1.5 times
		// texColor before framebuffer clamping.
		fragmentSource = "precision mediump float; \n"
			+ "uniform sampler2D sTexture;\n"
			+ "uniform sampler2D sTextureBump;\n"
			+ "varying mediump vec2 TexCoord;\n"
			+ "varying mediump vec2  TexCoord1;\n"
			+ "varying highp float DiffuseLight;\n"
			+ "uniform highp vec3 vLight;\n"
			+ "varying highp vec3 normal;\n"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp vec3 lightVec;\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Soft diffuse\n"
			+"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
			+"   // Standard specular\n"

			+"		vec3 bump;\n"
			+"   	bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n"
            +"       vec3 bump2 = normalize(normal + bump);"
			+"		float diffuse = 1.0; \n"
			+"   	float lamberFactor= max (dot (lightVec, bump), 0.0) ; \n"
  			+"  		vec4 specularMaterial ; \n"
  			+"  		vec4 specularLight ; \n"
  			+"  		float shininess ; \n"
			+"		float specular = pow( clamp( dot(reflect(normalize(-eyeDir), bump2), light), 0.0, 1.0), 4.0);\n"
			+"   	gl_FragColor = vec4(texColor * 0.5 + ( diffuse* texColor +specular*0.3)*lamberFactor,1.0);\n"
			+"}\n";
	}

}
