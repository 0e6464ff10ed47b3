// Stand-in for TedImagePicker (gun0912.ted:tedimagepicker), which needs the androidx.databinding runtime: gets the error
// when no image can be asked for.
package gun0912.tedimagepicker.builder.listener;

public interface OnErrorListener {
    void onError(Throwable throwable);
}
