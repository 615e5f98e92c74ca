package com.alrarel.app.utilities.attribution;

import android.os.Environment;

import com.alrarel.app.model.ReferralAttributes;
import com.alrarel.app.utilities.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the referral file that SHAREit leaves on external storage and turns its mcode= line into
 * ReferralAttributes. Every step returns null rather than throwing when storage, file or line is
 * missing.
 */
public class ShareItHelper {

    /**
     * The name of the file in the SHAREit files directory that holds the referral code.
     */
    public static final String SHARE_IT_REFERRAL_DETAILS_FILE_NAME = "alrarel_referral_code.txt";
    public static final String SHARE_IT_REFERRAL_DETAILS_FILE_NAME_PREFIX = "alrarel_referral_code";
    public static final String SHARE_IT_REFERRAL_DETAILS_FILE_NAME_SUFFIX = "txt";

    /**
     * Test if the external storage is available for reading
     *
     * @return true if the external storage is available for reading
     */
    public static boolean canReadExternalStorage() {
        // A mounted read-only card still counts, because this class only reads.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Get the most recently modified file whose name starts with
     * {@link ShareItHelper#SHARE_IT_REFERRAL_DETAILS_FILE_NAME_PREFIX}.
     *
     * @return the most recently modified file that matches the naming scheme.
     */
    public static File findRecentShareItFile() {
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File shareitDir = new File(storageDir, "SHAREit/files");

        // Stays null if the directory is absent, so callers receive null without a separate check.
        File youngestFile = null;

        if (shareitDir.exists() && shareitDir.isDirectory()) {
            File[] files = shareitDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Matches on the prefix only, so any file whose name starts with the prefix is
                    // a candidate, whatever its extension.
                    return pathname.getName().startsWith(SHARE_IT_REFERRAL_DETAILS_FILE_NAME_PREFIX);
                }
            });
            // listFiles returns null on an I/O error or when the path stops being a directory.
            if (files == null) {
                return null;
            }

            // lastModified is 0 for a file it cannot stat, so such files are never chosen. On
            // equal timestamps the first one listed wins, because the test is strict.
            long youngest = 0;
            for (File file : files) {
                if (file != null && file.lastModified() > youngest) {
                    youngestFile = file;
                    youngest = file.lastModified();
                }
            }
        }

        return youngestFile;
    }

    /**
     * Find the line starting with mcode= in the given SHAREit referral code file.
     * See {@link ShareItHelper#SHARE_IT_REFERRAL_DETAILS_FILE_NAME}
     *
     * @param mcodeFile valid file given as per above.
     * @return the whole mcode= line, or null if it can't be found.
     */
    public static String extractShareItDataFromFile(File mcodeFile) {
        // A missing file, an unreadable file and a file with no mcode= line all end in null.
        String mcode = null;

        if (mcodeFile != null && mcodeFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(mcodeFile));
                try {
                    String line;
                    boolean foundCode = false;
                    // Stops at the first matching line, so later mcode= lines are ignored. The whole
                    // line is returned, prefix included.
                    while (!foundCode && (line = br.readLine()) != null) {
                        if (line.startsWith("mcode=")) {
                            mcode = line;
                            foundCode = true;
                        }
                    }
                } finally {
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        return mcode;
    }

    /**
     * From the most recently modified file, extract the data.
     *
     * @return the mcode line from the most recently modified SHAREit file, or null if not found/applicable.
     */
    public static String getShareItData() {
        String mcode;
        if (ShareItHelper.canReadExternalStorage()) {
            File shareItFile = ShareItHelper.findRecentShareItFile();
            mcode = ShareItHelper.extractShareItDataFromFile(shareItFile);
        } else {
            mcode = null;
        }
        return mcode;
    }


    /**
     * Extract the ReferralAttributes from the most recent SHAREit file
     *
     * @return ReferralAttributes from the mcode file
     */
    public static ReferralAttributes getShareItReferralAttributes() {
        String mcode;
        mcode = getShareItData();
        ReferralAttributes shareItAttributes;
        // A blank or missing line short-circuits to null, so the parser only ever sees a non-blank
        // line.
        shareItAttributes = Strings.isBlank(mcode) ? null : InstallReferrerHelper.parseShareItData(mcode);

        return shareItAttributes;
    }


}
