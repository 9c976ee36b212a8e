// Stand-in for ZrcListView's SimpleHeader, written for this app's callers: the pull-to-refresh
// header that ZrcListView grows while pulled; it draws a circle (turning while loading) and a
// line of text in the colours the callers set.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

public class SimpleHeader extends View {

	final int fullHeight;

	private boolean loading;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int textColor = Color.GRAY;

	private int circleColor = Color.GRAY;

	private int visibleHeight;

	private String text = "";

	public SimpleHeader(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		fullHeight = (int) (56 * density);
		paint.setTextSize(14 * density);
		paint.setStrokeWidth(2 * density);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	int getVisibleHeight() {
		return visibleHeight;
	}

	void show(int height, String text, boolean loading) {
		visibleHeight = Math.max(0, height);
		this.text = text;
		this.loading = loading;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), visibleHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (visibleHeight == 0) {
			return;
		}
		float cy = getHeight() - fullHeight / 2f;
		float r = fullHeight / 5f;
		float cx = getWidth() / 2f - paint.measureText(text) / 2f - r * 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(circleColor);
		float start = loading ? SystemClock.uptimeMillis() % 1000 * 0.36f : 0;
		canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), start, loading ? 270 : 360, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		canvas.drawText(text, cx + r * 2, cy - (paint.ascent() + paint.descent()) / 2, paint);
		if (loading) {
			postInvalidateOnAnimation();
		}
	}
}
