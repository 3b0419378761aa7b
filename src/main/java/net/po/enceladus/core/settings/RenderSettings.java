/*
 * Serializable holder of render options; overscanFix starts at 0.9 unless changed.
 */
package net.po.enceladus.core.settings;

import java.io.Serializable;

public class RenderSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	public float overscanFix = 0.9f;
}
