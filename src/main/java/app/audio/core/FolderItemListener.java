package app.audio.core;

import java.io.File;

/**
 * What the folder browser reports: a folder it can't read, and a file that was clicked.
 */
public interface FolderItemListener {

    void cantRead(File file);

    void fileClicked(File file);
}
