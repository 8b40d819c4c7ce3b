package app.keyboard.ui;

import android.view.View;

import o2.a_2;

/**
 * Dispatches on kind: 0 fires the panel's onKeep, 1 runs the target itself, and anything else
 * fires AnalyzeBar.onAnalyze.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                a_2 analyzeCallback = ((SuggestionPanel) this.target).onKeep;
                if (analyzeCallback != null) analyzeCallback.b();
                return;
            case 1:
                ((a_2) this.target).b();
                return;
            default:
                a_2 analyzeCallback2 = ((AnalyzeBar) this.target).onAnalyze;
                if (analyzeCallback2 != null) analyzeCallback2.b();
                return;
        }
    }
}
