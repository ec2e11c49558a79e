package com.obdavo.oxcam.io

/**
 * Tally of what an import action did.
 *
 * @param imported entries that were imported.
 * @param skippedDuplicates entries skipped as duplicates.
 * @param failedFiles inputs that could not be imported.
 */
data class ImportSummary(
    var imported: Int = 0,
    var skippedDuplicates: Int = 0,
    var failedFiles: Int = 0,
)
