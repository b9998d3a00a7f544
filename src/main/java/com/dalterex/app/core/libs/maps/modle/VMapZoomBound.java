/*
 * Supplies fixed per-zoom tables giving how many degrees of latitude and longitude a map view of
 * mapW by mapH pixels covers. There is one table for Google and one for Baidu. The first getBounds
 * call fills both tables. getBoundByZoom picks a row for a camera zoom, and VMarker scales that
 * row's spans by a marker's pixel size to get the marker's extent on the ground.
 */
package com.dalterex.app.core.libs.maps.modle;

import java.util.ArrayList;

public class VMapZoomBound {
	public final float zoom;
	public final int mapW, mapH;
	/**
	 * These two values are kept with each row, but nothing in this code reads them.
	 */
	public final double wDistance, hDistance;
	/**
	 * Degrees covered by the full mapW by mapH view at this zoom; VMarker divides them by
	 * mapW/mapH to get degrees per pixel.
	 */
	public final double latSpan, lngSpan;

	public VMapZoomBound(float zoom, int mapW, int mapH, double wDistance,
			double hDistance, double latSpan, double lngSpan) {
		this.zoom = zoom;
		this.mapW = mapW;
		this.mapH = mapH;
		this.wDistance = wDistance;
		this.hDistance = hDistance;
		this.latSpan = latSpan;
		this.lngSpan = lngSpan;
	}

	/**
	 * Both tables are filled together, so an empty Google table means neither has been filled.
	 */
	private final static ArrayList<VMapZoomBound> boundsByGoogle = new ArrayList<VMapZoomBound>();
	private final static ArrayList<VMapZoomBound> boundsByBaidu = new ArrayList<VMapZoomBound>();

	public static ArrayList<VMapZoomBound> getBounds(MapType type) {
		if (boundsByGoogle.isEmpty()) {
			initZoomBound();
		}
		// Any type other than GOOGLE gets the Baidu table. The returned list is the shared static
		// table itself, so changes made through it affect every later lookup.
		return type == MapType.GOOGLE ? boundsByGoogle : boundsByBaidu;
	}

	/**
	 * Returns the first row whose zoom is strictly greater, so Google 10 and 10.5 both give the
	 * row for 11. A zoom past the table (Google 18 and up, Baidu 19 and up) falls back to the
	 * last row: zoom 18 for Google and zoom 19 for Baidu.
	 */
	public static VMapZoomBound getBoundByZoom(MapType type, float zoom) {
		ArrayList<VMapZoomBound> bounds = getBounds(type);
		for (VMapZoomBound bound : bounds) {
			// The loop relies on rows being in ascending zoom order. Below the first row, for
			// example Baidu zoom 2.5, the first row (zoom 4) is returned.
			if (bound.zoom > zoom)
				return bound;
		}
		return bounds.get(bounds.size() - 1);
	}

