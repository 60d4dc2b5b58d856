/*
 * Shows a downsampled picture, lets the user rotate it in 90-degree steps, then crops the largest
 * centred rectangle of the requested aspect and writes it as JPEG. The bitmap field always holds
 * the current rotated image, so save works on whatever orientation is on screen. If the source
 * cannot be decoded, the activity finishes at once without setting a result.
 */
package org.selrivo.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.star.weiyoushejiao.R;

import java.io.FileOutputStream;

/**
 * Crops the picture at extra "image-path" to the centred aspectX:aspectY rectangle (after the
 * rotations the user picks), saves it as JPEG to "dest-path" (which may be the same file) and
 * returns that path as the "image-path" result extra.
 */
public class CropImage extends Activity implements View.OnClickListener {
    /**
     * The longest side allowed after decoding, which keeps memory bounded for large pictures.
     */
    private static final int MAX_SIDE = 1024;

    private ImageView ivPhoto;
    private Bitmap bitmap;
    private String destPath;
    private int aspectX, aspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        Intent it = getIntent();
        destPath = it.getStringExtra("dest-path");
        aspectX = it.getIntExtra("aspectX", 0);
        aspectY = it.getIntExtra("aspectY", 0);
        bitmap = load(it.getStringExtra("image-path"));
        // With no result set, the caller receives RESULT_CANCELED.
        if (bitmap == null) {
            finish();
            return;
        }
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        ivPhoto.setImageBitmap(bitmap);
        findViewById(R.id.rotateLeft).setOnClickListener(this);
        findViewById(R.id.rotateRight).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    private static Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, then the loop doubles inSampleSize until the longest
        // side fits: 4000x3000 tries 1, 2 and 4 and decodes at about 1000x750.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateLeft:
                rotate(-90);
                break;
            case R.id.rotateRight:
                rotate(90);
                break;
            case R.id.save:
                save();
                break;
        }
    }

    private void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Each turn builds a new bitmap with width and height swapped; the true argument filters
        // the rotated pixels.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ivPhoto.setImageBitmap(bitmap);
    }

    private void save() {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // The long products avoid int overflow, and the side that is too long for the aspect gets
        // cut. For example, 1000x750 at 1:1 keeps 750x750, starting 125 pixels in.
        if ((long) width * aspectY > (long) height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        Bitmap out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        try {
            FileOutputStream stream = new FileOutputStream(destPath);
            try {
                out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            // On failure the screen stays open so the user can try again.
            Toast.makeText(this, "不能保存！", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", destPath));
        finish();
    }
}
