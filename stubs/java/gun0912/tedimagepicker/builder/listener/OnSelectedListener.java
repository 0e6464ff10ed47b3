// Stand-in for TedImagePicker (gun0912.ted:tedimagepicker), which needs the androidx.databinding runtime: gets the one
// chosen image.
package gun0912.tedimagepicker.builder.listener;

import android.net.Uri;

public interface OnSelectedListener {
    void onSelected(Uri uri);
}
