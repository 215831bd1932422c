/*
 * Builds GradientDrawable and StateListDrawable objects in code for backgrounds, dots, dividers
 * and selectors. Every public shape method passes its arguments to one of the private shape or
 * gradient builders, so a change to stroke or corner handling there reaches all of them. The many
 * public names differ only in name and in which builder and radius form they use. Selector methods
 * wrap two drawables so that one shows while the view is selected. Nothing is cached: each call
 * returns a new drawable that the caller owns and may change.
 */
package com.tormelin.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

/**
 * Builds shape and state drawables in code: solid or gradient fills, an optional stroke, one
 * corner radius or eight corner radii (x/y per corner, clockwise from top left).
 */
public class DrawableFactory {

    /**
     * Shared by every selector this class builds.
     */
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};

    /**
     * Base of every solid shape: a rectangle filled with one colour. A stroke is added only when
     * strokeWidth is above zero, so the methods that pass 0 leave strokeColor unused. The width is
     * truncated to whole pixels: 2.9 draws a 2 pixel border, and 0.5 passes the check but sets a
     * width of 0.
     */
    private static GradientDrawable shape(int color, int strokeColor, float strokeWidth) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        if (strokeWidth > 0) {
            d.setStroke((int) strokeWidth, strokeColor);
        }
        return d;
    }

    /**
     * One radius for all four corners.
     */
    private static GradientDrawable shape(int color, int strokeColor, float strokeWidth, float radius) {
        GradientDrawable d = shape(color, strokeColor, strokeWidth);
        d.setCornerRadius(radius);
        return d;
    }

    /**
     * radii holds eight values, an x and a y radius for each corner, clockwise from top left as
     * the class comment says. GradientDrawable uses these in place of a single corner radius.
     */
    private static GradientDrawable shape(int color, int strokeColor, float strokeWidth, float[] radii) {
        GradientDrawable d = shape(color, strokeColor, strokeWidth);
        d.setCornerRadii(radii);
        return d;
    }

    private static GradientDrawable gradient(int[] colors, GradientDrawable.Orientation orientation,
                                             int strokeColor, float strokeWidth, float radius) {
        // The gradient runs through colors in order along orientation. No shape is set, so
        // GradientDrawable's default rectangle is used, with the same stroke rule as the solid
        // shapes.
        GradientDrawable d = new GradientDrawable(orientation, colors);
        if (strokeWidth > 0) {
            d.setStroke((int) strokeWidth, strokeColor);
        }
        d.setCornerRadius(radius);
        return d;
    }

    /** A selector showing {@code selected} in the selected state and {@code normal} otherwise. */
    private static StateListDrawable selector(Drawable normal, Drawable selected) {
        // Order matters here. StateListDrawable shows the first entry whose state matches, and
        // WILD_CARD matches every state, so the selected entry must be added first or it would
        // never show.
        StateListDrawable d = new StateListDrawable();
        d.addState(STATE_SELECTED, selected);
        d.addState(StateSet.WILD_CARD, normal);
        return d;
    }

    /**
     * A solid rounded rectangle with no border; the context is not read.
     */
    public static GradientDrawable createRoundRect(Context context, int color, float radius) {
        return shape(color, 0, 0, radius);
    }

    public static GradientDrawable createRoundRect(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    /**
     * Gives the same result as the five argument createRoundRect: color fills the shape and
     * strokeColor draws a border strokeWidth wide.
     */
    public static GradientDrawable createStrokeRoundRect(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    /**
     * createGradientRoundRect, createGradientDrawable and the six argument createGradient all
     * build the same gradient with a border and a radius.
     */
    public static GradientDrawable createGradientRoundRect(Context context, int[] colors, GradientDrawable.Orientation orientation,
                                                           int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation,
                                                          int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createGradient(Context context, int[] colors, GradientDrawable.Orientation orientation,
                                                  int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    /**
     * Gradient only: neither a stroke nor a corner radius is set.
     */
    public static GradientDrawable createGradient(Context context, int[] colors, GradientDrawable.Orientation orientation) {
        return new GradientDrawable(orientation, colors);
    }

    /**
     * Despite its name, this builds a solid shape rather than a gradient, with per-corner radii.
     */
    public static GradientDrawable createGradient(Context context, int color, int strokeColor, float strokeWidth, float[] radii) {
        return shape(color, strokeColor, strokeWidth, radii);
    }

    public static GradientDrawable createShape(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createShape(Context context, int color, int strokeColor, float strokeWidth, float[] radii) {
        return shape(color, strokeColor, strokeWidth, radii);
    }

    public static GradientDrawable createShapeDrawable(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createShapeDrawable(Context context, int color, int strokeColor, float strokeWidth, float[] radii) {
        return shape(color, strokeColor, strokeWidth, radii);
    }

    /**
     * createRounded, createRoundDrawable and createRoundedDrawable with three arguments, and
     * getRoundDrawable, match the three argument createRoundRect. Their five argument forms add a
     * border.
     */
    public static GradientDrawable createRounded(Context context, int color, float radius) {
        return shape(color, 0, 0, radius);
    }

    public static GradientDrawable createRounded(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createRoundDrawable(Context context, int color, float radius) {
        return shape(color, 0, 0, radius);
    }

    public static GradientDrawable createRoundDrawable(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createRoundedDrawable(Context context, int color, float radius) {
        return shape(color, 0, 0, radius);
    }

    public static GradientDrawable createRoundedDrawable(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    /**
     * Each five argument method with one radius from here to createBorderDrawable returns what the
     * single radius createShape does. getCornerDrawable and createWithRadii take eight radii, like
     * the array form of createShape.
     */
    public static GradientDrawable createStrokeRoundDrawable(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable getStrokeRoundDrawable(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable getStrokeDrawable(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable getCornerDrawable(Context context, int color, int strokeColor, float strokeWidth, float[] radii) {
        return shape(color, strokeColor, strokeWidth, radii);
    }

    public static GradientDrawable getRoundDrawable(Context context, int color, float radius) {
        return shape(color, 0, 0, radius);
    }

    public static GradientDrawable createWithRadii(Context context, int color, int strokeColor, float strokeWidth, float[] radii) {
        return shape(color, strokeColor, strokeWidth, radii);
    }

    public static GradientDrawable createWithRadius(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createBackground(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createBorderDrawable(Context context, int color, int strokeColor, float strokeWidth, float radius) {
        return shape(color, strokeColor, strokeWidth, radius);
    }

    /** A solid square of the given size, as a dot between inline items. */
    public static GradientDrawable createDrawable(Context context, int color, int size) {
        // With no radius set, the square keeps sharp corners. setSize sets the intrinsic width and
        // height to size, so wherever the drawable is drawn at its intrinsic size it is a square
        // of size by size pixels.
        GradientDrawable d = shape(color, 0, 0);
        d.setSize(size, size);
        return d;
    }

    /** A one pixel list divider in the given colour, inset from the left by {@code inset}. */
    public static Drawable createDivider(Context context, int color, int inset) {
        GradientDrawable line = shape(color, 0, 0);
        // A width of -1 leaves the drawable with no intrinsic width, so it spans the width of its
        // bounds, while its intrinsic height is one pixel.
        line.setSize(-1, 1);
        // Only the left edge is inset, by inset pixels; the top, right and bottom stay flush.
        return new InsetDrawable(line, inset, 0, 0, 0);
    }

    public static void setCornerRadii(GradientDrawable drawable, float[] radii) {
        // The eight value layout of radii is the same as in the private shape builder.
        drawable.setCornerRadii(radii);
    }

    /**
     * Pairs states[i] with drawables[i]. drawables must be at least as long as states, or the loop
     * throws ArrayIndexOutOfBoundsException. The first matching state wins, so a catch-all entry
     * such as StateSet.WILD_CARD or an empty array belongs last.
     */
    public static StateListDrawable createStateList(int[][] states, Drawable[] drawables) {
        StateListDrawable d = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            d.addState(states[i], drawables[i]);
        }
        return d;
    }

    /**
     * createSelector, createStateListDrawable and getSelectorDrawable all take normal first, then
     * selected.
     */
    public static StateListDrawable createSelector(Drawable normal, Drawable selected) {
        return selector(normal, selected);
    }

    public static StateListDrawable createStateListDrawable(Drawable normal, Drawable selected) {
        return selector(normal, selected);
    }

    public static StateListDrawable getSelectorDrawable(Drawable normal, Drawable selected) {
        return selector(normal, selected);
    }

    /**
     * Unlike the other selector methods, this one takes selected first and swaps the two when it
     * calls selector. Either order therefore ends with the selected drawable shown in the selected
     * state.
     */
    public static StateListDrawable createSelectorDrawable(Drawable selected, Drawable normal) {
        return selector(normal, selected);
    }
}
