package fr.alsalin.dictee_plus;

import content.BaseFileProvider;

/**
 * Declares no members; all behaviour comes from BaseFileProvider.
 */
public final class UpdateFileProvider extends BaseFileProvider {
}
