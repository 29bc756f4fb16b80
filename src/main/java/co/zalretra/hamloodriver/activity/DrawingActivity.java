/*
 * Shows a signature pad, an optional camera attachment and a factor checkbox, and hands the
 * results back to the caller through setResult. onCreate sets up the pad's paint and wires three
 * buttons: clear wipes the pad, attach opens the camera, and OK saves the drawing and finishes. A
 * photo taken with the camera is inserted into the gallery, and its file path is kept in
 * attachPath until OK is pressed. The back key is ignored, so the screen closes through
 * submitSignature with either RESULT_OK or RESULT_CANCELED.
 */
package co.zalretra.hamloodriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.fragment.HomeFragment;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.model.LocalOrderBean;
import co.zalretra.hamloodriver.widget.DrawingView;

import java.io.File;
import java.io.IOException;

/**
 * Collects the driver's signature, an optional photo attachment and the
 * factor flag, and returns them as the activity result.
 */
public class DrawingActivity extends AppCompatActivity {

    String TAG = "DrawingActivity";
    public static int count = 0;

    private DrawingView drawingView;

    private Paint paint;

    private ImageView clearButton;
    private ImageView attachButton;
    private TextView okButton;
    private TextView factorLabel;
    private CheckBox factorCheckBox;

    /**
     * Null until a camera result yields a readable file path; a later photo replaces the earlier
     * path, so only the last one is returned.
     */
    private String attachPath = null;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the application's busy flag is true only while this screen is in
        // the foreground.
        HamlooApplication.getInstance().setBusy(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        HamlooApplication.getInstance().setBusy(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);

        // Factor checkbox
        factorCheckBox = (CheckBox) findViewById(R.id.factor_checkbox);
        factorLabel = (TextView) findViewById(R.id.factor);
        factorCheckBox.setVisibility(View.GONE);
        factorLabel.setVisibility(View.GONE);

        // The factor checkbox is shown only for orders with a single address
        HomeFragment homeFragment = new HomeFragment();
        // Requires a non-null order at index 0 with a non-null address list; the same order is
        // also written to the log at the end of onCreate.
        LocalOrderBean order = homeFragment.getLocalOrder(0);
        if(order.getAddresses().size() == 1) {
            factorCheckBox.setVisibility(View.VISIBLE);
            factorLabel.setVisibility(View.VISIBLE);
        }

        // Drawing View
        drawingView = (DrawingView) findViewById(R.id.drawing_view);

        // Default paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);

        drawingView.setDrawingCacheEnabled(true);
        drawingView.setPaint(paint);


        // Clear button
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingView.clear();
            }
        });

        // Attach button
        attachButton = (ImageView) findViewById(R.id.attach);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        // Ok button
        okButton = (TextView) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });

        Log.d(TAG,"size is: "+ order + " - Utils: " + AppUtils.localOrders.size());
    }

    /**
     * Overrides without calling super, so the back key never finishes this activity and the user
     * leaves it through the OK button.
     */
    @Override
    public void onBackPressed() {
        // disable
    }

    private void onOkClicked() {
        submitSignature();
    }

    private void submitSignature() {
        // Get driver's signature
        try {
            // If saving throws IOException, the catch below finishes with RESULT_CANCELED and no
            // extras, so the caller gets neither the signature nor the attachment.
            String signature = drawingView.saveToFile();
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            // Result keys: factor is always put, signature holds the string returned by
            // saveToFile, and attach is added only when a photo path was captured, so the caller
            // must treat it as optional.
            bundle.putBoolean("factor",factorCheckBox.isChecked());
            bundle.putString("signature",signature);
            if(attachPath != null)
                bundle.putString("attach",attachPath);
            returnIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void openCamera() {
        // Launched without an output Uri, so the camera returns only a small Bitmap in the data
        // extra, which onActivityResult reads back.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a null Intent leaves attachPath unchanged; otherwise the bitmap
        // is inserted into the gallery and its Uri is resolved to a file path.
        if(resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            Uri imageUri = AppUtils.insertBitmapToGallery(this, bitmap);
            String imagePath = AppUtils.getRealPathFromUri(this, imageUri);
            // A null path means the gallery insert or the Uri lookup gave no file; the error toast
            // is shown and any earlier attachPath is kept.
            if(imagePath == null)
                AppUtils.showCardToastRes(this, R.string.error_photo, true);
            else {
                File imageFile = new File(imagePath);
                attachPath = imageFile.getAbsolutePath();
                AppUtils.showCustomToast(this, getString(R.string.images_taken), false);
            }
        }
    }
}
