/*
 * Creates the ShaderProgram instances that ShaderManager stores in its static slots. Subclasses
 * must supply most program kinds through abstract create methods, while nine kinds have default
 * implementations returning new preset shader objects that a subclass may override.
 * registerProgram keeps any further programs by name, and ShaderManager.compileAll adds everything
 * getPrograms returns to the set it compiles.
 */
package net.po.enceladus.core.shaders;

import java.util.Collection;
import java.util.HashMap;

import net.po.enceladus.core.shaders.presets.ChromaKeyShader;
import net.po.enceladus.core.shaders.presets.ColorScaleShader;
import net.po.enceladus.core.shaders.presets.ColorTintShader;
import net.po.enceladus.core.shaders.presets.HighGlassShader;
import net.po.enceladus.core.shaders.presets.ImageShader;
import net.po.enceladus.core.shaders.presets.MetalShader;
import net.po.enceladus.core.shaders.presets.OutlineShader;
import net.po.enceladus.core.shaders.presets.PostBlurShader;
import net.po.enceladus.core.shaders.presets.SimpleLightShader;

public abstract class ShaderFactory
{
	/**
	 * Raw map from name to program; registering a second program under an existing name replaces
	 * the first, so only the later one is compiled.
	 */
	protected final HashMap programs = new HashMap();
	/**
	 * Registration must happen before ShaderManager.compileAll runs, since that is when registered
	 * programs are gathered.
	 */
	public void registerProgram(String name, ShaderProgram program )
	{
		programs.put( name, program );
	}
	/**
	 * Returns the map's live values view, so programs registered later also appear in it.
	 */
	public Collection getPrograms()
	{
		return programs.values();
	}

	/**
	 * Each abstract method fills one ShaderManager field; a null return leaves
	 * that field null, and compileAll skips it.
	 */
	public abstract ShaderProgram createDefaultShader();
	public abstract ShaderProgram createImageShader();
	public abstract ShaderProgram createMetalShader();
	public abstract ShaderProgram createLightShader();
	public abstract ShaderProgram createWaterShader();
	public abstract ShaderProgram createHighBumpShader();
	public abstract ShaderProgram createBumpSpecularShader();
	public abstract ShaderProgram createHighMetalShader();
	public abstract ShaderProgram createSimpleLightAddShader();
	public abstract ShaderProgram createSimpleLightShader();
	public abstract ShaderProgram createBumpShader();
	public abstract ShaderProgram createTangentBumpShader();
	public abstract ShaderProgram createTangentBumpSpecularShader();
	public abstract ShaderProgram createTangentBumpShader3tu();
	public abstract ShaderProgram createBumpShader3tu();
	public abstract ShaderProgram createBumpSpecularShader3tu();
	public abstract ShaderProgram createMetalShader3tu();
	public abstract ShaderProgram createSimpleLightAddShader3tu();
	public abstract ShaderProgram createSimpleLightShader3tu();
	public abstract ShaderProgram createRubberShader3tu();
	public abstract ShaderProgram createRubberShader();
	public abstract ShaderProgram createSpecularShader();
	public abstract ShaderProgram createSpecularMultShader();
	public abstract ShaderProgram createAltSpecularShader();
	public abstract ShaderProgram createSpecularMultShader3tu();

	/**
	 * Each default returns a new instance per call, so every ShaderManager slot filled from these
	 * gets its own object and its own GL program.
	 */
	public ShaderProgram createScrollShader() {
		return new SimpleLightShader();
	}

	public ShaderProgram createOutlineShader() {
		return new OutlineShader();
	}

	/**
	 * Glass defaults to a MetalShader instance, separate from the object createMetalShader
	 * returns.
	 */
	public ShaderProgram createGlassShader() {
		return new MetalShader();
	}

	public ShaderProgram createColorTintShader() {
		return new ColorTintShader();
	}

	public ShaderProgram createChromaKeyShader() {
		return new ChromaKeyShader();
	}

	public ShaderProgram createHighGlassShader() {
		return new HighGlassShader();
	}

	public ShaderProgram createColorScaleShader() {
		return new ColorScaleShader();
	}

	public ShaderProgram createPostBlurShader() {
		return new PostBlurShader();
	}

	/**
	 * Font text defaults to the plain ImageShader preset.
	 */
	public ShaderProgram createFontShader() {
		return new ImageShader();
	}
}
