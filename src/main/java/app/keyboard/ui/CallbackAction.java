/*
 * Bundles several no-argument actions into one Function0, where kind, fixed at construction, picks
 * the branch invoke runs and the type target is cast to. Kinds 0 and 1 fire a SuggestionPanel
 * callback and return Unit, while any other kind builds a string from a Share.
 */
package app.keyboard.ui;

import android.content.Context;

import dev.fluttercommunity.plus.share.Share;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackAction implements Function0 {
    public final int kind;
    public final Object target;

    public CallbackAction(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The field is read at invoke time, so a callback set after construction still
                // fires, and a null callback does nothing.
                Function0 onReplace = ((SuggestionPanel) this.target).onReplace;
                if (onReplace != null) onReplace.invoke();
                return Unit.INSTANCE;
            case 1:
                Function0 onReanalyze = ((SuggestionPanel) this.target).onReanalyze;
                if (onReanalyze != null) onReanalyze.invoke();
                return Unit.INSTANCE;
            default:
                Share share = (Share) this.target;
                // Prefer the activity, fall back to the plain context
                Context context = share.activity;
                if (context == null) {
                    context = share.context;
                }
                // With package example.app the result is example.app.flutter.share_provider.
                return context.getPackageName() + ".flutter.share_provider";
        }
    }
}
