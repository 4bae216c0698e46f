package com.bradebex.pointcompass;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

/**
 * Converts between GR87 grid coordinates and WGS84 latitude/longitude in degrees. The two public
 * methods run the same steps in opposite order and must stay mirror images.
 */
public class EGSA {

    static final double PC_GR87_KAPPA = 0.9996;
    static final double PC_GR87_LAMBDA0 = 0.41887902047863906; // central meridian, 24 degrees in radians
    static final double PC_GR87_XOFFSET = 500000.0;
    static final double PC_GR87_YOFFSET = 0.0;
    static final double GE_WGS84_F_INV = 298.257223563;
    static final double GE_WGS84_Alpha = 6378137.0;
    static final double GS_GR87_DX = 199.72;
    static final double GS_GR87_DY = 74.03;
    static final double GS_GR87_DZ = 246.02;

    /**
     * Takes grid easting and northing in metres and returns WGS84 degrees. Every loop is capped at
     * max_iter, so the method always returns, even if a series has not settled.
     */
    public static double[] egsa_to_coo(double Eastings, double Northings){

        double[] lat_lng = new double[2];

        int max_iter = 100;
        int cont = 0;

        double A = PC_GR87_KAPPA; //scale factor

        double AdjustedEasting = Eastings - PC_GR87_XOFFSET;
        double AdjustedNorthing = Northings - PC_GR87_YOFFSET;

        double Mo = AdjustedNorthing / A;
        double phi1 = Mo / GE_WGS84_Alpha;

        // When Northings equals the offset, phi1 is 0, the loop is skipped, and 0 is already the
        // answer.
        double phi1_2 = 10 * phi1; //pseydofiles

        // footpoint latitude from the meridian arc length
        while (abs(phi1 - phi1_2) > 1e-17 && cont < max_iter ){
            // For phi1 above about 0.1 rad, any change is larger than 1e-17. The loop therefore
            // runs until phi1 stops changing exactly, and max_iter stops it if it keeps flipping
            // in the last bit.
            cont ++;
            phi1_2 = phi1;
            // This arc-length series is repeated verbatim in coo_to_egsa. Change both together, or
            // a round trip will no longer return the starting point.
            double m = Mo-(6335439.3272928195 * (1.005052501779249*phi1 - 0.002531554291155504 * sin(2*phi1) + 2.6571272069282254e-06 * sin(4*phi1) - 3.469529910082657e-09 * sin(6*phi1) + 4.837237146794597e-12 * sin(8*phi1)));
            double r1 = GE_WGS84_Alpha / sqrt(1.0 - 0.00669437999014133 * sin(phi1) * sin(phi1));
            phi1 = (m / r1) + phi1;


        }


        // The loop's r1 belonged to the previous phi1; this one uses the final value.
        double r1 = GE_WGS84_Alpha / sqrt(1.0 - sin(phi1) * 0.00669437999014133 * sin(phi1));

        double tf = tan(phi1);

        double sf1 = 0.006739496742276449 * cos(phi1) * cos(phi1);

        double vv1 = r1 * A;

        // Dividing by scale times radius makes the easting dimensionless, so l and the series
        // below are pure numbers. For example, Eastings 500000 gives 0 here, so lambda is exactly
        // PC_GR87_LAMBDA0 before the datum shift.
        AdjustedEasting /= vv1;

        double l  = AdjustedEasting * AdjustedEasting;

        double phi = (tf * 3 * tf + 5 + sf1 * 6 - 3*sf1*sf1 - tf*6*tf*sf1 - 9 * tf*tf*sf1*sf1) / 24;
        phi = (-(45*tf*tf*tf*tf + (90*tf*tf + 61.0)) * l / 720.0) + phi;
        phi = (phi * l - (sf1 + 1) / 2) * l * tf + phi1;

        double lambda  = (sf1 * 6 + 5 + 28*tf*tf + 8*tf*tf*sf1 + 24 * tf * tf*tf*tf) * l/120 - (2 * tf * tf + 1 + sf1) / 6;
        lambda  = (lambda * l + 1) * AdjustedEasting / cos(phi1) + PC_GR87_LAMBDA0;


        double a = GE_WGS84_Alpha;


        double Ox, Oy, Oz, size, Apo, deut, tris;

        // Geodetic to Cartesian coordinates. Oz uses 1 minus the factor inside en.
        double en = a / (sqrt(1-(sin(phi)*0.00669437999014133*sin(phi))));
        Ox = cos(phi) * en * (cos(lambda));
        Oy = cos(phi) * en * (sin(lambda));
        Oz = (en * 0.9933056200098587 * (sin(phi)));


        double lngWGS84 = 0, latWGS84 = 0;

        // These signs are opposite to coo_to_egsa. Swapping them would double the shift instead of
        // undoing it.
        tris = (Ox - GS_GR87_DX);
        deut = (Oy + GS_GR87_DY);
        size = (Oz + GS_GR87_DZ);
        double p, OxWGS84 = 0;


        Apo = 0;
        if (abs(size)<a)
            Apo = (asin(size/(a)));
        // atan only covers ±90°. When tris is within 1 mm of zero, the sign of deut picks ±90°
        // directly.
        if (abs(tris) > 0.001)
            lngWGS84 = (atan(deut/tris));
        else {
            if (deut >0)
                lngWGS84 = (PI/2.0);
            else
                lngWGS84 =(-PI/2.0);
        }

        if (tris <0) {
            lngWGS84 = PI-lngWGS84;
        }

        // p is the distance from the polar axis. If it is 0 and size is not, size/p is infinite
        // and atan returns ±90°.
        p = (sqrt (tris*tris + deut*deut));
        OxWGS84 = atan (1.0067394967422765*size/p);


        // iterate until the radius of curvature settles
        int cont2 = 0;
        // nn_prev starts at MAX_VALUE so the first test always passes. The loop stops once the
        // radius moves less than 0.05 mm between passes.
        double nn = a;
        double nn_prev = Double.MAX_VALUE;
        while (abs(nn-nn_prev) > 0.00005 && cont2 < max_iter)
        {
            cont2++;
            double nn_next = (a/(sqrt(1-(sin(OxWGS84)*0.00669437999014133*sin(OxWGS84)))));
            OxWGS84 = (atan((size+(0.00669437999014133*nn_next*sin(OxWGS84))) / p ));
            nn_prev = nn;
            nn = nn_next;

        }



        // The result is [latitude, longitude] in degrees.
        latWGS84 = (180*OxWGS84/PI);
        lngWGS84 = 180*lngWGS84/PI;

        lat_lng[0] = latWGS84;
        lat_lng[1] = lngWGS84;
        return lat_lng;

    }


