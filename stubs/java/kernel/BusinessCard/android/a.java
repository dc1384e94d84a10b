// Stand-in for the recognition library's Java side: a() gives the storage root the engine writes under.
package kernel.BusinessCard.android;

import android.os.Environment;

public class a {
    public String a() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
