/*
 * Checks, under Robolectric, that the test screen loads an image into its advert view and that the
 * decoded bitmap holds the expected pixel colour.
 */
package com.norvadex.idosuser.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norvadex.idosuser.AppTestBase;
import com.norvadex.idosuser.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric decode real bitmap pixels, which the getPixel check
 * needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest extends AppTestBase {

    @Test
    public void showsTheImageServedUnderItsKey() {
        ImageView image = start(TestActivity.class).findViewById(R.id.img_test_advert);
        waitFor("image", () -> image.getDrawable() != null);
        // The top-left pixel must equal this opaque ARGB value from the served image.
        assertEquals(0xFF2E8B57, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
