/*
 * Builds a GLSL ES metal shader that blends a texture with an environment map, tints chroma-keyed
 * areas with vColor and adds fog. The vertex stage transforms the normal and passes the vector
 * from the eye to the mSimpleTransform position. The fragment stage reflects that vector about the
 * normal and turns the reflection into environment-map coordinates. It then mixes tint,
 * reflection, diffuse, specular and the fog term from getFactor.
 */
package net.po.enceladus.core.shaders.presets2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class HighMetalShader extends ShaderProgram {
	public HighMetalShader() {
		super("High Metal shader");
		this.usesNormals = true;
		this.usesEyePosition = true;
		this.usesSimpleTransform = true;
		this.hasEnvironment = true;
		this.usesNormalMatrix = true;
		this.usesLight = true;
		this.usesEyeDir = true;
		this.hasColor = true;
		// By position: reflFactor 0.3 is the environment's share of the color, specFactor 16 is
		// the specular exponent and specAmnt 0.6 is the specular weight.
		setFloatUniforms(new String[] { "reflFactor", "specFactor", "specAmnt" }, new float[] { 0.3f, 16f, 0.6f });
	}

	@Override
	public final void initSources() {
		// The normal is transformed with w 0 so translation does not move it. eyePos is the world
		// position minus vEyePos, the view vector that the fragment stage reflects.
		vertexSource = "uniform highp mat4 mTransform;\n" + "uniform highp mat4 mITVTransform;\n" + "uniform highp mat4 mSimpleTransform;\n"
				+ "attribute highp vec2  vTexCoord;uniform highp vec3 vEyeDir;\n" + "uniform highp vec3 vEyePos;\n"
				+ "attribute highp vec4 vPosition;\n" + "attribute highp vec3 vNormal;\n"
				+ "varying mediump vec2  TexCoord;varying mediump vec2  TexCoord1;varying highp vec3   eyePos;varying highp vec3 normal;\n"
				+ "void main(void)\n"
				+ "{\n" 
				+ "   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n" 
				+ "   gl_Position = mTransform * vPosition; \n"
				+ "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix." 
				+ "\n   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"
				+ "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n\teyePos = simplePosition.xyz - vEyePos.xyz;\n"
				+ "\tTexCoord = vTexCoord;\n" 
				+ "   vec3 r=reflect(normalize(vEyeDir),normal);" 
				+ "   TexCoord1=vec2(r.x * 0.5 + 0.5, 1.0 - (r.z * 0.5 + 0.5) ); }\n";
		// getFogSource is placed before main so main can call getFactor, whose result is added to
		// the final color. When the reflection points down (r.y < 0), its x/z pair is normalized
		// onto the rim. Each coordinate c then maps to 1 - (c * 0.5 + 0.5), so (0.6, -0.2) gives
		// (0.2, 0.6). chromaKey is how far green exceeds the smaller of red and blue: texel (0.2,
		// 0.9, 0.3) gives 0.7, green drops to 0.2, and 70 percent of the color becomes vColor.
		// Diffuse 0.5 + 0.5 * dot(vLight, normal) spans 0 to 1 for unit vectors.
		fragmentSource = "precision mediump float; "
				+ "uniform sampler2D sTexture;uniform sampler2D sEnvironment;uniform highp vec3 vLight;\n"
				+ "uniform highp vec3 vEyeDir;\n" + "uniform highp vec3 vColor;\n"
				+ "varying mediump vec2 TexCoord;varying mediump vec2 TexCoord1;varying highp vec3   eyePos;uniform float specFactor;\n"
				+ "uniform float reflFactor;\n" + "uniform float specAmnt;\n" + "varying highp vec3 normal;\n"
				+ "float saturate( float value)\n"
				+ "{\n"
				+ "    return clamp( value, 0.0, 1.0);\n"
				+ "}\n\n"
				+ getFogSource()
				+ "\nvoid main(void)\n"
				+ "{\n\tvec3 factor = getFactor(eyePos);\n"
				+ "   vec3 r=reflect(normalize(eyePos),normalize(normal));" 
				+ "   vec2 reflCoord; \n" 
				+ " \tif (r.y < 0.0 ) { "
				+ "\t\treflCoord = normalize(r.xz); "
				+ "\t} else { " 
				+ "\t\treflCoord = r.xz; \n"
				+ " \t}" 
				+ "   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.y * 0.5 + 0.5) );" 
				+ "    // Soft diffuse\n" + "\t   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n" + "\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"
				+ "   // Standard specular\n" + "\t\tvec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n"
				+ "   \tfloat specular = pow(saturate(dot(r, vLight)), specFactor);\n" + "\t\tfloat chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n"
				+ "\t\ttexColor.g = texColor.g - chromaKey;" 
				+ "\t\ttexColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n"
				+ "\t\ttexColor = (texColor * (1.0 - reflFactor)) + (refl * reflFactor);\n"
				+ "   \tgl_FragColor = vec4((diffuse * texColor)+specular*specAmnt + factor,1.0);\n"
				+ "}\n";
	}

}
