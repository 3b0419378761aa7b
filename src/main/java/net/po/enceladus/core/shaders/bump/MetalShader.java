/*
 * Builds a GLSL ES shader pair for a painted metal look. It takes a texture whose green-dominant
 * texels are replaced by a tint colour, blends in an environment texture indexed by the reflection
 * vector's x and z, and lights the result with a directional light using a soft diffuse term and a
 * sharp highlight. The constructor sets the base-class flags and defaults, and initSources assigns
 * both sources. The fragment stage recomputes the reflection from the interpolated eye-to-surface
 * vector and normal.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class MetalShader extends ShaderProgram
{

    public MetalShader() {
        super("High Metal shader");
        usesNormals = true;
        usesEyeDir = true;
        usesEyePosition = true;
        usesNormalMatrix = true;
        usesSimpleTransform = true;
        usesLight = true;
        hasEnvironment = true;
        hasColor = true;
    	// reflFactor 0.3 mixes 30% environment into the colour. With specFactor 16 and specAmnt
    	// 0.6, a reflection-to-light dot of 0.95 becomes about 0.44 * 0.6 ≈ 0.26.
    	setFloatUniforms(new String[]{"reflFactor", "specFactor", "specAmnt"}, new float[]{0.3f, 16f, 0.6f});
    }
    
    @Override
    public final void initSources() {
        vertexSource  =
            "uniform highp mat4 mTransform;\n" +
            "uniform highp mat4 mITVTransform;\n" +
            "uniform highp mat4 mSimpleTransform;\n" +
            "attribute highp vec2  vTexCoord;" + // Source texture coordinates
            "uniform highp vec3 vEyeDir;\n" +
            "uniform highp vec3 vEyePos;\n" +
            "attribute highp vec4 vPosition;\n" +
            "attribute highp vec3 vNormal;\n" +
            "varying mediump vec2  TexCoord;" +
            "varying mediump vec2  TexCoord1;" +
            "varying highp vec3   eyePos;" +
            "varying highp vec3 normal;\n" +
            "void main(void)\n" +
            "{\n" +
            "   // Normalize and scale, just because the source\n" +
            "   // model is not a perfect sphere around origin\n" +
            "   gl_Position = mTransform * vPosition; \n" +
            "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
            "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
            "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
            "	eyePos = simplePosition.xyz - vEyePos.xyz;\n" +
            "	TexCoord = vTexCoord;\n" +
            "   vec3 r=reflect(normalize(vEyeDir),normal);" +
            "   TexCoord1=vec2(r.x * 0.5 + 0.5, 1.0 - (r.z * 0.5 + 0.5) ); " +
            "}\n";
            
        // When the reflection points downward (r.y < 0), its x,z part is normalized onto the unit
        // circle. Each component c then maps to 1 - (c * 0.5 + 0.5), so (0,0) lands at the texture
        // centre (0.5, 0.5) and (1,0) at (0, 0.5). chromaKey measures how far green exceeds the
        // smaller of red and blue. Texel (0.2, 0.9, 0.3) gives a key of 0.7, green drops to 0.2,
        // and the result is 30% of (0.2, 0.2, 0.3) plus 70% of vColor, before the environment
        // blend.
        fragmentSource = 
            "precision mediump float; " +
            "uniform sampler2D sTexture;" +
            "uniform sampler2D sEnvironment;" +
            "uniform highp vec3 vLight;\n" +
            "uniform highp vec3 vEyeDir;\n" +
            "uniform highp vec3 vColor;\n" +
            "varying mediump vec2 TexCoord;" +
            "varying mediump vec2 TexCoord1;" +
            "varying highp vec3   eyePos;" +
            "uniform float specFactor;\n" +
            "uniform float reflFactor;\n" +
            "uniform float specAmnt;\n" +
            "varying highp vec3 normal;\n" +
            "float saturate( float value)\n" +
            "{\n" +
            "    return clamp( value, 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "void main(void)\n" +
            "{\n" + 
            "   vec3 r=reflect(normalize(eyePos),normalize(normal));" +
            "   vec2 reflCoord; \n " +
           "	if (r.y < 0.0 ) { " +
           "		reflCoord = normalize(r.xz); " +
           "	} else { " +
           "		reflCoord = r.xz; \n " +
           "	}" +
            "   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.y * 0.5 + 0.5) );" +
            "    " +
            "// Soft diffuse\n" +
            "	   float diffuse = 0.5 + 0.5 * dot(vLight, normal);\n" +
            "		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
            "   // Standard specular\n" +
            "		vec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n" +
            "   	float specular = pow(saturate(dot(r, vLight)), specFactor);\n" +
            "		float chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n" +
            "		texColor.g = texColor.g - chromaKey;" +
            "		texColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n" +
            "		texColor = (texColor * (1.0 - reflFactor)) + (refl * reflFactor);\n" +
            "   	gl_FragColor = vec4((diffuse * texColor)+specular*specAmnt,1.0);\n" +
            "}\n";
	}
}
