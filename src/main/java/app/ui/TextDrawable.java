/*
 * Drawable that lays out and paints a text string, taking size, typeface, style and colour from
 * the theme's textAppearance at construction. Setters that change size, typeface or text rebuild a
 * StaticLayout sized to the text and record that size in bounds, which backs the intrinsic size.
 * The colour is picked from a ColorStateList on each state change. onBoundsChange also overwrites
 * bounds, so the field holds whichever was set last.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
  Drawable that renders text on a Canvas.
  */
public class TextDrawable extends Drawable {
  public static final int[] TEXT_APPEARANCE_ATTRS = new int[] {
    android.R.attr.textAppearance
  };

  /**
   * The order must match the constructor's switch: index 0 size, 1 typeface, 2 style, 3 colour.
   */
  public static final int[] TEXT_ATTRS = new int[] {
    android.R.attr.textSize,
    android.R.attr.typeface,
    android.R.attr.textStyle,
    android.R.attr.textColor
  };

  public Resources resources;
  public Rect bounds;
  public TextPaint paint;
  public ColorStateList textColors;

  public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

  public StaticLayout layout;

  public CharSequence text = "";

  public Path path;

  /** Construct TextDrawable from the theme's text appearance. */
  public TextDrawable(Context context, TextPaint paint) {
    resources = context.getResources();
    bounds = new Rect();
    // Copies the given paint so later setters leave the caller's paint untouched.
    this.paint = new TextPaint(paint);


    // Default size in pixels when the appearance sets none; -1 for typeface and style means unset.
    int fontSize = 15;
    int fontTypeface = -1;
    int fontStyle = -1;
    ColorStateList fontColorList = null;


    TypedArray appearance = null;
    TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
    // -1 when the theme has no textAppearance; the theme array is recycled before the appearance
    // is read.
    int appearanceResId = themeAttributes.getResourceId(0, -1);
    themeAttributes.recycle();
    if (appearanceResId != -1) {
      appearance = context.obtainStyledAttributes(appearanceResId, TEXT_ATTRS);
    }
    if (appearance != null) {
      for (int i = 0, count = appearance.getIndexCount(); i < count; i++) {
        int index = appearance.getIndex(i);
        switch (index) {
          case 0:
            fontSize = appearance.getDimensionPixelSize(index, fontSize);
            break;
          case 1:
            fontTypeface = appearance.getInt(index, fontTypeface);
            break;
          case 2:
            fontStyle = appearance.getInt(index, fontStyle);
            break;
          case 3:
            fontColorList = appearance.getColorStateList(index);
            break;
        }
      }
      appearance.recycle();
    }

    if (fontColorList == null) {
      // Use opaque black as default.
      fontColorList = ColorStateList.valueOf(Color.BLACK);
    }

    setTextColorList(fontColorList);
    setTextSizePx(fontSize);

    Typeface typeface = null;
    // Typeface enum values 1, 2 and 3 map to sans-serif, serif and monospace; any other value
    // leaves null, the default family.
    switch (fontTypeface) {
      case 1:
        typeface = Typeface.SANS_SERIF;
        break;
      case 2:
        typeface = Typeface.SERIF;
        break;
      case 3:
        typeface = Typeface.MONOSPACE;
        break;
    }
    setTypefaceStyle(typeface, fontStyle);
  }

  /**
   * With a path, the text is drawn along it, so there is no layout and bounds are emptied, making
   * the intrinsic size -1. Otherwise the layout width is the text width rounded up: a desired 42.3
   * px gives 43.
   */
  public final void updateLayout() {
    if (path != null) {
      layout = null;
      bounds.setEmpty();
    } else {
      double width = StaticLayout.getDesiredWidth(text, paint);
      layout = new StaticLayout(
        text, paint, (int) Math.ceil(width), alignment,
        1.0f, 0.0f, false);
      bounds.set(0, 0, layout.getWidth(), layout.getHeight());
    }
    invalidateSelf();
  }

