/*
 * Runs a custom soft keyboard whose view stacks a suggestion panel, a premium banner, an analyse
 * bar and the key grid. The analyse action reads the field's text, then checks it in order: it
 * must be non-blank, there must be a stored auth token, premium must not have expired, and an
 * internet-capable network must be active. Only then does it launch a sentence-analysis coroutine
 * on a main-thread scope. The analysis job, the queued pendingTask and the view fields are shared
 * by these steps and the input lifecycle callbacks, which cancel work and reset the views.
 * onCreateInputView must build the views before they are used, and each use null-checks them.
 */
package fr.alsalin.dictee_plus.keyboard;

import analysis.AnalysisInput;

import fr.alsalin.dictee_plus.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;

import java.text.BreakIterator;
import java.text.Normalizer;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;

import keyboard.analysis.AuthStore;

import app.keyboard.AnalyzeSentence;
import app.keyboard.InsetsPaddingListener;
import app.keyboard.KeyboardActionTask;

import kotlin.text.StringsKt;

import app.keyboard.ui.AnalyzeBar;
import app.keyboard.ui.BannerClickListener;
import app.keyboard.ui.KeyboardListener;
import app.keyboard.ui.KeyboardMode;
import app.keyboard.ui.KeyboardView;
import app.keyboard.ui.PremiumBanner;
import app.keyboard.ui.ShiftState;
import app.keyboard.ui.SuggestionPanel;

public final class DicteeKeyboardService extends InputMethodService implements KeyboardListener {
    public static final int NONE = 0;

    /**
     * Built on the first getPrefs call and reused afterwards.
     */
    public final Lazy preferencesLazy = LazyKt.lazy(new KeyboardActionTask(this, 6));

    public final Lazy apiClientLazy = LazyKt.lazy(new KeyboardActionTask(this, 7));

    public final CoroutineScope scope;

    /**
     * Bound to the main looper; hideSuggestions removes pendingTask from this handler's queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public KeyboardView keyboardView;

    public AnalyzeBar analyzeBar;

    public SuggestionPanel resultBanner;

    public PremiumBanner premiumBanner;
    public String lastText = "";
    /**
     * Set to the NFC-normalised text just before each analysis is launched.
     */
    public String analyzedText = "";

    /**
     * Holds at most one running analysis: a new run cancels the previous one, and starting or
     * finishing an input view cancels it and clears the field.
     */
    public Job analysisTask;

    /**
     * Copied from EditorInfo in onStartInputView and read by shouldAutoCapitalize.
     */
    public int inputType;
    public Runnable pendingTask;

    public DicteeKeyboardService() {
        MainCoroutineDispatcher uiDispatcher = Dispatchers.getMain();
        // The scope runs on the main-thread UI dispatcher with a SupervisorJob. onDestroy needs a
        // job in this context and throws without one.
        CoroutineContext taskContext = uiDispatcher.plus(SupervisorKt.SupervisorJob(null));
        // A job is only added when the context has none
        this.scope = CoroutineScopeKt.CoroutineScope(taskContext.get(Job.Key) == null ? taskContext.plus(JobKt.Job(null)) : taskContext);
    }

    public final AuthStore getPrefs() {
        return (AuthStore) this.preferencesLazy.getValue();
    }

