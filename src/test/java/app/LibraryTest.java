/*
 * Robolectric tests that pin down small helper types by building each object directly and checking
 * its fields, return values or log output. They cover Version ordering and equality, Key defaults,
 * the Specification chain and its three failure modes, the field-framed ParcelWriter, the
 * CompatHelper platform wrappers, and numbered CallbackAction and DelayedTask dispatch. ShadowLog
 * lets the specification test read what Logger wrote through Log.d, so the assertions see exactly
 * the message and tag that reached the Android log.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;

import app.keyboard.CompatHelper;
import app.keyboard.ui.CallbackAction;
import app.keyboard.ui.DelayedTask;
import app.keyboard.ui.SuggestionPanel;
import app.keyboard2.Key;
import app.keyboard2.KeyType;
import app.keyboard2.KeyboardLayouts;
import app.parcel.ParcelWriter;
import app.util.FailedSpecification;
import app.util.InitializedLazy;
import app.util.Logger;
import app.util.Version;

import dev.fluttercommunity.plus.share.Share;

import fr.alsalin.dictee_plus.keyboard.DicteeKeyboardService;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import spec.Specification;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void versionsOrderByMajorMinorPatchAndIgnoreThePreRelease() {
        // The list is chosen so that comparing text or a single field would misorder it: 1.9.10
        // must follow 1.9.9 and precede 1.10.0, and patch Integer.MAX_VALUE must still sort below
        // any 1.x. A key packed like MergedLambda's gives each part its own 32 bits, so
        // 0.0.2147483647 packs to 2147483647, far below 1.9.9 at (1 << 64) + (9 << 32) + 9.
        List<Version> versions = new ArrayList<>(Arrays.asList(new Version("", 2, 0, 0), new Version("", 1, 10, 0),
                new Version("", 1, 9, 9), new Version("", 0, 0, Integer.MAX_VALUE), new Version("", 1, 9, 10)));
        Collections.sort(versions);
        // With an empty pre-release label, toString prints only major.minor.patch, and the sorted
        // order runs major, then minor, then patch.
        assertEquals("[0.0.2147483647, 1.9.9, 1.9.10, 1.10.0, 2.0.0]", versions.toString());
        Version beta = new Version("beta", 1, 2, 3);
        // The pre-release label takes no part in equality, hashing or ordering: "beta" equals a
        // plain 1.2.3, hashes like it, and compares as 0 against "rc".
        assertEquals(new Version("", 1, 2, 3), beta);
        assertEquals(new Version("", 1, 2, 3).hashCode(), beta.hashCode());
        assertEquals(0, beta.compareTo(new Version("rc", 1, 2, 3)));
        assertNotEquals(new Version("", 1, 2, 4), beta);
        // The label still shows in toString, after a hyphen.
        assertEquals("1.2.3-beta", beta.toString());
        // A label of only a space is left out of toString, as if there were none.
        assertEquals("1.2.3", new Version(" ", 1, 2, 3).toString());
    }

    @Test
    public void keyDefaultsAndEquality() {
        // charKey fills in every argument that the explicit constructor call below spells out, so
        // the two keys must match in both equals and hashCode.
        Key defaulted = KeyboardLayouts.charKey("x", Arrays.asList("y"));
        Key explicit = new Key(KeyType.CHAR, "x", "x", null, Arrays.asList("y"), new ArrayList(), 1.0f, 0);
        assertEquals(explicit, defaulted);
        assertEquals(explicit.hashCode(), defaulted.hashCode());
        // This key differs only in its third argument; the hashCode assertion relies on these two
        // particular keys hashing apart.
        Key shifted = new Key(KeyType.CHAR, "x", "X", null, Arrays.asList("y"), new ArrayList(), 1.0f, 0);
        assertNotEquals(explicit, shifted);
        assertNotEquals(explicit.hashCode(), shifted.hashCode());
        // Enter types nothing through output in either shift state and is weighted 1.5, half again
        // as wide as a weight-1.0 key.
        assertEquals("", KeyboardLayouts.enterKey.output);
        assertEquals("", KeyboardLayouts.enterKey.outputShifted);
        assertEquals(1.5f, KeyboardLayouts.enterKey.weight, 0f);
        // Space types a space even while shifted.
        assertEquals(" ", KeyboardLayouts.spaceKey.outputShifted);
        // letterKey builds the shifted popup by upper-casing each variant; "€" has no upper-case
        // form and stays as it is.
        assertEquals(Arrays.asList("É", "È", "Ê", "Ë", "€"), KeyboardLayouts.letterKey("e", Arrays.asList("é", "è", "ê", "ë", "€")).popupShifted);
    }

    @Test
    public void specificationsKeepValidValuesAndFailByMode() {
        Logger logger = new Logger();
        // A null value and a mode of 0 both throw NullPointerException; the 0 matches
        // checkEnumParameter, which treats position 0 as a null enum.
        assertThrows(NullPointerException.class, () -> new InitializedLazy(null, 1, logger));
        assertThrows(NullPointerException.class, () -> new InitializedLazy("v", 0, logger));
        InitializedLazy valid = new InitializedLazy("window", 1, logger);
        // A condition that holds returns the very same object, so a chain of met conditions keeps
        // the original.
        assertSame(valid, valid.require("not empty", value -> !((String) value).isEmpty()));
        // The first condition that fails turns the chain into a FailedSpecification carrying that
        // condition's message.
        Specification strict = valid.require("too short", value -> ((String) value).length() > 10);
        assertEquals("too short", ((FailedSpecification) strict).message);
        // FailedSpecification.require returns itself, so even a condition that always holds cannot
        // undo the failure.
        assertSame(strict, strict.require("anything", value -> true));
        // Mode 1 throws when the value is read.
        assertThrows(IllegalStateException.class, strict::getValue);
        // Mode 2 logs "message value: value" under the tag FailedSpecification and returns null.
        Specification logged = new InitializedLazy("window", 2, logger).require("too short", value -> false);
        assertNull(logged.getValue());
        assertEquals("too short value: window", ShadowLog.getLogsForTag("FailedSpecification").get(0).msg);
        // Mode 3 returns null without logging, so the count stays at the single entry from mode 2.
        Specification quiet = new InitializedLazy("window", 3, logger).require("too short", value -> false);
        assertNull(quiet.getValue());
        assertEquals(1, ShadowLog.getLogsForTag("FailedSpecification").size());
    }

    @Test
    public void parcelFieldsAreFramedAndFoundById() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        // beginField writes a two-int header: the field's end position, patched in once the next
        // field begins, followed by its id. Field 1 therefore ends at 4 + 4 + 4 = 12 bytes, which
        // is the header plus the int 42.
        writer.beginField(1);
        parcel.writeInt(42);
        writer.beginField(2);
        parcel.writeString("deux");
        // Beginning an empty field 3 is what closes field 2 and writes its end position.
        writer.beginField(3);
        parcel.setDataPosition(0);
        assertEquals(12, parcel.readInt());
        assertEquals(1, parcel.readInt());
        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        // hasField(1) leaves the parcel just after the header, so the next readInt is the field's
        // content.
        assertTrue(reader.hasField(1));
        assertEquals(42, parcel.readInt());
        // The child starts where the parent is now, which is 12 after reading 42, and ends where
        // field 1 ends. It shares the parent's maps rather than getting new ones.
        ParcelWriter child = reader.copy();
        assertEquals(parcel.dataPosition(), child.startPosition);
        assertEquals(12, child.endPosition);
        assertSame(reader.tagMap, child.tagMap);
        assertTrue(reader.hasField(2));
        assertEquals("deux", parcel.readString());
        // Once field 2 has been passed, field 1 is no longer found, yet the empty field 3 ahead
        // still is.
        assertFalse(reader.hasField(1));
        assertTrue(reader.hasField(3));
    }

    @Test
    public void compatHelperAsksThePlatform() {
        // The row and column builders fill in the other dimension as 1 and mark the collection as
        // not hierarchical.
        AccessibilityNodeInfo.CollectionInfo rows = CompatHelper.collectionInfoForRows(5);
        assertEquals(Arrays.asList(5, 1, false), Arrays.asList(rows.getRowCount(), rows.getColumnCount(), rows.isHierarchical()));
        AccessibilityNodeInfo.CollectionInfo columns = CompatHelper.collectionInfoForColumns(4);
        assertEquals(Arrays.asList(1, 4), Arrays.asList(columns.getRowCount(), columns.getColumnCount()));
        // Item info at a row puts it in column 0, with both spans 1; the column variant mirrors
        // this with row 0.
        AccessibilityNodeInfo.CollectionItemInfo atRow = CompatHelper.collectionItemInfoAtRow(2, true);
        assertEquals(Arrays.asList(2, 1, 0, 1, true), Arrays.asList(atRow.getRowIndex(), atRow.getRowSpan(), atRow.getColumnIndex(), atRow.getColumnSpan(), atRow.isHeading()));
        AccessibilityNodeInfo.CollectionItemInfo atColumn = CompatHelper.collectionItemInfoAtColumn(3, false);
        assertEquals(Arrays.asList(0, 1, 3, 1, false), Arrays.asList(atColumn.getRowIndex(), atColumn.getRowSpan(), atColumn.getColumnIndex(), atColumn.getColumnSpan(), atColumn.isHeading()));

        WindowInsets.Builder builder = new WindowInsets.Builder();
        // The inset is stored on the builder for that type only, so build returns it unchanged for
        // navigation bars.
        CompatHelper.setBuilderInsets(builder, WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 30));
        assertEquals(Insets.of(0, 0, 0, 30), builder.build().getInsets(WindowInsets.Type.navigationBars()));

        // setup runs the activity through its lifecycle so that its window has an insets
        // controller.
        WindowInsetsController controller = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getInsetsController();
        CompatHelper.setLightNavigationBars(controller);
        // The assertion expects exactly the light navigation-bar flag, so the helper sets nothing
        // else.
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, controller.getSystemBarsAppearance());

        // The overrides below record what they received in this array; the same two slots are
        // reused by both checks.
        Object[] seen = new Object[2];
        View view = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public void setWindowInsetsAnimationCallback(WindowInsetsAnimation.Callback callback) {
                seen[0] = "cleared";
                seen[1] = callback;
            }
        };
        CompatHelper.clearInsetsAnimationCallback(view);
        // Clearing passes null as the callback.
        assertEquals(Arrays.asList("cleared", null), Arrays.asList(seen));
        // The override catches the call, so no speech engine has to run; the text and utterance id
        // must pass through unchanged.
        TextToSpeech tts = new TextToSpeech(RuntimeEnvironment.getApplication(), null) {
            @Override
            public int synthesizeToFile(CharSequence text, Bundle params, ParcelFileDescriptor file, String utteranceId) {
                seen[0] = text;
                seen[1] = utteranceId;
                return SUCCESS;
            }
        };
        CompatHelper.synthesizeToFile(tts, "Bonjour", new Bundle(), null, "u1");
        assertEquals(Arrays.asList("Bonjour", "u1"), Arrays.asList(seen));
    }

    @Test
    public void callbackActionsAndTextureRelease() {
        // The panel needs a live service as its context, which setupService supplies.
        SuggestionPanel panel = new SuggestionPanel(Robolectric.setupService(DicteeKeyboardService.class));
        List<String> fired = new ArrayList<>();
        // With no callbacks set, kind 0 skips the call and still returns Unit.
        assertEquals(Unit.INSTANCE, new CallbackAction(0, panel).invoke());
        panel.setOnReplace(() -> fired.add("replace"));
        panel.setOnReanalyze(() -> fired.add("reanalyze"));
        new CallbackAction(0, panel).invoke();
        new CallbackAction(1, panel).invoke();
        // Kind 0 fires onReplace and kind 1 fires onReanalyze, each once and in the order invoked.
        assertEquals(Arrays.asList("replace", "reanalyze"), fired);

        Share share = new Share();
        share.context = RuntimeEnvironment.getApplication();
        // Kinds 2 and 7 give the same provider authority, whether or not an activity is set.
        assertEquals("fr.alsalin.dictee_plus.flutter.share_provider", new CallbackAction(2, share).invoke());
        share.activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("fr.alsalin.dictee_plus.flutter.share_provider", new CallbackAction(7, share).invoke());

        FlutterJNI engine = new FlutterJNI();
        engine.textures.add(7L);
        // While the engine is not attached, the texture id stays registered; once attached, the
        // same task removes it.
        new DelayedTask(7L, engine).run();
        assertEquals(1, engine.textures.size());
        engine.attached = true;
        new DelayedTask(7L, engine).run();
        assertTrue(engine.textures.isEmpty());
    }
}