    /**
     * Inverse of egsa_to_coo: takes degrees and returns [easting, northing] in metres.
     */
    public static double[] coo_to_egsa(double lat, double lng){
        double[] egsa_x_y = new double[2];

        double a = GE_WGS84_Alpha;

        double phi = lat * PI / 180.0;
        double lambda = lng * PI / 180.0;

        double Ox, Oy, Oz, size, Apo, deut, tris;

        double en = a / (sqrt(1.0-(sin(phi)*0.00669437999014133*sin(phi))));


        Ox = cos(phi) * en * (cos(lambda));
        Oy = cos(phi) * en * (sin(lambda));
        Oz = (en * 0.9933056200098587 * (sin(phi)));

        double lngWGS84 = 0;

        // These signs are opposite to egsa_to_coo; the two shifts must cancel.
        tris = (Ox + GS_GR87_DX);
        deut = (Oy - GS_GR87_DY);
        size = (Oz - GS_GR87_DZ);

        Apo = 0;
        if (abs(size) < a)
            Apo = (asin(size/a));
        if (abs(tris) > 0.001)
            lngWGS84 = (atan(deut/tris));
        else {
            if (deut > 0)
                lngWGS84 = (PI/2.0);
            else
                lngWGS84 =(-PI/2.0);
        }

        if (tris < 0) {
            lngWGS84 = PI-lngWGS84;
        }


        double p = (sqrt (tris*tris + deut*deut));
        double Of = atan (1.0067394967422765*size/p); //initial approximation

        double nn = a;
        double nn_prev = Double.MAX_VALUE;

        int max_iter = 100;
        int cont = 0;
        // iterate until the radius of curvature settles
        while (abs(nn-nn_prev) > 0.00005 && cont < max_iter)
        {
            cont++;
            double nn_next = (a/(sqrt(1.0- (sin(Of)*0.00669437999014133*sin(Of)))));
            Of = (atan((size+(0.00669437999014133*nn_next*sin(Of))) / p ));
            nn_prev = nn;
            nn = nn_next;

        }
        //after the exit of while Of holds the latitude in radians


        double phi1 = Of;
        // For example, a point whose shifted longitude equals PC_GR87_LAMBDA0 gets v = 0 and Xl =
        // 0, and so an easting of exactly 500000.
        double Difflong = lngWGS84 - PC_GR87_LAMBDA0;

        double tf1 = 0,sf1 = 0,v,Mf = 0,r1;
        double Xl = 0.0,Yl = 0.0;

        tf1 = tan(phi1);

        // Dividing by 0.9933056200098587 gives the same factor that egsa_to_coo writes directly as
        // 0.006739496742276449.
        sf1 = cos(phi1) * 0.00669437999014133 * cos(phi1) / 0.9933056200098587;

        v =  Difflong * cos(phi1);

        r1 = a / sqrt(1.0 - 0.00669437999014133 * sin(phi1) * sin(phi1));

        // This is the same arc-length series as in egsa_to_coo's loop; keep them identical.
        Mf = 6335439.3272928195 * (1.005052501779249*phi1 - 0.002531554291155504 * sin(2*phi1) + 2.6571272069282254e-06 * sin(4*phi1) - 3.469529910082657e-09 * sin(6*phi1) + 4.837237146794597e-12 * sin(8*phi1));
        Xl = (((5 - 18*tf1*tf1 + tf1*tf1*tf1*tf1 + 14*sf1 - 58*tf1*tf1*sf1) * v*v / 120.0 + (1 - tf1*tf1 + sf1) / 6.0) * v*v + 1) * v;
        Yl = Mf + r1 * tf1 / 2.0 * v*v + r1 * tf1 / 24.0 * (5 - tf1*tf1 + 9 * sf1 + 4 *sf1*sf1) * v*v*v*v + r1 * tf1 / 720.0 * (61.0 - 58.0 * tf1*tf1) * v*v*v*v*v*v;



        // The literals 0 and 500000 repeat PC_GR87_YOFFSET and PC_GR87_XOFFSET and must be changed
        // with them.
        Yl = Yl * PC_GR87_KAPPA + 0;
        Xl = Xl * PC_GR87_KAPPA * r1 + 500000;
        egsa_x_y[0] = Xl;
        egsa_x_y[1] = Yl;

        return egsa_x_y;

    }

}
