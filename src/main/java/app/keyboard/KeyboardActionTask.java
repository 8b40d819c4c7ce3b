/*
 * A Kotlin no-argument function that dispatches on a fixed action id to work on the keyboard
 * service. Case 3 rebuilds the field text around the cursor and compares it with the text that was
 * analyzed. If they match, it replaces that text with the service's last result; if not, it shows
 * a message with a reanalyse row. The last two branches build objects from the service instead of
 * acting on it.
 */
package app.keyboard;

import keyboard.analysis.AnalysisClient;
import keyboard.analysis.AuthStore;

import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import app.keyboard.ui.CallbackAction;
import app.keyboard.ui.SuggestionPanel;

import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.Normalizer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Runs the action picked by actionId; side-effect actions return Unit.INSTANCE, while 6 and
 * any unmatched id return a new object.
 */
public final class KeyboardActionTask implements Function0 {
    /**
     * Fixed at construction and read only by invoke; ids 0 and 5 run the same primary action.
     */
    public final int actionId;
    public final DicteeKeyboardService service;

    public KeyboardActionTask(DicteeKeyboardService service, int actionId) {
        this.actionId = actionId;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0:
                this.service.runPrimaryAction();
                return Unit.INSTANCE;
            case 1:
                this.service.openUri("alsalin://premium?source=keyboard");
                return Unit.INSTANCE;
            case 2: {
                // The banner field is checked for null because invoke may run before or without it
                // being set.
                View view = this.service.premiumBanner;
                if (view != null) {
                    // GONE rather than INVISIBLE, so the banner takes no space.
                    view.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                String replacement = this.service.lastText;
                // isBlank is true for empty or whitespace-only text, so in that case nothing is
                // read or changed.
                if (!StringsKt.isBlank(replacement)) {
                    // If the text changed while analysis was running, the result
                    // is not applied and the user is offered a new analysis.
                    InputConnection currentInputConnection = this.service.getCurrentInputConnection();
                    if (currentInputConnection != null) {
                        // Reads up to 2000 chars on each side of the cursor with flag 0, so no
                        // styling is kept; a null result counts as empty.
                        CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(2000, 0);
                        String before;
                        if (textBeforeCursor == null || (before = textBeforeCursor.toString()) == null) {
                            before = "";
                        }
                        CharSequence textAfterCursor = currentInputConnection.getTextAfterCursor(2000, 0);
                        String after;
                        if (textAfterCursor == null || (after = textAfterCursor.toString()) == null) {
                            after = "";
                        }
                        String fieldText = before.concat(after);
                        Normalizer.Form form = Normalizer.Form.NFC;
                        // Both texts are NFC-normalised and curly right quotes become ASCII
                        // apostrophes, so a field reading "l’arbre" still equals an analyzed
                        // "l'arbre".
                        String normalizedText = Normalizer.normalize(fieldText, form);
                        String currentText = normalizedText.replace('\u2019', '\'');
                        String normalizedQuery = Normalizer.normalize(this.service.analyzedText, form);
                        String analyzedText = normalizedQuery.replace('\u2019', '\'');
                        if (!currentText.equals(analyzedText)) {
                            // Mismatch path: the panel's rows are replaced by a message and a
                            // reanalyse row, then the premium banner is hidden so the result panel
                            // shows alone.
                            SuggestionPanel suggestionPanel = this.service.resultBanner;
                            if (suggestionPanel != null) {
                                suggestionPanel.removeAllViews();
                                TextView textView = new TextView(suggestionPanel.getContext());
                                textView.setText("Le texte a changé pendant l'analyse.");
                                textView.setTextColor(suggestionPanel.theme.textColor);
                                textView.setTextSize(14.0f);
                                suggestionPanel.addView(textView);
                                suggestionPanel.addView(suggestionPanel.buildRow("Réanalyser", new CallbackAction(1, suggestionPanel)));
                            }
                            View view = this.service.premiumBanner;
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                            View resultBanner = this.service.resultBanner;
                            if (resultBanner != null) {
                                resultBanner.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Batch edit so the delete and the commit reach the editor as one edit.
                            currentInputConnection.beginBatchEdit();
                            // Deletes exactly the chars that were read, before.length() behind and
                            // after.length() ahead of the cursor, i.e. the whole compared window.
                            currentInputConnection.deleteSurroundingText(before.length(), after.length());
                            // Cursor lands after the inserted text (position 1); the replacement
                            // is NFC-normalised but its quotes are not rewritten.
                            currentInputConnection.commitText(Normalizer.normalize(replacement, form), 1);
                            currentInputConnection.endBatchEdit();
                            this.service.hideSuggestions();
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 4:
                this.service.hideSuggestions();
                return Unit.INSTANCE;
            case 5:
                this.service.runPrimaryAction();
                return Unit.INSTANCE;
            case 6:
                try {
                    // The AuthStore constructor declares GeneralSecurityException and IOException.
                    return new AuthStore(service);
                } catch (GeneralSecurityException | IOException e) {
                    // invoke() declares no checked exception
                    throw new IllegalStateException(e);
                }
            default:
                // Any id not matched above, including negative ones, returns a new client built
                // from the service prefs.
                return new AnalysisClient(service.getPrefs());
        }
    }
}
