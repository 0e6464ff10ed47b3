// Stand-in for TedImagePicker (gun0912.ted:tedimagepicker), which needs the androidx.databinding runtime: gets the
// chosen images.
package gun0912.tedimagepicker.builder.listener;

import android.net.Uri;

import java.util.List;

public interface OnMultiSelectedListener {
    void onSelected(List<Uri> uriList);
}
