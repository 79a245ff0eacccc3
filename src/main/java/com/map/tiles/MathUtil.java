package com.map.tiles;

/**
 * Math Utility functions
 */

public final class MathUtil {

	/**
	 * Approximate ArcTangent using a rational approximation function.
	 * @param double x Number to calculate the Arc Tangent
	 * @return double ArcTangent of the number
	 * @see atan
	 */
	 private static double atanSeries(double x) {
		 // Meant for |x| up to tan(pi/8), about 0.414, the range atanReduce passes in.
		 double x2 = x * x;
		 return (((((16.15364129822302 * x2) + 268.42548195503974) * x2 +
				 1153.029351540485) * x2 + 1780.406316433197) * x2 +
				 896.7859740366387) /
				 (((((x2 + 58.95697050844462) * x2 + 536.2653740312153) * x2 +
					 1666.7838148816338) * x2 + 2079.33497444541) * x2 +
					 896.7859740366387) * x;
	 }

	 /**
	  * Approximate ArcTangent using a rational approximation function.
	  * Reduces the parameter to the range handled by atanSeries
	  * @param double x Number to calculate the Arc Tangent
	  * @return double ArcTangent of the number
	  * @see atan
	  */
	 private static double atanReduce(double x){
		 // Thresholds are sqrt(2)-1 and sqrt(2)+1. Large x uses atan(x) = pi/2 - atan(1/x); the
		 // middle uses atan(x) = pi/4 + atan((x-1)/(x+1)), so x=1 gives pi/4.
		 if (x < 0.41421356237309503) {
			 return atanSeries(x);
		 } else if (x > 2.414213562373095) {
			 return 1.5707963267948966 - atanSeries(1.0 / x);
		 } else {
			 return (Math.PI / 4) + atanSeries((x - 1.0) / (x + 1.0));
		 }
	 }

	 /**
	  * Approximate ArcTangent using a rational approximation function.
	  * @param double x Number to calculate the Arc Tangent
	  * @return double ArcTangent of the number
	  */
	 public static double atan(double x) {
		 // atan is odd, so zero and negatives go through -atanReduce(-x).
		 return ((x > 0.0) ? atanReduce(x) : -atanReduce(-x));
	 }

	 /**
	  * Calculates the natural logarithm of a number in (0, 1]
	  * @param double x Positive number
	  * @return double Natural logarithm of x
	  */
	 private static double lnSeries(double x) {
		 int p;
		 double x2, sx, lx;

		 if (!(x > 0.0)) return Double.NaN;

		 // Precondition x in (0, 1], as ln ensures. Doubles x past 1, then halves once, leaving x
		 // in (0.5, 1] after p doublings: 0.25 ends as 1.0 with p=2.
		 for (p=0; (x <= 1.0) && (x > 0.0); p++) x *= 2.0;
		 x = x/2.0; p--;
		 x2 = (x - 1.0) / (x + 1.0);
		 sx = 0.0; lx = x2;
		 x2 = x2 * x2;

		 // 25 odd terms of ln x = 2(z + z^3/3 + ...), z = (x-1)/(x+1); here |z| < 1/3.
		 for (long i=1L; i<50L; i+=2){
			 sx = sx + (lx / i);
			 lx = lx * x2;
		 }
		 sx = 2.0 * sx;

		 // Takes back p times ln 2 for the p doublings.
		 for (int i=0; i<p; i++) sx += -0.6931471805599453;
		 return sx;
	 }

	 /**
	  * Calculates the natural logarithm
	  * Reduces the x parameter to the range of lnSeries
	  * @param double x Positive number
	  * @return double Natural logarithm of x
	  * @see lnSeries
	  */
	 public static double ln(double x) {
		 double z;
		 if (!(x > 0.0)) return Double.NaN;
		 if (x == 1.0) return 0.0;
		 if (x > 1.0) {
			 // Uses ln(x) = -ln(1/x) so lnSeries only sees (0, 1): ln(4) = -lnSeries(0.25).
			 z = 1/x;
			 return -lnSeries(z);
		 } else {
			 return lnSeries(x);
		 }
	 }

	 /**
	  * Calculates 2 raised to the power of x (at least 2)
	  * @param int z Not used
	  * @param int x Exponent
	  * @return int 2 to the power of x
	  */
	 public static int powerOfTwo(int z, int x){
		 // An x of 1 or less still returns 2; x=3 gives 8. Above 30 the int shift overflows.
		 int n = 2;
		 for(int i=1; i < x; i++) {
			 n = n<<1;
		 }
		 return n;
	 }

}
