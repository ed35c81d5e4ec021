/*
 * Builds an image filter for a numeric type and keeps it in a static 18-slot array that all calls
 * share. For types 0 through 14, each call to getService creates a new filter, stores it in that
 * type's slot and returns it, so a slot holds the most recently built instance. Types 15 to 17
 * have no case, and since nothing writes to their slots they return null.
 */
package com.example.textphotocollagemakaer.filter;

import android.content.Context;

import editor.photo.com.imagefilter.BlurFilter;
import editor.photo.com.imagefilter.BrightnessFilter;
import editor.photo.com.imagefilter.ChannelSwapFilter;
import editor.photo.com.imagefilter.ContrastFilter;
import editor.photo.com.imagefilter.CoolToneFilter;
import editor.photo.com.imagefilter.EdgeFilter;
import editor.photo.com.imagefilter.FilterFactoryBase;
import editor.photo.com.imagefilter.GreyScaleFilter;
import editor.photo.com.imagefilter.ImageFilter;
import editor.photo.com.imagefilter.NegativeFilter;
import editor.photo.com.imagefilter.PixelateFilter;
import editor.photo.com.imagefilter.PosterizeFilter;
import editor.photo.com.imagefilter.SepiaFilter;
import editor.photo.com.imagefilter.SolarizeFilter;
import editor.photo.com.imagefilter.ThresholdFilter;
import editor.photo.com.imagefilter.VignetteFilter;
import editor.photo.com.imagefilter.WarmToneFilter;

public class ServiceFactory extends FilterFactoryBase {
    /**
     * Allocated on the first call; because it is static, one array serves every caller.
     */
    private static ImageFilter[] services = null;

    public static ImageFilter getService(Context context, int serviceType) {
        if (services == null) {
            services = new ImageFilter[18];
        }

        // No instance is reused: calling with 3 twice builds two BrightnessFilter objects, and the
        // second replaces the first in slot 3.
        switch (serviceType) {
            case 0:
                try {
                    // Only this case catches errors; if construction fails on the very first call,
                    // the slot is still null and null is returned.
                    services[serviceType] = new GreyScaleFilter(context);
                } catch (Throwable t) {
                    // creation failure leaves the slot as it was
                }
                break;

            case 1:
                services[serviceType] = new SepiaFilter(context);
                break;
            case 2:
                services[serviceType] = new NegativeFilter(context);
                break;
            case 3:
                services[serviceType] = new BrightnessFilter(context);
                break;
            case 4:
                services[serviceType] = new ContrastFilter(context);
                break;
            case 5:
                services[serviceType] = new PosterizeFilter(context);
                break;
            case 6:
                services[serviceType] = new ThresholdFilter(context);
                break;
            case 7:
                services[serviceType] = new CoolToneFilter(context);
                break;
            case 8:
                services[serviceType] = new WarmToneFilter(context);
                break;

            case 9:
                services[serviceType] = new VignetteFilter(context);
                break;

            case 10:
                services[serviceType] = new PixelateFilter(context);
                break;

            case 11:
                services[serviceType] = new BlurFilter(context);
                break;

            case 12:
                services[serviceType] = new ChannelSwapFilter(context);
                break;
            case 13:
                services[serviceType] = new EdgeFilter(context);
                break;
            case 14:
                services[serviceType] = new SolarizeFilter(context);
                break;

        }


        // A type below 0 or above 17 indexes outside the array and throws
        // ArrayIndexOutOfBoundsException.
        return services[serviceType];
    }
}
