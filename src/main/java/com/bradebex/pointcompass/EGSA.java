/*
 * Converts between EGSA grid coordinates (easting and northing) and latitude and longitude in
 * decimal degrees, with each method retracing the other's steps in reverse. egsa_to_coo inverts a
 * transverse Mercator projection about the 24° central meridian to get a latitude and longitude on
 * the ellipsoid. It then turns them into Earth-centred X, Y, Z, applies a fixed shift of DX, DY
 * and DZ, and iterates back to latitude and longitude. coo_to_egsa applies the opposite shift
 * first and then projects forward. Both methods are static, share only the constants, and return a
 * new two-element array.
 */
package com.bradebex.pointcompass;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

public class EGSA {

    /**
     * Scale factor of the projection: northings are divided by it on the way in, and both grid
     * values are multiplied by it on the way out.
     */
    static final double PC_GR87_KAPPA = 0.9996;
    static final double PC_GR87_LAMBDA0 = 0.41887902047863906; // central meridian, 24 degrees in radians
    /**
     * False easting, added so that points west of the central meridian still get positive
     * eastings; the false northing below is zero.
     */
    static final double PC_GR87_XOFFSET = 500000.0;
    static final double PC_GR87_YOFFSET = 0.0;
    static final double GE_WGS84_F_INV = 298.257223563;
    static final double GE_WGS84_Alpha = 6378137.0;
    /**
     * Datum shift: coo_to_egsa adds DX and subtracts DY and DZ, while egsa_to_coo does the
     * opposite, so the two shifts cancel.
     */
    static final double GS_GR87_DX = 199.72;
    static final double GS_GR87_DY = 74.03;
    static final double GS_GR87_DZ = 246.02;

