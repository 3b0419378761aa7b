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

/**
 * Creates every program that ShaderManager.init stores in its static fields; the preset methods
 * may be overridden to substitute other programs.
 */
public abstract class ShaderFactory
{
	/**
	 * Keyed by name, so registering a name again replaces the earlier program.
	 */
	protected final HashMap programs = new HashMap();
	public void registerProgram(String name, ShaderProgram program )
	{
		programs.put( name, program );
	}
	public Collection getPrograms()
	{
		// A live view of the map, which ShaderManager.compileAll adds wholesale to its compile
		// set.
		return programs.values();
	}

	/**
	 * Each abstract method fills the ShaderManager field of the same name; a null return leaves
	 * that field null, and compileAll skips it.
	 */
	public abstract ShaderProgram createStandardProgram1();
	public abstract ShaderProgram createStandardProgram2();
	public abstract ShaderProgram createStandardProgram3();
	public abstract ShaderProgram createStandardProgram4();
	public abstract ShaderProgram createStandardProgram6();
	public abstract ShaderProgram createStandardProgram7();
	public abstract ShaderProgram createStandardProgram8();
	public abstract ShaderProgram createStandardProgram9();
	public abstract ShaderProgram createStandardProgram10();
	public abstract ShaderProgram createStandardProgram11();
	public abstract ShaderProgram createStandardProgram12();
	public abstract ShaderProgram createHighEndProgram2();
	public abstract ShaderProgram createHighEndProgram3();
	public abstract ShaderProgram createHighEndProgram4();
	public abstract ShaderProgram createHighEndProgram5();
	public abstract ShaderProgram createHighEndProgram6();
	public abstract ShaderProgram createHighEndProgram7();
	public abstract ShaderProgram createHighEndProgram8();
	public abstract ShaderProgram createStandardProgram5();
	public abstract ShaderProgram createStandardProgram13();
	public abstract ShaderProgram createHighEndProgram1();
	public abstract ShaderProgram createStandardProgram14();
	public abstract ShaderProgram createStandardProgram15();
	public abstract ShaderProgram createHighEndProgram9();
	public abstract ShaderProgram createHighEndProgram10();

	/**
	 * Each preset method returns a new instance per call, and init calls each one once.
	 */
	public ShaderProgram createSimpleLightShader() {
		return new SimpleLightShader();
	}

	public ShaderProgram createOutlineShader() {
		return new OutlineShader();
	}

	public ShaderProgram createMetalShader() {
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

	public ShaderProgram createImageShader() {
		return new ImageShader();
	}
}
