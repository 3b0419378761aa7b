/*
 * Lights a textured mesh with a clamped diffuse term and blends in a second texture laid across
 * the model's x and z. The vertex stage forms the light vector in the space of mSimpleTransform.
 * It takes the second texture's coordinates from the untransformed position, shifted by offX and
 * offZ and scaled by addMult. The fragment stage averages the two texels and scales them by the
 * light.
 */
package net.po.enceladus.core.shaders.bump;

import net.po.enceladus.core.shaders.ShaderProgram;

// Simple light shader that blends in a second texture mapped from the model's x/z position
public final class SimpleLightAddShader extends ShaderProgram {
                  
	public SimpleLightAddShader() {
        super("Simple Light Add shader");		
		usesNormalMatrix=true;
		usesNormals=true;
		usesEyePosition=true;
		useLightPosition=true;
		usesSimpleTransform=true;
		hasTextureAdd = true;
        // The defaults addMult 1, offX 0 and offZ 0 make the second texture coordinates equal the
        // model's own x and z. With addMult 0.5 and offX 2, x = 4 becomes u = 3.
        setFloatUniforms(new String[]{"addMult","offX","offZ"}, new float[] {1,0,0});
	}

    @Override
    public final void initSources() {

	vertexSource = 
		"attribute highp vec4  vPosition;\n"+
		"attribute highp vec3  vNormal;\n"+
		"attribute highp vec2  vTexCoord;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
		"uniform highp vec3 vEyePos;\n"+
		"uniform highp float addMult;\n"+
		"uniform highp float offX;\n"+
		"uniform highp float offZ;\n"+
		"uniform highp mat4   mTransform;\n"+
		"uniform highp vec3   vLightPos;\n"+
		"varying highp vec2  TexCoord;\n"+
		"varying highp vec2  TexCoord1;\n"+
		"varying highp vec3   eyePos;"+
		"varying highp vec3   light;"+
		"varying highp vec3   normal;"+
		"void main(){"+
			"\tgl_Position = mTransform * vPosition;"+
			"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
			"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
			"\tlight = simplePosition.xyz - vLightPos.xyz; \n"+
			"\teyePos = simplePosition.xyz - vEyePos.xyz;\n"+
			"\tTexCoord = vTexCoord;"+
			"\tTexCoord1 = vec2(vPosition.x + offX, vPosition.z + offZ) * addMult;"+
			"}"+
		"";

    // Diffuse never drops below 0.4 and the two texels are averaged, so a white pair lit at that
    // floor gives 0.4 per channel.
    fragmentSource =
		"precision highp float;"+
		"uniform sampler2D sTexture;"+
		"varying highp vec2  TexCoord;"+
		"varying highp vec2  TexCoord1;"+
		"varying mediump vec2 TexCoord2;"+
		"uniform sampler2D sTextureAdd;\n"+
		"varying highp float shadAdd;\n"+
		"varying highp vec3   eyePos;"+
		"varying highp vec3   light;"+
		"varying highp vec3   normal;"+
	"\n"+
		"void main(){"+
		"   vec3 lightN = -normalize(light); \n"+
		"\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);"+
		"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;"+				
		"\tvec3 texColor1  = (texColor + texture2D(sTextureAdd, TexCoord1).rgb) * (0.5 * DiffuseLight);"+	
		"\tgl_FragColor = vec4(texColor1, 1);"+
		"}"+
		"";
    }
}
