package analysis;

/**
 * The text sent for analysis, and whether it was cut to fit.
 */
public final class AnalysisInput {
    public final String text;
    public final boolean truncated;

    public AnalysisInput(String text, boolean truncated) {
        this.text = text;
        this.truncated = truncated;
    }
}
