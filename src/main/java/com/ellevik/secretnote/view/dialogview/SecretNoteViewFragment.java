package com.ellevik.secretnote.view.dialogview;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ellevik.secretnote.Common;
import com.ellevik.secretnote.R;
import com.ellevik.secretnote.notedata.SecretNoteAdapter;
import com.ellevik.secretnote.notedata.SecretNoteAdapterLoader;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;
import com.ellevik.secretnote.util.Utils;

/**
 * @interface This abstract class is used to implement the LoaderManager.LoaderCallbacks. When
 * creating a new view-list, this class gives the necessary pre-requirements.
 */
public abstract class SecretNoteViewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /// folder type
    protected SecretNoteParcelabel.FolderType m_NoteFolder;

    /// secret note adapter data container
    protected SecretNoteAdapter m_SecretNoteAdapter;

    /// adapter view container
    protected AdapterView m_AdapterView;

    /// empty view container
    private View m_GridView;

    /// empty view container
    private TextView m_GenericView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a loaded password, only the password screen is started. The folder and adapter
        // are set up only in the other branch.
        if (!Utils.isPasswordLoaded()) {
            Utils.startPasswordActivity(getActivity());
        } else {
            // get the current folder from the arguments
            String _folderName = getArguments().getString(Common._FOLDER, SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE.name());
            // With no "FOLDER" argument the live folder is used. valueOf throws
            // IllegalArgumentException for any name that is not a FolderType constant.
            m_NoteFolder = SecretNoteParcelabel.FolderType.valueOf(_folderName);

            // init the adapter
            m_SecretNoteAdapter = createAdapter();

            // register an observer on the data set for invalidation
            m_SecretNoteAdapter.registerDataSetObserver(new DataSetObserver() {
                // Each data change re-evaluates which empty-folder view, if any, is shown.
                @Override
                public void onChanged() {
                    super.onChanged();
                    onAdapterDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    super.onInvalidated();
                    // Invalidation reloads the folder only while the fragment is visible and not
                    // being removed or detached. This keeps teardown from restarting the loader.
                    if (!isRemoving() && !isDetached() && isVisible()) {
                        setFolder(m_NoteFolder);
                    }
                }
            });
        }
    }


    /**
     * Loader id 0 must match the id that setFolder restarts. Otherwise a second, separate
     * loader would be created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // load the root layout
        View _view = inflater.inflate(R.layout.secretnote_fragment, container, false);

        // create the views
        m_GridView = _view.findViewById(R.id.layout_empty_grid);
        m_GenericView = (TextView) _view.findViewById(R.id.empty_folder_generic);

        // inflate the adapter view container and assign the view
        m_AdapterView = inflateAdapterView((ViewStub) _view.findViewById(R.id.notes_view));

        // init the loader
        getLoaderManager().initLoader(0, null, this);
        return _view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!getActivity().isFinishing()) {
            // The NONE folder is never loaded as such; it falls back to the live folder.
            if (m_NoteFolder == SecretNoteParcelabel.FolderType._TYPE_FOLDER_NONE) {
                setFolder(SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE);
            } else {
                setFolder(m_NoteFolder);
            }
        }
    }


    /**
     * @description Changes the current folder and restarts the loader for it.
     * @param _folder
     */
    public void setFolder(SecretNoteParcelabel.FolderType _folder) {
        // The folder is stored before restarting because onCreateLoader reads m_NoteFolder when it
        // builds the new loader.
        m_NoteFolder = _folder;
        m_SecretNoteAdapter.setFolder(_folder);

        // restart cursor indirectly calls bindView and/or newView
        getLoaderManager().restartLoader(0, null, this);
    }


    /**
     * @description Shows or hides the empty-folder views depending on whether the
     * current folder has notes.
     */
    private void onAdapterDataSetChanged() {
        // The live folder has its own empty grid, while every other folder shares one generic text
        // view. In each branch exactly one of the two is visible, or neither when notes exist.
        if (m_SecretNoteAdapter.getCount() > 0) {
            // we have notes, so show the normal view
            m_GridView.setVisibility(View.GONE);
            m_GenericView.setVisibility(View.GONE);
        } else if (m_NoteFolder == SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE) {
            // the live folder is empty, so show the empty grid view
            m_GridView.setVisibility(View.VISIBLE);
            m_GenericView.setVisibility(View.GONE);

        } else {
            // any other empty folder shows the generic message
            m_GridView.setVisibility(View.GONE);
            m_GenericView.setVisibility(View.VISIBLE);

            // The action bar's current title is inserted into the empty-folder message.
            m_GenericView.setText(String.format(getResources().getString(R.string.str_folder_is_empty), getActivity().getActionBar().getTitle()));
        }
        // set the actionbar background
        Drawable drawable = getResources().getDrawable(R.color.color_color_main_actionbar);
        getActivity().getActionBar().setBackgroundDrawable(drawable);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The folder is fixed when the loader is created, so changing folders needs restartLoader,
        // not just a new value.
        return new SecretNoteAdapterLoader(getActivity(), m_NoteFolder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        loadAdapter(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The adapter must drop its cursor here, because the loader is about to close it.
        m_SecretNoteAdapter.clearCursor();
    }


    // abstract methods
    protected abstract SecretNoteAdapter createAdapter();
    protected abstract AdapterView inflateAdapterView(ViewStub viewStub);
    protected abstract void loadAdapter(Cursor cursor);
}
