/*
 * Builds a tangent-space bump shader for a directional light. The vertex stage transforms the
 * normal and tangent, forms the bitangent by a cross product, and expresses vLight in that
 * tangent/bitangent/normal basis. The fragment stage can then dot the light directly with bump-map
 * normals. The constructor enables the ShaderProgram flags for tangents, binormals, the simple
 * transform and model-view, and registers addMult with a default of 1.0. The output is the texture
 * colour plus a small squared highlight, scaled by a Lambert factor floored at 0.5.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighBumpShaderTang extends ShaderProgram {
	public HighBumpShaderTang(){
		super("High Bump shader tang");
		usesEyePosition = true;
		// mSimpleTransform is used only to compute simplePosition for eyeDir. Only mTransform
		// places the vertex on screen.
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
		// addMult scales mesh x/z into TexCoord1 only while vAddCoords > 0. Otherwise the bump map
		// reuses vTexCoord.
		setFloatUniforms(new String[]{"addMult"}, new float[]{1.0f});
	}
	@Override
	public final void initSources() {
		// light is the normalized vLight direction, not a position. Its projections onto t, b and
		// normal form v. v is renormalized and scaled by 1.3, so a bump normal aligned with the
		// light gives a Lambert term of 1.3. halfVec is simply lightVec halved and does not depend
		// on the eye. With an aligned bump the highlight is 0.65 squared, about 0.42.
		vertexSource = "uniform highp mat4 mTransform;\n" +
				"uniform highp mat4 mITVTransform;\n" +
				"uniform highp mat4 mModelView;\n" +
				"uniform highp mat4 mSimpleTransform;\n" +
				"uniform highp vec3 vLight;\n" +
				"uniform highp vec3 vEyePos;\n" +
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
				"	TexCoord = vTexCoord;" +
				"	if (vAddCoords > 0) {" +
				"		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
				"   } else {" +
				"    	TexCoord1 = TexCoord;" +
				"   } " +
				"}\n";  
		// Bump texels in [0,1] are remapped to [-1,1] and normalized, so the flat value
		// (0.5,0.5,1.0) becomes (0,0,1), which lies along the tangent-space normal. lamberFactor
		// is floored at 0.5, so faces turned away from the light keep half brightness. The
		// highlight adds shine*0.1 to each channel before the Lambert scaling. With an aligned
		// bump the colour is 1.3*(tex+0.042).
		fragmentSource = // Things need to be sent a precision for the fragment shader
				"precision mediump float; \n" +
				"uniform sampler2D sTexture;\n" +
				"uniform sampler2D sTextureBump;\n" +
				"varying mediump vec2 TexCoord;\n" +
				"varying mediump vec2  TexCoord1;\n" +
				"varying mediump vec2  TexCoord2;\n" +
				"uniform highp vec3 vLight;\n" +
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
				"   // Standard specular\n" +
				"		vec3 bump;\n" + 
				"		vec4 bumpColor; \n" +
				"   	bumpColor = texture2D(sTextureBump, TexCoord1).rgba;\n" +
				"   	bump = normalize( bumpColor.rgb * 2.0 - 1.0);\n" +
				"   	float lamberFactor= max (dot (lightVec, bump), 0.5); \n" +
				"  		float shininess ; \n" +
				"		float shine = pow (max (dot (halfVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n" +
				"   	gl_FragColor = vec4(lamberFactor * (((texColor ) + shine * 0.1)),1.0);\n" +
				"}\n";
	}
}
