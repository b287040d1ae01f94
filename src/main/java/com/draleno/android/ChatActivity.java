/*
 * Runs a chat with a conversational agent through the ai.api AIDataService, in which the user
 * tries to collect a target number of hearts by sending compliments. onCreate reads the "closed"
 * flag to decide between a fresh chat and a restored one. A fresh chat takes the matched user's
 * JSON from the intent; a restored one reads that JSON, the gained score, the message list and the
 * credited queries back from SharedPreferences. Each send goes through sendRequest to the agent on
 * a background task, and onResult scores the reply and may end the chat in ResultActivity. onStop
 * saves the state unless a leaving path has set closedBool first.
 */
package com.draleno.android;

import adapter.MessageAdapter;

import ai.api.AIConfiguration;
import ai.api.AIServiceException;
import ai.api.RequestExtras;
import ai.api.android.AIDataService;
import ai.api.model.AIContext;
import ai.api.model.AIError;
import ai.api.model.AIEvent;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.Metadata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.like.LikeButton;

import custom.ActivityStateTracker;
import custom.RatingBar;

import dbHandler.DataAccessObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import model.Conversation;
import model.LanguageConfig;
import model.Message;
import model.SnapUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class ChatActivity extends AppCompatActivity {
    private ListView listView;

    private EditText MsgTxt;
    private MessageAdapter adapter;
    private TextView titleToolbar, subTitleToolbar;
    /**
     * Matched user parsed from target; supplies the id on outgoing messages, the photo in
     * initListView and the name that replaces the marker in replies.
     */
    public SnapUser mUserObject;
    private ArrayList<Conversation> savedConversation;
    private DataAccessObject controller;
    /**
     * JSON text of the matched user, taken from the intent on a fresh chat or from default
     * preferences on a restored one; it is parsed again wherever "fullname" or "heartsnumber" is
     * needed.
     */
    private String target;
    /**
     * List shown by the adapter; onStop serializes it under "Messages", and the highlight code
     * searches it for the complimented row.
     */
    private List<Message> messagesArrayList;
    /**
     * Set by every path that leaves the chat on purpose (up, back, profanity, success) so onStop
     * does not save a chat that should start over.
     */
    boolean closedBool = false;
    /**
     * Becomes true once the delayed first-compliment highlight has run, so it is never scheduled
     * twice in this instance.
     */
    boolean executed = false;
    /**
     * Records whether the first-compliment highlight found a visible row; onResume retries it
     * while this is false.
     */
    boolean showed = false;
    /**
     * Once true, compliment and profanity intents are no longer acted on; set after the profanity
     * delay and when the goal is reached.
     */
    boolean isBlocked = false;
    private LinearLayout rlnonochat;
    private LikeButton heart_button;
    /**
     * Goal taken from the user JSON as text; parsed as an int for the star count and as a float
     * for the success check.
     */
    private String heartsnumber = null;
    private ArrayList<String> profilePictures = new ArrayList<String>();
    private Button btnSendMessage;
    private String TAG = "ChatActivity";
    private ActivityStateTracker mActivityState;
    /**
     * Replies loaded from a stored JSON array for the current language; one is picked at random
     * when the goal is reached.
     */
    private ArrayList<String> mSuccessList = new ArrayList<String>();
    /**
     * Replies used instead of the agent's speech when a compliment query was already credited.
     */
    private ArrayList<String> mRepeatedList = new ArrayList<String>();
    private AIDataService aiDataService;
    private RatingBar heartRating;
    /**
     * Hearts gained so far; each new compliment adds 0.5, so a goal of "3" is reached after six
     * distinct compliments (0.5 steps are exact in float, so the equality checks can match).
     */
    private float chatResult = 0;
    private LinearLayout containerRating;
    private LanguageConfig mLanConfig;
    /**
     * Resolved queries that have already earned half a heart; persisted under "repetitive" so a
     * restored chat does not credit them again.
     */
    private List<String> repetitiveArray = new ArrayList<String>();
    /**
     * Resolved query of the first compliment in this instance, used to find the row that the
     * highlight points at.
     */
    private String complimentResponse;
    // Frees each sound player once its sound has played.
    private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        heart_button = (LikeButton) findViewById(R.id.heart_button);
        heart_button.setSoundEffectsEnabled(false);
        listView = (ListView) findViewById(R.id.messageListview);

        titleToolbar = (TextView) mToolbar.findViewById(R.id.toptitle);
        subTitleToolbar = (TextView) mToolbar.findViewById(R.id.subtitle);
        heartRating = (RatingBar) mToolbar.findViewById(R.id.heartRating);
        containerRating = (LinearLayout) findViewById(R.id.containerRating);
        String firstTime = Utils.getData(ChatActivity.this, "firstTime");
        if (firstTime == null) {
            firstTime = "0";
        }
        if (!firstTime.equals("1")) {
            Utils.setData(ChatActivity.this, "firstTime", "1");

        }

        controller = new DataAccessObject(ChatActivity.this);
        savedConversation = controller.getAllChat();
        messagesArrayList = new ArrayList<>();

        // "1" or no value means start a new chat; "0" is written by onStop and means restore the
        // saved one.
        String closed = Utils.getData(ChatActivity.this, "closed");
        if (closed == null || closed.equals("1")) {
            // The stored conversation of the previous match is deleted so the new match starts
            // empty.
            controller.DeleteConversation();
            savedConversation.clear();
            target = getIntent().getStringExtra("matchUserObject");
            try {
                JSONObject object = new JSONObject(target);
                heartsnumber = object.getString("heartsnumber");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Star count equals the goal; heartsnumber must hold an integer string here.
            heartRating.setNumStars(Integer.parseInt(heartsnumber));
            // Point for the highlight view
            final Target homeTarget = new Target() {
                @Override
                public android.graphics.Point getPoint() {
                    int actionBarSize = mToolbar.getHeight();
                    android.graphics.Point offset = new android.graphics.Point(0, 0);
                    android.graphics.Point offsetNext = new android.graphics.Point(actionBarSize * 2, actionBarSize);

                    int x = actionBarSize * 2 + offset.x + offsetNext.x + actionBarSize;
                    int y = actionBarSize + offset.y;

                    return new android.graphics.Point(x, y);
                }
            };
            // Tutorial overlay telling the user the goal, dismissed by a touch outside it.
            new ShowcaseView.Builder(this)
                    .setTarget(homeTarget)
                    .setStyle(R.style.CustomShowcaseTheme)
                    .replaceEndButton(R.layout.tutorial_button)
                    .setContentTitle("You have to collect " + heartsnumber + " hearts")
                    .hideOnTouchOutside()
                    .build();

            Gson gS = new Gson();
            // The same JSON is mapped into SnapUser for id, name and photo.
            mUserObject = gS.fromJson(target, SnapUser.class);
            titleToolbar.setText(mUserObject.getFullname());
        } else if (closed.equals("0")) {
            Gson gson = new Gson();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this);
            // Falls back to the text "target" when nothing was saved; parsing that fails, the
            // catch blocks log it and podName stays null.
            target = prefs.getString("target", "target");

            // "gained" holds String.valueOf(chatResult) from onStop, e.g. "1.5"; the rating is
            // applied 500 ms later and skipped if the activity is finishing by then.
            String chatString = prefs.getString("gained", "df");
            if (chatString != "") {
                chatResult = Float.parseFloat(chatString);
                final Handler handler5 = new Handler();
                handler5.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            heartRating.setRating(chatResult);
                        }
                    }
                }, 500);

            }

            String podName = null;
            try {
                JSONObject objectName = new JSONObject(target);
                podName = objectName.getString("fullname");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            titleToolbar.setText(podName);
            try {
                JSONObject object = new JSONObject(target);
                heartsnumber = object.getString("heartsnumber");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            heartRating.setNumStars(Integer.parseInt(heartsnumber));

            // The goal tutorial is shown again only if the restored chat has no hearts yet.
            if (chatResult == 0) {

                // Point for the highlight view
                final Target homeTarget = new Target() {
                    @Override
                    public android.graphics.Point getPoint() {
                        int actionBarSize = mToolbar.getHeight();
                        android.graphics.Point offset = new android.graphics.Point(0, 0);
                        android.graphics.Point offsetNext = new android.graphics.Point(actionBarSize * 2, actionBarSize);

                        int x = actionBarSize * 2 + offset.x + offsetNext.x + actionBarSize;
                        int y = actionBarSize + offset.y;

                        return new android.graphics.Point(x, y);
                    }
                };
                new ShowcaseView.Builder(this)
                        .setTarget(homeTarget)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .replaceEndButton(R.layout.tutorial_button)
                        .setContentTitle("You have to collect " + heartsnumber + " hearts")
                        .hideOnTouchOutside()
                        .build();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            mUserObject = gson.fromJson(target, SnapUser.class);
            // "[]" is the fallback so a missing key restores an empty list instead of null.
            String empty_list = gson.toJson(new ArrayList());

            SharedPreferences sp = getSharedPreferences("Messages", MODE_PRIVATE);
            // TypeToken supplies the generic List<Message> type that Gson needs to build Message
            // objects.
            messagesArrayList = gson.fromJson(sp.getString("Messages", empty_list), new TypeToken<List<Message>>() {

            }.getType());

            adapter = new MessageAdapter(ChatActivity.this, messagesArrayList);
            listView.setAdapter(adapter);
            String empty_list_repetitive = gson.toJson(new ArrayList<String>());
            SharedPreferences spRepetitive = getSharedPreferences("repetitive", MODE_PRIVATE);
            // Restores the credited queries so compliments counted before the chat was stopped are
            // not counted again.
            repetitiveArray = gson.fromJson(spRepetitive.getString("repetitive", empty_list_repetitive), new TypeToken<List<String>>() {
            }.getType());

        }
        // Up navigation ends the chat: "closed" becomes "1" and closedBool skips the save in
        // onStop, then MainActivity opens with the user's full name as "user".
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setData(ChatActivity.this, "closed", "1");
                closedBool = true;
                String podName = null;
                try {
                    JSONObject object = new JSONObject(target);
                    podName = object.getString("fullname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent MainAc = new Intent(ChatActivity.this, MainActivity.class);
                MainAc.putExtra("user", podName);
                startActivity(MainAc);
                finish();

            }
        });

        // Marks this screen as active in the shared tracker; onDestroy clears the mark.
        mActivityState = ActivityStateTracker.getInstance("ChatActivity", false);
        mActivityState.setChangeState("ChatActivity", true);
        MsgTxt = (EditText) findViewById(R.id.MsgTxt);
        rlnonochat = (LinearLayout) findViewById(R.id.rlnonochat);
        btnSendMessage = (Button) findViewById(R.id.btnSendMessage);

        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Text empty after trimming is ignored, so blank sends never reach the agent.
                final String messageToSend = MsgTxt.getText().toString().trim();
                if (!messageToSend.equals("")) {
                    // Time label such as "3:07PM" shown next to the message.
                    SimpleDateFormat outFmt = new SimpleDateFormat("h:mmaa");
                    Date date = new Date(System.currentTimeMillis());
                    final Message myMessage = new Message("0", 0, 0, 1, "0", mUserObject.getId(), messageToSend, true, true, new Date(), outFmt.format(date));
                    // The thread only posts to the UI thread, where the adapter list is changed
                    // and the list scrolls to the end.
                    Thread timerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        adapter.getData().add(myMessage);
                                        adapter.notifyDataSetChanged();
                                        listView.setSelection(listView.getBottom());
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    timerThread.start();
                    rlnonochat.setVisibility(View.GONE);
                    // sendRequest reads and then clears MsgTxt, so it must run while the typed
                    // text is still in the field.
                    sendRequest();
                    // Splits the formatted time at the space into the date part and the time part,
                    // then stores time followed by date.
                    String[] t = DateFormat.format("yyyy-MM-dd h:mmaa", myMessage.getTime()).toString().split(" ");
                    String fullTime = t[1] + t[0];
                    controller.SaveTime(fullTime);
                }
            }
        });

        // initListView needs mUserObject from the branches above; initService sets mLanConfig,
        // which the lines below read.
        initListView();
        initService();
        String jsonSuccessArr = null;
        String jsonRepeatedArr = null;
        // Only "en" and "fr" load reply lists; any other language code leaves both lists empty.
        if (mLanConfig.getLanguageCode().equals("en")) {
            jsonSuccessArr = Utils.getData(ChatActivity.this, "datasuccessen");
            jsonRepeatedArr = Utils.getData(ChatActivity.this, "datarepeateden");

        } else if (mLanConfig.getLanguageCode().equals("fr")) {
            jsonSuccessArr = Utils.getData(ChatActivity.this, "datasuccessfr");
            jsonRepeatedArr = Utils.getData(ChatActivity.this, "datarepeatedfr");
        }


        // Each array element is appended in order; a parse error is logged and keeps the elements
        // added before it.
        if (jsonSuccessArr != null) {
            try {
                JSONArray mJsonArr = new JSONArray(jsonSuccessArr);
                for (int k = 0; k < mJsonArr.length(); k++) {
                    mSuccessList.add(mJsonArr.getString(k));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        if (jsonRepeatedArr != null) {
            try {
                JSONArray mJsonArr = new JSONArray(jsonRepeatedArr);
                for (int m = 0; m < mJsonArr.length(); m++) {
                    mRepeatedList.add(mJsonArr.getString(m));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }


    @Override
    protected void onDestroy() {
        mActivityState.setChangeState("ChatActivity", false);
        super.onDestroy();
    }

    /**
     * Hides the keyboard whenever the scroll state changes, then binds a new MessageAdapter to
     * messagesArrayList, replacing any adapter set in onCreate.
     */
    private void initListView() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        profilePictures.add(mUserObject.getPhoto());
        adapter = new MessageAdapter(ChatActivity.this, messagesArrayList);
        listView.setAdapter(adapter);
    }

    /**
     * Builds the agent client from the current language: the language code is mapped to a
     * supported language, the client token authenticates, and the system recognition engine is
     * selected.
     */
    private void initService() {
        mLanConfig = Utils.getCurrentLanguage(ChatActivity.this);

        AIConfiguration.SupportedLanguages lang = ai.api.AIConfiguration.SupportedLanguages.fromLanguageTag(mLanConfig.getLanguageCode());

        final ai.api.android.AIConfiguration config = new ai.api.android.AIConfiguration(mLanConfig.getClientToken(),
                lang, ai.api.android.AIConfiguration.RecognitionEngine.System);
        // The agent's address is a setting of the app.
        config.setServiceUrl(getString(R.string.agent_url));

        aiDataService = new AIDataService(this, config);
    }

    /**
     * Saves the credited queries, the messages and the score with commit, which writes before
     * returning, and sets "closed" to "0" so the next onCreate restores this chat.
     */
    @Override
    protected void onStop() {
        if (!closedBool) {
            Gson gson = new Gson();
            String repetitiveString = gson.toJson(repetitiveArray);
            SharedPreferences repetitiveSp = getSharedPreferences("repetitive", MODE_PRIVATE);
            repetitiveSp.edit().putString("repetitive", repetitiveString).commit();


            String jsonString = gson.toJson(messagesArrayList);
            SharedPreferences sp = getSharedPreferences("Messages", MODE_PRIVATE);
            sp.edit().putString("Messages", jsonString).commit();
            Utils.setData(ChatActivity.this, "closed", "0");

            SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this).edit();
            prefEditor.putString("gained", String.valueOf(chatResult));
            prefEditor.commit();

        }
        super.onStop();
    }

    /**
     * Sends the typed text to the agent: the raw text is stored with sender "0", the field is
     * cleared, a typing subtitle is shown, and the task reports to onResult or onError on the UI
     * thread.
     */
    private void sendRequest() {
        final String queryString = String.valueOf(MsgTxt.getText()).trim();
        final String eventString = null;
        final String contextString = null;
        // The stored copy is the untrimmed text, while the query sent to the agent is trimmed.
        controller.AddChat(String.valueOf(MsgTxt.getText()), "0");
        MsgTxt.setText("");
        // With no event the query must be non-empty; otherwise an error is shown and no request is
        // made.
        if (TextUtils.isEmpty(queryString) && TextUtils.isEmpty(eventString)) {
            onError(new AIError(getString(R.string.non_empty_query)));
            return;
        }
        subTitleToolbar.setVisibility(View.VISIBLE);
        subTitleToolbar.setText(getString(R.string.typing));

        final AsyncTask<String, Void, AIResponse> task = new AsyncTask<String, Void, AIResponse>() {

            private AIError aiError;

            @Override
            protected AIResponse doInBackground(final String... params) {
                AIResponse response = null;
                try {

                    // Waits 2 seconds before the request, so the typing subtitle stays visible at
                    // least that long; an interruption is logged and the request still goes out.
                    Thread.sleep(2000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final AIRequest request = new AIRequest();
                String query = params[0];
                String event = params[1];

                // Only non-empty values are set; here the event and context are null, so each
                // request carries just the query.
                if (!TextUtils.isEmpty(query))
                    request.setQuery(query);
                if (!TextUtils.isEmpty(event))
                    request.setEvent(new AIEvent(event));
                String contextString = params[2];
                RequestExtras requestExtras = null;
                if (!TextUtils.isEmpty(contextString)) {
                    final List<AIContext> contexts = Collections.singletonList(new AIContext(contextString));
                    requestExtras = new RequestExtras(contexts, null);
                }

                try {
                    response = aiDataService.request(request, requestExtras);
                } catch (final AIServiceException e) {
                    // The service error is kept so onPostExecute can hand it to onError when the
                    // response is null.
                    aiError = new AIError(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(

                    final AIResponse response) {
                if (response != null) {
                    onResult(response);
                } else {
                    onError(aiError);
                }
            }
        };

        task.execute(queryString, eventString, contextString);
    }

    /**
     * Back ends the chat in the same way as up navigation: the save in onStop is skipped and
     * MainActivity reopens with the user's name.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.setData(ChatActivity.this, "closed", "1");
        closedBool = true;
        String podName = null;
        try {
            JSONObject object = new JSONObject(target);
            podName = object.getString("fullname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent MainAc = new Intent(ChatActivity.this, MainActivity.class);
        MainAc.putExtra("user", podName);
        startActivity(MainAc);
        finish();


    }


    /**
     * Handles an agent reply on the UI thread: status 200 is scored and shown, and any other
     * status shows an error toast.
     */
    private void onResult(final AIResponse response) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                subTitleToolbar.setVisibility(View.GONE);
                subTitleToolbar.setText("");

                final ai.api.model.Status status = response.getStatus();
                if (status.getCode() == 200) {
                    final ai.api.model.Result result = response.getResult();
                    final String sentMessage = result.getResolvedQuery();
                    String podName = null;
                    try {
                        JSONObject object = new JSONObject(target);
                        podName = object.getString("fullname");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    String speech = result.getFulfillment().getSpeech();
                    controller.SavePodName(podName);
                    controller.AddChat(speech, podName);
                    Metadata metadata = result.getMetadata();
                    if (metadata != null) {
                        final String intentId = metadata.getIntentId();
                        // Compliment intent: a query already in repetitiveArray earns nothing and
                        // gets a random repeated reply; a new one earns half a heart.
                        if (intentId.equals(mLanConfig.getComplimentKey()) && !isBlocked) {
                            if (repetitiveArray.contains(sentMessage)) {
                                speech = mRepeatedList.get(new Random().nextInt(mRepeatedList.size()));
                            } else {
                                repetitiveArray.add(sentMessage);
                                chatResult = chatResult + 0.5f;
                                final Handler handler = new Handler();
                                // After 500 ms the rating updates and the heart button plays its
                                // like animation, unless the activity is finishing.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            heartRating.setRating(chatResult);
                                            heart_button.setLiked(false);
                                            heart_button.setVisibility(View.VISIBLE);
                                            heart_button.bringToFront();
                                            heart_button.performClick();
                                        }
                                    }
                                }, 500);

                                try {
                                    // The heart sound's player is freed by releasePlayer when
                                    // playback ends; a failure to create or start it is logged.
                                    MediaPlayer heartPlayer = MediaPlayer.create(ChatActivity.this, R.raw.heart);
                                    heartPlayer.setOnCompletionListener(releasePlayer);
                                    heartPlayer.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final Handler handler1 = new Handler();
                                // Hides the heart again 1100 ms later, after the animation.
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        heart_button.setVisibility(View.GONE);
                                        heart_button.setLiked(false);
                                    }
                                }, 1100);
                            }
                        } else if (intentId.equals(mLanConfig.getProfanities()) && !isBlocked) {
                            btnSendMessage.setEnabled(false);
                            final Handler handler3 = new Handler();
                            handler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        isBlocked = true;

                                        getWindow().setSoftInputMode(
                                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                        MediaPlayer mPlayer = MediaPlayer.create(ChatActivity.this, R.raw.looser);
                                        mPlayer.setOnCompletionListener(releasePlayer);
                                        mPlayer.start();

                                        Utils.setData(ChatActivity.this, "closed", "1");
                                        closedBool = true;

                                        Intent error = new Intent(ChatActivity.this, ResultActivity.class);
                                        String podName = null;
                                        try {
                                            JSONObject object = new JSONObject(target);
                                            podName = object.getString("fullname");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        error.putExtra("podname", podName);
                                        error.putExtra("result", "error");
                                        startActivity(error);
                                        finish();
                                    }
                                }
                            }, 2000);
                        }
                    }


                    SimpleDateFormat outFmt = new SimpleDateFormat("h:mmaa");
                    Date date = new Date(System.currentTimeMillis());
                    // The marker text in the agent's speech is replaced with the user's full name.
                    if (speech.contains("2jdja82fhslks")) {
                        speech = speech.replace("2jdja82fhslks", mUserObject.getFullname());
                    }
                    // Success is checked only when a reply arrives; chatResult equals the goal
                    // exactly once enough half-hearts have been added.
                    float heartMax = Float.parseFloat(heartsnumber);
                    if (chatResult == heartMax) {
                        // The agent's reply is replaced by a random success message, and 2 seconds
                        // later ResultActivity opens with result "success".
                        final String sucessMessage = mSuccessList.get(new Random().nextInt(mSuccessList.size()));
                        Message newMsg = new Message("0", 0, 0, 1, "99", "0", sucessMessage, false, true, new Date(), outFmt.format(date));
                        adapter.getData().add(newMsg);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(listView.getBottom());
                        final Handler handler4 = new Handler();
                        handler4.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    Utils.setData(ChatActivity.this, "closed", "1");
                                    String podName = null;
                                    try {
                                        JSONObject object = new JSONObject(target);
                                        podName = object.getString("fullname");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Utils.setData(ChatActivity.this, "closed", "1");
                                    closedBool = true;
                                    isBlocked = true;

                                    Intent success = new Intent(ChatActivity.this, ResultActivity.class);
                                    success.putExtra("result", "success");
                                    success.putExtra("podname", podName);
                                    startActivity(success);
                                    finish();
                                }
                            }
                        }, 2000);
                    } else {
                        Message newMsg = new Message("0", 0, 0, 1, "99", "0", speech, false, true, new Date(), outFmt.format(date));
                        adapter.getData().add(newMsg);
                        adapter.notifyDataSetChanged();
                        // The "compliment" preference remembers whether the first-compliment
                        // highlight was ever triggered, across chats.
                        String FirstCompliment = Utils.getData(ChatActivity.this, "compliment");

                        if (FirstCompliment == null) {
                            FirstCompliment = "0";
                        }
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                        // Only when this is the first half-heart and the highlight has not been
                        // triggered before; 0.5 is exact, so the comparison can match.
                        if (!FirstCompliment.equals("1") && chatResult == 0.5) {
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            final String responseTo = response.getResult().getResolvedQuery();
                            complimentResponse = responseTo;
                            FirstCompliment = "1";
                            Utils.setData(ChatActivity.this, "compliment", FirstCompliment);
                            int position = 0;
                            // Finds the last row whose content equals the resolved query; position
                            // stays 0 if none matches.
                            for (int i = 0; i < messagesArrayList.size(); i++) {
                                Message mg = messagesArrayList.get(i);
                                String content = mg.getContent();

                                if (content.equals(responseTo)) {
                                    position = i;
                                }

                            }
                            listView.setSelection(position);
                            final int finalPosition = position;
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(MsgTxt.getWindowToken(),
                                    0);
                            // The highlight is scheduled 100 ms later so the list has moved to the
                            // row before its view is looked up.
                            if (!executed && !isBlocked) {
                                final Handler handler2 = new Handler();
                                handler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        executed = true;
                                        View viewWanted = getViewByPosition(finalPosition, listView);
                                        if (viewWanted != null) {
                                            if (viewWanted.isShown()) {
                                                new ShowcaseView.Builder(ChatActivity.this)
                                                        .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(viewWanted))
                                                        .setStyle(R.style.CustomShowcaseTheme)
                                                        .replaceEndButton(R.layout.tutorial_button)
                                                        .setContentTitle("Answered Correctly")
                                                        .hideOnTouchOutside()
                                                        .build();
                                                showed = true;

                                            } else {

                                                showed = false;

                                            }

                                        }
                                    }
                                }, 100);
                            }
                            // After 50 seconds the list scrolls back to the last message.
                            final Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(messagesArrayList.size() - 1);
                                }
                            }, 50000);
                        } else {
                            // Other replies just keep the list scrolled to the end.
                            listView.setSelection(listView.getBottom());
                        }

                    }


                } else {
                    Utils.showToast(ChatActivity.this, getString(R.string.error_occurred));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        String FirstCompliment = Utils.getData(ChatActivity.this, "compliment");
        if (FirstCompliment == null) {
            FirstCompliment = "0";
        }


        if (FirstCompliment.equals("1")) {
            // Retries the first-compliment highlight if it was missed, for example because the row
            // was off screen. complimentResponse is only set by onResult in this instance, so a
            // highlight earned in an earlier chat or instance is not shown again.
            if (chatResult == 0.5) {
                if (showed == false && complimentResponse != null) {
                    showcaseWhenback(complimentResponse);
                }
            }
        }
    }

    /**
     * Finds the last row whose text equals response, scrolls to it and highlights its view; showed
     * becomes true only if a view was found.
     */
    public void showcaseWhenback(String response) {
        int position = 0;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.setData(ChatActivity.this, "compliment", "1");
        for (int i = 0; i < messagesArrayList.size(); i++) {
            Message mg = messagesArrayList.get(i);
            String content = mg.getContent();


            if (content.equals(response)) {
                position = i;
            }

        }
        listView.setSelection(position);
        View viewWanted = getViewByPosition(position, listView);
        if (viewWanted != null) {
            new ShowcaseView.Builder(this)
                    .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(viewWanted))
                    .setStyle(R.style.CustomShowcaseTheme)
                    .replaceEndButton(R.layout.tutorial_button)
                    .setContentTitle("Answered Correctly")
                    .hideOnTouchOutside()
                    .build();
            showed = true;
        }
    }


    /**
     * Every failure, including an empty query, shows the same connection toast after clearing the
     * typing subtitle.
     */
    private void onError(final AIError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subTitleToolbar.setVisibility(View.GONE);
                subTitleToolbar.setText("");
                Utils.showToast(ChatActivity.this, getString(R.string.check_internet_cnx));
            }
        });
    }

    /**
     * Returns the view to highlight for a list position: rows on screen are read from the
     * ListView's children, and other rows are built by the adapter's getChildView.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // For example, first visible 10 with 5 children gives visible positions 10 to 14.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {

            return ((MessageAdapter) listView.getAdapter()).getChildView(pos, null, listView);

        } else {
            // Position 12 with first visible 10 gives child index 2.
            final int childIndex = pos - firstListItemPosition;
            ViewGroup viewGp = (ViewGroup) listView.getChildAt(childIndex);
            // Takes the row's second child and then that child's second child, so the row layout
            // must nest at least this deep.
            viewGp = (ViewGroup) viewGp.getChildAt(1);
            return viewGp.getChildAt(1);
        }

    }


}
