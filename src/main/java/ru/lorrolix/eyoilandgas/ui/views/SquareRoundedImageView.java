/*
 * Makes a rounded image view always square by setting its height to whatever width the parent
 * measurement produced.
 */
package ru.lorrolix.eyoilandgas.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class SquareRoundedImageView extends RoundedImageView {
    private static final String TAG = SquareRoundedImageView.class.getSimpleName();

    public SquareRoundedImageView(Context context) {
        super(context);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure must run first so that getMeasuredWidth holds its result; for
        // example, a measured width of 320 px yields a 320 by 320 view, whatever height the spec
        // allowed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
