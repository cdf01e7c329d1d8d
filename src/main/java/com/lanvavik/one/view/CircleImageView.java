/*
 * Clips a bitmap drawable to a circle by painting a circle with a BitmapShader. The shader's
 * matrix scales and centres the image inside the padded area, and an optional ring is then stroked
 * over the edge. Border width and colour come from the CircleImageView styleable attributes in the
 * three-argument constructor. The one-argument constructor keeps the defaults: no border, white.
 */
package com.lanvavik.one.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvavik.one.R;

/**
 * An ImageView that draws its image centre-cropped into a circle, with an optional ring of
 * border_width in border_color around it.
 */
public class CircleImageView extends ImageView {

	private int borderWidth = 0;
	private int borderColor = Color.WHITE;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Bitmap shaderBitmap;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
		init();
	}

	private void init() {
		// Stroke style makes the border's drawCircle paint only a ring, not a filled disc.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Only bitmaps are clipped; anything else is drawn as a plain ImageView would.
		if (!(drawable instanceof BitmapDrawable)) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no bitmap, or no room left inside the padding, nothing is drawn at all.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The circle uses the shorter side; in a 200x100 view without padding, the radius is 50
		// and the centre is (100, 50).
		float radius = Math.min(width, height) / 2f;

		// The shader is rebuilt only when the image changes.
		if (bitmap != shaderBitmap) {
			shaderBitmap = bitmap;
			bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}
		// Centre-cropped: the shorter side of the image fills the circle.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		// For a 400x300 bitmap in that circle, scale = max(100/400, 100/300) = 0.333, which gives
		// a 133x100 image. It is translated so it spans x 33.3 to 166.7 around a circle that spans
		// 50 to 150.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// The matrix is reapplied on every draw, because the size or padding may change even when
		// the bitmap does not.
		bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
		// The image circle is shrunk by the full border width, so the ring drawn next covers the
		// band between it and the outer radius.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so radius - borderWidth/2 puts the ring's outer
			// edge exactly at radius; with radius 50 and width 4, the ring runs from 46 to 50.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
