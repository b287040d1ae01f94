/*
 * Drives the chat screen end to end: each test launches the card screen, accepts a card through
 * acceptAfter, opens ChatActivity with the intent that click recorded, and sends text through the
 * real send button to the agent server AppTest runs. Replies are read from the adapter's live
 * list, hearts from the toolbar bar and the outcome from the next started activity. Preferences
 * and the database keep their values across steps inside one test, so the order of steps within a
 * test matters.
 */
package com.draleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import adapter.MessageAdapter;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.sun.net.httpserver.HttpServer;

import custom.RatingBar;

import dbHandler.DataAccessObject;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import model.LanguageConfig;
import model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import utils.Utils;

/**
 * Robolectric gives each test a fresh application, so preferences and the database start empty
 * every time.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {

    /** Accepts the card after rejecting the given number of cards, and returns the chat it starts. */
    private static Intent acceptAfter(int rejected) {
        // Each rejection moves to the next candidate, so acceptAfter(1) opens a chat with the
        // second card's user.
        MainActivity main = launch();
        for (int i = 0; i < rejected; i++) {
            main.findViewById(R.id.ivdelete).performClick();
        }
        main.findViewById(R.id.ivaccept).performClick();
        // Takes the recorded ChatActivity intent, which carries the accepted user.
        return shadowOf(main).getNextStartedActivity();
    }

    private static ChatActivity open(Intent chatIntent) {
        // setup runs create, start and resume, so the views and the first tutorial overlay exist
        // before assertions.
        return Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
    }

    /** Sends text and waits for the agent's answer or the error. */
    private static void send(ChatActivity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.MsgTxt)).setText(text);
        chat.findViewById(R.id.btnSendMessage).performClick();
        // The subtitle switches to the typing text as soon as the click is handled, which proves a
        // request was started.
        assertEquals(chat.getString(R.string.typing), subtitle(chat).getText().toString());
        // The subtitle hides once the answer or the error has been handled; waitFor keeps pumping
        // the main looper while the network thread works.
        waitFor(() -> subtitle(chat).getVisibility() == View.GONE);
        // Runs 600 ms more of looper time so anything posted with up to that delay has run before
        // the caller reads the list or hearts.
        idleFor(600);
    }

    private static TextView subtitle(ChatActivity chat) {
        return (TextView) chat.findViewById(R.id.subtitle);
    }

    private static List<Message> messages(ChatActivity chat) {
        // getData hands back the adapter's own list, so callers see rows as they are added rather
        // than a snapshot.
        return ((MessageAdapter) ((ListView) chat.findViewById(R.id.messageListview)).getAdapter()).getData();
    }

    private static String lastReply(ChatActivity chat) {
        List<Message> messages = messages(chat);
        // The newest row is last: after a send, the agent's reply, or the user's own message when
        // no reply was added.
        return messages.get(messages.size() - 1).getContent();
    }

    private static float hearts(ChatActivity chat) {
        // With the custom bar's two steps per star, one compliment reads as 0.5.
        return ((RatingBar) chat.findViewById(R.id.heartRating)).getRating();
    }

    private static int showcases(Activity activity) {
        // Counts tutorial overlays by type among the direct children of the content frame only.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                count++;
            }
        }
        return count;
    }

    private static List<String> lines(Activity activity, int array) {
        // The reply sets live in string arrays, so tests check membership rather than one exact
        // line.
        return Arrays.asList(activity.getResources().getStringArray(array));
    }

    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // When nothing was started the intent is null and the test fails here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void freshChatShowsMatchHeartsAndTutorial() {
        ChatActivity chat = open(acceptAfter(0));
        assertEquals("John McCoy", ((TextView) chat.findViewById(R.id.toptitle)).getText().toString());
        // The first candidate needs three hearts; the second needs two, as
        // reachingHeartsNumberWins shows.
        assertEquals(3, ((RatingBar) chat.findViewById(R.id.heartRating)).getNumStars());
        assertEquals(1, showcases(chat));
    }

    @Test
    public void messageGetsAgentReplyWithNameAndBlankIsIgnored() throws Exception {
        ChatActivity chat = open(acceptAfter(0));
        send(chat, "where do you live?");
        // Two rows: the user's question first, then the agent's reply.
        assertEquals(2, messages(chat).size());
        assertEquals("where do you live?", messages(chat).get(0).getContent());
        assertTrue(messages(chat).get(0).isMine());
        String reply = lastReply(chat);
        assertFalse(reply.contains("2jdja82fhslks"));
        // One accepted reply contains the match's name, so the name has to reach the shown text.
        assertTrue(Arrays.asList("Tell me something nice about me.", "Hmm, I'm not sure what you mean.",
                "John McCoy likes compliments.").contains(reply));
        // An ordinary question earns no heart.
        assertEquals(0, hearts(chat), 0);

        ((EditText) chat.findViewById(R.id.MsgTxt)).setText("   ");
        // Whitespace-only text is ignored: no row is added and the typing subtitle never appears.
        chat.findViewById(R.id.btnSendMessage).performClick();
        idleFor(100);
        assertEquals(2, messages(chat).size());
        assertEquals(View.GONE, subtitle(chat).getVisibility());
    }

    @Test
    public void complimentEarnsHalfHeartOnceWithTutorial() throws Exception {
        ChatActivity chat = open(acceptAfter(0));
        send(chat, "you have a lovely smile");
        // One compliment adds half a heart, shows the heart button and a second tutorial overlay,
        // and stores "1" under "compliment".
        assertEquals(0.5, hearts(chat), 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.heart_button).getVisibility());
        assertEquals(2, showcases(chat));
        assertEquals("1", Utils.getData(chat, "compliment"));

        // The same compliment again earns nothing and is answered from the repeated-reply lines.
        send(chat, "you have a lovely smile");
        assertEquals(0.5, hearts(chat), 0);
        assertTrue(lines(chat, R.array.datarepeateden).contains(lastReply(chat)));
    }

    @Test
    public void reachingHeartsNumberWins() throws Exception {
        // Two stars need four half hearts, so four different compliments at 0.5 each reach 2.0 and
        // win.
        ChatActivity chat = open(acceptAfter(1));
        assertEquals(2, ((RatingBar) chat.findViewById(R.id.heartRating)).getNumStars());
        for (String compliment : new String[]{"your eyes are gorgeous", "you are so cute", "what a charming man", "you look stunning"}) {
            send(chat, compliment);
        }
        assertTrue(lines(chat, R.array.datasuccessen).contains(lastReply(chat)));
        // The switch to the result screen comes after a delay, so two seconds of looper time are
        // run first.
        idleFor(2000);
        assertEquals("success", started(chat, ResultActivity.class).getStringExtra("result"));
        // The chat finishes itself, so going back does not return to it.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void profanityEndsChatAsLost() throws Exception {
        ChatActivity chat = open(acceptAfter(0));
        send(chat, "you are a bitch");
        // Profanity disables the send button at once, before the result screen opens.
        assertFalse(chat.findViewById(R.id.btnSendMessage).isEnabled());
        idleFor(2000);
        assertEquals("error", started(chat, ResultActivity.class).getStringExtra("result"));
    }

    @Test
    public void agentTroubleShowsToasts() throws Exception {
        ChatActivity chat = open(acceptAfter(0));
        // Clearing the static field makes the next test's startHost create a new server on the
        // same port.
        agent.stop();
        agent = null;
        send(chat, "hello");
        assertEquals(chat.getString(R.string.check_internet_cnx), ShadowToast.getTextOfLatestToast());
        // A failed connection adds only the user's row and shows the connection toast.
        assertEquals(1, messages(chat).size());

        // A plain JDK server on the agent's port answers every path with a 206 status inside the
        // body, while the HTTP status itself stays 200.
        HttpServer partial = HttpServer.create(new InetSocketAddress("localhost", agentPort()), 0);
        partial.createContext("/", exchange -> {
            byte[] body = "{\"status\":{\"code\":206,\"errorType\":\"partial_content\"}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        partial.start();
        send(chat, "hello again");
        // stop(0) frees the port at once for later tests.
        partial.stop(0);
        assertEquals(chat.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        // Still no reply rows: both user messages and nothing else.
        assertEquals(2, messages(chat).size());
    }

    @Test
    public void leftChatResumesAndBackEndsIt() throws Exception {
        Intent chatIntent = acceptAfter(0);
        ActivityController<ChatActivity> left = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        send(left.get(), "you have a lovely smile");
        // Pausing, stopping and destroying mimics the user leaving the chat while it is running.
        left.pause().stop().destroy();

        ChatActivity chat = open(chatIntent);
        // Gives the restore of the saved chat time to run before checking it.
        idleFor(600);
        assertEquals("John McCoy", ((TextView) chat.findViewById(R.id.toptitle)).getText().toString());
        assertEquals(2, messages(chat).size());
        assertEquals(0.5, hearts(chat), 0);
        // The restored chat still remembers the compliment, so repeating it adds nothing.
        send(chat, "you have a lovely smile");
        assertEquals(0.5, hearts(chat), 0);

        // Back ends the chat for good: MainActivity starts and a later open with the same intent
        // shows no rows.
        chat.onBackPressed();
        started(chat, MainActivity.class);
        assertEquals(0, messages(open(chatIntent)).size());
    }

    @Test
    public void storedValuesReadNewestAndStayOutOfChat() {
        DataAccessObject controller = new DataAccessObject(RuntimeEnvironment.getApplication());
        // The match's name reads null before anything has been saved.
        assertNull(controller.getPodName());
        controller.AddChat("hello", "0");
        controller.SaveRate("0.5");
        controller.setTarget("{}");
        controller.SaveTime("1:00PM2026-12-18");
        controller.SavePodName("John McCoy");
        controller.SaveTime("1:05PM2026-12-18");
        controller.SavePodName("Michael Burton");
        assertEquals("0.5", controller.getRate());
        assertEquals("{}", controller.getTarget());
        // Saving time and name twice keeps only the newest values for reading.
        assertEquals("1:05PM2026-12-18", controller.getTime());
        assertEquals("Michael Burton", controller.getPodName());
        // The other saved values do not add rows to the chat, which holds only the one AddChat
        // entry.
        assertEquals(1, controller.getAllChat().size());
    }

    @Test
    public void resultShowsPanelAndButtonsReturnToCards() {
        Intent success = new Intent().putExtra("result", "success").putExtra("podname", "John McCoy");
        // The result screen is built from its intent extras alone, with no chat behind it.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, success).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.successResultLl).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.errorResultLl).getVisibility());
        // Continue on success and new chat on error both lead back to MainActivity.
        result.findViewById(R.id.continueBtn).performClick();
        started(result, MainActivity.class);

        Intent error = new Intent().putExtra("result", "error").putExtra("podname", "John McCoy");
        result = Robolectric.buildActivity(ResultActivity.class, error).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.errorResultLl).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.successResultLl).getVisibility());
        result.findViewById(R.id.newChatBtn).performClick();
        started(result, MainActivity.class);
    }

    @Test
    public void languageSettingPicksThatLanguagesAgent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An unset language gives the English agent.
        assertEquals("en", Utils.getCurrentLanguage(app).getLanguageCode());
        Utils.setData(app, "language", "french");
        LanguageConfig french = Utils.getCurrentLanguage(app);
        assertEquals("fr", french.getLanguageCode());
        assertEquals(app.getString(R.string.compliment_intent_fr), french.getComplimentKey());

        ChatActivity chat = open(acceptAfter(0));
        // French switches the card pool, so the first card is a different user.
        assertEquals("Gaston Dupois", ((TextView) chat.findViewById(R.id.toptitle)).getText().toString());
        send(chat, "où habites-tu ?");
        assertTrue(Arrays.asList("Dis-moi quelque chose de gentil.", "Hmm, je ne comprends pas.",
                "Gaston Dupois aime les compliments.").contains(lastReply(chat)));
        send(chat, "tu as un joli sourire");
        assertEquals(0.5, hearts(chat), 0);
        send(chat, "tu as un joli sourire");
        assertTrue(lines(chat, R.array.datarepeatedfr).contains(lastReply(chat)));
        // A French profanity also ends the chat as lost.
        send(chat, "putain");
        idleFor(2000);
        assertEquals("error", started(chat, ResultActivity.class).getStringExtra("result"));
    }
}
