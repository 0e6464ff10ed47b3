// Stand-in for TedImagePicker (gun0912.ted:tedimagepicker), which needs the androidx.databinding runtime: where the
// picker's done button sits (display only).
package gun0912.tedimagepicker.builder.type;

public enum ButtonGravity {
    BOTTOM
}
