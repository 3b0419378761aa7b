/*
 * Blurs a rendered image wherever a second texture's red channel strays from a fixed value, then
 * adds a tenth of a third texture on top. The fragment stage reads the main image, the sTextureAdd
 * image and the sTextureDp value at the same coordinate. From that value and the focus uniform it
 * decides whether to blur, and if so it averages five offset taps with the centre. The bloom term
 * is added after that decision, so it reaches every pixel. The vertex stage flattens z to 0 and
 * forwards the coordinate.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets a post-processing depth of field shader with added bloom
 */
public final class DepthOfFieldShader extends ShaderProgram {

    public DepthOfFieldShader() {
        super("Image shader");
        // Starts focus at 0.0. The fragment source subtracts this uniform from the blur amount.
        setFloatUniforms(new String[] { "focus" }, new float[] { 0.0f });
        // These two flags are set together with the sTextureDp and sTextureAdd samplers, which the
        // fragment source declares next to sTexture.
        hasTextureDp = true;
        hasTextureAdd = true;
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
        // The value v from sTextureDp becomes 5 × (v − 0.65)² − focus, which is smallest at v =
        // 0.65 and grows on either side. With focus 0, v = 0.85 gives 5 × 0.04 = 0.2, which passes
        // the > 0 test, and the widest tap then sits 0.96234 / 200 × 0.2 ≈ 0.001 away. With focus
        // 0.1, v = 0.75 gives 0.05 − 0.1 < 0, so the pixel keeps only its centre sample. The
        // blurred branch divides six terms by 6.
        fragmentSource = "precision mediump float;                     \n" +
                "                                             \n" +
                "varying vec2 varTexCoord;                      \n" +
                "uniform sampler2D sTexture;                   \n" +
                "uniform sampler2D sTextureDp;                   \n" +
                "uniform sampler2D sTextureAdd;                   \n" +
                "uniform float focus;                          \n" +
                " const float sampleDist0=1.0/200.0;   \n" +
                " vec2 samples00 = vec2(-0.326212*sampleDist0, -0.405805*sampleDist0);   \n" +
                " vec2 samples01 = vec2( 0.340144*sampleDist0, -0.073580*sampleDist0);   \n" +
                " vec2 samples02 = vec2(-0.495914*sampleDist0,  0.457137*sampleDist0);   \n" +
                " vec2 samples03 = vec2(-0.203345*sampleDist0,  0.320716*sampleDist0);   \n" +
                " vec2 samples04 = vec2( 0.962340*sampleDist0, -0.194983*sampleDist0);   \n" +
                " const float sampleDist1=1.0/30.0;   \n" +
                " vec2 samples10 = vec2(-0.326212*sampleDist0, -0.405805*sampleDist1);   \n" +
                " vec2 samples11 = vec2( 0.840144*sampleDist0, -0.073580*sampleDist1);   \n" +
                " vec2 samples12 = vec2(-0.695914*sampleDist0,  0.457137*sampleDist1);   \n" +
                " vec2 samples13 = vec2(-0.203345*sampleDist0,  0.620716*sampleDist1);   \n" +
                " vec2 samples14 = vec2( 0.962340*sampleDist0, -0.194983*sampleDist1);   \n" +
                "void main()                                  \n" +
                "{                                            \n" +
                " vec2 newCoord;   \n" +
                "  vec3 sum = texture2D( sTexture, varTexCoord ).rgb;" +
                "  vec3 colBloom=texture2D( sTextureAdd, varTexCoord ).rgb;" +
                "  float dep=texture2D( sTextureDp, varTexCoord ).r;" +
                "  dep -= 0.65;       // close doesn't blur   \n" +
                "  dep= ((dep * dep) * 5.0);" +
                "//(1/50.0) * dep (0.4 + dep) / (51.0 - dep * 40.0);   \n" +
                "   dep-=focus;  \t\t\t  // focus distance   \n" +
                "  if(dep>0.0) { // close doesn't blur   \n" +
                " \tvec3 p1 = texture2D(sTexture, varTexCoord + samples00*dep).rgb;   \n" +
                " \tvec3 p2 = texture2D(sTexture, varTexCoord + samples01*dep).rgb;   \n" +
                " \tvec3 p3 = texture2D(sTexture, varTexCoord + samples02*dep).rgb;   \n" +
                " \tvec3 p4 = texture2D(sTexture, varTexCoord + samples03*dep).rgb;   \n" +
                " \tvec3 p5 = texture2D(sTexture, varTexCoord + samples04*dep).rgb;   \n" +
                " \tsum += p1 + p2 + p3 + p4 + p5;   \n" +
                " \tsum *= (1.0/6.0);   \n" +
                "  }   \n" +
                " //col=sum;   \n" +
                "    sum.r += colBloom.r * 0.1;" +
                "    sum.g += colBloom.g * 0.1;" +
                "    sum.b += colBloom.b * 0.1;" +
                "  gl_FragColor = vec4(sum, 1.0);\n" +
                "}                                            \n";

    }
}
