/*
 * Builds a GLSL ES program that averages a base texture with a planar-projected second texture,
 * applies diffuse point lighting and a shadow map factor, then adds fog. The constructor sets
 * inherited flags and the four projection uniforms. The vertex stage computes TexCoord1 and the
 * shadow coordinates TexCoord2. The fragment stage scales the lit average by the shadow factor.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class SimpleLightAddShader3Tu extends ShaderProgram
{
	public SimpleLightAddShader3Tu() {
		super("Simple Light Add shader 3tu");
		usesNormals = true;
		usesShadowMap = true;
		usesNormalMatrix = true;
		usesEyePosition = true;
		useLightPosition = true;
		usesSimpleTransform = true;
		hasTextureAdd = true;
		// Defaults pair by index: addMult 1, offX 0, offZ 0, offY 0. offY 0 selects the x/z
		// projection of the added texture.
		setFloatUniforms(new String[] {"addMult","offX","offZ","offY"},new float[] {1.0f,0.0f,0.0f,0.0f});
	}

	@Override
	public final void initSources() {

		// Unlike the shadowed metal and rubber variants, TexCoord2 here is derived from vPosition,
		// the untransformed vertex, rather than from the mSimpleTransform position. A negative
		// vShadowInfo.w gives coordinates (-1, -1) and shadAdd 1. Otherwise the coordinates are
		// ((x - vShadowInfo.x) * vShadowInfo.z, (z - vShadowInfo.y) * vShadowInfo.w). TexCoord1
		// follows the same offY switch as the unshadowed variant.
		vertexSource =
			"attribute highp vec4  vPosition;\n"+
			"attribute highp vec3  vNormal;\n"+
			"attribute highp vec2  vTexCoord;\n"+
			"uniform highp mat4 mITVTransform;\n"+
			"uniform highp mat4 mSimpleTransform;\n" +
			"uniform highp vec4 vShadowInfo;"+
			"uniform highp vec3 vEyePos;\n" +
			"uniform highp float addMult;\n"+
			"uniform highp float offX;\n"+
			"uniform highp float offY;\n"+
			"uniform highp float offZ;\n"+
 			   "uniform highp mat4   mTransform;\n"+
 			   "uniform highp vec3   vLightPos;\n"+
 			   "varying highp vec2  TexCoord;\n"+
 			   "varying highp vec2  TexCoord1;\n"+
 			  "varying mediump vec2  TexCoord2;" +
 			   "varying highp float shadAdd;\n"+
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
 			   		 	"\tif(vShadowInfo.w < 0.0) {\n"+
 			   		 	"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
 			   		 	"\t\t shadAdd =1.0; \n"+
 			   		 	"\t} else {\n"+
   		  			    "\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
   		  			    "\t\tshadAdd = 0.0; \n"+
   		  			    "   }\n"+
 			   		 	"}";
				// The shadow factor max(shadAdd + sample, 0.5), capped at 1, scales only the lit
				// texture average and not the fog term added afterwards. For example, a sample of
				// 0.25 with an average of 0.4 gives 0.5 * 0.4 = 0.2 before fog.
				fragmentSource = "precision highp float;uniform sampler2D sTexture;" +
					"varying highp vec2  TexCoord;"+
					"varying highp vec2  TexCoord1;"+
					"varying mediump vec2 TexCoord2;"+
					"uniform sampler2D sTextureShadow;\n"+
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
					"\tvec3 texColor1  = (texColor + texture2D(sTextureAdd, TexCoord1).rgb) * (DiffuseLight * 0.5);" +
					"\tfloat shadColor;\n"+
					"   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
					"   shadColor = min(1.0, shadColor);\n"+
					"\tgl_FragColor = vec4(shadColor * texColor1 + factor, 1);" +
					"}";
 	}
}
