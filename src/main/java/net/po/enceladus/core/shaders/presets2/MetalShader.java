/*
 * Builds a GLSL ES program for a textured, metal-like surface. It uses a green-keyed tint, soft
 * diffuse, tunable specular and fog, all driven by the directional uniforms vLight and vEyeDir
 * rather than a light position. The constructor sets inherited flags and registers three float
 * uniforms. initSources writes two strings that share TexCoord, eyePos and normal.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class MetalShader extends ShaderProgram
{
	public MetalShader() {
		super("Metal Shader");
		usesNormals = true;
		usesNormalMatrix = true;
		hasColor = true;
		usesSimpleTransform = true;
		usesEyePosition = true;
		usesLight = true;
		usesEyeDir = true;
		// The defaults pair with names by array index (reflFactor 0.3, specFactor 16, specAmnt
		// 0.6). The names must match the fragment uniform declarations. reflFactor is declared
		// there but does not enter the color.
		setFloatUniforms(new String[]{"reflFactor",  "specFactor","specAmnt" }, new float[]{0.3f, 16.0f, 0.6f });
	}

	@Override
	public final void initSources() {
            
		// eyePos is left unnormalized (vertex minus eye position) and is passed unchanged to
		// getFactor, so the fog input scales with distance here. The normal is built from
		// vec4(vNormal, 1.0) before normalizing.
		vertexSource="uniform highp mat4 mTransform;\n"+
	      "uniform highp mat4 mITVTransform;\n"+
	      "uniform highp mat4 mSimpleTransform;\n"+
	      "attribute highp vec2  vTexCoord;"+
	      "uniform highp vec3 vEyeDir;\n"+
	      "uniform highp vec3 vEyePos;\n"+
	      "attribute highp vec4 vPosition;\n"+
	      "attribute highp vec3 vNormal;\n"+
	      "varying mediump vec2  TexCoord;"+
	      "varying highp vec3   eyePos;" +
	      "varying highp vec3 normal;\n"+
	      "void main(void)\n"+
	      "{\n"+
	      "   gl_Position = mTransform * vPosition; \n"+
	      "\tvec3 absPos = (mSimpleTransform * vPosition).xyz;" +
	      "\teyePos = absPos.xyz - vEyePos.xyz;\n" +
	      "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
	      "   normal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz);\n"+
	      "\tTexCoord = vTexCoord;" +
	      "}\n";
		
		// Because vLight and vEyeDir are uniforms, the dot and reflect terms vary across a mesh
		// only through the interpolated normal. Diffuse 0.5 + 0.5*dot maps -1..1 onto 0..1. The
		// green key works as in the high-metal shader: texel (0.1, 0.8, 0.4) gives key 0.7 and
		// takes 0.7 of vColor. Specular with dot 0.9 adds 0.185 * specAmnt.
		fragmentSource="precision mediump float; uniform sampler2D sTexture;"+
			      "uniform highp vec3 vLight;\n"+
			      "uniform highp vec3 vEyeDir;\n"+
			      "varying mediump vec2 TexCoord;"+
			      "uniform highp vec3 vColor;\n"+
			      "uniform float specFactor;\n"+
			      "uniform float reflFactor;\n"+
			      "uniform float specAmnt;\n"+
			      "varying highp vec3 normal;\n"+
			      "varying highp vec3   eyePos;" +
			      "float saturate( float value)\n"+
			      "{\n"+
			      "    return clamp( value, 0.0, 1.0);\n"+
			      "}\n"+
			      "\n"+
			      getFogSource()+
			      "\n"+
			      "void main()" +
			      "{"+
			      "\tvec3 factor = getFactor(eyePos);" +
			      "   // Soft diffuse\n"+
			      "   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n"+
			      "\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
			      "   // Standard specular\n"+
			      "   vec3 r=reflect(normalize(vEyeDir),normalize(normal));"+
			      "   float specular = pow(saturate(dot(r, vLight)), specFactor);\n"+
			      "\tfloat chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n"+
			      "\ttexColor.g = texColor.g - chromaKey;"+
			      "\ttexColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n"+
			      "   gl_FragColor = vec4(diffuse * texColor + (specular * specAmnt) + factor,1.0);\n"+
			      "}\n";
	}
}
