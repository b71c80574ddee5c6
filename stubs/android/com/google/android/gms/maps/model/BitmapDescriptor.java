// Stand-in for Google Maps' BitmapDescriptor: a marker's icon, either an app resource or the default
// pin. The resource is decoded when a marker is added with it.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    /** 0 for the default pin. */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Decodes the resource as the device's map does: anything that is not a bitmap fails.
     */
    void decode(Context context) {
        if (resourceId == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("marker icon resource 0x" + Integer.toHexString(resourceId) + " is not a bitmap");
        }
    }
}
