/*
 * Stand-in for Google Play services' SupportMapFragment (com.google.android.gms.maps), whose map
 * works only through the Play services app on a device. This fragment shows a plain light
 * placeholder where the map would be, with the GoogleMap's polylines and markers drawn on it at
 * their places around the camera target (Web Mercator, 256 dp world at zoom 0). getMapAsync answers
 * on the main looper once the fragment's view exists, whether it is called before or after
 * onCreateView.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();

    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check is made here, while the real getMapAsync throws
        // IllegalStateException when it is called off the main thread.
        callbacks.add(callback);
        if (map.view != null) {
            answerLater();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new PlaceholderView(inflater.getContext(), map);
        if (!callbacks.isEmpty()) {
            answerLater();
        }
        return map.view;
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }

    private void answerLater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map.view == null) {
                    return;
                }
                List<OnMapReadyCallback> ready = new ArrayList<>(callbacks);
                callbacks.clear();
                for (OnMapReadyCallback callback : ready) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    private static class PlaceholderView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlaceholderView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(0xffe8e4d8);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (Polyline line : map.getPolylines()) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                float[] prev = null;
                for (LatLng point : line.getPoints()) {
                    float[] xy = toScreen(point, density);
                    if (prev != null) {
                        canvas.drawLine(prev[0], prev[1], xy[0], xy[1], paint);
                    }
                    prev = xy;
                }
            }
            for (Marker marker : map.getMarkers()) {
                if (marker.getPosition() == null) {
                    continue;
                }
                float[] xy = toScreen(marker.getPosition(), density);
                Drawable icon = iconOf(marker.getIcon());
                // With no icon this draws a red dot of radius 6 dp, while the real map draws its
                // default marker pin for a marker without an icon.
                if (icon == null) {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(xy[0], xy[1], 6 * density, paint);
                    continue;
                }
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                int left = Math.round(xy[0] - marker.getAnchorU() * w);
                int top = Math.round(xy[1] - marker.getAnchorV() * h);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            }
        }

        private Drawable iconOf(BitmapDescriptor descriptor) {
            if (descriptor == null) {
                return null;
            }
            if (descriptor.getBitmap() != null) {
                return new BitmapDrawable(getResources(), descriptor.getBitmap());
            }
            return ContextCompat.getDrawable(getContext(), descriptor.getResourceId());
        }

        /** Web Mercator: the point's place in pixels, the camera target at the view's centre. */
        private float[] toScreen(LatLng point, float density) {
            double world = 256 * density * Math.pow(2, map.getCameraPosition().zoom);
            LatLng target = map.getCameraPosition().target;
            double x = (point.longitude - target.longitude) / 360.0 * world;
            double y = (mercatorY(target.latitude) - mercatorY(point.latitude)) * world;
            return new float[]{(float) (getWidth() / 2.0 + x), (float) (getHeight() / 2.0 + y)};
        }

        private static double mercatorY(double latitude) {
            double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
            return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }
    }
}
