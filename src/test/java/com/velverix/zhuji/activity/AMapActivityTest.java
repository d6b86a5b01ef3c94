/*
 * Checks how AMapActivity reacts to location fixes. A fix built with 0 places the marker at 23.13,
 * 113.33 and draws a four-point polygon whose first hole is a circle centred there. A fix built
 * with 12 leaves both the marker and the polygon null.
 */
package com.velverix.zhuji.activity;

import com.amap.api.maps.model.CircleHoleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.velverix.zhuji.Harness;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AMapActivityTest extends Harness {

    /**
     * Reads the private polygon field by reflection because the test has no other handle on it. It
     * stays null when a fix draws nothing.
     */
    private static Polygon polygon(AMapActivity map) throws Exception {
        Field field = AMapActivity.class.getDeclaredField("polygon");
        field.setAccessible(true);
        return (Polygon) field.get(map);
    }

    @Test
    public void ownPositionIsMarkedInsideA16KmCircle() throws Exception {
        AMapActivity map = open(AMapActivity.class);

        map.onLocationChanged(fix(0));

        LatLng here = new LatLng(23.13, 113.33);
        assertEquals(here, map.marker.getPosition());
        // The reach is the first hole cut into the polygon, and its radius of 1600 is compared
        // with zero tolerance.
        CircleHoleOptions reach = (CircleHoleOptions) polygon(map).getHoleOptions().get(0);
        assertEquals(here, reach.getCenter());
        assertEquals(1600, reach.getRadius(), 0);
        assertEquals(4, polygon(map).getPoints().size());
    }

    @Test
    public void failedFixDrawsNothing() throws Exception {
        AMapActivity map = open(AMapActivity.class);

        map.onLocationChanged(fix(12));

        assertNull(map.marker);
        assertNull(polygon(map));
    }
}
