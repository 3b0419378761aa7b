/*
 * Combines the world-tiled second texture with the shadow-map lookup: each fragment is the sum of
 * two texture samples times a diffuse factor and a shadow factor clamped to between 0.5 and 1,
 * where a negative vShadowInfo.w forces that factor to 1.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShader3tu extends ShaderProgram
{
	public SimpleLightShader3tu()
	{
		super("Simple Light shader 3tu");
		usesNormals=usesLight=hasTextureAdd=usesShadowMap=true;
		
		// With the seed value 1, TexCoord1 equals the vertex's world x and z.
		setFloatUniforms(new String[] { "addMult" }, new float[] { 1f });
	}

	@Override
	public final void initSources() 
	{
		// The diffuse factor is halved after the 0.4 floor, so it runs from 0.2 for a face turned
		// away up to 0.75 for a normal aligned with a unit light.
		vertexSource = 
			"attribute highp vec4  vPosition;"
			+"attribute highp vec3  vNormal;"
			+"attribute highp vec2  vTexCoord;"
			+"uniform highp vec4 vShadowInfo;"
			+"uniform highp mat4   mTransform;"
			+"uniform highp vec3   vLight;"
			+"uniform highp float addMult;\n"
			+"varying mediump float  DiffuseLight;"
			+"varying mediump vec2  TexCoord;"
			+"varying mediump vec2  TexCoord1;"
			+"varying mediump vec2  TexCoord2;varying mediump float shadAdd;\n"
			+"void main()"
			+"{"
				+"\tgl_Position = mTransform * vPosition;"
				+"\tDiffuseLight = max(dot(vNormal, vLight*1.5), 0.4) * 0.5;"
				+"\tTexCoord = vTexCoord;"
				+"\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"
				+"\tif(vShadowInfo.w < 0.0) {\n\t\tTexCoord2 = vec2(-1.0,-1.0);\n\t\t shadAdd =1.0; \n\t} else {\n\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n\t\tshadAdd = 0.0; \n   }"
			+"\n}"
		;

		// Two full-white samples sum to 2.0, so at the 0.75 diffuse peak with shadow factor 1 the
		// colour reaches 1.5 per channel before it is written.
		fragmentSource = 
			"precision mediump float;\n"
			+"uniform sampler2D sTexture;"
			+"uniform sampler2D sTextureAdd;"
			+"uniform sampler2D sTextureShadow;\n"
			+"varying mediump float  DiffuseLight;"
			+"varying mediump vec2  TexCoord;"
			+"varying mediump vec2  TexCoord1;varying mediump vec2  TexCoord2;varying mediump float shadAdd;\n"
			+"void main()"
			+"{"
				+"vec3 texColor  = texture2D(sTexture, TexCoord).rgb;"
				+"vec3 texColor1  = texture2D(sTextureAdd, TexCoord1).rgb;"
				+"\tfloat shadColor;\n"
				+"   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n   shadColor = min(1.0, shadColor);\n"
				+"vec3 color = (texColor + texColor1) * (shadColor * DiffuseLight);"
				+"gl_FragColor = vec4(color, 1.0);"
			+"}"
		;
	}
}
