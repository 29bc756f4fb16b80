/*
 * Collects every finger stroke into one Path and redraws that path with the current Paint whenever
 * the touch handler or clear invalidates the view. Strokes stay until clear is called, and
 * setPaint restyles the whole drawing, not only the next stroke. saveToFile renders this same view
 * into a bitmap, so what it writes matches the screen.
 */
package co.zalretra.hamloodriver.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A surface the finger draws on (the driver's signature) with the given Paint; saveToFile writes
 * the drawing as a JPEG on white and returns the file's path.
 */
public class DrawingView extends View {

    /**
     * Holds all strokes since the last clear as subpaths; each ACTION_DOWN starts a new one.
     */
    private Path path = new Path();
    private Paint paint;

    public DrawingView(Context context) {
        super(context);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }

    /**
     * Removes everything drawn so far.
     */
    public void clear() {
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                // A tap alone still leaves a dot.
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are added first, so a fast stroke keeps its
                // curve instead of becoming a straight chord.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Other actions are not handled and cause no redraw; returning true for
                // ACTION_DOWN is what lets the view receive the MOVE and UP events of the gesture.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Writes the view as it shows now (its background and the drawing, on white) to a new JPEG
     * file in the app's pictures folder (its files folder when there is no external storage)
     * and returns the file's absolute path.
     *
     * @throws IOException when the view has no size yet or the file cannot be written
     */
    public String saveToFile() throws IOException {
        if (getWidth() <= 0 || getHeight() <= 0) {
            throw new IOException("The drawing has no size");
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts transparent and JPEG has no alpha, so white is filled in first; draw
        // then adds the view's background and onDraw's path on top.
        canvas.drawColor(Color.WHITE);
        draw(canvas);

        // getExternalFilesDir gives null when external storage is not available.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The millisecond time makes each save a new file rather than overwriting the previous
        // signature.
        File file = new File(dir, "signature_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
