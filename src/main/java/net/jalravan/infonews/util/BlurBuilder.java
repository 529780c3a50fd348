/*
 * Blurs a bitmap with RenderScript's intrinsic blur: the source is copied, wrapped in an
 * allocation, blurred into a same-size output bitmap, and the allocations and script are destroyed
 * before the result returns.
 */
package net.jalravan.infonews.util;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {

    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts; setRadius rejects values above it.
     */
    private static final float BLUR_RADIUS = 25f;

    /**
     * Returns a blurred copy of image; image itself is left as it is.
     */
    public static Bitmap blur(RenderScript renderScript, Bitmap image) {
        // Copying to ARGB_8888 matches the U8_4 element the blur script is created with.
        Bitmap input = image.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);

        Allocation inAllocation = Allocation.createFromBitmap(renderScript, input);
        Allocation outAllocation = Allocation.createFromBitmap(renderScript, output);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(BLUR_RADIUS);
        script.setInput(inAllocation);
        script.forEach(outAllocation);
        outAllocation.copyTo(output);

        inAllocation.destroy();
        outAllocation.destroy();
        script.destroy();
        return output;
    }
}
