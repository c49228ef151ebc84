/*
 * Applies a font loaded from app assets to a TextView; a null path leaves the current typeface in
 * place.
 */
package com.ui.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class TextViewUtil {
    public static void changeTextTypeFace(TextView textView, String assetPath) {
        if (assetPath == null) {
            return;
        }
        Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), assetPath);
        textView.setTypeface(typeface);
    }
}
