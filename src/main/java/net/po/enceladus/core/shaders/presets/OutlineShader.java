/*
 * Mixes each textured fragment toward an outline colour as the surface turns away from the viewer.
 * In mSimpleTransform space, the vertex stage builds a direction from the vertex to the vEyePos
 * uniform, and it transforms the normal by mITVTransform. The fragment stage uses the dot product
 * of the two as the weight of the texture. The constructor fills the base class's matrix uniform
 * arrays directly instead of calling setMatrixUniforms.
 */
package net.po.enceladus.core.shaders.presets;

import net.po.enceladus.core.shaders.ShaderProgram;

/**
 * This class presets a shader that blends an outline color where the surface faces away from the eye
 */
public final class OutlineShader extends ShaderProgram {

    public OutlineShader() {
        super("Outline shader");
        usesEyePosition = true;
        usesSimpleTransform = true;
        usesNormalMatrix = true;
        usesNormals = true;
        String[] names = { "outlineColor" };
        // One row of three floats matches the vec3 outlineColor uniform, and the default is pure
        // red.
        float[][] values = {
                { 1.0f, 0.0f, 0.0f }
        };
        matrixUniformNames = names;
        matrixUniformValues = values;
        // Sized to the number of uniform names, giving one slot per entry, which is 1 here.
        colorLocations = new int[names.length];
    }

    @Override
    public final void initSources() {
        // This function can be much more complex than a simple constant
        vertexSource = "uniform highp mat4 mTransform;                   \n" +
                "uniform highp mat4 mSimpleTransform;                   \n" +
                "uniform highp mat4 mITVTransform;                   \n" +
                "uniform highp vec3 vEyePos;\n" +
                "attribute highp vec3 vNormal;attribute vec2 vTexCoord;   \n" +
                "attribute vec4 vPosition;                  \n" +
                "varying highp vec2 varTexCoord;     \n" +
                "varying highp vec3 eyeDir;     \n" +
                "varying highp vec3 normal;     \n" +
                "                                           \n" +
                "void main()                                 \n" +
                "{                                           \n" +
                "   gl_Position = mTransform * vPosition;  \n" +
                "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
                "\teyeDir = normalize(vEyePos.xyz - simplePosition);\n" +
                "\tnormal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz); \n" +
                "   varTexCoord = vTexCoord;  \n" +
                "}                                           \n";
        // A dot of 1, with the surface facing the eye, gives the plain texture. A dot of 0 or
        // below gives pure outlineColor. A dot of 0.7 gives 0.7 × texture + 0.3 × outlineColor.
        // Alpha is always 1.0.
        fragmentSource = "precision mediump float;                     \n" +
                "                                             \n" +
                "varying vec2 varTexCoord;                      \n" +
                "uniform sampler2D sTexture;                   \n" +
                "uniform vec3 outlineColor;\n" +
                "varying highp vec3 eyeDir;     \n" +
                "varying highp vec3 normal;     \n" +
                "void main()                                  \n" +
                "{                                            \n" +
                "  float outline = max(dot(eyeDir, normal), 0.0); \n" +
                "  float invOutline = 1.0 - outline; \n" +
                "  vec3 rgb = texture2D( sTexture, varTexCoord ).rgb; \n" +
                "  gl_FragColor = vec4((rgb * outline) + (invOutline * outlineColor),1.0); }                                            \n";

    }
}
