/*
 * Helpers for picking a file through another app and copying file contents. selectFile launches an
 * ACTION_PICK activity; the caller's onActivityResult then passes the returned intent to
 * getSelectedFile, which turns its URI path into a File.
 */
package com.zalvolia.android.commons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WMFileUtils {
    public static final int PICK_FILE_RESULT_CODE = 826262;

    public static void selectFile(Activity ctx, File aFile) {
        Intent theIntent = new Intent(Intent.ACTION_PICK);
        theIntent.setData(Uri.fromFile(aFile));
        theIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // If the picker cannot start, for example because no activity matches, the exception is
        // only printed and no result ever comes back.
        try {
            ctx.startActivityForResult(theIntent, PICK_FILE_RESULT_CODE);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public static File getSelectedFile(Intent data) {
        if (data != null && data.getData() != null)
            return new File(data.getData().getPath());
        return null;
    }

    public static void copyFile(File src, File dst) throws IOException {
        int n = 0;
        byte[] buf = new byte[2048];
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);
        // Copies in 2048-byte chunks until read returns -1 at end of file; dst is truncated first,
        // so its old content is replaced.
        n = in.read(buf);
        while (n > 0) {
            out.write(buf, 0, n);
            n = in.read(buf);
        }
        out.flush();
        out.close();
        in.close();
    }

}
