/*
 * A TextView that sets the Poppins-Light.ttf asset as its typeface when inflated from XML; this is
 * skipped in the layout editor.
 */
package com.alroria.videostatus;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewCustom extends AppCompatTextView {

	public TextViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyPoppinsLight();
	}

	private void applyPoppinsLight() {
		if (!isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"Poppins-Light.ttf");
			setTypeface(tf);
		}
	}
}
