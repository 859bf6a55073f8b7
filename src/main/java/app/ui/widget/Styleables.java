package app.ui.widget;

import com.garvotia.evercal.R;

/**
 * Attribute arrays of the app's custom views, taken from the R.styleable arrays that res/values/attrs.xml declares.
 */
public final class Styleables {
    /** Line: 0 showExtraButtons, 1 lineTitle. */
    public static final int[] Line = R.styleable.Line;
    /** MyEditText and MyTextView: 0 defaultText, 1 valueType, 2 endPadding. */
    public static final int[] MyEditText = R.styleable.MyEditText;
}
