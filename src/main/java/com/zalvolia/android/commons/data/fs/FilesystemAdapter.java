/*
 * Lists the contents of one folder for a file browser and turns row taps into navigation or
 * listener callbacks. Each load puts an up row (a null entry) first unless the current folder is
 * the root. Non-empty readable folders follow, then non-empty readable files, each group sorted by
 * name. Tapping a folder makes it current and reloads, tapping the up row calls goBack, and
 * tapping a file reports it to the listener. FileListItemViewHolder reads the extras icon and the
 * selected file from here when it binds a row.
 */
package com.zalvolia.android.commons.data.fs;

import android.content.Context;
import android.view.View;

import com.zalvolia.android.commons.widgets.WMItem;

import eu.branebex.labs.android.robotools.ui.lists.RTListAdapter;
import eu.branebex.labs.android.robotools.ui.lists.RTListHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesystemAdapter extends RTListAdapter<File> implements WMItem.OnItemClickListener, Comparator<File>
{

    public interface FilesystemAdapterListener
    {

        public void onFileSelected(File file);

        public void onFileExtrasSelected(File file);
    }

    /**
     * The folder whose contents are listed; null is loaded as "/" and counts as being at the root.
     */
    private File parent = null;
    /**
     * goBack never moves above this folder.
     */
    private File root = new File("/");
    /**
     * Resource id for the right-arrow icon on file rows; 0 means none, so the arrow stays hidden.
     */
    private int extrasIcon = 0;
    private FilesystemAdapterListener filesystemAdapterListener;
    /**
     * Row to highlight; it is cleared on every load.
     */
    private File selectedFile;

    public FilesystemAdapter(Context ctx)
    {
        super(ctx);
        parent = new File("/");
    }

    /**
     * Browsing starts at rootFolder, which is also the limit for goBack.
     */
    public FilesystemAdapter(Context ctx, File rootFolder)
    {
        super(ctx);
        this.root = rootFolder;
        this.parent = rootFolder;
    }

    /**
     * Makes f the current folder and asks the base adapter to refresh from it.
     */
    public void setFolder(File f)
    {
        parent = f;
        refresh();
    }

    public void setExtrasIcon(int iconRes)
    {
        this.extrasIcon = iconRes;
        // Rebinds the rows so they pick up the new icon.
        notifyDataSetChanged();
    }

    public int getExtrasIcon()
    {
        return extrasIcon;
    }

    public FilesystemAdapterListener getFilesystemAdapterListener()
    {
        return filesystemAdapterListener;
    }

    public void setFilesystemAdapterListener(FilesystemAdapterListener filesystemAdapterListener)
    {
        this.filesystemAdapterListener = filesystemAdapterListener;
    }

    public File getSelectedFile()
    {
        return selectedFile;
    }

    public void setSelectedFile(File selectedFile)
    {
        this.selectedFile = selectedFile;
        notifyDataSetChanged();
    }

    @Override
    protected RTListHolder<File> createListHolder(int position)
    {
        return new FileListItemViewHolder();
    }

    @Override
    protected Collection<File> loadDataInBackgroundThread()
    {
        // Falls back to "/" when no folder is set, for example after goBack from a folder whose
        // getParentFile is null.
        File folder = parent != null ? parent : new File("/");
        List<File> files = new ArrayList<File>();
        List<File> folders = new ArrayList<File>();
        List<File> result = new ArrayList<File>();

        if (!isInRoot())
        {
            result.add(null); // dummy - Go to Parent!
        }

        File[] list = folder.listFiles();
        // null when the folder cannot be listed: it then counts as empty.
        if (list == null) list = new File[0];

        for (File f : list)
        {
            // Skips unreadable and hidden entries, folders with nothing listable, and zero-length
            // files.
            if (f.canRead() && !f.isHidden())
            {
                if (f.isDirectory())
                {
                    if (!isEmptyFolder(f))
                    {
                        folders.add(f);
                    }
                } else
                {
                    if (f.length() > 0)
                    {
                        files.add(f);
                    }
                }
            }
        }

        // Each group is sorted on its own so that all folders come before all files.
        Collections.sort(files, this);
        Collections.sort(folders, this);
        result.addAll(folders);
        result.addAll(files);
        // Drops any earlier selection, so no row in the new list stays highlighted from before.
        selectedFile = null;
        return result;
    }

    /**
     * A folder counts as empty when it holds no readable, non-hidden subfolder and no readable,
     * non-hidden file longer than 0 bytes; a subfolder counts even if it is empty itself.
     */
    private boolean isEmptyFolder(File folder)
    {
        File[] list = folder.listFiles();
        // null when the folder cannot be listed: it then counts as empty.
        if (list == null) list = new File[0];
        int cnt = 0;

        for (File f : list)
        {
            if (f.canRead() && !f.isHidden() && (f.isDirectory() || (f.length() > 0)))
            {
                cnt++;
            }
        }

        return cnt == 0;
    }

    @Override
    protected int getListItemLayoutResource(int position)
    {
        // No layout resource is used; rows are built in code by createListItemView.
        return 0;
    }

    @Override
    protected View createListItemView(int position)
    {
        WMItem item = new WMItem(ctx);
        // The adapter handles every row tap in actionPerformed.
        item.setOnActionClickListener(this);
        return item;
    }

    @Override
    public void actionPerformed(WMItem item, boolean rightArrow)
    {
        // Expects the row's tag to be its FileListItemViewHolder, which holds the bound file.
        File file = ((FileListItemViewHolder) item.getTag()).getFile();

        if (file != null)
        {
            if (file.isDirectory())
            {
                setFolder(file);

            } else if (filesystemAdapterListener != null)
            {
                // rightArrow separates a tap on the extras arrow from a tap on the row itself;
                // with no listener set, file taps are ignored.
                if (rightArrow)
                {
                    filesystemAdapterListener.onFileExtrasSelected(file);
                } else
                {
                    filesystemAdapterListener.onFileSelected(file);
                }
            }
        } else
        {
            // A null file is the up row.
            goBack();
        }
    }

    @Override
    public int compare(File f1, File f2)
    {
        // Case-sensitive String order, so "Zeta" sorts before "alpha".
        return f1.getName().compareTo(f2.getName());
    }

    public boolean isInRoot()
    {
        // The paths are compared ignoring case.
        return parent == null || parent.getAbsolutePath().equalsIgnoreCase(root.getAbsolutePath());

    }

    public File getParent()
    {
        return parent;
    }

    public boolean goBack()
    {
        boolean res = false;

        // At the root nothing changes and false is returned; otherwise the parent folder is loaded
        // and true is returned.
        if (parent != null && !parent.getAbsolutePath().equals(root.getAbsolutePath()))
        {
            // getParentFile can return null, as at "/", and the load then falls back to "/".
            setFolder(parent != null ? parent.getParentFile() : null);
            res = true;
        }

        return res;
    }

}
