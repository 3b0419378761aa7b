/*
 * Adds a shadow-map term to per-vertex diffuse lighting: the vertex stage maps world x and z into
 * shadow-texture coordinates from vShadowInfo, and the fragment stage scales the lit texture
 * colour by a shadow factor held between 0.5 and 1.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class NormalLightShadowShader  extends ShaderProgram
{
	public NormalLightShadowShader()
	{
		super("Simple Light shader");
		usesLight = usesNormals = usesShadowMap = usesNormalMatrix = true;
	}

	@Override
	public final void initSources() 
	{
		// A negative vShadowInfo.w turns shadows off, with TexCoord2 (-1,-1) and shadAdd 1;
		// otherwise vShadowInfo (10, 20, 0.01, 0.01) maps a vertex at x 60, z 70 to (0.5, 0.5)
		// with shadAdd 0.
		vertexSource = 
			"attribute highp vec4  vPosition;\n"
		    +"attribute highp vec3  vNormal;\n"
		    +"uniform highp mat4 mITVTransform;\n"
		    +"uniform highp vec4 vShadowInfo;"
		    +"attribute highp vec2  vTexCoord;\n"
		    +"uniform highp mat4   mTransform;\n"
		    +"uniform highp vec3   vLight;\n"
		    +"varying highp float DiffuseLight;\n"
		    +"varying highp vec2  TexCoord;\n"
		    +"varying mediump vec2  TexCoord2;varying highp float shadAdd;\n"
		    +"void main()"
		    +"{"
				+"\tgl_Position = mTransform * vPosition;"
				+"\tvec4 normal = mITVTransform * vec4(vNormal,1);"
				+"\tDiffuseLight = max(dot(normal.xyz, vLight*1.5), 0.4);"
				+"\tTexCoord = vTexCoord;"
				+"\tif(vShadowInfo.w < 0.0) {\n\t\tTexCoord2 = vec2(-1.0,-1.0);\n\t\t shadAdd =1.0; \n\t} else {\n\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n\t\tshadAdd = 0.0; \n   }"
			+"\n}"
		;

		// With shadAdd 1 the sum is at least 1, so after the min the factor is exactly 1; with
		// shadAdd 0 a red sample of 0.2 is raised to 0.5.
		fragmentSource = 
			"precision highp float;"
			+"uniform sampler2D sTexture;"
			+"varying mediump float  DiffuseLight;"
			+"varying highp vec2  TexCoord;uniform sampler2D sTextureShadow;\n"
		    +"varying mediump vec2  TexCoord2;varying highp float shadAdd;\n"
			+"void main()"
			+"{"
				+"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;"
				+"\tfloat shadColor;\n"
				+"   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n   shadColor = min(1.0, shadColor);\n"
				+"\tgl_FragColor = vec4(shadColor * texColor * DiffuseLight, 1);"
			+"}"
		;
	}
}
