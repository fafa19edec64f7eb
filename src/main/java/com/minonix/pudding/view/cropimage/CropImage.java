package com.minonix.pudding.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a bitmap shown in a CropImageView: crop() puts a frame of four fifths of the bitmap in
 * its middle, cropAndSave() cuts the framed part out (round when circle is set) and saveToLocal()
 * writes it to a file of the app's cache.
 */
public class CropImage {
    public CropHighlight mCropHighlight;
    private final Context context;
    private final CropImageView imageView;
    private final int minSize;
    private final boolean fixedAspect;
    private final boolean circle;

    /**
     * @param minSize smallest side of the frame, in bitmap pixels
     */
    public CropImage(Context context, CropImageView imageView, int minSize, boolean fixedAspect, boolean circle) {
        this.context = context;
        this.imageView = imageView;
        this.minSize = minSize;
        this.fixedAspect = fixedAspect || circle;
        this.circle = circle;
    }

    public void crop(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float cropWidth = width * 4 / 5f;
        float cropHeight = height * 4 / 5f;
        if (fixedAspect) {
            cropWidth = Math.min(cropWidth, cropHeight);
            cropHeight = cropWidth;
        }
        float left = (width - cropWidth) / 2f;
        float top = (height - cropHeight) / 2f;
        mCropHighlight = new CropHighlight(imageView, new RectF(0, 0, width, height),
                new RectF(left, top, left + cropWidth, top + cropHeight), fixedAspect, circle, minSize);
        imageView.setHighlight(mCropHighlight);
    }

    /**
     * The framed part of bitmap; outside a round frame the pixels are transparent.
     */
    public Bitmap cropAndSave(Bitmap bitmap) {
        Rect r = mCropHighlight.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (!circle) {
            return cropped;
        }
        Bitmap round = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(r.width() / 2f, r.height() / 2f, Math.min(r.width(), r.height()) / 2f, paint);
        return round;
    }

    /**
     * @return the file's path, or null when it could not be written
     */
    public String saveToLocal(Bitmap bitmap) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
