/*
 * Blurs an image by an amount derived from a second texture's red channel and the focus uniform.
 * The fragment stage maps that red value through a rational curve, subtracts focus, then squares
 * and halves the result. That amount scales five fixed tap offsets around the current coordinate,
 * and the taps and the centre sample are averaged over six. The taps are always read, and a zero
 * amount collapses them onto the centre, so the output then equals the input. The vertex stage
 * flattens z and forwards the coordinate.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets a post-processing blur driven by depth and focus
 */
public final class PostBlurShader extends ShaderProgram {

    public PostBlurShader() {
        super("Post Blur shader");
        // Starts focus at 0.0. The fragment source subtracts this uniform from the mapped red
        // value.
        setFloatUniforms(new String[] { "focus"}, new float[] { 0.0f });
        // Set together with the sTextureDp sampler, which supplies the red value that sets the
        // blur amount.
        hasTextureDp = true;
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
        // The curve (0.4 + v) / (51 − 50v) stays tiny for most of the range and rises steeply near
        // 1: v = 0 gives about 0.0078, v = 0.5 gives 0.9 / 26 ≈ 0.035, and v = 1 gives 1.4. With
        // focus 0, v = 1 becomes 1.96 × 0.5 = 0.98, and the widest tap moves 0.96234 / 140 × 0.98
        // ≈ 0.0067. Setting focus to 1.4 makes that same pixel sharp, while v = 0 then gives
        // (0.0078 − 1.4)² × 0.5 ≈ 0.97 and blurs instead.
        fragmentSource = "precision mediump float;                     \n" +
                "                                             \n" +
                "varying vec2 varTexCoord;                      \n" +
                "uniform sampler2D sTexture;                   \n" +
                "uniform sampler2D sTextureDp;                   \n" +
                "uniform float focus;                          \n" +
                " const float sampleDist0=1.0/140.0;   \n" +
                " vec2 samples00 = vec2(-0.326212*sampleDist0, -0.405805*sampleDist0);   \n" +
                " vec2 samples01 = vec2( 0.840144*sampleDist0, -0.073580*sampleDist0);   \n" +
                " vec2 samples02 = vec2(-0.695914*sampleDist0,  0.457137*sampleDist0);   \n" +
                " vec2 samples03 = vec2(-0.203345*sampleDist0,  0.620716*sampleDist0);   \n" +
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
                "  vec3 col=texture2D( sTexture, varTexCoord ).rgb;" +
                "  float dep=texture2D( sTextureDp, varTexCoord ).r;" +
                "  vec3 sum=vec3(0.0);   \n" +
                "  dep= (0.4 + dep) / (51.0 - dep * 50.0);   \n" +
                "   dep-=focus;  \t\t\t  // focus distance   \n" +
                "   dep= (dep * dep)*0.5;  \t\t\t  // focus distance   \n" +
                "  if(dep<0.0) dep=0.0;       // close doesn't blur   \n" +
                " vec3 p1 = texture2D(sTexture, varTexCoord + samples00*dep).rgb;   \n" +
                " vec3 p2 = texture2D(sTexture, varTexCoord + samples01*dep).rgb;   \n" +
                " vec3 p3 = texture2D(sTexture, varTexCoord + samples02*dep).rgb;   \n" +
                " vec3 p4 = texture2D(sTexture, varTexCoord + samples03*dep).rgb;   \n" +
                " vec3 p5 = texture2D(sTexture, varTexCoord + samples04*dep).rgb;   \n" +
                " sum += p1 + p2 + p3 + p4 + p5;   \n" +
                " sum+=col;   \n" +
                " sum *= (1.0/6.0);   \n" +
                " //col=sum;   \n" +
                "  gl_FragColor = vec4(sum, 1.0);\n" +
                "}                                            \n";

    }
}
