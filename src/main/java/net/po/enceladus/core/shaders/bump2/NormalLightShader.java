/*
 * Builds a textured GLSL program lit per vertex: the vertex stage derives a diffuse factor from
 * the transformed normal and the light vector, and the fragment stage scales the sampled texture
 * colour by that factor.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class NormalLightShader extends ShaderProgram
{
	
	public NormalLightShader()
	{
		super("Simple Light shader");
		usesLight = usesNormals = usesNormalMatrix = true;
	}

	@Override
	public final void initSources() 
	{
		// The light is scaled by 1.5 and the factor floored at 0.4, so a normal aligned with a
		// unit light gives 1.5, while a face turned away still keeps 40% of its texture colour.
		vertexSource = 
			"attribute highp vec4  vPosition;\n"
		    +"attribute highp vec3  vNormal;\n"
		    +"uniform highp mat4 mITVTransform;\n"
		    +"attribute highp vec2  vTexCoord;\n"
		    +"uniform highp mat4   mTransform;\n"
		    +"uniform highp vec3   vLight;\n"
		    +"varying highp float DiffuseLight;\n"
		    +"varying highp vec2  TexCoord;\n"
		    +"void main()"
		    +"{"
				+"\tgl_Position = mTransform * vPosition;"
				+"\tvec4 normal = mITVTransform * vec4(vNormal,1);"
				+"\tDiffuseLight = max(dot(normal.xyz, vLight*1.5), 0.4);"
				+"\tTexCoord = vTexCoord;"
			+"}"
		;

		fragmentSource = 
			"precision highp float;"
			+"uniform sampler2D sTexture;"
			+"varying highp float  DiffuseLight;"
			+"varying highp vec2  TexCoord;"
			+"void main()"
			+"{"
				+"vec3 texColor  = texture2D(sTexture, TexCoord).rgb;"
				+"gl_FragColor = vec4(texColor * DiffuseLight, 1);"
			+"}"
		;
	}
}
