package com.teltevo.talleralpha.utility;

import android.os.Environment;

import com.teltevo.talleralpha.application.GlobalContext;

import java.io.File;

public class FileUtility {

    /**
     * The file of that name in the app's own documents folder, created when missing. The path is
     * the same each time, so a new PDF replaces the last.
     */
    public static File newFile(String name) {
        File folder = GlobalContext.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        folder.mkdirs();
        return new File(folder, name);
    }
}
