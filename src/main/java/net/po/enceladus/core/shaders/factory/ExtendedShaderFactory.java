/*
 * Supplies a ShaderFactory drawn mainly from the bump package; each create method constructs and
 * returns a new program per call. Only the bump slot reaches into bump2, returning the same
 * BumpShader as AlternateShaderFactory, and the default slot is a bare ShaderProgram.
 */
package net.po.enceladus.core.shaders.factory;

import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.core.shaders.bump.HighBumpShader;
import net.po.enceladus.core.shaders.bump2.BumpShader;
import net.po.enceladus.core.shaders.bump.HighBumpShaderTang;
import net.po.enceladus.core.shaders.bump.HighBumpShaderTang3tu;
import net.po.enceladus.core.shaders.bump.HighBumpSpecShader;
import net.po.enceladus.core.shaders.bump.BumpSpecShader3tu;
import net.po.enceladus.core.shaders.bump.BumpSpecTangentShader;
import net.po.enceladus.core.shaders.bump.BumpShader3tu;
import net.po.enceladus.core.shaders.bump.MetalShader;
import net.po.enceladus.core.shaders.bump.MetalShader3tu;
import net.po.enceladus.core.shaders.bump.RubberShader;
import net.po.enceladus.core.shaders.bump.RubberShader3tu;
import net.po.enceladus.core.shaders.bump.LightShader;
import net.po.enceladus.core.shaders.bump.MetalShader2;
import net.po.enceladus.core.shaders.bump.ImageShader;
import net.po.enceladus.core.shaders.bump.SimpleLightAddShader;
import net.po.enceladus.core.shaders.bump.SimpleLightAddShader3tu;
import net.po.enceladus.core.shaders.bump.SimpleLightShader;
import net.po.enceladus.core.shaders.bump.SimpleLightShader3tu;
import net.po.enceladus.core.shaders.bump.SpecularMultShader;
import net.po.enceladus.core.shaders.bump.SpecularMultShader3tu;
import net.po.enceladus.core.shaders.bump.SpecularShader;
import net.po.enceladus.core.shaders.bump.SpecularShaderAlt;
import net.po.enceladus.core.shaders.bump.WaterShader;
import net.po.enceladus.core.shaders.ShaderFactory;

public final class ExtendedShaderFactory extends ShaderFactory
{

	@Override
	public final ShaderProgram createDefaultShader() {
		// A bare ShaderProgram named default, with no subclass adding sources or flags.
		return new ShaderProgram("default");
	}

	@Override
	public final ShaderProgram createImageShader() {
		return new ImageShader();
	}

	@Override
	public final ShaderProgram createRubberShader3tu() 
	{
		return new RubberShader3tu();
	}

	@Override
	public final ShaderProgram createRubberShader() 
	{
		return new RubberShader();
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

	@Override
	public final ShaderProgram createAltSpecularShader() 
	{
		// The alternate specular slot is served by SpecularShaderAlt from the bump package.
		return new SpecularShaderAlt();
	}

	@Override
	public final ShaderProgram createMetalShader()
	{
		// The plain metal slot returns MetalShader2, while the high-metal slot returns
		// MetalShader.
		return new MetalShader2();
	}

	@Override
	public final ShaderProgram createLightShader()
	{
		return new LightShader();
	}

	@Override
	public final ShaderProgram createWaterShader()
	{
		// This is the bump-package WaterShader, not the bump2 class of the same name.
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

	@Override
	public final ShaderProgram createSpecularMultShader3tu()
	{
		// The shadowed specular slot gets SpecularMultShader3tu, which pairs with the plain
		// SpecularMultShader.
		return new SpecularMultShader3tu();
	}

	@Override
	public final ShaderProgram createHighMetalShader()
	{
		return new MetalShader();
	}

	@Override
	public final ShaderProgram createSimpleLightAddShader()
	{
		return new SimpleLightAddShader();
	}

	@Override
	public final ShaderProgram createSimpleLightShader()
	{
		// This is the bump-package SimpleLightShader, not the bump2 program of the same simple
		// name.
		return new SimpleLightShader();
	}

	@Override
	public final ShaderProgram createBumpShader()
	{
		// BumpShader comes from bump2, unlike every other program this factory returns.
		return new BumpShader();
	}
	
	@Override
	public final ShaderProgram createTangentBumpShader()
	{
		return new HighBumpShaderTang();
	}

	@Override
	public final ShaderProgram createTangentBumpSpecularShader()
	{
		// The tangent bump-specular slot returns BumpSpecTangentShader, and the plain
		// bump-specular slot returns HighBumpSpecShader.
		return new BumpSpecTangentShader();
	}

	@Override
	public final ShaderProgram createTangentBumpShader3tu()
	{
		return new HighBumpShaderTang3tu();
	}

	@Override
	public final ShaderProgram createBumpSpecularShader3tu() 
	{
		return new BumpSpecShader3tu();
	}
	
	@Override
	public final ShaderProgram createBumpShader3tu()
	{
		// The 3tu bump slot returns BumpShader3tu, not a High variant.
		return new BumpShader3tu();
	}

	@Override
	public final ShaderProgram createMetalShader3tu() 
	{
		return new MetalShader3tu();
	}

	@Override
	public final ShaderProgram createSimpleLightAddShader3tu() 
	{
		return new SimpleLightAddShader3tu();
	}
	
	@Override
	public final ShaderProgram createSimpleLightShader3tu() 
	{
		// This is the bump-package SimpleLightShader3tu, not the bump2 class of the same name.
		return new SimpleLightShader3tu();
	}
}
