/*
 * Sends a sentence to the analysis client and routes the outcome to the keyboard UI. A success
 * fills the result banner with the corrected sentence and one explanation per error. Other
 * outcomes show a toast, reset the premium expiry, or clear preferences and open the login link.
 * Every branch turns the analyze bar's loading state off. For the diff, showAnalyzeResult aligns
 * the original and corrected words with a longest-common-subsequence table, so only words that
 * differ are highlighted.
 */
package app.keyboard

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.edit
import app.keyboard.ui.SuggestionPanel
import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService
import keyboard.analysis.AnalysisClient
import keyboard.analysis.AnalysisError
import keyboard.analysis.AnalysisFailed
import keyboard.analysis.Forbidden
import keyboard.analysis.NetworkError
import keyboard.analysis.NotAuthenticated
import keyboard.analysis.RateLimited
import keyboard.analysis.Success
import keyboard.analysis.analyze
import keyboard.diff.DiffWord
import java.text.Normalizer

/** NFC-normalizes a word and turns typographic apostrophes into plain ones, so both texts compare alike. */
private fun normalizeWord(word: String): String =
    Normalizer.normalize(word, Normalizer.Form.NFC).replace('\u2019', '\'')

/** Splits on runs of whitespace and drops empty pieces, so spacing never makes a word. */
private fun splitWords(text: String): List<String> = text.split(Regex("\\s+")).filter { it.isNotEmpty() }

internal suspend fun DicteeKeyboardService.analyzeSentence(sentence: String) {
    when (val outcome = (apiClientLazy.value as AnalysisClient).analyze(sentence)) {
        is Success -> {
            analyzeBar?.setLoading(false)
            val result = outcome.result
            analyzeBar?.setQuota(result.quotaRemaining)
            // lastText takes the corrected sentence only when errors were found, so an error-free
            // result leaves it unchanged.
            if (result.hasErrors) lastText = result.corrected
            resultBanner?.showAnalyzeResult(result.corrected, sentence, result.errors, result.hasErrors)
            premiumBanner?.visibility = View.GONE
            resultBanner?.visibility = View.VISIBLE
            if (!result.hasErrors) {
                // The "no error" message hides itself after a short delay.
                pendingTask?.let { handler.removeCallbacks(it) }
                // Any earlier pending hide is removed before this one is posted, so only the
                // latest 2.5-second timer runs and an older timer cannot hide a newer result
                // early.
                val hide = Runnable { hideSuggestions() }
                pendingTask = hide
                handler.postDelayed(hide, 2500L)
            }
        }

        Forbidden -> {
            analyzeBar?.setLoading(false)
            // Premium no longer active: reset the cached expiry and show the premium banner.
            getPrefs().sharedPreferences.edit {
                putLong("premium_until", 0L)
            }
            hideSuggestions()
            premiumBanner?.visibility = View.VISIBLE
        }

        is RateLimited -> {
            analyzeBar?.setLoading(false)
            showToast("Quota du jour atteint, reviens demain")
        }

        NotAuthenticated -> {
            analyzeBar?.setLoading(false)
            // Session no longer valid: clear the stored settings and deep-link to the app's login.
            getPrefs().sharedPreferences.edit { clear() }
            showToast("Reconnecte-toi dans l'app Dictée+")
            openUri("alsalin://login")
        }

        NetworkError -> {
            analyzeBar?.setLoading(false)
            showToast("Connexion requise pour l'analyse")
        }

        AnalysisFailed -> {
            analyzeBar?.setLoading(false)
            showToast("Analyse indisponible, réessaie")
        }
    }
}

