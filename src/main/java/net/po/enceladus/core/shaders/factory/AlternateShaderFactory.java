/*
 * Supplies one ShaderFactory drawn mostly from presets2: each create method constructs and returns
 * a new program, so every call gives the caller its own instance and nothing is cached. Slot names
 * and class names often differ, so the returned class, not the method name, decides which program
 * a caller gets.
 */
package net.po.enceladus.core.shaders.factory;

import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.core.shaders.presets2.HighBumpShader;
import net.po.enceladus.core.shaders.bump2.BumpShader;
import net.po.enceladus.core.shaders.presets2.HighBumpTangentShader;
import net.po.enceladus.core.shaders.presets2.HighBumpTangentShader3tu;
import net.po.enceladus.core.shaders.presets2.HighBumpSpecShader;
import net.po.enceladus.core.shaders.presets2.HighBumpSpec3tuShader;
import net.po.enceladus.core.shaders.presets2.HighBumpSpecTangentShader;
import net.po.enceladus.core.shaders.presets2.HighBumpShader3tu2;
import net.po.enceladus.core.shaders.presets2.HighMetalShader;
import net.po.enceladus.core.shaders.presets2.HighMetalShader3Tu;
import net.po.enceladus.core.shaders.presets2.HighRubberShader;
import net.po.enceladus.core.shaders.presets2.HighRubberShader3Tu;
import net.po.enceladus.core.shaders.presets2.LightShader;
import net.po.enceladus.core.shaders.presets2.MetalShader;
import net.po.enceladus.core.shaders.presets2.ImageShader;
import net.po.enceladus.core.shaders.presets2.SimpleLightAddShader;
import net.po.enceladus.core.shaders.presets2.SimpleLightAddShader3Tu;
import net.po.enceladus.core.shaders.presets2.SimpleLightShader;
import net.po.enceladus.core.shaders.presets2.SimpleLightShader2;
import net.po.enceladus.core.shaders.presets2.SpecularMultShader;
import net.po.enceladus.core.shaders.presets2.ShadowedSpecularMultShader;
import net.po.enceladus.core.shaders.presets2.SpecularShader;
import net.po.enceladus.core.shaders.presets2.SpecularEyeDirShader;
import net.po.enceladus.core.shaders.presets2.WaterShader;
import net.po.enceladus.core.shaders.ShaderFactory;

public final class AlternateShaderFactory extends ShaderFactory
{

	@Override
	public final ShaderProgram createDefaultShader() {
		// The default slot is a bare ShaderProgram given only the name default, with no subclass
		// adding sources or flags.
		return new ShaderProgram("default");
	}

	@Override
	public final ShaderProgram createImageShader() {
		return new ImageShader();
	}

	@Override
	public final ShaderProgram createRubberShader3tu() 
	{
		return new HighRubberShader3Tu();
	}

	@Override
	public final ShaderProgram createRubberShader() 
	{
		return new HighRubberShader();
	}

	@Override
	public final ShaderProgram createSpecularShader() 
	{
		return new SpecularShader();
	}

	@Override
	public final ShaderProgram createSpecularMultShader() 
	{
		return new SpecularMultShader();
	}

	/**
	 * The alternate specular slot is served by the eye-direction variant, SpecularEyeDirShader.
	 */
	@Override
	public final ShaderProgram createAltSpecularShader() 
	{
		return new SpecularEyeDirShader();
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
		// This is the presets2 WaterShader, not the bump2 class of the same name.
		return new WaterShader();
	}

	@Override
	public final ShaderProgram createHighBumpShader()
	{
		return new HighBumpShader();
	}

	@Override
	public final ShaderProgram createBumpSpecularShader()
	{
		return new HighBumpSpecShader();
	}

	/**
	 * This 3tu slot gets ShadowedSpecularMultShader, whose name carries no 3tu suffix.
	 */
	@Override
	public final ShaderProgram createSpecularMultShader3tu()
	{
		return new ShadowedSpecularMultShader();
	}

	@Override
	public final ShaderProgram createHighMetalShader()
	{
		return new HighMetalShader();
	}

	@Override
	public final ShaderProgram createSimpleLightAddShader()
	{
		return new SimpleLightAddShader();
	}

	@Override
	public final ShaderProgram createSimpleLightShader()
	{
		// This is the presets2 SimpleLightShader, not the bump2 program of the same simple name.
		return new SimpleLightShader();
	}

	@Override
	public final ShaderProgram createBumpShader()
	{
		// BumpShader is the only class this factory takes from bump2, the same one
		// ExtendedShaderFactory returns for its bump slot.
		return new BumpShader();
	}
	
	@Override
	public final ShaderProgram createTangentBumpShader()
	{
		return new HighBumpTangentShader();
	}

	@Override
	public final ShaderProgram createTangentBumpSpecularShader()
	{
		return new HighBumpSpecTangentShader();
	}

	@Override
	public final ShaderProgram createTangentBumpShader3tu()
	{
		return new HighBumpTangentShader3tu();
	}

	@Override
	public final ShaderProgram createBumpSpecularShader3tu() 
	{
		return new HighBumpSpec3tuShader();
	}
	
	/**
	 * The 3tu bump slot returns HighBumpShader3tu2, a High preset.
	 */
	@Override
	public final ShaderProgram createBumpShader3tu()
	{
		return new HighBumpShader3tu2();
	}

	@Override
	public final ShaderProgram createMetalShader3tu() 
	{
		return new HighMetalShader3Tu();
	}

	@Override
	public final ShaderProgram createSimpleLightAddShader3tu() 
	{
		return new SimpleLightAddShader3Tu();
	}
	
	/**
	 * The 3tu simple-light slot returns SimpleLightShader2, whose name carries no 3tu suffix.
	 */
	@Override
	public final ShaderProgram createSimpleLightShader3tu() 
	{
		return new SimpleLightShader2();
	}

	
}
