/*
 * Takes the locale once from the context's configuration and upper-cases each displayed text with
 * it, so that locale's casing rules apply.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Shows the text upper-cased in the locale of the given context.
 */
public class AllCapsTransformation implements TransformationMethod {

    private final Locale locale;

    public AllCapsTransformation(Context context) {
        // Captured at construction, so a later configuration change isn't seen by this instance.
        locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source == null ? null : source.toString().toUpperCase(locale);
    }

    /**
     * The transformed text doesn't depend on focus, so there is nothing to do here.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
            Rect previouslyFocusedRect) {
    }
}
