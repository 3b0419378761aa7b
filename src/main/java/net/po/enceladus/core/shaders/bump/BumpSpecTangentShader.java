/*
 * Builds a GLSL ES shader pair that lights a normal-mapped surface with a directional light
 * expressed in tangent space, with two small highlight terms and no shadow map. The constructor
 * sets the base-class flags and the addMult default, and initSources assigns the sources. The
 * vertex stage rebuilds the tangent frame and projects the light into it. The fragment stage
 * scales texture colour plus highlights by a bump-based Lambert factor.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class BumpSpecTangentShader extends ShaderProgram
{

    public BumpSpecTangentShader() {
        super("High Bump spec shader tang");
        usesBumpMap = true;
        usesEyePosition = true;
        usesAddCoords = true;
        usesBinormals = true;
        usesTangents = true;
        usesNormals = true;
        usesNormalMatrix = true;
        usesSimpleTransform = true;
        usesTexCoords = true;
        usesLight = true;
        // Only addMult gets a default here, because the highlight exponents and weights are fixed
        // inside the fragment source.
        setFloatUniforms(new String[]{"addMult"}, new float[]{1f});
    }
    
    @Override
    public final void initSources() {
        // The binormal is rebuilt as cross(normal, t) from the transformed normal and tangent.
        // light is the normalized vLight uniform, so every vertex shares one direction. Its
        // tangent-space form is normalized and scaled to length 1.3, and halfVec is half of that,
        // length 0.65. eyeDir runs from vEyePos to the vertex under mSimpleTransform.
        vertexSource  =
            "uniform highp mat4 mTransform;\n" +
            "uniform highp mat4 mITVTransform;\n" +
            "uniform highp mat4 mSimpleTransform;\n" +
            "uniform highp vec3 vLight;\n" +
            "uniform highp vec3 vEyePos;\n" +
            "uniform int vAddCoords;\n" +
            "uniform highp float addMult;\n" +
            "attribute highp vec3  vNormal;" +
            "attribute highp vec3  vTangent;" +
            "attribute highp vec3  vBinormal;" +
            "attribute highp vec2  vTexCoord;" +
            "attribute highp vec4 vPosition;\n" +
            "varying mediump vec2  TexCoord;" +
            "varying mediump vec2  TexCoord1;" +
            "varying mediump vec2  TexCoord2;" +
            "varying highp vec3 normal;\n" +
            "varying highp vec3 light;\n" +
            "varying highp vec3 eyeDir;\n" +
            "varying highp vec3 lightVec;\n" +
            "varying highp vec3 eyeVec;\n" +
            "varying highp vec3 halfVec;\n" +
            "void main(void)\n" +
            "{\n" +
            "   // Normalize and scale, just because the source\n" +
            "   // model is not a perfect sphere around origin\n" +
            "	normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz); \n" +
            "	vec3 t = normalize((mITVTransform * vec4(vTangent,0.0)).xyz);\n" +
            "	vec3 b = cross(normal, t);//normalize((mITVTransform * vec4(vBinormal,0.0)).xyz);\n" +
            "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
            "	eyeDir = simplePosition.xyz - vEyePos.xyz;\n" +
            "	light = normalize(vec3(vLight.x, vLight.y, vLight.z));\n" +
            "	vec3 v;\n" +
            "	v.x = dot (light, t);\n" +
            "	v.y = dot (light, b);\n" +
            "	v.z = dot (light, normal);\n" +
            "	lightVec = normalize (v) * 1.3;\n" +
            "	halfVec = lightVec * 0.5; \n" +
            "   gl_Position = mTransform * vPosition; \n" +
            "	TexCoord = vTexCoord;" +
            "	if (vAddCoords > 0) {" +
            "		TexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
            "   } else {" + 
            "    	TexCoord1 = TexCoord;" +
            "   } " +
            "}\n";
            
        // lamberFactor = max(dot(lightVec, bump), 0.5) can reach 1.3 when the bump normal faces
        // the light, so lit texels come out brighter than the texture. shine is max(dot(halfVec,
        // bump), 0)^2, at most 0.65^2 ≈ 0.42. specular reflects light about the vertex normal with
        // exponent 4. Each term is weighted 0.2 and added to texColor before lamberFactor scales
        // the sum. Example: 1.3 * (0.5 + 0.2 * 0.42) ≈ 0.76.
        fragmentSource = 
            "precision mediump float; \n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sTextureBump;\n" +
            "varying mediump vec2 TexCoord;\n" +
            "varying mediump vec2  TexCoord1;\n" +
            "varying mediump vec2  TexCoord2;\n" +
            "varying highp float DiffuseLight;\n" +
            "uniform highp vec3 vLight;\n" +
            "varying highp vec3 normal;\n" +
            "varying highp vec3 light;\n" +
            "varying highp vec3 eyeDir;\n" +
            "varying highp vec3 lightVec;\n" +
            "varying highp vec3 eyeVec;\n" +
            "varying highp vec3 halfVec;\n" +
            "void main(void)\n" +
            "{\n" +
            "   // Soft diffuse\n" +
            "	vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
            "   // Standard specular\n" +
            "		vec3 bump;\n" +
            "		vec4 bumpColor; \n" +
            "   	bumpColor = texture2D(sTextureBump, TexCoord1).rgba;\n" +
            "   	bump = normalize( bumpColor.rgb * 2.0 - 1.0);\n" +
            "   	float lamberFactor= max (dot (lightVec, bump), 0.5); \n" +
            "  		float shininess ; \n" +
            "		float specular =  pow( clamp( dot(reflect(light, normalize(normal)), normalize(eyeDir)), 0.0, 1.0), 4.0);\n" +
            "		float shine = pow (max (dot (halfVec, bump), 0.0), 2.0);//pow( clamp( dot(reflect(light, normal), normalize(eyeDir)), 0.0, 1.0), 4.0);\n" +
            "   	gl_FragColor = vec4(lamberFactor * (((texColor + specular * 0.2) + shine * 0.2)),1.0);\n" +
            "}\n";
    }
}