@SuppressLint("SetTextI18n")
private fun SuggestionPanel.showAnalyzeResult(
    corrected: String,
    original: String,
    errors: List<AnalysisError>,
    hasErrors: Boolean,
) {
    // An error-free result shows only a centered confirmation and returns before the diff and the
    // explanation list are built.
    if (!hasErrors) {
        removeAllViews()
        addView(TextView(context).apply {
            text = "✅ Aucune erreur, ta phrase est correcte !"
            setTextColor(theme.colorSpecialKey)
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        })
        return
    }
    removeAllViews()
    // Emphasize what changed: an LCS alignment of the original words against the
    // corrected words (compared after normalization). Every corrected word left out
    // of the alignment is marked as changed and gets the highlight colors.
    addView(TextView(context).apply {
        val string = SpannableStringBuilder()
        val originalWords = splitWords(original)
        val correctedWords = splitWords(corrected)
        // The normalized lists are used only for comparison. The displayed text comes from
        // correctedWords as written, so its own apostrophes and Unicode forms are kept.
        val a = originalWords.map(::normalizeWord)
        val b = correctedWords.map(::normalizeWord)
        val n = a.size
        val m = b.size
        // lcs[i][j] is the LCS length of a[i..] and b[j..], filled bottom-up. The extra last row
        // and column stay 0 as the empty-suffix base case. For example, a = [je, mange, pomme] and
        // b = [je, mange, une, pomme] give lcs[0][0] = 3.
        val lcs = Array(n + 1) { IntArray(m + 1) }
        for (i in n - 1 downTo 0) for (j in m - 1 downTo 0) {
            lcs[i][j] = if (a[i] == b[j]) lcs[i + 1][j + 1] + 1 else maxOf(lcs[i + 1][j], lcs[i][j + 1])
        }
        val matched = BooleanArray(m); var i = 0; var j = 0
        // The table is walked forward. Equal words are matched, and otherwise the side that keeps
        // the larger remaining LCS advances, with ties skipping an original word. In the example,
        // je and mange match. At pomme against une, lcs[3][2] = 0 is less than lcs[2][3] = 1, so j
        // advances, pomme then matches, and only une is left unmatched.
        while (i < n && j < m) when {
            a[i] == b[j] -> { matched[j] = true; i++; j++ }
            lcs[i + 1][j] >= lcs[i][j + 1] -> i++
            else -> j++
        }
        // A corrected word counts as changed exactly when it was not matched. If the original has
        // no words, every corrected word is highlighted.
        val words = correctedWords.mapIndexed { k, w -> DiffWord(w, !matched[k]) }
        words.forEachIndexed { idx, word ->
            val start = string.length
            string.append(word.text)
            if (word.changed) {
                string.setSpan(BackgroundColorSpan(theme.colorHint), start, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                string.setSpan(ForegroundColorSpan(theme.colorShadow), start, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Words are rejoined with single spaces, so the shown sentence drops the corrected
            // text's own spacing and line breaks.
            if (idx < words.size - 1) string.append(" ")
        }
        text = string
        setTextColor(theme.colorSpecialKey)
        textSize = 15f
        setLineSpacing(0f, 1.15f)
    })
    // The explanation for each fix, in a scrollable list.
    LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        for (error in errors) {
            addView(TextView(context).apply {
                text = SpannableStringBuilder().also { sb ->
                    val head = "${error.before} → ${error.after}"
                    // Only the "before → after" head is bold. The rule and explanation lines are
                    // appended only when they are not blank.
                    sb.append(head); sb.setSpan(StyleSpan(Typeface.BOLD), 0, head.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (error.rule.isNotBlank()) sb.append("\n${error.rule}")
                    if (error.explanation.isNotBlank()) sb.append("\n${error.explanation}")
                }
                setTextColor(theme.colorSpecialKey)
                textSize = 13f
                setLineSpacing(0f, 1.1f)
                setPadding(0, dp(8), 0, dp(8))
            })
        }
    }.let { list ->
        addView(ScrollView(context).apply {
            isVerticalScrollBarEnabled = true; addView(list)
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(150)).apply {
            topMargin = dp(10)
        })
    }
    // Button that replaces the text with the corrected version.
    addView(buildRow("Remplacer") { onReplace() })
}
