package fr.alsalin.dictee_plus;

import androidx.core.content.FileProvider;

/**
 * Declares no members; all behaviour comes from FileProvider.
 */
public final class UpdateFileProvider extends FileProvider {
}
