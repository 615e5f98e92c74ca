package com.alrarel.app.utilities.mcentprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActivity;
import com.alrarel.app.customviews.cropimage.CropImageView;
import com.alrarel.app.utilities.FabricService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drives the crop screen. It reads the source image uri from the launching intent and returns the
 * cropped file's uri to the caller. setUp must run before any other method, since they all use the
 * activity or the crop view.
 */
public class CropProfileImageHelper extends BaseProfileHelper {
    /*
     * The file name of the cropped file whose uri is returned to the calling activity when the user
     * hits the OK button.
     */
    private static final String CROPPED_FILE_NAME = "cropped_file_name";

    private BaseAlraRelActivity activity;
    private CropImageView cropImageView;

    public CropProfileImageHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void setUp(BaseAlraRelActivity activity, CropImageView cropImageView) {
        this.activity = activity;
        this.cropImageView = cropImageView;
    }

    public void tearDown() {
        activity = null;
        cropImageView = null;
    }

    public void startCropping() {
        // Load the image and start the cropping process
        final Intent intent = activity.getIntent();
        if (intent != null) {
            final Uri imageUri = Uri.parse(intent.getStringExtra("profile_image_uri"));
            // The DisplayMetrics of the screen are passed along with the image uri.
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            cropImageView.loadImageUri(imageUri, metrics);
        }
    }

    public void handleCancelButton() {
        client.count(getString(R.string.k2_alrarel_profile_crop),
                getString(R.string.k3_cancel));
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public void handleOkButton() {
        client.count(getString(R.string.k2_alrarel_profile_crop),
                getString(R.string.k3_submit));

        final Bitmap bitmap = cropImageView.getCroppedImage();
        final File file = createFileForBitmap(bitmap);
        // Null when the crop view returned no bitmap or the file could not be written. The screen
        // then stays open and no result is set.
        if (file == null) {
            client.count(getString(R.string.k2_crop_profile_image),
                    getString(R.string.k3_null_bitmap));
        } else {
            // Pass the type of event - a success, along with the file created for the bitmap to complete the flow
            // to the parent activity that started crop.
            final Intent intent = new Intent();
            intent.putExtra("cropped_image_uri", Uri.fromFile(file).toString());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * True only between a setUp given a crop view and the next tearDown.
     */
    public boolean hasImageReference() {
        return cropImageView != null;
    }

    private File createFileForBitmap(final Bitmap bitmap) {
        File file = null;
        if (bitmap != null) {
            // Every crop writes to the same name in the app's private files dir, so each result
            // overwrites the previous one.
            file = new File(activity.getFilesDir(), CROPPED_FILE_NAME);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality setting, so the crop is saved with the
                // least compression loss.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                FabricService.logExceptionToCrashlytics(e);
                file = null;
            }
        }
        return file;
    }
}
