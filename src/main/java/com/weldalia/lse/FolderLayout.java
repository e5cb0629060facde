/*
 * Compound view that browses the file system as a clickable list. It inflates a path label and a
 * ListView, then loads the root directory during construction. Each loadDirectory call rebuilds
 * two parallel lists, item for the shown labels and path for the file path at the same index, and
 * installs a fresh adapter. A click looks up the path at that index: readable directories are
 * loaded in place, while unreadable directories and files go to the optional FolderItemListener.
 */
package com.weldalia.lse;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.core.FolderItemListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderLayout extends LinearLayout implements AdapterView.OnItemClickListener {


    public Context context;
    public FolderItemListener folderListener = null;
    /**
     * item and path are kept index-aligned, so row i shows item[i] and opens path[i]; both are
     * replaced on every load.
     */
    public List<String> item =null;
    public List<String> path =null;
    /**
     * Also compared with the requested directory to decide whether the root and parent entries are
     * added.
     */
    public String rootPath ="/";
    public TextView currentFolderPath;
    public ListView fileListView;
    public String currentPath = rootPath;
    public static final String logTag = FolderLayout.class.getSimpleName();

    public FolderLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.folderview, this);
        currentFolderPath = view.findViewById(R.id.path);
        fileListView = view.findViewById(R.id.listFiles);
        Log.d(logTag,"Constructed");
        loadDirectory(rootPath);
    }


    /**
     * listFiles returns null when dirPath can't be listed, so the list then holds only the
     * navigation entries, or nothing at all at the root.
     */
    public final void loadDirectory(String dirPath)
    {
        currentFolderPath.setText("Location: " + dirPath);
        currentPath = dirPath;
        item = new ArrayList<String>();
        path = new ArrayList<String>();
        File folder = new File(dirPath);
        File[] fileArray = folder.listFiles();
        // Example: loading /sdcard first adds the rows "/" (path /) and "../" (path /), then one
        // row per child.
        if(!dirPath.equals(rootPath))
        {
            // Entries to jump back to the root and up one level
            item.add(rootPath);
            path.add(rootPath);
            item.add("../");
            path.add(folder.getParent());

        }

        if (fileArray != null)
        {
            for (int i = 0; i < fileArray.length; i++)
            {
                File file = fileArray[i];
                path.add(file.getPath());
                // Only the label of a directory gets a trailing slash; its path entry is
                // unchanged.
                if (file.isDirectory())
                    item.add(file.getName() + "/");
                else {
                    item.add(file.getName());
                }
            }
            Log.d(logTag, "" + fileArray.length);
        }
        setItemList(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        openFileOrFolder((ListView) parent, position);
    }


    /**
     * position indexes path, which lines up with the adapter rows because item was filled in the
     * same order.
     */
    public  void openFileOrFolder(ListView list, int position)
    {
        File file = new File(path.get(position));
        if (file.isDirectory())
        {
            // Unreadable directories are not loaded; the listener receives cantRead instead, and
            // nothing happens if no listener is set.
            if (file.canRead())
                loadDirectory(path.get(position));
            else
            {
                if(folderListener != null)
                    folderListener.cantRead(file);
            }
        }
        else
        {
            if(folderListener != null)
                folderListener.fileClicked(file);
        }
    }

    public  void setItemList(List<String> item)
    {
        // A new adapter is built on each load. getView restyles every row, recycled ones included,
        // with the list text colour, a normal typeface and 18sp text.
        ArrayAdapter<String> itemArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, item)
        {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getResources().getColor(R.color.colorListText));
                Typeface type = view.getTypeface();
                view.setTypeface(type, Typeface.NORMAL);
                view.setTextSize(18);
                return view;
            }
        };
        fileListView.setAdapter(itemArrayAdapter);
        fileListView.setOnItemClickListener(this);
    }


    /**
     * Loads the directory directly, without the canRead check that a click goes through.
     */
    public void setDir(String dir) {
        loadDirectory(dir);
    }


    public void setFolderItemListener(FolderItemListener folderItemListener)
    {
        this.folderListener =folderItemListener;
    }
}
