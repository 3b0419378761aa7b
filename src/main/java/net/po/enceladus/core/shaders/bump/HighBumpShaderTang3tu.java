/*
 * Combines tangent-space bump lighting from a directional light with a shadow-map lookup. The
 * constructor enables the ShaderProgram flags for tangents, binormals, shadow map, simple
 * transform and model-view, and registers addMult with a default of 1.0. initSources supplies both
 * GLSL ES sources. The vertex stage builds lightVec and halfVec in the tangent basis and computes
 * both the shadow coordinate and the bump coordinate. The fragment stage folds the Lambert term
 * into the shadow factor and then scales the texture colour plus highlight by it.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpShaderTang3tu extends ShaderProgram {
	public HighBumpShaderTang3tu(){
		super("High Bump shader tang 3tu");
		usesEyePosition = true;
		usesShadowMap = true;
		usesSimpleTransform = true;
		usesLight = true;
		usesBinormals = true;
		usesTangents = true;
		usesTexCoords = true;
		usesNormalMatrix = true;
		usesAddCoords = true;
		hasModelView = true;
		usesNormals = true;
		usesBumpMap = true;
		// addMult is read only by the vertex stage. It scales mesh x/z into the bump coordinate
		// when vAddCoords > 0.
		setFloatUniforms(new String[]{"addMult"}, new float[]{1.0f});
	}
	@Override
	public final void initSources() {
		// The shadow and bump coordinates come from the untransformed vPosition x and z, so
		// vShadowInfo must be expressed in the mesh's own space. A negative vShadowInfo.w sets
		// shadAdd to 1, which the fragment stage treats as fully lit. lightVec and halfVec are
		// built exactly as in the non-shadow tangent shader: lightVec has length 1.3 and halfVec
		// is half of it.
		vertexSource = "uniform highp mat4 mTransform;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp mat4 mModelView;\n" +
				"uniform highp mat4 mSimpleTransform;\n" +
				"uniform highp vec3 vLight;\n" +
				"uniform highp vec3 vEyePos;\n" +
				"uniform highp vec4 vShadowInfo;" +
				"uniform int vAddCoords;\n" +
				"uniform highp float addMult;\n" +
				"attribute highp vec3  vNormal;" +// Per-vertex normal information we will pass in.
				"attribute highp vec3  vTangent;" +// Per-vertex tangent information we will pass in.
				"attribute highp vec3  vBinormal;" +// Per-vertex binormal information we will pass in.
				"attribute highp vec2  vTexCoord;" + // Per-vertex texture coordinate information we will pass in.
				"attribute highp vec4 vPosition;\n" + // Per-vertex position information we will pass in.
				"varying mediump vec2  TexCoord;" + // Finally pass the UV texture information to the fragment shader 
				"varying mediump vec2  TexCoord1;" + // Finally pass the UV texture information to the fragment shader
				"varying mediump vec2  TexCoord2;" + // Finally pass the UV texture information to the fragment shader
				"varying highp float shadAdd;\n" +
				"varying highp vec3 normal;\n" +
				"varying highp vec3 light;\n" +
				"varying highp vec3 eyeDir;\n" +
				"varying highp vec3 lightVec;\n" +
				"varying highp vec3 eyeVec;\n" +
				"varying highp vec3 halfVec;\n" +
				"void main(void)\n" +                                    
				"{\n" +
				"   // Normalize and scale, just because the source\n" +
				"   // model is not a perfect sphere around origin\n" +
				"	normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz); \n" +
				"	vec3 t = normalize((mITVTransform * vec4(vTangent,0.0)).xyz);\n" +
				"	vec3 b = cross(normal, t);//normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n" +
				"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
				"	eyeDir = simplePosition.xyz - vEyePos.xyz;\n" +
				"	light = normalize(vec3(vLight.x, vLight.y, vLight.z));\n" +
				"	vec3 v;\n" +
				"	v.x = dot (light, t);\n" +
				"	v.y = dot (light, b);\n" +
				"	v.z = dot (light, normal);\n" +
				"	lightVec = normalize (v) * 1.3;\n" +
				"	halfVec = lightVec * 0.5; \n" +
				"   gl_Position = mTransform * vPosition; \n" +
				"	if(vShadowInfo.w < 0.0) {\n" +
				"		TexCoord2 = vec2(-1.0,-1.0);\n" +
				"		 shadAdd =1.0; \n" +
				"	} else {\n" +
				"		TexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
				"		shadAdd = 0.0; \n" +
				"   }\n" +
				"	TexCoord = vTexCoord;" +
				"	if (vAddCoords > 0) {" +
				"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
				"   } else {" +
				"    	TexCoord1 = TexCoord;" +
				"   } " +
				"}\n";  
		// Here lamberFactor is floored at 0.0, multiplied into the shadow factor clamped to
		// [0.5,1.0], and the product is floored again at 0.5. With no shadow (1.0) and
		// lamberFactor 1.3 the factor is 1.3. On a face turned away from the light it is 0, so the
		// factor falls to 0.5. The min(1.0) clamp comes before the Lambert multiply, so lit,
		// unshadowed texels can be scaled above 1.0.
		fragmentSource = // Things need to be sent a precision for the fragment shader
				"precision mediump float; \n" +
				"uniform sampler2D sTexture;\n" +
				"uniform sampler2D sTextureBump;\n" +
				"uniform sampler2D sTextureShadow;\n" +
				"uniform highp vec3 vLight;\n" +
				"varying mediump vec2 TexCoord;\n" +
				"varying mediump vec2  TexCoord1;\n" +
				"varying mediump vec2  TexCoord2;\n" +
				"varying highp float shadAdd;\n" +
				"varying highp vec3 normal;\n" +
				"varying highp vec3 light;\n" +
				"varying highp vec3 eyeDir;\n" +
				"varying highp vec3 lightVec;\n" +
				"varying highp vec3 eyeVec;\n" +
				"varying highp vec3 halfVec;\n" +
				"void main(void)\n" +
				"{\n" +
				"   // Soft diffuse\n" + 
				"	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
				"	float shadColor;\n" +
				"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
				"         shadColor = min(1.0, shadColor);\n" +
				"   // Standard specular\n" +
				"		vec3 bump;\n" + 
				"		vec4 bumpColor; \n" +
				"   	bumpColor = texture2D(sTextureBump, TexCoord1).rgba;\n" +
				"   	bump = normalize( bumpColor.rgb * 2.0 - 1.0);\n" +
				"		float diffuse = 1.0; \n" +
				"   	float lamberFactor= max (dot (lightVec, bump), 0.0); \n" +
				"		shadColor = max(lamberFactor * shadColor, 0.5);\n" +
				"  		float shininess ; \n" +
				"		float shine = pow (max (dot (halfVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n" +
				"   	gl_FragColor = vec4(shadColor * (((texColor) + shine * 0.1)),1.0);\n" +
				"}\n";
		
	}
	
}
