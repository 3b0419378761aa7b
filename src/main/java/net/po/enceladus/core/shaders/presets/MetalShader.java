/*
 * Lights a textured surface with a specular highlight, dimming the texture by alphaValue and using
 * the same value as the minimum opacity. The vertex stage transforms the position and the normal.
 * The fragment stage reflects the vEyeDir uniform about the interpolated normal and compares the
 * result with the vLight uniform.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets Metal shader algo
 */
public final class MetalShader extends ShaderProgram {

    public MetalShader() {
        super("Metal Shader");

        usesNormals = true;
        usesNormalMatrix = true;
        usesEyeDir = true;
        usesLight = true;
        // These defaults feed the fragment uniforms: exponent 16, specular scale 0.3 and
        // alphaValue 0.6.
        setFloatUniforms(
                new String[] { "specFactor", "specAmnt", "alphaValue" },
                new float[] { 16.0f, 0.3f, 0.6f }
        );
    }

    @Override
    public final void initSources() {
        // This function can be much more complex than a simple constant
        vertexSource = "uniform highp mat4 mTransform;\n" +
                "uniform highp mat4 mITVTransform;\n" +
                "attribute highp vec2  vTexCoord;" +
                "uniform highp vec3 vEyeDir;\n" +
                "attribute highp vec4 vPosition;\n" +
                "attribute highp vec3 vNormal;\n" +
                "varying mediump vec2  TexCoord;" +
                "varying highp vec3 normal;\n" +
                "void main(void)\n" +
                "{\n" +
                "   gl_Position = mTransform * vPosition; \n" +
                "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
                "   normal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz);\n" +
                "\tTexCoord = vTexCoord;" +
                "}\n";

        // vLight is used without normalising, so its length scales the dot product before the
        // clamp. The clamped power is at most 1, so specular never exceeds specAmnt. With the
        // defaults it tops out at 0.3, below alphaValue 0.6, so alpha stays 0.6 and a fully
        // aligned highlight gives rgb = texture × 0.6 + 0.3.
        fragmentSource = "" +
                "precision mediump float; " +
                "uniform sampler2D sTexture;" +
                "uniform highp vec3 vLight;\n" +
                "uniform highp vec3 vEyeDir;\n" +
                "varying mediump vec2 TexCoord;" +
                "uniform float alphaValue;\n" +
                "uniform float specFactor;\n" +
                "uniform float specAmnt;\n" +
                "varying highp vec3 normal;\n" +
                "float saturate( float value)\n" +
                "{\n" +
                "    return clamp( value, 0.0, 1.0);\n" +
                "}\n" +
                "void main(void)\n" +
                "{\n" +
                "   // Soft diffuse\n" +
                "\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
                "   // Standard specular\n" +
                "   vec3 r=reflect(normalize(vEyeDir),normalize(normal));" +
                "   float specular = pow(saturate(dot(r, vLight)), specFactor) * specAmnt;\n" +
                "   float alpha = max(specular, alphaValue);\n" +
                "   gl_FragColor = vec4(texColor * alphaValue + specular, alpha);\n" +
                "}\n";
    }
}
