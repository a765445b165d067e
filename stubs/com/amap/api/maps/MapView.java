// Stand-in for the AMap map SDK: the map view. A plain View that draws the AMap's circles, markers,
// my-location dot and the shown info window as plain shapes on a plain background, placed by Web
// Mercator (256 px tiles) from the camera's centre and zoom; a tap on a marker reaches
// OnMarkerClickListener, a tap on the info window OnInfoWindowClickListener, and any other tap
// OnMapClickListener with the LatLng under the finger.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private static final double EARTH_RADIUS = 6378137;
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Marker infoMarker;
	private View infoView;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/** Restores the camera kept by onSaveInstanceState. */
	public void onCreate(Bundle state) {
		if (state != null && state.containsKey("amap.zoom")) {
			map.center = new LatLng(state.getDouble("amap.lat"), state.getDouble("amap.lng"));
			map.zoom = state.getFloat("amap.zoom");
		}
	}

	public void onSaveInstanceState(Bundle state) {
		state.putDouble("amap.lat", map.center.latitude);
		state.putDouble("amap.lng", map.center.longitude);
		state.putFloat("amap.zoom", map.zoom);
	}

	public void onResume() {
		map.activate();
	}

	public void onPause() {
		map.deactivate();
	}

	public void onDestroy() {
		map.deactivate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Loaded here means first given a size; the SDK waits until the map has finished loading.
		if (oldw == 0 && oldh == 0 && map.loadedListener != null) {
			map.loadedListener.onMapLoaded();
		}
	}

	private double worldSize() {
		return 256 * Math.pow(2, map.zoom);
	}

	/** World pixel {x, y} of a point (Web Mercator). */
	private double[] world(LatLng p) {
		double size = worldSize();
		double sin = Math.sin(Math.toRadians(p.latitude));
		double x = (p.longitude + 180) / 360 * size;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
		return new double[] {x, y};
	}

	/** Screen pixel of a point. */
	private PointF screen(LatLng p) {
		double[] w = world(p), c = world(map.center);
		return new PointF((float) (w[0] - c[0] + getWidth() / 2.0), (float) (w[1] - c[1] + getHeight() / 2.0));
	}

	/** The point under a screen pixel. */
	private LatLng latLng(float sx, float sy) {
		double size = worldSize();
		double[] c = world(map.center);
		double x = c[0] + sx - getWidth() / 2.0, y = c[1] + sy - getHeight() / 2.0;
		double lng = x / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(lat, lng);
	}

	/** Metres to screen pixels at a latitude. */
	private float pixels(double metres, double latitude) {
		return (float) (metres * worldSize() / (2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude))));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffe8e4d8);
		for (CircleOptions c : map.circles) {
			if (c.center == null) {
				continue;
			}
			PointF p = screen(c.center);
			float r = pixels(c.radius, c.center.latitude);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(c.fillColor);
			canvas.drawCircle(p.x, p.y, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(c.strokeColor);
			canvas.drawCircle(p.x, p.y, r, paint);
		}
		Location me = map.myLocation;
		if (me != null) {
			LatLng at = new LatLng(me.getLatitude(), me.getLongitude());
			PointF p = screen(at);
			float r = pixels(me.getAccuracy(), at.latitude);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(map.myLocationStyle.fillColor);
			canvas.drawCircle(p.x, p.y, r, paint);
			if (map.myLocationStyle.strokeWidth > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(map.myLocationStyle.strokeWidth);
				paint.setColor(map.myLocationStyle.strokeColor);
				canvas.drawCircle(p.x, p.y, r, paint);
			}
			drawIcon(canvas, map.myLocationStyle.icon, p, 0xff1a73e8);
		}
		for (Marker m : map.markers) {
			if (m.getPosition() != null) {
				drawIcon(canvas, m.icon, screen(m.getPosition()), 0xffd93025);
			}
		}
		View info = infoWindow();
		if (info != null) {
			PointF p = screen(infoMarker.getPosition());
			canvas.save();
			canvas.translate(p.x - info.getWidth() / 2f, p.y - touchRadius() - info.getHeight());
			info.draw(canvas);
			canvas.restore();
		}
	}

	/** An icon centred on p, or a dot of the given colour when there is none. */
	private void drawIcon(Canvas canvas, BitmapDescriptor icon, PointF p, int color) {
		Bitmap b = icon == null ? null : icon.getBitmap(getResources());
		if (b != null) {
			canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f, null);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawCircle(p.x, p.y, touchRadius() / 2, paint);
		}
	}

	private float touchRadius() {
		return 24 * getResources().getDisplayMetrics().density;
	}

	/** The adapter's view for the marker whose info window is shown, measured and laid out. */
	private View infoWindow() {
		Marker shown = null;
		for (Marker m : map.markers) {
			if (m.isInfoWindowShown() && m.getPosition() != null) {
				shown = m;
			}
		}
		if (shown != infoMarker) {
			infoMarker = shown;
			infoView = null;
			AMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
			if (shown != null && adapter != null) {
				infoView = adapter.getInfoWindow(shown);
				if (infoView == null) {
					infoView = adapter.getInfoContents(shown);
				}
			}
			if (infoView != null) {
				int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				infoView.measure(any, any);
				infoView.layout(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
			}
		}
		return infoView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every gesture is swallowed and only the lifting finger counts, so the map cannot be
		// panned or zoomed by touch, unlike the SDK.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float x = event.getX(), y = event.getY();
		View info = infoWindow();
		if (info != null) {
			PointF p = screen(infoMarker.getPosition());
			float left = p.x - info.getWidth() / 2f, bottom = p.y - touchRadius();
			if (x >= left && x <= left + info.getWidth() && y >= bottom - info.getHeight() && y <= bottom) {
				if (map.infoWindowClickListener != null) {
					map.infoWindowClickListener.onInfoWindowClick(infoMarker);
				}
				return true;
			}
		}
		Marker hit = null;
		float best = touchRadius();
		for (Marker m : map.markers) {
			if (m.getPosition() != null) {
				PointF p = screen(m.getPosition());
				float d = (float) Math.hypot(p.x - x, p.y - y);
				if (d <= best) {
					best = d;
					hit = m;
				}
			}
		}
		if (hit != null) {
			if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(hit)) {
				hit.showInfoWindow();
			}
		} else if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(latLng(x, y));
		}
		return true;
	}
}
