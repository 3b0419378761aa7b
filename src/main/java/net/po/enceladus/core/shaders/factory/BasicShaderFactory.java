/*
 * Supplies a ShaderFactory built only from bump2 programs; each create method returns a new
 * instance, except the four specular slots, which return null, so callers must check for null
 * before using those. Slot names and class names often differ, so go by the returned class.
 */
package net.po.enceladus.core.shaders.factory;

import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.core.shaders.bump2.BumpShader;
import net.po.enceladus.core.shaders.bump2.BumpShadowShader3tu;
import net.po.enceladus.core.shaders.bump2.HighBumpShader3tu;
import net.po.enceladus.core.shaders.bump2.TangentShadowBumpShader3tu;
import net.po.enceladus.core.shaders.bump2.TangentBumpShader;
import net.po.enceladus.core.shaders.bump2.HighBumpSpecularShadowShader3tu;
import net.po.enceladus.core.shaders.bump2.HighBumpShader;
import net.po.enceladus.core.shaders.bump2.HighBumpShadowShader;
import net.po.enceladus.core.shaders.bump2.HighMetalShader;
import net.po.enceladus.core.shaders.bump2.HighMetalShadowShader;
import net.po.enceladus.core.shaders.bump2.MetalShader3tu;
import net.po.enceladus.core.shaders.bump2.MetalShadowShader3tu;
import net.po.enceladus.core.shaders.bump2.LightShader;
import net.po.enceladus.core.shaders.bump2.MetalShader;
import net.po.enceladus.core.shaders.bump2.ImageShader;
import net.po.enceladus.core.shaders.bump2.SimpleLightShader;
import net.po.enceladus.core.shaders.bump2.SimpleLightShader3tu;
import net.po.enceladus.core.shaders.bump2.NormalLightShader;
import net.po.enceladus.core.shaders.bump2.NormalLightShadowShader;
import net.po.enceladus.core.shaders.bump2.WaterShader;
import net.po.enceladus.core.shaders.ShaderFactory;

public final class BasicShaderFactory extends ShaderFactory
{
	@Override
	public final ShaderProgram createDefaultShader()
	{
		// A bare ShaderProgram named default, with no subclass adding sources or flags.
		return new ShaderProgram("default");
	}

	@Override
	public final ShaderProgram createImageShader()
	{
		return new ImageShader();
	}

	@Override
	public final ShaderProgram createMetalShader() 
	{
		return new MetalShader();
	}

	@Override
	public final ShaderProgram createLightShader()
	{
		return new LightShader();
	}

	@Override
	public final ShaderProgram createWaterShader()
	{
		// This is the bump2 water program, which scrolls its bump lookup with fTimer1.
		return new WaterShader();
	}

	@Override
	public final ShaderProgram createHighBumpShader()
	{
		// The high-bump slot returns the plain BumpShader, while the plain bump slot returns
		// BumpShadowShader3tu.
		return new BumpShader();
	}

	@Override
	public final ShaderProgram createBumpSpecularShader()
	{
		// The bump-specular slot gets TangentBumpShader, and the tangent bump-specular slot gets
		// HighBumpShader.
		return new TangentBumpShader();
	}

	@Override
	public final ShaderProgram createHighMetalShader() 
	{
		return new HighMetalShader();
	}

	@Override
	public final ShaderProgram createSimpleLightAddShader() 
	{
		// The add slot gets the bump2 SimpleLightShader, whose second texture is tiled by addMult,
		// while the plain simple-light slot gets NormalLightShader.
		return new SimpleLightShader();
	}

	@Override
	public final ShaderProgram createSimpleLightShader() 
	{
		return new NormalLightShader();
	}

	@Override
	public final ShaderProgram createBumpShader()
	{
		return new BumpShadowShader3tu();
	}

	@Override
	public final ShaderProgram createTangentBumpShader()
	{
		return new HighBumpShader3tu();
	}

	@Override
	public final ShaderProgram createTangentBumpSpecularShader()
	{
		return new HighBumpShader();
	}

	@Override
	public final ShaderProgram createTangentBumpShader3tu()
	{
		return new TangentShadowBumpShader3tu();
	}
	
	@Override
	public final ShaderProgram createBumpShader3tu()
	{
		return new HighBumpShadowShader();
	}

	@Override
	public final ShaderProgram createBumpSpecularShader3tu() 
	{
		return new HighBumpSpecularShadowShader3tu();
	}

	@Override
	public final ShaderProgram createMetalShader3tu() 
	{
		return new HighMetalShadowShader();
	}

	@Override
	public final ShaderProgram createSimpleLightAddShader3tu() 
	{
		// Both 3tu simple-light slots use the shadow-map variants, SimpleLightShader3tu and
		// NormalLightShadowShader, which read vShadowInfo.
		return new SimpleLightShader3tu();
	}

	@Override
	public final ShaderProgram createSimpleLightShader3tu() 
	{
		return new NormalLightShadowShader();
	}

	@Override
	public final ShaderProgram createRubberShader3tu() 
	{
		// Both rubber slots reuse metal programs: MetalShadowShader3tu for the 3tu slot and
		// MetalShader3tu for the plain one.
		return new MetalShadowShader3tu();
	}

	@Override
	public final ShaderProgram createRubberShader() 
	{
		return new MetalShader3tu();
	}

	@Override
	public final ShaderProgram createSpecularShader() 
	{
		// Null is returned here, as for the other three specular slots, so no program is built.
		return null;
	}

	@Override
	public final ShaderProgram createSpecularMultShader() 
	{
		return null;
	}

	@Override
	public final ShaderProgram createAltSpecularShader() 
	{
		return null;
	}

	@Override
	public final ShaderProgram createSpecularMultShader3tu() 
	{
		return null;
	}
}
