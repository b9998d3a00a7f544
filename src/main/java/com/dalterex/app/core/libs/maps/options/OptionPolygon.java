/*
 * Implements the map option interface for polygons, but both getters return null, so callers must
 * handle a null result on either SDK path.
 */
package com.dalterex.app.core.libs.maps.options;

import com.google.android.gms.maps.model.PolygonOptions;
import com.dalterex.app.core.libs.maps.IOption;

public class OptionPolygon implements IOption<PolygonOptions, com.baidu.mapapi.map.PolygonOptions> {
    @Override
    public com.baidu.mapapi.map.PolygonOptions getBaidu() {
        return null;
    }

    @Override
    public PolygonOptions getGoogle() {
        return null;
    }
}
