/*
 * Builds a GLSL ES shader pair that draws a textured surface whose diffuse light is tilted by a
 * bump map and darkened by a shadow map. The constructor sets the ShaderProgram flags that pick
 * the uniforms and attributes the program needs, and registers addMult with a default of 1.0.
 * initSources then fills vertexSource and fragmentSource. The vertex stage derives light and eye
 * vectors from vLightPos and vEyePos, a shadow-map coordinate from vShadowInfo and a bump-map
 * coordinate. The fragment stage multiplies the lit texel by a shadow factor.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpShader3tu extends ShaderProgram {
	public HighBumpShader3tu(){
		super("High Bump shader 3tu");
		usesEyePosition = true;
		// The shadow-map flag goes with the vShadowInfo uniform and the sTextureShadow sampler
		// that the sources below declare.
		usesShadowMap = true;
		usesTexCoords = true;
		usesAddCoords = true;
		usesNormalMatrix = true;
		usesNormals = true;
		useLightPosition = true;
		usesLight = true;
		usesBumpMap = true;
		// When vAddCoords > 0, addMult scales vPosition.x and vPosition.z into TexCoord1. With the
		// default 1.0, a vertex at x=3, z=-2 samples the bump map at (3,-2), so the bump texture's
		// wrap mode decides how it repeats.
		setFloatUniforms(new String[]{"addMult"}, new float[]{1.0f});
	}
	@Override
	public final void initSources() {
		// A negative vShadowInfo.w turns shadowing off: TexCoord2 is pinned to (-1,-1) and shadAdd
		// becomes 1.0. Otherwise x and y act as the shadow map's origin and z and w as its scale
		// in mesh x/z. For example, origin (10,20) with scale 0.05 maps a vertex at x=30 to u=1.0.
		vertexSource = "uniform highp mat4 mTransform;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp vec3 vLight;\n" +
				"uniform highp vec3 vEyePos;\n" +
				"uniform highp vec3 vLightPos;\n" +
				"uniform highp vec4 vShadowInfo;" +
				"uniform int vAddCoords;\n" +
				"uniform highp float addMult;\n" +
				"attribute highp vec3  vNormal;" +// Per-vertex normal information we will pass in.
				"attribute highp vec2  vTexCoord;" + // Per-vertex texture coordinate information we will pass in.
				"attribute highp vec4 vPosition;\n" + // Per-vertex position information we will pass in.
				"varying mediump vec2  TexCoord;" + // Finally pass the UV texture information to the fragment shader 
				"varying mediump vec2  TexCoord1;" + // Finally pass the UV texture information to the fragment shader
				"varying mediump vec2  TexCoord2;" + // Finally pass the UV texture information to the fragment shader
				"varying highp vec3 light;\n" +
				"varying highp vec3 eyeDir;\n" +
				"varying highp float shadAdd;\n" +
				"varying highp vec3 normal;\n" +
				"void main(void)\n" +                                    
				"{\n" +
				"   // Normalize and scale, just because the source\n" +
				"   // model is not a perfect sphere around origin\n" +
				"   gl_Position = mTransform * vPosition; \n" +
				"	eyeDir = vPosition.xyz - vEyePos.xyz;\n" +
				"	light = vPosition.xyz - vLightPos.xyz; \n" +
				"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
				"	if(vShadowInfo.w < 0.0) {\n" +
				"		TexCoord2 = vec2(-1.0,-1.0);\n" +
				"		 shadAdd =1.0; \n" +
				"	} else {\n" +
				"		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
				"		shadAdd = 0.0; \n" +
				"   }\n" +
				"	TexCoord = vTexCoord;\n" +
				"	if (vAddCoords > 0) {" +
				"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
				"   } else {" +
				"    	TexCoord1 = TexCoord;" +
				"   } " +
				"}\n";  
		// shadColor is shadAdd plus the shadow texel's red channel, clamped to [0.5,1.0], so
		// shadow at most halves the colour. A texel of 0.2 gives 0.5 with shadAdd 0 and 1.0 with
		// shadAdd 1. The bump vector is added to lightN before the dot product, so it tilts the
		// light direction per texel instead of replacing the normal. DiffuseLight is floored at
		// 0.5 as well.
		fragmentSource = // Things need to be sent a precision for the fragment shader
				"precision mediump float; \n" +
				"uniform sampler2D sTexture;\n" +
				"uniform sampler2D sTextureBump;\n" +
				"uniform sampler2D sTextureShadow;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp float specFactor;\n" +
				"uniform highp float specAmt;\n" +
				"varying mediump vec2 TexCoord;\n" +
				"varying mediump vec2  TexCoord1;\n" +
				"varying mediump vec2  TexCoord2;\n" +
				"varying highp vec3 light;\n" +
				"varying highp vec3 eyeDir;\n" +
				"varying highp float shadAdd;\n" +
				"varying highp vec3 normal;\n" +
				"void main(void)\n" +
				"{\n" +
				"   // Soft diffuse\n" + 
				"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
				"   vec3 lightN = -normalize(light); \n" +
				"   vec3 nEyePos = normalize(eyeDir);\n" +
				"   vec3 nNormal = normalize(normal);\n" +
				"   vec3 r=reflect(nEyePos, nNormal);" +
				"	float shadColor;\n" +
				"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
				"         shadColor = min(1.0, shadColor);\n" +
				"   // Standard specular\n" +
				"		vec3 bump;\n" + 
				"   	bump = normalize( texture2D(sTextureBump, TexCoord1).rgb * 2.0 - 1.0);\n" +
				"	    float DiffuseLight = max(dot(nNormal, (lightN + bump)), 0.5);" +
				"   	gl_FragColor = vec4(shadColor * ((texColor*DiffuseLight)),1.0);\n" +
				"}\n";
	}
}
