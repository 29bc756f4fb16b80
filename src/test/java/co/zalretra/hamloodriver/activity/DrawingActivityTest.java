/*
 * Runs the signature screen on a stored order whose status was set to 4 at index 0. It draws a
 * stroke on the pad, fakes a camera result for the photo, ticks the invoice box and confirms. It
 * then reads the files named in the result extras. The order has to be fetched before the activity
 * is built, since the box's visibility is checked right after setup.
 */
package co.zalretra.hamloodriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import co.zalretra.hamloodriver.OrderAppTest;
import co.zalretra.hamloodriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DrawingActivityTest extends OrderAppTest {

    /**
     * With the parcel taken and one stop left, the invoice box is offered; the signature drawn, the photo taken
     * and the invoice flag come back as the result.
     */
    @Test
    public void signaturePhotoAndInvoiceFlagAreReturned() throws Exception {
        sendStatus(makeOrder(""), 4, 0);
        fetchOrders(1);
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class).setup().get();
        View box = drawing.findViewById(R.id.factor_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        View pad = drawing.findViewById(R.id.drawing_view);
        // Down, move and up at three points make one stroke, so the pad has something to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 90, 0));
        drawing.findViewById(R.id.attach).performClick();
        Intent camera = shadowOf(drawing).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's reply is faked with a 16 by 16 bitmap in the "data" extra; that width is
        // checked on the saved photo at the end.
        shadowOf(drawing).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        assertEquals(drawing.getString(R.string.images_taken), ShadowToast.getTextOfLatestToast());
        // A single click must leave the box checked for "factor" to be true, so it starts
        // unchecked.
        box.performClick();
        drawing.findViewById(R.id.ok).performClick();

        assertTrue(drawing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
        Bundle result = shadowOf(drawing).getResultIntent().getExtras();
        assertTrue(result.getBoolean("factor"));
        // "signature" and "attach" hold file paths; the signature is saved at the pad's own width.
        Bitmap signature = BitmapFactory.decodeFile(result.getString("signature"));
        assertEquals(pad.getWidth(), signature.getWidth());
        assertEquals(16, BitmapFactory.decodeFile(result.getString("attach")).getWidth());
    }
}
