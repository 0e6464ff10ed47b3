// Stand-in for TedImagePicker (gun0912.ted:tedimagepicker), which needs the androidx.databinding runtime: the builder
// keeps the display settings, and start/startMultiImage ask the system for images (ACTION_GET_CONTENT) through a
// headless fragment, handing the chosen Uris to the callback.
package gun0912.tedimagepicker.builder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import gun0912.tedimagepicker.builder.listener.OnErrorListener;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;
import gun0912.tedimagepicker.builder.type.ButtonGravity;

/**
 * Builder calls only store settings, and start or startMultiImage adds a PickerFragment that sends
 * the intent from pickIntent and hands the result to deliver. The real library draws its own
 * gallery screen, but here title, back button, camera tile, button colours, text and gravity, and
 * zoom indicator are stored and never read, so they change nothing. The max limit also works
 * differently: instead of stopping the user at max, extra images are cut off after the system
 * picker returns.
 */
public final class TedImagePicker {

    private static final String FRAGMENT_TAG = "TedImagePicker";

    private final Context context;
    private String title;
    private int backButton;
    private boolean showCameraTile;
    private int buttonBackground;
    private int buttonTextColor;
    private String buttonText;
    private ButtonGravity buttonGravity;
    private List<Uri> selectedUri;
    private int cameraTileBackground;
    private int max = Integer.MAX_VALUE;
    private String maxCountMessage;
    private boolean zoomIndicator;
    private OnErrorListener errorListener;
    private OnSelectedListener selectedListener;
    private OnMultiSelectedListener multiSelectedListener;

    private TedImagePicker(Context context) {
        this.context = context;
    }

    public static TedImagePicker with(Context context) {
        return new TedImagePicker(context);
    }

    public TedImagePicker title(String title) {
        this.title = title;
        return this;
    }

    public TedImagePicker backButton(int backButton) {
        this.backButton = backButton;
        return this;
    }

    public TedImagePicker showCameraTile(boolean showCameraTile) {
        this.showCameraTile = showCameraTile;
        return this;
    }

    public TedImagePicker buttonBackground(int buttonBackground) {
        this.buttonBackground = buttonBackground;
        return this;
    }

    public TedImagePicker buttonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    public TedImagePicker buttonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public TedImagePicker buttonGravity(ButtonGravity buttonGravity) {
        this.buttonGravity = buttonGravity;
        return this;
    }

    // The system picker can't preselect, so these are only kept.
    public TedImagePicker selectedUri(List<Uri> selectedUri) {
        this.selectedUri = selectedUri;
        return this;
    }

    public TedImagePicker cameraTileBackground(int cameraTileBackground) {
        this.cameraTileBackground = cameraTileBackground;
        return this;
    }

    // At most max images are handed on; when more were chosen, maxCountMessage is shown.
    public TedImagePicker max(int max, String maxCountMessage) {
        this.max = max;
        this.maxCountMessage = maxCountMessage;
        return this;
    }

    public TedImagePicker zoomIndicator(boolean zoomIndicator) {
        this.zoomIndicator = zoomIndicator;
        return this;
    }

    public TedImagePicker errorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public void start(OnSelectedListener listener) {
        selectedListener = listener;
        pick();
    }

    public void startMultiImage(OnMultiSelectedListener listener) {
        multiSelectedListener = listener;
        pick();
    }

    private void pick() {
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commit();
    }

    private Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (multiSelectedListener != null) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    private void deliver(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            int count = data.getClipData().getItemCount();
            if (count > max && maxCountMessage != null) {
                Toast.makeText(context, maxCountMessage, Toast.LENGTH_SHORT).show();
            }
            for (int i = 0; i < count && i < max; i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (multiSelectedListener != null) {
            multiSelectedListener.onSelected(uris);
        } else if (!uris.isEmpty()) {
            selectedListener.onSelected(uris.get(0));
        }
    }

    /** The headless fragment that asks the system for the images and removes itself once they come back. */
    public static final class PickerFragment extends Fragment {

        private static final int REQUEST_PICK = 1;

        TedImagePicker picker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored after the process was killed, it has lost its picker and callback.
            if (picker == null) {
                remove();
                return;
            }
            // Kept across a configuration change, so the result still finds its picker.
            setRetainInstance(true);
            try {
                startActivityForResult(picker.pickIntent(), REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                if (picker.errorListener != null) {
                    picker.errorListener.onError(e);
                }
                remove();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_PICK) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    picker.deliver(data);
                }
                remove();
            }
        }

        private void remove() {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
