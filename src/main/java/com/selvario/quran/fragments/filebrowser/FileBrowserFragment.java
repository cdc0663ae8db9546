/*
 * Shows a dialog in which the user walks the directory tree from a starting path, sees which
 * folders are writable, and confirms one, which is reported to the host through
 * OnFileBrowserListener. Each navigation step (row tap, up button, menu entries, new folder) lists
 * the target's subdirectories with listSubdir, hands them to the inner adapter together with that
 * directory, and updates both path labels and currentPathFile. Paths under the removable storage
 * root found in onCreate get special handling: they are not listed on entry and count as writable
 * even when File.canWrite is false. The host must implement the listener, since onAttach rejects
 * any other context, and createNewDir needs the view to exist because it uses the adapter and
 * labels.
 */
package com.selvario.quran.fragments.filebrowser;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.utils.FileUtils;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog that lets the user browse directories and pick one.
 */
public class FileBrowserFragment extends DialogFragment {
    /**
     * Bundle keys for the selected path and the default path passed to newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Result codes returned by createNewDir.
     */
    public static final int DIR_EXISTS = 0;
    public static final int DIR_NOT_CREATED = 1;
    public static final int DIR_CREATED = 2;

    private OnFileBrowserListener mListener;

    /**
     * selectedPath is the directory shown first; defaultPath is where the "default" menu entry
     * jumps.
     */
    private String selectedPath;
    private String defaultPath;
    /**
     * Kept equal to the adapter's current directory by every navigation step; processMenu reads it
     * to decide whether folder creation is allowed.
     */
    private File currentPathFile;

    private TextView pathTxt, fullPathTxt;

    private FileBrowserAdapter adapter;

