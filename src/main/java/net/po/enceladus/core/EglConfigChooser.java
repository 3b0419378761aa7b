/*
 * Picks an EGL framebuffer config for a GLSurfaceView. chooseConfig asks EGL for up to 128 configs
 * matching one of two fixed request specs, chosen by the static debugEnabled flag, and
 * selectBestConfig reads each candidate's attributes through getConfigAttrib to sort them into
 * tiers: an exact match against the redBits, greenBits, blueBits and depthBits fields, an 8-bit
 * RGB match whose alpha suits alphaMode, and multisampled variants of both grouped by sample
 * count. A fallback chain reduces the sampled tiers to one choice, and preferExact decides whether
 * that or a plain config is returned.
 */
package net.po.enceladus.core;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * Static, so it switches both the request spec and the renderable-bit test in selectBestConfig
     * for every chooser at once.
     */
    public static boolean debugEnabled = false;

    private static final int EGL_OPENGL_ES_BIT = 0x0001;
    private static final int EGL_OPENGL_ES2_BIT = 0x0004;

    /**
     * Both request specs ask for at least 4 bits per colour channel and differ only in the
     * renderable type: ES 2 here, ES 1 in configRgb565.
     */
    private static final int[] configRgba8 = new int[] {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
    };

    private static final int[] configRgb565 = new int[] {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BIT,
            EGL10.EGL_NONE
    };

    /**
     * Out-parameter shared by every eglGetConfigAttrib call; each result is read before the next
     * query overwrites it.
     */
    private int[] attribValue = new int[1];

    /**
     * Target of the exact tier: red 5, green 6, blue 5, and alpha compared against depthBits,
     * which is 0.
     */
    private int redBits = 5;
    private int greenBits = 6;
    private int blueBits = 5;
    private int depthBits = 0;

    /**
     * minWidth holds the minDepth argument and minHeight minStencil, used as lower bounds on depth
     * and stencil size; alphaMode 1 or 3 enables the 8-bit tier, and preferExact favours a
     * multisampled result.
     */
    private int minWidth;
    private int minHeight;
    private int alphaMode;
    private boolean preferExact;

    public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int mode, int minDepth,
            int minStencil, boolean exact) {
        super();

        minWidth = minDepth;
        minHeight = minStencil;
        alphaMode = mode;
        preferExact = exact;
    }

    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        // At most 128 configs come back; the unused slots stay null and are skipped in
        // selectBestConfig.
        EGLConfig[] configs = new EGLConfig[128];
        int[] count = new int[1];

        if(debugEnabled) {
            egl.eglChooseConfig(display, configRgba8, configs, 128, count);
        }
        else {
            egl.eglChooseConfig(display, configRgb565, configs, 128, count);
        }

        if(count[0] > 0) {
            return selectBestConfig(egl, display, configs);
        }
        else {
            // No config for the spec throws here, though selectBestConfig itself can still return
            // null.
            throw new IllegalArgumentException("No configs match configSpec");
        }
    }

    private EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        // Configs whose depth reaches maxTouchSize go to the front, each inserted at index 0 so
        // those end up in reverse order; with both touch sizes at their initial 8 the test is
        // false and EGL's order is kept.
        ArrayList sorted = new ArrayList();
        for (int i = 0; i < configs.length; i++) {
            EGLConfig config = configs[i];
            if (config != null) {
                int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                if (GameSettings.maxTouchSize > GameSettings.minTouchSize && depth >= GameSettings.maxTouchSize) {
                    sorted.add(0, config);
                } else {
                    sorted.add(config);
                }
            }
        }

        int count = sorted.size();

        EGLConfig sampledConfig = null;
        EGLConfig alphaLowSamples = null;

        EGLConfig alphaConfig = null;
        EGLConfig exactHighSamples = null;
        EGLConfig exactConfig = null;
        EGLConfig exactLowSamples = null;
        EGLConfig exactMidSamples = null;
        EGLConfig alphaMidSamples = null;

        for (int i = 0; i < count; ++i) {
            EGLConfig config = (EGLConfig) sorted.get(i);

            if (config != null) {

                getConfigAttrib(egl, display, config, EGL10.EGL_BUFFER_SIZE, 0);
                int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                int sampleBuffers = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, 0);
                int samples = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES, 0);

                int renderableType = getConfigAttrib(egl, display, config, EGL10.EGL_RENDERABLE_TYPE, 0);

                // The depth and stencil bounds gate both tiers; a config below either is ignored
                // entirely.
                if(depth >= minWidth && stencil >= minHeight) {

                    if(red == redBits && green == greenBits && blue == blueBits && alpha == depthBits) {

                        // the first match, later replaced only by one without sample buffers
                        // (and, in debug mode, without the ES 1 renderable bit)
                        if((exactConfig == null || !debugEnabled || (renderableType & 1) == 0)
                                && (exactConfig == null || sampleBuffers == 0)) {
                            exactConfig = config;
                        }

                        // Sampled exact configs are bucketed by sample count (below 4, 4 to 8,
                        // above 8), keeping the first found in each bucket.
                        if(sampleBuffers > 0) {
                            if(samples < 4 && exactLowSamples == null) {
                                exactLowSamples = config;
                            }

                            if(samples >= 4 && samples <= 8 && exactMidSamples == null) {
                                exactMidSamples = config;
                            }

                            if(samples > 8 && exactHighSamples == null) {
                                exactHighSamples = config;
                            }
                        }
                    }

                    // 8-bit RGB configs for alpha modes 1 and 3
                    if((alphaMode == 3 || alphaMode == 1) && red == 8 && green == 8 && blue == 8) {
                        if(alpha >= 0) {
                            // Mode 3 accepts only alpha 0 and mode 1 only alpha 8.
                            if((alphaMode == 3 && alpha > 0) || (alphaMode == 1 && alpha != 8)) {
                                // skip if we're looking for no alpha and we have alpha
                                // skip if we want alpha and we don't have any
                                continue;
                            }

                            // the first match, later replaced only by one without sample buffers
                            // (and, in debug mode, without the ES 1 renderable bit)
                            if((alphaConfig == null || !debugEnabled || (renderableType & 1) == 0)
                                    && (alphaConfig == null || sampleBuffers == 0)) {
                                alphaConfig = config;
                            }

                            if (sampleBuffers > 0 && samples < 4 && alphaLowSamples == null) {
                                alphaLowSamples = config;
                            }
                            if (sampleBuffers > 0 && samples >= 4 && samples <= 8 && alphaMidSamples == null) {
                                alphaMidSamples = config;
                            }
                            // For the alpha tier, the above-8 bucket is sampledConfig itself,
                            // which the chain below may overwrite.
                            if (sampleBuffers > 0 && samples > 8 && sampledConfig == null) {
                                sampledConfig = config;
                            }
                        }
                    }
                }
            }
        }

        // The chain leaves sampledConfig at the fewest-sample option: alpha low, else exact low,
        // else alpha mid, else exact mid, else an above-8 config or none. Example: an exact config
        // with 4 samples plus an alpha config with 2 samples yields the 2-sample one.
        if(exactMidSamples == null) {
            exactMidSamples = exactLowSamples;
        }

        if(exactHighSamples == null) {
            exactHighSamples = exactMidSamples;
        }

        if(alphaMidSamples == null) {
            alphaMidSamples = alphaLowSamples;
        }

        if(exactHighSamples == null) {
            sampledConfig = alphaMidSamples;
        }

        if(alphaLowSamples == null) {
            alphaLowSamples = exactLowSamples;
        }

        if(alphaMidSamples == null) {
            alphaMidSamples = exactMidSamples;
        }

        if(sampledConfig == null) {
            sampledConfig = exactHighSamples;
        }

        if(alphaMidSamples != null || sampledConfig == null) {
            sampledConfig = alphaMidSamples;
        }

        if(alphaLowSamples != null || sampledConfig == null) {
            sampledConfig = alphaLowSamples;
        }

        // With preferExact a multisampled pick wins; otherwise, or when there is none, the
        // alpha-tier config is returned, falling back to the exact one, and null if neither
        // matched.
        if(this.preferExact) {
            if(sampledConfig != null) {
                alphaConfig = sampledConfig;
            }
            else if(alphaConfig == null) {
                alphaConfig = exactConfig;
            }
        }
        else if(alphaConfig == null) {
                alphaConfig = exactConfig;
        }

        return alphaConfig;
    }

    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        // A failed query yields 0, so a missing attribute counts as zero bits or samples.
        return egl.eglGetConfigAttrib(display, config, attribute, attribValue) ? attribValue[0] : 0;
    }
}
