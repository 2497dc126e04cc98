/*
 * Draws a round download indicator whose look depends on a status code and a progress value from 0
 * to 100. Each draw lays down a thin base ring, then, depending on status, a progress arc, a
 * percentage label or one of four icons decoded once in the constructor and scaled to the ring's
 * bounds. setStatus and setProgress store the new value and request a redraw from any thread.
 * onDraw itself turns a running download into a complete one once progress reaches 100.
 */
package cc.mstudy.mspfm.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cc.mstudy.mspfm.R;

public class DownloadView extends View {
	public final static int COMPLETE = 2; // 已下载完整文件
	public final static int NOT_EXIST_DOWNLOAD = 3; // 未下载
	public final static int PAUSE = 1; // 下载暂停
	public final static int START = 0;// 正在下载
	public final static int WAIT = 4;// 等待下载

	private RectF rectF;// 圆形
	private Rect rect;// 绘制区域
	private Paint paint;// 画笔
	private int status = PAUSE;
	private int progress = 0;
	Bitmap downloadNormalBitmap, downloadNotBitmap, downloadCompeleteBitmap,
			downloadWaitBitmap;

	public DownloadView(Context context) {
		this(context, null);
	}

	public DownloadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		rectF = new RectF();
		rect = new Rect();
		paint = new Paint();
		downloadNormalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_download_icon);
		downloadNotBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_downloadaaa);
		downloadCompeleteBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_action_complete);
		downloadWaitBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_download_wait_icon);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	private void init() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		int width = getWidth();
		// The radius comes from the content width only and sets the size of the percentage text.
		int r = (int) ((width - getPaddingLeft() - getPaddingRight()) * 0.5f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		int size = getDP(1);
		// The bounds are inset by half the 1dp stroke so the full width of the ring stays inside
		// the padding.
		rect.set((int) ((getPaddingLeft() + size * 0.5f)),
				(int) ((getPaddingTop() + size * 0.5f)),
				(int) ((getWidth() - getPaddingRight() - size * 0.5f)),
				(int) ((getHeight() - getPaddingBottom() - size * 0.5f)));
		paint.setStrokeWidth(size);
		// The base ring is gray only for a file that is not downloaded; every other status gets
		// light blue.
		if (status == NOT_EXIST_DOWNLOAD)
			paint.setColor(getResources().getColor(android.R.color.darker_gray));
		else
			paint.setColor(getResources().getColor(
					android.R.color.holo_blue_light));

		rectF.set(rect);
		canvas.drawArc(rectF, 0, 360, false, paint);
		if (status == PAUSE) {
			paint.setColor(getResources().getColor(
					android.R.color.holo_blue_dark));
			// Maps percent to degrees: 45 gives 45/100*360 = 162, drawn clockwise from the 3
			// o'clock position.
			float progress = this.progress / 100f * 360;
			canvas.drawArc(rectF, 0, progress, false, paint);

			canvas.drawBitmap(downloadNormalBitmap, null, rect, null);
		}
		if (status == START) {
			paint.setColor(getResources().getColor(
					android.R.color.holo_blue_dark));
			float progress = this.progress / 100f * 360;
			canvas.drawArc(rectF, 0, progress, false, paint);
			// At 100 the status becomes COMPLETE inside onDraw, so the COMPLETE block below draws
			// the icon in this same pass and the extra invalidate draws once more.
			if (this.progress == 100) {
				status = COMPLETE;
				myInvalidate();
			} else {
				paint.setTextSize(r * 0.6f);
				Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
				// Centers the text vertically: start at the rect top, add half of the space left
				// after the font height (bottom minus top), then subtract the negative fm.top to
				// move from the text's top to its baseline.
				int baseline = rect.top
						+ (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top)
						/ 2 - fontMetrics.top;
				paint.setColor(getResources().getColor(
						android.R.color.holo_blue_light));
				paint.setTextAlign(Paint.Align.CENTER);
				// FILL is used for the text only; the next onDraw sets STROKE again at its start.
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(this.progress + "%", rect.centerX(), baseline,
						paint);
			}
		}
		if (status == COMPLETE) {
			paint.setColor(getResources().getColor(
					android.R.color.holo_blue_dark));
			canvas.drawArc(rectF, 0, 360, false, paint);
			canvas.drawBitmap(downloadCompeleteBitmap, null, rect, null);
		}

		if (status == DownloadView.NOT_EXIST_DOWNLOAD) {
			canvas.drawBitmap(downloadNotBitmap, null, rect, null);
		}
		if (status == DownloadView.WAIT) {
			paint.setColor(getResources().getColor(
					android.R.color.holo_blue_dark));
			float progress = this.progress / 100f * 360;
			canvas.drawArc(rectF, 0, progress, false, paint);

			canvas.drawBitmap(downloadWaitBitmap, null, rect, null);
		}
	}

	/**
	 * Converts dp to pixels and truncates; at density 1.5, 1dp gives 1.5 and then 1.
	 */
	private int getDP(int dpValue) {
		Resources r = getResources();
		int newValue = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
		return newValue;
	}

	public void setStatus(int status) {
		// Any int is stored; a value outside the five constants draws only the light blue base
		// ring.
		this.status = status;
		myInvalidate();
	}

	// 非主线程时使用postInvalidate刷新
	private void myInvalidate() {
		// Comparing loopers tells whether this call runs on the main thread.
		if (Looper.getMainLooper() == Looper.myLooper())
			invalidate();
		else
			postInvalidate();
	}

	public void setProgress(int progress) {
		// Clamps to the range 0 to 100: 150 becomes 100 and -3 becomes 0.
		this.progress = Math.max(0, Math.min(progress, 100));
		myInvalidate();

	}

}
