/*
 * Builds a GLSL ES shader pair for a matte, rubber-like surface: a texture lit by a point light
 * with a soft diffuse term and a weak, broad highlight. The constructor only sets base-class flags
 * and registers no float uniforms, so the highlight exponent 2 and weight 0.2 stay fixed in the
 * fragment source. initSources assigns the vertex and fragment sources.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class RubberShader extends ShaderProgram
{

    public RubberShader() {
        super("high Rubber");
        usesNormals = true;
        hasColor = true;
        usesEyePosition = true;
        usesEyeDir = true;
        usesShadowMap = true;
        usesNormalMatrix = true;
        usesLight = true;
        useLightPosition = true;
        usesSimpleTransform = true;
    }
    
    @Override
    public final void initSources() {
        // light runs from vLightPos to the vertex under mSimpleTransform and is left unnormalized.
        // eyeDir is normalized here and again per fragment, since interpolation shortens it.
        vertexSource  =
            "uniform highp mat4 mTransform;\n" +
            "uniform highp mat4 mITVTransform;\n" +
            "uniform highp mat4 mSimpleTransform;\n" +
            "attribute mediump vec2  vTexCoord;" + // Source texture coordinates
            "uniform highp vec3 vEyePos;\n" +
            "uniform highp vec3 vLightPos;\n" +
            "uniform highp vec4 vShadowInfo;" + 
            "attribute highp vec4 vPosition;\n" +
            "attribute highp vec3 vNormal;\n" +
            "varying mediump vec2  TexCoord;" +
            "varying highp vec3 normal;\n" +
            "varying highp vec3 light;\n" +
            "varying highp vec3 eyeDir;\n" +
            "void main(void)\n" +
            "{\n" +
            "   // Normalize and scale, just because the source\n" +
            "   // model is not a perfect sphere around origin\n" +
            "   gl_Position = mTransform * vPosition; \n" +
            "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
            "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
            "	light = simplePosition.xyz - vLightPos.xyz; \n" +   
            "	eyeDir = normalize(simplePosition.xyz - vEyePos.xyz);\n" +
            "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
            "	TexCoord = vTexCoord;\n" +
            "}\n";
            
        // With lightN pointing from the surface to the light, diffuse ranges from 0.4 facing away
        // to 1.0 facing the light. The highlight compares the eye vector reflected about the
        // normal with lightN: a dot of 0.8 gives 0.8^2 * 0.2 = 0.128 added to each channel.
        fragmentSource = 
            "precision mediump float; " +
            "uniform sampler2D sTexture;" +
            "uniform highp vec3 vLight;\n" +
            "uniform highp vec3 vEyeDir;\n" +
            "uniform highp vec3 vColor;\n" +
            "varying mediump vec2 TexCoord;" +
            "varying highp vec3 normal;\n" +
            "varying highp vec3 light;\n" +
            "varying highp vec3 eyeDir;\n" +
            "float saturate( float value)\n" +
            "{\n" +
            "    return clamp( value, 0.0, 1.0);\n" +
            "}\n" +
            "void main(void)\n" +
            "{\n" + 
            "   vec3 lightN = -normalize(light); \n" +
            "   vec3 nEyePos = normalize(eyeDir);\n" +
            "   vec3 nNormal = normalize(normal);\n" +
            "   vec3 r=reflect(nEyePos, nNormal);" +
            "   // Soft diffuse\n" +
            "	   float diffuse = 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal));\n" +
            "		vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
            "   // Standard specular\n" +
            "   	float specular = pow(saturate(dot(r, lightN)), 2.0);\n" +
            "   	gl_FragColor = vec4(((diffuse * texColor)+specular*0.2),1.0);\n" +
            "}\n";
	}
}