	private static void initZoomBound() {
		// Google rows run from zoom 2 to 18 and all use a 720 by 1134 view; each step roughly
		// halves both spans.
		boundsByGoogle.add(new VMapZoomBound(2, 720, 1134, 6296761.0,
				29150177.0, 162.0787280, 196.62759000));
		boundsByGoogle.add(new VMapZoomBound(3, 720, 1134, 4897547.0, 9864947.0,
				124.7383280, 107.97415700));
		boundsByGoogle.add(new VMapZoomBound(4, 720, 1134, 3208302.0, 5347525.0,
				82.5817420, 36.07082400));
		boundsByGoogle.add(new VMapZoomBound(5, 720, 1134, 1720291.0, 2734141.0,
				44.2803160, 18.44268500));
		boundsByGoogle.add(new VMapZoomBound(6, 720, 1134, 875402.0, 1374937.0,
				16.6268540, 8.99606600));
		boundsByGoogle.add(new VMapZoomBound(7, 720, 1134, 439631.0, 688462.0,
				7.3046400, 4.46829800));
		boundsByGoogle.add(new VMapZoomBound(8, 720, 1134, 220058.0, 344356.0,
				3.4428820, 2.23065900));
		boundsByGoogle.add(new VMapZoomBound(9, 720, 1134, 110059.0, 172193.0,
				1.6741800, 1.11482200));
		boundsByGoogle.add(new VMapZoomBound(10, 720, 1134, 55033.0, 86099.0,
				0.8204300, 0.55734600));
		boundsByGoogle.add(new VMapZoomBound(11, 720, 1134, 27517.0, 43050.0,
				0.4088800, 0.27868300));
		boundsByGoogle.add(new VMapZoomBound(12, 720, 1134, 13578.0, 21525.0,
				0.20142100, 0.13934100));
		boundsByGoogle.add(new VMapZoomBound(13, 720, 1134, 6879.0, 10762.0,
				0.10195300, 0.06967200));
		boundsByGoogle.add(new VMapZoomBound(14, 720, 1134, 3440.0, 5381.0,
				0.05097600, 0.03484400));
		boundsByGoogle.add(new VMapZoomBound(15, 720, 1134, 1720.0, 2691.0,
				0.02547000, 0.01742300));
		boundsByGoogle.add(new VMapZoomBound(16, 720, 1134, 860.0, 1345.0,
				0.01680300, 0.00870600));
		boundsByGoogle.add(new VMapZoomBound(17, 720, 1134, 430.0, 673.0,
				0.00636900, 0.00436800));
		boundsByGoogle.add(new VMapZoomBound(18, 720, 1134, 215.0, 336.0,
				0.00318500, 0.00218400));
		/** baidu **/
		boundsByBaidu.add(new VMapZoomBound(4, 1080, 1012, 5368946.18607386,
				10230033.157814404, 92.00097129794096, 117.3249158504323));
		boundsByBaidu.add(new VMapZoomBound(5, 1080, 1012, 4492715.474817472,
				5526260.591627096, 49.69888801711918, 58.66245793899219));
		boundsByBaidu.add(new VMapZoomBound(6, 1080, 1012, 2674223.4186344696,
				2819922.3163014194, 25.36018115437311, 29.331228969312434));
		boundsByBaidu.add(new VMapZoomBound(7, 1080, 1012, 1428755.4137467274,
				1417220.3633440202, 12.745366268979108, 14.66561897133927));
		boundsByBaidu.add(new VMapZoomBound(8, 1080, 1012, 734722.7221254617,
				709520.8848919851, 6.380885774125925, 7.332804994142094));
		boundsByBaidu.add(new VMapZoomBound(9, 1080, 1012, 372091.453178902,
				354874.57708712394, 3.1914652548334033, 3.666406988598581));
		boundsByBaidu.add(new VMapZoomBound(10, 1080, 1012, 187181.56432695215,
				177451.56270317128, 1.5958609980790577, 1.8331990027717353));
		boundsByBaidu.add(new VMapZoomBound(11, 1080, 1012, 93869.23391607258,
				88728.49646123032, 0.797946546672069, 0.9166039929134229));
		boundsByBaidu.add(new VMapZoomBound(12, 1080, 1012, 47002.90335404894,
				44364.00865085466, 0.39897527933072396, 0.4582975049291491));
		boundsByBaidu.add(new VMapZoomBound(13, 1080, 1012, 23518.542066164042,
				22182.031529911466, 0.19948789651241938, 0.22914875246458166));
		boundsByBaidu.add(new VMapZoomBound(14, 1080, 1012, 11763.993261242418,
				11091.483590013251, 0.09974814941531918, 0.11457886775984605));
		boundsByBaidu.add(new VMapZoomBound(15, 1080, 1012, 4159.642778921842,
				3922.6659973959763, 0.035269052716458305, 0.0405045954315284));
		boundsByBaidu.add(new VMapZoomBound(16, 1080, 1012, 2942.9491924955078,
				2772.8711697115177, 0.024937039802875205, 0.028646962703732015));
		boundsByBaidu.add(new VMapZoomBound(17, 1080, 1012, 1470.618443593591,
				1385.5075484403887, 0.012468519962666846, 0.014318989824317896));
		boundsByBaidu.add(new VMapZoomBound(18, 1080, 1012, 736.2484157223294,
				694.1458035761315, 0.00623426017951445, 0.007159494912158948));
		// Baidu rows run from zoom 4 to 19 and all use a 1080 by 1012 view; this last row is the
		// fallback for any higher zoom.
		boundsByBaidu.add(new VMapZoomBound(19, 1080, 1012, 367.20571987310615,
				348.0009039066289, 0.0031213028602365966, 0.003584238983634691));

	}

}
