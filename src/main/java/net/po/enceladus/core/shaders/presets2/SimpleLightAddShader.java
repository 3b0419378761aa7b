/*
 * Builds a GLSL ES program that averages a base texture with a second, planar-projected texture,
 * then applies diffuse point lighting and fog. The constructor sets inherited flags and four float
 * uniforms that steer the projection. The vertex stage derives TexCoord1 from the raw vertex
 * position, and the fragment stage mixes sTexture and sTextureAdd.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightAddShader extends ShaderProgram
{
	public SimpleLightAddShader() {
		super("Simple Light Add shader");
		usesNormals = true;
		usesNormalMatrix = true;
		usesEyePosition = true;
		useLightPosition = true;
		usesSimpleTransform = true;
		hasTextureAdd = true;
		// With the defaults (offY 0), the projection uses the x/z plane. Any nonzero offY switches
		// to the side projection described in the vertex source. addMult 1 keeps one texture
		// repeat per world unit of object space.
		setFloatUniforms(new String[] {"addMult","offX","offZ","offY"},new float[] {1.0f,0.0f,0.0f,0.0f});
	}

	@Override
	public final void initSources() {

		// TexCoord1 comes from vPosition before any transform, so the added texture stays fixed to
		// the object. If offY is nonzero, the coordinates are (z - x + offX, y + offY) * addMult;
		// otherwise they are (x + offX, z + offZ) * addMult. For example, vertex (2, 1, 3) with
		// offX 0.5, offZ 0 and addMult 2 gives (5, 6). offZ is used only in the second case.
		vertexSource =
			"attribute highp vec4  vPosition;\n"+
			"attribute highp vec3  vNormal;\n"+
			"attribute highp vec2  vTexCoord;\n"+
			"uniform highp mat4 mITVTransform;\n"+
			"uniform highp mat4 mSimpleTransform;\n" +
			"uniform highp vec3 vEyePos;\n" +
			"uniform highp float addMult;\n"+
			"uniform highp float offX;\n"+
			"uniform highp float offZ;\n"+
			"uniform highp float offY;\n"+
 			   "uniform highp mat4   mTransform;\n"+
 			   "uniform highp vec3   vLightPos;\n"+
 			   "varying highp vec2  TexCoord;\n"+
 			   "varying highp vec2  TexCoord1;\n"+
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
 			   		 	"\tif (offY != 0.0){ " +
 			   		 	"\t\tTexCoord1 = vec2(vPosition.z - vPosition.x + offX, vPosition.y + offY) * addMult;" +
 			   		 	"   } else {" +
 			   		 	"\t\tTexCoord1 = vec2(vPosition.x + offX, vPosition.z + offZ) * addMult;" +
 			   		 	"   } " +
 			   		 	"}";
				// Diffuse is floored at 0.4 rather than at 0. The two textures are averaged by the
				// 0.5 factor. For example, base 0.6 and added 0.2 under full light give (0.6 +
				// 0.2) * 0.5 = 0.4. getFactor comes from the getFogSource() text, and its result
				// is added after lighting.
				fragmentSource = "precision highp float;uniform sampler2D sTexture;" +
					"varying highp vec2  TexCoord;"+
					"varying highp vec2  TexCoord1;"+
					"varying mediump vec2 TexCoord2;"+
					"uniform sampler2D sTextureAdd;\n"+
					"varying highp float shadAdd;\n" +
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
					"\tvec3 texColor1  = (texColor + texture2D(sTextureAdd, TexCoord1).rgb) * (0.5 * DiffuseLight);" +
					"\tgl_FragColor = vec4(texColor1 + factor, 1);" +
					"}";
 	}
}