  /**
   * Returns true only when the colour changes, which onStateChange passes on as the redraw signal.
   */
  public final boolean updateColorForState(int[] stateSet) {
    // Opaque white is used when no state in the list matches.
    int color = textColors.getColorForState(stateSet, Color.WHITE);
    if (paint.getColor() != color) {
      paint.setColor(color);
      return true;
    }
    return false;
  }

  /**
   * Skips the re-layout when the size is unchanged.
   */
  public final void setTextSizePx(float sizePx) {
    if (sizePx != paint.getTextSize()) {
      paint.setTextSize(sizePx);
      updateLayout();
    }
  }

  /** Set the text color for all possible states to {@code color}. */
  public void setTextColor(int color) {
    setTextColorList(ColorStateList.valueOf(color));
  }

  /** Set the text color via a ColorStateList. */
  public void setTextColorList(ColorStateList textColor) {
    textColors = textColor;
    updateColorForState(getState());
  }

  /** Set the text size in scaled pixels. */
  public void setTextSizeSp(float sizeSp) {
    setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, sizeSp);
  }

  /** Set the text size using any DisplayMetrics unit. */
  public void setTextSizeUnit(int unit, float value) {
    float sizePx = TypedValue.applyDimension(
      unit, value, resources.getDisplayMetrics());
    setTextSizePx(sizePx);
  }

  /** Set the text typeface. */
  public void setTypeface(Typeface typeface) {
    if (paint.getTypeface() != typeface) {
      paint.setTypeface(typeface);
      updateLayout();
    }
  }

  /** Set the text typeface and style. */
  public void setTypefaceStyle(Typeface typeface, int style) {
    // A positive style builds a typeface with that style, then fakes whatever it lacks. Example:
    // BOLD_ITALIC on a typeface that only has bold leaves ITALIC needed, so the text is skewed by
    // -0.25 without fake bold.
    if (style > 0) {
      if (typeface == null) {
        typeface = Typeface.defaultFromStyle(style);
      } else {
        typeface = Typeface.create(typeface, style);
      }
      setTypeface(typeface);

      int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
      int need = style & ~typefaceStyle;
      paint.setFakeBoldText((need & Typeface.BOLD) != 0);
      paint.setTextSkewX(((need & Typeface.ITALIC) != 0) ? -0.25f : 0);
    } else {
      paint.setFakeBoldText(false);
      paint.setTextSkewX(0);
      setTypeface(typeface);
    }
  }

  /** Set the text string. */
  public void setText(CharSequence text) {
    // Null becomes empty text so the layout always has a string to measure.
    this.text = text != null ? text : "";
    updateLayout();
  }

  public void draw(Canvas canvas) {
    final Rect bounds = getBounds();

    // restoreToCount undoes the translate, leaving the caller's canvas as it was.
    int saveCount = canvas.save();
    canvas.translate(bounds.left, bounds.top);

    if (path == null) {
      // Relies on the layout that updateLayout builds whenever path is null.
      layout.draw(canvas);
    } else {
      canvas.drawTextOnPath(text.toString(), path, 0, 0, paint);
    }
    canvas.restoreToCount(saveCount);
  }

  public int getIntrinsicHeight() {
    // -1 tells the framework there is no intrinsic size.
    return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
  }

  public int getIntrinsicWidth() {
    return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
  }

  public int getOpacity() {
    // The text covers only part of its bounds, so the rest stays see-through.
    return PixelFormat.TRANSLUCENT;
  }

  public boolean isStateful() {
    return textColors.isStateful();
  }

  public void onBoundsChange(Rect bounds) {
    this.bounds.set(bounds);
  }

  public boolean onStateChange(int[] stateSet) {
    return updateColorForState(stateSet);
  }

  public void setAlpha(int alpha) {
    if (paint.getAlpha() != alpha) {
      paint.setAlpha(alpha);
    }
  }

  public void setColorFilter(ColorFilter colorFilter) {
    if (paint.getColorFilter() != colorFilter) {
      paint.setColorFilter(colorFilter);
    }
  }
}
