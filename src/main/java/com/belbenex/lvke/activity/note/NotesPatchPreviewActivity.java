/*
 * Shows a group of notes that share the incoming note's tmp_tid as a swipeable picture pager with
 * a synced thumbnail strip, plus an author header, a travel title link and follow controls.
 * onCreate reads the "notesBean" extra, wires the views and adapters and starts loadNotesByTmpId.
 * onNotesByTmpIdLoaded then fills both adapters, sets the travel link and shows the first follow
 * buttons. Pager swipes and thumbnail taps each move the other view. Follow requests, their
 * callbacks and the followerStatus broadcast all write the shared followState field and toggle the
 * same two buttons: bt_follow is visible while the viewer follows the author, and bt_unfollow
 * while not.
 */
package com.belbenex.lvke.activity.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.ui.adapter.NotePicAdapter;
import app.ui.adapter.NotesPagerAdapter;
import app.ui.adapter.OnPositionSelectedListener;
import app.net.api.NoteApi;
import app.net.api.UserInfoRequest;
import app.broadcast.BroadcastActions;
import app.listener.TextChangeListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.NewestNotesBean;
import com.belbenex.lvke.bean.NotesByTmpIdBean;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.SpanUtils;
import com.belbenex.lvke.view.GridSpacingDecoration;

import java.util.ArrayList;

