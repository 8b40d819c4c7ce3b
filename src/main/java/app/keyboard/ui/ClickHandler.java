/*
 * Routes a view click to one of three actions chosen by kind: a SuggestionPanel's keep callback, a
 * Function0 held as the target itself, or an AnalyzeBar's analyze callback.
 */
package app.keyboard.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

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
                // Panel and bar callbacks are read at click time and skipped when null, while kind
                // 1 invokes its target with no check.
                Function0 onKeep = ((SuggestionPanel) this.target).onKeep;
                if (onKeep != null) onKeep.invoke();
                return;
            case 1:
                ((Function0) this.target).invoke();
                return;
            default:
                Function0 onAnalyze = ((AnalyzeBar) this.target).onAnalyze;
                if (onAnalyze != null) onAnalyze.invoke();
                return;
        }
    }
}
