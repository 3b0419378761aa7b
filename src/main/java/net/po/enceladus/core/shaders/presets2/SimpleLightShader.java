/*
 * Builds a GLSL ES program that shades a single texture with diffuse point lighting and adds fog.
 * The vertex stage produces the vector from the light to the vertex, the eye vector and the
 * transformed normal. The fragment stage multiplies the texel by a floored diffuse term and then
 * adds getFactor(eyePos).
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightShader extends ShaderProgram
{
	public SimpleLightShader() {
		super("Simple Light shader");
		usesNormals = true;
		usesNormalMatrix = true;
		usesEyePosition = true;
		useLightPosition = true;
		usesSimpleTransform = true;
		hasAbsPos = true;
	}

	@Override
	public final void initSources() {
            
		// light and eyePos are left unnormalized: light runs from the light position to the
		// vertex, and eyePos from the eye to the vertex. eyePos therefore reaches getFactor with
		// its distance intact, while light is normalized per fragment.
		vertexSource="attribute highp vec4  vPosition;\n"+
			 "attribute highp vec3  vNormal;\n"+
			 "uniform highp mat4 mITVTransform;\n"+
			 "uniform highp mat4 mSimpleTransform;\n" +
			 "attribute highp vec2  vTexCoord;\n"+
			 "uniform highp vec3 vEyePos;\n" +
			 "uniform highp vec3 vAbsPos;\n"+
			 "uniform highp mat4   mTransform;\n"+
			 "uniform highp vec3   vLightPos;\n"+
			 "varying highp vec2  TexCoord;\n"+
			 		"varying mediump vec2  TexCoord2;" +
			 "varying highp vec3   eyePos;" +
			 "varying highp vec3   light;"+
			 "varying highp vec3   normal;"+
			 "void main(){"+
			 		"\tgl_Position = mTransform * vPosition;" +
			 		"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
			 		 "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
			 		 "\tlight = simplePosition.xyz - vLightPos.xyz; \n" +
			 		 "\teyePos = simplePosition.xyz - vEyePos.xyz;\n" +
			 		 	"\tTexCoord = vTexCoord;"+
			 		 	"}";
				
				// The diffuse term is floored at 0.4 rather than 0, so dot 0.2 gives 0.4 and dot
				// 0.9 gives 0.9. The interpolated normal is used without renormalizing. getFactor
				// comes from the getFogSource() text inserted before main.
				fragmentSource = "precision highp float;uniform sampler2D sTexture;" +
					"varying highp vec2  TexCoord;"+
					"varying mediump vec2  TexCoord2;" +
					"varying highp vec3   eyePos;" +
					"varying highp vec3   light;"+
					"varying highp vec3   normal;\n"+
					getFogSource()+
					"\n"+
					"void main(){" +
					"\tvec3 factor = getFactor(eyePos);\n" +
					"   vec3 lightN = -normalize(light); \n" +
					"\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);" +
					"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;" +
					"\tfloat shadColor;\n"+
					"\tgl_FragColor = vec4(texColor * DiffuseLight+ factor, 1);" +
					"}";
	}
}