    /**
     * Absolute path of removable storage, or null when none; membership is tested with a plain
     * startsWith prefix match.
     */
    private String extStoragePath = null;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param param1 Selected path.
     * @param param2 Default path.
     * @return A new instance of fragment FileBrowserFragment.
     */
    public static FileBrowserFragment newInstance(String param1, String param2) {
        // STYLE_NO_TITLE removes the dialog's title bar.
        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FileBrowserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are used only when both are non-empty; if either is missing or empty, both
        // paths come from the app's defaults instead.
        if (getArguments() != null && !"".equals(getArguments().getString(ARG_PARAM1, "")) && !"".equals(getArguments().getString(ARG_PARAM2, ""))) {
            selectedPath = getArguments().getString(ARG_PARAM1);
            defaultPath = getArguments().getString(ARG_PARAM2);
        } else {
            defaultPath = Utils.getDefaultRep(requireContext());
            selectedPath = AudioHelper.getInstance(getContext()).getRep(getContext());
        }
        // Looked up once per creation, so storage mounted while the dialog is open is not noticed.
        File extStorageDir = FileUtils.getRemovabeStorageDir(getContext());
        if (extStorageDir != null) {
            extStoragePath = extStorageDir.getAbsolutePath();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_file_browser, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        pathTxt = view.findViewById(R.id.pathTxt);
        fullPathTxt = view.findViewById(R.id.fullPathTxt);
        ImageView upBtn = view.findViewById(R.id.upBtn);
        ImageView moreBtn = view.findViewById(R.id.moreBtn);
        view.findViewById(R.id.cancelBtn).setOnClickListener(e -> {
            dismiss();
        });
        // selectedPath must be non-null here, since the File(String) constructor throws
        // NullPointerException on null.
        File rootDir = new File(selectedPath);
        currentPathFile = rootDir;
        pathTxt.setText(rootDir.getName());
        fullPathTxt.setText(rootDir.getAbsolutePath());

        // Starting inside removable storage shows an empty list rather than reading its contents.
        List<File> dirs = (extStoragePath == null || !(currentPathFile.getAbsolutePath().startsWith(extStoragePath))) ? listSubdir(rootDir) : new ArrayList<>();

        adapter = new FileBrowserAdapter(R.layout.item_file_browser, dirs, rootDir);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((RecyclerView) recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) recyclerView).addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                try {
                    // Position is checked against the current data so a tap on a stale or
                    // out-of-range row is ignored.
                    if (FileBrowserFragment.this.adapter != null && position >= 0 && position < FileBrowserFragment.this.adapter.getData().size()) {
                        File file = FileBrowserFragment.this.adapter.getData().get(position);
                        // Tapped folders inside removable storage are opened with no children
                        // listed.
                        List<File> dirs = (FileBrowserFragment.this.extStoragePath != null && file.getAbsolutePath().startsWith(FileBrowserFragment.this.extStoragePath)) ? new ArrayList<>() : listSubdir(file);
                        FileBrowserFragment.this.adapter.setNewData(dirs, file);
                        pathTxt.setText(file.getName());
                        fullPathTxt.setText(file.getAbsolutePath());
                        currentPathFile = file;
                        // A folder that is not writable and lies outside removable storage shows
                        // its path in the stackoverflow color; all others show white.
                        int textColor = (!file.canWrite() && (FileBrowserFragment.this.extStoragePath == null || !file.getAbsolutePath().startsWith(FileBrowserFragment.this.extStoragePath))) ? R.color.stackoverflow : R.color.white;
                        fullPathTxt.setTextColor(ContextCompat.getColor(getContext(), textColor));
                    }
                }catch (Exception e) {
                    Utils.log("FileBrowserFragment exception: " + e);
                }
            }
        });

        upBtn.setOnClickListener(e -> {
            File parentDir;
            File currentDirectory = adapter.getCurrentDirectory();
            // Inside removable storage, up jumps straight to the parent of the storage root,
            // skipping any levels in between: from a folder two levels below that root it lands
            // one level above the root.
            if (extStoragePath != null && currentDirectory.getAbsolutePath().startsWith(extStoragePath)) {
                parentDir = (new File(extStoragePath)).getParentFile();
            } else {
                parentDir = adapter.getCurrentDirectory().getParentFile();
            }
            // getParentFile returns null at the filesystem root, so the button then does nothing.
            if (parentDir != null) {
                List<File> parentDirs = listSubdir(parentDir);
                adapter.setNewData(parentDirs, parentDir);
                pathTxt.setText(parentDir.getName());
                fullPathTxt.setText(parentDir.getAbsolutePath());
                currentPathFile = parentDir;
                // Same writability coloring as a row tap, applied to the parent.
                int textColor = (!parentDir.canWrite() && (extStoragePath == null || !parentDir.getAbsolutePath().startsWith(extStoragePath))) ? R.color.stackoverflow : R.color.white;
                fullPathTxt.setTextColor(ContextCompat.getColor(getContext(), textColor));
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBrowserFragment.this.processMenu(v);
            }
        });


        View okBtn = view.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    File currentDirectory = adapter.getCurrentDirectory();

                    // An unwritable choice is handed to the listener and the dialog stays open,
                    // leaving the listener to decide; only without a listener is it dismissed.
                    if (!currentDirectory.canWrite() && (extStoragePath == null || !currentDirectory.getAbsolutePath().startsWith(extStoragePath))) {
                        if (mListener != null) {
                            mListener.onPathNotWritable(currentDirectory.getAbsolutePath());
                        } else {
                            dismiss();
                        }
                    } else {
                        // A writable choice is reported and the dialog always closes, even with no
                        // listener.
                        if (mListener != null) {
                            mListener.onPathSelected(currentDirectory.getAbsolutePath());
                        }
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });

        return view;
    }

    /**
     * Returns only subdirectories of dir, or an empty list when dir is null, is not a readable
     * directory (listFiles returns null) or listing throws; the non-empty result comes from
     * Arrays.asList and so has a fixed size.
     */
    private List<File> listSubdir(File dir) {
        if (dir == null) {
            return new ArrayList<>();
        }
        File[] f = null;
        try {
            f = dir.listFiles(
               new FileFilter() {
                  public boolean accept(File pathname) {
                      return (pathname != null && pathname.isDirectory());
                  }
               } );
        } catch (Exception e) {
            Utils.log("FileBrowserFragment exception on listSubdir: " + e);
        }
        if (f == null) {
            return new ArrayList<>();
        } else {
            return Arrays.asList(f);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener; any other host makes attachment fail
        // with a RuntimeException.
        if (context instanceof OnFileBrowserListener) {
            mListener = (OnFileBrowserListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFileBrowserListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so the OK button just dismisses.
        mListener = null;
    }

    private void processMenu(View view) {
        // Inflates a fresh bubble popup on every press and places it directly below the pressed
        // view, at its window coordinates.
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(getContext()).inflate(R.layout.popup_filebrowser, null);
        PopupWindow popupWindow = BubblePopupHelper.create(getContext(), bubbleLayout);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        bubbleLayout.setArrowDirection(ArrowDirection.TOP);
        bubbleLayout.setArrowPosition(-1000f);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());

        // Evaluated once when the menu opens; navigating afterwards does not change what the
        // create-folder entry does.
        boolean inExtStorage = (currentPathFile != null && extStoragePath != null) && (currentPathFile.getAbsolutePath().startsWith(extStoragePath));
        // The create-folder label is greyed out while inside removable storage.
        int textColor = ContextCompat.getColor(getContext(), inExtStorage ? R.color.gray_light : R.color.white);
        ((TextView) bubbleLayout.findViewById(R.id.create_dir_txt)).setTextColor(textColor);

        bubbleLayout.findViewById(R.id.create_dir_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning before popupWindow.dismiss leaves the popup open when creation is
                // blocked.
                if (inExtStorage) {
                    return;
                }
                if (mListener != null) {
                    // An unwritable current folder is reported to the listener instead of opening
                    // the new-folder prompt.
                    if (currentPathFile != null && !currentPathFile.canWrite() && (extStoragePath == null || !currentPathFile.getAbsolutePath().startsWith(extStoragePath))) {
                        mListener.onPathNotWritable(currentPathFile.getAbsolutePath());
                    } else {
                        mListener.onShowCreateNewDir();
                    }
                }
                popupWindow.dismiss();
            }
        });
        bubbleLayout.findViewById(R.id.default_dir_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int textColor;
                // Shows defaultPath with its subdirectories; coloring uses the same writability
                // rule as elsewhere.
                File file = new File(defaultPath);
                List<File> dirs = listSubdir(file);
                pathTxt.setText(file.getName());
                fullPathTxt.setText(file.getAbsolutePath());
                currentPathFile = file;
                boolean canWrite = file.canWrite() || (extStoragePath != null && file.getAbsolutePath().startsWith(extStoragePath));
                if (!canWrite) {
                    textColor = R.color.stackoverflow;
                } else {
                    textColor = R.color.white;
                }
                fullPathTxt.setTextColor(ContextCompat.getColor(getContext(), textColor));
                adapter.setNewData(dirs, file);
                popupWindow.dismiss();
            }
        });
        LinearLayout externalSDcardBtn = bubbleLayout.findViewById(R.id.external_sdcard_menu_btn);
        // Without removable storage the entry is hidden and gets no click handler.
        if (extStoragePath == null) {
            externalSDcardBtn.setVisibility(View.GONE);
        } else {
            externalSDcardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(extStoragePath);
                    // The removable storage root is shown with no subdirectories and is always
                    // colored white.
                    List<File> dirs = new ArrayList<>();
                    pathTxt.setText(file.getName());
                    fullPathTxt.setText(file.getAbsolutePath());
                    currentPathFile = file;
                    fullPathTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    adapter.setNewData(dirs, file);
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Creates newDirName inside the adapter's current directory and, on success, reloads that
     * directory so the new folder appears.
     */
    public int createNewDir(String newDirName) {
        File newDir = new File(adapter.getCurrentDirectory(), newDirName);
        // Any existing entry with that name, file or folder, yields DIR_EXISTS without attempting
        // creation.
        if (newDir.exists()) {
            return DIR_EXISTS;
        } else if (false == newDir.mkdir()) {
            return DIR_NOT_CREATED;
        } else {
            File currentDirectory = adapter.getCurrentDirectory();
            List<File> dirs = listSubdir(currentDirectory);
            adapter.setNewData(dirs, currentDirectory);
            pathTxt.setText(currentDirectory.getName());
            fullPathTxt.setText(currentDirectory.getAbsolutePath());
            // The view stays in the same directory; currentPathFile is reset to keep it matching
            // the adapter.
            currentPathFile = currentDirectory;
            boolean canWrite = currentDirectory.canWrite() || (extStoragePath != null && currentDirectory.getAbsolutePath().startsWith(extStoragePath));
            int textColor = canWrite ? R.color.white : R.color.stackoverflow;
            fullPathTxt.setTextColor(ContextCompat.getColor(getContext(), textColor));
            return DIR_CREATED;
        }
    }


    /**
     * List adapter showing one row per directory and remembering which directory those rows belong
     * to.
     */
    public class FileBrowserAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
        public List<File> files;
        public File currentDirectory;

        public FileBrowserAdapter(int layoutResId, List<File> data, File currentDirectory) {
            super(layoutResId, data);
            files = data;
            this.currentDirectory = currentDirectory;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, File item) {
            Utils.log("file: " + item.getAbsolutePath());
            // Rows are green when writable or inside removable storage, red otherwise; the same
            // color tints the icon.
            int textColor = (item.canWrite() || (extStoragePath != null && item.getAbsolutePath().startsWith(extStoragePath))) ? R.color.green : R.color.red;
            helper.setText(R.id.fileBrowserTxt, item.getName());
            helper.setTextColor(R.id.fileBrowserTxt, ContextCompat.getColor(FileBrowserFragment.this.getContext(), textColor));
            ImageView imgView = (ImageView) helper.itemView.findViewById(R.id.fileBrowserImg);
            // The item layout may lack the icon view, so the tint is applied only when it is
            // found.
            if (imgView != null) {
                imgView.setColorFilter(ContextCompat.getColor(FileBrowserFragment.this.getContext(), textColor));
            }
        }

        public File getCurrentDirectory() {
            return currentDirectory;
        }

        /**
         * Replaces the rows and records the directory they came from; the up, OK and create-folder
         * actions all read this directory.
         */
        public void setNewData(List<File> data, File currentDirectory) {
            setNewData(data);
            this.currentDirectory = currentDirectory;
        }
    }

    /**
     * Callbacks the host activity must implement: an unwritable choice, a confirmed choice, and a
     * request to show the new-folder prompt.
     */
    public interface OnFileBrowserListener {
        public void onPathNotWritable(String path);

        public void onPathSelected(String path);

        public void onShowCreateNewDir();
    }
}
