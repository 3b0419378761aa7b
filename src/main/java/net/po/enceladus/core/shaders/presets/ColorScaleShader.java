/*
 * Multiplies the red, green and blue of each texel by a colour uniform and takes the output alpha
 * straight from that uniform. The constructor supplies the uniform's default, and initSources
 * provides a flattened-position vertex stage and the scaling fragment stage.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets a post-processing shader scaling colors by a color uniform
 */
public final class ColorScaleShader extends ShaderProgram {

    public ColorScaleShader() {
        super("Image shader");
        // The single four-float row becomes the vec4 uniform "color". The default 1,1,1,1 leaves
        // the texture's colour as it is and makes the result opaque.
        setMatrixUniforms(
                new String[] { "color" },
                new float[][] { { 1, 1, 1, 1 } }
        );
        // Set together with the vTexCoord attribute, which the vertex source reads and forwards to
        // the fragment stage.
        usesTexCoords=true;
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
        // The texture's own alpha is ignored and the uniform's alpha is written instead. For color
        // (0.5,1,1,0.8), a texel (0.6,0.4,0.2,0.1) comes out as (0.3,0.4,0.2,0.8).
        fragmentSource = "precision mediump float;                     \n" +
                "                                             \n" +
                "varying vec2 varTexCoord;                      \n" +
                "uniform sampler2D sTexture;                   \n" +
                "uniform vec4 color;                          \n" +
                "void main()                                  \n" +
                "{                                            \n" +
                "  vec3 tex=texture2D( sTexture, varTexCoord ).rgb;" +
                "  tex.r*=color.r;" +
                "  tex.g*=color.g;" +
                "  tex.b*=color.b;" +
                "  gl_FragColor = vec4(tex, color.a);\n" +
                "}                                            \n";

    }
}
