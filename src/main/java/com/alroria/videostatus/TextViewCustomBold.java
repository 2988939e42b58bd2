/*
 * A TextView that sets the Poppins-Bold.ttf asset as its typeface when inflated from XML; the
 * layout editor preview keeps the default font.
 */
package com.alroria.videostatus;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewCustomBold extends AppCompatTextView {

	public TextViewCustomBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyPoppinsBold();
	}

	private void applyPoppinsBold() {
		if (!isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"Poppins-Bold.ttf");
			setTypeface(tf);
		}
	}
}
