package com.alrarel.app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Files in the app's private storage: serialized objects (such as the cached activity feed) and
 * the preview widget's offer icons.
 */
public class InternalStorage {
    static final String PREVIEW_WIDGET_ICON_DIR = "preview_widget_icons";

    /**
     * Writes the object with Java serialization; false if that failed.
     */
    public static boolean writeObject(Context context, String fileName, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            context.deleteFile(fileName);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The object stored under the name, or null when there is none or it can't be read.
     */
    public static Object readObject(Context context, String fileName) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(fileName));
            return in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static void cleanObject(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    private static File previewIconFile(Context context, String offerId) {
        File dir = new File(context.getFilesDir(), PREVIEW_WIDGET_ICON_DIR);
        // Offer ids become file names, so anything but letters, digits, '-' and '_' is replaced.
        return new File(dir, String.valueOf(offerId).replaceAll("[^A-Za-z0-9_-]", "_") + ".png");
    }

    public static void savePreviewWidgetIcon(Context context, Bitmap bitmap, String offerId) {
        if (bitmap == null || offerId == null) {
            return;
        }
        File file = previewIconFile(context, offerId);
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        } finally {
            closeQuietly(out);
        }
    }

    public static Bitmap getPreviewWidgetIcon(Context context, String offerId) {
        if (offerId == null) {
            return null;
        }
        File file = previewIconFile(context, offerId);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void clearPreviewWidgetBitmapCache(Context context) {
        File dir = new File(context.getFilesDir(), PREVIEW_WIDGET_ICON_DIR);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
