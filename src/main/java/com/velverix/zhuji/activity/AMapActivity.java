/*
 * Shows the device's position on an AMap map that the user cannot pan, zoom, tilt or rotate.
 * onCreate passes the saved state to the MapView and calls initMap, which registers the activity
 * as the map's LocationSource. The map then calls activate, which starts a single high-accuracy
 * fix, and the result arrives in onLocationChanged. There a marker is placed, a shaded square is
 * drawn around the point with a circular hole cut out, and the camera is centred and then shifted.
 * The remaining lifecycle methods pass each event on to the MapView.
 */
package com.velverix.zhuji.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BaseHoleOptions;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleHoleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AMapActivity extends BaseActivity implements AMapLocationListener, LocationSource {

    @ViewInject(R.id.map)
    private MapView mapView;
    /**
     * Obtained from mapView in initMap. It also serves as the null guard that keeps that setup
     * from running twice.
     */
    private AMap aMap;
    private UiSettings settings;
    /**
     * Callback the map supplies in activate; deactivate clears it.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * Non-null only between activate and deactivate; activate checks it so a second activation
     * does not start another client.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Polygon polygon;
    Marker marker;

    /**
     * Returns the four corners of a box reaching longLen degrees east and west and widthLen
     * degrees north and south of center, in the order south-west, south-east, north-east,
     * north-west. With center (30.0, 120.0) and both lengths 0.05, the corners are (29.95,
     * 119.95), (29.95, 120.05), (30.05, 120.05) and (30.05, 119.95). Latitude is not clamped.
     */
    private List<LatLng> buildSquare(LatLng center, double longLen, double
            widthLen) {
        List<LatLng> latlngs = new ArrayList<LatLng>();
        latlngs.add(new LatLng(center.latitude - widthLen, center.longitude - longLen));
        latlngs.add(new LatLng(center.latitude - widthLen, center.longitude + longLen));
        latlngs.add(new LatLng(center.latitude + widthLen, center.longitude + longLen));
        latlngs.add(new LatLng(center.latitude + widthLen, center.longitude - longLen));
        return latlngs;
    }


    /**
     * settings is assigned only inside this guard, so the gesture lines below rely on the block
     * having run on the first call.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);// 设置定位监听
            // Enabling the location layer makes the map call activate on this LocationSource.
            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            settings = aMap.getUiSettings();//地图配置
        }

        // With scroll, zoom, tilt and rotate turned off, the camera stays where onLocationChanged
        // moves it; only the scale bar is shown.
        settings.setScrollGesturesEnabled(false);//滚动
        settings.setZoomGesturesEnabled(false);//缩放
        settings.setTiltGesturesEnabled(false);//倾斜
        settings.setRotateGesturesEnabled(false);//旋转
        settings.setZoomControlsEnabled(false);//缩放按钮
        settings.setScaleControlsEnabled(true);//比例尺
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        if (null == locationClient) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Only one fix is requested, so onLocationChanged normally runs once per activation.
            locationOption.setOnceLocation(true);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            // Stopping and destroying the client, then nulling it, lets a later activate build a
            // fresh one.
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        ViewUtils.inject(this);
        // The MapView receives the saved state before initMap calls getMap on it.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // A non-zero error code means there is no fix, and the callback then does nothing.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                LatLng position = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());


                /**
                 * 单独展示该位置
                 */
                marker = aMap.addMarker(new MarkerOptions().position(position)
                        .icon(BitmapDescriptorFactory.fromResource(
                                R.drawable.img_close_gray))
                        .anchor(0.5f, 0.5f));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));


                /**
                 * 遮罩区域
                 */
                PolygonOptions polygonOptions = new PolygonOptions()
                        .addAll(buildSquare(position, 0.05f, 0.05f))
                        .fillColor(Color.parseColor("#59000000"))
                        .strokeColor(Color.parseColor("#00000000"))
                        //设置多边形边框的线段宽度
                        .strokeWidth(0);
                // Each successful fix adds another marker and polygon; earlier ones are not
                // removed.
                polygon = aMap.addPolygon(polygonOptions);

                /**
                 * 可行动范围（圆形镂空）
                 */
                List<BaseHoleOptions> holes = new ArrayList<>();

                // The hole has radius 1600 around the same position, so the area inside it is
                // unshaded while the rest of the square stays shaded.
                CircleHoleOptions circleHoleOptions = new CircleHoleOptions();
                circleHoleOptions.center(position).radius(1600);
                holes.add(circleHoleOptions);


                polygon.setHoleOptions(holes);


                // Runs after the centring move, so the already centred view is offset by 300
                // pixels on the y axis and the fix no longer sits at the exact centre.
                aMap.moveCamera(CameraUpdateFactory.scrollBy(0, 300));
            }
        }
    }

    /**
     * Pause, resume, destroy and save-state are each forwarded to the MapView so it follows the
     * Activity lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
