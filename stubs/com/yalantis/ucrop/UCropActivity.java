// Stand-in for uCrop's UCropActivity (com.yalantis.ucrop): with no UI, it decodes the source image, cuts the
// centre to the requested aspect ratio, scales it down to the maximum size, writes it compressed to the
// destination Uri and finishes with RESULT_OK and the output Uri, or with UCrop.RESULT_ERROR and the Throwable.
// The work is done in onCreate on the main thread: the image is subsampled while decoding, so it stays small.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private static final int QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(intent, output);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Intent intent, Uri output) throws IOException {
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        if (input == null || output == null) {
            throw new IllegalArgumentException("Both input and output Uri must be specified");
        }
        ContentResolver resolver = getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sourceWidth = bounds.outWidth;
        int sourceHeight = bounds.outHeight;
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            throw new IOException("Cannot decode " + input);
        }

        // The centre part of the source with the requested aspect ratio (the whole source when none is given).
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int cropWidth = sourceWidth;
        int cropHeight = sourceHeight;
        if (ratioX > 0 && ratioY > 0) {
            if (sourceWidth * ratioY > sourceHeight * ratioX) {
                cropWidth = Math.max(1, Math.round(sourceHeight * ratioX / ratioY));
            } else {
                cropHeight = Math.max(1, Math.round(sourceWidth * ratioY / ratioX));
            }
        }

        // Scaled down (never up) to fit the maximum size.
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min(maxWidth / (float) cropWidth, maxHeight / (float) cropHeight));
        }
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (cropWidth / (options.inSampleSize * 2) >= outWidth && cropHeight / (options.inSampleSize * 2) >= outHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = open(resolver, input)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + input);
        }

        // The crop rectangle in the decoded (subsampled) bitmap's coordinates.
        float sx = decoded.getWidth() / (float) sourceWidth;
        float sy = decoded.getHeight() / (float) sourceHeight;
        int left = Math.round((sourceWidth - cropWidth) / 2f * sx);
        int top = Math.round((sourceHeight - cropHeight) / 2f * sy);
        int right = Math.min(decoded.getWidth(), left + Math.max(1, Math.round(cropWidth * sx)));
        int bottom = Math.min(decoded.getHeight(), top + Math.max(1, Math.round(cropHeight * sy)));
        Rect src = new Rect(left, top, right, bottom);
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(decoded, src, new Rect(0, 0, outWidth, outHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        decoded.recycle();

        String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName != null ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = resolver.openOutputStream(output)) {
            if (out == null) {
                throw new FileNotFoundException("No stream for " + output);
            }
            if (!result.compress(format, QUALITY, out)) {
                throw new IOException("Cannot write " + output);
            }
        } finally {
            result.recycle();
        }
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("No stream for " + uri);
        }
        return in;
    }
}
