package com.example.textphotocollagemakaer.filter;

import android.content.Context;

import c.a.a.a.c_2;
import c.a.a.a.d;
import c.a.a.a.e;
import c.a.a.a.f;
import c.a.a.a.g;
import c.a.a.a.h;
import c.a.a.a.i;
import c.a.a.a.j;
import c.a.a.a.k;
import c.a.a.a.l;
import c.a.a.a.m;
import c.a.a.a.n;
import c.a.a.a.o;
import c.a.a.a.p;
import editor.photo.com.imagefilter.b_2;

public class ServiceFactory extends b_2 {
    /**
     * Created on first call with 18 slots. Values below 0 or above 17 throw
     * ArrayIndexOutOfBoundsException at the return.
     */
    private static p[] services = null;

    public static p getService(Context context, int serviceType) {
        if (services == null) {
            services = new p[18];
        }

        // Every call builds a new instance and overwrites the slot, so earlier results are not
        // reused. Types 15 to 17 are never filled here and return null.
        switch (serviceType) {
            case 0:
                // If construction throws, the slot keeps its previous value, which is null on a
                // first call.
                try {
                    services[serviceType] = new h(context);
                } catch (Throwable t) {
                    // creation failure leaves the slot as it was
                }
                break;

            case 1:
                services[serviceType] = new c.a.a.a.a_2(context);
                break;
            case 2:
                services[serviceType] = new i(context);
                break;
            case 3:
                services[serviceType] = new e(context);
                break;
            case 4:
                services[serviceType] = new o(context);
                break;
            case 5:
                services[serviceType] = new j(context);
                break;
            case 6:
                services[serviceType] = new g(context);
                break;
            case 7:
                services[serviceType] = new c.a.a.a.b_2(context);
                break;
            case 8:
                services[serviceType] = new f(context);
                break;

            case 9:
                services[serviceType] = new n(context);
                break;

            case 10:
                services[serviceType] = new d(context);
                break;

            case 11:
                services[serviceType] = new m(context);
                break;

            case 12:
                services[serviceType] = new c_2(context);
                break;
            case 13:
                services[serviceType] = new k(context);
                break;
            case 14:
                services[serviceType] = new l(context);
                break;

        }


        return services[serviceType];
    }
}
