/*
 * Builds a water program that scrolls a bump texture's lookup over time and uses that sample's red
 * and green channels to offset the lookup into the main texture.
 */
package net.po.enceladus.core.shaders.bump2;

import net.po.enceladus.core.shaders.ShaderProgram;

public final class WaterShader extends ShaderProgram
{
	public WaterShader()
	{
		super("Water Shader");
		usesBumpMap = hasTimer1 = true;
	}

	@Override
	public final void initSources() 
	{
		// fTimer1 1000 shifts the bump lookup by (0.6, 0.6); the pieces are joined without
		// separators, so a // comment inside needs its trailing \n or it swallows the code after
		// it.
		vertexSource = 
			"  \tuniform mat4 mTransform;\n"
		    +"  \tattribute vec4 vPosition;\n"
		    +"\tattribute highp vec2  vTexCoord;"
		    +"\tuniform float fTimer1;\n"
		    +"  \tvarying vec2 TexCoord;\n"
		    +"  \tvarying vec2 TexCoord1;\n"
		    +"  \tvoid main(void)\n"
		    +"  \t{\n"
		    +"  \t   // Get some size on the water\n"
		    +"  \t   TexCoord   = vTexCoord;"
		    +"   \t   gl_Position = mTransform * vPosition;\n"
		    +"      float inc=0.0006 * fTimer1;"
		    +"  \t   TexCoord1   = vTexCoord+vec2(inc,inc);"
		    +"   \t}\n";

		fragmentSource = 
			"\tprecision mediump float;\n"
			+"\tuniform sampler2D sTextureBump;\n"
			+"\tuniform sampler2D sTexture;\n"
			+"\tvarying mediump vec2  TexCoord;"
			+"\tvarying mediump vec2  TexCoord1;"
			+"\tvoid main(void)\n"
			+"\t{\n"
			+"\t\tvec2 bump=texture2D(sTextureBump, TexCoord1).xy; \n"
			+"\t\tgl_FragColor = texture2D(sTexture, TexCoord + bump.xy);"
			+"\t}";
	}
}
