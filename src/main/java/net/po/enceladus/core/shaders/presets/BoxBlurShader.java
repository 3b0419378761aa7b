/*
 * Builds a blur program whose fragment stage averages the texture at the current coordinate with
 * eight nearby offset samples, each weighted one ninth. The constructor hands the base class a
 * program label and one float uniform, and initSources fills the two GLSL strings the base class
 * works from. The vertex stage only transforms a flattened position and forwards the texture
 * coordinate, so all of the filtering happens per fragment.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets a post-processing blur averaging nine samples
 */
public final class BoxBlurShader extends ShaderProgram {

    /**
     * Passes the uniform name "focus" with a starting value of 0.0 through setFloatUniforms,
     * matching the float uniform declared in the fragment source.
     */
    public BoxBlurShader() {
        super("Simple Blur shader");

        setFloatUniforms(new String[] { "focus" }, new float[] { 0.0f });
    }

    /**
     * Overrides the base hook that fills vertexSource and fragmentSource. The varying varTexCoord
     * must keep the same name and type in both strings, because GLSL links the two stages by
     * varying name.
     */
    @Override
    public final void initSources() {
        // This function can be much more complex than a simple constant
        vertexSource = "uniform mediump mat4 mTransform;                   \n" +
                "attribute mediump vec2 vTexCoord;   \n" +
                "varying mediump vec2 varTexCoord;     \n" +
                "attribute vec4 vPosition;                  \n" +
                "                                           \n" +
                "void main()                                 \n" +
                "{                                           \n" +
                "   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,vPosition.a);  \n" +
                "   gl_Position = mTransform * pos;  \n" +
                "   varTexCoord = vTexCoord;  \n" +
                "}                                           \n";
        // Each offset is a fixed pair times 1/64 and then times the constant 1.5. The farthest
        // tap, 0.893124 in y, reaches about 0.893124 / 64 × 1.5 ≈ 0.021 of the texture height. The
        // centre sample plus eight taps makes nine terms, hence the 1/9 scale, which keeps a flat
        // region at its original colour. Alpha is written as 1.0 whatever the texture holds.
        fragmentSource = "precision mediump float;                     \n" +
                "                                             \n" +
                "varying vec2 varTexCoord;                      \n" +
                "uniform sampler2D sTexture;                   \n" +
                "uniform float focus;                          \n" +
                " const float sampleDist0=1.0/64.0;   \n" +
                " vec2 samples00 = vec2(-0.326212*sampleDist0, -0.405805*sampleDist0);   \n" +
                " vec2 samples01 = vec2( 0.840144*sampleDist0, -0.373580*sampleDist0);   \n" +
                " vec2 samples02 = vec2(-0.695914*sampleDist0,  0.457137*sampleDist0);   \n" +
                " vec2 samples03 = vec2( 0.203345*sampleDist0,  0.520716*sampleDist0);   \n" +
                " vec2 samples04 = vec2( 0.473434*sampleDist0, -0.480026*sampleDist0);   \n" +
                " vec2 samples05 = vec2( 0.519456*sampleDist0,  0.767022*sampleDist0);   \n" +
                " vec2 samples06 = vec2( 0.185461*sampleDist0, -0.893124*sampleDist0);   \n" +
                " vec2 samples07 = vec2( 0.507431*sampleDist0,  0.064425*sampleDist0);   \n" +
                "void main()                                  \n" +
                "{                                            \n" +
                " vec2 newCoord;   \n" +
                "  vec3 col=texture2D( sTexture, varTexCoord ).rgb;" +
                "  float dep = 1.5;" +
                " vec3 p1 = texture2D(sTexture, varTexCoord + samples00*dep).rgb;   \n" +
                " vec3 p2 = texture2D(sTexture, varTexCoord + samples01*dep).rgb;   \n" +
                " vec3 p3 = texture2D(sTexture, varTexCoord + samples02*dep).rgb;   \n" +
                " vec3 p4 = texture2D(sTexture, varTexCoord + samples03*dep).rgb;   \n" +
                " vec3 p5 = texture2D(sTexture, varTexCoord + samples04*dep).rgb;   \n" +
                " vec3 p6 = texture2D(sTexture, varTexCoord + samples05*dep).rgb;   \n" +
                " vec3 p7 = texture2D(sTexture, varTexCoord + samples06*dep).rgb;   \n" +
                " vec3 p8 = texture2D(sTexture, varTexCoord + samples07*dep).rgb;   \n" +
                " vec3 sum = col + p1 + p2 + p3 + p4 + p5 + p6 + p7 + p8;   \n" +
                " sum *= (1.0/9.0);   \n" +
                "  gl_FragColor = vec4(sum, 1.0);\n" +
                "}                                            \n";

    }
}
