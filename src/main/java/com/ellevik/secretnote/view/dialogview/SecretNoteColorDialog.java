package com.ellevik.secretnote.view.dialogview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ellevik.secretnote.R;
import com.ellevik.secretnote.util.Utils;

/**
 * @description This class contains a UI for letting the user pick a color. It simply
 * displays a grid of colors and then sends the selected
 * color back to a listener interface that calling classes can implement.
 */
public class SecretNoteColorDialog extends DialogFragment {

    /**
     * @interface This interface must be implemented by the hosting activity in
     * order to receive the selected color from this dialog.
     */
    public interface ColorChangedListener {
        /**
         * The argument is the clicked grid position, and it is used directly as the note's color
         * code.
         */
        void onColorChanged(int _colorId);
    }

    /// listener interface
    private ColorChangedListener m_ColorChangedListener;

    /// the current selected color id of the note
    private int m_BackgroundId;


    /**
     * Expects arguments holding "m_BackgroundColorId". If the key is missing, getInt gives 0, so
     * the first cell shows as checked.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder _alertDialog = new AlertDialog.Builder(getActivity());

        // get the background color stored in the bundle
        m_BackgroundId = getArguments().getInt("m_BackgroundColorId");

        // load the color names
        String[] _colors = getResources().getStringArray(R.array.color_note_colors_name);

        // create the adaptr for the grid view with the selected color id
        ColorListAdapter _colorAdapter = new ColorListAdapter(getActivity(), m_BackgroundId,
                R.layout.secretnote_color_choose_list_item, _colors);

        // create the layout
        GridView _gridView = new GridView(getActivity());
        _gridView.setLayoutParams(new ViewGroup.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));

        // set the layout of the grid view
        _gridView.setNumColumns(4);
        // Zero spacing on both axes makes the color cells sit edge to edge.
        _gridView.setVerticalSpacing(0);
        _gridView.setHorizontalSpacing(0);
        _gridView.setAdapter(_colorAdapter);

        // add the listener to pass back data
        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The grid position is sent as the color code, so cell order, color name order and the
            // codes used by Utils.getColorForCode must stay in step.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // send the color code back
                m_ColorChangedListener.onColorChanged(pos);

                // and close our dialog
                dismiss();
            }
        });

        // create the dialog
        _alertDialog.setTitle(R.string.str_msg_pick_color).setView(_gridView);
        return _alertDialog.create();
    }

    /**
     * Casting here means a host activity without the listener fails as soon as the dialog
     * attaches, not later on the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // snippet for checking if activity implements correct interface ColorChangedListener
        try {
            m_ColorChangedListener = (ColorChangedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException("error11");
        }
    }

    /**
     *
     * @class This class manages the color grid for the current note.
     */
    class ColorListAdapter extends ArrayAdapter<String> {
        final Context m_Context;
        final int m_BackgroundId;
        final int m_ResourceId;

        /**
         * The color names only set how many cells there are; getView shows no text, just the color
         * for each position.
         */
        public ColorListAdapter(Context context, int background, int resource, String[] colorNames) {
            super(context, resource, colorNames);
            m_Context = context;
            m_BackgroundId = background;
            m_ResourceId = resource;
        }


        /**
         * @description This method colors each grid item and marks the item of the
         * currently selected color as checked.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View _view = convertView;

            // A recycled cell is reused, so every property set below must be set for both states
            // on every call.
            if (_view == null) {
                LayoutInflater layoutInflator = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                _view = layoutInflator.inflate(m_ResourceId, parent, false);
            }

            // set the checked layout
            ImageView _imageView = (ImageView) _view.findViewById(R.id.color_picker_checked);
            // The checkmark is hidden with INVISIBLE rather than GONE, so it keeps its space. It
            // is reset on every bind because a recycled cell may still show an old check.
            _imageView.setVisibility((m_BackgroundId == position) ? View.VISIBLE : View.INVISIBLE);

            // set the color of the grid item
            _view.setBackgroundColor(Utils.getColorForCode(getContext(), position));

            return  _view;
        }
    }
}
