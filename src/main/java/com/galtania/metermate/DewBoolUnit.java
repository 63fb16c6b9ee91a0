/*
 * Estimates dew point and wet-bulb temperature from relative humidity and temperature by bilinear
 * interpolation in two lookup tables, and converts Celsius to Fahrenheit. All values are integers
 * in tenths: humidity in 0.1% and temperature in 0.1 degree. CalculateDP and CalculateWB follow
 * the same steps. They find the bracketing rows and columns, interpolate along temperature within
 * each of the two rows, then interpolate between the rows by humidity.
 */
package com.galtania.metermate;

public class DewBoolUnit {

    // 行: 相对湿度 30%~100%（单位0.1%，步长5%）; 列: 温度 -5C~40C（单位0.1C，步长5C）
    static int[][] Tab_DewPoint =
            {
                    {-199, -143, -102, -69, -29, 13, 52, 92, 137, 180},
                    {-175, -121, -86, -47, -8, 34, 74, 120, 161, 206},
                    {-159, -103, -73, -31, 9, 54, 95, 140, 182, 230},
                    {-143, -96, -57, -15, 26, 70, 117, 160, 202, 252},
                    {-128, -84, -44, -3, 41, 86, 133, 175, 222, 271},
                    {-115, -74, -32, 10, 56, 104, 148, 191, 230, 280},
                    {-108, -60, -21, 23, 67, 119, 162, 206, 253, 305},
                    {-100, -54, -10, 33, 80, 130, 174, 220, 268, 320},
                    {-92, -45, -2, 46, 91, 142, 185, 233, 281, 335},
                    {-84, -36, 9, 56, 104, 154, 199, 247, 296, 350},
                    {-77, -28, 19, 65, 115, 165, 210, 259, 310, 362},
                    {-72, -20, 26, 73, 125, 174, 221, 270, 320, 371},
                    {-65, -13, 35, 82, 133, 183, 232, 280, 330, 382},
                    {-58, -7, 42, 91, 141, 191, 241, 290, 340, 391},
                    {-50, 0, 50, 100, 150, 200, 250, 300, 350, 400}
            };


    // 行: 相对湿度 30%~100%（单位0.1%，步长5%）; 列: 温度 10C~40C（单位0.1C，步长5C）
    static int[][] Tab_WetBulb =
            {
                    {36, 73, 109, 144, 180, 215, 251},
                    {40, 79, 116, 154, 191, 228, 255},
                    {46, 85, 124, 162, 201, 240, 278},
                    {51, 91, 131, 171, 211, 251, 291},
                    {55, 97, 138, 179, 220, 262, 303},
                    {60, 103, 145, 187, 229, 272, 315},
                    {65, 108, 152, 195, 238, 282, 326},
                    {70, 114, 158, 202, 247, 292, 336},
                    {74, 119, 165, 210, 255, 301, 346},
                    {79, 125, 171, 217, 263, 310, 356},
                    {83, 130, 177, 224, 271, 318, 366},
                    {87, 135, 183, 231, 279, 327, 375},
                    {92, 140, 189, 237, 286, 335, 383},
                    {96, 145, 194, 244, 293, 342, 392},
                    {100, 150, 200, 250, 300, 350, 400}
            };




    /**
     * Row r stands for humidity 300+50r and column c for temperature 50c-50. Example with RH 575
     * and T 225: rows 5 and 6, columns 5 and 6, and a temperature ratio of 25 give 126 and 140. A
     * humidity ratio of 25 then gives 133, a dew point of 13.3 degrees.
     */
    static int CalculateDP(int RH, int T)//---------------近似计算露点（查表插值）---------
    {
        int Row1, Row2, Column1, Column2;
        int Ratio, RowDif1, RowDif2, Temp;

        // Below 30% the first two rows are used with a negative ratio, so the value is
        // extrapolated. At or above 100% both rows are row 14, so the result stays on the 100%
        // line.
        if ((Row1 = (RH - 300) / 50) < 0) {
            Row1 = 0;
            Row2 = 1;
        } else if (Row1 >= 14) {
            Row2 = 14;
            Row1 = 14;
        } else {
            Row2 = Row1 + 1;
        }


        // Outside -5 to 40 degrees the edge column pair is kept and the ratio falls outside 0 to
        // 50, so temperature is extrapolated rather than clamped.
        if ((Column1 = (T + 50) / 50) < 0) {
            Column1 = 0;
            Column2 = 1;
        } else if (Column1 >= 9) {
            Column1 = 8;
            Column2 = 9;
        } else {
            Column2 = Column1 + 1;
        }

        Ratio = T - (Column1 * 50 - 50);
        // Integer division truncates toward zero, so each interpolation step can lose just under
        // 0.1 degree.
        RowDif1 = Tab_DewPoint[Row1][Column1] + ((Tab_DewPoint[Row1][Column2] - Tab_DewPoint[Row1][Column1]) * Ratio) / 50;
        RowDif2 = Tab_DewPoint[Row2][Column1] + ((Tab_DewPoint[Row2][Column2] - Tab_DewPoint[Row2][Column1]) * Ratio) / 50;

        Ratio = RH - (Row1 * 50 + 300);
        Temp = RowDif1 + ((RowDif2 - RowDif1) * Ratio) / 50;
        return (Temp);
    }


    /**
     * Uses the same scheme over Tab_WetBulb, whose column c is temperature 100+50c, covering 10 to
     * 40 degrees. Example with RH 675 and T 275: rows 7 and 8 with columns 3 and 4 give 224 and
     * 232, then a humidity ratio of 25 gives 228.
     */
    static int CalculateWB(int RH, int T) {

        int Row1, Row2, Column1, Column2;
        int Ratio, RowDif1, RowDif2, Temp;

        if ((Row1 = (RH - 300) / 50) < 0) {
            Row1 = 0;
            Row2 = 1;
        } else if (Row1 >= 14) {
            Row2 = 14;
            Row1 = 14;
        } else {
            Row2 = Row1 + 1;
        }


        if ((Column1 = (T - 100) / 50) < 0) {
            Column1 = 0;
            Column2 = 1;
        } else if (Column1 >= 6) {
            Column1 = 5;
            Column2 = 6;
        } else {
            Column2 = Column1 + 1;
        }

        Ratio = T - (Column1 * 50 + 100);
        RowDif1 = Tab_WetBulb[Row1][Column1] + ((Tab_WetBulb[Row1][Column2] - Tab_WetBulb[Row1][Column1]) * Ratio) / 50;
        RowDif2 = Tab_WetBulb[Row2][Column1] + ((Tab_WetBulb[Row2][Column2] - Tab_WetBulb[Row2][Column1]) * Ratio) / 50;

        Ratio = RH - (Row1 * 50 + 300);
        Temp = RowDif1 + ((RowDif2 - RowDif1) * Ratio) / 50;
        return (Temp);
    }

    /**
     * Converts tenths of Celsius to tenths of Fahrenheit. For example, 250 gives 450 + 320 = 770,
     * which is 77.0 degrees.
     */
    static int cToF(int c) {
        int f = c * 18 / 10 + 32 * 10;
        return f;
    }


}
