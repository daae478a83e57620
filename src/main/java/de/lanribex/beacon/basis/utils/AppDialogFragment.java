/*
 * Dialog fragment showing a title and optional text in a frameless transparent style. With
 * dismissible false it inflates a one-button layout whose OK button only closes the dialog. With
 * dismissible true it inflates a two-button layout whose buttons report true or false to the
 * callback along with the tag. Cancelling reports false in either case. Title, text, dismissible
 * and tag go through the saved-instance bundle, but the callback does not, so a recreated dialog
 * reports to no one.
 */
package de.lanribex.beacon.basis.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.lanribex.beacon.basis.R;

public class AppDialogFragment extends DialogFragment {

    /**
     * Package-private, unlike the other fields.
     */
    String title, text;
    private AppDialogCallback callback;
    private boolean dismissible;
    private String tag;


    /**
     * Goes through the two-argument constructor: dismissible false, no callback and an empty tag,
     * which gives the one-button layout.
     */
    static AppDialogFragment newInstance(String title, String text){
        return new AppDialogFragment(title, text);
    }

    /**
     * For the system, which recreates the fragment after a configuration change; onCreate then
     * reads back title, text, dismissible and tag. The callback is not kept.
     */
    public AppDialogFragment(){
        this(null, null);
    }

    public AppDialogFragment(String title, String text){
        this.text = text;
        this.title = title;
        this.dismissible = false;
        this.callback = null;
        // An empty tag, not null, is what the callback receives when none was given.
        this.tag = "";
    }

    /**
     * Creates Dialog with Ok and Back Button
     * Additional tag to set reference for dialog in callback
     * @param title
     * @param text
     * @param dismissible
     * @param callback
     * @param tag
     */
    public AppDialogFragment(String title, String text, boolean dismissible, AppDialogCallback callback, String tag){
        this.text = text;
        this.title = title;
        this.dismissible = dismissible;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onCancel (DialogInterface dialog){
        // Cancel means back press or a touch outside, not the buttons; dismiss() in the click
        // handlers does not pass through here. The callback gets false before the base class
        // handles the cancel.
        if(callback != null) callback.dialogOk(false, tag);
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a saved bundle, the constructor's values stay; with one, they replace them,
        // including the defaults the no-argument constructor set.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            text = savedInstanceState.getString("text");
            dismissible = savedInstanceState.getBoolean("dismissible");
            tag = savedInstanceState.getString("tag");
        }
        // The style has to be set here, before the dialog and its view are created, to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TransparentHoloLightDialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putString("title", title);
        outState.putString("text", text);
        outState.putBoolean("dismissible", dismissible);
        outState.putString("tag", tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View v = null;

        // Despite its name, false selects the single OK button layout and true the OK-plus-dismiss
        // layout.
        if(!dismissible) {
            v = inflater
                    .inflate(R.layout.dl_app_check_layout, container, false);
            // Set the title view
            ((TextView) v.findViewById(R.id.tv_dl_appinfo_title)).setText(title);
            ((TextView) v.findViewById(R.id.tv_dl_appinfo_text)).setText(text);
            // This button never calls the callback, so in this layout only a cancel reaches it,
            // and then with false.
            v.findViewById(R.id.btn_dl_appinfo_okay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // A null text hides the text view, so only the title shows.
            if (text == null) {
                ((TextView) v.findViewById(R.id.tv_dl_appinfo_text)).setText(" ");
                v.findViewById(R.id.tv_dl_appinfo_text).setVisibility(View.GONE);
            }

        } else{
            v = inflater.inflate(R.layout.dl_app_check2_layout, container, false);
            // Set the title view
            ((TextView) v.findViewById(R.id.tv_dl_appinfo_title)).setText(title);
            ((TextView) v.findViewById(R.id.tv_dl_appinfo_text)).setText(text);
            v.findViewById(R.id.btn_dl_appinfo_okay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss, while the fragment is still attached.
                    if(callback != null) callback.dialogOk(true, tag);
                    dismiss();
                }
            });
            v.findViewById(R.id.btn_dl_appinfo_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second button reports false, the same value a cancel sends, so the
                    // callback cannot tell them apart except by tag.
                    if(callback != null) callback.dialogOk(false, tag);
                    dismiss();
                }
            });

            if (text == null) {
                ((TextView) v.findViewById(R.id.tv_dl_appinfo_text)).setText(" ");
                v.findViewById(R.id.tv_dl_appinfo_text).setVisibility(View.GONE);
            }
        }

        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }
}
