package app.audio;

/**
 * An entry of LocalFolderFragment.folderItems.
 */
public class FolderItem {
}
