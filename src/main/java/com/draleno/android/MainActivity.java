/*
 * Shows a swipeable deck of profile cards, one at a time, built from a fixed pool of users. The
 * pool is filtered by the stored language and sexuality choices and by the ids already recorded as
 * seen through the DataAccessObject. onCreate stores the chat line arrays, builds the deck with
 * filterUsers and places card 0. Each TinderView swipe calls back into onLiked or onDisliked,
 * while the accept and reject buttons step through the deck in onClick, with positions tracked in
 * cIndex and in each card's tag. A like serializes the user with Gson and opens ChatActivity. When
 * the deck runs out, the searching layout is shown and the seen records are cleared, so the next
 * deck starts over.
 */
package com.draleno.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import custom.TinderView;

import dbHandler.DataAccessObject;

import java.util.ArrayList;
import java.util.Arrays;

import model.SnapUser;

import org.json.JSONArray;

import utils.Utils;

public class MainActivity extends AppCompatActivity implements TinderView.TinderListener, View.OnClickListener {


    /**
     * Holds the card currently on screen; each step that moves the deck clears it before another
     * card is added.
     */
    private ViewGroup container;
    private DataAccessObject dao;
    private RelativeLayout relativeLayoutSearching;
    private LinearLayout relativelayoutCardButtons;
    private TextView txtState;
    private int avatarSize;
    private int profilePicSize;
    private CheckedTextView ivdelete,ivaccept;
    private TextView txt_user_name;
    ImageView ivUserProfilePhoto;
    /**
     * onClick reads index to pick its branch: empty or "-1" selects the branch that works from
     * position cIndex+1, and any other value selects the branch that reuses cIndex.
     */
    String userBaned="",done="",index="";

    /**
     * Static so other classes can reach this action bar item; it is assigned each time the options
     * menu is created.
     */
    public static MenuItem menuActionChat;

    /**
     * Position of the last swiped card, starting at -1, so that while only swipes move the deck,
     * cIndex+1 names the card on screen.
     */
    private int cIndex=-1;

    /**
     * The filtered deck; a card's position in this list is the tag and view id set on its
     * TinderView.
     */
    private ArrayList<SnapUser> snapUserArrayList= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        container= (ViewGroup)findViewById(R.id.container);

        dao= new DataAccessObject(MainActivity.this);
        ivUserProfilePhoto=(ImageView)findViewById(R.id.ivUserProfilePhoto);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mToolbar.setTitleTextColor(Color.parseColor("#637cd8"));
        mToolbar.setSubtitleTextColor(Color.parseColor("#637cd8"));
        setSupportActionBar(mToolbar);

        relativeLayoutSearching=(RelativeLayout)findViewById(R.id.RelativeLayoutSearching);
        relativelayoutCardButtons=(LinearLayout)findViewById(R.id.relativelayoutCardButtons);
        ivaccept=(CheckedTextView) findViewById(R.id.ivaccept);
        ivdelete=(CheckedTextView) findViewById(R.id.ivdelete);
        ivdelete.setOnClickListener(this);
        ivaccept.setOnClickListener(this);
        txtState=(TextView)findViewById(R.id.txtState);
        avatarSize=getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        profilePicSize=getResources().getDimensionPixelSize(R.dimen.user_my_profile_avatar_size);

        // The success and repeated lines that ChatActivity reads ship as string arrays and are
        // stored as JSON arrays under the same names.
        for(String key : new String[]{"datasuccessen","datarepeateden","datasuccessfr","datarepeatedfr"}){
            // getIdentifier finds each array resource by its name, so the loop key also serves as
            // the storage key.
            String[] lines=getResources().getStringArray(getResources().getIdentifier(key, "array", getPackageName()));
            Utils.setData(MainActivity.this,key,new JSONArray(Arrays.asList(lines)).toString());
        }

        filterUsers();

        showSWipingLayout();

