package com.alrarel.app.utilities.cropimage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.alrarel.app.utilities.FabricService;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps one image Uri. Orientation and bounds are read once in the constructor, and the reported
 * width and height are those of the image as displayed, after rotation.
 */
public class BitmapContainer {
    private static final int RESIZE_HEIGHT = 480;
    private static final int RESIZE_WIDTH = 480;

    private Uri imageUri;
    private Context context;

    private int imageHeight;
    private int imageWidth;
    private int imageOrientation;

    private BitmapFactory.Options options;

    public BitmapContainer(Context context, Uri imageUri, DisplayMetrics displayMetrics) {
        this.context = context;
        this.imageUri = imageUri;

        // The orientation must be known before the bounds are read, so that width and height can
        // be swapped for 90 and 270 degrees.
        setImageOrientation();

        options = new BitmapFactory.Options();
        // This reads only the dimensions and allocates no pixels. The same options object is
        // reused by getSampledBitmap once the flag is set back to false.
        options.inJustDecodeBounds = true;

        try {
            // If opening or reading fails, the width and height stay 0.
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }

            if (imageOrientation == 90 || imageOrientation == 270) {
                imageHeight = options.outWidth;
                imageWidth = options.outHeight;
            } else {
                imageHeight = options.outHeight;
                imageWidth = options.outWidth;
            }

            // For example, a 4000x3000 image on a 1080x1920 display gives half sizes 2000x1500.
            // The value 2000 reaches 1080 at 1, so the size doubles. At 2 neither 1000 nor 750
            // reaches its target, so the result is 2.
            options.inSampleSize = calculateInSampleSizeForDisplay(imageWidth, imageHeight, displayMetrics.widthPixels, displayMetrics.heightPixels);
            options.inJustDecodeBounds = false;
        } catch (IOException e) {
            FabricService.logExceptionToCrashlytics(e);
        }
    }

    public int getHeight() {
        return imageHeight;
    }

    public int getWidth() {
        return imageWidth;
    }

    public Bitmap getSampledBitmap() {
        return getSampledBitmap(true);
    }

    /**
     * Decodes at the display sample size chosen in the constructor. The pixels come out in stored
     * orientation unless doRotate is true.
     */
    public Bitmap getSampledBitmap(Boolean doRotate) {
        Bitmap bitmap = null;

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }

            if (doRotate) {
                bitmap = rotateBitmap(bitmap);
            }
        } catch (IOException e) {
            FabricService.logExceptionToCrashlytics(e);
        }

        return bitmap;
    }

    public Bitmap getBitmap() {
        return getBitmap(true);
    }

    /**
     * Decodes at full resolution with no sampling, so memory grows with the source image.
     */
    public Bitmap getBitmap(Boolean doRotate) {
        Bitmap bitmap = null;

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null) {
                inputStream.close();
            }

            if (doRotate) {
                bitmap = rotateBitmap(bitmap);
            }
        } catch (IOException e) {
            FabricService.logExceptionToCrashlytics(e);
        }

        return bitmap;
    }

    /**
     * The crop rectangle is given in displayed (rotated) coordinates. It returns null unless both
     * width and height are positive.
     */
    public Bitmap getCroppedBitmap(int x, int y, int width, int height) {
        Bitmap bitmap = null;

        if ((width > 0) && (height > 0)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Rect cropBox = getRotatedCropBox(x, y, width, height);
            /* make sure scaledWidth and scaledHeight are at least as big as the RESIZE of the smallest side  */
            float scaledWidth = ((float) imageWidth / (float) width) * RESIZE_WIDTH;
            float scaledHeight = ((float) imageHeight / (float) height) * RESIZE_HEIGHT;
            options.inSampleSize = calculateInSampleSizeForCrop(imageWidth, imageHeight, (int) scaledWidth, (int) scaledHeight);

            try {
                // The region decoder reads raw, unrotated pixels. That is why the crop box is
                // rotated first and the result is rotated back afterwards.
                InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
                BitmapRegionDecoder imageRegionDecoder;
                try {
                    imageRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, true);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                try {
                    bitmap = imageRegionDecoder.decodeRegion(cropBox, options);
                } finally {
                    imageRegionDecoder.recycle();
                }
                bitmap = rotateBitmap(bitmap);
            } catch (IOException e) {
                FabricService.logExceptionToCrashlytics(e);
            }
        }

        return bitmap;
    }

    /*
     * Because the cropbox is based on the rotated orientation of the picture, the cropbox needs to be rotated before passing it
     * to RegionDecoder.  Otherwise, a section of a rotated image would be cropped, regardless of the rotation.
     *
     */
    private Rect getRotatedCropBox(int x, int y, int width, int height) {
        if (imageOrientation == 90) {
            // For example, a 90 degree image shown as 3000x4000 with crop (0,0,100,200) maps to
            // raw Rect(0,2900,200,3000).
            return new Rect(y, imageWidth - (x + width), y + height, imageWidth - x);
        } else if (imageOrientation == 180) {
            return new Rect(imageWidth - (x + width), imageHeight - (y + height), imageWidth - x, imageHeight - y);
        } else if (imageOrientation == 270) {
            return new Rect(imageHeight - (y + height), x, imageHeight - y, x + width);
        } else {
            return new Rect(x, y, x + width, y + height);
        }
    }

    private Bitmap rotateBitmap(Bitmap source) {
        Bitmap rotatedBitmap = source;

        // At orientation 0 the same Bitmap instance is returned, with no copy.
        if (imageOrientation > 0 && source != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(imageOrientation);

            rotatedBitmap =  Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        return rotatedBitmap;
    }

    private Bitmap resizeBitmap(Bitmap source) {
        Matrix matrix = new Matrix();

        // Scales only when both sides exceed 480. Each axis is scaled on its own, so the aspect
        // ratio is not kept.
        if ((source.getWidth() > RESIZE_WIDTH) && (source.getHeight() > RESIZE_HEIGHT)) {
            float scaleWidth = ((float) RESIZE_WIDTH) / source.getWidth();
            float scaleHeight = ((float) RESIZE_HEIGHT) / source.getHeight();
            matrix.setScale(scaleWidth, scaleHeight);
        }

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void setImageOrientation() {
        // Grab the exif orientation first; fall back to the MediaStore if it is unavailable.
        imageOrientation = getOrientationFromExif(imageUri.getPath());

        if (imageOrientation < 0) {
            imageOrientation = getOrientationFromMediaStore(imageUri);
        }

        // Worse case scenario, set the orientation to zero if there is no orientation info
        if(imageOrientation < 0) {
            imageOrientation = 0;
        }

        // Normalize the orientation to the range of 0-360 degrees
        imageOrientation %= 360;
    }

    private int getOrientationFromExif(String imagePath) {
        int orientation = -1;

        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // A missing tag defaults to ORIENTATION_NORMAL and maps to 0. The MediaStore fallback
            // is therefore reached only when the read throws or the tag holds a flip or transpose
            // value.
            int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (rotation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            FabricService.logExceptionToCrashlytics(e);
        }

        return orientation;
    }

    /**
     * Figures out rotation of given uri using ContentResolver and MediaStore
     */
    private int getOrientationFromMediaStore(Uri photoUri) {
        int orientation = -1;

        if (photoUri == null) {
            return orientation;
        }

        String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
        // query may return null, for example for Uris the provider does not know. In that case the
        // result stays -1.
        Cursor cursor = context.getContentResolver().query(photoUri, orientationColumn, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(0);
            }
            cursor.close();
        }

        return orientation;
    }

    /**
     * Calculate a power-of-2 inSampleSize for use in a {@link BitmapFactory.Options} object when
     * decoding bitmaps for display. The sample size is doubled until neither half dimension still
     * reaches the requested size.
     * @param height  Raw height of bitmap
     * @param width  Raw width of bitmap
     * @param reqWidth  Requested width of bitmap
     * @param reqHeight  Requested height for bitmap
     * @return  Integer sample size
     */
    private int calculateInSampleSizeForDisplay(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // An image no larger than the target on both sides returns 1, which means no subsampling.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Keep doubling while either half dimension still reaches the requested size
            while ((halfHeight / inSampleSize) >= reqHeight || (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Calculate a power-of-2 inSampleSize for use in a {@link BitmapFactory.Options} object when
     * decoding a cropped region. The sample size is doubled only while both half dimensions still
     * reach the requested size, so the decoded bitmap stays at least as large as requested.
     * @param height  Raw height of bitmap
     * @param width  Raw width of bitmap
     * @param reqWidth  Requested width of bitmap
     * @param reqHeight  Requested height for bitmap
     * @return  Int of sample size
     */
    private int calculateInSampleSizeForCrop(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Keep doubling while both half dimensions still reach the requested size
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;
    }
}
