/*
 * Binds one java.io.File to a WMItem row of a file list and sets the row's icon, subtitle, style
 * and highlight. A null item is the row that goes up to the parent folder; FilesystemAdapter puts
 * it first when the current folder is not its root. set reads the extras icon and the selected
 * file from the adapter, so the adapter passed in must be a FilesystemAdapter. getFileIcon reads
 * the file field, so it returns the right icon only after set has stored the item.
 */
package com.zalvolia.android.commons.data.fs;

import android.view.View;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

import eu.branebex.labs.android.robotools.ui.lists.RTListAdapter;
import eu.branebex.labs.android.robotools.ui.lists.RTListHolder;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileListItemViewHolder extends RTListHolder<File>
{

    /**
     * The row view, cast from the view given to inflateControlsFromView; set and getFileSizeAsText
     * both use it, so that call must come first.
     */
    private WMItem itemView;
    private File file;

    /**
     * These formatters are static, so every holder shares them; "###0.00" always shows two
     * decimals without grouping, and "###0" shows whole numbers.
     */
    private static DecimalFormat sizeFormatter = new DecimalFormat("###0.00");
    private static DecimalFormat sizeMediumFormatter = new DecimalFormat("###0");
    private static DecimalFormat sizeSmallFormatter = new DecimalFormat("###0");

    /**
     * Formats modification times as day.month.year hour:minute in the default time zone.
     */
    private static SimpleDateFormat fileDateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public FileListItemViewHolder()
    {
    }

    @Override
    public void inflateControlsFromView(final View view)
    {
        itemView = (WMItem) view;
    }

    public void set(File item, int position, RTListAdapter<File> adapter)
    {
        this.file = item;

        if (file != null)
        {
            itemView.setTitle(file.getName());

            if (file.isDirectory())
            {
                // Folders get an empty subtitle, with no date and no size.
                itemView.setSubtitle("", "");
            } else
            {
                itemView.setSubtitle(fileDateFormatter.format(new Date(file.lastModified())), getFileSizeAsText(file.length()));
            }

        } else
        {
            // Parent-folder row: a fixed title and an empty right title.
            itemView.setTitle(". .");
            itemView.setRightTitle("");
        }

        itemView.setIcon(getFileIcon());
        // Hidden here and shown again below only for regular files when an extras icon is set.
        itemView.setRightArrowVisibility(false);

        int size = adapter.getCount();

        // The style follows the position so the rows form one group: with 3 rows, positions 0, 1
        // and 2 get TOP, MIDDLE and BOTTOM, and a lone row gets SINGLE.
        if (size == 1)
        {
            itemView.setStyle(WMItemDisplayStyle.SINGLE);
        } else if (position == 0)
        {
            itemView.setStyle(WMItemDisplayStyle.TOP);
        } else if (position == size - 1)
        {
            itemView.setStyle(WMItemDisplayStyle.BOTTOM);
        } else
        {
            itemView.setStyle(WMItemDisplayStyle.MIDDLE);
        }

        if (file != null)
        {
            // An icon id of 0 means the adapter has no extras action.
            boolean hasExtras = ((FilesystemAdapter) adapter).getExtrasIcon() > 0;
            itemView.setRightArrowVisibility(file.isFile() && hasExtras);
            itemView.setRightArrowCustomIcon(((FilesystemAdapter) adapter).getExtrasIcon());
            itemView.setRightArrowActive(hasExtras);

            File selectedFile = ((FilesystemAdapter) adapter).getSelectedFile();
            // The row is highlighted when the adapter's selected file has the same absolute path,
            // compared ignoring case.
            itemView.setHighlighted(selectedFile != null && selectedFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath()));

        } else
        {
            itemView.setRightArrowActive(false);
            itemView.setHighlighted(false);
        }
    }

    /**
     * Bytes and KB are whole numbers, MB keeps two decimals. For example, 1536 bytes shows 1 KB
     * and 1,572,864 bytes shows 1.50 MB.
     */
    private String getFileSizeAsText(long size)
    {
        if (size < 1024)
        {
            return itemView.getContext().getString(R.string.file_size_b, sizeSmallFormatter.format(size));
        } else if (size < 1024 * 1024)
        {
            // Integer division drops the remainder, so 1,048,575 bytes gives 1023 KB.
            return itemView.getContext().getString(R.string.file_size_kb, sizeMediumFormatter.format(size / 1024));
        } else
        {
            // Floating-point division keeps the fraction for the two-decimal format.
            return itemView.getContext().getString(R.string.file_size_mb, sizeFormatter.format(size / 1024.0 / 1024));
        }
    }

    /**
     * Picks the folder icon, or an icon by lowercase extension; the null parent row gets the up
     * icon, and any other extension gets the generic file icon.
     */
    public int getFileIcon()
    {
        if (file != null)
        {
            if (file.isDirectory())
            {
                return R.drawable.wm_fm_ic_folder;
            } else if (file.getName().toLowerCase().endsWith(".mp3") ||
                    file.getName().toLowerCase().endsWith(".wma") ||
                    file.getName().toLowerCase().endsWith(".ogg"))
            {
                return R.drawable.wm_fm_ic_audio;
            } else if (file.getName().toLowerCase().endsWith(".jpg") ||
                    file.getName().toLowerCase().endsWith(".jpeg") ||
                    file.getName().toLowerCase().endsWith(".png") ||
                    file.getName().toLowerCase().endsWith(".gif") ||
                    file.getName().toLowerCase().endsWith(".bmp"))
            {
                return R.drawable.wm_fm_ic_picture;
            } else
            {
                return R.drawable.wm_fm_ic_file;
            }
        } else
        {
            return R.drawable.wm_fm_ic_up_gold;
        }
    }

    public File getFile()
    {
        return file;
    }

}