        // If every candidate was already seen, the seen-id records are cleared and the list is
        // rebuilt from the whole pool, whose first card is shown.
        if(snapUserArrayList.size()>0) {
            addLayout(0);
        }
        else{
            dao.deleteUsers();
            filterUsers();
            addLayout(0);
        }

    }

    private void filterUsers() {
        // The pool is fixed at ids 1 to 8, each with a language of english or french and a sex of
        // men or women.
        SnapUser snapUsr= new SnapUser("1", "John McCoy", "", "", "john_mccoy", "33", null, 3, "men", "english");
        SnapUser snapUsr1= new SnapUser("2", "Audrey Abbot", "", "", "audrey_abbot", "24", null, 4, "women", "english");
        SnapUser snapUsr2= new SnapUser("3", "Brandy Donelly", "", "", "brandy_donelly", "22",  null, 3, "women", "english");
        SnapUser snapUsr3= new SnapUser("4", "Michael Burton", "", "", "michael_burton", "24", null, 2, "men", "english");
        SnapUser snapUsr4= new SnapUser("5", "Gaston Dupois", "", "", "gaston_dupois", "15", null, 3, "men", "french");
        SnapUser snapUsr5= new SnapUser("6", "Claire Franchette", "", "", "claire_franchette", "28", null, 3, "women", "french");
        SnapUser snapUsr6= new SnapUser("7", "Sophie D'Alembert", "", "", "sophie_d_alembert", "35", null, 3, "women", "french");
        SnapUser snapUsr7= new SnapUser("8", "Bernard Tupet", "", "", "bernard_tupet", "34", null, 3, "men", "french");

        // Insertion order sets deck order, so after filtering, cards appear in the id order 1, 4,
        // 2, 3, 5, 8, 6, 7.
        ArrayList<SnapUser> mSnapUsers= new ArrayList<>();
        mSnapUsers.add(snapUsr);
        mSnapUsers.add(snapUsr3);
        mSnapUsers.add(snapUsr1);
        mSnapUsers.add(snapUsr2);
        mSnapUsers.add(snapUsr4);
        mSnapUsers.add(snapUsr7);
        mSnapUsers.add(snapUsr5);
        mSnapUsers.add(snapUsr6);

        // The deck starts as a copy of the whole pool. Removals are made on the copy while the
        // loops walk the untouched mSnapUsers, so removing never shifts a loop index.
        snapUserArrayList=new ArrayList<>(mSnapUsers);

        // Ids of users already recorded as seen.
        ArrayList<String> mUsers=dao.getAllUsers();

        // Keep only users matching the picked language and sexuality that were not already shown
        String languagePicked= Utils.getData(MainActivity.this,"language");
        String interestedSexuality= Utils.getData(MainActivity.this,"sexuality");
        // Unset preferences fall back to english and men.
        if(interestedSexuality==null){
            interestedSexuality="men";
        }
        if(languagePicked==null){
            languagePicked="english";
        }
        // Any language other than english takes the french branch. A sexuality other than men or
        // women matches neither inner branch, so the whole pool stays in the deck, seen users
        // included.
        if(languagePicked.equals("english")){
            if(interestedSexuality.equals("men")){
                for(int m=0;m<mSnapUsers.size();m++){
                    // Example: english and men keep ids 1 and 4; if "1" is recorded as seen, the
                    // deck is just id 4.
                    if(mSnapUsers.get(m).getLanguage().equals("english") && mSnapUsers.get(m).getSex().equals("men")){
                        for (int j = 0; j < mUsers.size(); j++) {
                            if (mUsers.get(j).equals(mSnapUsers.get(m).getId())) {
                                snapUserArrayList.remove(mSnapUsers.get(m));
                            }
                        }
                    }
                    else{
                        snapUserArrayList.remove(mSnapUsers.get(m));
                    }
                }
            }
            else if(interestedSexuality.equals("women")){
                for(int m=0;m<mSnapUsers.size();m++){
                    if(mSnapUsers.get(m).getLanguage().equals("english") && mSnapUsers.get(m).getSex().equals("women")){
                        for (int j = 0; j < mUsers.size(); j++) {
                            if (mUsers.get(j).equals(mSnapUsers.get(m).getId())) {
                                snapUserArrayList.remove(mSnapUsers.get(m));
                            }
                        }
                    }
                    else{
                        snapUserArrayList.remove(mSnapUsers.get(m));
                    }
                }
            }
        }
        else{
            if(interestedSexuality.equals("men")){
                for(int m=0;m<mSnapUsers.size();m++){
                    if(mSnapUsers.get(m).getLanguage().equals("french") && mSnapUsers.get(m).getSex().equals("men")){
                        for (int j = 0; j < mUsers.size(); j++) {
                            if (mUsers.get(j).equals(mSnapUsers.get(m).getId())) {
                                snapUserArrayList.remove(mSnapUsers.get(m));
                            }
                        }
                    }
                    else{
                        snapUserArrayList.remove(mSnapUsers.get(m));
                    }
                }
            }
            else if(interestedSexuality.equals("women")) {
                for (int m = 0; m < mSnapUsers.size(); m++) {
                    if (mSnapUsers.get(m).getLanguage().equals("french") && mSnapUsers.get(m).getSex().equals("women")) {
                        for (int j = 0; j < mUsers.size(); j++) {
                            if (mUsers.get(j).equals(mSnapUsers.get(m).getId())) {
                                snapUserArrayList.remove(mSnapUsers.get(m));
                            }
                        }
                    }
                    else{
                        snapUserArrayList.remove(mSnapUsers.get(m));
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Ends the deck: shows the searching panel with the no-more-users text, hides the buttons and
     * deletes every seen record, so the next filterUsers returns the full set of matches again.
     */
    private void hideSWipingLayout(){
        relativeLayoutSearching.setVisibility(View.VISIBLE);
        relativelayoutCardButtons.setVisibility(View.GONE);
        txtState.setText(getString(R.string.nomoreusers));
        dao.deleteUsers();

    }

    /**
     * Reverses hideSWipingLayout so the card buttons are usable.
     */
    private void showSWipingLayout(){
        relativeLayoutSearching.setVisibility(View.GONE);
        relativelayoutCardButtons.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menuActionChat=menu.findItem(R.id.action_settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opening settings passes cIndex as a string and finishes this activity; only the seen
        // records held by the DAO outlast it.
        if (item.getItemId() == R.id.action_settings) {
            Intent i = new Intent(MainActivity.this, SettingsActivity.class);
            i.putExtra("index",String.valueOf(cIndex));
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void setTitle(String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(title);
        }
    }
    /**
     * Inflates the card for deck position index and adds it to container. Any card after the first
     * records the card before it as seen, which is how swiped and skipped cards get stored.
     * Example: addLayout(2) stores the id at position 1, then shows position 2.
     */
    private void addLayout(int index) {



        if(index!=0){
            dao.insertUsers(snapUserArrayList.get(index-1).getId());
        }
        //switch views on the stack
        View v = LayoutInflater.from(this).inflate(R.layout.swipe_card_layout, null);

        //set name and age
        TextView nameAge = (TextView) v.findViewById(R.id.nameAge);
        nameAge.setText(snapUserArrayList.get(index).getFullname()+", "+snapUserArrayList.get(index).getAge());
        // The user's photo string is resolved as a drawable name in this package; the placeholder
        // shows while Picasso loads it.
        int imageId = getResources().getIdentifier(snapUserArrayList.get(index).getPhoto(), "drawable", getPackageName());
        Picasso.with(MainActivity.this)
                .load(imageId)
                .placeholder(R.drawable.ic_default_user_large)
                .into((ImageView) v.findViewById(R.id.image));


        TinderView tv = (TinderView)v.findViewById(R.id.tinder);
        // The tag carries the position as a string so the swipe callbacks can parse it back into
        // cIndex; the view id holds the same number.
        tv.setTag(""+index);
        tv.setId(index);
        tv.setTinderListener(this);

        container.addView(v);
    }



    /**
     * Moves past position index: if a card follows it, addLayout(index+1) shows that card and
     * records index as seen, otherwise the deck ends. Example: with 2 cards, addNextView(0) shows
     * card 1 and addNextView(1) ends the deck.
     */
    private void addNextView(int index){
        container.removeAllViews();
        if(index<snapUserArrayList.size()-1) {
            addLayout(index+1);
        }
        else{
            hideSWipingLayout();
        }
    }
    @Override
    public void onLiked(View v) {

        Gson gS= new Gson();
        // cIndex still holds the previous card's position here, so cIndex+1 is the card just
        // liked; the first like, at cIndex -1, serializes position 0.
        dao.insertUsers(snapUserArrayList.get(cIndex+1).getId());
        String mUserObject=gS.toJson(snapUserArrayList.get(cIndex+1));
        Intent i= new Intent();
        i.putExtra("matchUserObject",mUserObject);
        // Stores the liked user's JSON as the chat target before ChatActivity starts, where a
        // resumed chat reads it.
        Utils.setData(MainActivity.this,"target",mUserObject);
        i.setClass(MainActivity.this, ChatActivity.class);
        startActivity(i);

        // cIndex moves to the swiped card only after the chat has been started, and then the
        // following card is shown.
        cIndex=Integer.parseInt(""+v.getTag());
        addNextView(cIndex);
    }


    @Override
    public void onDisliked(View v) {

        // The tag gives the position of the disliked card.
        cIndex=Integer.parseInt(""+v.getTag());


        // Records the card before the disliked one, or card 0 for the first. The disliked card
        // itself is recorded when addNextView calls addLayout(cIndex+1), or cleared with all the
        // others when the deck ends.
        if(cIndex!=0){
            dao.insertUsers(snapUserArrayList.get(cIndex - 1).getId());
        }
        else{
            dao.insertUsers(snapUserArrayList.get(0).getId());
        }

        addNextView(cIndex);
    }

    @Override
    public void onClicked(View v) {
    }

    @Override
    public void onClick(View v) {
        // The buttons step through the deck without a swipe, working from cIndex instead of a view
        // tag.
        switch (v.getId()){
            case R.id.ivaccept:
                container.removeAllViews();
                // With a non-empty index other than -1, accept opens chat for position cIndex only
                // while the parsed index is at most 2; otherwise it ends the deck.
                if(index!=null && !index.equals("") && !index.equals("-1")) {
                    if (Integer.parseInt(index) <= 2) {
                        Gson gS = new Gson();
                        String mUserObject = gS.toJson(snapUserArrayList.get(cIndex));
                        Intent i = new Intent();
                        i.putExtra("matchUserObject", mUserObject);
                        i.setClass(MainActivity.this, ChatActivity.class);
                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        prefEditor.putString("target", mUserObject);
                        prefEditor.apply();
                        startActivity(i);
                        finish();

                        // These steps still run after finish() and choose between placing the next
                        // card and ending the deck.
                        if (cIndex >= snapUserArrayList.size()) {
                            hideSWipingLayout();
                        }
                        else {
                            addLayout(cIndex);
                            cIndex++;
                        }

                    } else {
                        hideSWipingLayout();
                    }
                }
                if(index==null || index.equals("") || index.equals("-1")){
                    // Example with 2 cards and cIndex -1: since -1 <= 0, position 0 opens in chat,
                    // and since -1+2 is not past the end, position 1 is added and cIndex becomes
                    // 0.
                    if(cIndex<=snapUserArrayList.size()-2) {
                        Gson gS = new Gson();
                        String mUserObject = gS.toJson(snapUserArrayList.get(cIndex+1));
                        Intent i = new Intent();
                        i.putExtra("matchUserObject", mUserObject);
                        i.setClass(MainActivity.this, ChatActivity.class);
                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        prefEditor.putString("target", mUserObject);
                        prefEditor.apply();
                        startActivity(i);
                        finish();

                        if (cIndex +2>= snapUserArrayList.size()) {
                            hideSWipingLayout();
                        }
                        else {
                            addLayout(cIndex+2);
                            cIndex++;
                        }

                    } else {
                        hideSWipingLayout();
                    }
                }
                break;
            case R.id.ivdelete:
                container.removeAllViews();
                if(index==null || index.equals("") || index.equals("-1")){
                    // Example with 2 cards: at cIndex -1, the check -1 < 0 passes, so position 1
                    // is added and cIndex becomes 0; a second press fails 0 < 0 and ends the deck.
                    if(cIndex<snapUserArrayList.size()-2) {
                        addLayout(cIndex+2);
                        cIndex++;
                    }
                    else{
                        hideSWipingLayout();
                    }
                }
                if(index!=null && !index.equals("") && !index.equals("-1")) {
                    // This branch shows position cIndex itself next, so only positions 0 and 1 can
                    // appear before the deck ends.
                    if (cIndex < 2) {
                        addLayout(cIndex);
                        cIndex++;

                    } else {
                        hideSWipingLayout();
                    }
                }
                break;
        }
    }
}
