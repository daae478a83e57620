/*
 * Dialog that steps through a tool tip's asset images one at a time and then opens the module the
 * tip belongs to. index marks the image being shown, and the button advances it. On the last image
 * the button dismisses the dialog and opens the module, which also happens when the dialog is
 * cancelled. The tool tip and the module come only from the constructor, so a dialog the system
 * rebuilds through the empty constructor has neither and dismisses itself.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.utils.Helper;

/**
 * Zeigt die Bilder eines Tool Tips nacheinander; nach dem letzten (oder beim Abbrechen) wird das
 * Modul geöffnet.
 */
public class ToolTipDialogFragment extends DialogFragment {

    private ToolTip toolTip;
    private ModuleInterface module;
    /**
     * Position in getImagePaths. It stays between 0 and size - 1 because it only grows while it is
     * below size - 1.
     */
    private int index = 0;
    private ImageView ivTip;
    private Button btnNext;

    public ToolTipDialogFragment() {
    }

    public ToolTipDialogFragment(ToolTip toolTip, ModuleInterface module) {
        this.toolTip = toolTip;
        this.module = module;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nach dem Neuaufbau fehlt der Tool Tip: dann nichts zeigen
        if (toolTip == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_tooltip, container, false);
        ivTip = (ImageView) root.findViewById(R.id.iv_tooltip);
        btnNext = (Button) root.findViewById(R.id.btn_tooltip_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three images, clicks at index 0 and index 1 advance; a click at index 2
                // closes the dialog and opens the module.
                if (toolTip != null && index < toolTip.getImagePaths().size() - 1) {
                    index++;
                    showTip();
                } else {
                    dismiss();
                    openModule();
                }
            }
        });
        showTip();
        return root;
    }

    private void showTip() {
        // With no images, the picture and the button text stay as the layout defines them, and a
        // click then closes the dialog and opens the module.
        if (toolTip == null || toolTip.getImagePaths().isEmpty()) {
            return;
        }
        Bitmap bitmap = Helper.getInstance(getContext()).getBitmapFromAsset(toolTip.getImagePaths().get(index));
        ivTip.setImageBitmap(bitmap);
        btnNext.setText(index < toolTip.getImagePaths().size() - 1
                ? R.string.tooltip_next : R.string.tooltip_close);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        openModule();
    }

    private void openModule() {
        // Only an AbstractBeaconActivity can switch modules; if the module is missing or the host
        // is any other activity, nothing happens.
        if (module != null && getActivity() instanceof AbstractBeaconActivity) {
            ((AbstractBeaconActivity) getActivity()).changeFragmentTo(module.getId());
        }
    }
}
