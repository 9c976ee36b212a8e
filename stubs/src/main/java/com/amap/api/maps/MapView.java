// Stand-in for AMap's MapView (com.amap.api.maps), written for this app's callers: a plain map
// placeholder drawn in code (land, a grid of roads that moves with the camera, the centre's
// coordinates and the device's position), panned by dragging, with a my-location button.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {

	private static final float GRID = 128;

	private final AMap map = new AMap(this);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final TextView locateButton;

	private float lastX;

	private float lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		locateButton = new TextView(context);
		locateButton.setText("定位");
		locateButton.setTextColor(Color.BLACK);
		locateButton.setBackgroundColor(Color.WHITE);
		locateButton.setPadding(24, 16, 24, 16);
		locateButton.setVisibility(GONE);
		locateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.activateLocation();
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		params.setMargins(24, 24, 24, 24);
		addView(locateButton, params);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.stop();
	}

	void showLocateButton(boolean show) {
		locateButton.setVisibility(show ? VISIBLE : GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			map.dragBy(event.getX() - lastX, event.getY() - lastY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			map.settleLater();
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		double scale = map.pixelsPerDegree();
		LatLng centre = map.camera.target;
		double cx = centre.longitude * scale;
		double cy = centre.latitude * scale;
		canvas.drawColor(0xfff2efe9);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(6);
		for (double x = Math.floor((cx - w / 2) / GRID) * GRID; x <= cx + w / 2; x += GRID) {
			float sx = (float) (w / 2 + x - cx);
			canvas.drawLine(sx, 0, sx, h, paint);
		}
		for (double y = Math.floor((cy - h / 2) / GRID) * GRID; y <= cy + h / 2; y += GRID) {
			float sy = (float) (h / 2 - (y - cy));
			canvas.drawLine(0, sy, w, sy, paint);
		}
		paint.setColor(Color.DKGRAY);
		canvas.drawText(String.format(Locale.US, "%.5f, %.5f", centre.latitude, centre.longitude), 16,
				16 - paint.ascent(), paint);
		if (map.myLocation != null) {
			float x = (float) (w / 2 + (map.myLocation.getLongitude() - centre.longitude) * scale);
			float y = (float) (h / 2 - (map.myLocation.getLatitude() - centre.latitude) * scale);
			float r = (float) (map.myLocation.getAccuracy() / 111320 * scale);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(map.myLocationStyle.getRadiusFillColor());
			canvas.drawCircle(x, y, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(map.myLocationStyle.getStrokeColor());
			canvas.drawCircle(x, y, r, paint);
			paint.setStyle(Paint.Style.FILL);
			Drawable icon = map.myLocationStyle.getMyLocationIcon() == null ? null
					: getContext().getDrawable(map.myLocationStyle.getMyLocationIcon().getResId());
			if (icon != null) {
				icon.setBounds((int) x - icon.getIntrinsicWidth() / 2, (int) y - icon.getIntrinsicHeight() / 2,
						(int) x + icon.getIntrinsicWidth() / 2, (int) y + icon.getIntrinsicHeight() / 2);
				icon.draw(canvas);
			} else {
				paint.setColor(Color.BLUE);
				canvas.drawCircle(x, y, 12, paint);
			}
		}
	}
}
