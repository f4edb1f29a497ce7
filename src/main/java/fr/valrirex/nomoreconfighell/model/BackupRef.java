/*
 * Pairs a backup file with its creation time and exposes its bare file name.
 */
package fr.valrirex.nomoreconfighell.model;

import java.io.File;
import java.time.Instant;

public record BackupRef(File file, Instant createdAt) {
    public String fileName() {
        return file.getName();
    }
}
