/*
 * Tints a textured surface by multiplying each channel by a colour uniform while keeping
 * transparency from the texture. The constructor sets a white, opaque default, and the vertex
 * stage transforms the full position, z included, through mTransform.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets an image shader tinted by a color uniform
 */
public final class ColorTintShader extends ShaderProgram {

    public ColorTintShader() {
        super("Image shader");
        // The row of four floats feeds the mediump vec4 uniform "color". With the default of all
        // ones the output equals the texture.
        setMatrixUniforms(
                new String[] { "color" },
                new float[][] { { 1.0f, 1.0f, 1.0f, 1.0f } }
        );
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
                "   gl_Position = mTransform * vPosition;  \n" +
                "   varTexCoord = vTexCoord;  \n" +
                "}                                           \n";
        // Alpha is the smaller of color.a and the texel's alpha, so the tint can only make a texel
        // more transparent. Texel alpha 0.3 with color.a 0.8 stays 0.3, while texel alpha 1.0 with
        // color.a 0.5 becomes 0.5. The rgb channels are scaled independently, so (0.8,0.8,0.8)
        // under color (1,0.5,0.25) gives (0.8,0.4,0.2).
        fragmentSource = "precision mediump float;                     \n" +
                "                                             \n" +
                "varying vec2 varTexCoord;                      \n" +
                "uniform sampler2D sTexture;                   \n" +
                "uniform mediump vec4 color;                          \n" +
                "void main()                                  \n" +
                "{                                            \n" +
                "  vec4 tex=texture2D( sTexture, varTexCoord );" +
                "  tex.a=min(color.a, tex.a);" +
                "  tex.r*=color.r;" +
                "  tex.g*=color.g;" +
                "  tex.b*=color.b;" +
                "  gl_FragColor = tex;\n" +
                "}                                            \n";

    }
}