public class NotesPatchPreviewActivity extends BaseActivity
        implements View.OnClickListener,
        NoteApi.NotesByTmpIdListener,
        UserInfoRequest.FollowListener,
        OnPositionSelectedListener,
        TextChangeListener {
    
    /**
     * Note passed in through the "notesBean" extra. Its avatar, username, uid, tmp_tid and id feed
     * the header, the profile link, the follow requests and the group load.
     */
    private NewestNotesBean.NotesBean note;
    private ViewPager picPager;
    private RecyclerView picList;
    private TextView timeView;
    private NotesPagerAdapter pagerAdapter;
    private NotePicAdapter thumbAdapter;
    private NotesRefreshReceiver refreshReceiver;
    private FollowStatusReceiver followReceiver;
    /**
     * Travel id taken from the loaded travel info. It stays null until then, and while it is null
     * or empty, taps on the travel title do nothing.
     */
    private String travelOid;
    /**
     * 1 means the viewer follows the author and 0 means not. It is set from the load result, the
     * follow callbacks and the followerStatus broadcast.
     */
    private int followState = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detail_notes);
        note = getIntent().getParcelableExtra("notesBean");
        
        Toolbar titleBar = findViewById(R.id.toolbar);
        setSupportActionBar(titleBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        titleBar.setNavigationOnClickListener(this::onBackClick);
        
        ImageView avatar = findViewById(R.id.iv_avatar);
        TextView nickname = findViewById(R.id.tv_name);
        timeView = findViewById(R.id.tv_time);
        picPager = findViewById(R.id.vp_pics);
        picList = findViewById(R.id.rv_pics);
        findViewById(R.id.bt_follow).setOnClickListener(this);
        findViewById(R.id.bt_unfollow).setOnClickListener(this);
        findViewById(R.id.tv_travel_title).setOnClickListener(this);
        
        // Both adapters start empty and are filled only in onNotesByTmpIdLoaded, so the pager and
        // thumbnail list stay blank until the request returns.
        pagerAdapter = new NotesPagerAdapter(getApplicationContext());
        pagerAdapter.setNoteListener(this);
        thumbAdapter = new NotePicAdapter(getApplicationContext());
        thumbAdapter.setOnPicClickListener(this);
        // Starts before the header is bound. The result arrives through onNotesByTmpIdLoaded or
        // onNotesByTmpIdError.
        loadNotesByTmpId();
        
        GlideHelper.getRequestManager(getApplicationContext()).load(note.avatar).circleCrop().into(avatar);
        avatar.setOnClickListener(this);
        nickname.setText(note.username);
        
        picPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(
                    int position,
                    float positionOffset,
                    int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(int position) {
                // Keeps the thumbnail strip and time label in step with a swipe: the strip scrolls
                // to the same index, the highlight moves and that note's create_at is shown. The
                // index can be shared because both adapters receive the same notes list in the
                // same order.
                picList.smoothScrollToPosition(position);
                thumbAdapter.setCurrentPosition(position);
                thumbAdapter.notifyDataSetChanged();
                timeView.setText(pagerAdapter.notes.get(position).create_at);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        refreshReceiver = new NotesRefreshReceiver();
        followReceiver = new FollowStatusReceiver();
        // Registered here and unregistered in onDestroy. An account change calls loadUser, and a
        // follower status change updates the buttons.
        registerReceiver(refreshReceiver, new IntentFilter(BroadcastActions.currentAccountChanged));
        registerReceiver(followReceiver, new IntentFilter(BroadcastActions.followerStatus));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(followReceiver);
        // Clears Glide's in-memory image cache when the screen closes, after the pager and
        // thumbnails have loaded their pictures.
        GlideHelper.getGlide(this).clearMemory();
    }
    
    private void onBackClick(View v) {
        finish();
    }
    
    @Override
    public void onClick(View v) {
        // The avatar opens the author's profile with uid and username, and the travel title opens
        // TravelContentActivity only when travelOid is set. bt_follow is the button shown while
        // followed, so tapping it calls unfollow. bt_unfollow, shown while not followed, calls
        // follow.
        switch (v.getId()) {
            case R.id.iv_avatar: {
                Intent i = new Intent(this, PersonalHomeActivity.class);
                i.putExtra("uid", note.uid);
                i.putExtra("username", note.username);
                startActivity(i);
                break;
            }
            
            case R.id.tv_travel_title: {
                if (travelOid != null && !"".equals(travelOid)) {
                    Intent i = new Intent(getApplicationContext(), TravelContentActivity.class);
                    i.putExtra("oid", travelOid);
                    startActivity(i);
                }
                break;
            }
            
            case R.id.bt_follow:
                unfollow(note.uid);
                break;
            
            case R.id.bt_unfollow:
                follow(note.uid);
                break;
        }
    }
    
    /**
     * Keeps bt_unfollow visible but disabled while the request runs, so it can't be tapped twice.
     * The follow callbacks then switch to the followed or unfollowed state.
     */
    private void follow(String id) {
        findViewById(R.id.bt_unfollow).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_follow).setVisibility(View.GONE);
        findViewById(R.id.bt_unfollow).setEnabled(false);
        
        // With no logged-in user id (null or empty), no request is sent: the button is re-enabled
        // and the login screen opens.
        if (getLoginUserId() != null && !getLoginUserId().equals("")) {
            UserInfoRequest u = new UserInfoRequest(id, getCommonParams());
            u.setAction("follow");
            u.setOnFollowListener(this);
            u.requestUser();
        } else {
            showUnfollowedState();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }
    
    private void unfollow(String id) {
        // Shows bt_follow disabled during the request. onUnfollowSucceeded or onUnfollowFailed
        // later re-enables the matching button.
        findViewById(R.id.bt_follow).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_unfollow).setVisibility(View.GONE);
        findViewById(R.id.bt_follow).setEnabled(false);
        
        if (getLoginUserId() != null && !getLoginUserId().equals("")) {
            UserInfoRequest u = new UserInfoRequest(id, getCommonParams());
            u.setAction("unfollow");
            u.setOnFollowListener(this);
            u.requestUser();
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }
    
    @Override
    public void onUnfollowSucceeded(int code, String detail, String message) {
        showUnfollowedState();
        followState = 0;
        Toast.makeText(getApplicationContext(), "已取消关注", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Not-followed look: only bt_unfollow is shown and enabled, so the next tap starts a follow.
     */
    private void showUnfollowedState() {
        findViewById(R.id.bt_unfollow).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_follow).setVisibility(View.GONE);
        findViewById(R.id.bt_unfollow).setEnabled(true);
    }
    
    @Override
    public void onFollowSucceeded(int code, String detail, String userId, int followed) {
        showFollowedState();
        followState = 1;
        Toast.makeText(getApplicationContext(), "成功关注用户", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Followed look: only bt_follow is shown and enabled, so the next tap starts an unfollow.
     */
    private void showFollowedState() {
        findViewById(R.id.bt_follow).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_unfollow).setVisibility(View.GONE);
        findViewById(R.id.bt_follow).setEnabled(true);
    }
    
    @Override
    public void onFollowFailed(int code, String message) {
        // On a failed follow the screen returns to the not-followed state, and followState is left
        // as it was.
        showUnfollowedState();
        Toast.makeText(getApplicationContext(), "关注失败:" + message, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onUnfollowFailed(int code, String message) {
        showFollowedState();
        Toast.makeText(getApplicationContext(), "取消关注失败:" + message, Toast.LENGTH_LONG).show();
    }
    
    private void loadNotesByTmpId() {
        NoteApi api = new NoteApi();
        api.setCommonParams(getCommonParams());
        api.setOnGetNotesByTmpIdListener(this);
        api.loadNotesByTmpId(note.tmp_tid, note.id);
    }
    
    @Override
    public void onNotesByTmpIdError(int code, String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onNotesByTmpIdLoaded(
            ArrayList<NotesByTmpIdBean.NotesBean> notes,
            int followState,
            NotesByTmpIdBean.TravelInfoBean travelInfo) {
        // Travel info supplies the link target and the quoted title text shown above the notes.
        travelOid = travelInfo.oid;
        SpannableString ss = SpanUtils.buildQuoteTitleText(travelInfo.travel_name);
        TextView travelTitle = findViewById(R.id.tv_travel_title);
        travelTitle.setText(ss);
        
        // For the viewer's own note both follow buttons are hidden. Otherwise followState 1 shows
        // bt_follow and 0 shows bt_unfollow, and any other value leaves the buttons unchanged.
        if (note.uid.equals(getLoginUserId())) {
            findViewById(R.id.bt_unfollow).setVisibility(View.GONE);
            findViewById(R.id.bt_follow).setVisibility(View.GONE);
        } else {
            //1是关注，0是未关注
            if (followState == 1) {
                findViewById(R.id.bt_unfollow).setVisibility(View.GONE);
                findViewById(R.id.bt_follow).setVisibility(View.VISIBLE);
            } else if (followState == 0) {
                findViewById(R.id.bt_follow).setVisibility(View.GONE);
                findViewById(R.id.bt_unfollow).setVisibility(View.VISIBLE);
            }
        }
        
        this.followState = followState;
        // The same list goes into both adapters, so pager page n and thumbnail n refer to the same
        // note.
        pagerAdapter.notes.addAll(notes);
        thumbAdapter.pics.addAll(notes);
        
        // The pager starts on page 0, so the first note's time is set here rather than through
        // onPageSelected.
        timeView.setText(notes.get(0).create_at);
        picPager.setAdapter(pagerAdapter);
        picPager.setPageTransformer(true, new com.belbenex.lvke.anim.AccordionTransformer());
        pagerAdapter.notifyDataSetChanged();
        
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        picList.setLayoutManager(llm);
        picList.addItemDecoration(new GridSpacingDecoration(10));
        picList.setAdapter(thumbAdapter);
        thumbAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPositionSelected(int position) {
        // A thumbnail tap moves the pager. When the page actually changes, ViewPager calls
        // onPageSelected, which also scrolls the strip and updates the time label.
        picPager.setCurrentItem(position);
        thumbAdapter.setCurrentPosition(position);
        thumbAdapter.notifyDataSetChanged();
    }
    
    /**
     * Opens the detail screen of the note tapped.
     */
    @Override
    public void onNoteOpen(String noteId) {
        Intent intent = new Intent(this, NoteDetailWithFollowStatusActivity.class);
        intent.putExtra("did", noteId);
        startActivity(intent);
    }
    
    private class NotesRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls loadUser only for the currentAccountChanged action this receiver was
            // registered with.
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                loadUser();
            }
        }
    }
    
    private class FollowStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.followerStatus.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                // The int extra "follow" (default 0) sets the state first, then a "type" of
                // "follow" or "unfollow" overrides it. For example, follow=1 with type "unfollow"
                // ends at 0 and shows bt_unfollow. Any other type keeps the int value.
                followState = bundle.getInt("follow", 0);
                String type = bundle.getString("type", "");
                if (type == null) type = "";
                if (type.equals("follow")) {
                    followState = 1;
                } else if (type.equals("unfollow")) {
                    followState = 0;
                }
                if (followState == 1) {
                    showFollowedState();
                } else {
                    showUnfollowedState();
                }
            }
        }
    }
}
