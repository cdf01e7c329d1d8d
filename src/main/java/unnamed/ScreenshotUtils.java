/*
 * Captures the current Activity window as a bitmap without the status bar and stamps a logo chosen
 * by locale along its top edge. captureScreen renders the decor view through its drawing cache,
 * crops it, then hands the crop to addLogo, which draws on a mutable ARGB_8888 copy. The crop is
 * recycled afterwards, so the caller owns only the bitmap returned.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lanvavik.one.activity.R;

import java.util.Locale;

public class ScreenshotUtils {

	public static Bitmap captureScreen(Activity ctx, int logoPosition) {
		// 截屏代码，获取当前Activity界面布局，不需要状态栏
		View decorview = ctx.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		decorview.buildDrawingCache();
		Bitmap bitmap = decorview.getDrawingCache();
		Rect frame = new Rect();
		ctx.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is taken as the status-bar height; the crop starts there and spans the display
		// height minus it, so 1920 - 72 gives 1848 rows.
		int statusBarHeight = frame.top;
		// 去掉状态栏
		Bitmap screenShotBitmap = Bitmap
				.createBitmap(bitmap, 0, statusBarHeight, ctx.getWindowManager()
								.getDefaultDisplay().getWidth(), ctx
								.getWindowManager().getDefaultDisplay()
								.getHeight()
								- statusBarHeight);

		decorview.destroyDrawingCache();
		Bitmap outBitmap = addLogo(ctx, screenShotBitmap, logoPosition);
		// Recycling is allowed here because addLogo drew on a copy, not on this bitmap.
		screenShotBitmap.recycle();

		return outBitmap;

	}

	public static Bitmap addLogo(Context ctx, Bitmap bm, int logoPosition) {

		Locale locale = Locale.getDefault();
		String language = locale.getLanguage().toLowerCase();
		String country = locale.getCountry().toLowerCase();
		// The Chinese logo is used only for zh with country cn; every other locale, including
		// other zh countries, gets the English one.
		int logoResId = "zh".equals(language) && "cn".equals(country) ? R.drawable.logo_tip_zh
				: R.drawable.logo_tip_en;
		Bitmap logoForeground = ((BitmapDrawable) ctx.getResources()
				.getDrawable(logoResId)).getBitmap();
		// create a mutable copy for the result
		Bitmap mutableBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		// create a canvas for the result bitmap
		Canvas canvas = new Canvas(mutableBitmap);
		// create a paint instance
		Paint paint = new Paint();
		int bmW = bm.getWidth();
		int logoW = logoForeground.getWidth();
		final int LEFT = 0;
		final int RIGHT = 1;
		int left = 0;
		// Position 0 puts the logo at the left edge and 1 puts it flush right, as 1080 - 200 =
		// 880; any other value keeps left at 0.
		if (logoPosition == LEFT) {
			left = 0;
		} else if (logoPosition == RIGHT) {
			left = bmW - logoW;
		}
		canvas.drawBitmap(logoForeground, left, 0, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return mutableBitmap;

	}
}
