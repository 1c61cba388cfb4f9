/*
 * Shows a grid of fixed palette colors under a title bar that previews the current choice.
 * onCreateView reads the starting color from the fragment tag, wires OK and Cancel to this
 * fragment's onClick, and adds one clickable square per palette entry. onClick tells the two
 * buttons apart by id and treats any other view as a square, taking its background color.
 * setContext and setListener are meant to be called before show. If the dialog is rebuilt without
 * them, getContext falls back to the host activity and onCreateView builds a listener for the
 * used-progress setting.
 */
package com.torsavik.simpleRamCleaner;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private OnColorSelectedListener listener;
    private int selectedColor;
    private TextView titleText;
    private LinearLayout titleLayout;

    /**
     * Picks black or white text for a background by summing its red, green and blue channels (0 to
     * 765) and comparing the sum to 382, about half. For example, pure yellow sums to 510 and gets
     * black, while pure blue sums to 255 and gets white. Alpha is ignored.
     */
    public static int contrastColor(int colorFrom) {
        int sum = Color.red(colorFrom) + Color.green(colorFrom) + Color.blue(colorFrom);
        if (sum > 382) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }

    public void setContext(Context _context) {
        context = _context;
    }

    public void setListener(OnColorSelectedListener _listener) {
        listener = _listener;
    }

    /**
     * Returns the context from setContext, or the host activity when the system recreated this
     * dialog (after a rotation) without calling setContext.
     */
    @Override
    public Context getContext() {
        return context != null ? context : getActivity();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.colorDialog_btnCancel) {
            dismiss();
        } else if (v.getId() == R.id.colorDialog_btnOK) {
            // With a listener set, the color is reported before dismissing; Cancel reports
            // nothing.
            if (listener != null)
                listener.onColorSelected(selectedColor);
            dismiss();
        } else {
            // Any view other than the two buttons is a palette square whose background is the
            // ColorDrawable set in onCreateView. The choice is only previewed until OK is pressed.
            selectedColor = ((ColorDrawable) v.getBackground()).getColor();
            titleLayout.setBackgroundColor(selectedColor);
            titleText.setTextColor(contrastColor(selectedColor));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_color_picker, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The tag must be a decimal int, as ColorPickerClickListener passes String.valueOf of the
        // color; a null or non-numeric tag throws NumberFormatException.
        selectedColor = Integer.parseInt(getTag());

        Button okBtn = view.findViewById(R.id.colorDialog_btnOK);
        okBtn.setOnClickListener(this);

        Button cancelBtn = view.findViewById(R.id.colorDialog_btnCancel);
        cancelBtn.setOnClickListener(this);

        titleLayout = view.findViewById(R.id.colorDialog_title);
        titleText = titleLayout.findViewById(R.id.txtTitle);

        titleLayout.setBackgroundColor(selectedColor);
        titleText.setTextColor(contrastColor(selectedColor));

        GridLayout gridLayout = view.findViewById(R.id.colorDialog_boxColors);

        // SET BOX COLORS
        int dimBoxSizePxls = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
        // Both sizes are converted from dp to pixels so that the 50dp squares and their 5dp
        // margins keep their physical size across screen densities.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());

        int[] colors = getResources().getIntArray(R.array.colorPickerColors);

        // A recreated dialog has lost its listener: it reports to the used-progress setting of
        // the new screen, the one setting that opens this dialog.
        if (listener == null) {
            ColorSetting setting = ((ConfigurationActivity) getActivity()).progressUsedSetting;
            listener = new DialogColorCallback(new ColorPickerClickListener(setting, setting.activity), setting.button);
        }

        for (int color : colors) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimBoxSizePxls, dimBoxSizePxls);
            params.setMargins(margin, margin, margin, margin);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(params);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(layoutParams);

            linearLayout.setBackgroundColor(color);
            linearLayout.setOnClickListener(this);

            gridLayout.addView(linearLayout);
        }

        return view;
    }
}
