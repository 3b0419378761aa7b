/*
 * Replaces greenish texels with the colour in the vColor uniform, mixing in proportion to how far
 * green exceeds the smaller of red and blue. The vertex stage passes the position through
 * mTransform unchanged, and the fragment stage does the keying and writes full opacity.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets a chroma key shader that replaces green areas with a uniform color
 */
public final class ChromaKeyShader extends ShaderProgram {

    public ChromaKeyShader() {
        super("Image shader");
        // Set alongside the vColor uniform, which the fragment source declares and uses as the
        // replacement colour.
        hasColor=true;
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
        // Worked cases: pure green (0,1,0) gives a key of 1, so the texel becomes vColor exactly.
        // Grey (0.5,0.5,0.5) gives 0 and is left alone. For (0.2,0.6,0.4) the key is 0.4 and green
        // drops to 0.2 to strip the spill, so the result is 0.6 × (0.2,0.2,0.4) plus 0.4 × vColor.
        fragmentSource = "precision mediump float;                     \n" +
                "                                             \n" +
                "varying vec2 varTexCoord;                      \n" +
                "uniform highp vec3 vColor;\n" +
                "uniform sampler2D sTexture;                   \n" +
                "void main()                                  \n" +
                "{                                            \n" +
                "  vec3 tex=texture2D( sTexture, varTexCoord ).rgb;" +
                "  float chromaKey = max(0.0, tex.g - (min(tex.b, tex.r)));\n" +
                "  tex.g = tex.g - chromaKey;" +
                "  tex = (tex * (1.0 - chromaKey)) + (vColor * chromaKey);\n" +
                "  gl_FragColor = vec4(tex , 1.0);\n" +
                "}                                            \n";

    }
}
