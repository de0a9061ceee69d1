// Stand-in for the support library's FileProvider, which no registry here serves: only the member the app calls.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /**
     * A content uri of the authority that names the file by its absolute path.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path("root" + file.getAbsolutePath()).build();
    }
}
