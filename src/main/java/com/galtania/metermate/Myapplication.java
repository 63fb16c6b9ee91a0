/*
 * Application subclass whose onCreate only defers to the superclass, adding no startup work.
 */
package com.galtania.metermate;

import android.app.Application;

public class Myapplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
