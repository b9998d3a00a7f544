package com.dalterex.app.core.libs.maps.localtion;

/**
 * A coarse outline of mainland China (with Hainan and Hong Kong, without Taiwan) in WGS-84
 * degrees, for PositionUtil.outOfChina: inside it the GCJ-02 offset applies. The vertices run
 * clockwise from the northern tip; latitudes[i] and longitudes[i] are one vertex, and the last
 * joins the first. Land borders are followed only roughly (to tens of kilometres) and the coast
 * is kept a little offshore, so a point near a border or in coastal waters may fall either side.
 */
public class BorderChina {

    public static final double[] latitudes = {
            // north tip, then east along the Amur
            53.56, 53.00, 52.00, 50.20, 49.40, 48.40, 47.70, 48.45,
            // Ussuri, Lake Khanka, Tumen
            47.60, 46.00, 45.10, 44.90, 44.00, 42.90, 42.40,
            // North Korea border
            42.00, 41.40, 39.85,
            // coast (kept offshore, west of Korea and Taiwan)
            39.50, 38.30, 37.50, 36.00, 34.60, 31.80, 30.10, 28.00, 26.50, 25.00, 23.50, 22.20,
            21.40,
            // Leizhou and Hainan
            20.20, 18.60, 18.00, 18.50, 19.70, 21.40, 21.55,
            // Vietnam, Laos, Myanmar borders
            22.50, 22.90, 22.50, 22.60, 21.15, 21.60, 22.20, 23.10, 24.00, 25.30, 26.40, 27.70,
            28.30,
            // Himalaya: Tibet's southern edge
            29.20, 27.80, 28.00, 27.30, 28.20, 28.80, 30.20, 31.00, 32.50,
            // Kashmir, Pamir, Tian Shan
            34.30, 35.50, 36.90, 37.30, 38.60, 39.50, 40.20, 40.70, 41.30, 42.10, 43.00,
            // Kazakhstan, Altai
            44.90, 45.30, 47.10, 47.20, 48.50, 49.15,
            // Mongolia border
            47.80, 45.30, 44.50, 42.70, 42.60, 41.60, 42.40, 42.80, 43.70, 45.00, 45.60, 46.70,
            47.10, 47.70, 48.00,
            // Argun river back to the north tip
            49.60, 49.90, 50.30, 51.60, 52.60, 53.30
    };

    public static final double[] longitudes = {
            // north tip, then east along the Amur
            123.30, 125.50, 126.80, 127.60, 129.50, 131.00, 132.60, 134.75,
            // Ussuri, Lake Khanka, Tumen
            134.50, 133.80, 133.00, 131.80, 131.25, 131.10, 130.60,
            // North Korea border
            128.10, 126.50, 124.25,
            // coast (kept offshore, west of Korea and Taiwan)
            123.70, 121.60, 122.90, 121.20, 120.40, 122.10, 122.90, 121.80, 120.30, 119.20, 117.30,
            114.30, 112.00,
            // Leizhou and Hainan
            111.20, 110.60, 109.50, 108.50, 108.50, 109.30, 108.00,
            // Vietnam, Laos, Myanmar borders
            106.60, 105.40, 103.90, 102.20, 101.20, 100.10, 99.20, 98.90, 97.60, 98.20, 98.70,
            98.60, 97.50,
            // Himalaya: Tibet's southern edge
            96.10, 91.70, 89.00, 88.80, 86.50, 84.20, 81.20, 79.00, 78.40,
            // Kashmir, Pamir, Tian Shan
            78.80, 77.80, 75.40, 74.80, 73.80, 73.60, 74.80, 76.20, 77.80, 80.20, 80.70,
            // Kazakhstan, Altai
            80.00, 82.50, 83.00, 85.50, 86.60, 87.40,
            // Mongolia border
            90.20, 90.90, 93.30, 96.40, 100.80, 104.70, 108.00, 110.50, 111.90, 113.60, 116.00,
            118.90, 119.80, 118.50, 117.40,
            // Argun river back to the north tip
            116.70, 117.90, 119.30, 120.30, 120.50, 121.70
    };
}
