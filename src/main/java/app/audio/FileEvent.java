/*
 * File events: FilesEventListener acts on inputFileChanged, RecordEventListener on runFileRecord
 * and stopFileRecord.
 */
package app.audio;

public enum FileEvent {
    inputFileChanged,
    runFileRecord,
    stopFileRecord
}
