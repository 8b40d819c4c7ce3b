package keyboard.analysis

/** What one analysis request ended in: Success, or one of the failures below. */
interface AnalysisOutcome

/** No token, or the server answered 401. */
object NotAuthenticated : AnalysisOutcome

/** The server answered 403: premium is not active. */
object Forbidden : AnalysisOutcome

/** The server answered 429; retryAt is when it allows the next request, when it said so. */
data class RateLimited(val retryAt: String?) : AnalysisOutcome

/** The request could not be sent or its answer not read. */
object NetworkError : AnalysisOutcome

/** Any other status, or a body that cannot be read. */
object AnalysisFailed : AnalysisOutcome
