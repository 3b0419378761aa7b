/*
 * Builds a GLSL program that adds a second texture, tiled over world x and z, to the base texture
 * and scales the sum by a per-vertex diffuse factor; the addMult uniform sets how fast that second
 * texture repeats.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShader extends ShaderProgram
{
	
	public SimpleLightShader()
	{
		super("Simple Light shader");
		usesNormals=usesLight=hasTextureAdd=true;
		
		// Names and values are parallel arrays, and addMult 1 maps a vertex at world x 2.5, z -1
		// straight to (2.5, -1) in sTextureAdd.
		setFloatUniforms(new String[] { "addMult" }, new float[] { 1f });
	}

	@Override
	public final void initSources() 
	{
		// Unlike the normal-matrix programs, this one uses the untransformed vNormal, scales the
		// light by 0.8 and floors the factor at 0.2.
		vertexSource = 
			"attribute highp vec4  vPosition;"
			+"attribute highp vec3  vNormal;"
			+"attribute highp vec2  vTexCoord;"
			+"uniform highp mat4   mTransform;"
			+"uniform highp vec3   vLight;"
			+"uniform highp float addMult;\n"
			+"varying mediump float  DiffuseLight;"
			+"varying mediump vec2  TexCoord;"
			+"varying mediump vec2  TexCoord1;"
			+"void main()"
			+"{"
				+"\tgl_Position = mTransform * vPosition;"
				+"\tDiffuseLight = max(dot(vNormal, vLight*0.8), 0.2);"
				+"\tTexCoord = vTexCoord;"
				+"\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
			+"}"
		;

		fragmentSource = 
			"precision mediump float;\n"
			+"uniform sampler2D sTexture;"
			+"uniform sampler2D sTextureAdd;"
			+"varying mediump float  DiffuseLight;"
			+"varying mediump vec2  TexCoord;"
			+"varying mediump vec2  TexCoord1;"
			+"void main()"
			+"{"
				+"vec3 texColor  = texture2D(sTexture, TexCoord).rgb;"
				+"vec3 texColor1  = texture2D(sTextureAdd, TexCoord1).rgb;"
				+"vec3 color = (texColor + texColor1) * DiffuseLight;"
				+"gl_FragColor = vec4(color, 1.0);"
			+"}"
		;
	}
}
