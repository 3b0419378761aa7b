/*
 * Shades a surface as mostly environment reflection, with a specular highlight and partial
 * transparency. In the space of mSimpleTransform, the vertex stage computes the direction from the
 * eye position to the vertex and the offset from the light position to the vertex, and it
 * transforms the normal by mITVTransform. The fragment stage reflects the eye direction about the
 * normal, looks up the environment image with the reflected x and z, and adds a specular term
 * toward the light. The constructor's flags and float uniforms pair with the uniforms and samplers
 * the two sources declare.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets High Glass shader algo
 */
public final class HighGlassShader extends ShaderProgram {

    public HighGlassShader() {
        super("High Glass shader");
        usesNormals = true;
        usesEyeDir = true;
        usesSimpleTransform = true;
        usesEyePosition = true;
        usesLight = true;
        hasEnvironment = true;
        usesNormalMatrix = true;
        useLightPosition = true;
        // In the fragment source, specFactor 16 is the exponent and specAmnt 0.6 the scale of the
        // specular term. alphaValue 0.5 and reflFactor 0.3 are passed in the same call.
        setFloatUniforms(
                new String[] { "specFactor", "specAmnt", "alphaValue", "reflFactor" },
                new float[] { 16.0f, 0.6f, 0.5f, 0.3f }
        );
    }

    @Override
    public final void initSources() {
        // This function can be much more complex than a simple constant
        vertexSource = "uniform highp mat4 mTransform;\n" +
                "uniform highp mat4 mITVTransform;\n" +
                "uniform highp mat4 mSimpleTransform;\n" +
                "attribute mediump vec2  vTexCoord;" +
                "uniform highp vec3 vEyeDir;\n" +
                "uniform highp vec3 vEyePos;\n" +
                "uniform highp vec3 vLightPos;\n" +
                "attribute highp vec4 vPosition;\n" +
                "attribute highp vec3 vNormal;\n" +
                "varying mediump vec2  TexCoord;" +
                "varying mediump vec2  TexCoord2;" +
                "varying highp vec3   eyePos;" +
                "varying highp vec3   lightDir;" +
                "varying highp vec3 normal;\n" +
                "void main(void)\n" +
                "{\n" +
                "   // Normalize and scale, just because the source\n" +
                "   // model is not a perfect sphere around origin\n" +
                "   gl_Position = mTransform * vPosition; \n" +
                "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
                "\teyePos = normalize(simplePosition.xyz - vEyePos.xyz);\n" +
                "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
                "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
                "\tlightDir = simplePosition.xyz - vLightPos.xyz; \n" +
                "\tTexCoord = vTexCoord;\n" +
                "}\n";
        // r is the reflection of a unit vector about a unit normal, so it is itself unit length
        // and r.xz lies inside the unit disc. Upward reflections use r.xz directly, and downward
        // ones are pushed onto the rim by normalize. The map 1 − (c × 0.5 + 0.5) sends −1..1 to
        // 1..0, so r = (0,1,0) reads the centre (0.5,0.5) and r.xz = (1,0) reads (0,0.5). The
        // texture contributes 10% and the environment 90%. With the default exponent and scale, a
        // dot of 0.9 gives 0.9^16 × 0.6 ≈ 0.11, and alpha stays at least 0.5.
        fragmentSource = "" +
                "precision mediump float; " +
                "uniform sampler2D sTexture;" +
                "uniform sampler2D sEnvironment;" +
                "uniform highp vec3 vLight;\n" +
                "uniform highp vec3 vEyeDir;\n" +
                "varying mediump vec2 TexCoord;" +
                "varying mediump vec2  TexCoord2;\n" +
                "uniform float alphaValue;\n" +
                "uniform float specFactor;\n" +
                "uniform float reflFactor;\n" +
                "uniform float specAmnt;\n" +
                "varying highp vec3   eyePos;" +
                "varying highp vec3   lightDir;" +
                "varying highp vec3 normal;\n" +
                "float saturate( float value)\n" +
                "{\n" +
                "    return clamp( value, 0.0, 1.0);\n" +
                "}\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "   vec3 lightN = -normalize(lightDir); \n" +
                "   vec3 nEyePos = normalize(eyePos);\n" +
                "   vec3 nNormal = normalize(normal);\n" +
                "   vec3 r=reflect(nEyePos, nNormal);" +
                "   vec2 reflCoord; " +
                "\tif (r.y < 0.0 ) { " +
                "\t\treflCoord = normalize(r.xz); " +
                "\t}  else { " +
                "\t\treflCoord = r.xz; \n " +
                "\t}" +
                "   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.y * 0.5 + 0.5) );" +
                " " +
                "   vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
                "   // Standard specular\n" +
                "\t\tvec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n" +
                "   \tfloat specular = pow(saturate(dot(r, lightN)), specFactor) * specAmnt;\n" +
                "\t\ttexColor = (texColor * 0.1) + (refl * 0.9);\n" +
                "   \tfloat alpha = max(specular, 0.5);\n" +
                "   \tgl_FragColor = vec4((texColor)+specular,alpha);\n" +
                "}\n";
    }
}