    /**
     * Removes any queued pendingTask before hiding the panel, so it cannot run later; before
     * onCreateInputView there is no panel and only the task is cleared.
     */
    public final void hideSuggestions() {
        Runnable task = this.pendingTask;
        if (task != null) {
            this.handler.removeCallbacks(task);
        }
        this.pendingTask = null;
        SuggestionPanel suggestionPanel = this.resultBanner;
        if (suggestionPanel != null) {
            suggestionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without an input connection; each failed check returns early with a toast, the
     * login link or the premium banner, and only a text that passes every check reaches the launch
     * at the end.
     */
    public final void runPrimaryAction() {
        String text;
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            // The full extracted text is preferred; without it, up to 2000 chars on each side of
            // the cursor are joined, at most 4000 chars in all.
            ExtractedText extractedText = currentInputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if ((extractedText != null ? extractedText.text : null) != null) {
                text = extractedText.text.toString();
            } else {
                CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(2000, 0);
                String before;
                // A null result on either side counts as empty, so the joined text is never null.
                if (textBeforeCursor == null || (before = textBeforeCursor.toString()) == null) {
                    before = "";
                }
                CharSequence textAfterCursor = currentInputConnection.getTextAfterCursor(2000, 0);
                String after;
                if (textAfterCursor == null || (after = textAfterCursor.toString()) == null) {
                    after = "";
                }
                text = before.concat(after);
            }
            AnalysisInput input;
            // Blank text becomes an empty input, which the check just below turns into a toast.
            if (StringsKt.isBlank(text)) {
                input = new AnalysisInput("", false);
            } else if (text.length() > 500) {
                // Only the last 500 characters are analysed
                input = new AnalysisInput(text.substring(text.length() - 500), true);
            } else {
                // Example: a 620-char text gives substring(120) flagged true above, while a
                // 300-char text passes whole, flagged false.
                input = new AnalysisInput(text, false);
            }
            String sentence = input.text;
            if (StringsKt.isBlank(sentence)) {
                showToast("Écris d'abord une phrase");
                return;
            }
            String authToken = getPrefs().sharedPreferences.getString("auth_token", null);
            if ((authToken == null || StringsKt.isBlank(authToken) ? null : authToken) == null) {
                PremiumBanner premiumBanner = this.premiumBanner;
                if (premiumBanner != null) {
                    premiumBanner.setVisibility(View.GONE);
                }
                openUri("alsalin://login");
                return;
            }
            // Example: 1700000000 is read as seconds and becomes 1700000000000 ms; the default 0
            // is outside 1..10^10, stays 0 and so always counts as expired, showing the banner.
            long premiumUntil = getPrefs().sharedPreferences.getLong("premium_until", 0L);
            // Values below 10^10 are seconds, larger ones milliseconds
            if ((1L <= premiumUntil && premiumUntil < 10000000000L ? premiumUntil * 1000L : premiumUntil) <= System.currentTimeMillis()) {
                hideSuggestions();
                PremiumBanner premiumBanner = this.premiumBanner;
                if (premiumBanner != null) {
                    premiumBanner.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Only an active network that declares the internet capability counts. A missing
            // service, network or capabilities means offline.
            Object systemService = getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            if (!(systemService instanceof ConnectivityManager)) {
                systemService = null;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (networkCapabilities != null) {
                        connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    }
                }
            }
            if (!connected) {
                showToast("Connexion requise pour l'analyse");
                return;
            }
            // NFC composes combining sequences, e.g. "e" followed by a combining acute becomes the
            // single "é", so the analysed text matches what commitText inserts.
            String normalized = Normalizer.normalize(sentence, Normalizer.Form.NFC);
            this.analyzedText = normalized;
            PremiumBanner premiumBanner = this.premiumBanner;
            if (premiumBanner != null) {
                premiumBanner.setVisibility(View.GONE);
            }
            hideSuggestions();
            Runnable task = this.pendingTask;
            if (task != null) {
                this.handler.removeCallbacks(task);
            }
            this.pendingTask = null;
            AnalyzeBar analyzeBar = this.analyzeBar;
            if (analyzeBar != null) {
                // The loading state is set before the launch; onStartInputView and
                // onFinishInputView both reset it to false.
                analyzeBar.setLoading(true);
            }
            Job previousTask = this.analysisTask;
            if (previousTask != null) {
                // Cancelling first means only the latest text's job stays active.
                previousTask.cancel(null);
            }
            // The coroutine runs on the scope's main dispatcher; the returned Job is kept so later
            // runs and input changes can cancel it.
            this.analysisTask = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AnalyzeSentence(this, normalized, null));
        }
    }

    public final void commitText(String text) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            // Text is NFC-normalised before insertion; cursor position 1 places the cursor just
            // after it.
            currentInputConnection.commitText(Normalizer.normalize(text, Normalizer.Form.NFC), 1);
            KeyboardView keyboardView = this.keyboardView;
            if (keyboardView != null) {
                // Shift follows the editor's caps mode after each insertion, e.g. on after ". " in
                // a sentence-capitalised field.
                keyboardView.setShift(shouldAutoCapitalize());
            }
        }
    }

    public final void deleteBackward() {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            CharSequence selectedText = currentInputConnection.getSelectedText(0);
            if (!(selectedText == null || selectedText.length() == 0)) {
                // Committing an empty string replaces the selection, deleting it as a whole.
                currentInputConnection.commitText("", 1);
            } else {
                // Sixteen chars is enough to cover the last character cluster for the
                // BreakIterator below.
                CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(16, 0);
                if (textBeforeCursor != null && textBeforeCursor.length() != 0) {
                    String before = textBeforeCursor.toString();
                    int count = 0;
                    if (before.length() != 0) {
                        // Remove the whole last character cluster
                        BreakIterator characterInstance = BreakIterator.getCharacterInstance(Locale.FRENCH);
                        characterInstance.setText(before);
                        int preceding = characterInstance.preceding(before.length());
                        // Example: "ab" followed by a two-char surrogate pair has length 4;
                        // preceding(4) returns 2, so 2 chars go and the whole symbol is removed,
                        // not half a pair.
                        count = preceding == -1 ? before.length() : before.length() - preceding;
                    }
                    currentInputConnection.deleteSurroundingText(count, 0);
                } else if (!currentInputConnection.deleteSurroundingTextInCodePoints(1, 0)) {
                    currentInputConnection.deleteSurroundingText(1, 0);
                }
            }
            KeyboardView keyboardView = this.keyboardView;
            if (keyboardView != null) {
                keyboardView.setShift(shouldAutoCapitalize());
            }
        }
    }

    /**
     * True only when the field asks for sentence capitals and the editor reports a
     * non-zero caps mode at the cursor. It reads inputType, so that field must be set first.
     */
    public final boolean shouldAutoCapitalize() {
        InputConnection currentInputConnection;
        if ((this.inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) == 0 || (currentInputConnection = getCurrentInputConnection()) == null) {
            return false;
        }
        // The field's inputType is passed as the requested caps modes, so only modes that field
        // enables can come back non-zero.
        if (currentInputConnection.getCursorCapsMode(this.inputType) != 0) {
            return true;
        }
        return false;
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public final void openUri(String uri) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service. Any failure to
            // start only shows a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
            showToast("Ouvre l'application Dictée+");
        }
    }

    @Override
    public final void onDestroy() {
        // Cancelling the scope's root job also cancels every coroutine launched in it, including
        // any analysisTask, before the service is torn down.
        Job job = this.scope.getCoroutineContext().get(Job.Key);
        if (job == null) {
            throw new IllegalStateException("Scope cannot be cancelled because it does not have a job: " + this.scope);
        }
        job.cancel(null);
        super.onDestroy();
    }

    @Override
    public final void onFinishInputView(boolean finishingInput) {
        // Leaves no analysis running and no loading indicator once the field loses the keyboard.
        Job task = this.analysisTask;
        if (task != null) {
            task.cancel(null);
        }
        this.analysisTask = null;
        hideSuggestions();
        AnalyzeBar analyzeBar = this.analyzeBar;
        if (analyzeBar != null) {
            analyzeBar.setLoading(false);
        }
        super.onFinishInputView(finishingInput);
    }

    @Override
    public final View onCreateInputView() {
        // Views are wired to this service through listeners and KeyboardActionTask callbacks, each
        // created with its own index, and are stored in fields for later visibility and state
        // changes.
        KeyboardView keyboardView = new KeyboardView(this);
        keyboardView.setListener(this);
        this.keyboardView = keyboardView;
        AnalyzeBar analyzeBar = new AnalyzeBar(this);
        analyzeBar.setOnAnalyze(new KeyboardActionTask(this, 0));
        this.analyzeBar = analyzeBar;
        SuggestionPanel suggestionPanel = new SuggestionPanel(this);
        // Starts hidden; visibility is toggled elsewhere, and hideSuggestions hides it again.
        suggestionPanel.setVisibility(View.GONE);
        suggestionPanel.setOnReplace(new KeyboardActionTask(this, 3));
        suggestionPanel.setOnKeep(new KeyboardActionTask(this, 4));
        suggestionPanel.setOnReanalyze(new KeyboardActionTask(this, 5));
        this.resultBanner = suggestionPanel;
        PremiumBanner premiumBanner = new PremiumBanner(this);
        int bannerBackground = getColor(R.color.key_pressed);
        int messageColor = getColor(R.color.primary_text);
        int dismissColor = getColor(R.color.secondary_text);
        int buttonBackground = getColor(R.color.accent);
        int buttonTextColor = getColor(R.color.accent_text);
        premiumBanner.setOrientation(LinearLayout.HORIZONTAL);
        premiumBanner.setGravity(Gravity.CENTER_VERTICAL);
        premiumBanner.setBackgroundColor(bannerBackground);
        premiumBanner.setPadding(premiumBanner.dp(12), premiumBanner.dp(8), premiumBanner.dp(8), premiumBanner.dp(8));
        TextView message = new TextView(this);
        message.setText("L'analyse IA est réservée aux abonnés Premium");
        message.setTextColor(messageColor);
        message.setTextSize(13.0f);
        // Width 0 with weight 1 gives the message all width left over after the two buttons.
        premiumBanner.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView discoverButton = new TextView(this);
        discoverButton.setText("Découvrir Premium");
        discoverButton.setTextColor(buttonTextColor);
        discoverButton.setTextSize(13.0f);
        discoverButton.setTypeface(Typeface.DEFAULT_BOLD);
        discoverButton.setGravity(Gravity.CENTER);
        discoverButton.setPadding(premiumBanner.dp(14), premiumBanner.dp(7), premiumBanner.dp(14), premiumBanner.dp(7));
        GradientDrawable buttonShape = new GradientDrawable();
        buttonShape.setColor(buttonBackground);
        buttonShape.setCornerRadius(premiumBanner.dp(18));
        discoverButton.setBackground(buttonShape);
        discoverButton.setClickable(true);
        // Index 0 on the discover button and 1 on the dismiss button select the listener's action.
        discoverButton.setOnClickListener(new BannerClickListener(premiumBanner, 0));
        ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMarginEnd(premiumBanner.dp(4));
        premiumBanner.addView(discoverButton, buttonParams);
        TextView dismissButton = new TextView(this);
        dismissButton.setText("\u2715");
        dismissButton.setTextColor(dismissColor);
        dismissButton.setTextSize(16.0f);
        dismissButton.setPadding(premiumBanner.dp(8), premiumBanner.dp(4), premiumBanner.dp(8), premiumBanner.dp(4));
        dismissButton.setClickable(true);
        dismissButton.setOnClickListener(new BannerClickListener(premiumBanner, 1));
        premiumBanner.addView(dismissButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until runPrimaryAction finds an expired premium date.
        premiumBanner.setVisibility(View.GONE);
        premiumBanner.setOnDiscover(new KeyboardActionTask(this, 1));
        premiumBanner.setOnDismiss(new KeyboardActionTask(this, 2));
        this.premiumBanner = premiumBanner;
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getColor(R.color.keyboard_background));
        // Children are stacked top to bottom in this order: suggestions, banner, analyse bar,
        // keys.
        linearLayout.addView(suggestionPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(premiumBanner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fixed 46 dp height converted to pixels and truncated, e.g. density 2.75 gives 126.5, so
        // 126 px.
        linearLayout.addView(analyzeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (46.0f * getResources().getDisplayMetrics().density)));
        linearLayout.addView(keyboardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOnApplyWindowInsetsListener(new InsetsPaddingListener());
        return linearLayout;
    }

    @Override
    public final void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // Stored first because setShift(shouldAutoCapitalize()) below reads this field.
        this.inputType = editorInfo.inputType;
        Job task = this.analysisTask;
        if (task != null) {
            task.cancel(null);
        }
        this.analysisTask = null;
        PremiumBanner premiumBanner = this.premiumBanner;
        if (premiumBanner != null) {
            premiumBanner.setVisibility(View.GONE);
        }
        hideSuggestions();
        KeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            keyboardView.setEditorInfo(editorInfo);
            // Each new field starts on the letter layout with shift off, then shift is recomputed
            // from the editor's caps mode.
            keyboardView.mode = KeyboardMode.LETTERS;
            keyboardView.shiftState = ShiftState.OFF;
            keyboardView.resetSuggestions();
            keyboardView.layoutKeys();
            keyboardView.invalidate();
            keyboardView.setShift(shouldAutoCapitalize());
        }
        AnalyzeBar analyzeBar = this.analyzeBar;
        if (analyzeBar != null) {
            analyzeBar.setLoading(false);
            // The quota display is cleared for each new field.
            analyzeBar.setQuota(null);
            // No analysis in incognito fields nor in phone, e-mail and password fields
            boolean analyzeVisible = true;
            if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0) {
                analyzeVisible = false;
            } else {
                int type = editorInfo.inputType;
                int typeClass = type & InputType.TYPE_MASK_CLASS;
                int variation = type & InputType.TYPE_MASK_VARIATION;
                // Example: inputType 0x81 splits into class TYPE_CLASS_TEXT (1) and variation
                // TYPE_TEXT_VARIATION_PASSWORD (0x80), so the analyse button is hidden.
                if (typeClass == InputType.TYPE_CLASS_PHONE || ((typeClass == InputType.TYPE_CLASS_TEXT && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD))
                        || (typeClass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD))) {
                    analyzeVisible = false;
                }
            }
            analyzeBar.setAnalyzeVisible(analyzeVisible);
        }
    }
}
