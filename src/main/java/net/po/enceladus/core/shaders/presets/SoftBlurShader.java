/*
 * Produces a bright-pass image. Each texel's channels are squared and a threshold is derived from
 * their sum. Whatever each channel exceeds that threshold by is doubled, and anything below it is
 * set to zero. The constructor sets the program label and one float uniform, and the vertex stage
 * flattens z and forwards the coordinate.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets a post-processing shader that keeps only the bright parts of the image
 */
public final class SoftBlurShader extends ShaderProgram {

    public SoftBlurShader() {
        super("Simple Blur shader");

        // Passes the name "focus" with value 0.0 to the base class, matching the float uniform in
        // the fragment source.
        setFloatUniforms(new String[] { "focus" }, new float[] { 0.0f });
    }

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
        // The threshold is 1 − (r² + g² + b² − 1.8) × 0.45, computed from the squared channels.
        // White gives 1 − 1.2 × 0.45 = 0.46 and an output of (1 − 0.46) × 2 = 1.08 per channel, so
        // values above 1 can occur. Mid grey 0.5 gives a threshold of about 1.47 and goes to 0.
        // For a grey level g the output is positive only when 2.35 g² > 1.81, that is g above
        // about 0.88. Pure red (1,0,0) gets a threshold of 1.36 and turns black, so saturated
        // colours drop out.
        fragmentSource = "precision mediump float;                     \n" +
                "                                             \n" +
                "varying vec2 varTexCoord;                      \n" +
                "uniform sampler2D sTexture;                   \n" +
                "uniform float focus;                          \n" +
                " const float sampleDist0=1.0/32.0;   \n" +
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
                "  col.r = col.r*col.r; " +
                "  col.g = col.g*col.g; " +
                "  col.b = col.b*col.b; " +
                "  float dec = 1.0 - ((col.r + col.b + col.g - 1.8) * 0.45);" +
                "  vec3 sum = vec3(0.0);" +
                "      sum.r = (col.r - dec) * 2.0;" +
                "      sum.g = (col.g - dec) * 2.0;" +
                "      sum.b = (col.b - dec) * 2.0;" +
                " //col=sum;   \n" +
                " if (sum.r < 0.0) {" +
                "\t\tsum.r = 0.0;" +
                "} if (sum.g < 0.0) {" +
                "\t\tsum.g = 0.0;" +
                "} if (sum.b < 0.0) {" +
                "\t\tsum.b = 0.0;" +
                "}" +
                "  gl_FragColor = vec4(sum, 1.0);\n" +
                "}                                            \n";

    }
}
