package keyboard.analysis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the text for analysis on Dispatchers.IO, so the request never blocks the caller's thread. */
@Suppress("UNCHECKED_CAST")
suspend fun AnalysisClient.analyze(text: String): AnalysisOutcome =
    withContext(Dispatchers.IO, AnalyzeTextContinuation(this, text, null) as suspend CoroutineScope.() -> AnalysisOutcome)
