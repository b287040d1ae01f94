/*
 * Checks the card screen from launch: which candidate shows, how accept, reject, drags and the
 * settings menu move through the pool, and what each action starts. Each test launches
 * MainActivity from the launcher intent and reads the visible card through its name-and-age text.
 * The started ChatActivity intent is checked through its JSON extra, whose keys follow SnapUser's
 * field names.
 */
package com.draleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import dbHandler.DataAccessObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every test starts with fresh preferences and database, so launch always begins at the first card
 * of the default pool.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private static String card(MainActivity main) {
        // The card's text has the form "name, age".
        return ((TextView) main.findViewById(R.id.nameAge)).getText().toString();
    }

    private static String startedMatch(MainActivity main) throws Exception {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // The match travels as JSON under "matchUserObject", so "fullname" is read as a key.
        return new JSONObject(started.getStringExtra("matchUserObject")).getString("fullname");
    }

    private static void drag(View card, float dx) {
        // Down, move and up all share y 100, so dy is zero and only dx decides like, dislike or
        // tap.
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // On Robolectric's default mdpi screen the threshold is 100 px, so ±300 counts as a swipe
        // and 0 as a tap inside the touch slop.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    @Test
    public void launcherShowsFirstMatchWithPhoto() throws Exception {
        MainActivity main = launch();
        assertEquals("John McCoy, 33", card(main));
        main.setTitle("Matches");
        // setTitle reaches the support action bar, so the title shows there.
        assertEquals("Matches", main.getSupportActionBar().getTitle());
        ImageView photo = (ImageView) main.findViewById(R.id.image);
        // Picasso loads the drawable named by the user's photo field on its own thread.
        waitFor(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Drawable drawable = photo.getDrawable();
        // Compares one pixel at the centre with the expected ARGB value to prove the photo, and
        // not a placeholder, is shown.
        assertEquals(0xff1565c0, ((BitmapDrawable) drawable).getBitmap().getPixel(48, 48));
    }

    @Test
    public void launchWithWholePoolSeenStartsItAgain() {
        DataAccessObject dao = new DataAccessObject(RuntimeEnvironment.getApplication());
        dao.insertUsers("1");
        dao.insertUsers("4");
        // Once both cards of the default pool are recorded as seen, launch starts over from the
        // first card instead of showing the empty state.
        assertEquals("John McCoy, 33", card(launch()));
    }

    @Test
    public void acceptOpensChatWithThatMatchAndShowsNextCard() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.ivaccept).performClick();
        assertEquals("John McCoy", startedMatch(main));
        // Accepting opens the chat and moves on to the next card at the same time.
        assertEquals("Michael Burton, 24", card(main));
    }

    @Test
    public void rejectShowsNextCardThenEmptyState() {
        MainActivity main = launch();
        main.findViewById(R.id.ivdelete).performClick();
        assertEquals("Michael Burton, 24", card(main));
        main.findViewById(R.id.ivdelete).performClick();
        // With two candidates in the default pool, the second rejection shows the searching layout
        // with the no-more-users text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.RelativeLayoutSearching).getVisibility());
        assertEquals(main.getString(R.string.nomoreusers), ((TextView) main.findViewById(R.id.txtState)).getText().toString());
    }

    @Test
    public void dragRightOpensChatAndKeepsTargetForResume() throws Exception {
        MainActivity main = launch();
        drag(((android.view.ViewGroup) main.findViewById(R.id.container)).getChildAt(0), 300);
        assertEquals("John McCoy", startedMatch(main));
        // The accepted user is also stored as JSON under "target" in the default preferences.
        String target = PreferenceManager.getDefaultSharedPreferences(main).getString("target", null);
        assertEquals("John McCoy", new JSONObject(target).getString("fullname"));
        assertEquals("Michael Burton, 24", card(main));
    }

    @Test
    public void tapKeepsCardAndDragLeftShowsNext() {
        MainActivity main = launch();
        // A drag of 0 is a tap: the card stays and nothing is started.
        drag(((android.view.ViewGroup) main.findViewById(R.id.container)).getChildAt(0), 0);
        assertEquals("John McCoy, 33", card(main));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A left drag past the threshold shows the next card without opening a chat.
        drag(((android.view.ViewGroup) main.findViewById(R.id.container)).getChildAt(0), -300);
        assertEquals("Michael Burton, 24", card(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsChoiceIsSavedAndShowsThatPool() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // Opening settings finishes the card screen, and saving later starts a new one.
        assertTrue(main.isFinishing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        ((RadioGroup) settings.findViewById(R.id.languageGroup)).check(R.id.french);
        ((RadioGroup) settings.findViewById(R.id.sexualityGroup)).check(R.id.women);
        settings.findViewById(R.id.saveSettings).performClick();
        Intent mainIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        // French with women selects another pool, so a different first card is shown.
        assertEquals("Claire Franchette, 28", card(Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get()));

        // Reopening settings shows the saved choices, since onCreate reads them back from
        // preferences.
        settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        assertEquals(R.id.french, ((RadioGroup) settings.findViewById(R.id.languageGroup)).getCheckedRadioButtonId());
        assertEquals(R.id.women, ((RadioGroup) settings.findViewById(R.id.sexualityGroup)).getCheckedRadioButtonId());
    }
}
