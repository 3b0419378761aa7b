/*
 * Builds a GLSL ES shader pair that lights a textured mesh with a per-vertex diffuse factor plus a
 * per-pixel term from a normal map. The constructor sets the feature flags and the addMult
 * uniform. initSources fills vertexSource and fragmentSource, and the vertex stage passes
 * DiffuseLight, the light vector and both texture coordinates to the fragment stage.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * Bump shader: per-vertex diffuse light plus a normal map term on the base texture.
 */

public final class BumpShader extends ShaderProgram
{
	public BumpShader()
	{
		super("Bump shader");
		usesBumpMap=true;
		usesNormals=true;

		usesLight=true;
		usesEyePosition=true;
		usesAddCoords=true;

		// addMult scales the XZ position used as bump coordinates when vAddCoords is set
		setFloatUniforms(new String [] {"addMult"},new float [] {1.0f});
	}
	@Override
	public final void initSources() {
		// The per-vertex diffuse factor never drops below 0.5. A normal (0,1,0) with vLight
		// (0,0.5,0) gives dot 0.75, while a light from behind gives 0.5. The light's y is negated
		// before it reaches the fragment stage. When vAddCoords is positive, the bump map is
		// sampled at world XZ times addMult, so x=3, z=4 with addMult 0.5 gives (1.5, 2.0).
		// Otherwise it reuses vTexCoord.
		vertexSource = "uniform highp mat4 mTransform;\n"
			+ "uniform highp vec3 vLight;\n"
			+ "uniform highp vec3 vEyePos;\n"
			+ "uniform int vAddCoords;"
			+ "uniform highp float addMult;\n"
			+ "attribute highp vec3  vNormal;"
			+ "attribute highp vec2  vTexCoord;"
			+ "attribute highp vec4 vPosition;\n"
			+ "varying mediump vec2  TexCoord;"
			+ "varying mediump vec2  TexCoord1;"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp float DiffuseLight;\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Normalize and scale, just because the source\n"
			+"   // model is not a perfect sphere around origin\n"
			+"   gl_Position = mTransform * vPosition; \n"
			+"	eyeDir = vPosition.xyz - vEyePos.xyz;\n"
			+"	DiffuseLight = max(dot(vNormal.xyz, vLight*1.5), 0.5);"
+"	light = vec3(vLight.x, -vLight.y, vLight.z);\n"
+"	TexCoord = vTexCoord;"
+"	if (vAddCoords > 0) {"
+"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
+"   } else {"
+"    	TexCoord1 = TexCoord;"
+"   } }\n";
		// Each bump texel is mapped from [0,1] to [-1,1] and normalized, so (0.5,0.5,1.0) becomes
		// (0,0,1). Its dot with the light, in [-1,1], is added to DiffuseLight as a second
		// multiplier of the base colour, so the total factor ranges from -0.5 upward.
		fragmentSource = "precision mediump float; "
			+ "uniform sampler2D sTexture;"
			+ "uniform sampler2D sTextureBump;\n"
			+ "varying mediump vec2 TexCoord;"
			+ "varying mediump vec2  TexCoord1;"
			+ "varying highp vec3 light;\n"
			+ "varying highp vec3 eyeDir;\n"
			+ "varying highp float DiffuseLight;\n"
			+ "float saturate( float value)\n"
			+ "{\n"
			+ "    return clamp( value, 0.0, 1.0);\n"
			+ "}\n"
			+ "void main(void)\n"
			+ "{\n"
			+"   // Soft diffuse\n"
			+"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
			+"   // Standard specular\n"
			
			+"	vec3 nLight = normalize(light);\n"
	
			+"	vec3 bump;\n"
			+"   bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n"
			+"	float diffuse = clamp( dot( nLight, bump ), -1.0, 1.0 );\n"

			+"   gl_FragColor = vec4(texColor*DiffuseLight + (diffuse * texColor),1.0);\n"
			+"}\n";
	}

}
