/*
 * Checks EGSA.coo_to_egsa against one fixed point whose expected values allow 1.0 of error, then
 * checks that egsa_to_coo undoes it within 1e-6 at six points.
 */
package com.bradebex.pointcompass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EGSATest {

    @Test
    public void athensMatchesTheGrid() {
        double[] xy = EGSA.coo_to_egsa(37.9838, 23.7275);
        assertEquals(475921.0, xy[0], 1.0);
        assertEquals(4203765.1, xy[1], 1.0);
    }

    @Test
    public void roundTripReturnsTheStartPointAcrossGreece() {
        // Each pair is converted forward and back, and both values must match the start point.
        double[][] points = {{37.9838, 23.7275}, {40.6401, 22.9444}, {35.3387, 25.1442}, {39.6243, 19.9217}, {41.1171, 25.4053}, {36.4349, 28.2176}};
        for (double[] point : points) {
            double[] xy = EGSA.coo_to_egsa(point[0], point[1]);
            double[] back = EGSA.egsa_to_coo(xy[0], xy[1]);
            assertEquals(point[0], back[0], 1e-6);
            assertEquals(point[1], back[1], 1e-6);
        }
    }
}
