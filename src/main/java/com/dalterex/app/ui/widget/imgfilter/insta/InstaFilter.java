package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the image editor's colour filters. One fragment shader is shared by all of them and
 * applies, in this order: contrast around mid grey, a per-channel tone curve
 * (lift / gamma / gain), saturation, a flat colour wash and a darkening vignette. A subclass only
 * sets its constants in its constructor; the defaults leave the image unchanged.
 * <p>
 * The constants go to the shader as uniforms in onInitialized, so they are set again each time
 * GPUImage re-creates the program (it destroys a filter when another one replaces it).
 */
public abstract class InstaFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec3 lift;\n"
            + "uniform vec3 gamma;\n"
            + "uniform vec3 gain;\n"
            + "uniform float contrast;\n"
            + "uniform float saturation;\n"
            + "uniform vec4 tint;\n"
            + "uniform float vignette;\n"
            + "const vec3 LUMA = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = clamp((src.rgb - 0.5) * contrast + 0.5, 0.0, 1.0);\n"
            + "    c = pow(clamp(gain * (c + lift * (1.0 - c)), 0.0, 1.0), 1.0 / gamma);\n"
            + "    c = mix(vec3(dot(c, LUMA)), c, saturation);\n"
            + "    c = mix(c, tint.rgb, tint.a);\n"
            + "    float d = distance(textureCoordinate, vec2(0.5, 0.5));\n"
            + "    c *= 1.0 - vignette * smoothstep(0.3, 0.75, d);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    private final float[] lift = {0f, 0f, 0f};
    private final float[] gamma = {1f, 1f, 1f};
    private final float[] gain = {1f, 1f, 1f};
    private float contrast = 1f;
    private float saturation = 1f;
    private final float[] tint = {0f, 0f, 0f, 0f};
    private float vignette = 0f;

    private int liftLocation;
    private int gammaLocation;
    private int gainLocation;
    private int contrastLocation;
    private int saturationLocation;
    private int tintLocation;
    private int vignetteLocation;

    /**
     * The context is not needed by the colour maths; the parameter keeps the filters' constructor
     * form.
     */
    public InstaFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** Shadow lift per channel, 0 = none; lifts blacks towards 1 while leaving white at 1. */
    protected final void lift(float r, float g, float b) {
        set(lift, r, g, b);
    }

    /** Midtone gamma per channel, 1 = none; above 1 brightens the midtones. */
    protected final void gamma(float r, float g, float b) {
        set(gamma, r, g, b);
    }

    /** Highlight gain per channel, 1 = none. */
    protected final void gain(float r, float g, float b) {
        set(gain, r, g, b);
    }

    /** 1 = none, above 1 more contrast. */
    protected final void contrast(float contrast) {
        this.contrast = contrast;
    }

    /** 1 = none, 0 = black and white. */
    protected final void saturation(float saturation) {
        this.saturation = saturation;
    }

    /** Mixes the colour (r, g, b) over the image by amount, 0 = none. */
    protected final void tint(float r, float g, float b, float amount) {
        set(tint, r, g, b);
        tint[3] = amount;
    }

    /** Darkening of the corners, 0 = none, 1 = black corners. */
    protected final void vignette(float vignette) {
        this.vignette = vignette;
    }

    private static void set(float[] target, float r, float g, float b) {
        target[0] = r;
        target[1] = g;
        target[2] = b;
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        liftLocation = GLES20.glGetUniformLocation(program, "lift");
        gammaLocation = GLES20.glGetUniformLocation(program, "gamma");
        gainLocation = GLES20.glGetUniformLocation(program, "gain");
        contrastLocation = GLES20.glGetUniformLocation(program, "contrast");
        saturationLocation = GLES20.glGetUniformLocation(program, "saturation");
        tintLocation = GLES20.glGetUniformLocation(program, "tint");
        vignetteLocation = GLES20.glGetUniformLocation(program, "vignette");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec3(liftLocation, lift);
        setFloatVec3(gammaLocation, gamma);
        setFloatVec3(gainLocation, gain);
        setFloat(contrastLocation, contrast);
        setFloat(saturationLocation, saturation);
        setFloatVec4(tintLocation, tint);
        setFloat(vignetteLocation, vignette);
    }

    /**
     * Called by the editor when it closes. The filters hold no bitmaps or textures of their own:
     * the only GL object is the shader program, which GPUImage deletes on its GL thread when it
     * swaps filters and which goes with the GL context otherwise. So there is nothing to free here.
     */
    public void release() {
    }
}