    /**
     * Returns {latitude, longitude} in decimal degrees. The grid point is first unprojected, then
     * moved by the datum shift and converted again, so the result is the position after the shift.
     */
    public static double[] egsa_to_coo(double Eastings, double Northings){

        double[] lat_lng = new double[2];

        int max_iter = 100;
        int cont = 0;

        double A = PC_GR87_KAPPA; //scale factor

        double AdjustedEasting = Eastings - PC_GR87_XOFFSET;
        double AdjustedNorthing = Northings - PC_GR87_YOFFSET;

        // Mo is the meridian arc length to reach; dividing it by Alpha gives a first latitude
        // guess in radians, e.g. a northing of 4,200,000 gives about 0.659 rad.
        double Mo = AdjustedNorthing / A;
        double phi1 = Mo / GE_WGS84_Alpha;

        // Ten times the start value makes the loop run unless phi1 is zero; a northing equal to
        // the false northing gives phi1 = 0, which is already the answer.
        double phi1_2 = 10 * phi1; //pseydofiles

        // footpoint latitude from the meridian arc length
        while (abs(phi1 - phi1_2) > 1e-17 && cont < max_iter ){
            cont ++;
            phi1_2 = phi1;
            // m is the gap between the target arc length and the arc length at the current phi1;
            // dividing it by the radius r1 turns it into a latitude step. The 1e-17 tolerance in
            // effect requires two equal doubles, so the 100-pass cap is what ends the loop if the
            // last bit keeps changing.
            double m = Mo-(6335439.3272928195 * (1.005052501779249*phi1 - 0.002531554291155504 * sin(2*phi1) + 2.6571272069282254e-06 * sin(4*phi1) - 3.469529910082657e-09 * sin(6*phi1) + 4.837237146794597e-12 * sin(8*phi1)));
            double r1 = GE_WGS84_Alpha / sqrt(1.0 - 0.00669437999014133 * sin(phi1) * sin(phi1));
            phi1 = (m / r1) + phi1;


        }


        double r1 = GE_WGS84_Alpha / sqrt(1.0 - sin(phi1) * 0.00669437999014133 * sin(phi1));

        double tf = tan(phi1);

        double sf1 = 0.006739496742276449 * cos(phi1) * cos(phi1);

        double vv1 = r1 * A;

        // From here AdjustedEasting is the easting as a fraction of the scaled radius, the small
        // quantity whose powers the series below use.
        AdjustedEasting /= vv1;

        double l  = AdjustedEasting * AdjustedEasting;

        // phi and lambda are nested polynomials in l (the squared easting fraction), evaluated
        // Horner style and then added to the footpoint latitude and to the central meridian.
        double phi = (tf * 3 * tf + 5 + sf1 * 6 - 3*sf1*sf1 - tf*6*tf*sf1 - 9 * tf*tf*sf1*sf1) / 24;
        phi = (-(45*tf*tf*tf*tf + (90*tf*tf + 61.0)) * l / 720.0) + phi;
        phi = (phi * l - (sf1 + 1) / 2) * l * tf + phi1;

        double lambda  = (sf1 * 6 + 5 + 28*tf*tf + 8*tf*tf*sf1 + 24 * tf * tf*tf*tf) * l/120 - (2 * tf * tf + 1 + sf1) / 6;
        lambda  = (lambda * l + 1) * AdjustedEasting / cos(phi1) + PC_GR87_LAMBDA0;


        double a = GE_WGS84_Alpha;


        double Ox, Oy, Oz, shiftedX, shiftedY, shiftedZ;

        // Geodetic to Earth-centred Cartesian: en is the radius of curvature at phi, and the
        // height above the ellipsoid is taken as zero.
        double en = a / (sqrt(1-(sin(phi)*0.00669437999014133*sin(phi))));
        Ox = cos(phi) * en * (cos(lambda));
        Oy = cos(phi) * en * (sin(lambda));
        Oz = (en * 0.9933056200098587 * (sin(phi)));


        double lngWGS84 = 0, latWGS84 = 0;

        shiftedX = (Ox - GS_GR87_DX);
        shiftedY = (Oy + GS_GR87_DY);
        shiftedZ = (Oz + GS_GR87_DZ);
        double p, phiWGS84 = 0;


        // atan only covers ±90°. When shiftedX is within 1 mm of zero, the sign of shiftedY picks
        // ±90° directly.
        if (abs(shiftedX) > 0.001)
            lngWGS84 = (atan(shiftedY/shiftedX));
        else {
            if (shiftedY >0)
                lngWGS84 = (PI/2.0);
            else
                lngWGS84 =(-PI/2.0);
        }

        if (shiftedX <0) {
            lngWGS84 = PI-lngWGS84;
        }

        // p is the distance from the polar axis. If it is 0 and shiftedZ is not, shiftedZ/p is
        // infinite and atan returns ±90°.
        p = (sqrt (shiftedX*shiftedX + shiftedY*shiftedY));
        phiWGS84 = atan (1.0067394967422765*shiftedZ/p);


        // iterate until the radius of curvature settles
        int cont2 = 0;
        double nn = a;
        double nn_prev = Double.MAX_VALUE;
        // Each pass recomputes the radius from the current latitude and the latitude from that
        // radius. The loop ends when the radius moves by no more than 0.00005 m, or after 100
        // passes. Starting nn_prev at MAX_VALUE makes the first pass always run.
        while (abs(nn-nn_prev) > 0.00005 && cont2 < max_iter)
        {
            cont2++;
            double nn_next = (a/(sqrt(1-(sin(phiWGS84)*0.00669437999014133*sin(phiWGS84)))));
            phiWGS84 = (atan((shiftedZ+(0.00669437999014133*nn_next*sin(phiWGS84))) / p ));
            nn_prev = nn;
            nn = nn_next;

        }



        // Radians to degrees; index 0 holds latitude and index 1 holds longitude.
        latWGS84 = (180*phiWGS84/PI);
        lngWGS84 = 180*lngWGS84/PI;

        lat_lng[0] = latWGS84;
        lat_lng[1] = lngWGS84;
        return lat_lng;

    }


    /**
     * Returns {easting, northing} for a latitude and longitude in decimal degrees. It mirrors
     * egsa_to_coo in reverse: Cartesian, shift, back to latitude, then the forward projection.
     */
    public static double[] coo_to_egsa(double lat, double lng){
        double[] egsa_x_y = new double[2];

        double a = GE_WGS84_Alpha;

        double phi = lat * PI / 180.0;
        double lambda = lng * PI / 180.0;

        double Ox, Oy, Oz, shiftedX, shiftedY, shiftedZ;

        double en = a / (sqrt(1.0-(sin(phi)*0.00669437999014133*sin(phi))));


        Ox = cos(phi) * en * (cos(lambda));
        Oy = cos(phi) * en * (sin(lambda));
        Oz = (en * 0.9933056200098587 * (sin(phi)));

        double lambdaGR87 = 0;

        shiftedX = (Ox + GS_GR87_DX);
        shiftedY = (Oy - GS_GR87_DY);
        shiftedZ = (Oz - GS_GR87_DZ);

        if (abs(shiftedX) > 0.001)
            lambdaGR87 = (atan(shiftedY/shiftedX));
        else {
            if (shiftedY > 0)
                lambdaGR87 = (PI/2.0);
            else
                lambdaGR87 =(-PI/2.0);
        }

        if (shiftedX < 0) {
            lambdaGR87 = PI-lambdaGR87;
        }


        double p = (sqrt (shiftedX*shiftedX + shiftedY*shiftedY));
        double phiGR87 = atan (1.0067394967422765*shiftedZ/p); //initial approximation

        double nn = a;
        double nn_prev = Double.MAX_VALUE;

        int max_iter = 100;
        int cont = 0;
        // iterate until the radius of curvature settles
        while (abs(nn-nn_prev) > 0.00005 && cont < max_iter)
        {
            cont++;
            double nn_next = (a/(sqrt(1.0- (sin(phiGR87)*0.00669437999014133*sin(phiGR87)))));
            phiGR87 = (atan((shiftedZ+(0.00669437999014133*nn_next*sin(phiGR87))) / p ));
            nn_prev = nn;
            nn = nn_next;

        }
        //after the exit of while phiGR87 holds the latitude in radians


        double phi1 = phiGR87;
        // Longitude relative to the 24° central meridian; e.g. 23.7° gives about -0.0052 rad, so
        // such points get eastings under 500000.
        double Difflong = lambdaGR87 - PC_GR87_LAMBDA0;

        double tf1 = 0,sf1 = 0,v,Mf = 0,r1;
        double Xl = 0.0,Yl = 0.0;

        tf1 = tan(phi1);

        // The same quantity as sf1 in egsa_to_coo, written here as a ratio of two constants.
        sf1 = cos(phi1) * 0.00669437999014133 * cos(phi1) / 0.9933056200098587;

        // v is the longitude difference scaled by cos(phi1); the X and Y series are in powers of
        // v.
        v =  Difflong * cos(phi1);

        r1 = a / sqrt(1.0 - 0.00669437999014133 * sin(phi1) * sin(phi1));

        // Mf is the meridian arc length at phi1, the same series that the loop in egsa_to_coo
        // solves for.
        Mf = 6335439.3272928195 * (1.005052501779249*phi1 - 0.002531554291155504 * sin(2*phi1) + 2.6571272069282254e-06 * sin(4*phi1) - 3.469529910082657e-09 * sin(6*phi1) + 4.837237146794597e-12 * sin(8*phi1));
        Xl = (((5 - 18*tf1*tf1 + tf1*tf1*tf1*tf1 + 14*sf1 - 58*tf1*tf1*sf1) * v*v / 120.0 + (1 - tf1*tf1 + sf1) / 6.0) * v*v + 1) * v;
        Yl = Mf + r1 * tf1 / 2.0 * v*v + r1 * tf1 / 24.0 * (5 - tf1*tf1 + 9 * sf1 + 4 *sf1*sf1) * v*v*v*v + r1 * tf1 / 720.0 * (61.0 - 58.0 * tf1*tf1) * v*v*v*v*v*v;



        // Xl is multiplied by r1 because its series is dimensionless, whereas Yl already carries
        // r1 and Mf. Both then get the scale factor and their offsets.
        Yl = Yl * PC_GR87_KAPPA + PC_GR87_YOFFSET;
        Xl = Xl * PC_GR87_KAPPA * r1 + PC_GR87_XOFFSET;
        egsa_x_y[0] = Xl;
        egsa_x_y[1] = Yl;

        return egsa_x_y;

    }

}
